/*
 * Supplies one entry point per context feature and picks the platform call by SDK level at
 * runtime. The features are permission checks, colors, color state lists, drawables, starting
 * several activities and detecting device-protected storage. Newer levels go to the
 * version-specific helper classes, and older levels fall back to the plain Resources or Context
 * calls. The only shared state is the lazily created TypedValue used by the oldest drawable path,
 * guarded by sLock.
 */
package android.support.v4.b;

import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.os.BuildCompat;
import android.util.TypedValue;

public class ContextCompat
{
    private static final Object sLock = new Object();
    private static TypedValue sTempValue;
    
    /**
     * Checks the permission against the calling process's own pid and uid. A null permission is
     * rejected before reaching Context.
     */
    public static int checkSelfPermission(final Context context, final String permission) {
        if (permission == null) {
            throw new IllegalArgumentException("permission is null");
        }
        return context.checkPermission(permission, android.os.Process.myPid(), android.os.Process.myUid());
    }
    
    public static final ColorStateList getColorStateList(final Context context, final int resId) {
        ColorStateList colors;
        // From M onward the call goes to ContextCompatApi23, and earlier levels use the Resources
        // overload without a theme.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            colors = ContextCompatApi23.getColorStateList(context, resId);
        }
        else {
            colors = context.getResources().getColorStateList(resId);
        }
        return colors;
    }
    
    /**
     * Uses three tiers: Lollipop and later delegate to ContextCompatApi21, Jelly Bean through
     * KitKat call Resources.getDrawable directly, and anything older first resolves the id.
     */
    public static final Drawable getDrawable(final Context context, final int resId) {
        Drawable drawable = null;
        final int sdkInt = Build.VERSION.SDK_INT;
        if (sdkInt >= Build.VERSION_CODES.LOLLIPOP) {
            drawable = ContextCompatApi21.getDrawable(context, resId);
        }
        else if (sdkInt >= Build.VERSION_CODES.JELLY_BEAN) {
            drawable = context.getResources().getDrawable(resId);
        }
        else {
            // Resolve the final resource id through a shared TypedValue before loading the drawable
            final int resourceId;
            // The lock guards the shared TypedValue sTempValue, which is created once and reused.
            // resourceId is copied out inside the lock, so a concurrent call cannot overwrite it
            // before use.
            synchronized (sLock) {
                if (sTempValue == null) {
                    sTempValue = new TypedValue();
                }
                // The true argument resolves reference chains, so resourceId holds the id that the
                // chain finally points to.
                context.getResources().getValue(resId, sTempValue, true);
                resourceId = sTempValue.resourceId;
            }
            // Loading runs outside the lock because only the id copy needs protection.
            drawable = context.getResources().getDrawable(resourceId);
        }
        return drawable;
    }
    
    public static boolean isDeviceProtectedStorage(final Context context) {
        // The && short-circuits, so below N this returns false without touching
        // ContextCompatApi24.
        return BuildCompat.isAtLeastN() && ContextCompatApi24.isDeviceProtectedStorage(context);
    }
    
    /**
     * Returns false only below Honeycomb, where nothing is launched. The Honeycomb path ignores
     * the bundle.
     */
    public static boolean startActivities(final Context context, final Intent[] intents, final Bundle bundle) {
        boolean started = true;
        final int sdkInt = Build.VERSION.SDK_INT;
        if (sdkInt >= Build.VERSION_CODES.JELLY_BEAN) {
            ContextCompatJellybean.startActivities(context, intents, bundle);
        }
        else if (sdkInt >= Build.VERSION_CODES.HONEYCOMB) {
            ContextCompatHoneycomb.startActivities(context, intents);
        }
        else {
            started = false;
        }
        return started;
    }
    
    public static final int getColor(final Context context, final int resId) {
        int color;
        // From M onward the call goes to ContextCompatApi23, and earlier levels use the Resources
        // call without a theme.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            color = ContextCompatApi23.getColor(context, resId);
        }
        else {
            color = context.getResources().getColor(resId);
        }
        return color;
    }
}
