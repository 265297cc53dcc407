package com.weather.channel.weatherwourldapp.database;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.google.gson.Gson;

import java.lang.reflect.Type;

/**
 * Typed access to the app's default SharedPreferences; objects are kept as Gson JSON. Some keys
 * are written as booleans and read as text, or the other way round (KEY_LOCK_SCREEN,
 * KEY_NOTIFICATION_ONGOING, KEY_DAILY_NOTIFICATION), so the boolean and string readers each accept
 * both kinds of stored value: true is the same as "true".
 */
public class PreferenceHelper {
    private static final String KEY_RADAR_TYPE = "KEY_RADAR_TYPE";

    private static SharedPreferences prefs(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    /**
     * The stored value, whatever its type, or null.
     */
    private static Object read(String key, Context context) {
        return prefs(context).getAll().get(key);
    }

    /**
     * False when the key is unset; a stored string counts as true only if it reads "true" in any
     * letter case.
     */
    public static boolean getBooleanSPR(String key, Context context) {
        return getBoolean(context, key, false);
    }

    public static void saveBooleanSPR(String key, boolean value, Context context) {
        prefs(context).edit().putBoolean(key, value).apply();
    }

    /**
     * The stored value as text ("true"/"false" for a stored boolean), or null when unset.
     */
    public static String getStringKey(String key, Context context) {
        Object value = read(key, context);
        return value == null ? null : String.valueOf(value);
    }

    public static void saveStringSPR(String key, String value, Context context) {
        prefs(context).edit().putString(key, value).apply();
    }

    /**
     * The object stored under key, decoded as type, or null when unset.
     */
    public static Object getObjectSPR(String key, Type type, Context context) {
        String json = prefs(context).getString(key, null);
        return json == null ? null : new Gson().fromJson(json, type);
    }

    public static void saveObjectSPR(Object value, String key, Context context) {
        prefs(context).edit().putString(key, new Gson().toJson(value)).apply();
    }

    /**
     * 0 when unset.
     */
    public static int getIntSPR(String key, Context context) {
        return prefs(context).getInt(key, 0);
    }

    public static void saveIntSPR(String key, int value, Context context) {
        prefs(context).edit().putInt(key, value).apply();
    }

    public static boolean getBoolean(Context context, String key, boolean defaultValue) {
        Object value = read(key, context);
        if (value == null) {
            return defaultValue;
        }
        return value instanceof Boolean ? (Boolean) value : Boolean.parseBoolean(String.valueOf(value));
    }

    public static void saveBoolean(Context context, String key, boolean value) {
        saveBooleanSPR(key, value, context);
    }

    /**
     * Whether the user turned the lock screen on (KEY_LOCK_SCREEN).
     */
    public static boolean isLockScreenEnabled(Context context) {
        return getBooleanSPR("KEY_LOCK_SCREEN", context);
    }

    /**
     * The selected radar layer key, "" when none was chosen yet.
     */
    public static String getRadarType(Context context) {
        return prefs(context).getString(KEY_RADAR_TYPE, "");
    }

    public static void setRadarType(Context context, String radarType) {
        prefs(context).edit().putString(KEY_RADAR_TYPE, radarType).apply();
    }
}
