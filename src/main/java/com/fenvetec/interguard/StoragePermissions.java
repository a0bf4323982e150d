/*
 * Checks for write access to external storage; when it is missing, asks for it and returns false
 * at once, leaving the answer to arrive later under REQUEST_WRITE_STORAGE.
 */
package com.fenvetec.interguard;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.b.ContextCompat;

public class StoragePermissions {
    // MainActivity.onRequestPermissionsResult waits for this code
    static final int REQUEST_WRITE_STORAGE = 3;

    public static boolean checkWriteStoragePermission(Activity activity) {
        String permission = Manifest.permission.WRITE_EXTERNAL_STORAGE;
        if (ContextCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_GRANTED) {
            return true;
        }
        // Each call that finds the permission missing issues a new request.
        ActivityCompat.requestPermissions(activity, new String[]{permission}, REQUEST_WRITE_STORAGE);
        return false;
    }
}
