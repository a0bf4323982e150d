package android.support.v4.b;

import android.content.Context;
import android.content.res.ColorStateList;

/**
 * Stand-in for the support library's obfuscated API 23 context helper, which no registry serves
 * under this name: hands on to the platform.
 */
public class c {
    public static ColorStateList a(Context context, int resId) {
        return context.getColorStateList(resId);
    }

    public static int b(Context context, int resId) {
        return context.getColor(resId);
    }
}
