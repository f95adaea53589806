/*
 * Wraps one android.hardware.Camera for the measuring screen. It opens and releases the camera,
 * pushes the values held in CameraSettings into Camera.Parameters, and takes a JPEG picture whose
 * bytes the caller polls through getImageData. It also saves a rendered Pixmap through ImageSaver
 * and, after a successful save, stores the image's details in the database and shows a toast;
 * those details combine the measurement handed in at capture with the EXIF texts. Each option
 * setter writes into CameraSettings first and then reapplies every setting, so a camera reopened
 * by start() gets the same options.
 */
package com.lanbevel.camera;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.media.ExifInterface;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.widget.Toast;

import com.badlogic.gdx.graphics.Pixmap;
import com.dravitor.corrupting.ActivityMain;
import com.dravitor.corrupting.R;
import com.lanbevel.camera.imagesaver.ImageSaver;
import com.lanbevel.dbmanager.DatabaseManager;
import com.lanbevel.record.ActivityRecordLaser;
import com.libs.gallery.model.ImageDetails;
import com.libs.permissions.PermissionsUtils;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * DeviceCameraControl over android.hardware.Camera. The libGDX screen calls it from the GL
 * thread: the Async forms, toasts and saving are posted to the UI thread through
 * ActivityMain.post, in the order they were called. The constructor opens nothing; start() opens
 * the camera, so every other member copes with mCamera being null.
 */
