package android.support.v4.b;

import android.content.Context;
import android.content.res.ColorStateList;

/**
 * Stand-in for the support library's API 23 context helper, which no registry
 * serves: hands on to the platform.
 */
public class ContextCompatApi23 {
    public static ColorStateList getColorStateList(Context context, int resId) {
        return context.getColorStateList(resId);
    }

    public static int getColor(Context context, int resId) {
        return context.getColor(resId);
    }
}
