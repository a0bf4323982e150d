package android.support.v4.b;

import android.content.Context;

/**
 * Stand-in for the support library's API 24 context helper, which no registry
 * serves: hands on to the platform.
 */
public class ContextCompatApi24 {
    public static boolean isDeviceProtectedStorage(Context context) {
        return context.isDeviceProtectedStorage();
    }
}
