/*
 * Stores and reads app-wide settings in one private SharedPreferences file: household id and
 * country, default shopper id and name, terms acceptance, temporary image path strings, two
 * timestamps, a survey counter, a push token, and first-use and smart scan flags. Every method is
 * static and reopens the same file from the given Context, so the class keeps no state of its own
 * and calls may come in any order. Each save uses commit(), which writes to disk on the calling
 * thread before returning. Each read supplies a default when the key is missing: an empty string,
 * 0 or false.
 */
package com.mirinix.tillroll2.Preference;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

public class TillRollPreferences {
    /**
     * Changing the file name or any key value below leaves values already saved under the old name
     * unreadable by these methods.
     */
    private static final String TILLROLL_PREFERENCES = "tillroll_pref";
    private static final String PREF_HOUSEHOLDID = "pref_householdId";
    private static final String PREF_HOUSEHOLD_COUNTRY = "pref_household_country";
    private static final String PREF_TERMS_ACCEPTED = "pref_terms_accepted";
    private static final String PREF_SHOW_STORE_OPTIONS_FROM = "pref_show_store_options_from";
    private static final String PREF_DEFAULT_SHOPPER_ID = "pref_default_shopper_id";
    private static final String PREF_DEFAULT_SHOPPER_NAME = "pref_default_shopper_name";
    private static final String PREF_TEMP_FULL_IMG_IDS = "temp_full_image_ids";
    private static final String PREF_TEMP_COMP_IMG_IDS = "temp_compressed_image_ids";
    private static final String PREF_SURVEY_COUNTER = "survey count";
    private static final String PREF_FCM_TOKEN = "pref_fcm_token";
    private static final String PREF_FIRST_TIME_USER = "pref_first_time_user";
    private static final String PREF_PREV_SHOPRUN_EXTERNAL_URL_OPEN_TIME = "pref_shoprun_external_url_open_time";

    //Preference key for smart scan
    private static final String PREF_IS_SMARTSCAN_DISABLED = "pref_is_smartscan_disabled";
    private static final String PREF_DEBUG_INFO_DISPLAY_COUNT= "debug_display_count";

    /**
     * Android treats putString with a null value as removing the key, so saving null here makes
     * getHhId return the empty default again.
     */
    public static void saveHhId(String hhId, Context context) {
        SharedPreferences sp = context.getSharedPreferences(TILLROLL_PREFERENCES,
                Context.MODE_PRIVATE);
        Editor editor = sp.edit();
        editor.putString(PREF_HOUSEHOLDID, hhId).commit();
    }

    public static String getHhId(Context context) {
        SharedPreferences sp = context.getSharedPreferences(TILLROLL_PREFERENCES,
                Context.MODE_PRIVATE);
        // An empty result cannot tell a missing household id apart from one saved as an empty
        // string.
        return sp.getString(PREF_HOUSEHOLDID, "");
    }
    public static void saveHouseholdCountry(String country, Context context) {
        SharedPreferences sp = context.getSharedPreferences(TILLROLL_PREFERENCES,
                Context.MODE_PRIVATE);
        Editor editor = sp.edit();
        editor.putString(PREF_HOUSEHOLD_COUNTRY, country).commit();
    }

    public static String getHouseholdCountry(Context context) {
        SharedPreferences sp = context.getSharedPreferences(TILLROLL_PREFERENCES,
                Context.MODE_PRIVATE);
        return sp.getString(PREF_HOUSEHOLD_COUNTRY, "");
    }


    /**
     * Only ever sets the flag to true; nothing here resets it to false except clearPreferences.
     */
    public static void userAcceptedTerms(Context context) {
        SharedPreferences sp = context.getSharedPreferences(TILLROLL_PREFERENCES,
                Context.MODE_PRIVATE);
        Editor editor = sp.edit();
        editor.putBoolean(PREF_TERMS_ACCEPTED, true).commit();
    }

