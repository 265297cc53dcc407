package com.weather.channel.weatherwourldapp.helpers;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;

import com.utility.SharedPreference;

import java.util.Locale;

/**
 * The app language chosen in the drawer: "auto" follows the system, otherwise a code from
 * R.array.key_language_support such as "vi" or "pt-BR".
 */
public class LocaleHelper {

    private static final String KEY_LANGUAGE = "KEY_LANGUAGE";

    /**
     * Puts the chosen language into the context's resources and returns a context whose resources
     * use it. Activities and services pass the result to attachBaseContext; after a configuration
     * change the call alone puts the language back.
     */
    public static Context applyLocale(Context context) {
        Locale locale = toLocale(getLanguage(context));
        Locale.setDefault(locale);
        Resources resources = context.getResources();
        Configuration configuration = new Configuration(resources.getConfiguration());
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1) {
            configuration.locale = locale;
            resources.updateConfiguration(configuration, resources.getDisplayMetrics());
            return context;
        }
        configuration.setLocale(locale);
        resources.updateConfiguration(configuration, resources.getDisplayMetrics());
        return context.createConfigurationContext(configuration);
    }

    public static Locale getLocale(Resources resources) {
        Configuration configuration = resources.getConfiguration();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return configuration.getLocales().get(0);
        }
        return configuration.locale;
    }

    /**
     * "auto" until a language is chosen.
     */
    public static String getLanguage(Context context) {
        return SharedPreference.getString(context, KEY_LANGUAGE, "auto");
    }

    /**
     * Takes effect for contexts created afterwards; the callers restart the app.
     */
    public static void setLanguage(Context context, String language) {
        SharedPreference.setString(context, KEY_LANGUAGE, language);
    }

    private static Locale toLocale(String language) {
        if ("auto".equalsIgnoreCase(language)) {
            return getLocale(Resources.getSystem());
        }
        // "pt-BR" is language pt, country BR.
        String[] parts = language.split("-");
        if (parts.length > 1) {
            return new Locale(parts[0], parts[1]);
        }
        return new Locale(language);
    }
}
