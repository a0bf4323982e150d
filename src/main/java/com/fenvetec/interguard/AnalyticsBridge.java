package com.fenvetec.interguard;

import android.content.Context;
import android.os.Bundle;

/**
 * Logs the app's events to analytics; MainActivity also hands it to the site's pages.
 */
public class AnalyticsBridge {
    private final com.google.firebase.a.a analytics;

    public AnalyticsBridge(Context context) {
        analytics = com.google.firebase.a.a.a(context);
    }

    public void logEvent(String name, Bundle params) {
        analytics.a(name, params);
    }
}