    public static boolean didUserAcceptTerms(Context context) {
        SharedPreferences sp = context.getSharedPreferences(TILLROLL_PREFERENCES,
                Context.MODE_PRIVATE);
        return sp.getBoolean(PREF_TERMS_ACCEPTED, false);
    }

    /**
     * Removes every key in the file at once, including terms acceptance, household id, shopper
     * defaults, the push token and the first-use and smart scan flags, so each getter afterwards
     * returns its default.
     */
    public static void clearPreferences(Context context) {
        SharedPreferences sp = context.getSharedPreferences(TILLROLL_PREFERENCES,
                Context.MODE_PRIVATE);
        sp.edit().clear().commit();
    }

    public static void saveRecentStoresTimeStamp(Context context, long timeStamp) {
        SharedPreferences sp = context.getSharedPreferences(TILLROLL_PREFERENCES,
                Context.MODE_PRIVATE);
        sp.edit().putLong(PREF_SHOW_STORE_OPTIONS_FROM, timeStamp).commit();
    }

    /**
     * Returns 0 when nothing was saved, so a caller subtracting this from the current time gets
     * the whole clock value, which reads as a very long gap.
     */
    public static long getRecentStoresTimestamp(Context context) {
        SharedPreferences sp = context.getSharedPreferences(TILLROLL_PREFERENCES,
                Context.MODE_PRIVATE);
        return sp.getLong(PREF_SHOW_STORE_OPTIONS_FROM, 0);
    }

    public static void saveDefaultShopperId(Context context, String id) {
        SharedPreferences sp = context.getSharedPreferences(TILLROLL_PREFERENCES,
                Context.MODE_PRIVATE);
        sp.edit().putString(PREF_DEFAULT_SHOPPER_ID, id).commit();
    }

    public static String getDefaultShopperId(Context context) {
        SharedPreferences sp = context.getSharedPreferences(TILLROLL_PREFERENCES,
                Context.MODE_PRIVATE);
        return sp.getString(PREF_DEFAULT_SHOPPER_ID, "");
    }

    public static void saveDefaultShopperName(Context context, String name) {
        SharedPreferences sp = context.getSharedPreferences(TILLROLL_PREFERENCES,
                Context.MODE_PRIVATE);
        sp.edit().putString(PREF_DEFAULT_SHOPPER_NAME, name).commit();
    }

    public static String getDefaultShopperName(Context context) {
        SharedPreferences sp = context.getSharedPreferences(TILLROLL_PREFERENCES,
                Context.MODE_PRIVATE);
        return sp.getString(PREF_DEFAULT_SHOPPER_NAME, "");
    }


    /**
     * Each temp image key holds a single string that is overwritten on every save; joining or
     * splitting several paths inside it is up to the caller.
     */
    public static void saveTempFullImagePaths(Context context, String path) {
        SharedPreferences sp = context.getSharedPreferences(TILLROLL_PREFERENCES, Context.MODE_PRIVATE);
        sp.edit().putString(PREF_TEMP_FULL_IMG_IDS, path).commit();
    }
    public static void saveTempCompressedImagePaths(Context context, String path) {
        SharedPreferences sp = context.getSharedPreferences(TILLROLL_PREFERENCES, Context.MODE_PRIVATE);
        sp.edit().putString(PREF_TEMP_COMP_IMG_IDS, path).commit();
    }


    /**
     * Reads the same key that saveTempFullImagePaths writes, returning an empty string when none
     * was saved.
     */
    public static String getTempFullSizeImages(Context context) {
        SharedPreferences sp = context.getSharedPreferences(TILLROLL_PREFERENCES,
                Context.MODE_PRIVATE);
        return sp.getString(PREF_TEMP_FULL_IMG_IDS, "");
    }
    public static String getTempCompressedSizeImages(Context context) {
        SharedPreferences sp = context.getSharedPreferences(TILLROLL_PREFERENCES,
                Context.MODE_PRIVATE);
        return sp.getString(PREF_TEMP_COMP_IMG_IDS, "");
    }

