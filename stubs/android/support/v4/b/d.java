package android.support.v4.b;

import android.content.Context;

/**
 * Stand-in for the support library's obfuscated API 24 context helper, which no registry serves
 * under this name: hands on to the platform.
 */
public class d {
    public static boolean a(Context context) {
        return context.isDeviceProtectedStorage();
    }
}
