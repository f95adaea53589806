/*
 * A libGDX screen that lays a leveling display over the camera preview: laser lines turned by the
 * device roll, a leveling sprite shifted by pitch, compass readings and three ways to measure an
 * angle. Each frame, render calls update and then draw. update reads angles from the sensor
 * controller, applies calibration and filtering, and moves the sprites. draw paints sprites,
 * shapes, text and buttons in a fixed order. Input passes through two stages in a multiplexer:
 * stageButtons holds the buttons, and stageTouch takes touches on the free screen to move lines,
 * set touch angles, drive the angle actor or zoom the camera. measureMode and mode are shared by
 * the listeners, update and draw. They decide what is computed and shown, and how a requested
 * photo is later merged with a screenshot and saved.
 */
package com.lanbevel.laserlevel;

import android.content.Context;
import android.hardware.Camera;
import android.os.Bundle;
import android.widget.Toast;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.InputMultiplexer;
import com.badlogic.gdx.ScreenAdapter;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.GlyphLayout;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.RepeatAction;
import com.badlogic.gdx.scenes.scene2d.ui.ButtonGroup;
import com.badlogic.gdx.scenes.scene2d.ui.ImageButton;
import com.badlogic.gdx.utils.Array;
import com.libs.sensors.SensorController;
import com.libs.sensors.SensorFilters;
import com.libs.utils.ConversionUtils;
import com.lanbevel.camera.DeviceCameraControl;
import com.lanbevel.config.Config;
import com.lanbevel.laserlevel.ui.AssetManager;
import com.lanbevel.model.MeasurementLaser;
import com.dravitor.corrupting.R;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Every collaborator and setting comes from the LibGDXMain passed in. Its context, sensor
 * controller, camera control, batch, viewport, camera and user preferences are read in the
 * constructor. Several preferences are read again in resume or on every frame.
 */
public class ScreenLaserLevel extends ScreenAdapter {
    /**
     * Values for measureMode, which starts at LASER. The value decides which angle the touch
     * listeners change, which lines are drawn, which number is shown and which angle goes into a
     * saved measurement.
     */
    private static final int ANGLE_DRAG_CIRCLES = 1;
    private static final int ANGLE_TOUCH = 2;
    private static final int LASER = 3;
    private static final int CALIBRATE = 4;
    /**
     * The flash values are the Camera.Parameters string constants. Being compile-time constants,
     * they can serve as case labels in the flash button's switch. The "on" state uses the torch
     * mode.
     */
    private static final String FLASH_MODE_OFF = Camera.Parameters.FLASH_MODE_OFF;
    private static final String FLASH_MODE_ON = Camera.Parameters.FLASH_MODE_TORCH;
    private static final String FLASH_MODE_AUTO = Camera.Parameters.FLASH_MODE_AUTO;
    private String degreeIcon = "\u00B0";
    private LibGDXMain game;
    private Context mContext;
    private SensorController sensorController;
    private float screenWidth, screenHeight;
    private Stage stageButtons, stageTouch;
    private BitmapFont font, fontCenter;
    private ShapeRenderer shapeRenderer;
    /**
     * Position in the flash button's off, on, auto cycle. resume puts it back to off together with
     * the camera and the button icon.
     */
    private String flashMode = FLASH_MODE_OFF;
    /**
     * One Date object is reused for the clock text. update sets its time every frame and drawText
     * formats it, so no new Date is made per frame.
     */
    private Date date;
    private SimpleDateFormat simpleDateFormat;
    private DeviceCameraControl deviceCameraControl;
    /**
     * Built with a one-digit pattern, then set in the constructor and again in resume to 0, 1 or 2
     * fraction digits from game.decimalDigit. Any other setting keeps the pattern's single digit.
     * With 2 digits, 12.5 prints as "12.50".
     */
    private DecimalFormat decimalFormat;
    // sprites
    private Sprite spriteLineHD, spriteLineVD, spriteLineHS, spriteLineVS, spriteLineAngleMeasure, spriteLeveling, spriteLevelingStatic;
    private Sprite spriteDisplay, spriteCompassDirections, spriteDisplayCompassIndicator, spriteAngleIndicator;

    /**
     * Center of the top-left dial sprite, set in setDisplaySprites. drawText centers the main
     * angle text on it.
     */
    private float displayCenterX, displayCenterY;
    private ImageButton buttonMeasure, buttonFlash, buttonCapture, buttonRecord, buttonFreeze, buttonSwitchCam, buttonReset, buttonVisibility,
            buttonAngleDrag, buttonAngleTouch, buttonLaser, buttonCalibrate, buttonCal, buttonCalReset, buttonCalOk;
    /**
     * Lists that are toggled as a block: buttonListMain by setMainButtonVisibility and
     * buttonListCalibration by setCalibrationButtonVisibility. The measure mode buttons are
     * toggled through buttonGroupMeasure instead.
     */
    private Array<ImageButton> buttonListMain, buttonListCalibration;

    private int measureMode = LASER;
    private int cameraFront = Camera.CameraInfo.CAMERA_FACING_FRONT;
    private int cameraBack = Camera.CameraInfo.CAMERA_FACING_BACK;
    /**
     * Starts on the back camera. The switch button flips between the two facing constants and
     * updates this field right after asking for the switch.
     */
    private int currentCamera = cameraBack;
    /**
     * preview means a live camera image and freeze means the preview is stopped.
     * waitImageProcessing means a photo was requested and update polls the camera control for its
     * bytes.
     */
    public enum Mode {preview, freeze, waitImageProcessing};
    private Mode mode = Mode.preview;
    /**
     * Set by setMultiTouchEvent and cleared at the start of every setScreenTouchEvents call.
     * drawText shows the zoom label only while it is true.
     */
    private boolean isMultipleTouch = false;
    private boolean isMainButtonsVisible = false;
    private boolean isMeasureButtonsVisible = false;
    /**
     * Each hint toast appears at most once per screen instance.
     */
    private boolean isAngleMeasureToastShown = false;
    private boolean isAngleTouchToastShown = false;
    private boolean hasMagneticFieldSensor = false;
    /**
     * Shown as "-" until the first compass read. It stays so when neither a magnetic field sensor
     * nor a rotation vector is reported.
     */
    private String bearing = "-";
    /**
     * Offsets in degrees, loaded from game and added to the raw roll and pitch. The calibration
     * buttons change them and save them back through game.
     */
    private float angleCalibrationPitch = 0;
    private float angleCalibrationRoll = 0;
    /**
     * Laser line angle before folding, rounded to one decimal. It turns the red lines and the
     * leveling sprite.
     */
    private float angleLaserRotation;
    /**
     * The calibrated roll-derived angle and pitch, as computed by whichever angle method ran this
     * frame.
     */
    private float angleLaserHorizontal;
    private float angleLaserVertical;
    /**
     * Values shown in the pitch and roll text and saved with a measurement. roll holds the same
     * folded value as angleLaserDisplay.
     */
    private float roll, pitch;
    private int azimuth;
    /**
     * Previous filtered outputs, used only by getAnglesFromAccelerometer to damp the next reading.
     */
    private float angleLaserHorizontalPrev;
    private float angleLaserVerticalPrev;
    /**
     * Angle from the drag-circle actor, copied and rounded in update while that mode is active.
     */
    private float angleDragCircles;
    /**
     * angleTouchRotateLine is the direction from screen center to the last touch, from -180 to 180
     * degrees. angleTouchDrawCircle is the same direction in 0 to 360, used for the arc.
     * angleTouchDisplay is its rounded absolute value. angleLaserDisplay is the laser angle as
     * shown, folded so that readings past 180 count back down.
     */
    private float angleTouchRotateLine, angleTouchDrawCircle, angleTouchDisplay, angleLaserDisplay;
    /**
     * touchDistPrev keeps the pinch distance of the previous drag event, also between gestures,
     * and starts at 0.
     */
    private float touchX1, touchX2, touchY1, touchY2, touchDist, touchDistPrev;
    private ButtonGroup<ImageButton> buttonGroupMeasure;
    private GlyphLayout layoutTopLeftDisplay;
    private float yCompassText;
    private ActorCustomAngle actorAngle;
    /**
     * Created only when there is no rotation vector. That is also the only case in which
     * getAnglesFromAccelerometer runs and reads the vertical list as moving-average state.
     */
    private List<Float> rollingAverageHorizontal, rollingAverageVertical;



