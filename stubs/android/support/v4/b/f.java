package android.support.v4.b;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

/**
 * Stand-in for the support library's obfuscated API 16 context helper, which no registry serves
 * under this name: hands on to the platform.
 */
public class f {
    public static void a(Context context, Intent[] intents, Bundle options) {
        context.startActivities(intents, options);
    }
}
