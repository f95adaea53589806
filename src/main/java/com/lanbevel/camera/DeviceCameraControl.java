/*
 * Declares the camera operations the rest of the program calls without handling
 * android.hardware.Camera directly. These cover opening and releasing a camera, preview, capture,
 * flash, zoom, and scene, white balance, color effect, focus and exposure settings. They also
 * cover saving a libGDX Pixmap as JPEG, permission checks, toasts and starting the record
 * activity. Several operations come as a plain and an Async-suffixed pair, so an implementation
 * must provide both forms.
 */
package com.lanbevel.camera;

import android.hardware.Camera;
import android.os.Bundle;

import com.badlogic.gdx.graphics.Pixmap;

import java.util.List;

public interface DeviceCameraControl {

	void start();

	void takePictureAsync();

	void takePicture();
	
	void setImageResolution(boolean isMax);

	boolean setFlashMode(final String flashMode);

	/**
	 * Takes the PreviewRefresher type nested in AndroidDeviceCameraController, which ties every
	 * implementation to that class.
	 */
	void setPreviewRefresher(AndroidDeviceCameraController.PreviewRefresher previewRefresher);
	
	void startPreviewAsync();

	void startPreview();
	
	void stopPreviewAsync();
	
	void stopPreview();

	boolean checkCameraFront();

	void switchCameraAsync(final int facing);

	void switchCamera(final int facing);

	void saveAsJpeg(Pixmap pixmap);

	/**
	 * Takes the values shown at capture (the record form's extras) for the saved image's details.
	 */
	void setImageMeasurement(Bundle measurement);

	/**
	 * get, set, flatten and unflatten have the same signatures as the Camera.Parameters methods of
	 * those names.
	 */
	String get(String key);

	void set(String key, String value);

	void set(String key, int value);

	void setZoom(int zoomValue);
	
	void setZoomAsync(int zoomValue);

	void setWhiteBalance(String whiteBalance);

	void setColorEffect(String colorEffect);

	void setSceneMode(String sceneMode);

	void setExposureCompensation(int index);
	
	int getExposureComensationIndex();
	
	void setFocusMode(String focusMode);
	
	void setAutoWhiteBalanceLock(boolean isLock);
	
	void setAutoExposureLock(boolean isLock);
	
	String flatten();

	void unflatten(String flattened);

	List<String> getSupportedColorEffects();

	List<String> getSupportedScenesModes();

	List<String> getSupportedWhiteBalance();

	List<String> getSupportedFocusModes();

	boolean isZoomSupported();

	float getZoomRatio();
	
	int getMinExposureCompensation();
	
	int getMaxExposureCompensation();
	
	float getExposureCompensationStep();

	String getColorEffect();

	String getSceneMode();

	String getWhiteBalance();

	String getFocusMode();

	void setCameraParameters();

	void releaseCamera();

	byte[] getImageData();

	Camera getCurrentCamera();

	boolean checkCameraFrontAsync();

	boolean isReady();

	void getCameraInstanceAsync(int cameraId);

	void getCameraInstance(int cameraId);

	void checkPermissionsAsync();
	
	boolean isWriteExternalPermissionGranted();
	
	void showToast(final String message, final int duration);
	
	void startRecordActivity(Bundle extras);
	
	void startRecordActivityAsync(Bundle extras);

}
