package com.lanbevel.tools.compass.camera;

import android.content.Context;
import android.hardware.Camera;
import android.view.Surface;
import android.view.WindowManager;

/**
 * Camera helpers shared by the camera screens.
 */
public class CameraUtil {

    /**
     * Turns the preview so it stands upright for the current display rotation, from the mounting
     * angle of the camera with the given id.
     */
    public static void setCameraDisplayOrientation(Context context, int cameraId, Camera camera) {
        // Reads the mounting angle and which way the camera faces.
        Camera.CameraInfo info = new Camera.CameraInfo();
        Camera.getCameraInfo(cameraId, info);
        int rotation = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE))
                .getDefaultDisplay().getRotation();
        // ROTATION_0 keeps the default of 0.
        int degrees = 0;
        switch (rotation) {
            case Surface.ROTATION_90:
                degrees = 90;
                break;
            case Surface.ROTATION_180:
                degrees = 180;
                break;
            case Surface.ROTATION_270:
                degrees = 270;
                break;
        }
        int result;
        if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            // The front camera's preview is mirrored.
            result = (360 - (info.orientation + degrees) % 360) % 360;
        } else {
            // Adding 360 keeps the value non-negative before the modulo. Example: mounted at 90
            // with the display at 270 gives (90 - 270 + 360) % 360 = 180.
            result = (info.orientation - degrees + 360) % 360;
        }
        camera.setDisplayOrientation(result);
    }
}
