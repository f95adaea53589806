/*
 * Lets the user pick a picture from the gallery, show it at screen size, draw an angle on it with
 * an AngleView overlay, and save the picture with the overlay. onCreate loads the save settings
 * from the default shared preferences. The image view's touch listener creates the overlay on the
 * first touch after a load, then forwards every event to it. The menu runs the picker (openImage,
 * then onActivityResult and a Glide load), clears the overlay, or copies the frame layout's
 * drawing cache into the bitmap field and calls saveImage. saveImage writes either through a
 * storage-access tree (saveImageNew, getSaveDirNew, exportImage) or to a plain folder
 * (saveImageOld, getSaveDirOld), and the tree path falls back to the folder path.
 * isImageAvailable, set by the load callbacks, decides whether touches and saves do anything.
 */
package com.lanbevel.tools.imagemeasurement;

import android.annotation.TargetApi;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.UriPermission;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.support.v4.provider.DocumentFile;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.lanbevel.config.Constants;
import com.libs.utils.DisplayUtils;
import com.libs.utils.FileUtils;
import com.dravitor.corrupting.R;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Activity for Image Angle Measurement functionality
 */
public class ActivityImageMeasurement extends AppCompatActivity {

    /**
     * REQUEST_SELECT_IMAGE links the picker launched by openImage to its result in
     * onActivityResult.
     */
    private static final int REQUEST_SELECT_IMAGE = 1200;
    private static final int REQUEST_SAVE_IMAGE = 1201;

    private RelativeLayout layoutMain;
    /**
     * Holds the decoded image after a load, but onOptionsItemSelected replaces it with the frame
     * layout's drawing cache right before saving.
     */
    private Bitmap bitmap;
    private Canvas canvas;

    private FrameLayout frameLayoutImageMeasurement;
    private ImageView tivImageMeasurement;
    private AngleView angleView;

