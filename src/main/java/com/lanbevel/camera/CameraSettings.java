/*
 * Holds the camera and image-saving options in memory and loads them from the app's default
 * SharedPreferences, with each preference key taken from a string resource.
 * getSettingsFromSharedPrefs overwrites the preference-backed fields in one pass. The getters and
 * setters then read and change only the in-memory copy. The one exception is
 * saveImageOptionToPrefs, which also writes the save option back to preferences. ImageSaver reads
 * the format, quality, name parts, save location and EXIF options from one shared instance, so a
 * change made through that instance reaches every holder of it.
 */
package com.lanbevel.camera;

import android.content.Context;
import android.content.SharedPreferences;
import android.hardware.Camera.Parameters;
import android.os.Build;
import android.preference.PreferenceManager;

import com.dravitor.corrupting.R;
import com.lanbevel.config.Constants;

public class CameraSettings {
	// Holds various default camera settings.
	private int previewWidth = 1920;
	/**
	 * The preview and picture sizes stay at 1920 by 1080; the preference loader does not read
	 * them.
	 */
	private int previewHeight = 1080;
	private int pictureWidth = 1920;
	private int pictureHeigt = 1080;
	private String focusMode = Parameters.FOCUS_MODE_AUTO;
	private String sceneMode = Parameters.SCENE_MODE_AUTO;
	private String whiteBalance = Parameters.WHITE_BALANCE_AUTO;
	private String colorEffect = Parameters.EFFECT_NONE;
	private String antiBanding = Parameters.ANTIBANDING_AUTO;
	/**
	 * Loaded with getInt, so this preference must be stored as an int rather than a string.
	 */
	private int exposureCompensationIndex = 0;
	private boolean isWhiteBalanceLock = false;
	private boolean isExposureLock = false;
	private String imageFormat = "jpg";
	/**
	 * The JPEG quality is kept twice: as the string the preference holds, and as the parsed int in
	 * imageQuality that ImageSaver passes to compress.
	 */
	private String imageJPEGQuality = "100";
	private int imageQuality = 100;
	/**
	 * Not read from preferences; only setImageRotation changes it.
	 */
	private int imageRotation = 0;// in degrees.
	private String imagePrefix = "IMG_";
	private int imageSaveOption = Constants.IMAGE_SAVE_OPTION_APP_DEFAULT; // 0=external storage root, 1=DCIM,
										// 2=Pictures, 3=selected document Uri
	private String imageDateFormat = "yyyy_MM_dd_HH_mm_ss";// For naming
															// saved
															// image.
	private String imageSaveUri = ""; // For Uri select option for image
										// saving.

	// Geo-tagging and EXIF data
	private boolean isExifEnabled = false; // write exif data
	/**
	 * These two flags load independently of isExifEnabled; ImageSaver checks only isWriteExifData
	 * before writing exifData.
	 */
	private boolean isExifExtended = false;
	private boolean isExifLocationEnabled = false;
	/**
	 * The four EXIF text fields load only on Android N and later, so on older versions they keep
	 * their current values, which are empty unless a setter changed them.
	 */
	private String exifArtist = "";
	private String exifCopyright = "";
	private String exifComment = "";
	private String exifDescription = "";

	/**
	 * Camera parameters fall back to fixed Parameters constants, but image options fall back to
	 * the field's current value, so a missing key keeps an earlier setter's value. For example,
	 * after setImagePrefix("A_") with no stored prefix, the prefix stays A_.
	 */
	public void getSettingsFromSharedPrefs(Context context) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(
				context);

		focusMode = prefs.getString(
				context.getResources().getString(R.string.key_cam_focus_mode),
				Parameters.FOCUS_MODE_AUTO);
		sceneMode = prefs.getString(context.getResources().getString(
				R.string.key_cam_scene_mode), Parameters.SCENE_MODE_AUTO);
		whiteBalance = prefs.getString(context.getResources().getString(
				R.string.key_cam_white_balance), Parameters.WHITE_BALANCE_AUTO);
		colorEffect = prefs.getString(context.getResources().getString(
				R.string.key_cam_color_effect), Parameters.EFFECT_NONE);
		antiBanding = prefs.getString(context.getResources().getString(
				R.string.key_cam_antibanding), Parameters.ANTIBANDING_AUTO);
		isWhiteBalanceLock = prefs.getBoolean(context.getResources().getString(
				R.string.key_cam_auto_white_balance_lock), false);
		isExposureLock = prefs.getBoolean(context.getResources().getString(
				R.string.key_cam_auto_exposure_lock), false);
		exposureCompensationIndex = prefs.getInt(context.getResources()
				.getString(R.string.key_cam_exposure_compensation_index), 0);
		imageFormat = prefs.getString(context.getResources().getString(
				R.string.key_image_format), imageFormat);
		imageJPEGQuality = prefs.getString(context.getResources().getString(
				R.string.key_image_jpg_quality), imageJPEGQuality);
		// A stored quality that is not a whole number, such as "high" or "", falls back to 100
		// instead of aborting the load.
		try {
			imageQuality = Integer.parseInt(imageJPEGQuality);
		} catch (NumberFormatException e) {
			e.printStackTrace();
			imageQuality = 100;
		}
		imagePrefix = prefs.getString(context.getResources().getString(
				R.string.key_image_prefix), imagePrefix);
		imageDateFormat = prefs.getString(context.getResources().getString(
				R.string.key_save_date_format), imageDateFormat);
		// The save option is stored as a string and parsed here, with "0" used when the key is
		// absent.
		imageSaveOption = Integer
				.parseInt(prefs.getString(
						context.getResources().getString(
								R.string.key_image_save_option), "0"));
		imageSaveUri = prefs.getString(context.getResources().getString(
				R.string.key_image_save_uri), imageSaveUri);

