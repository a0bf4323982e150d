package com.fenvetec.interguard;

import android.content.Context;
import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;

/**
 * Logs the app's events to analytics; MainActivity also hands it to the site's pages.
 */
public class AnalyticsBridge {
    private final FirebaseAnalytics analytics;

    public AnalyticsBridge(Context context) {
        analytics = FirebaseAnalytics.getInstance(context);
    }

    public void logEvent(String name, Bundle params) {
        analytics.logEvent(name, params);
    }
}
