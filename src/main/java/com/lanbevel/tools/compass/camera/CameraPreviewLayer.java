package com.lanbevel.tools.compass.camera;

import android.content.Context;
import android.hardware.Camera;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.FrameLayout;

import java.io.IOException;
import java.util.List;

/**
 * Hosts the camera preview surface. The preview starts once both a camera is set and the surface
 * has its size, and the camera's field of view is then reported to the delegate.
 */
public class CameraPreviewLayer extends FrameLayout implements SurfaceHolder.Callback {
    private static final String TAG = "CameraPreviewLayer";

    /**
     * Receives the preview image size (as shown on screen), the camera's view angles in degrees
     * and the angles left visible after the preview's aspect crop, along the screen's axes.
     */
    public interface FOVUpdateDelegate {
        void onFOVUpdate(int imageWidth, int imageHeight, float horizontalFOV, float verticalFOV,
                         float adjustedHorizontalFOV, float adjustedVerticalFOV);
    }

    private final FOVUpdateDelegate mDelegate;
    private final SurfaceView mSurfaceView;
    private Camera mCamera;
    private boolean mCanAutoFocus = false;
    private boolean mHasSurface = false;
    private int mSurfaceWidth;
    private int mSurfaceHeight;

    public CameraPreviewLayer(Context context, FOVUpdateDelegate delegate) {
        super(context);
        mDelegate = delegate;
        mSurfaceView = new SurfaceView(context);
        addView(mSurfaceView);
        mSurfaceView.getHolder().addCallback(this);
    }

    public void setCanAutoFocus(boolean canAutoFocus) {
        mCanAutoFocus = canAutoFocus;
    }

    /**
     * Hands the camera to the preview, or with null stops the preview and lets the camera go. The
     * caller releases the camera itself.
     */
    public void setCamera(Camera camera) {
        if (mCamera != null) {
            // Stopped before the swap, so the old camera no longer draws into this surface.
            mCamera.stopPreview();
        }
        mCamera = camera;
        // With no surface yet, the preview waits for surfaceChanged to start it.
        if (mCamera != null && mHasSurface) {
            startPreview();
        }
    }

    private void startPreview() {
        try {
            // Must precede startPreview; on failure the preview is not started at all.
            mCamera.setPreviewDisplay(mSurfaceView.getHolder());
        } catch (IOException e) {
            Log.e(TAG, "setPreviewDisplay failed", e);
            return;
        }
        Camera.Parameters params = mCamera.getParameters();
        // Preview sizes are landscape, so a portrait surface is matched with its sides swapped.
        boolean rotated = (mSurfaceHeight > mSurfaceWidth);
        Camera.Size size = getBestPreviewSize(params.getSupportedPreviewSizes(),
                rotated ? mSurfaceHeight : mSurfaceWidth, rotated ? mSurfaceWidth : mSurfaceHeight);
        if (size != null) {
            params.setPreviewSize(size.width, size.height);
        }
        if (mCanAutoFocus && params.getSupportedFocusModes() != null
                && params.getSupportedFocusModes().contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
            params.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
        }
        // Applied before startPreview, since the preview size cannot be changed while the preview
        // runs.
        mCamera.setParameters(params);
        mCamera.startPreview();
        // Parameters are read again so that the size the camera actually accepted is reported.
        reportFOV(mCamera.getParameters(), rotated);
    }

    /**
     * The view angles belong to the full picture. A preview of another aspect ratio crops one side,
     * whose angle shrinks in proportion to its tangent.
     */
    private void reportFOV(Camera.Parameters params, boolean rotated) {
        Camera.Size preview = params.getPreviewSize();
        Camera.Size picture = params.getPictureSize();
        float h = params.getHorizontalViewAngle();
        float v = params.getVerticalViewAngle();
        float adjH = h;
        float adjV = v;
        float previewAspect = (float) preview.width / preview.height;
        float pictureAspect = (float) picture.width / picture.height;
        if (previewAspect > pictureAspect) {
            // A wider preview crops top and bottom. For a 4:3 picture shown as 16:9, the ratio is
            // 0.75, and a 45° vertical angle becomes about 34.5°.
            adjV = cropAngle(v, pictureAspect / previewAspect);
        } else {
            adjH = cropAngle(h, previewAspect / pictureAspect);
        }
        if (rotated) {
            // For portrait, the image sides and the angles are swapped onto the screen's axes.
            mDelegate.onFOVUpdate(preview.height, preview.width, v, h, adjV, adjH);
        } else {
            mDelegate.onFOVUpdate(preview.width, preview.height, h, v, adjH, adjV);
        }
    }

    private static float cropAngle(float angle, float ratio) {
        return (float) Math.toDegrees(2 * Math.atan(Math.tan(Math.toRadians(angle) / 2) * ratio));
    }

    /**
     * The supported size whose aspect ratio is nearest the surface's, the larger on a tie.
     */
    private static Camera.Size getBestPreviewSize(List<Camera.Size> sizes, int width, int height) {
        // Returning null leaves the camera's current preview size in place.
        if (sizes == null || width == 0 || height == 0) return null;
        float target = (float) width / height;
        Camera.Size best = null;
        for (Camera.Size size : sizes) {
            if (best == null) {
                best = size;
                continue;
            }
            float diff = Math.abs((float) size.width / size.height - target);
            float bestDiff = Math.abs((float) best.width / best.height - target);
            // Equal ratios compare exactly, as 1920x1080 and 1280x720 do, and the larger area
            // wins.
            if (diff < bestDiff || (diff == bestDiff && size.width * size.height > best.width * best.height)) {
                best = size;
            }
        }
        return best;
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        // Also called on every size change, so the preview restarts with a size chosen for the new
        // dimensions.
        mHasSurface = true;
        mSurfaceWidth = width;
        mSurfaceHeight = height;
        if (mCamera != null) {
            mCamera.stopPreview();
            startPreview();
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // The camera stays set, so the preview restarts when the surface comes back.
        mHasSurface = false;
        if (mCamera != null) {
            mCamera.stopPreview();
        }
    }
}
