/*
 * Wraps the app's default SharedPreferences in static methods for login tokens, user details,
 * per-survey strings and per-user settings. initConfigFetcher must run first, because every other
 * method uses the static prefs it assigns and throws NullPointerException while prefs is null.
 * Most keys are fixed strings, but several methods use a caller-supplied value such as a survey
 * name, mobile number, device ID or user ID as the key itself. Writes use either commit, which
 * blocks until the value is on disk, or apply, which updates memory at once and writes to disk in
 * the background.
 */
package org.zalvelor.surveymanager.preference;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import org.zalvelor.surveymanager.model.Profile;
import org.zalvelor.surveymanager.utils.AppUtil;

public class AppPreference {
    private static SharedPreferences prefs;
    private static Context mContext;

    /**
     * Returns whether a SharedPreferences instance was obtained.
     */
    public static boolean initConfigFetcher(Context context) {
        mContext = context;
        prefs = PreferenceManager.getDefaultSharedPreferences(context);
        return prefs != null;
    }

    public static void saveFirebaseUserToken(String token) {
        prefs.edit()
                .putString("token", token)
                .commit();
    }

    public static void saveCognitoUserToken(String token) {
        prefs.edit()
                .putString("key", token)
                .commit();
    }

    /**
     * The survey string itself is the key, so getlist called with the same string reads this value
     * back.
     */
    public static void savelist(String list, String survey) {
        prefs.edit()
                .putString(survey, list)
                .commit();
    }

    public static void saveanomaly(String anomaly, String survey) {
        prefs.edit()
                .putString(survey, anomaly)
                .commit();
    }


    public static void savecascade(String cascade, String survey) {
        prefs.edit()
                .putString(survey, cascade)
                .commit();
    }

    /**
     * Stores the sub under key "SUB", where getsub reads it.
     */
    public static void savesub(String sub) {
        prefs.edit().putString("SUB", sub).commit();
    }

    /**
     * Keyed by the bare mobNumber; getLastSyncedOn reads it back with the same argument.
     */
    public static void saveLastSyncedOn(String time, String mobNumber) {
        prefs.edit().putString(mobNumber, time).commit();
    }

    public static void saveadminID(String adminID, String mobNumber) {
        prefs.edit().putString(mobNumber, adminID).commit();
    }

    /**
     * The key is the userID followed by "version", so user "u1" gives "u1version".
     */
    public static void savelatestVersion(String userID, String version) {
        String key = String.format("%s%s", userID, "version");
        prefs.edit().putString(key, version).apply();
    }

    /**
     * Returns "v0" when no version has been saved for this user.
     */
    public static String getlatestVersion(String userID) {
        String key = String.format("%s%s", userID, "version");
        return prefs.getString(key, "v0");
    }

    public static String getadminID(String mobNumber) {
        return prefs.getString(mobNumber, null);
    }

    public static String getSuperAdminID(String deviceId) {
        return prefs.getString(deviceId, null);
    }

    public static String getSuperAdminName(String deviceId) {
        return prefs.getString(deviceId, null);
    }

    /**
     * The bare deviceId is the key, which getSuperAdminID reads back.
     */
    public static void saveSuperAdminID(String deviceId, String superAdminID) {
        prefs.edit().putString(deviceId, superAdminID).commit();
    }

    public static void saveSuperAdminName(String deviceId, String superAdminName) {
        prefs.edit().putString(deviceId, superAdminName).commit();
    }

    public static String getLastSyncedOn(String mobNumber) {
        return prefs.getString(mobNumber, null);
    }

    public static String getsub() {
        return prefs.getString("SUB", null);
    }

    /**
     * Removes only the "key" entry written by saveCognitoUserToken; the Firebase token, mail,
     * profile and every other entry remain.
     */
    public static void logout() {
        prefs.edit().remove("key").commit();
    }

    public static String getlist(String survey) {
        return prefs.getString(survey, null);
    }

    public static String getanomaly(String key) {
        return prefs.getString(key, null);
    }

    public static String getFirebaseUserToken() {
        return prefs.getString("token", null);
    }

    public static String getCognitoUserToken() {
        return prefs.getString("key", null);
    }

    public static void saveUserMail(String mail) {
        prefs.edit().putString("mail", mail).commit();
    }

    public static String getUserMail() {
        return prefs.getString("mail", null);
    }

    public static String getcascade(String key) {
        return prefs.getString(key, null);
    }

    public static void saveUserProfile(String json) {
        prefs.edit()
                .putString("profile", json)
                .apply();
    }

    /**
     * Passes the JSON stored by saveUserProfile, or null when nothing has been stored, to
     * AppUtil.parseJson.
     */
    public static Profile getUserProfile() {
        return AppUtil.parseJson(prefs.getString("profile", null), Profile.class);
    }

    public static String getCreatedAt(String userId) {
        return prefs.getString(userId, null);
    }

    public static void saveUserCreatedAt(String createdAt, String userId) {
        prefs.edit().putString(userId, createdAt).commit();
    }

    /**
     * Defaults to true, so auto refresh counts as enabled for a user until setAutoRefreshState
     * stores false.
     */
    public static boolean getAutoRefreshState(String userId) {
        return prefs.getBoolean(userId, true);
    }

    public static void setAutoRefreshState(String userId, boolean enableAutoRefresh) {
        prefs.edit().putBoolean(userId, enableAutoRefresh).apply();
    }

    /**
     * Written with apply, so getSessionID called right afterwards already sees the new value in
     * memory even before the disk write finishes.
     */
    public static void setSessionID(String session_id) {
        prefs.edit().putString("session_id", session_id).apply();
    }

    public static String getSessionID() {
        return prefs.getString("session_id", null);
    }
}
