/*
 * Gathers the app's fixed values as interface fields, which Java makes implicitly public static
 * final, so any class can read them by name. Config's two static fields take their values from the
 * store and premium codes here. Other groups hold store and policy links built by string
 * concatenation, image and file save options, date patterns, unit symbols, ad and consent
 * settings, mode codes, and keys for preferences and extras.
 */
package com.lanbevel.config;

/**
 * Constants used in the application
 */
public interface Constants {

    String APP_NAME = "Smart Laser Level";

    String APP_PUBLISHER = "ExampleSoft";
    /**
     * Resolves at compile time to the publisher name, a slash, then the app name.
     */
    String APP_DIRECTORY = APP_PUBLISHER + "/" + APP_NAME;

    /**
     * Config.STORE_VERSION should hold one of these three distinct codes.
     */
    int STORE_PLAY_STORE = 1000;
    int STORE_AMAZON_APP_STORE = 1001;
    int STORE_APPTOIDE = 1003;

    /**
     * The publisher name is appended as the developer id, so changing APP_PUBLISHER changes this
     * link too.
     */
    String URI_SMART_TOOL_FACTORY_PLAY_STORE = "https://play.google.com/store/apps/developer?id=" + APP_PUBLISHER;
    String URI_SMART_TOOL_FACTORY_AMAZON = "";
    String URI_SMART_TOOLS_LASER_PLAY_STORE = "com.dravitor.corrupting";
    String URI_SMART_TOOLS_LASER_AMAZON = "";
    String URI_LASER_LEVEL_MATERIAL_PLAY_STORE = "";
    String URI_LASER_LEVEL_MATERIAL_PRO_PLAY_STORE = "";
    String URI_SMART_TOOLS_LASER_PRO_PLAY_STORE = "";
    String URI_CLINOMETER_PLAY_STORE = "";
    String URI_SMART_TOOLS_LASER_PRO_AMAZON = "";
    String URI_CLINOMETER_AMAZON = "";
    String URI_CLINOMETER_PRO_PLAY_STORE = "";
    String URI_CLINOMETER_PRO_AMAZON = "";
    String URI_GONIOMETER_PLAY_STORE = "";
    String URI_GONINOMETER_PRO_PLAY_STORE = "";
    String URI_ANGLE_METER_PLAY_STORE = "";
    String URI_ANGLE_METER_PRO_PLAY_STORE = "";
    String URI_ANGLE_METER_AMAZON = "";
    String URI_ANGLE_METER_PRO_AMAZON = "";
    String URI_PROTRACTOR_PLAY_STORE = "";
    String URI_PROTRACTOR_PRO_PLAY_STORE = "";
    String URI_RULER_MATERIAL_PLAY_STORE = "";
    String URI_RULER_MATERIAL_PRO_PLAY_STORE = "";
    String URI_RULER_MATERIAL_AMAZON = "";
    String URI_RULER_MATERIAL_PRO_AMAZON_APP_STORE = "";
    String URI_RULER_EASY_PLAY_STORE = "";
    String URI_RULER_EASY_PRO_PLAY_STORE = "";
    String URI_RULER_EASY_AMAZON = "";
    String URI_RULER_EASY_PRO_AMAZON_APP_STORE = "";
    /**
     * Built from the publisher name followed by "ltd/".
     */
    String URI_PRIVACY_POLICY = "https://sites.google.com/site/"+APP_PUBLISHER +"ltd/";

    /**
     * Config.VERSION_PREMIUM_STATUS holds one of these levels, ordered from free (0) to fully paid
     * (2).
     */
    int VERSION_FREE = 0;
    int VERSION_PAID_HALF = 1;
    int VERSION_PAID_FULL = 2;

    /**
     * Holds centimetres per inch: 10 inches times 2.54 gives 25.4 cm, and centimetres divided by
     * it give inches.
     */
    float CM_TO_INCH = 2.54f;

