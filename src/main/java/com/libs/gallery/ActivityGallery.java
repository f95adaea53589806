/*
 * Builds the list of viewable photos from the gallery table, resolving each row's file name
 * against the folder chosen in the camera settings and skipping rows whose file cannot be found.
 * The resolved paths feed a full-screen pager. The matching names are kept at the same indexes, so
 * a page change can look its row up again and show its stored angles, bearing and date. With no
 * resolvable photos, the details text says so instead.
 */
package com.libs.gallery;

import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.support.v4.provider.DocumentFile;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.widget.TextView;

import com.dravitor.corrupting.R;
import com.lanbevel.camera.CameraSettings;
import com.lanbevel.config.Constants;
import com.lanbevel.dbmanager.DatabaseManager;
import com.libs.gallery.adapter.FullScreenImageGalleryAdapter;
import com.libs.gallery.model.ImageDetails;
import com.libs.utils.FileUtils;

import java.io.File;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Pages through the photos the app saved: the rows of the gallery table whose files are still in
 * the image-save folder. Below the pager it shows the stored details of the photo shown.
 */
public class ActivityGallery extends AppCompatActivity {

    /**
     * Kept for the per-page row lookups in showDetails.
     */
    private DatabaseManager mDatabaseManager;
    private TextView tvDetails;
    /**
     * File names of the pages, in page order; the gallery rows are looked up by file name.
     */
    private List<String> imageNames = new ArrayList<String>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gallery);
        mDatabaseManager = DatabaseManager.getDatabaseManager(getApplicationContext());
        tvDetails = findViewById(R.id.tvGalleryDetails);

        List<String> imagePaths = new ArrayList<String>();
        CameraSettings cameraSettings = new CameraSettings();
        cameraSettings.getSettingsFromSharedPrefs(this);
        for (ImageDetails details : mDatabaseManager.getImageDetailsList(null)) {
            String path = getImagePath(cameraSettings, details.getName());
            // imagePaths and imageNames grow together, so pager position i always matches
            // imageNames.get(i).
            if (path != null) {
                imagePaths.add(path);
                imageNames.add(details.getName());
            }
        }

        ViewPager viewPager = findViewById(R.id.vpGallery);
        // Each path is either an absolute file path or a content Uri string, depending on the
        // branch getImagePath took.
        viewPager.setAdapter(new FullScreenImageGalleryAdapter(imagePaths));
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Runs on each page change; the first page gets its details from the call below.
                showDetails(position);
            }
        });
        // Guards showDetails(0), which would fail on index 0 of an empty list.
        if (imageNames.isEmpty()) {
            tvDetails.setText(R.string.gallery_no_images);
        } else {
            showDetails(0);
        }
    }

    /**
     * Resolves a saved file name in the folder ImageSaver writes to, or null when the file is not
     * there. Option 3 is the document tree picked by the user (API 21+); the others are the folders
     * of ImageSaver.getSaveDirOld.
     */
    private String getImagePath(CameraSettings cameraSettings, String name) {
        // The document tree is searched only on API 21+ with the custom option and a content Uri;
        // any other case goes to the switch below.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && cameraSettings.getImageSaveOption() == Constants.IMAGE_SAVE_OPTION_CUSTOM
                && FileUtils.isContentUri(cameraSettings.getImageSaveUri())) {
            DocumentFile dir = DocumentFile.fromTreeUri(this, Uri.parse(cameraSettings.getImageSaveUri()));
            DocumentFile file = dir == null ? null : dir.findFile(name);
            // Returns the document's content Uri as a string, not a file path.
            return file == null ? null : file.getUri().toString();
        }
        File saveDir;
        switch (cameraSettings.getImageSaveOption()) {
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
        File file = new File(saveDir, name);
        // isFile rather than exists, so a directory with the same name is not taken for a photo.
        return file.isFile() ? file.getAbsolutePath() : null;
    }

    private void showDetails(int position) {
        ImageDetails details = mDatabaseManager.getImageDetails(imageNames.get(position));
        // The pattern keeps at most two decimals and drops trailing zeros, so 12.5 shows as 12.5
        // and 30.0 as 30.
        DecimalFormat decimalFormat = new DecimalFormat("###.##");
        // The date pattern comes from preferences, falling back to Constants.DATE_FORMAT_DISPLAY,
        // and is reread each time a page is shown.
        String dateFormat = PreferenceManager.getDefaultSharedPreferences(this)
                .getString(getString(R.string.key_display_date_format), Constants.DATE_FORMAT_DISPLAY);
        tvDetails.setText(details.getName() + "\n"
                + getString(R.string.measurement_angle) + ": " + decimalFormat.format(details.getAngle()) + Constants.UNIT_DEGREE + "   "
                + getString(R.string.measurement_azimuth) + ": " + decimalFormat.format(details.getAzimuth()) + Constants.UNIT_DEGREE + "   "
                + getString(R.string.measurement_pitch) + ": " + decimalFormat.format(details.getPitch()) + Constants.UNIT_DEGREE + "   "
                + getString(R.string.measurement_roll) + ": " + decimalFormat.format(details.getRoll()) + Constants.UNIT_DEGREE + "   "
                + getString(R.string.measurement_bearing) + " " + details.getBearing() + "\n"
                + new SimpleDateFormat(dateFormat, Locale.getDefault()).format(details.getDateLastModified()));
    }
}
