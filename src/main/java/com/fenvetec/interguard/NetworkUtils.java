/*
 * Static helpers used across the app: logging under one tag, checking that an active network is
 * connected, and reversing a string.
 */
package com.fenvetec.interguard;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

public class NetworkUtils {
    private static final String TAG = "InterGuard";

    public static void logMessage(String message) {
        // String.valueOf turns a null message into the text null instead of passing null on.
        Log.e(TAG, String.valueOf(message));
    }

    public static void logWarning(String message) {
        Log.w(TAG, String.valueOf(message));
    }

    public static boolean isNetworkConnected(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();
        // No active network gives null here, which counts as offline.
        return activeNetwork != null && activeNetwork.isConnected();
    }

    public static String reverseString(String text) {
        // A null text throws NullPointerException from the StringBuilder constructor.
        return new StringBuilder(text).reverse().toString();
    }
}
