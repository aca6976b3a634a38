/*
 * Persists SDK session values in one private SharedPreferences file. Each static setter writes a
 * single key through an editor and commit(), and each getter reads it back with a default of an
 * empty string, false or, for HTML resource versions, "0". Every call opens the file through
 * TillRollSession.getContext(), so TillRollSession.setContext must have run first; until then the
 * context is null and the lookup throws NullPointerException. When
 * ApiConstants.CURRENT_ENVIRONMENT equals "staging", ignoring case, the com id, receipt com id,
 * hhid and country getters and getInitialBackboneConnectionStat return fixed values and ignore
 * what was stored.
 */
package com.mirinix.tillrolllib;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Hold session and preferences for the SDK, stored in shared preferences.
 */
class TillRollPreference {

    /**
     * Keys for version strings kept by the save...Version methods; the values are opaque and are
     * stored and returned unchanged.
     */
    private static final String PREF_NO_SCAN_ARTICLE_VERSION = "no_scan_article_version";
    private static final String PREF_SHOP_VERSION = "shop_version";
    private static final String PREF_HOUSEHOLD_VERSION = "household_version";
    /**
     * Boolean key; reading it before any save gives false.
     */
    private static final String PREF_HOUSEHOLD_MIGRATION_STATUS = "household_migration_status";

    // T.C
    private static final String PREF_T_C_UPDATED = "pref_t_c_updated";
	
	// FAQ
	private static final String PREF_FAQ_VERSION = "faq_version";
	
    private static final String PREF_HHID = "pref_hhid";
    private static final String PREF_COUNTRY = "pref_country";
    private static final String PREF_UUID = "pref_uuid";
    private static final String PREF_ENVIRONMENT = "pref_environment";
    private static final String PREF_COM_ID = "pref_com_id";
    private static final String PREF_RECEIPT_COM_ID = "pref_receipt_com_id";
    private static final String PREF_AD_ID = "pref_ad_id";
    private static final String PREF_BACKBONE = "pref_backbone";
    private static final String PREF_FILE_PATH = "pref_file_path";
    /**
     * Name of the single preferences file that every method opens in MODE_PRIVATE; renaming it
     * would leave all previously stored values behind under the old name.
     */
    private static final String TILLROLL_PREFERENCES = "tillroll_preferences";

