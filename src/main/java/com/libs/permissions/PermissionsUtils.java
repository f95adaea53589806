package com.libs.permissions;

import android.Manifest;
import android.app.Activity;
import android.support.v4.app.ActivityCompat;

/**
 * Runtime permission requests. The request codes are the ones the activities' result handlers
 * switch on.
 */
public class PermissionsUtils {

    public static final int REQUEST_CODE_MULTIPLE_PERMISSIONS = 0;
    public static final int REQUEST_CODE_WRITE_EXTERNAL = 3;

    /**
     * Asks for the camera and for storage in one request. The camera comes first, because the
     * result handler reads the first grant result as the camera's.
     */
    public static void checkMultiplePermissions(Activity activity) {
        // CAMERA must stay at index 0: the result handler reads grantResults[0] as the camera's
        // answer. ActivityMainTest checks both this order and request code 0.
        ActivityCompat.requestPermissions(activity, new String[]{
                Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_CODE_MULTIPLE_PERMISSIONS);
    }

    /**
     * Uses its own request code, so the handler never reads a storage-only result as the camera's.
     */
    public static void requestWriteExternalPermission(Activity activity) {
        ActivityCompat.requestPermissions(activity, new String[]{
                Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_CODE_WRITE_EXTERNAL);
    }
}
