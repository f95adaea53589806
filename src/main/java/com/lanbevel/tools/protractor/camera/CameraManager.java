package com.lanbevel.tools.protractor.camera;

import android.content.Context;
import android.hardware.Camera;
import android.util.DisplayMetrics;
import android.view.SurfaceHolder;

import com.lanbevel.tools.compass.camera.CameraUtil;

import java.io.IOException;
import java.util.List;

/**
 * Owns the protractor's camera: one instance per process, set up by init() before any get().
 * openDriver opens the first back-facing camera, fits and starts its preview; stopPreview and
 * closeDriver may be called when nothing is open.
 */
public final class CameraManager {

    /**
     * Only the first init() creates the instance, and later contexts are ignored; get() returns
     * null before init().
     */
    private static CameraManager cameraManager;

    private final Context mContext;
    private Camera mCamera;
    private boolean mPreviewing;

    private CameraManager(Context context) {
        mContext = context;
    }

    public static void init(Context context) {
        if (cameraManager == null) {
            cameraManager = new CameraManager(context);
        }
    }

    public static CameraManager get() {
        return cameraManager;
    }

    /**
     * Opens the camera if it is not open yet, shows its preview upright on the holder's surface at
     * the supported size nearest the screen, and starts the preview.
     */
    public void openDriver(SurfaceHolder holder) throws IOException {
        if (mCamera == null) {
            // Id 0 is used when no camera faces back.
            int cameraId = 0;
            Camera.CameraInfo info = new Camera.CameraInfo();
            // The scan runs from the last id down, so the lowest back-facing id wins.
            for (int i = Camera.getNumberOfCameras() - 1; i >= 0; i--) {
                Camera.getCameraInfo(i, info);
                if (info.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
                    cameraId = i;
                }
            }
            // Camera.open throws a RuntimeException when the camera is in use or missing, and
            // mCamera then stays null.
            mCamera = Camera.open(cameraId);
            CameraUtil.setCameraDisplayOrientation(mContext, cameraId, mCamera);
            Camera.Parameters params = mCamera.getParameters();
            Camera.Size size = getPreviewSize(params.getSupportedPreviewSizes());
            // The camera's default size stays when it reports no sizes.
            if (size != null) {
                params.setPreviewSize(size.width, size.height);
                mCamera.setParameters(params);
            }
        }
        // The holder is set on every call, so a new surface is picked up while the camera stays
        // open.
        mCamera.setPreviewDisplay(holder);
        // Keeps startPreview from running twice on an open camera.
        if (!mPreviewing) {
            mCamera.startPreview();
            mPreviewing = true;
        }
    }

    /**
     * The supported size nearest the screen's, compared with both in landscape.
     */
    private Camera.Size getPreviewSize(List<Camera.Size> sizes) {
        if (sizes == null) return null;
        DisplayMetrics metrics = mContext.getResources().getDisplayMetrics();
        int longSide = Math.max(metrics.widthPixels, metrics.heightPixels);
        int shortSide = Math.min(metrics.widthPixels, metrics.heightPixels);
        Camera.Size best = null;
        int bestDiff = Integer.MAX_VALUE;
        for (Camera.Size size : sizes) {
            // Camera sizes are compared with width as the long side. Example: screen 1920x1080
            // against 1280x720 gives 640 + 360 = 1000. On a tie the first size is kept.
            int diff = Math.abs(size.width - longSide) + Math.abs(size.height - shortSide);
            if (diff < bestDiff) {
                best = size;
                bestDiff = diff;
            }
        }
        return best;
    }

    public void stopPreview() {
        if (mCamera != null && mPreviewing) {
            mCamera.stopPreview();
            mPreviewing = false;
        }
    }

    public void closeDriver() {
        if (mCamera != null) {
            // Release frees the camera for other apps, and the next openDriver opens it again.
            mCamera.release();
            mCamera = null;
            mPreviewing = false;
        }
    }
}
