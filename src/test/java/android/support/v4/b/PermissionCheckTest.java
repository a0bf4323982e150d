/*
 * Compares the two self-permission checks under Robolectric: ContextCompat follows the granted
 * permission alone, while PermissionChecker also consults the app op, returning -1 for a missing
 * grant, -2 for a disallowed op and 0 otherwise.
 */
package android.support.v4.b;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AppOpsManager;
import android.app.Application;
import android.content.pm.PackageManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PermissionCheckTest {
    private final Application context = RuntimeEnvironment.getApplication();
    private static final String LOCATION = Manifest.permission.ACCESS_FINE_LOCATION;

    @Test
    public void contextCheckFollowsTheGrant() {
        assertEquals(PackageManager.PERMISSION_DENIED, ContextCompat.checkSelfPermission(context, LOCATION));
        shadowOf(context).grantPermissions(LOCATION);
        assertEquals(PackageManager.PERMISSION_GRANTED, ContextCompat.checkSelfPermission(context, LOCATION));
        // A null permission throws before the context is asked.
        assertThrows(IllegalArgumentException.class, () -> ContextCompat.checkSelfPermission(context, null));
    }

    @Test
    public void permissionCheckerAlsoAsksTheAppOp() {
        int uid = android.os.Process.myUid();
        assertEquals(-1, PermissionChecker.checkSelfPermission(context, LOCATION));
        shadowOf(context).grantPermissions(LOCATION);
        assertEquals(0, PermissionChecker.checkSelfPermission(context, LOCATION));
        shadowOf(context).grantPermissions(Manifest.permission.INTERNET);
        // Granted INTERNET also gives 0, the result when the permission maps to no op or its op is
        // allowed.
        assertEquals(0, PermissionChecker.checkSelfPermission(context, Manifest.permission.INTERNET));

        // Setting the fine-location op to ignored for this uid and package makes the op check fail
        // while the grant stays, so the result becomes -2.
        shadowOf(context.getSystemService(AppOpsManager.class))
                .setMode(AppOpsManager.OPSTR_FINE_LOCATION, uid, context.getPackageName(), AppOpsManager.MODE_IGNORED);
        assertEquals(-2, PermissionChecker.checkSelfPermission(context, LOCATION));

        // Another uid that holds the permission but owns no package
        int pid = android.os.Process.myPid();
        shadowOf(context).grantPermissions(pid, uid + 1, LOCATION);
        // With packageName null the checker looks up packages for uid+1, finds none and returns -1
        // despite the grant.
        assertEquals(-1, PermissionChecker.checkPermission(context, LOCATION, pid, uid + 1, null));
    }
}