    /**
     * commit() writes synchronously before returning, and its boolean result is ignored here, as
     * in every setter in this class.
     */
    static void setReceiptComId(String comId) {
        SharedPreferences sharedPreferences = TillRollSession.getContext()
                .getSharedPreferences(TILLROLL_PREFERENCES, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(PREF_RECEIPT_COM_ID, comId);
        editor.commit();
    }

    /**
     * In staging this returns a fixed id whatever was saved; otherwise it returns the value from
     * setReceiptComId, or an empty string if that never ran.
     */
    static String getReceiptComId() {
        if(ApiConstants.CURRENT_ENVIRONMENT.equalsIgnoreCase("staging")) {
            return "1447232148936_466";
        }
        SharedPreferences sharedPreferences = TillRollSession.getContext()
                .getSharedPreferences(TILLROLL_PREFERENCES, Context.MODE_PRIVATE);
        return sharedPreferences.getString(PREF_RECEIPT_COM_ID, "");
    }

    static void setComId(String comId) {
        SharedPreferences sharedPreferences = TillRollSession.getContext()
                .getSharedPreferences(TILLROLL_PREFERENCES, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(PREF_COM_ID, comId);
        editor.commit();
    }

    /**
     * Same staging override and fixed value as getReceiptComId; otherwise it reads the key written
     * by setComId.
     */
    static String getComId() {

        if(ApiConstants.CURRENT_ENVIRONMENT.equalsIgnoreCase("staging")) {
            return "1447232148936_466";
        }
        SharedPreferences sharedPreferences = TillRollSession.getContext()
                .getSharedPreferences(TILLROLL_PREFERENCES, Context.MODE_PRIVATE);
        return sharedPreferences.getString(PREF_COM_ID, "");
    }

    /**
     * Gives exactly what getComId gives: the staging constant, or the string stored under the com
     * id key, with an empty-string default. It does not read the boolean used by
     * getInitialBackboneConnectionState.
     */
    static String getInitialBackboneConnectionStat() {
        if(ApiConstants.CURRENT_ENVIRONMENT.equalsIgnoreCase("staging")) {
            return "1447232148936_466";
        }
        SharedPreferences sharedPreferences = TillRollSession.getContext()
                .getSharedPreferences(TILLROLL_PREFERENCES, Context.MODE_PRIVATE);
        return sharedPreferences.getString(PREF_COM_ID, "");
    }

    static void saveHhid(String hhid) {
        SharedPreferences sharedPreferences = TillRollSession.getContext()
                .getSharedPreferences(TILLROLL_PREFERENCES, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(PREF_HHID, hhid);
        editor.commit();
    }

    /**
     * Staging returns a fixed household id; otherwise the value from saveHhid, or an empty string
     * when unset.
     */
    static String getHhid() {
        if(ApiConstants.CURRENT_ENVIRONMENT.equalsIgnoreCase("staging")) {
            return "999031";
        }
        SharedPreferences sharedPreferences = TillRollSession.getContext()
                .getSharedPreferences(TILLROLL_PREFERENCES, Context.MODE_PRIVATE);
        return sharedPreferences.getString(PREF_HHID, "");
    }

    static void saveCountry(String country) {
        SharedPreferences sharedPreferences = TillRollSession.getContext()
                .getSharedPreferences(TILLROLL_PREFERENCES, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(PREF_COUNTRY, country);
        editor.commit();
    }

    /**
     * Staging returns a fixed country code; otherwise the value from saveCountry, or an empty
     * string.
     */
    static String getCountry() {
        if(ApiConstants.CURRENT_ENVIRONMENT.equalsIgnoreCase("staging")) {
            return "cim";
        }
        SharedPreferences sharedPreferences = TillRollSession.getContext()
                .getSharedPreferences(TILLROLL_PREFERENCES, Context.MODE_PRIVATE);
        return sharedPreferences.getString(PREF_COUNTRY, "");
    }

    static void saveUuid(String uuid) {
        SharedPreferences sharedPreferences = TillRollSession.getContext()
                .getSharedPreferences(TILLROLL_PREFERENCES, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(PREF_UUID, uuid);
        editor.commit();
    }

    /**
     * Has no staging override, unlike the id getters: it returns the stored UUID, or an empty
     * string before saveUuid has run.
     */
    static String getUuid() {
        SharedPreferences sharedPreferences = TillRollSession.getContext()
                .getSharedPreferences(TILLROLL_PREFERENCES, Context.MODE_PRIVATE);
        return sharedPreferences.getString(PREF_UUID, "");
    }

    static void saveEnvironment(String env) {
        SharedPreferences sharedPreferences = TillRollSession.getContext()
                .getSharedPreferences(TILLROLL_PREFERENCES, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(PREF_ENVIRONMENT, env);
        editor.commit();
    }

    /**
     * Returns the stored environment string, or an empty string; this is separate from
     * ApiConstants.CURRENT_ENVIRONMENT, which drives the staging overrides.
     */
    static String getEnvironment() {
        SharedPreferences sharedPreferences = TillRollSession.getContext()
                .getSharedPreferences(TILLROLL_PREFERENCES, Context.MODE_PRIVATE);
        return sharedPreferences.getString(PREF_ENVIRONMENT, "");
    }

    static void saveHouseHoldVersion(String houseHoldVersion) {
        SharedPreferences sharedPreferences = TillRollSession.getContext()
                .getSharedPreferences(TILLROLL_PREFERENCES, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(PREF_HOUSEHOLD_VERSION, houseHoldVersion);
        editor.commit();
    }

    /**
     * Stores the flag that getMigrationStatus reads back.
     */
    static void saveDoMigrationStatus(boolean flag) {
        SharedPreferences sharedPreferences = TillRollSession.getContext()
                .getSharedPreferences(TILLROLL_PREFERENCES, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean(PREF_HOUSEHOLD_MIGRATION_STATUS, flag);
        editor.commit();
    }

    /**
     * Returns false both when the flag was saved as false and when it was never saved.
     */
    static boolean getMigrationStatus() {
        SharedPreferences sharedPreferences = TillRollSession.getContext()
                .getSharedPreferences(TILLROLL_PREFERENCES, Context.MODE_PRIVATE);
        return sharedPreferences.getBoolean(PREF_HOUSEHOLD_MIGRATION_STATUS, false);
    }

    static void saveNoScanArticleVersion(String noScanArticleVersion) {
        SharedPreferences sharedPreferences = TillRollSession.getContext()
                .getSharedPreferences(TILLROLL_PREFERENCES, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(PREF_NO_SCAN_ARTICLE_VERSION, noScanArticleVersion);
        editor.commit();
    }

    /**
     * Returns the value from saveHouseHoldVersion, or an empty string when none was stored.
     */
    static String getHouseholdVersion() {
        SharedPreferences sharedPreferences = TillRollSession.getContext()
                .getSharedPreferences(TILLROLL_PREFERENCES, Context.MODE_PRIVATE);
        return sharedPreferences.getString(PREF_HOUSEHOLD_VERSION, "");
    }

    static String getNoScanArticleVersion() {
        SharedPreferences sharedPreferences = TillRollSession.getContext()
                .getSharedPreferences(TILLROLL_PREFERENCES, Context.MODE_PRIVATE);
        return sharedPreferences.getString(PREF_NO_SCAN_ARTICLE_VERSION, "");
    }

    static void saveShopsVersion(String shopsVersion) {
        SharedPreferences sharedPreferences = TillRollSession.getContext()
                .getSharedPreferences(TILLROLL_PREFERENCES, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(PREF_SHOP_VERSION, shopsVersion);
        editor.commit();
    }

    static String getShopsVersion() {
        SharedPreferences sharedPreferences = TillRollSession.getContext()
                .getSharedPreferences(TILLROLL_PREFERENCES, Context.MODE_PRIVATE);
        return sharedPreferences.getString(PREF_SHOP_VERSION, "");
    }

    static String getFaqVersion() {
        SharedPreferences sharedPreferences = TillRollSession.getContext()
                .getSharedPreferences(TILLROLL_PREFERENCES, Context.MODE_PRIVATE);
        return sharedPreferences.getString(PREF_FAQ_VERSION, "");
    }
    
    /**
     * Returns false both for a stored false and for a key never written;
     * isTermAndCondtionPrefrenceExists tells those two cases apart.
     */
    static boolean getTermAndCondtionUpdated() {
        SharedPreferences sharedPreferences = TillRollSession.getContext()
                .getSharedPreferences(TILLROLL_PREFERENCES, Context.MODE_PRIVATE);
        return sharedPreferences.getBoolean(PREF_T_C_UPDATED, false);
    }
    
    static void setTermAndCondtionUpdated(boolean termAndCondtionUpdated) {
        SharedPreferences sharedPreferences = TillRollSession.getContext()
                .getSharedPreferences(TILLROLL_PREFERENCES, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean(PREF_T_C_UPDATED, termAndCondtionUpdated);
        editor.commit();
    }
    
    /**
     * True once setTermAndCondtionUpdated has stored any value, true or false, under the key;
     * false only while the key is absent.
     */
    static boolean isTermAndCondtionPrefrenceExists() {
        SharedPreferences sharedPreferences = TillRollSession.getContext()
                .getSharedPreferences(TILLROLL_PREFERENCES, Context.MODE_PRIVATE);
        if (sharedPreferences.contains(PREF_T_C_UPDATED)) {
            return true;
        } else {
            return false;
        }
    }


    static void saveFaqVersion(String faqVersin) {
        SharedPreferences sharedPreferences = TillRollSession.getContext()
                .getSharedPreferences(TILLROLL_PREFERENCES, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(PREF_FAQ_VERSION, faqVersin);
        editor.commit();
    }

    /**
     * Reads a caller-chosen key instead of a fixed one; a key that was never saved reads as "0"
     * rather than an empty string.
     */
    static String geHtmlResourceVersion(String resourceType) {
        SharedPreferences sharedPreferences = TillRollSession.getContext()
                .getSharedPreferences(TILLROLL_PREFERENCES, Context.MODE_PRIVATE);
        return sharedPreferences.getString(resourceType, "0");
    }

    /**
     * Writes under the caller's key in the same file as the fixed keys, so a key equal to one of
     * the PREF_ names overwrites that setting.
     */
    static void saveHtmlResourceVersion(String key, String version) {
        SharedPreferences sharedPreferences = TillRollSession.getContext()
                .getSharedPreferences(TILLROLL_PREFERENCES, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(key, version);
        editor.commit();
    }

    static void saveAdId(String adId) {
        SharedPreferences sharedPreferences = TillRollSession.getContext()
                .getSharedPreferences(TILLROLL_PREFERENCES, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(PREF_AD_ID, adId);
        editor.commit();
    }

    static String getAdId() {
        SharedPreferences sharedPreferences = TillRollSession.getContext()
                .getSharedPreferences(TILLROLL_PREFERENCES, Context.MODE_PRIVATE);
        return sharedPreferences.getString(PREF_AD_ID, "");
    }

    /**
     * Returns the path stored by setFilePath, or an empty string.
     */
    public static String getFilePath() {
        SharedPreferences sharedPreferences = TillRollSession.getContext()
                .getSharedPreferences(TILLROLL_PREFERENCES, Context.MODE_PRIVATE);
        return sharedPreferences.getString(PREF_FILE_PATH, "");
    }

    public static void setFilePath(String imagePath) {
        SharedPreferences sharedPreferences = TillRollSession.getContext()
                .getSharedPreferences(TILLROLL_PREFERENCES, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(PREF_FILE_PATH, imagePath);
        editor.commit();
    }

    /**
     * Returns the boolean stored by setInitialBackboneConnectionState; false until it is first
     * set.
     */
    public static boolean getInitialBackboneConnectionState() {
        SharedPreferences sharedPreferences = TillRollSession.getContext()
                .getSharedPreferences(TILLROLL_PREFERENCES, Context.MODE_PRIVATE);
        return sharedPreferences.getBoolean(PREF_BACKBONE, false);
    }

    public static void setInitialBackboneConnectionState(boolean status) {
        SharedPreferences sharedPreferences = TillRollSession.getContext()
                .getSharedPreferences(TILLROLL_PREFERENCES, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean(PREF_BACKBONE, status);
        editor.commit();
    }

}
