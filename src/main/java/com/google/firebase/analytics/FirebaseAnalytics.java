/*
 * Wraps a measurement object and forwards each logging call unchanged to the object returned by
 * its m() method; getInstance obtains a ready instance through al.a(context).n() rather than
 * calling the constructor.
 */
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;

import com.google.android.gms.c.al;

public final class FirebaseAnalytics {
    private final al measurement;

    public static class c {
        public c() {
        }
    }

    public static class b {
        public b() {
        }
    }

    public static class a {
        public a() {
        }
    }

    public FirebaseAnalytics(al measurement) {
        com.google.android.gms.common.internal.c.a(measurement);
        this.measurement = measurement;
    }

    public static FirebaseAnalytics getInstance(Context context) {
        return al.a(context).n();
    }

    /**
     * Name and params are passed through without any checks in this class.
     */
    public void logEvent(String name, Bundle params) {
        this.measurement.m().a(name, params);
    }

    /**
     * Forwards a name and a string value the same way as logEvent.
     */
    public void a(String name, String value) {
        this.measurement.m().a(name, value);
    }
}
