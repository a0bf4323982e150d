package android.support.v4.a;

import android.app.AppOpsManager;
import android.content.Context;

/**
 * Stand-in for the support library's obfuscated app-op helper, which no registry serves under this
 * name: hands on to the platform's AppOpsManager.
 */
public class e {
    // The op that guards the permission, or null when none does
    public static String a(String permission) {
        return AppOpsManager.permissionToOp(permission);
    }

    // Notes the op for packageName on behalf of this app; 0 when it is allowed
    public static int a(Context context, String op, String packageName) {
        return context.getSystemService(AppOpsManager.class).noteProxyOpNoThrow(op, packageName);
    }
}