    public static void saveLastExternalShopRunUrlOpenTime(Context context, long timeStamp) {
        SharedPreferences sp = context.getSharedPreferences(TILLROLL_PREFERENCES,
                Context.MODE_PRIVATE);
        sp.edit().putLong(PREF_PREV_SHOPRUN_EXTERNAL_URL_OPEN_TIME, timeStamp).commit();
    }

    /**
     * Reads the key written by saveLastExternalShopRunUrlOpenTime, defaulting to 0 when no open
     * time was recorded.
     */
    public static long getLastShopRunExternalUrlOpenTime(Context context) {
        SharedPreferences sp = context.getSharedPreferences(TILLROLL_PREFERENCES,
                Context.MODE_PRIVATE);
        return sp.getLong(PREF_PREV_SHOPRUN_EXTERNAL_URL_OPEN_TIME, 0);
    }



    /*
       Save survey counter in preference
   */
    public static void saveSurveyCounter(Context context, int count) {
        // The stored count is replaced, not added to; to increment, a caller reads
        // getUpdatedSurveyCount, adds one and saves the sum, e.g. 2 read becomes 3 saved.
        SharedPreferences sp = context.getSharedPreferences(TILLROLL_PREFERENCES, Context.MODE_PRIVATE);
        sp.edit().putInt(PREF_SURVEY_COUNTER, count).commit();
    }
    /*
   get updated survey counter from user preferences
*/
    public static int getUpdatedSurveyCount(Context context){
        SharedPreferences sp = context.getSharedPreferences(TILLROLL_PREFERENCES, Context.MODE_PRIVATE);
        // Returns 0 before the first save or after clearPreferences.
        return sp.getInt(PREF_SURVEY_COUNTER,0);
    }




    /*
   Save FCM Token in preference
   */
    public static void saveFcmToken(Context context, String token) {
        SharedPreferences sp = context.getSharedPreferences(TILLROLL_PREFERENCES, Context.MODE_PRIVATE);
        sp.edit().putString(PREF_FCM_TOKEN, token).commit();
    }
    /*
       get FCM token from user preferences
   */
    public static String getsaveFcmToken(Context context){
        // Returns an empty string when no token has been saved, which callers must treat as
        // absent.
        SharedPreferences sp = context.getSharedPreferences(TILLROLL_PREFERENCES, Context.MODE_PRIVATE);
        return sp.getString(PREF_FCM_TOKEN,"");
    }


    /*Save whether the user has opened the app before in user preferences
     * */
    public static void setNotFirstTimeUser(boolean isNotFirstTime, Context context) {
        SharedPreferences sp = context.getSharedPreferences(TILLROLL_PREFERENCES,
                Context.MODE_PRIVATE);
        // The value stored under the first-time key is the not-first-time flag passed in, so true
        // means the app has been opened before.
        sp.edit().putBoolean(PREF_FIRST_TIME_USER,isNotFirstTime).commit();
    }
    public static boolean isNotFirstTimeUser(Context context){
        SharedPreferences sp = context.getSharedPreferences(TILLROLL_PREFERENCES,
                Context.MODE_PRIVATE);
        // Defaults to false, so a fresh install or a cleared file reads as a first-time user.
        return sp.getBoolean(PREF_FIRST_TIME_USER,false);
    }

    /*
     * Checks whether the smartscan feature is disabled
     * */
    public static boolean isSmartScanDisabled(Context context){
        SharedPreferences sp = context.getSharedPreferences(TILLROLL_PREFERENCES, Context.MODE_PRIVATE);
        // Defaults to false, so smart scan counts as enabled until setSmartScanDisabled(true) is
        // saved.
        return sp.getBoolean(PREF_IS_SMARTSCAN_DISABLED,false);
    }

    public static void setSmartScanDisabled(boolean disabled, Context context) {
        SharedPreferences sp = context.getSharedPreferences(TILLROLL_PREFERENCES,
                Context.MODE_PRIVATE);
        sp.edit().putBoolean(PREF_IS_SMARTSCAN_DISABLED,disabled).commit();
    }
}