    /**
     * Fallback values; onCreate overwrites each one from shared preferences when the key is
     * present.
     */
    private int imageSaveOption = Constants.IMAGE_SAVE_OPTION_APP_DEFAULT;
    private String imageSaveUri = "";
    private String imagePrefix = "PIC";
    private String imageFormat = "jpg";
    private int imageQuality = 100;
    private String imageDateFormat = "yyyy_MM_dd_HH_mm_ss";
    /**
     * True only between a successful Glide load and a failed one. It gates both overlay touches
     * and saving.
     */
    private boolean isImageAvailable = false;
    /**
     * The tutorial flag lasts only for this activity instance. The beta flag is persisted by
     * displayBetaFeatureAlert.
     */
    private boolean isTutorialDisplayed = false;
    private boolean isBetaMessageDisplayed = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_image_angle_measurement);

        final Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());

        isBetaMessageDisplayed = prefs.getBoolean(getString(R.string.key_beta_feature_message_displayed), false);
        imagePrefix = prefs.getString(getString(R.string.key_image_prefix), imagePrefix);
        imageFormat = prefs.getString(getString(R.string.key_image_format), imageFormat);
        imageDateFormat = prefs.getString(getString(R.string.key_save_date_format), imageDateFormat);
        try {
            // The quality preference is stored as a string, and a missing key yields "100".
            imageQuality = Integer.parseInt(prefs.getString(getString(R.string.key_image_jpg_quality), "100"));
        } catch (NullPointerException e) {
            imageQuality = 100;
        }
        // The save option is also stored as a string. getSaveDirOld writes it back in the same
        // form.
        imageSaveOption = Integer.parseInt(prefs.getString(getString(R.string.key_image_save_option), "0"));
        imageSaveUri = prefs.getString(getString(R.string.key_image_save_uri), imageSaveUri);

        frameLayoutImageMeasurement = findViewById(R.id.frame_image_measurement);
        tivImageMeasurement = findViewById(R.id.tivImageMeasurement);

        final int screenWidth = DisplayUtils.getScreenWidth(this);
        final int screenHeight = DisplayUtils.getScreenHeight(this);

        // Fixing the image view at the screen's pixel size gives the frame layout a stable area,
        // and that area is what the drawing cache captures on save.
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(screenWidth, screenHeight);
        tivImageMeasurement.setLayoutParams(layoutParams);

        if (tivImageMeasurement != null) {
            tivImageMeasurement.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {

                    if (isImageAvailable) {

                        // On the first touch after a load, the overlay is created and receives
                        // this same ACTION_DOWN, so it places its circles at the finger.
                        // bringToFront keeps it above the image.
                        if (angleView == null) {
                            angleView = new AngleView(ActivityImageMeasurement.this, event.getX(), event.getY(), Color.YELLOW);
                            frameLayoutImageMeasurement.addView(angleView);

                            angleView.dispatchTouchEvent(event);
                            angleView.invalidate();
                            angleView.bringToFront();
                        } else {
                            angleView.dispatchTouchEvent(event);
                            angleView.invalidate();
                        }

                        if (event.getAction() != MotionEvent.ACTION_DOWN) {

                        }
                    }

                    // Consuming every event, even before an image is loaded, keeps the rest of
                    // each gesture (MOVE, UP) coming to this listener.
                    return true;
                }
            });
        }

        displayBetaFeatureAlert();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);

        // Only a successful pick is handled. A cancelled picker leaves the current image and
        // overlay as they were.
        if (requestCode == REQUEST_SELECT_IMAGE && resultCode == RESULT_OK) {

            final Uri imageUri = data.getData();

            RequestOptions requestOptions = new RequestOptions();
            // Both caches are skipped, so every pick decodes the chosen image again.
            requestOptions.diskCacheStrategy(DiskCacheStrategy.NONE).skipMemoryCache(true);

            Glide.with(this)
                    .asBitmap()
                    .load(imageUri)
                    .apply(requestOptions)
                    .listener(new RequestListener<Bitmap>() {
                        @Override
                        public boolean onResourceReady(Bitmap resource, Object model, Target<Bitmap> target, DataSource dataSource, boolean isFirstResource) {

                            if (!isTutorialDisplayed) {
                                Toast.makeText(ActivityImageMeasurement.this, R.string.laser_level_hint_draw_angle, Toast.LENGTH_SHORT).show();
                                isTutorialDisplayed = true;
                            }

                            // A new image drops any earlier overlay, so the next touch starts a
                            // fresh angle on it.
                            if (angleView != null) {
                                frameLayoutImageMeasurement.removeView(angleView);
                                angleView = null;
                            }

                            isImageAvailable = true;
                            bitmap = resource;
                            canvas = new Canvas(bitmap);

                            // Returning false lets Glide go on to put the bitmap into the image
                            // view.
                            return false;
                        }

                        @Override
                        public boolean onLoadFailed(GlideException e, Object model, Target<Bitmap> target, boolean isFirstResource) {
                            // After a failed load, touches and saves do nothing until a later load
                            // succeeds.
                            isImageAvailable = false;
                            Toast.makeText(getApplicationContext(), getString(R.string.image_error), Toast.LENGTH_SHORT).show();
                            return false;
                        }
                    })
                    .into(tivImageMeasurement);
        }
    }

    private void openImage() {

        // The result comes back to onActivityResult under REQUEST_SELECT_IMAGE.
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setType("image/*");
        startActivityForResult(intent, REQUEST_SELECT_IMAGE);
    }

    private void saveImage() {

        // The tree path needs all three conditions: API 21 or later, the custom option, and a
        // content URI saved in imageSaveUri. Any other mix writes to a plain folder.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && imageSaveOption == Constants.IMAGE_SAVE_OPTION_CUSTOM && FileUtils.isContentUri(imageSaveUri)) {
            saveImageNew(bitmap);
        } else {
            saveImageOld(bitmap);
        }
    }

    /**
     * The file name is prefix + formatted date + "." + format. With the defaults that is "PIC",
     * the current time formatted as yyyy_MM_dd_HH_mm_ss, then ".jpg".
     */
    private boolean saveImageOld(Bitmap bitmap) {

        boolean isImageSaved = false;

        final File saveDir = getSaveDirOld();
        if (saveDir == null) {
            Toast.makeText(getApplicationContext(), R.string.export_image_save_failed, Toast.LENGTH_SHORT).show();
            return isImageSaved;
        }

        final String timeDate = new SimpleDateFormat(imageDateFormat, Locale.getDefault()).format(new Date());
        final String outputFileName = imagePrefix + timeDate + "." + imageFormat;
        File imageFile = new File(saveDir.getAbsolutePath() + File.separator + outputFileName);

        try {
            FileOutputStream fos = new FileOutputStream(imageFile);

            // Only "jpg" and "png" are compressed. Any other format leaves isImageSaved false, so
            // the failure toast is shown. JPEG uses the configured quality, while PNG is lossless
            // and ignores the quality argument.
            if (imageFormat.equals("jpg")) {
                isImageSaved = bitmap.compress(Bitmap.CompressFormat.JPEG, imageQuality, fos);
            } else if (imageFormat.equals("png")) {
                isImageSaved = bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
            }

            if (isImageSaved) {
                // The media-scanner broadcast asks the system to index the new file so gallery
                // apps can list it.
                sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(imageFile)));
                Toast.makeText(getApplicationContext(), getString(R.string.export_image_save_success) + " " + imageFile.getAbsolutePath(), Toast.LENGTH_LONG).show();
            } else {
                Toast.makeText(getApplicationContext(), R.string.export_image_save_failed, Toast.LENGTH_SHORT).show();
            }

            fos.close();
        } catch (IOException e) {
            // An IOException, including a folder that cannot be opened for writing, ends up in the
            // failure toast and a false result.
            e.printStackTrace();
            Toast.makeText(getApplicationContext(), R.string.export_image_save_failed, Toast.LENGTH_SHORT).show();
        }

        return isImageSaved;
    }

    /**
     * The MIME type follows the format: "png" gives image/png and anything else gives image/jpeg.
     * If the tree is missing, absent or read-only, the whole save goes through saveImageOld
     * instead, which also switches the stored option away from custom.
     */
    private boolean saveImageNew(Bitmap bitmap) {

        boolean isImageSaved = false;
        final DocumentFile saveDir = getSaveDirNew();

        if (saveDir != null && saveDir.exists() && saveDir.canWrite()) {

            final String timeDate = new SimpleDateFormat(imageDateFormat, Locale.getDefault()).format(new Date());
            final String outputFileName = imagePrefix + timeDate + "." + imageFormat;
            final DocumentFile outputFile = saveDir.createFile(imageFormat.equals("png") ? "image/png" : "image/jpeg", outputFileName);

            // A failed createFile (null) counts as a failed save without calling exportImage.
            isImageSaved = outputFile != null && exportImage(bitmap, outputFile);

            if (isImageSaved) {
                sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, outputFile.getUri()));
                // The path in the toast is built from the stored tree URI's path plus the document
                // name, not from the document's own URI.
                Toast.makeText(getApplicationContext(), getString(R.string.export_image_save_success) + " " + Uri.parse(imageSaveUri).getPath() + File.separator + outputFile.getName(), Toast.LENGTH_LONG).show();
            } else {
                Toast.makeText(getApplicationContext(), R.string.export_image_save_failed, Toast.LENGTH_SHORT).show();
            }

            // The passed bitmap is recycled once a document has been attempted, whether writing
            // succeeded or not.
            if (bitmap != null) {
                bitmap.recycle();
            }
        } else {
            isImageSaved = saveImageOld(bitmap);
        }

        return isImageSaved;
    }

    /**
     * Writes through the content resolver with the same jpg/png rules as saveImageOld. A
     * FileNotFoundException returns false, and the finally block closes the stream whenever it was
     * opened.
     */
    private boolean exportImage(Bitmap bitmap, DocumentFile outputFile) {

        boolean isImageSaved = false;
        OutputStream outputStream = null;

        try {
            outputStream = getContentResolver().openOutputStream(outputFile.getUri());

            if (imageFormat.equals("jpg")) {
                isImageSaved = bitmap.compress(Bitmap.CompressFormat.JPEG, imageQuality, outputStream);
            } else if (imageFormat.equals("png")) {
                isImageSaved = bitmap.compress(Bitmap.CompressFormat.PNG, 100, outputStream);
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } finally {
            if (outputStream != null) {
                try {
                    outputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return isImageSaved;
    }

    private File getSaveDirOld() {

        // Option 3 (content URI) can't be used here, so fall back to the default location
        if (imageSaveOption == Constants.IMAGE_SAVE_OPTION_CUSTOM) {
            // Persisting the reset means later launches and saveImage calls no longer choose the
            // tree path until the option is set again.
            imageSaveOption = Constants.IMAGE_SAVE_OPTION_APP_DEFAULT;
            final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
            final SharedPreferences.Editor prefsEditor = prefs.edit();
            prefsEditor.putString(getString(R.string.key_image_save_option), "" + imageSaveOption);
            prefsEditor.commit();
        }

        File saveDir;

        // Each option maps to the same subfolder under DCIM, Pictures, or the external storage
        // root. Any option other than DCIM or Pictures uses the root.
        switch (imageSaveOption) {
            case Constants.IMAGE_SAVE_OPTION_DCIM:
                saveDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "SampleStudio/Smart Laser Level");
                break;
            case Constants.IMAGE_SAVE_OPTION_PICTURES:
                saveDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "SampleStudio/Smart Laser Level");
                break;
            default:
                saveDir = new File(Environment.getExternalStorageDirectory(), "SampleStudio/Smart Laser Level");
                break;
        }

        // Null only when the folder is absent and mkdirs fails. saveImageOld turns that into a
        // failure toast.
        if (saveDir.exists() || saveDir.mkdirs()) {
            return saveDir;
        } else {
            return null;
        }
    }

    @TargetApi(Build.VERSION_CODES.KITKAT)
    private DocumentFile getSaveDirNew() {

        boolean canWrite = false;
        final String baseTreeUri = imageSaveUri;
        // Write access counts only when a persisted permission's URI string equals the stored one
        // exactly and grants write. A null result sends saveImageNew to its fallback.
        final List<UriPermission> uriPermissions = getContentResolver().getPersistedUriPermissions();
        for (UriPermission uriPermission : uriPermissions) {
            if (uriPermission.getUri().toString().equals(baseTreeUri.toString()) && uriPermission.isWritePermission()) {
                canWrite = true;
                break;
            }
        }

        return canWrite ? DocumentFile.fromTreeUri(this, Uri.parse(imageSaveUri)) : null;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        getMenuInflater().inflate(R.menu.menu_image_measurement, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;

            case R.id.menu_option_select_image:
                openImage();
                break;

            case R.id.menu_option_save_image:
                // The drawing cache renders the frame layout, image and overlay together, into one
                // bitmap, which replaces the bitmap field. Caching is switched off again whether
                // or not the save ran.
                frameLayoutImageMeasurement.setDrawingCacheEnabled(true);
                bitmap = frameLayoutImageMeasurement.getDrawingCache();

                // Saving needs a loaded image and a cache bitmap that exists and is not recycled.
                // Otherwise the menu item does nothing.
                if (isImageAvailable && bitmap != null && !bitmap.isRecycled()) {
                    saveImage();
                }
                frameLayoutImageMeasurement.setDrawingCacheEnabled(false);
                break;

            case R.id.menu_option_reset:
                // Removing the overlay means the next touch on the image creates a new one with
                // fresh circles.
                if (angleView != null) {
                    frameLayoutImageMeasurement.removeView(angleView);
                    angleView = null;
                }
                break;
        }
        return true;
    }

    private void displayBetaFeatureAlert() {

        // The flag is saved right after show() is called. The notice therefore appears at most
        // once across launches, however the dialog is closed.
        if (!isBetaMessageDisplayed) {

            new AlertDialog.Builder(this)
                    .setTitle(getString(com.lanbevel.admanager.R.string.app_name))
                    .setMessage(R.string.app_beta_feature)
                    .setPositiveButton(R.string.location_ok, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {

                        }
                    })
                    .show();

            isBetaMessageDisplayed = true;

            final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
            final SharedPreferences.Editor prefsEditor = prefs.edit();
            prefsEditor.putBoolean(getString(R.string.key_beta_feature_message_displayed), isBetaMessageDisplayed);
            prefsEditor.commit();
        }
    }
}
