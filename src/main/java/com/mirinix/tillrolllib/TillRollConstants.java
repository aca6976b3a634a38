/*
 * Shared string constants for the SDK: app and device labels, separator characters, a
 * response-failure prefix, an encoding name, a MIME type and the date pattern that
 * TillRollUtils.getStandardDate formats with.
 */
package com.mirinix.tillrolllib;

/**
 * Holds all the application specific constants and also for network.
 */
class TillRollConstants {

    public static final String APP_NAME = "TillRoll2";
    public static final String DEVICE_TYPE = "phone";
    public static final String DEVICE_TYPE_FCM = "FCM";
    public static final String ACTION_REQUIRE_MIGRATION = "require_migration_action";
    public static final String CHAR_SEMICOLON = ";";
    public static final String CHAR_COLON = ":";

    // Network Constants
    public static final String RESPONSE_FAIL = "RESPONSE_FAIL_";
    public static final String UTF_8 = "UTF-8";
    public static final String CHAR_UNDERSCORE = "_";
    public static final String MIME_TYPE_IMAGE = "image/jpeg";
    /**
     * U+FEFF is the Unicode byte order mark, which can appear as the first character of UTF-8
     * text.
     */
    public static final String BOM_CHARACTER = "\ufeff";
    public static final String GFK_ENDING_TAG = "</Gfk>";

    public static final String OS_TYPE = "Android";

    // date format input and output
    public static final String DATE_FORMAT = "yyyy-MM-dd'T'HH:mm:ssZZZZZ";
}
