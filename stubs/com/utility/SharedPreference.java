// Local stand-in for the private com.utility library (not served by any registry);
// written from this project's calls: typed get/set over the app's default SharedPreferences file.
package com.utility;

import android.content.Context;
import android.content.SharedPreferences;

public class SharedPreference {

    /** Mode used to open the preferences file; chosen once at application start. */
    public enum PreferenceMode {
        MODE_PRIVATE(Context.MODE_PRIVATE),
        MODE_MULTI_PROCESS(Context.MODE_MULTI_PROCESS);

        private final int flag;

        PreferenceMode(int flag) {
            this.flag = flag;
        }

        public int getFlag() {
            return flag;
        }
    }

    private static PreferenceMode mode = PreferenceMode.MODE_PRIVATE;

    public static void setPreferenceMode(Context context, PreferenceMode preferenceMode) {
        mode = preferenceMode != null ? preferenceMode : PreferenceMode.MODE_PRIVATE;
    }

    /** The same file PreferenceManager.getDefaultSharedPreferences uses, opened with the chosen mode. */
    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(context.getPackageName() + "_preferences", mode.getFlag());
    }

    public static String getString(Context context, String key, String defValue) {
        if (context == null) {
            return defValue;
        }
        return prefs(context).getString(key, defValue);
    }

    public static void setString(Context context, String key, String value) {
        if (context == null) {
            return;
        }
        prefs(context).edit().putString(key, value).apply();
    }

    public static boolean getBoolean(Context context, String key, boolean defValue) {
        if (context == null) {
            return defValue;
        }
        return prefs(context).getBoolean(key, defValue);
    }

    public static void setBoolean(Context context, String key, boolean value) {
        if (context == null) {
            return;
        }
        prefs(context).edit().putBoolean(key, value).apply();
    }

    public static int getInt(Context context, String key, int defValue) {
        if (context == null) {
            return defValue;
        }
        return prefs(context).getInt(key, defValue);
    }

    public static void setInt(Context context, String key, int value) {
        if (context == null) {
            return;
        }
        prefs(context).edit().putInt(key, value).apply();
    }

    public static float getFloat(Context context, String key, float defValue) {
        if (context == null) {
            return defValue;
        }
        return prefs(context).getFloat(key, defValue);
    }

    public static void setFloat(Context context, String key, float value) {
        if (context == null) {
            return;
        }
        prefs(context).edit().putFloat(key, value).apply();
    }
}
