package android.support.v4.b;

import android.content.Context;
import android.graphics.drawable.Drawable;

/**
 * Stand-in for the support library's API 21 context helper, which no registry
 * serves: hands on to the platform.
 */
public class ContextCompatApi21 {
    public static Drawable getDrawable(Context context, int resId) {
        return context.getDrawable(resId);
    }
}
