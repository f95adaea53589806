package com.lanbevel.camera;

import android.content.Context;
import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.io.IOException;

/**
 * Shows the preview of one Camera. It is its own SurfaceHolder.Callback; a new view is built
 * for each opened camera.
 */
public class CameraSurfaceView extends SurfaceView implements SurfaceHolder.Callback {

    private Camera mCamera;

    public CameraSurfaceView(Context context, Camera camera) {
        super(context);
        // The camera is fixed for the life of this view.
        this.mCamera = camera;
        getHolder().addCallback(this);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        startPreview(holder);
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        // Skipped while the holder has no surface; otherwise the preview is bound again, as the
        // size or format may have changed.
        if (holder.getSurface() == null) return;
        startPreview(holder);
    }

    /**
     * The camera is released before this view is removed, so it is not touched here.
     */
    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
    }

    private void startPreview(SurfaceHolder holder) {
        // With no camera, the surface stays blank.
        if (mCamera == null) return;
        try {
            mCamera.setPreviewDisplay(holder);
            mCamera.startPreview();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
