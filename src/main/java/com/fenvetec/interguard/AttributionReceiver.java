/*
 * Reads the install referrer broadcast and records each utm_source found in it. The referrer is
 * URL-decoded, split into key=value pairs on "&", and each pair is split on "=". For example,
 * "utm_source=fb&utm_medium=cpc" yields source "fb", which is saved as the referral and logged as
 * event "fb_InstallOrUpgrade" with success=true.
 */
package com.fenvetec.interguard;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import java.net.URLDecoder;

public class AttributionReceiver extends BroadcastReceiver {
    private void logInstallEvent(Context context, String eventName, String source) {
        // Uses the application context because the receiver's context is only valid during
        // onReceive.
        new LoginPreferences(context.getApplicationContext()).saveReferral(source);
        Bundle params = new Bundle();
        params.putBoolean("success", true);
        new AnalyticsBridge(context.getApplicationContext()).logEvent(eventName, params);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            if (intent == null) {
                return;
            }
            if (intent.hasExtra("referrer")) {
                String referrer = intent.getStringExtra("referrer");
                if (!TextUtils.isEmpty(referrer)) {
                    Log.i("AttributionReceiver", "Referrer: " + referrer);
                    // Decoding happens before splitting, so an encoded "&" or "=" inside a value
                    // also acts as a separator.
                    for (String attributes : URLDecoder.decode(referrer, "UTF-8").split("&")) {
                        String attr[] = attributes.split("=");
                        // The key match ignores case. Only the text between the first and second
                        // "=" becomes the source, and every utm_source pair present is logged.
                        if (attr.length >= 2 && attr[0].equalsIgnoreCase("utm_source")) {
                            String source = attr[1];
                            if (!TextUtils.isEmpty(source)) {
                                Log.i("AttributionReceiver", "Going to Log for Facebook Referrer: " + source);
                                logInstallEvent(context, source + "_InstallOrUpgrade", source);
                            }
                        }
                    }
                }
            }
        }
        catch (Exception e) {
            NetworkUtils.logMessage(e.getMessage());
        }
    }
}