		isExifEnabled = prefs.getBoolean(context.getResources().getString(
				R.string.key_image_exif_enabled), false);
		// exif extended options
		isExifExtended = prefs.getBoolean(context.getResources().getString(
				R.string.key_image_exif_extended), false);
		// geotag settings
		isExifLocationEnabled = prefs.getBoolean(context.getResources()
				.getString(R.string.key_image_exif_location), false);
		// exif extended settings
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
			exifArtist = prefs.getString(context.getResources().getString(
					R.string.key_image_exif_artist), exifArtist);
			exifCopyright = prefs.getString(context.getResources().getString(
					R.string.key_image_exif_copyright), exifCopyright);
			exifDescription = prefs.getString(context.getResources().getString(
					R.string.key_image_exif_description), exifDescription);
			exifComment = prefs.getString(context.getResources().getString(
					R.string.key_image_exif_comment), exifComment);
		}
	}

	public String getFocusMode() {
		return focusMode;
	}

	public void setFocusMode(String focusMode) {
		this.focusMode = focusMode;
	}

	public String getSceneMode() {
		return sceneMode;
	}

	public void setSceneMode(String sceneMode) {
		this.sceneMode = sceneMode;
	}

	public String getWhiteBalance() {
		return whiteBalance;
	}

	public void setWhiteBalance(String whiteBalance) {
		this.whiteBalance = whiteBalance;
	}

	public String getColorEffect() {
		return colorEffect;
	}

	public void setColorEffect(String colorEffect) {
		this.colorEffect = colorEffect;
	}

	public String getAntiBanding() {
		return antiBanding;
	}

	public void setAntiBanding(String antiBanding) {
		this.antiBanding = antiBanding;
	}
	
	public int getExposureCompensationIndex() {
		return this.exposureCompensationIndex;
	}
	
	public void setExposureCompensationIndex(int exposureCompensationIndex) {
		this.exposureCompensationIndex = exposureCompensationIndex;
	}

	public boolean isWhiteBalanceLock() {
		return isWhiteBalanceLock;
	}

	public void setWhiteBalanceLock(boolean isWhiteBalanceLock) {
		this.isWhiteBalanceLock = isWhiteBalanceLock;
	}

	public boolean isExposureLock() {
		return isExposureLock;
	}

	public void setExposureLock(boolean isExposureLock) {
		this.isExposureLock = isExposureLock;
	}

	public String getImageFormat() {
		return imageFormat;
	}

	public void setImageFormat(String imageFormat) {
		this.imageFormat = imageFormat;
	}

	public String getImageJPEGQuality() {
		return imageJPEGQuality;
	}

	/**
	 * Changes only the string form; imageQuality, which the savers use, changes only through
	 * setImageQuality or a reload.
	 */
	public void setImageJPEGQuality(String imageJPEGQuality) {
		this.imageJPEGQuality = imageJPEGQuality;
	}

	public int getImageQuality() {
		return imageQuality;
	}

	public void setImageQuality(int imageQuality) {
		this.imageQuality = imageQuality;
	}

	public int getImageRotation() {
		return imageRotation;
	}

	public void setImageRotation(int imageRotation) {
		this.imageRotation = imageRotation;
	}

	public String getImagePrefix() {
		return imagePrefix;
	}

	public void setImagePrefix(String imagePrefix) {
		this.imagePrefix = imagePrefix;
	}

	public int getImageSaveOption() {
		return imageSaveOption;
	}

	public void setImageSaveOption(int imageSaveOption) {
		this.imageSaveOption = imageSaveOption;
	}

	public String getImageDateFormat() {
		return imageDateFormat;
	}

	public void setImageDateFormat(String imageDateFormat) {
		this.imageDateFormat = imageDateFormat;
	}

	public String getImageSaveUri() {
		return imageSaveUri;
	}

	/**
	 * The field is set before the write, so ImageSaver.getSaveDirOld sees the new value at once.
	 * The option is persisted as a decimal string, e.g. 2 as "2", so the loader's getString and
	 * parseInt accept it. commit writes synchronously and blocks the calling thread until the
	 * write completes.
	 */
	public void saveImageOptionToPrefs(Context context, int imageSaveOption) {
		this.imageSaveOption = imageSaveOption;

		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(
				context);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString(context.getString(R.string.key_image_save_option), ""
				+ imageSaveOption);
		editor.commit();
	}

	/**
	 * Returns isExifEnabled, the switch ImageSaver checks before writing any EXIF data.
	 */
	public boolean isWriteExifData() {
		return isExifEnabled;
	}

	public void setWriteExifData(boolean isExifEnabled) {
		this.isExifEnabled = isExifEnabled;
	}

	public boolean isExifExtended() {
		return isExifExtended;
	}

	public void setExifExtended(boolean isExifExtended) {
		this.isExifExtended = isExifExtended;
	}

	public boolean isExifLocationEnabled() {
		return isExifLocationEnabled;
	}

	public void setExifLocationEnabled(boolean isExifLocationEnabled) {
		this.isExifLocationEnabled = isExifLocationEnabled;
	}

	public String getExifArtist() {
		return exifArtist;
	}

	public void setExifArtist(String exifArtist) {
		this.exifArtist = exifArtist;
	}

	public String getExifCopyright() {
		return exifCopyright;
	}

	public void setExifCopyright(String exifCopyright) {
		this.exifCopyright = exifCopyright;
	}

	public String getExifComment() {
		return exifComment;
	}

	public void setExifComment(String exifComment) {
		this.exifComment = exifComment;
	}

	public String getExifDescription() {
		return exifDescription;
	}

	public void setExifDescription(String exifDescription) {
		this.exifDescription = exifDescription;
	}
}
