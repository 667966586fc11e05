/*
 * Static wrappers over the app's default SharedPreferences, each fetched again on every call. The
 * User variants build a per-user key by appending an underscore and the id from UserCache, then
 * delegate to the plain variant, so values saved for one user are not seen under another user's
 * id. Every write goes through its own editor and commit, which stores the value before returning
 * and reports success as a boolean.
 */
package com.elrebex.design.util;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.elrebex.design.DesignApplication;
import com.elrebex.base.user.UserCache;

public class PrefsUtils {

    public static boolean containsKey(String key) {
        SharedPreferences sharedPreference = getPrefs();
        return sharedPreference.contains(key);
    }

    public static boolean containsUserKey(String key) {
        // Per-user key format: key "theme" with user id 42 becomes "theme_42". The same format is
        // used by every User method, so reads and writes for one user match.
        return containsKey(String.format("%s_%s", key, UserCache.getInstance().getUserId()));
    }

    public static boolean getBoolean2(String key, boolean defaultVal) {
        SharedPreferences sharedPreference = getPrefs();
        return sharedPreference.getBoolean(key, defaultVal);
    }

    public static boolean getUserBoolean(String key, boolean defaultVal) {
        return getBoolean2(String.format("%s_%s", key, UserCache.getInstance().getUserId()), defaultVal);
    }

    public static SharedPreferences getPrefs() {
        // Always the default preferences file of the application context, so these values are
        // shared with any other code that reads the default preferences.
        return PreferenceManager.getDefaultSharedPreferences(DesignApplication.getAppContext());
    }

    public static int getInt2(String key, int defaultVal) {
        SharedPreferences sharedPreference = getPrefs();
        return sharedPreference.getInt(key, defaultVal);
    }

    public static int getUserInt(String key, int defaultVal) {
        return getInt2(String.format("%s_%s", key, UserCache.getInstance().getUserId()), defaultVal);
    }

    public static long getLong2(String key, long defaultVal) {
        SharedPreferences sharedPreference = getPrefs();
        return sharedPreference.getLong(key, defaultVal);
    }

    public static long getUserLong(String key, long defaultVal) {
        return getLong2(String.format("%s_%s", key, UserCache.getInstance().getUserId()), defaultVal);
    }

    public static String getString2(String key, String defaultVal) {
        SharedPreferences sharedPreference = getPrefs();
        // Unlike the other getters, this one has no per-user counterpart, so DeviceUtils stores
        // PREF_DEVICE_ID under the plain key.
        return sharedPreference.getString(key, defaultVal);
    }

    public static boolean putBoolean(String key, boolean val) {
        SharedPreferences sharedPreference = getPrefs();
        SharedPreferences.Editor editor = sharedPreference.edit();
        editor.putBoolean(key, val);
        // commit writes to disk before returning and returns false if the write failed. That makes
        // the result usable, but the call blocks the calling thread while it writes.
        return editor.commit();
    }

    public static boolean putUserBoolean(String key, boolean val) {
        return putBoolean(String.format("%s_%s", key, UserCache.getInstance().getUserId()), val);
    }

    public static boolean putInt(String key, int value) {

        SharedPreferences sharedPreference = getPrefs();
        SharedPreferences.Editor editor = sharedPreference.edit();
        editor.putInt(key, value);
        return editor.commit();
    }

    public static boolean putUserInt(String key, int value) {
        return putInt(String.format("%s_%s", key, UserCache.getInstance().getUserId()), value);
    }

    public static boolean putLong(String key, long value) {

        SharedPreferences sharedPreference = getPrefs();
        SharedPreferences.Editor editor = sharedPreference.edit();
        editor.putLong(key, value);
        return editor.commit();
    }

    public static boolean putUserLong(String key, long value) {
        return putLong(String.format("%s_%s", key, UserCache.getInstance().getUserId()), value);
    }

    public static boolean putString(String key, String value) {

        SharedPreferences sharedPreference = getPrefs();
        SharedPreferences.Editor editor = sharedPreference.edit();
        editor.putString(key, value);
        // Storing null through SharedPreferences removes the key, so a later getString2 returns
        // its default.
        return editor.commit();
    }

    public static boolean remove(String key) {

        SharedPreferences sharedPreference = getPrefs();
        SharedPreferences.Editor editor = sharedPreference.edit();
        editor.remove(key);
        // Commits even when the key was absent; the return value reflects the write, not whether
        // the key existed.
        return editor.commit();
    }
}
