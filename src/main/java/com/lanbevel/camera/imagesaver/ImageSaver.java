/*
 * Saves a libGDX Pixmap as a JPEG or PNG image on an AsyncTask and reports the outcome to an
 * optional listener. The task converts the Pixmap to an Android Bitmap and then writes it to one
 * of two places. One is a user-picked document tree, reached through DocumentFile and the content
 * resolver; the other is a plain directory on external storage. Name, format, quality, location
 * and the EXIF switch come from the shared CameraSettings, and the EXIF values come from the
 * constructor's map. The saved name and path are stored in fields that the listener callback and
 * the getters read.
 */
package com.lanbevel.camera.imagesaver;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.UriPermission;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.support.v4.provider.DocumentFile;
import android.webkit.MimeTypeMap;

import com.badlogic.gdx.graphics.Pixmap;
import com.libs.exif.ExifManager;
import com.libs.utils.FileUtils;
import com.lanbevel.camera.CameraSettings;
import com.lanbevel.config.Constants;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;

@SuppressLint("NewApi")
public class ImageSaver {

	private Context mContext;
	private OnImageSaveStateListener listener;
	private CameraSettings mCameraSettings;
	/**
	 * Shared by every save path: each path resets it to false and the export helpers set it, so it
	 * is meaningful only after a save has finished.
	 */
	private boolean isImageSaveSuccess = false;

	private String imageName;
	private String imagePathUri;
	private Map<String, String> exifData;

	public ImageSaver(Context context, Map<String, String> exifData, CameraSettings mCameraSettings) {
		this.mContext = context;
		this.mCameraSettings = mCameraSettings;
		this.exifData = exifData;
	}

	/**
	 * Returns at once; the flag is read before the task runs, so it reflects the previous
	 * completed save, and this save's outcome arrives through the listener.
	 */
	public boolean saveImage(Pixmap pixmap) {
		new SaveImageAsyncTask().execute(pixmap);
		return isImageSaveSuccess;
	}