    /**
     * Order matters here. The screen size must be set before setStageAndButtons and the sprite
     * setup, which position things from it. The buttons must exist before setMainButtonVisibility
     * and the blink action use them.
     */
    public ScreenLaserLevel(LibGDXMain game) {
        this.game = game;
        mContext = game.context;
        sensorController = game.sensorController;

        // With no rotation vector, this sets the controller's isCalculateRotationAngles flag. The
        // accelerometer path, taken in that case, reads angleYX and angleZX from the controller.
        if (!sensorController.hasRotationVector) {
            sensorController.isCalculateRotationAngles = true;
            rollingAverageHorizontal = new ArrayList<>();
            rollingAverageVertical = new ArrayList<>();
        }

        // The compass dial and text are shown when the controller reports a magnetic field sensor
        // or a rotation vector.
        hasMagneticFieldSensor = sensorController.hasMagFieldSensor || sensorController.hasRotationVector;

        screenWidth = LibGDXMain.SCREEN_WIDTH;
        screenHeight = LibGDXMain.SCREEN_HEIGHT;

        setStageAndButtons();

        // The fonts are shared AssetManager objects. drawText sets their scale and color again on
        // every frame, so this scale is only an initial value.
        font = AssetManager.font;
        font.getData().setScale(0.7f);
        fontCenter = AssetManager.fontCenter;

        shapeRenderer = new ShapeRenderer();
        // Gives the arcs the same coordinate system as the batch, so screen-center coordinates
        // line up with the sprites.
        shapeRenderer.setProjectionMatrix(game.camera.combined);

        setLineSprites();
        setLevelingSprites();
        setDisplaySprites();

        date = new Date(System.currentTimeMillis());
        simpleDateFormat = new SimpleDateFormat(game.dateFormatString, Locale.getDefault());

        deviceCameraControl = game.deviceCameraControl;

        // Loads the stored calibration, so angles are corrected from the first frame.
        angleCalibrationRoll = game.angleCalibrationRoll;
        angleCalibrationPitch = game.angleCalibrationPitch;

        decimalFormat = new DecimalFormat("##0.0");
        // Same mapping as in resume: a game.decimalDigit of 0, 1 or 2 sets both the minimum and
        // maximum fraction digits. Trailing zeros are therefore padded and the text width stays
        // stable.
        switch (game.decimalDigit) {
            case 0:
                decimalFormat.setMaximumFractionDigits(0);
                decimalFormat.setMinimumFractionDigits(0);
                break;
            case 1:
                decimalFormat.setMaximumFractionDigits(1);
                decimalFormat.setMinimumFractionDigits(1);
                break;
            case 2:
                decimalFormat.setMaximumFractionDigits(2);
                decimalFormat.setMinimumFractionDigits(2);
        }

       // Starts with the main buttons hidden and the visibility icon in its off style.
       setMainButtonVisibility(isMainButtonsVisible);

        // Makes the visibility button blink three times, hidden for 0.5 s then shown for 0.6 s,
        // about 3.3 s in all, ending visible. It runs because update calls stageButtons.act every
        // frame.
        RepeatAction action = Actions.repeat(3,
                Actions.sequence(
                        Actions.run(new Runnable() {
                            @Override
                            public void run() {
                                buttonVisibility.setVisible(false);
                            }
                        }),
                        Actions.delay(0.5f),
                        Actions.run(new Runnable() {
                            @Override
                            public void run() {
                                buttonVisibility.setVisible(true);
                            }
                        }),
                        Actions.delay(0.6f)
                )
        );

        stageButtons.addAction(action);
    }

    @Override
    public void show() {
        super.show();
    }

    /**
     * update runs before draw, so each frame draws the angles read in that same frame.
     */
    @Override
    public void render(float delta) {
        super.render(delta);

        update();
        draw();
    }
    /**
     * Drawing goes back to front: sprites in one batch pass, the filled touch arc, text, the
     * buttons, then the drag-circle lines and circles above the buttons. Nothing is drawn while
     * game.batch is null.
     */
    private void draw(){
        if (game.batch == null) {return;}

        clearLibGDXScreen();
        drawImages();
        drawShapeRenderer();
        drawText();
        stageButtons.draw();
        drawMeasureAngleLines();
        drawActorAngleCircles();
    }

    /**
     * The dial, compass rose and compass needle share one 140 by 140 rectangle, 5 px from the left
     * and 10 px below the top, so they overlay exactly. The needle's origin is centered so its
     * rotation turns around the dial center.
     */
    private void setDisplaySprites() {
        // display and compass indicator
        if (game.styleDisplayBackground.equals("1")) {
            spriteDisplay = new Sprite(AssetManager.atlas.findRegion("display_green"));
            spriteDisplay.setColor(1, 1, 1, 0.7f);
        } else {
            spriteDisplay = new Sprite(AssetManager.atlas.findRegion("display_neon"));
            spriteDisplay.setColor(1, 1, 1, 1);
        }
        spriteDisplay.setSize(140, 140);
        spriteDisplay.setPosition(5, screenHeight - spriteDisplay.getHeight() - 10);

        // These sprites are shared AssetManager instances, so the size and position set here
        // change them for any other user too.
        spriteCompassDirections = AssetManager.spriteCompassDirections;
        spriteCompassDirections.setSize(spriteDisplay.getWidth(), spriteDisplay.getHeight());
        spriteCompassDirections.setPosition(spriteDisplay.getX(), spriteDisplay.getY());

        spriteDisplayCompassIndicator = AssetManager.spriteDisplayCompassIndicator;
        spriteDisplayCompassIndicator.setSize(spriteDisplay.getWidth(), spriteDisplay.getHeight());
        spriteDisplayCompassIndicator.setPosition(spriteDisplay.getX(), spriteDisplay.getY());
        spriteDisplayCompassIndicator.setOriginCenter();

        spriteAngleIndicator = AssetManager.spriteAngleIndicator;
        // The indicator is a square as wide as the screen is high, centered on the screen. With a
        // 1280 by 720 screen it is 720 by 720 at x 280, y 0.
        spriteAngleIndicator.setSize(screenHeight, screenHeight);
        spriteAngleIndicator.setPosition(screenWidth / 2 - spriteAngleIndicator.getWidth() / 2, screenHeight / 2 - spriteAngleIndicator.getHeight() / 2);
        spriteAngleIndicator.setColor(game.colorText);

        displayCenterX = spriteDisplay.getX() + spriteDisplay.getWidth()/2;
        displayCenterY = spriteDisplay.getY() + spriteDisplay.getHeight()/2;

        layoutTopLeftDisplay = new GlyphLayout();
    }

