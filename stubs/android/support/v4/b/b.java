package android.support.v4.b;

import android.content.Context;
import android.graphics.drawable.Drawable;

/**
 * Stand-in for the support library's obfuscated API 21 context helper, which no registry serves
 * under this name: hands on to the platform.
 */
public class b {
    public static Drawable a(Context context, int resId) {
        return context.getDrawable(resId);
    }
}
