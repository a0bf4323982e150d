package android.support.v4.e;

import android.os.Build;

/**
 * Stand-in for the support library's obfuscated SDK version check, which no registry serves under
 * this name: true from Android 7.0 (API 24) on.
 */
public class c {
    public static boolean a() {
        return Build.VERSION.SDK_INT >= 24;
    }
}