public class AndroidDeviceCameraController implements DeviceCameraControl, Camera.PictureCallback,
        ImageSaver.OnImageSaveStateListener {

    /**
     * Rebuilds the preview (camera and surface view) on the UI thread, for instance after a
     * camera switch.
     */
    public interface PreviewRefresher {
        /**
         * switchCamera calls this before startCameraPreview, so the old camera and its view are
         * torn down before the new ones are built.
         */
        void stopCameraPreview();

        void startCameraPreview();
    }

    // The largest picture size used when the maximum resolution is not requested.
    private static final int NORMAL_PICTURE_AREA = 1920 * 1080;

    /**
     * Null until an open succeeds, and again after releaseCamera or a failed Camera.open; each
     * member that touches the camera checks it first.
     */
    public Camera mCamera;

    private final ActivityMain mActivity;
    private final CameraSettings mCameraSettings;
    private CameraSurfaceView mCameraSurfaceView;
    private PreviewRefresher mPreviewRefresher;
    /**
     * Index passed to Camera.open: 0 at construction, then the index switchCamera found for the
     * chosen facing. Changing it does not reopen the camera; the next open uses it.
     */
    private int mCameraId = 0;
    /**
     * Read only by setCameraParameters, so a change takes effect at its next call, for example on
     * start() or through any option setter.
     */
    private boolean isMaxResolution = false;
    // Written by the picture callback on the UI thread, polled by the GL thread.
    private volatile byte[] mImageData;
    // Set on the GL thread at capture, read on the UI thread once the image is saved.
    private volatile Bundle mImageMeasurement = new Bundle();

    /**
     * The settings object is kept by reference, so the option setters below write into the
     * caller's CameraSettings.
     */
    public AndroidDeviceCameraController(ActivityMain activity, CameraSettings cameraSettings) {
        this.mActivity = activity;
        this.mCameraSettings = cameraSettings;
    }

    /**
     * startPreview binds the camera to this view's holder; without a view it starts the preview
     * without setting a display.
     */
    public void setCameraPreviewSurface(CameraSurfaceView cameraSurfaceView) {
        this.mCameraSurfaceView = cameraSurfaceView;
    }

    /**
     * Opens the current camera (the back camera until a switch chose another) synchronously and
     * applies the settings.
     */
    @Override
    public void start() {
        // getCameraInstance releases any open camera first, so calling start() again does not hold
        // two cameras.
        getCameraInstance(mCameraId);
        // Returns at once when the open failed; the options stay in CameraSettings for the next
        // start().
        setCameraParameters();
    }

    @Override
    public void getCameraInstance(int cameraId) {
        releaseCamera();
        try {
            // Camera.open throws RuntimeException when the camera is in use or unavailable; the
            // catch leaves mCamera null instead of crashing the caller.
            mCamera = Camera.open(cameraId);
        } catch (RuntimeException e) {
            e.printStackTrace();
            mCamera = null;
        }
    }

    @Override
    public void getCameraInstanceAsync(final int cameraId) {
        // Posted, so the open runs on the UI thread after earlier posted work, and this method
        // returns before the camera is open.
        mActivity.post(new Runnable() {
            @Override
            public void run() {
                getCameraInstance(cameraId);
            }
        });
    }

    @Override
    public void releaseCamera() {
        if (mCamera != null) {
            // The preview is stopped before release; clearing the field afterwards is how every
            // other member detects a closed camera.
            mCamera.stopPreview();
            mCamera.release();
            mCamera = null;
        }
    }

    @Override
    public void setImageResolution(boolean isMax) {
        this.isMaxResolution = isMax;
    }

    @Override
    public void setPreviewRefresher(PreviewRefresher previewRefresher) {
        this.mPreviewRefresher = previewRefresher;
    }

    /**
     * Applies every CameraSettings option the camera supports, the picture size (largest, or
     * the largest up to 1920x1080) and the JPEG quality.
     */
    @Override
    public void setCameraParameters() {
        // Without a camera the options stay only in CameraSettings; start() applies them once a
        // camera is open.
        if (mCamera == null) return;
        Camera.Parameters params = mCamera.getParameters();
        // Each option is sent only when it is non-null and in the camera's list, so an unsupported
        // saved value stays in CameraSettings without reaching the camera.
        if (isSupported(mCameraSettings.getFocusMode(), params.getSupportedFocusModes()))
            params.setFocusMode(mCameraSettings.getFocusMode());
        if (isSupported(mCameraSettings.getSceneMode(), params.getSupportedSceneModes()))
            params.setSceneMode(mCameraSettings.getSceneMode());
        if (isSupported(mCameraSettings.getWhiteBalance(), params.getSupportedWhiteBalance()))
            params.setWhiteBalance(mCameraSettings.getWhiteBalance());
        if (isSupported(mCameraSettings.getColorEffect(), params.getSupportedColorEffects()))
            params.setColorEffect(mCameraSettings.getColorEffect());
        if (isSupported(mCameraSettings.getAntiBanding(), params.getSupportedAntibanding()))
            params.setAntibanding(mCameraSettings.getAntiBanding());
        int exposure = mCameraSettings.getExposureCompensationIndex();
        // An index outside the camera's range, for example 5 when it allows -3..3, is skipped and
        // the camera keeps its current compensation.
        if (exposure >= params.getMinExposureCompensation() && exposure <= params.getMaxExposureCompensation())
            params.setExposureCompensation(exposure);
        if (params.isAutoWhiteBalanceLockSupported())
            params.setAutoWhiteBalanceLock(mCameraSettings.isWhiteBalanceLock());
        if (params.isAutoExposureLockSupported())
            params.setAutoExposureLock(mCameraSettings.isExposureLock());

        Camera.Size pictureSize = null;
        List<Camera.Size> sizes = params.getSupportedPictureSizes();
        if (sizes != null) {
            // Keeps the largest area; when isMaxResolution is false, sizes above 1920*1080 =
            // 2073600 pixels are skipped. Example: 4000x3000, 1920x1080 and 1280x720 give
            // 1920x1080 normally and 4000x3000 at maximum.
            for (Camera.Size size : sizes) {
                int area = size.width * size.height;
                if ((isMaxResolution || area <= NORMAL_PICTURE_AREA)
                        && (pictureSize == null || area > pictureSize.width * pictureSize.height)) {
                    pictureSize = size;
                }
            }
        }
        // If every listed size is over the cap, pictureSize stays null and the camera keeps its
        // current picture size.
        if (pictureSize != null) params.setPictureSize(pictureSize.width, pictureSize.height);
        params.setJpegQuality(mCameraSettings.getImageQuality());
        applyParameters(params);
    }

    private boolean isSupported(String value, List<String> supported) {
        // A null value or a null list from the camera both count as unsupported.
        return value != null && supported != null && supported.contains(value);
    }

    private void applyParameters(Camera.Parameters params) {
        try {
            // Callers check mCamera before calling this. If the camera rejects any value,
            // setParameters throws RuntimeException and the whole set is not applied.
            mCamera.setParameters(params);
        } catch (RuntimeException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void takePicture() {
        if (mCamera != null) {
            // Only the JPEG callback is passed, with no shutter or raw callback, so onPictureTaken
            // receives the compressed bytes.
            mCamera.takePicture(null, null, this);
        }
    }

    /**
     * Clears the last image first, so getImageData stays null until this picture arrives.
     */
    @Override
    public void takePictureAsync() {
        mImageData = null;
        mActivity.post(new Runnable() {
            @Override
            public void run() {
                takePicture();
            }
        });
    }

    @Override
    public void onPictureTaken(byte[] data, Camera camera) {
        // The volatile write makes the bytes visible to the thread that polls getImageData.
        mImageData = data;
    }

    @Override
    public byte[] getImageData() {
        // Null from takePictureAsync until the picture arrives; after that, the same array is
        // returned until the next capture.
        return mImageData;
    }

    /**
     * Returns true only when the camera lists the mode and it was applied.
     */
    @Override
    public boolean setFlashMode(String flashMode) {
        if (mCamera == null) return false;
        Camera.Parameters params = mCamera.getParameters();
        if (!isSupported(flashMode, params.getSupportedFlashModes())) return false;
        params.setFlashMode(flashMode);
        applyParameters(params);
        return true;
    }

    @Override
    public void startPreview() {
        if (mCamera == null) return;
        try {
            if (mCameraSurfaceView != null) {
                // If the holder's surface is unusable, setPreviewDisplay throws IOException and
                // startPreview below is skipped.
                mCamera.setPreviewDisplay(mCameraSurfaceView.getHolder());
            }
            mCamera.startPreview();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void startPreviewAsync() {
        mActivity.post(new Runnable() {
            @Override
            public void run() {
                startPreview();
            }
        });
    }

    @Override
    public void stopPreview() {
        if (mCamera != null) {
            mCamera.stopPreview();
        }
    }

    @Override
    public void stopPreviewAsync() {
        mActivity.post(new Runnable() {
            @Override
            public void run() {
                stopPreview();
            }
        });
    }

    @Override
    public boolean checkCameraFront() {
        // Scans every camera and is true when any one faces the front.
        return findCameraId(Camera.CameraInfo.CAMERA_FACING_FRONT) >= 0;
    }

    @Override
    public boolean checkCameraFrontAsync() {
        // Not posted, because it reads only static camera info; it answers at once on the calling
        // thread.
        return checkCameraFront();
    }

    private int findCameraId(int facing) {
        Camera.CameraInfo info = new Camera.CameraInfo();
        // Returns the first matching index, so with two front cameras the lower index wins; -1
        // means there is none.
        for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
            Camera.getCameraInfo(i, info);
            if (info.facing == facing) return i;
        }
        return -1;
    }

    /**
     * Takes the facing (CameraInfo.CAMERA_FACING_FRONT or _BACK); without such a camera nothing
     * changes. The surface view is bound to one Camera, so the refresher rebuilds the preview.
     */
    @Override
    public void switchCamera(int facing) {
        int id = findCameraId(facing);
        if (id < 0) return;
        // Without a refresher only the id changes, and the next start() opens that camera.
        mCameraId = id;
        if (mPreviewRefresher != null) {
            mPreviewRefresher.stopCameraPreview();
            mPreviewRefresher.startCameraPreview();
        }
    }

    @Override
    public void switchCameraAsync(final int facing) {
        mActivity.post(new Runnable() {
            @Override
            public void run() {
                switchCamera(facing);
            }
        });
    }

    /**
     * Saving uses an AsyncTask, so it is started from the UI thread.
     */
    @Override
    public void saveAsJpeg(final Pixmap pixmap) {
        mActivity.post(new Runnable() {
            @Override
            public void run() {
                // getExifData runs here on the UI thread, so the date tag records when the save
                // began rather than when the picture was taken.
                ImageSaver imageSaver = new ImageSaver(mActivity, getExifData(), mCameraSettings);
                imageSaver.setListener(AndroidDeviceCameraController.this);
                imageSaver.saveImage(pixmap);
            }
        });
    }

    @Override
    public void setImageMeasurement(Bundle measurement) {
        // onImageSaveSuccess reads whichever bundle was set last when the save finishes.
        mImageMeasurement = measurement;
    }

    /**
     * EXIF tags from the settings: date and device always, the extended texts when enabled.
     */
    private Map<String, String> getExifData() {
        Map<String, String> exif = new HashMap<>();
        exif.put(ExifInterface.TAG_DATETIME,
                new SimpleDateFormat("yyyy:MM:dd HH:mm:ss", Locale.US).format(new Date()));
        exif.put(ExifInterface.TAG_MAKE, Build.MANUFACTURER);
        exif.put(ExifInterface.TAG_MODEL, Build.MODEL);
        if (mCameraSettings.isExifExtended()) {
            exif.put(ExifInterface.TAG_ARTIST, mCameraSettings.getExifArtist());
            exif.put(ExifInterface.TAG_COPYRIGHT, mCameraSettings.getExifCopyright());
            exif.put(ExifInterface.TAG_IMAGE_DESCRIPTION, mCameraSettings.getExifDescription());
            exif.put(ExifInterface.TAG_USER_COMMENT, mCameraSettings.getExifComment());
        }
        return exif;
    }

    /**
     * Records the saved image in the gallery table with the values shown at capture, so the
     * gallery can show its details.
     */
    @Override
    public void onImageSaveSuccess(String imagePath, String imageName) {
        ImageDetails details = new ImageDetails();
        details.setName(imageName);
        details.setDateLastModified(System.currentTimeMillis());
        // Bundle.getFloat returns 0 for a missing key and getString returns null, so an empty
        // measurement stores zeros and a null bearing.
        details.setAngle(mImageMeasurement.getFloat("Angle"));
        details.setAzimuth(mImageMeasurement.getFloat("Azimuth"));
        details.setPitch(mImageMeasurement.getFloat("Pitch"));
        details.setRoll(mImageMeasurement.getFloat("Roll"));
        details.setBearing(mImageMeasurement.getString("Bearing"));
        // The EXIF texts are stored in the table even when isExifExtended is false and they were
        // left out of the file.
        details.setArtist(mCameraSettings.getExifArtist());
        details.setCopyright(mCameraSettings.getExifCopyright());
        details.setDescription(mCameraSettings.getExifDescription());
        details.setComment(mCameraSettings.getExifComment());
        DatabaseManager.getDatabaseManager(mActivity).insertImageDetails(details);

        // showToast posts to the UI thread, because this callback's thread is not assumed.
        showToast(mActivity.getString(R.string.export_image_save_success) + " " + imagePath, Toast.LENGTH_LONG);
    }

    @Override
    public void onImageSaveFailed(String imagePath) {
        showToast(mActivity.getString(R.string.export_image_save_failed), Toast.LENGTH_LONG);
    }

    @Override
    public String get(String key) {
        // Reads a raw parameter by key; null without a camera or when the key is absent.
        return mCamera == null ? null : mCamera.getParameters().get(key);
    }

    @Override
    public void set(String key, String value) {
        if (mCamera == null) return;
        Camera.Parameters params = mCamera.getParameters();
        // The raw key and value bypass the supported-list checks; a value the camera rejects is
        // dropped in applyParameters.
        params.set(key, value);
        applyParameters(params);
    }

    @Override
    public void set(String key, int value) {
        if (mCamera == null) return;
        Camera.Parameters params = mCamera.getParameters();
        params.set(key, value);
        applyParameters(params);
    }

    /**
     * Steps the zoom by zoomValue, kept within 0..max.
     */
    @Override
    public void setZoom(int zoomValue) {
        if (!isZoomSupported()) return;
        Camera.Parameters params = mCamera.getParameters();
        // Clamped step. Example: zoom 28, max 30 and step +5 give 30; zoom 2 and step -5 give 0.
        int zoom = Math.max(0, Math.min(params.getZoom() + zoomValue, params.getMaxZoom()));
        params.setZoom(zoom);
        applyParameters(params);
    }

    @Override
    public void setZoomAsync(final int zoomValue) {
        mActivity.post(new Runnable() {
            @Override
            public void run() {
                setZoom(zoomValue);
            }
        });
    }

    @Override
    public boolean isZoomSupported() {
        return mCamera != null && mCamera.getParameters().isZoomSupported();
    }

    /**
     * The current zoom as a factor (1.0 = none), or 0 without a zooming camera.
     */
    @Override
    public float getZoomRatio() {
        if (!isZoomSupported()) return 0;
        Camera.Parameters params = mCamera.getParameters();
        List<Integer> ratios = params.getZoomRatios();
        // getZoomRatios lists percentages by zoom index, so index 3 with ratio 150 returns 1.5; a
        // missing list or an index past its end returns 0.
        if (ratios == null || params.getZoom() >= ratios.size()) return 0;
        return ratios.get(params.getZoom()) / 100f;
    }

    @Override
    public void setWhiteBalance(String whiteBalance) {
        // The value is stored even without a camera; setCameraParameters then reapplies every
        // option, not only this one.
        mCameraSettings.setWhiteBalance(whiteBalance);
        setCameraParameters();
    }

    @Override
    public void setColorEffect(String colorEffect) {
        mCameraSettings.setColorEffect(colorEffect);
        setCameraParameters();
    }

    @Override
    public void setSceneMode(String sceneMode) {
        mCameraSettings.setSceneMode(sceneMode);
        setCameraParameters();
    }

    @Override
    public void setExposureCompensation(int index) {
        mCameraSettings.setExposureCompensationIndex(index);
        setCameraParameters();
    }

    @Override
    public void setFocusMode(String focusMode) {
        mCameraSettings.setFocusMode(focusMode);
        setCameraParameters();
    }

    @Override
    public void setAutoWhiteBalanceLock(boolean isLock) {
        mCameraSettings.setWhiteBalanceLock(isLock);
        setCameraParameters();
    }

    @Override
    public void setAutoExposureLock(boolean isLock) {
        mCameraSettings.setExposureLock(isLock);
        setCameraParameters();
    }

    @Override
    public int getExposureComensationIndex() {
        // With a camera open this reports the camera's value, which differs from the stored index
        // when that index was out of range.
        return mCamera == null ? mCameraSettings.getExposureCompensationIndex() : mCamera.getParameters().getExposureCompensation();
    }

    @Override
    public String flatten() {
        return mCamera == null ? null : mCamera.getParameters().flatten();
    }

    @Override
    public void unflatten(String flattened) {
        if (mCamera == null) return;
        Camera.Parameters params = mCamera.getParameters();
        // Merges the string into the current parameters, then applies them all in one
        // setParameters call.
        params.unflatten(flattened);
        applyParameters(params);
    }

    @Override
    public List<String> getSupportedColorEffects() {
        return mCamera == null ? null : mCamera.getParameters().getSupportedColorEffects();
    }

    @Override
    public List<String> getSupportedScenesModes() {
        return mCamera == null ? null : mCamera.getParameters().getSupportedSceneModes();
    }

    @Override
    public List<String> getSupportedWhiteBalance() {
        return mCamera == null ? null : mCamera.getParameters().getSupportedWhiteBalance();
    }

    @Override
    public List<String> getSupportedFocusModes() {
        return mCamera == null ? null : mCamera.getParameters().getSupportedFocusModes();
    }

    @Override
    public int getMinExposureCompensation() {
        // Returns 0 without a camera, so a range built from the minimum and maximum is 0..0.
        return mCamera == null ? 0 : mCamera.getParameters().getMinExposureCompensation();
    }

    @Override
    public int getMaxExposureCompensation() {
        return mCamera == null ? 0 : mCamera.getParameters().getMaxExposureCompensation();
    }

    @Override
    public float getExposureCompensationStep() {
        return mCamera == null ? 0 : mCamera.getParameters().getExposureCompensationStep();
    }

    @Override
    public String getColorEffect() {
        // Falls back to the stored setting while no camera is open; the other option getters below
        // do the same.
        return mCamera == null ? mCameraSettings.getColorEffect() : mCamera.getParameters().getColorEffect();
    }

    @Override
    public String getSceneMode() {
        return mCamera == null ? mCameraSettings.getSceneMode() : mCamera.getParameters().getSceneMode();
    }

    @Override
    public String getWhiteBalance() {
        return mCamera == null ? mCameraSettings.getWhiteBalance() : mCamera.getParameters().getWhiteBalance();
    }

    @Override
    public String getFocusMode() {
        return mCamera == null ? mCameraSettings.getFocusMode() : mCamera.getParameters().getFocusMode();
    }

    @Override
    public Camera getCurrentCamera() {
        return mCamera;
    }

    @Override
    public boolean isReady() {
        return mCamera != null;
    }

    @Override
    public boolean isWriteExternalPermissionGranted() {
        return ContextCompat.checkSelfPermission(mActivity, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Asks for the write permission (request code 3); ActivityMain treats codes 0 and 1 as the
     * camera request.
     */
    @Override
    public void checkPermissionsAsync() {
        mActivity.post(new Runnable() {
            @Override
            public void run() {
                PermissionsUtils.requestWriteExternalPermission(mActivity);
            }
        });
    }

    @Override
    public void showToast(final String message, final int duration) {
        mActivity.post(new Runnable() {
            @Override
            public void run() {
                // Toasts need a looper thread, so posting lets the GL thread call showToast.
                Toast.makeText(mActivity, message, duration).show();
            }
        });
    }

    /**
     * Opens the laser record form with the measurement in the extras.
     */
    @Override
    public void startRecordActivity(Bundle extras) {
        Intent intent = new Intent(mActivity, ActivityRecordLaser.class);
        intent.putExtras(extras);
        // Runs on the calling thread; startRecordActivityAsync posts the same call to the UI
        // thread.
        mActivity.startActivity(intent);
    }

    @Override
    public void startRecordActivityAsync(final Bundle extras) {
        mActivity.post(new Runnable() {
            @Override
            public void run() {
                startRecordActivity(extras);
            }
        });
    }
}
