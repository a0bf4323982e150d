package android.support.v4.b;

import android.content.Context;
import android.content.Intent;

/**
 * Stand-in for the support library's API 11 context helper, which no registry
 * serves: hands on to the platform.
 */
public class ContextCompatHoneycomb {
    public static void startActivities(Context context, Intent[] intents) {
        context.startActivities(intents);
    }
}
