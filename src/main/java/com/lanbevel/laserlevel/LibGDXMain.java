/*
 * Top-level game object for an Android laser level app. The constructor takes platform services,
 * opens the database, reads user settings from shared preferences and loads localised labels into
 * static strings. create loads the texture atlas, builds a virtual screen 1280 units wide with a
 * stretching viewport, and hands itself to the laser level screen, which can use the protected
 * fields. The database is open only while the app runs: pause closes it, and resume reopens it and
 * rereads the settings. dispose releases the batch and the shared assets.
 */
package com.lanbevel.laserlevel;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.badlogic.gdx.Game;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.utils.viewport.StretchViewport;
import com.badlogic.gdx.utils.viewport.Viewport;
import com.libs.sensors.SensorController;
import com.lanbevel.admanager.AdManager;
import com.lanbevel.camera.DeviceCameraControl;
import com.lanbevel.dbmanager.DatabaseManager;
import com.lanbevel.laserlevel.ui.AssetManager;
import com.dravitor.corrupting.R;

public class LibGDXMain
    extends Game {

    protected Context context;

    /**
     * Virtual screen size, static so actors such as ActorDraggableCircle can read it. Both values
     * are 0 until create runs; then the width is 1280 and the height follows the device's aspect
     * ratio.
     */
    protected static float SCREEN_WIDTH, SCREEN_HEIGHT;
    protected SpriteBatch batch;
    protected OrthographicCamera camera;
    protected Viewport viewport;

    protected final DeviceCameraControl deviceCameraControl;

    protected AdManager adManager;

    // Sensors
    protected SensorController sensorController;

    protected DatabaseManager mDatabaseManager;

    private SharedPreferences mSharedPreferences;

    /**
     * Loaded at start and on resume; saveCalibrationAngle writes to preferences but does not
     * change these fields.
     */
    protected float angleCalibrationRoll = 0, angleCalibrationPitch = 0;

    protected final Color RED_TRANSLUCENT = new Color(1, 0, 0, 0.5f);
    protected Color colorText;

    protected boolean isFontCenterEnabled, isQuickSave;
    /**
     * Decimal digits for displayed values, falling back to 0 when the preference does not parse.
     */
    protected int decimalDigit = 0;
    protected boolean isCompassEnabled = true, isLocationEnabled = true, isDateEnabled = true, isSoundPlay = true;

    protected String levelingStyle = "Line";
    protected boolean isAlertEnabled;

    protected String dateFormatString = "EEE, MMM d, yyyy z HH:mm:ss";
    protected String styleDisplayBackground = "0";

    protected boolean isAngleIndicatorEnabled = false;
    protected int buttonOpacity = 80, linesAxis = 3, linesMeasurement = 3;

    /**
     * Azimuth, bearing, pitch, roll and the no-address text are replaced with localised resources
     * in the constructor; the two measurement titles keep these English values.
     */
    protected static String stringNoAddress = "No address info available";
    protected static String stringAzimuth = "Azimuth";
    protected static String stringBearing = "Bearing";
    protected static String stringPitch = "Pitch";
    protected static String stringRoll = "Roll";
    protected static String stringAngleMeasurement = "Angle Measurement";
    protected static String stringLaserLevelMeasurement = "Laser Level Measurement";

    public LibGDXMain(Context context, DeviceCameraControl deviceCameraControl, AdManager adManager, SensorController sensorController) {
        this.context = context;

        this.deviceCameraControl = deviceCameraControl;
        this.adManager = adManager;

        this.sensorController = sensorController;

        // Open database
        mDatabaseManager = DatabaseManager.getDatabaseManager(context);
        // Opened here and again in resume, and closed in pause and dispose.
        mDatabaseManager.openDatabase();

        // Settings are read before create runs, so they are in place before any screen exists.
        getSettings(context);

        setButtonStringLocalication(context);
    }

    private void setButtonStringLocalication(Context context) {
        stringNoAddress = context.getString(R.string.location_address_unavailable);

        stringAzimuth = context.getString(R.string.measurement_azimuth);
        stringBearing = context.getString(R.string.measurement_bearing);
        stringPitch = context.getString(R.string.measurement_pitch);
        stringRoll = context.getString(R.string.measurement_roll);
    }

    private void getSettings(Context context) {
        // Called from the constructor and from resume, so every value here is reread each time the
        // app comes back.
        mSharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        angleCalibrationRoll = mSharedPreferences.getFloat(context.getString(R.string.key_calibration_roll), 0);
        angleCalibrationPitch = mSharedPreferences.getFloat(context.getString(R.string.key_calibration_pitch), 0);
        isFontCenterEnabled = mSharedPreferences.getBoolean(getStringFromResources(R.string.key_laser_level_display_font_center), true);
        isQuickSave = mSharedPreferences.getBoolean(getStringFromResources(R.string.key_laser_save_quick), true);
        isCompassEnabled = mSharedPreferences.getBoolean(getStringFromResources(R.string.key_display_compass), true);
        dateFormatString = mSharedPreferences.getString(getStringFromResources(R.string.key_display_date_format), dateFormatString);
        isSoundPlay = mSharedPreferences.getBoolean(getStringFromResources(R.string.key_laser_level_sounds), true);
        isDateEnabled = mSharedPreferences.getBoolean(getStringFromResources(R.string.key_display_date_enabled), true);
        isLocationEnabled = mSharedPreferences.getBoolean(getStringFromResources(R.string.key_display_location), true);
        isAngleIndicatorEnabled = mSharedPreferences.getBoolean(getStringFromResources(R.string.key_laser_level_display_angle_indicator), false);
        styleDisplayBackground = mSharedPreferences.getString(getStringFromResources(R.string.key_laser_level_display_style), "0");

        // Called for its side effect of filling levelingStyle.
        getLevelingStyle();

        // Starts from yellow so alpha is 1; rgb888ToColor then sets only red, green and blue from
        // the stored 24-bit value, whose default is the same yellow.
        colorText = new Color(Color.YELLOW);
        int color = mSharedPreferences.getInt(getStringFromResources(R.string.key_laser_level_display_text_color), 0xFFFF00);
        Color.rgb888ToColor(colorText, color);

        // These three are stored as strings and parsed here; one bad value resets all three to
        // their defaults, even those that parsed.
        try {
            buttonOpacity = Integer.parseInt(mSharedPreferences.getString(getStringFromResources(R.string.key_laser_level_button_opacity), "80"));
            linesAxis = Integer.parseInt(mSharedPreferences.getString(getStringFromResources(R.string.key_laser_level_display_laser_lines_axis), "3"));
            linesMeasurement = Integer.parseInt(mSharedPreferences.getString(getStringFromResources(R.string.key_laser_level_display_laser_lines_measurement), "3"));
        } catch (NumberFormatException nfe) {
            nfe.printStackTrace();
            buttonOpacity = 80;
            linesAxis = linesMeasurement = 3;
        }

        String digit = mSharedPreferences.getString(getStringFromResources(R.string.key_laser_decimal_digits), "0");
        try {
            decimalDigit = Integer.parseInt(digit);
        } catch (NumberFormatException nfe) {
            decimalDigit = 0;
        }
    }

    /**
     * Rereads the preference and caches it in levelingStyle, so the field's initial Line is
     * replaced during construction, and a missing key gives None.
     */
    public String getLevelingStyle() {
        return levelingStyle = mSharedPreferences.getString(getStringFromResources(R.string.key_display_leveling), "None");
    }

    private String getStringFromResources(int id) {
        return context.getResources().getString(id);
    }

    @Override
    public void create() {
        // Assets and the batch are set up before the screen is built, since the screen receives
        // this object.
        AssetManager.load();
        setCameraViewportBatch();

        setScreen(new ScreenLaserLevel(this));
    }

    private void setCameraViewportBatch() {
        SCREEN_WIDTH = Gdx.graphics.getWidth();
        SCREEN_HEIGHT = Gdx.graphics.getHeight();
        // For example, a 1920x1080 display gives a ratio of about 1.778 and a virtual size of
        // 1280x720; keeping the ratio means the StretchViewport maps it to real pixels without
        // distortion.
        float screenRatio = SCREEN_WIDTH / SCREEN_HEIGHT;

        SCREEN_WIDTH = 1280;
        SCREEN_HEIGHT = SCREEN_WIDTH / screenRatio;

        camera = new OrthographicCamera(SCREEN_WIDTH, SCREEN_HEIGHT);
        viewport = new StretchViewport(SCREEN_WIDTH, SCREEN_HEIGHT, camera);
        viewport.apply();
        // Moves the camera so world (0, 0) is the bottom-left corner instead of the centre.
        camera.position.set(camera.viewportWidth / 2, camera.viewportHeight / 2, 0);
        camera.update();

        batch = new SpriteBatch();
        batch.setProjectionMatrix(camera.combined);
    }

    @Override
    public void render() {
        super.render();
    }

    @Override
    public void resize(int width, int height) {
        // Only the viewport is updated; the camera stays where setCameraViewportBatch centred it.
        viewport.update(width, height);
    }

    @Override
    public void pause() {
        super.pause();
        mDatabaseManager.closeDatabase();
    }

    @Override
    public void resume() {
        // The database is reopened and settings are reread before super.resume, so the screen's
        // resume finds both ready.
        mDatabaseManager.openDatabase();
        getSettings(context);
        super.resume();
    }

    @Override
    public void dispose() {
        // super.dispose hides the current screen first, so the batch and the atlas are released
        // after the screen is done with them.
        super.dispose();
        mDatabaseManager.closeDatabase();

        if (batch != null) {
            batch.dispose();
            batch = null;
        }

        AssetManager.dispose();
    }

    public void saveCalibrationAngle(float roll, float pitch) {
        // Writes the values with a synchronous commit; the calibration fields pick them up at the
        // next getSettings, that is, on resume.
        if (mSharedPreferences != null) {
            SharedPreferences.Editor editor = mSharedPreferences.edit();
            editor.putFloat(context.getString(R.string.key_calibration_roll), roll);
            editor.putFloat(context.getString(R.string.key_calibration_pitch), pitch);
            editor.commit();
        }
    }
}
