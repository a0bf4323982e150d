/*
 * Computes a permission result in two stages. The first is the normal Context permission check,
 * and a grant is then confirmed against the app-op tied to that permission. checkSelfPermission
 * fills in the current process's pid, uid and package name, then defers to checkPermission.
 */
package android.support.v4.b;

import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.app.AppOpsManagerCompat;

public final class PermissionChecker
{
    public static int checkSelfPermission(final Context context, final String permission) {
        return checkPermission(context, permission, android.os.Process.myPid(), android.os.Process.myUid(), context.getPackageName());
    }
    
    public static int checkPermission(final Context context, final String permission, final int pid, final int uid, final String packageName) {
        final int denied = PackageManager.PERMISSION_DENIED;
        int result;
        // A plain permission denial returns at once, so app-ops are never consulted.
        if (context.checkPermission(permission, pid, uid) == denied) {
            result = denied;
        }
        else {
            final String op = AppOpsManagerCompat.permissionToOp(permission);
            // Permissions without a mapped app-op are granted on the first check alone.
            if (op == null) {
                result = PackageManager.PERMISSION_GRANTED;
            }
            else {
                String targetPackage = packageName;
                // With no package given, the first package registered for the uid is used. A uid
                // with no packages counts as denied.
                if (targetPackage == null) {
                    final String[] packagesForUid = context.getPackageManager().getPackagesForUid(uid);
                    if (packagesForUid == null || packagesForUid.length <= 0) {
                        return denied;
                    }
                    targetPackage = packagesForUid[0];
                }
                if (AppOpsManagerCompat.noteProxyOpNoThrow(context, op, targetPackage) != AppOpsManagerCompat.MODE_ALLOWED) {
                    // Any app-op mode other than MODE_ALLOWED yields -2, a value distinct from
                    // PERMISSION_DENIED.
                    result = -2;
                }
                else {
                    result = PackageManager.PERMISSION_GRANTED;
                }
            }
        }
        return result;
    }
}