    String IMAGE_FORMAT_JPEG = "jpg";
    String IMAGE_FORMAT_PNG = "png";
    String IMAGE_FORMAT_RAW = "raw";

    /*
     * 0 - App default
     * 1 - DCIM
     * 2 - Pictures
     * 3 - Custom
     */
    int IMAGE_SAVE_OPTION_APP_DEFAULT = 0;
    int IMAGE_SAVE_OPTION_DCIM = 1;
    int IMAGE_SAVE_OPTION_PICTURES = 2;
    int IMAGE_SAVE_OPTION_CUSTOM = 3;

    /**
     * The default option shares the value 0 with the image default.
     */
    int FILE_SAVE_OPTION_APP_DEFAULT = 0;
    int FILE_SAVE_OPTION_CUSTOM = 1;

    String DATE_FORMAT_DISPLAY = "EEE, MMM d, yyyy z HH:mm:ss";
    /**
     * Uses only digits and underscores, so the text is usable in file names, and zero-padded
     * fields make names sort in time order.
     */
    String DATE_FORMAT_FILE = "yyyy_MM_dd_HH_mm_ss";


    /**
     * Unicode escapes for the pi, degree, infinity and micro signs keep the source file plain
     * ASCII.
     */
    String UNIT_RADIAN = "\u03C0";
    String UNIT_DEGREE = "\u00B0";
    String UNIT_PERCENT = "%";
    String SYMBOL_INFINITY = "\u221E";

    String UNIT_INCH2 = "inch2";
    String UNIT_CM2 = "cm2";
    String UNIT_INCH = "inch";
    String UNIT_CM = "cm";

    String UNIT_MICRO = "\u03bc";

    /*Consent*/
    String PUBLISHER_ID = "YOUR_PUBLISHER_ID";
    String APP_AD_ID = "YOUR_APP_AD_ID";
    String BANNER_AD_UNIT_ID_ST_LASER = "YOUR_BANNER_AD_UNIT_ID";
    String INTERSTITIAL_AD_UNIT_ID_ST_LASER = "YOUR_INTERSTITIAL_AD_UNIT_ID";

    int CONSENT_UNKNOWN = 0;
    int CONSENT_NON_PERSONALIZED = 1;
    int CONSENT_PERSONALIZED = 2;

    /**
     * A package id is appended to either prefix; the second uses the market scheme rather than a
     * web address.
     */
    String PLAY_STORE_LINK = "https://play.google.com/store/apps/details?id=";
    String PLAY_STORE_MARKET_LINK = "market://details?id=";

    int MODE_LASER_LEVEL = 0;
    int MODE_PROTRACTOR = 1;
    int MODE_RULER_LENGTH = 2;
    int MODE_RULER_AREA = 3;

    /**
     * Shared preferences ids.
     */
    String MODE = "mode";

    String UNIT_DISTANCE = "unit_distance";

    String GALLERY_IMAGE_PATH = "image_path-uri";

    /**
     * Extras name
     */
    String EXTRA_NAME_AZIMUTH = "Azimuth";
    String EXTRA_NAME_PITCH = "Pitch";
    String EXTRA_NAME_ROLL = "Roll";
    String EXTRA_NAME_ADDRESS = "Address";
    String EXTRA_NAME_BEAERING = "Bearing";
     String EXTRA_NAME_AREA = "Area";
    String EXTRA_NAME_LENGTH = "Length";
    String EXTRA_NAME_WIDTH = "Width";
    String EXTRA_NAME_ANGLE = "Angle";
    /**
     * Results
     */
    int REQUEST_IMAGE_DETAILS = 101;
    int REQUEST_GALLERY_EDIT = 102;
    int REQUEST_IMAGE_PREVIEW = 103;
    int RESULT_IMAGE_DELETED = 104;

    /**
     * Preference key whose stored value is one of the two unit system names below.
     */
    String UNIT_SYSTEM_RULER = "unit_system";
    String UNIT_SYSTEM_IMPERIAL = "imperial";
    String UNIT_SYSTEM_METRIC = "metric";
}