	/**
	 * Copies the pixels into a new ARGB_8888 Bitmap and disposes the Pixmap, so the caller must
	 * not use the Pixmap afterward. On API 21 and later, the custom save option together with a
	 * Uri that FileUtils.isContentUri accepts routes to saveImageNew; every other case uses
	 * saveImageOld.
	 */
	private boolean mergeAndSaveImage(Pixmap pixmap) {
		Bitmap bitmapa = Bitmap.createBitmap(pixmap.getWidth(), pixmap.getHeight(),
				Bitmap.Config.ARGB_8888);
		int w = pixmap.getWidth();
		for (int x = 0; x < w; x++) {
			int h = pixmap.getHeight();
			for (int y = 0; y < h; y++) {
				// Pixmap pixels are RGBA, Bitmap expects ARGB.
				int c = pixmap.getPixel(x, y);
				// Moves the low alpha byte to the top: 0x11223344 becomes (0x44 << 24) |
				// 0x00112233 = 0x44112233.
				c = ((c & 0xff) << 24) |
						(((c >>> 8)));
				bitmapa.setPixel(x, y, c);
			}
		}
		pixmap.dispose();

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			if (mCameraSettings.getImageSaveOption() == Constants.IMAGE_SAVE_OPTION_CUSTOM
					&& FileUtils.isContentUri(mCameraSettings.getImageSaveUri())) {
				// using Uri/document api levels >= 21
				return saveImageNew(bitmapa);
			} else {
				return saveImageOld(bitmapa);
			}
		} else {
			return saveImageOld(bitmapa);
		}
	}

	/**
	 * Names the file as prefix, then formatted timestamp, then a dot and the format, e.g. IMG_ +
	 * yyyy_MM_dd_HH_mm_ss + .jpg. A second save within the same second gets the same name, and
	 * FileOutputStream replaces the earlier file's contents.
	 */
	private boolean saveImageOld(Bitmap bitmap) {
		isImageSaveSuccess = false;
		File saveDir = getSaveDirOld();
		if (saveDir == null) {
			return false;
		}
		String timestamp = new SimpleDateFormat(
				mCameraSettings.getImageDateFormat(), Locale.getDefault())
						.format(new Date());
		String imageFileName = mCameraSettings.getImagePrefix() + timestamp + "."
				+ mCameraSettings.getImageFormat();
		File imageFile = new File(saveDir.getAbsolutePath() + File.separator
				+ imageFileName);
		try {
			FileOutputStream fos = new FileOutputStream(imageFile);
			// Only "jpg" and "png" are compressed; for any other format the flag stays false and
			// the save is reported as failed.
			if (mCameraSettings.getImageFormat().equals("jpg")) {
				isImageSaveSuccess = bitmap
						.compress(Bitmap.CompressFormat.JPEG,
								mCameraSettings.getImageQuality(),
								fos);
			} else if (mCameraSettings.getImageFormat().equals("png")) {
				isImageSaveSuccess = bitmap.compress(Bitmap.CompressFormat.PNG, 100,
						fos);
			}
			if (isImageSaveSuccess) {
				this.imageName = imageFileName;
				this.imagePathUri = imageFile.getAbsolutePath();

				// EXIF is written by path after compress, and only for jpg.
				if (mCameraSettings.isWriteExifData()) {
					if (mCameraSettings.getImageFormat().equals("jpg")) { // only
																			// applicable
																			// for jpg
																			// format
																			// images.
						ExifManager.writeExifData(imageFile.getAbsolutePath(), exifData);
					}
				}

				// let the media scanner add the image to the gallery
				mContext.sendBroadcast(new Intent(
						Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(imageFile)));
			}
			fos.close();
			if (bitmap != null) {
				bitmap.recycle();
				bitmap = null;
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return isImageSaveSuccess;
	}

	/**
	 * If getSaveDirNew yields no writable tree, this falls back to saveImageOld. Because the
	 * option is still the custom one, getSaveDirOld then also resets the stored save option to the
	 * app default.
	 */
	private boolean saveImageNew(Bitmap bitmap) {
		isImageSaveSuccess = false;
		DocumentFile dir = getSaveDirNew();
		if (dir != null && dir.exists() && dir.canWrite()) {
			String timestamp = new SimpleDateFormat(
					mCameraSettings.getImageDateFormat(), Locale.getDefault())
							.format(new Date());
			String imageFileName = mCameraSettings.getImagePrefix() + timestamp
					+ "." + mCameraSettings.getImageFormat();
			// The MIME type comes from the extension, e.g. "jpg" gives image/jpeg; a null result
			// from createFile ends the save as failed.
			DocumentFile imageFile = dir.createFile(MimeTypeMap.getSingleton()
					.getMimeTypeFromExtension(mCameraSettings.getImageFormat()), imageFileName);
			if (imageFile == null) {
				return false;
			}

			// write exif data
			if (mCameraSettings.isWriteExifData()) {
				if (mCameraSettings.getImageFormat().equals("jpg")) { // only
																		// applicable
																		// for jpg
																		// format
																		// images.
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
						// On N and later, EXIF is written through the document Uri after the
						// export; older versions go through a temporary file in
						// exportImageWithEXIF.
						isImageSaveSuccess = exportImage(bitmap, imageFile);
						ExifManager.writeExifData(mContext, imageFile.getUri(), exifData);
					} else {
						isImageSaveSuccess = exportImageWithEXIF(bitmap, imageFile);
					}
				} else {
					isImageSaveSuccess = exportImage(bitmap, imageFile);
				}
			} else {
				isImageSaveSuccess = exportImage(bitmap, imageFile);
			}

			if (isImageSaveSuccess) {
				imageName = imageFileName;
				// Built from the path part of the stored tree Uri joined with the file name, not
				// from the document's own Uri.
				imagePathUri = Uri.parse(mCameraSettings.getImageSaveUri()).getPath() + File.separator + imageFileName;
				mContext.sendBroadcast(new Intent(
						Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, imageFile.getUri()));
			}

			if (bitmap != null) {
				bitmap.recycle();
				bitmap = null;
			}
			return isImageSaveSuccess;
		} else {
			isImageSaveSuccess = saveImageOld(bitmap);
			return isImageSaveSuccess;
		}
	}

	/**
	 * The flag is assigned only for jpg or png; if the stream cannot be opened, it keeps the false
	 * that saveImageNew set.
	 */
	private boolean exportImage(Bitmap bitmap, DocumentFile imageFile) {
		OutputStream os = null;
		try {
			os = mContext.getContentResolver().openOutputStream(imageFile.getUri());
			if (mCameraSettings.getImageFormat().equals("jpg")) {
				isImageSaveSuccess = bitmap.compress(Bitmap.CompressFormat.JPEG,
						mCameraSettings.getImageQuality(), os);
			} else if (mCameraSettings.getImageFormat().equals("png")) {
				isImageSaveSuccess = bitmap.compress(Bitmap.CompressFormat.PNG, 100, os);
			}
		} catch (FileNotFoundException e1) {
			e1.printStackTrace();
		} finally {
			if (os != null) {
				try {
					os.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return isImageSaveSuccess;
	}

	/**
	 * The temporary file has the fixed name buffer.jpg in the external storage root. EXIF is added
	 * by path before the copy, so the copied bytes already carry it. A failed compress leaves the
	 * flag false; the copy still runs but never sets it to true.
	 */
	@SuppressLint("NewApi")
	private boolean exportImageWithEXIF(Bitmap bitmap, DocumentFile imageFile) {
		// write to a temporary file first so EXIF data can be added, then copy
		// it into the document.
		final File tempJPG = new File(Environment.getExternalStorageDirectory(),
				"buffer.jpg");
		OutputStream os = null;
		try {
			os = new FileOutputStream(tempJPG);
			if (mCameraSettings.getImageFormat().equals("jpg")) {
				isImageSaveSuccess = bitmap.compress(Bitmap.CompressFormat.JPEG,
						mCameraSettings.getImageQuality(), os);
			}
			if (isImageSaveSuccess) {
				ExifManager.writeExifData(tempJPG.getAbsolutePath(), exifData);
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} finally {
			if (os != null) {
				try {
					os.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

		// A failure while copying makes the save a failure; the streams are closed and the
		// temporary file removed either way.
		InputStream in = null;
		try {
			final byte[] buffer = new byte[4096];
			os = mContext.getContentResolver().openOutputStream(imageFile.getUri());
			in = new FileInputStream(tempJPG);
			int c = 0;
			// read returns -1 at end of stream, which ends the loop; with a non-empty buffer it
			// does not return 0.
			while ((c = in.read(buffer)) > 0) {
				os.write(buffer, 0, c);
			}
			if (os != null) {
				os.close();
				os = null;
			}
			in.close();
			tempJPG.delete();
		} catch (IOException e1) {
			e1.printStackTrace();
			isImageSaveSuccess = false;
		} finally {
			try {
				if (os != null) os.close();
				if (in != null) in.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			tempJPG.delete();
		}
		return isImageSaveSuccess;
	}

	/**
	 * Returns null when mkdirs fails. The custom-option reset goes through saveImageOptionToPrefs,
	 * so it is persisted and later loads also see the default. The default branch covers the
	 * app-default option and any value not listed.
	 */
	private File getSaveDirOld() {

		File saveDir = null;

		if (mCameraSettings.getImageSaveOption() == Constants.IMAGE_SAVE_OPTION_CUSTOM) {
			// the document Uri option cannot be used here, fall back to the
			// default location.
			mCameraSettings.saveImageOptionToPrefs(mContext, Constants.IMAGE_SAVE_OPTION_APP_DEFAULT);
		}

		switch (mCameraSettings.getImageSaveOption()) {
		case Constants.IMAGE_SAVE_OPTION_DCIM:
			saveDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "SampleStudio/Smart Laser Level");
			// /storage/sdcard/DCIM/[App name]
			break;

		case Constants.IMAGE_SAVE_OPTION_PICTURES:
			saveDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "SampleStudio/Smart Laser Level");
			// /storage/sdcard/Pictures/[App name]
			break;

		default:
			saveDir = new File(Environment.getExternalStorageDirectory(),
					"SampleStudio/Smart Laser Level");
			break;

		}

		if (!saveDir.exists()) {
			if (!saveDir.mkdirs()) {
				return null;
			}
		}
		return saveDir;
	}

	/**
	 * Returns the selected save dir for storing image, or null if it is not
	 * writable.
	 */
	@TargetApi(Build.VERSION_CODES.KITKAT)
	private DocumentFile getSaveDirNew() {
		Uri saveDirUri = Uri.parse(mCameraSettings.getImageSaveUri());

		ContentResolver cr = mContext.getContentResolver();
		List<UriPermission> perms = cr.getPersistedUriPermissions();

		boolean isWriteable = false;
		// Write access counts only when a persisted grant's Uri string matches the stored one
		// exactly; a read-only grant for the same tree yields null.
		for (UriPermission uri : perms) {
			if (uri.getUri().toString().equals(saveDirUri.toString())) {
				if (uri.isWritePermission()) {
					isWriteable = true;
				}
			}
		}

		if (isWriteable) {
			return DocumentFile.fromTreeUri(mContext, saveDirUri);
		} else {
			return null;
		}
	}

	public String getImageName() {
		return imageName;
	}

	public String getImagePathUri() {
		return imagePathUri;
	}

	public void setListener(OnImageSaveStateListener listener) {
		this.listener = listener;
	}

	/**
	 * Callback to report the state of image saving through
	 * OnImageSaveStateListener interface.
	 */
	public interface OnImageSaveStateListener {
		/**
		 * Callback for image saved.
		 */
		public void onImageSaveSuccess(String imagePath, String imageName);

		/**
		 * Callback for image save failed.
		 */
		public void onImageSaveFailed(String imagePath);
	}

	/**
	 * Saving runs in doInBackground; the listener hears of success or failure.
	 */
	private class SaveImageAsyncTask extends AsyncTask<Pixmap, Void, Boolean> {

		@Override
		protected Boolean doInBackground(Pixmap... params) {
			return mergeAndSaveImage(params[0]);
		}

		/**
		 * Runs on the main thread after doInBackground. On failure it passes imagePathUri, which
		 * still holds the previous successful save's path, or null, because the save paths set it
		 * only on success.
		 */
		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			if (result && listener != null) {
				listener.onImageSaveSuccess(imagePathUri, imageName);
			} else if (listener != null) {
				listener.onImageSaveFailed(imagePathUri);
			}
		}
	}
}
