package com.google.android.gms.c;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the analytics measurement service of Google Play services, which is not rebuilt
 * here: one per application, and its event log keeps and logs what the app sends instead of
 * uploading it.
 */
public class al {
    private static al instance;

    private final Context context;
    private final FirebaseAnalytics analytics = new FirebaseAnalytics(this);
    private final EventLog eventLog = new EventLog();

    private al(Context context) {
        this.context = context;
    }

    public static synchronized al a(Context context) {
        Context application = context.getApplicationContext();
        if (instance == null || instance.context != application) {
            instance = new al(application);
        }
        return instance;
    }

    public FirebaseAnalytics n() {
        return analytics;
    }

    public EventLog m() {
        return eventLog;
    }

    public static class EventLog {
        public final List<String> names = new ArrayList<>();

        public void a(String name, Bundle params) {
            Log.i("Analytics", name + " " + params);
            names.add(name);
        }

        public void a(String name, String value) {
            Log.i("Analytics", name + " " + value);
            names.add(name);
        }
    }
}
