/*
 * Loads every graphic, font and sound the laser-level screens use into static fields and builds
 * the on-screen image buttons from them, so other code reads ready-made objects through this class
 * instead of passing them around. load() must run once before any field is read. It opens the
 * texture atlas first, because ButtonStyleUtils reads AssetManager.atlas to turn region names into
 * styles, and then builds sprites, fonts, styles, buttons and the measurement button group in that
 * order. dispose() releases the atlas, fonts and sounds, and the sprites and buttons drawing from
 * the atlas textures are not usable after it.
 */
package com.lanbevel.laserlevel.ui;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.ui.ButtonGroup;
import com.badlogic.gdx.scenes.scene2d.ui.ImageButton;

public class AssetManager {

    /**
     * Null until load() runs; every region name given to ButtonStyleUtils is looked up in this
     * atlas, so it must be assigned before any style is built.
     */
    public static TextureAtlas atlas;

    //Button Styles
    public static ImageButton.ImageButtonStyle
            ibsVisibilityOn, ibsVisibilityOff,
            ibsCapture, ibsFreezePlay, ibsFreezePause,
            ibsReset, ibsMeasure, ibsRecord, ibsFlashOn,
            ibsFlashOff, ibsFlashAuto, ibsSwitch,
            ibsDrag, ibsTouch, ibsLaser, ibsCalibrate, ibsCalOk;

    public static BitmapFont font, fontCenter;

    /**
     * Each sprite wraps an atlas region, so it draws from the atlas texture and lives only as long
     * as it does; the four line sprites are separate objects so each can keep its own position,
     * size and rotation.
     */
    public static Sprite
            spriteAngleIndicator,
            spriteDisplayRadar,
            spriteDisplayCompassIndicator,
            spriteCompassDirections,
            spriteCircleLevel,
            spriteLineLevel,
            spriteSquareLevel,
            lineHorizontal1, lineVertical1,
            lineHorizontal2, lineVertical2;

    //ImageButtons
    public static ImageButton
            buttonVisibility, buttonFLash,
            buttonSwitchCam, buttonMeasure,
            buttonFreeze, buttonReset, buttonRecord, buttonCapture;

    /**
     * buttonCal and buttonCalReset are built from the same style objects as buttonCalibrate and
     * buttonReset.
     */
    public static ImageButton
            buttonAngleDrag, buttonAngleTouch, buttonLaser,
            buttonCalibrate, buttonCal, buttonCalReset, buttonCalOk;

    /**
     * Holds the four mode buttons; with both check limits set to 1 in load(), exactly one of them
     * is checked at a time.
     */
    public static ButtonGroup<ImageButton> buttonGroupMeasurement;

    public static Sound
            soundButton, soundShutter;

    /**
     * Must be called once, after the libGDX application has started since it uses Gdx.files and
     * Gdx.audio, and before any field is read; a second call replaces every field and does not
     * dispose what the first call loaded.
     */
    public static void load(){
        // Only the first texture page of the atlas gets the linear filter below; regions on any
        // further page keep the filter the atlas file gives them.
        atlas = new TextureAtlas(Gdx.files.internal("graphics/laser_level.atlas"));
        //for smooth edges
        atlas.getTextures().first().setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);

        //Sprites
        spriteDisplayRadar = new Sprite(atlas.findRegion("display_green"));
        spriteCompassDirections = new Sprite(atlas.findRegion("display_compass"));
        spriteDisplayCompassIndicator = new Sprite(atlas.findRegion("display_compass_indicator"));
        spriteAngleIndicator = new Sprite(atlas.findRegion("indicator_anglemeter"));
        lineHorizontal1 = new Sprite(atlas.findRegion("line_horizontal"));
        // Both vertical line sprites use the horizontal region too, and nothing in load() rotates
        // them, so they draw horizontally until their transform is changed.
        lineVertical1 = new Sprite(atlas.findRegion("line_horizontal"));
        lineHorizontal2 = new Sprite(atlas.findRegion("line_horizontal"));
        lineVertical2 = new Sprite(atlas.findRegion("line_horizontal"));

        spriteLineLevel = new Sprite(atlas.findRegion("line"));
        spriteCircleLevel = new Sprite(atlas.findRegion("circle"));
        spriteSquareLevel = new Sprite(atlas.findRegion("rectangle"));