    /**
     * Both stages share game.viewport and game.batch. The multiplexer offers each event to
     * stageButtons first. When a button's listener handles it, stageTouch never receives it, so
     * taps on buttons do not move lines or set angles.
     */
    private void setStageAndButtons() {
        stageButtons = new Stage(game.viewport, game.batch);
        stageTouch = new Stage(game.viewport, game.batch);

        InputMultiplexer multiplexer = new InputMultiplexer(stageButtons, stageTouch);
        Gdx.input.setInputProcessor(multiplexer);

        // Button actors come from AssetManager, and the listeners added here stay on those shared
        // objects.
        buttonVisibility = AssetManager.buttonVisibility;

        buttonSwitchCam = AssetManager.buttonSwitchCam;
        buttonFlash = AssetManager.buttonFLash;
        buttonMeasure = AssetManager.buttonMeasure;
        buttonReset = AssetManager.buttonReset;
        buttonFreeze = AssetManager.buttonFreeze;
        buttonCapture = AssetManager.buttonCapture;
        buttonRecord = AssetManager.buttonRecord;

        // The main list holds the seven buttons that the visibility button shows and hides.
        // buttonVisibility itself is not in it, so it stays reachable.
        buttonListMain = new Array<>();

        buttonListMain.add(buttonSwitchCam);
        buttonListMain.add(buttonFlash);
        buttonListMain.add(buttonMeasure);
        buttonListMain.add(buttonReset);
        buttonListMain.add(buttonFreeze);
        buttonListMain.add(buttonCapture);
        buttonListMain.add(buttonRecord);

        // buttons only for measure purpose
        buttonAngleDrag = AssetManager.buttonAngleDrag;
        buttonAngleTouch = AssetManager.buttonAngleTouch;
        buttonLaser = AssetManager.buttonLaser;
        buttonCalibrate = AssetManager.buttonCalibrate;

        buttonListCalibration = new Array<>();
        buttonCal = AssetManager.buttonCal;
        buttonCalReset = AssetManager.buttonCalReset;
        buttonCalOk = AssetManager.buttonCalOk;
        buttonListCalibration.add(buttonCal);
        buttonListCalibration.add(buttonCalReset);
        buttonListCalibration.add(buttonCalOk);

        buttonGroupMeasure = AssetManager.buttonGroupMeasurement;

        // measure and calibration buttons start hidden
        buttonAngleDrag.setVisible(false);
        buttonAngleTouch.setVisible(false);
        buttonLaser.setVisible(false);

        buttonCalibrate.setVisible(false);
        buttonCal.setVisible(false);
        buttonCalReset.setVisible(false);
        buttonCalOk.setVisible(false);

        // setting positions
        buttonVisibility.setPosition(screenWidth - buttonVisibility.getWidth() - 10, screenHeight - buttonVisibility.getHeight() - 10);

        // The right column is aligned with the visibility button and placed around the vertical
        // center. With a 720 px high screen and 100 px buttons, measure sits at y 541, reset at
        // 387, freeze at 233 and capture at 79. The left column reuses the last three rows.
        float screenCenterY = LibGDXMain.SCREEN_HEIGHT / 2f;
        float spaceVertical = 27;
        float buttonSizeVertical = buttonMeasure.getHeight();

        buttonMeasure.setPosition(screenWidth- buttonVisibility.getWidth() - 10, screenCenterY + buttonSizeVertical + 81);
        buttonReset.setPosition(screenWidth- buttonVisibility.getWidth() - 10, screenCenterY + spaceVertical);
        buttonFreeze.setPosition(screenWidth- buttonVisibility.getWidth() - 10, screenCenterY - buttonSizeVertical - spaceVertical);
        buttonCapture.setPosition(screenWidth- buttonVisibility.getWidth() - 10, screenCenterY - (2*buttonSizeVertical) - 81);
        yCompassText = buttonCapture.getY();
        buttonFlash.setPosition(10, buttonReset.getY());
        buttonSwitchCam.setPosition(10, buttonFreeze.getY());
        buttonRecord.setPosition(10, buttonCapture.getY());

        // The mode buttons form a row left of buttonMeasure at its height, each step one button
        // height plus 40 px. With 100 px buttons, laser is 140 px left of it, touch 280, drag 420
        // and calibrate 560.
        buttonCalibrate.setPosition(buttonMeasure.getX() - 4* buttonSizeVertical - 160, buttonMeasure.getY());
        buttonAngleDrag.setPosition(buttonMeasure.getX() - 3* buttonSizeVertical - 120, buttonMeasure.getY());
        buttonAngleTouch.setPosition(buttonMeasure.getX() - 2* buttonSizeVertical - 80, buttonMeasure.getY());
        buttonLaser.setPosition(buttonMeasure.getX()- buttonSizeVertical - 40, buttonMeasure.getY());

        // Calibration buttons use fixed coordinates: set and reset at the left, ok at the lower
        // right.
        buttonCal.setPosition(40, 270);
        buttonCalReset.setPosition(40, 110);
        buttonCalOk.setPosition(screenWidth - 150, 110);

        // Opacity is stored as a percentage, so a setting of 60 gives alpha 0.6.
        float buttonOpacity = game.buttonOpacity / 100f;
        buttonMeasure.setColor(1f, 1f, 1f, buttonOpacity);
        buttonFlash.setColor(1f, 1f, 1f, buttonOpacity);
        buttonSwitchCam.setColor(1f, 1f, 1f, buttonOpacity);
        buttonFreeze.setColor(1f, 1f, 1f, buttonOpacity);
        buttonReset.setColor(1f, 1f, 1f, buttonOpacity);
        buttonCapture.setColor(1f, 1f, 1f, buttonOpacity);
        buttonRecord.setColor(1f, 1f, 1f, buttonOpacity);

        // Every button is added once, hidden ones included. scene2d neither draws nor hits
        // invisible actors, so setVisible alone turns a button on or off.
        stageButtons.addActor(buttonVisibility);
        stageButtons.addActor(buttonFlash);
        stageButtons.addActor(buttonSwitchCam);
        stageButtons.addActor(buttonFreeze);
        stageButtons.addActor(buttonReset);
        stageButtons.addActor(buttonMeasure);
        stageButtons.addActor(buttonCapture);
        stageButtons.addActor(buttonRecord);
        stageButtons.addActor(buttonAngleDrag);
        stageButtons.addActor(buttonAngleTouch);
        stageButtons.addActor(buttonLaser);
        stageButtons.addActor(buttonCalibrate);
        stageButtons.addActor(buttonCal);
        stageButtons.addActor(buttonCalReset);
        stageButtons.addActor(buttonCalOk);

        addMainButtonListeners();
        addMeasureButtonListeners();
        addCalibrationButtonListeners();

        addStageListeners();

    }

