package android.support.v4.b;

import android.content.Context;
import android.content.Intent;

/**
 * Stand-in for the support library's obfuscated API 11 context helper, which no registry serves
 * under this name: hands on to the platform.
 */
public class e {
    public static void a(Context context, Intent[] intents) {
        context.startActivities(intents);
    }
}