        //Fonts
        font = new BitmapFont(Gdx.files.internal("fonts/font.fnt"));
        // Linear filtering on each font page keeps glyph edges smooth when text is scaled.
        font.getRegion().getTexture().setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
        fontCenter = new BitmapFont(Gdx.files.internal("fonts/font_roboto.fnt"));
        fontCenter.getRegion().getTexture().setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);

        //-----------------------------------------------------------------------------------------
        //ImageButtons
        ibsVisibilityOn = ButtonStyleUtils.getImageButtonStyleViaStrings("button_visibility_on");
        // Each style here comes from a single region name, so it sets only the up drawable and no
        // down or checked image.
        ibsVisibilityOff = ButtonStyleUtils.getImageButtonStyleViaStrings("button_visibility_off");
        ibsCapture = ButtonStyleUtils.getImageButtonStyleViaStrings("button_capture");
        ibsFreezePlay = ButtonStyleUtils.getImageButtonStyleViaStrings("button_play");
        ibsFreezePause = ButtonStyleUtils.getImageButtonStyleViaStrings("button_pause");
        ibsReset = ButtonStyleUtils.getImageButtonStyleViaStrings("button_reset");
        ibsMeasure = ButtonStyleUtils.getImageButtonStyleViaStrings("button_measure");
        ibsRecord = ButtonStyleUtils.getImageButtonStyleViaStrings("button_record");
        ibsFlashOff = ButtonStyleUtils.getImageButtonStyleViaStrings("button_flash_off");
        ibsFlashOn = ButtonStyleUtils.getImageButtonStyleViaStrings("button_flash_on");
        ibsFlashAuto = ButtonStyleUtils.getImageButtonStyleViaStrings("button_flash_auto");
        ibsSwitch = ButtonStyleUtils.getImageButtonStyleViaStrings("button_switch");
        ibsDrag = ButtonStyleUtils.getImageButtonStyleViaStrings("button_angle_drag");
        ibsTouch = ButtonStyleUtils.getImageButtonStyleViaStrings("button_angle_touch");
        ibsLaser = ButtonStyleUtils.getImageButtonStyleViaStrings("button_laser");
        ibsCalibrate = ButtonStyleUtils.getImageButtonStyleViaStrings("button_calibrate");
        ibsCalOk = ButtonStyleUtils.getImageButtonStyleViaStrings("button_ok");

        buttonVisibility = new ImageButton(ibsVisibilityOn);
        // Flash starts with the off style and freeze with the pause style; the on, auto and play
        // styles loaded above are not given to any button here.
        buttonFLash = new ImageButton(ibsFlashOff);
        buttonSwitchCam = new ImageButton(ibsSwitch);
        buttonFreeze = new ImageButton(ibsFreezePause);
        buttonReset = new ImageButton(ibsReset);
        buttonCapture = new ImageButton(ibsCapture);
        buttonRecord = new ImageButton(ibsRecord);
        buttonMeasure = new ImageButton(ibsMeasure);

        buttonAngleDrag = new ImageButton(ibsDrag);
        buttonAngleTouch = new ImageButton(ibsTouch);
        buttonLaser = new ImageButton(ibsLaser);
        buttonCalibrate = new ImageButton(ibsCalibrate);

        // These reuse the style objects of buttonCalibrate and buttonReset rather than building
        // new ones.
        buttonCal = new ImageButton(ibsCalibrate);
        buttonCalReset = new ImageButton(ibsReset);
        buttonCalOk = new ImageButton(ibsCalOk);

        // The group is built from the four mode buttons before any is checked, so the setChecked
        // call below goes through the group.
        buttonGroupMeasurement = new ButtonGroup<ImageButton>(buttonAngleDrag, buttonAngleTouch, buttonLaser, buttonCalibrate);
        // Laser is the start mode; the image buttons carry no text to check them by.
        buttonLaser.setChecked(true);
        // With both limits at 1, clicking an unchecked mode button moves the check to it, and
        // clicking the checked one cannot leave the group with none checked.
        buttonGroupMeasurement.setMaxCheckCount(1);
        buttonGroupMeasurement.setMinCheckCount(1);

        // All fifteen buttons get the same fixed 80 by 80 size.
        buttonVisibility.setSize(80, 80);
        buttonSwitchCam.setSize(80, 80);
        buttonFLash.setSize(80, 80);
        buttonMeasure.setSize(80, 80);
        buttonReset.setSize(80, 80);
        buttonFreeze.setSize(80, 80);
        buttonRecord.setSize(80, 80);
        buttonCapture.setSize(80, 80);
        buttonAngleDrag.setSize(80, 80);
        buttonAngleTouch.setSize(80, 80);
        buttonLaser.setSize(80, 80);
        buttonCalibrate.setSize(80, 80);
        buttonCal.setSize(80, 80);
        buttonCalReset.setSize(80, 80);
        buttonCalOk.setSize(80, 80);

        //Sounds
        soundButton = Gdx.audio.newSound(Gdx.files.internal("audio/sound_button_click2.wav"));
        soundShutter = Gdx.audio.newSound(Gdx.files.internal("audio/sound_shutter.wav"));
    }

    /**
     * Releases the atlas texture, both fonts and both sounds; calling it before load() fails on
     * the null atlas, and sprites, styles and buttons still point at the freed atlas textures
     * afterwards.
     */
    public static void dispose(){
        atlas.dispose();
        font.dispose();
        fontCenter.dispose();
        soundButton.dispose();
        soundShutter.dispose();
    }

}