    /**
     * Each button returns true from touchDown, so scene2d sends the matching touchUp to the same
     * listener. Most actions run on touchUp, which fires even when the finger is lifted outside
     * the button.
     */
    private void addMainButtonListeners() {
        buttonVisibility.addListener(new InputListener() {
            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                playSound(AssetManager.soundButton);

                return true;
            }
            @Override
            public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
                // Toggles the main buttons and always closes the mode row, whatever its state.
                isMainButtonsVisible = !isMainButtonsVisible;
                setMainButtonVisibility(isMainButtonsVisible);
                setMeasureButtonVisibility(false);
            }
        });
        buttonSwitchCam.addListener(new InputListener() {
            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                playSound(AssetManager.soundButton);
                return true;
            }
            @Override
            public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
                // currentCamera is updated as soon as the async switch is requested, so the next
                // tap asks for the other camera.
                if (currentCamera == cameraBack) {
                    deviceCameraControl.switchCameraAsync(cameraFront);
                    currentCamera = cameraFront;
                } else if (currentCamera == cameraFront) {
                    deviceCameraControl.switchCameraAsync(cameraBack);
                    currentCamera = cameraBack;
                }
            }
        });
        buttonFlash.addListener(new InputListener() {
            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                playSound(AssetManager.soundButton);
                return true;
            }
            @Override
            public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
                // Cycles off, torch, auto, off. From off, a rejected torch request shows a toast
                // and the state stays off. From on, a rejected auto request leaves it on. From
                // auto, the camera is set off without checking the result.
                switch (flashMode) {
                    case FLASH_MODE_OFF:
                        if (deviceCameraControl.setFlashMode(FLASH_MODE_ON)) {
                            flashMode = FLASH_MODE_ON;
                            buttonFlash.setStyle(AssetManager.ibsFlashOn);
                        } else {
                            deviceCameraControl.showToast(mContext.getString(R.string.cam_ctrl_flash_not_supported), Toast.LENGTH_SHORT);
                        }
                        break;
                    case FLASH_MODE_ON:
                        if (deviceCameraControl.setFlashMode(FLASH_MODE_AUTO)) {
                            flashMode = FLASH_MODE_AUTO;
                            buttonFlash.setStyle(AssetManager.ibsFlashAuto);
                        }
                        break;
                    case FLASH_MODE_AUTO:
                        deviceCameraControl.setFlashMode(FLASH_MODE_OFF);
                        flashMode = FLASH_MODE_OFF;
                        buttonFlash.setStyle(AssetManager.ibsFlashOff);
                        break;
                }
            }
        });
        buttonCapture.addListener(new InputListener() {
            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                // No click sound here. The shutter sound plays only once the photo is actually
                // requested.
                return true;
            }
            @Override
            public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
                // A frozen preview is restarted before capture so the photo is taken from the live
                // camera, and the freeze button shows pause again.
                if (mode == Mode.freeze) {deviceCameraControl.startPreviewAsync(); buttonFreeze.setStyle(AssetManager.ibsFreezePause);}
                mode = Mode.preview;

                // With storage permission, all buttons are hidden while the photo is pending. The
                // current values are handed over first, so they belong to this photo. mode then
                // stays waitImageProcessing until update sees the image data. Without permission,
                // only a permission request is made.
                if (deviceCameraControl.isWriteExternalPermissionGranted()) {
                    playSound(AssetManager.soundShutter);
                    setMainButtonVisibility(false);
                    setMeasureButtonVisibility(false);
                    buttonVisibility.setVisible(false);
                    deviceCameraControl.setImageMeasurement(getMeasurementBundle());
                    deviceCameraControl.takePictureAsync();
                    mode = Mode.waitImageProcessing;
                } else {
                    deviceCameraControl.checkPermissionsAsync();
                }
            }
        });
        buttonFreeze.addListener(new InputListener() {
            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                playSound(AssetManager.soundButton);
                return true;
            }
            @Override
            public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
                // Only preview and freeze toggle. While a photo is pending, a tap does nothing.
                if (mode == Mode.freeze) {
                    mode = Mode.preview;
                    buttonFreeze.setStyle(AssetManager.ibsFreezePause);
                    deviceCameraControl.startPreviewAsync();
                } else if (mode ==Mode.preview){
                    mode = Mode.freeze;
                    deviceCameraControl.stopPreviewAsync();
                    buttonFreeze.setStyle(AssetManager.ibsFreezePlay);
                }
            }
        });
        buttonMeasure.addListener(new InputListener() {
            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                playSound(AssetManager.soundButton);
                return true;
            }
            @Override
            public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
                // Opens or closes the mode row and re-sets the measure icon from measureMode. Any
                // unknown value shows the laser icon.
                isMeasureButtonsVisible = !isMeasureButtonsVisible;
                setMeasureButtonVisibility(isMeasureButtonsVisible);

                // switch image according to measureMode
                switch (measureMode) {
                    case ANGLE_DRAG_CIRCLES:
                        buttonMeasure.setStyle(AssetManager.ibsDrag);
                        break;
                    case ANGLE_TOUCH:
                        buttonMeasure.setStyle(AssetManager.ibsTouch);
                        break;
                    case LASER:
                    default:
                        buttonMeasure.setStyle(AssetManager.ibsLaser);
                        break;
                }
            }
        });
        buttonReset.addListener(new InputListener() {
            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                playSound(AssetManager.soundButton);

                // touchDown clears only the state of the current mode. In drag-circle mode the
                // actor is removed and disposed, and the next touch on the free screen builds a
                // new one.
                if (measureMode == LASER) {
                    resetLinePositions();
                } else if (measureMode == ANGLE_TOUCH) {
                    angleTouchDisplay = 0;
                    angleTouchDrawCircle = 0;
                    angleTouchRotateLine = 0;
                } else if (measureMode == ANGLE_DRAG_CIRCLES) {
                    // Dropping the reference makes the next touch create a new angle actor. The
                    // old actor and its circles leave stageTouch.
                    if (actorAngle != null) {
                        actorAngle.remove();
                        actorAngle.dispose();
                    }
                    actorAngle = null;
                    angleDragCircles = 0;
                }
                return true;
            }
            @Override
            public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
                // Runs for every mode, so the laser and axis lines also return to their start
                // after an angle reset.
                resetLinePositions();
            }
        });
        buttonRecord.addListener(new InputListener() {
            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                playSound(AssetManager.soundButton);
                return true;
            }
            @Override
            public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
                if (game.isQuickSave) {
                    quickSave();
                    deviceCameraControl.showToast(mContext.getString(R.string.measurement_saved), Toast.LENGTH_LONG);
                } else {
                    deviceCameraControl.startRecordActivity(getMeasurementBundle());
                }
            }
        });
    }

    /**
     * The values shown now, as the record form takes them and a captured photo's gallery row
     * keeps them.
     */
    private Bundle getMeasurementBundle() {
        Bundle bundle = new Bundle();
        // Rounds angleLaserDisplay, pitch and roll in place to game.decimalDigit places before
        // storing them. The next update overwrites them with fresh values. Azimuth goes in as a
        // float, and the "Angle" key takes the value of the current mode.
        angleLaserDisplay = ConversionUtils.getDecimalPlaceFloat(game.decimalDigit, angleLaserDisplay);
        pitch = ConversionUtils.getDecimalPlaceFloat(game.decimalDigit, pitch);
        roll = ConversionUtils.getDecimalPlaceFloat(game.decimalDigit, roll);
        bundle.putFloat("Pitch", pitch);
        bundle.putFloat("Roll", roll);
        bundle.putFloat("Azimuth", azimuth);
        bundle.putString("Bearing", bearing);
        if (measureMode == LASER) {
            bundle.putFloat("Angle", angleLaserDisplay);
        } else if (measureMode == ANGLE_TOUCH) {
            bundle.putFloat("Angle", angleTouchDisplay);
        } else {
            bundle.putFloat("Angle", angleDragCircles);
        }
        return bundle;
    }
    /**
     * Mode buttons act on touchDown alone: they set measureMode, switch the measure icon and close
     * the row.
     */
    private void addMeasureButtonListeners() {
        // buttons only for measure purpose:
        buttonAngleDrag.addListener(new InputListener() {
            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                playSound(AssetManager.soundButton);
                measureMode = ANGLE_DRAG_CIRCLES;
                buttonMeasure.setStyle(AssetManager.ibsDrag);

                // show toast
                if (!isAngleMeasureToastShown) {
                    deviceCameraControl.showToast(mContext.getString(R.string.laser_level_hint_draw_angle), Toast.LENGTH_LONG);
                    isAngleMeasureToastShown = true;
                }
                setMeasureButtonVisibility(false);

                return true;
            }
        });
        buttonAngleTouch.addListener(new InputListener() {
            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                playSound(AssetManager.soundButton);
                measureMode = ANGLE_TOUCH;

                // show toast
                if (!isAngleTouchToastShown)  {
                    deviceCameraControl.showToast(mContext.getString(R.string.laser_level_hint_drag_angle), Toast.LENGTH_LONG);
                    isAngleTouchToastShown = true;
                }
                buttonMeasure.setStyle(AssetManager.ibsTouch);
                setMeasureButtonVisibility(false);

                return true;
            }
        });
        buttonLaser.addListener(new InputListener() {
            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                playSound(AssetManager.soundButton);
                measureMode = LASER;
                buttonMeasure.setStyle(AssetManager.ibsLaser);
                setMeasureButtonVisibility(false);

                return true;
            }
        });
        // Enters calibration. It forces LASER mode, hides everything else including the visibility
        // button, and shows only the three calibration buttons, so the user leaves through ok.
        buttonCalibrate.addListener(new InputListener() {
            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                measureMode = LASER;
                buttonVisibility.setVisible(false);
                playSound(AssetManager.soundButton);
                setMainButtonVisibility(false);
                setMeasureButtonVisibility(false);
                setCalibrationButtonVisibility(true);
                return true;
            }

        });
    }
    private void addCalibrationButtonListeners() {
        buttonCal.addListener(new InputListener() {
            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                playSound(AssetManager.soundButton);
                // The current angles include the stored calibration, so it is taken out again and
                // the current pose reads 0. It is saved through game so it persists.
                angleCalibrationRoll += 180 - angleLaserHorizontal;
                // For example, with angleLaserHorizontal at 178.5, the roll offset grows by 1.5.
                // The same pose next frame then gives 180 and a displayed angle of 0. A vertical
                // reading of 2 lowers the pitch offset by 2.
                angleCalibrationPitch -= angleLaserVertical;

                game.saveCalibrationAngle(angleCalibrationRoll, angleCalibrationPitch);

                return true;
            }
        });
        // Clears both offsets and persists the zero values.
        buttonCalReset.addListener(new InputListener() {
            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                playSound(AssetManager.soundButton);
                angleCalibrationRoll = 0;
                angleCalibrationPitch = 0;

                game.saveCalibrationAngle(angleCalibrationRoll, angleCalibrationPitch);

                return true;
            }
        });
        // Restores the main buttons and the visibility button, keeps LASER mode and unchecks every
        // button of the measurement group.
        buttonCalOk.addListener(new InputListener() {
            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                playSound(AssetManager.soundButton);

                setMainButtonVisibility(true);
                setMeasureButtonVisibility(false);
                setCalibrationButtonVisibility(false);
                buttonVisibility.setVisible(true);
                measureMode = LASER;
                buttonGroupMeasure.uncheckAll();
                return true;
            }
        });
    }
    /**
     * Listeners on the touch stage get only touches that no button handled. touchDown acts only
     * while pointer 0 is down and pointer 1 is not, so a second finger does not move lines.
     */
    private void addStageListeners() {
        stageTouch.addListener(new InputListener() {
            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                if (Gdx.input.isTouched(0) && !Gdx.input.isTouched(1)) {
                    setMeasureButtonVisibility(false);
                    // In drag-circle mode, the angle actor is created on the first free touch and
                    // added to stageTouch. Every such touch, on a circle or not, is then forwarded
                    // to the actor.
                    if (measureMode == ANGLE_DRAG_CIRCLES) {
                        if (actorAngle == null || !(event.getTarget() instanceof ActorDraggableCircle)) {
                            if (actorAngle == null) {
                                actorAngle = new ActorCustomAngle();
                                stageTouch.addActor(actorAngle);
                            }
                            actorAngle.touchDown(event, x, y, pointer, button);

                        } else {
                            actorAngle.touchDown(event, x, y, pointer, button);
                        }
                    } else {
                        setSingleTouchEvents(event, x, y);
                    }
                }

                // Returning true keeps touchDragged and touchUp coming to this listener for the
                // same pointer.
                return true;
            }
            @Override
            public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
                if (measureMode == ANGLE_DRAG_CIRCLES) {
                    if (actorAngle != null) {
                        actorAngle.touchUp(event, x, y, pointer, button);
                    }
                }

                // After the second finger lifts, pointer 0 is still down and pointer 1 is not. The
                // single-touch handler then runs again with this event's coordinates.
                if (Gdx.input.isTouched(0) && !Gdx.input.isTouched(1)) {
                    setSingleTouchEvents(event, x, y);
                }
            }
            @Override
            public void touchDragged(InputEvent event, float x, float y, int pointer) {
                if (measureMode == ANGLE_DRAG_CIRCLES) {
                    if (actorAngle != null) {
                        actorAngle.touchDragged(event, x, y, pointer);
                    }
                }

                // In its mode the drag goes to the angle actor first. It is then classified as a
                // single drag or a pinch.
                setScreenTouchEvents(event, x, y);
            }
        });
    }

    /**
     * Stores the current values directly through game.mDatabaseManager instead of opening the
     * record form. The title and angle come from the current mode, and the angles are rounded in
     * place as in getMeasurementBundle.
     */
    private void quickSave() {
        if (game.isQuickSave) {
            MeasurementLaser tempLaserMeasurement = new MeasurementLaser();
            tempLaserMeasurement.setDate(System.currentTimeMillis());
            tempLaserMeasurement.setNote("Note is not available");
            angleLaserDisplay = ConversionUtils.getDecimalPlaceFloat(game.decimalDigit, angleLaserDisplay);
            pitch = ConversionUtils.getDecimalPlaceFloat(game.decimalDigit, pitch);
            roll = ConversionUtils.getDecimalPlaceFloat(game.decimalDigit, roll);
            if (measureMode == LASER) {
                tempLaserMeasurement.setTitle(mContext.getString(R.string.measurement_laser_measurement));
                tempLaserMeasurement.setAngle(angleLaserDisplay);
            } else if (measureMode == ANGLE_TOUCH) {
                tempLaserMeasurement.setTitle(mContext.getString(R.string.measurement_angle_measurement));
                tempLaserMeasurement.setAngle(angleTouchDisplay);
            } else {
                tempLaserMeasurement.setTitle(mContext.getString(R.string.measurement_angle_measurement));
                tempLaserMeasurement.setAngle(angleDragCircles);
            }
            tempLaserMeasurement.setAzimuth(azimuth);
            tempLaserMeasurement.setPitch(pitch);
            tempLaserMeasurement.setRoll(roll);
            tempLaserMeasurement.setBearing(bearing);

            game.mDatabaseManager.insertLaserAngle(tempLaserMeasurement);
        }
    }

    /**
     * Keeps isMainButtonsVisible and the visibility icon in step with the buttons.
     */
    private void setMainButtonVisibility(boolean makeVisible) {
        for (ImageButton button : buttonListMain) {
            button.setVisible(makeVisible);
        }
        isMainButtonsVisible = makeVisible;

        if (makeVisible) {
            buttonVisibility.setStyle(AssetManager.ibsVisibilityOn);
        } else {
            buttonVisibility.setStyle(AssetManager.ibsVisibilityOff);
        }
    }
    /**
     * Works on whatever buttons the shared measurement group holds, and keeps
     * isMeasureButtonsVisible in step.
     */
    private void setMeasureButtonVisibility(boolean makeVisible) {
        for (ImageButton button : buttonGroupMeasure.getButtons()) {
            button.setVisible(makeVisible);
        }
        isMeasureButtonsVisible = makeVisible;

    }
    private void setCalibrationButtonVisibility(boolean makeVisible) {
        for (ImageButton button : buttonListCalibration) {
            button.setVisible(makeVisible);
        }
    }

    /**
     * Pointer state is polled from Gdx.input rather than taken from the event. One finger goes to
     * the single-touch handler, except in drag-circle mode, where the actor already got the drag.
     * Two fingers go to the zoom handler.
     */
    private void setScreenTouchEvents(InputEvent event, float x, float y) {
        isMultipleTouch = false;

        if (Gdx.input.isTouched(0) && !Gdx.input.isTouched(1)) {
            //event is single touch event
            if (measureMode == ANGLE_DRAG_CIRCLES) {
                // do nothing
            } else {
                setSingleTouchEvents(event, x, y);
            }

        } else if (Gdx.input.isTouched(0) && Gdx.input.isTouched(1)) {
            //event is second finger touch
            setMultiTouchEvent();
        }
    }
    /**
     * In LASER mode, the two red measuring lines are centered 90 px right of the touch, at the
     * touch height. Their centered origin makes the rotation set in update pivot at that point.
     */
    private void setSingleTouchEvents(InputEvent event, float x, float y) {
        if (measureMode == LASER) {
            spriteLineHD.setPosition(x + 90 - spriteLineHD.getWidth()/2, y - spriteLineHD.getHeight()/2);
            spriteLineVD.setPosition(x + 90 - spriteLineVD.getWidth()/2, y - spriteLineVD.getHeight()/2);

            spriteLineHD.setOriginCenter();
            spriteLineVD.setOriginCenter();
        } else if (measureMode == ANGLE_TOUCH) {
            // Stage coordinates have y pointing up. On a 1280 by 720 screen, a touch at 540, 460
            // gives 135 degrees for all three values. A touch at 740, 260 gives -45, so the
            // display shows 45 and the arc uses 315.
            angleTouchRotateLine = (float)Math.atan2(y - screenHeight / 2, x - screenWidth / 2) * MathUtils.radDeg;
            angleTouchDrawCircle = angleTouchRotateLine;
            angleTouchDisplay = angleTouchRotateLine;

            if (angleTouchRotateLine < 0) {
                angleTouchDisplay *= -1;
                angleTouchDrawCircle += 360;
            }
            angleTouchDisplay = ConversionUtils.getDecimalPlaceFloat(game.decimalDigit, angleTouchDisplay);
        }
    }
    /**
     * Uses raw screen coordinates for both pointers; the y direction does not change the distance.
     * Each drag event steps the zoom up by one when the fingers moved apart since the previous
     * event, and down by one when they moved together.
     */
    private void setMultiTouchEvent() {
        isMultipleTouch = true;
        touchX1 = Gdx.input.getX(0);
        touchX2 = Gdx.input.getX(1);
        touchY1 = Gdx.input.getY(0);
        touchY2 = Gdx.input.getY(1);
        touchDist = (float) Math.sqrt((touchX1 - touchX2) * (touchX1 - touchX2) + (touchY1 - touchY2) * (touchY1 - touchY2));

        // compare to previous
        final int zoomIncrease = 1;

        if (touchDist > touchDistPrev) {
            deviceCameraControl.setZoomAsync(zoomIncrease);
        } else if (touchDist < touchDistPrev) {
            deviceCameraControl.setZoomAsync(-zoomIncrease);
        }
        // Kept across gestures, so the first event of a new pinch is compared with the last
        // distance of the one before.
        touchDistPrev = touchDist;
    }

    /**
     * The four laser and axis lines are shared AssetManager sprites. The touch-angle line is a new
     * copy of lineHorizontal1, so its size and origin stay separate.
     */
    private void setLineSprites() {
        spriteLineHD = AssetManager.lineHorizontal1;
        spriteLineVD = AssetManager.lineVertical1;
        spriteLineHS = AssetManager.lineHorizontal2;
        spriteLineVS = AssetManager.lineVertical2;
        spriteLineAngleMeasure = new Sprite(AssetManager.lineHorizontal1);

        // A width of three screens lets a line rotated about its center still cross the whole
        // screen. With a 1280 px screen, each line is 3840 px long.
        spriteLineHD.setSize(screenWidth * 3, 2);  // to be able to rotate completely
        spriteLineVD.setSize(screenWidth * 3, 2);  // to be able to rotate completely
        spriteLineHS.setSize(screenWidth * 3, 2);  // to be able to rotate completely
        spriteLineVS.setSize(screenWidth * 3, 2);  // to be able to rotate completely
        spriteLineAngleMeasure.setSize(screenWidth, 2);

        // Red marks the movable measuring lines and green the fixed axis lines.
        spriteLineHD.setColor(Color.RED);
        spriteLineVD.setColor(Color.RED);
        spriteLineHS.setColor(Color.GREEN);
        spriteLineVS.setColor(Color.GREEN);
        spriteLineAngleMeasure.setColor(Color.RED);

        resetLinePositions();
    }
    /**
     * An unknown style leaves spriteLeveling null, and updateLeveling and drawLeveling then skip
     * leveling entirely. resume calls this again to pick up a changed style.
     */
    private void setLevelingSprites() {
        spriteLeveling = null;
        spriteLevelingStatic = null;

        switch (game.getLevelingStyle()) {
            case "Circle":
                spriteLeveling = new Sprite(AssetManager.spriteCircleLevel);
                break;
            case "Line":
                spriteLeveling = new Sprite(AssetManager.spriteLineLevel);
                break;
            case "Square":
                spriteLeveling = new Sprite(AssetManager.spriteSquareLevel);
                break;
            default:
                spriteLeveling = null;
        }
        if (spriteLeveling != null) {
            // The static copy is made after centering, so it marks the level position. It is
            // tinted translucent green, while the moving sprite starts red.
            spriteLeveling.setPosition(screenWidth / 2 - spriteLeveling.getWidth() / 2, screenHeight / 2 - spriteLeveling.getHeight() / 2);
            spriteLevelingStatic = new Sprite(spriteLeveling);
            spriteLevelingStatic.setColor(0, 1, 0, 0.2f);
            spriteLeveling.setColor(Color.RED);
        }
    }

    /**
     * With x at -screenWidth and a width of three screens, each long line is centered on the
     * screen. y is 1 below center because lines are 2 px high. The touch-angle line starts at the
     * screen center with its origin at its left end, so it turns like a clock hand. Only the
     * vertical axis line gets a fixed 90 degree turn here. The red lines are rotated every frame
     * in update.
     */
    private void resetLinePositions() {
        spriteLineHD.setPosition(-screenWidth, screenHeight/2 - 1);
        spriteLineVD.setPosition(-screenWidth, screenHeight/2 - 1);
        spriteLineHS.setPosition(-screenWidth, screenHeight/2 - 1);
        spriteLineVS.setPosition(-screenWidth, screenHeight/2 -1);
        spriteLineAngleMeasure.setPosition(screenWidth / 2, screenHeight/2 - 1);
        spriteLineHD.setOriginCenter();
        spriteLineVD.setOriginCenter();
        spriteLineVS.setOriginCenter();
        spriteLineVS.setRotation(90);
        spriteLineAngleMeasure.setOrigin(0, 1);
    }

    /**
     * Sensor angles come first, so the sprite changes below use this frame's values. Acting the
     * button stage runs the blink action and the button animations.
     */
    private void update() {
        getRotationAngles();
        getCompassAngles();

        stageButtons.act();
        date.setTime(System.currentTimeMillis());

        // Once image data arrives, the photo is merged and saved, the live preview restarts and
        // the buttons come back.
        if (mode == Mode.waitImageProcessing && deviceCameraControl.getImageData() != null) {
            saveImage();
            mode = Mode.preview;
            deviceCameraControl.startPreviewAsync();
            setMainButtonVisibility(true);
            buttonVisibility.setVisible(true);
        }

        // The vertical line is the horizontal one turned by 90 degrees, so they stay
        // perpendicular. A rotation of 0 shows them flat and upright.
        spriteLineHD.setRotation(-angleLaserRotation);
        spriteLineVD.setRotation(90-angleLaserRotation);

        spriteLineAngleMeasure.setRotation(angleTouchRotateLine);

        updateLeveling();

        if (stageTouch != null) { stageTouch.act(); }
        // Copies the actor's angle each frame, so the text and saved values use one rounded
        // number.
        if (measureMode == ANGLE_DRAG_CIRCLES && actorAngle != null) {
            angleDragCircles = ConversionUtils.getDecimalPlaceFloat(game.decimalDigit, actorAngle.angleMeasured);
        }
    }

    private void getRotationAngles() {
        // use the rotation vector when available, otherwise the accelerometer angles
        if (sensorController.hasRotationVector) {
            getAnglesFromRotationVector();
        } else {
            getAnglesFromAccelerometer();
        }
    }

    /**
     * Maps the controller's roll so that roll 0 gives 180. Roll 10 becomes 170, -10 becomes -170,
     * and 190 becomes -10. Adding 180 modulo 360 then gives 0 at roll 0. Roll 10 gives 350, a
     * rotation of 350 and a display folded to 10. Roll -10 gives 10 for both.
     */
    private void getAnglesFromRotationVector() {
        angleLaserHorizontal = sensorController.roll;
        angleLaserVertical = sensorController.pitch;

        if (angleLaserHorizontal < 0) {
            angleLaserHorizontal = -180-angleLaserHorizontal;
        } else if (angleLaserHorizontal >= 180) {
            angleLaserHorizontal = -(angleLaserHorizontal-180);
        } else {
            angleLaserHorizontal = 180-angleLaserHorizontal;
        }

        // set calibration tilt angle
        angleLaserHorizontal += angleCalibrationRoll;
        angleLaserVertical += angleCalibrationPitch;


        // Java's % keeps the sign, so a calibrated angle below -180 yields a negative value here.
        // The second check then lifts it into 0 to 360. angleLaserRotation keeps the unfolded
        // value, while the display folds values above 180 back.
        angleLaserDisplay = (angleLaserHorizontal+180) % 360; // angle for display
        angleLaserRotation = Math.round(angleLaserDisplay * 10);
        // Math.round on ten times the value keeps one decimal: 12.34 gives 123, then 12.3.
        angleLaserRotation /= 10;

        if (angleLaserDisplay > 180) {
            angleLaserDisplay = (180-angleLaserHorizontal) % 360;
        }
        if (angleLaserDisplay < 0) {
            angleLaserDisplay = (angleLaserDisplay + 360) % 360;
        }

        roll = angleLaserDisplay;
        pitch = angleLaserVertical;
    }

    private void getAnglesFromAccelerometer() {
        // sensor values are changing strongly, so filters are applied to make motions smooth

        // small changes are ignored, moderate changes are damped
        angleLaserHorizontal = sensorController.angleYX + angleCalibrationRoll;
        // A change of less than 0.1 degree is dropped. A change under 20 is blended 15% new to 85%
        // old, so a previous 10 and a new 12 give 10.3. A larger change is taken unchanged, so big
        // turns show at once.
        if (Math.abs(angleLaserHorizontal - angleLaserHorizontalPrev) < 0.1) {
            angleLaserHorizontal = angleLaserHorizontalPrev;
        } else if (Math.abs(angleLaserHorizontal - angleLaserHorizontalPrev) < 20) {
            angleLaserHorizontal = angleLaserHorizontal * 0.15f + angleLaserHorizontalPrev * 0.85f;
        }
        angleLaserHorizontalPrev = angleLaserHorizontal;

        // the laser line angle is rounded to one decimal for rotation and display
        angleLaserDisplay = (angleLaserHorizontal + 180) % 360;
        angleLaserRotation = Math.round(angleLaserDisplay * 10);
        angleLaserRotation /= 10;
        // Unlike the rotation vector path, the display here starts from the rounded rotation value
        // before folding.
        angleLaserDisplay = angleLaserRotation;

        if (angleLaserDisplay > 180) {
            angleLaserDisplay = (180 - angleLaserHorizontal) % 360;
        }
        if (angleLaserDisplay < 0) {
            angleLaserDisplay = (angleLaserDisplay + 360) % 360;
        }
        roll = angleLaserDisplay;


        // pitch is damped with a moving average and a simple low pass filter
        angleLaserVertical = sensorController.angleZX + angleCalibrationPitch;
        // The list holds the moving-average state across frames, and the previous output feeds the
        // low pass, so both must persist between calls.
        angleLaserVertical = SensorFilters.movingAverage(rollingAverageVertical, angleLaserVertical, 20);
        angleLaserVertical = SensorFilters.lowPass( angleLaserVerticalPrev, angleLaserVertical,0.15f );
        angleLaserVerticalPrev = angleLaserVertical;
        pitch = angleLaserVertical;
    }

    /**
     * Azimuth is cut to whole degrees. Without a suitable sensor, azimuth stays 0 and bearing
     * stays "-".
     */
    private void getCompassAngles() {
        if (hasMagneticFieldSensor) {
            azimuth = (int)sensorController.azimuth;
            bearing = sensorController.getBearing(azimuth);
        }
    }

    private void updateLeveling() {
        if (spriteLeveling == null) { return;}
        spriteLeveling.setOriginCenter();
        // The sprite drops 10 px per degree of pitch, so pitch 3 moves it 30 px below center. It
        // also turns with the laser lines.
        spriteLeveling.setY(screenHeight / 2 - spriteLeveling.getHeight() / 2 - angleLaserVertical * 10f);
        spriteLeveling.setRotation(-angleLaserRotation);

        // In LASER mode only pitch counts: above 1 degree is red, above 0.5 up to 1 is yellow, and
        // 0.5 or less is green. Other modes need both pitch and roll under 1 for green. One under
        // 1 and the other from 1 to under 2 gives yellow, so pitch 0.3 with roll 1.5 is yellow,
        // and 1.5 with 1.5 is red.
        if (measureMode == LASER) {
            if (Math.abs(pitch) > 1) {
                spriteLeveling.setColor(Color.RED);
            } else if (Math.abs(pitch) <= 1 && Math.abs(pitch) > 0.5) {
                spriteLeveling.setColor(Color.YELLOW);
            } else {
                spriteLeveling.setColor(Color.GREEN);
            }
        } else {
            if (Math.abs(pitch) < 1 && Math.abs(roll) < 1) {
                spriteLeveling.setColor(Color.GREEN);
            } else if (Math.abs(pitch) < 1 && (Math.abs(roll) >= 1 && Math.abs(roll) < 2) ||
                    (Math.abs(roll) < 1 && (Math.abs(pitch) >= 1 && Math.abs(pitch) < 2))) {
                spriteLeveling.setColor(Color.YELLOW);
            } else {
                spriteLeveling.setColor(Color.RED);
            }
        }
    }

    /**
     * The lines are drawn with the shape renderer after the buttons, only in drag-circle mode and
     * only once the actor exists.
     */
    private void drawMeasureAngleLines() {
        if (measureMode == ANGLE_DRAG_CIRCLES) {
            if (actorAngle != null) {
                actorAngle.drawLines(shapeRenderer);
            }
        }
    }
    /**
     * Draws the leveling aid sprites; the line style draws no static copy under the moving one.
     */
    private void drawLeveling() {
        if (spriteLeveling == null) {
            return;
        } else if (!game.levelingStyle.equals("Line")) {
            spriteLevelingStatic.draw(game.batch);
        }

        spriteLeveling.draw(game.batch);
    }
    /**
     * One batch pass, back to front: angle indicator, green axis lines, then the red lines or the
     * touch line by mode, then dial and compass, with leveling on top. A line setting of 0 draws
     * no line, 1 the horizontal, 2 the vertical, and any other value both.
     */
    private void drawImages() {
        game.batch.begin();
        if (game.isAngleIndicatorEnabled) { spriteAngleIndicator.draw(game.batch); }
        switch (game.linesAxis) {
            case 0:
                break;
            case 1:
                spriteLineHS.draw(game.batch);
                break;
            case 2:
                spriteLineVS.draw(game.batch);
                break;
            default:
                spriteLineHS.draw(game.batch);
                spriteLineVS.draw(game.batch);
                break;
        }

        if (measureMode == LASER) {
            switch (game.linesMeasurement) {
                case 0:
                    break;
                case 1:
                    spriteLineHD.draw(game.batch);
                    break;
                case 2:
                    spriteLineVD.draw(game.batch);
                    break;
                default:
                    spriteLineHD.draw(game.batch);
                    spriteLineVD.draw(game.batch);
                    break;
            }

        } else if (measureMode == ANGLE_TOUCH) { spriteLineAngleMeasure.draw(game.batch);
        }

        drawDisplayAndCompassImages();
        drawLeveling();

        game.batch.end();
    }

    private void drawDisplayAndCompassImages() {
        spriteDisplay.draw(game.batch);

        if (hasMagneticFieldSensor) {
            spriteCompassDirections.draw(game.batch);
            // The needle is turned opposite to the azimuth, so an azimuth of 90 gives a rotation
            // of 270.
            spriteDisplayCompassIndicator.setRotation(360 - azimuth);
            spriteDisplayCompassIndicator.draw(game.batch);
        }
    }
    /**
     * Begins and ends the batch itself, since it runs after the stage has already finished drawing
     * with the shared batch.
     */
    private void drawActorAngleCircles() {
        if (measureMode == ANGLE_DRAG_CIRCLES) {
            if (actorAngle != null) {
                game.batch.begin();
                actorAngle.drawCircles(game.batch);
                game.batch.end();
            }
        }
    }
    /**
     * Scales and colors are reset every frame, because the same fonts are resized later here and
     * in drawTextCompass. The dial text is centered on the dial with its baseline 15 px above the
     * center. Only LASER uses decimalFormat; the other angles print as their already rounded
     * floats.
     */
    private void drawText() {
        game.batch.begin();
        font.getData().setScale(0.8f);
        font.setColor(game.colorText);
        fontCenter.setColor(game.colorText);
        fontCenter.getData().setScale(0.8f);
        if (measureMode == LASER) {
            layoutTopLeftDisplay.setText(font, decimalFormat.format(angleLaserDisplay) + degreeIcon);

        } else if (measureMode == ANGLE_TOUCH) {
            layoutTopLeftDisplay.setText(font, angleTouchDisplay + degreeIcon);
        } else if (measureMode == ANGLE_DRAG_CIRCLES) {
            layoutTopLeftDisplay.setText(font, angleDragCircles + degreeIcon);
        }
        float x = displayCenterX - layoutTopLeftDisplay.width / 2;
        float y = displayCenterY + 15;
        font.draw(game.batch, layoutTopLeftDisplay, x, y);

        // The zoom label shows only during a pinch, and only when the camera reports a ratio above
        // 0.
        if (isMultipleTouch && deviceCameraControl.getZoomRatio() > 0) {
            font.draw(game.batch, "Zoom " + deviceCameraControl.getZoomRatio() + "x", 300, 500);
        }
        // The center text starts at the screen center point rather than being centered around it.
        if (game.isFontCenterEnabled) {
            if (measureMode == LASER) {
                fontCenter.draw(game.batch, decimalFormat.format(angleLaserDisplay) + degreeIcon,
                        screenWidth / 2,
                        screenHeight / 2);
            } else if (measureMode == ANGLE_TOUCH) {
                fontCenter.draw(game.batch, angleTouchDisplay + degreeIcon,
                        screenWidth / 2,
                        screenHeight / 2);
            } else {
                fontCenter.draw(game.batch, angleDragCircles + degreeIcon,
                        screenWidth / 2,
                        screenHeight / 2);
            }

        }

        if (game.isCompassEnabled) {
            drawTextCompass();
        }


        // The date is drawn smaller, to the right of the dial, and the scale is set back to 1
        // afterwards.
        font.getData().setScale(0.6f);
        if (game.isDateEnabled) {
            font.draw(game.batch, "" + simpleDateFormat.format(date),
                    spriteDisplay.getX() + spriteDisplay.getWidth() + 10,
                    spriteDisplay.getY() + spriteDisplay.getHeight() - 10);
        }
        font.getData().setScale(1f);

        game.batch.end();
    }
    /**
     * Labels sit 30 px above their values at fixed x positions. Azimuth and bearing appear only
     * with a compass sensor; pitch and roll always appear, formatted with decimalFormat.
     */
    private void drawTextCompass() {
        float yTextBearing = 30;
        float yCompassTextTop = 105;
        int compassTextPositionTopShift = 55;

        // the text sits lower for premium status 2
        if (Config.VERSION_PREMIUM_STATUS == 2) {
            yCompassTextTop -= compassTextPositionTopShift;
        }

        font.getData().setScale(0.5f);

        // draw compass text
        if (hasMagneticFieldSensor) {
            font.draw(game.batch, LibGDXMain.stringAzimuth,
                    150, yCompassTextTop + yTextBearing);
            font.draw(game.batch, LibGDXMain.stringBearing,
                    320,
                    yCompassTextTop + yTextBearing);
            font.draw(game.batch, azimuth + degreeIcon,
                    160,
                    yCompassTextTop);
            font.draw(game.batch, bearing,
                    320,
                    yCompassTextTop);
        }
        // draw pitch and roll text
        font.draw(game.batch, LibGDXMain.stringPitch,
                875,
                yCompassTextTop + yTextBearing);
        font.draw(game.batch, LibGDXMain.stringRoll,
                1045,
                yCompassTextTop + yTextBearing);
        font.draw(game.batch, decimalFormat.format(pitch) + degreeIcon,
                880,
                yCompassTextTop);
        font.draw(game.batch, decimalFormat.format(roll) + degreeIcon,
                1050,
                yCompassTextTop);
    }
    private void drawShapeRenderer() {
        shapeRenderer.begin(ShapeRenderer.ShapeType.Line);
        shapeRenderer.setColor(Color.GREEN);
        shapeRenderer.end();

        // A filled arc of radius 50 at the screen center marks the touch angle. For a non-negative
        // line angle, it spans from 0 by that angle. For a negative one such as -45, it starts at
        // 315 and spans 45, covering the wedge just below the x axis.
        shapeRenderer.begin(ShapeRenderer.ShapeType.Filled);
        shapeRenderer.setColor(Color.RED);

        if (measureMode ==ANGLE_TOUCH) {
            if (angleTouchRotateLine >= 0) {
                shapeRenderer.arc(screenWidth / 2, screenHeight / 2, 50, 0, angleTouchDrawCircle);
            } else {
                shapeRenderer.arc(screenWidth / 2, screenHeight / 2, 50, angleTouchDrawCircle, 360- angleTouchDrawCircle);
            }
        }
        shapeRenderer.end();
    }
    /**
     * Runs before any drawing each frame. The clear color has alpha 0, and depth is cleared to 1
     * with LEQUAL testing.
     */
    private void clearLibGDXScreen() {
        Gdx.gl.glClearColor(0, 0, 0, 0);
        Gdx.gl.glClear(GL20.GL_DEPTH_BUFFER_BIT | GL20.GL_COLOR_BUFFER_BIT);
        Gdx.gl.glEnable(GL20.GL_DEPTH_TEST);
        Gdx.gl.glEnable(GL20.GL_TEXTURE);
        Gdx.gl.glEnable(GL20.GL_TEXTURE_2D);
        Gdx.gl.glDepthFunc(GL20.GL_LEQUAL);
        Gdx.gl.glClearDepthf(1.0f);
    }
    /**
     * Reads the whole frame buffer, flipped to top-down rows, and decodes the camera bytes into a
     * Pixmap. It draws the screenshot over the photo and disposes the screenshot; the photo itself
     * is passed on to saveAsJpeg.
     */
    private void saveImage() {
        Pixmap screenshot = getScreenshot(0, 0, Gdx.graphics.getWidth(), Gdx.graphics.getHeight(), true);
        Pixmap image = new Pixmap(deviceCameraControl.getImageData(), 0, deviceCameraControl.getImageData().length);

        merge2Pixmaps(image, screenshot);
        screenshot.dispose();

        // ImageSaver frees the photo once it has copied it.
        deviceCameraControl.saveAsJpeg(image);
    }

    /**
     * Scales the overlay to fit inside the base with its aspect kept, centers it and draws into
     * base in place. A 4000 by 3000 photo with a 1920 by 1080 screenshot takes the second branch:
     * height 2250, y offset 375. A 1000 by 1000 base with a 500 by 1000 overlay takes the first:
     * width 500, x offset 250.
     */
    private Pixmap merge2Pixmaps(Pixmap base, Pixmap over) {
        float baseRatio = (float)base.getWidth() / base.getHeight();
        float overRatio = (float)over.getWidth() / over.getHeight();

        // use ratio to get scales for pixmaps
        if (overRatio < baseRatio) {
            // first set values for over
            int overDrawWidth = (int) ((float) base.getHeight() / over.getHeight() * over.getWidth());
            int xOffset = (base.getWidth() - overDrawWidth) / 2;
            int yOffset = 0;
            base.drawPixmap(over, 0, 0, over.getWidth(), over.getHeight(), xOffset, yOffset, overDrawWidth, base.getHeight());
        } else {
            // first set values for over
            int overDrawHeight = (int) ((float) base.getWidth() / over.getWidth() * over.getHeight());
            int xOffset = 0;
            int yOffset = (base.getHeight() - overDrawHeight) / 2;
            base.drawPixmap(over, 0, 0, over.getWidth(), over.getHeight(), xOffset, yOffset, base.getWidth(), overDrawHeight);
        }
        return base;
    }

    /**
     * Pack alignment 1 makes each row exactly w*4 bytes, matching the copy below. glReadPixels
     * returns rows from the bottom up, so with yDown, output row i takes source row h-i-1. With h
     * of 3, row 0 comes from row 2.
     */
    private Pixmap getScreenshot(int x, int y, int w, int h, boolean yDown) {
        Gdx.gl.glPixelStorei(GL20.GL_PACK_ALIGNMENT, 1);

        Pixmap pixmap = new Pixmap(w, h, Pixmap.Format.RGBA8888);
        ByteBuffer pixels = pixmap.getPixels();
        Gdx.gl.glReadPixels(x, y, w, h, GL20.GL_RGBA, GL20.GL_UNSIGNED_BYTE, pixels);

        final byte[] lines = new byte[h * w * 4];
        if (yDown) {
            // Flips the read pixmap so it is oriented properly, as it is rendered
            // upside-down by default
            final int numBytesPerLine = w * 4;
            for (int i = 0; i < h; i++) {
                ((Buffer) pixels).position((h - i - 1) * numBytesPerLine);
                pixels.get(lines, i * numBytesPerLine, numBytesPerLine);
            }
            ((Buffer) pixels).clear();
            pixels.put(lines);
        } else {
            ((Buffer) pixels).clear();
            pixels.get(lines);
        }
        return pixmap;
    }
    /**
     * Plays only when the sound is loaded and sound is enabled in the settings.
     */
    private void playSound(Sound sound) {
        if (sound != null && game.isSoundPlay) {
            sound.play();
        }
    }

    /**
     * Both stages use game.viewport, so updating it keeps button hits aligned with the new size.
     */
    @Override
    public void resize(int width, int height) {
        super.resize(width, height);
        game.viewport.update(width, height);
    }

    /**
     * Reapplies settings that may change while the screen is paused: leveling style, dial
     * background, text color, fraction digits, button opacity and date format. Flash is set back
     * to off on the camera, in the state and on the icon together.
     */
    @Override
    public void resume() {
        super.resume();

        // reload the settings-dependent sprites, formats and colors
        setLevelingSprites();

        if (game.styleDisplayBackground.equals("1")) {
            spriteDisplay.setRegion(AssetManager.atlas.findRegion("display_green"));
            spriteDisplay.setColor(1, 1, 1, 0.7f);
        } else {
            spriteDisplay.setRegion(AssetManager.atlas.findRegion("display_neon"));
            spriteDisplay.setColor(1, 1, 1, 1);
        }

        spriteAngleIndicator.setColor(game.colorText);
        flashMode = FLASH_MODE_OFF;
        deviceCameraControl.setFlashMode(FLASH_MODE_OFF);
        buttonFlash.setStyle(AssetManager.ibsFlashOff);

        switch (game.decimalDigit) {
            case 0:
                decimalFormat.setMaximumFractionDigits(0);
                decimalFormat.setMinimumFractionDigits(0);
                break;
            case 1:
                decimalFormat.setMaximumFractionDigits(1);
                decimalFormat.setMinimumFractionDigits(1);
                break;
            case 2:
                decimalFormat.setMaximumFractionDigits(2);
                decimalFormat.setMinimumFractionDigits(2);
        }

        // set button opacity
        float buttonOpacity = game.buttonOpacity / 100f;

        buttonVisibility.setColor(1f, 1f, 1f, buttonOpacity);
        buttonMeasure.setColor(1f, 1f, 1f, buttonOpacity);
        buttonFlash.setColor(1f, 1f, 1f, buttonOpacity);
        buttonSwitchCam.setColor(1f, 1f, 1f, buttonOpacity);
        buttonFreeze.setColor(1f, 1f, 1f, buttonOpacity);
        buttonReset.setColor(1f, 1f, 1f, buttonOpacity);
        buttonCapture.setColor(1f, 1f, 1f, buttonOpacity);
        buttonRecord.setColor(1f, 1f, 1f, buttonOpacity);

        simpleDateFormat = new SimpleDateFormat(game.dateFormatString, Locale.getDefault());
    }

    /**
     * Releases only what this screen made: the shape renderer, the angle actor and both stages.
     * The stages were given game.batch, so disposing them leaves the batch alone. Fonts, sprites
     * and buttons from AssetManager are not disposed here.
     */
    @Override
    public void dispose() {
        super.dispose();

        if (shapeRenderer != null) {
            shapeRenderer.dispose();
            shapeRenderer = null;
        }
        if (actorAngle != null) {
            actorAngle.dispose();
            actorAngle = null;
        }
        if (stageButtons != null) {
            stageButtons.dispose(); stageButtons = null;
        }
        if (stageTouch != null) {
            stageTouch.dispose(); stageTouch = null;
        }
    }
}
