package com.weather.channel.weatherwourldapp.helpers;

import android.app.Activity;
import android.app.ActivityManager;
import android.appwidget.AppWidgetManager;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Build;
import android.os.PowerManager;
import android.os.UserManager;
import android.provider.AlarmClock;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.ContextCompat;
import android.text.Layout;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.bumptech.glide.Glide;
import com.evernote.android.job.JobManager;
import com.google.gson.Gson;
import com.utility.DebugLog;
import com.utility.RuntimePermissions;
import com.utility.SharedPreference;
import com.utility.UtilsLib;
import com.weather.channel.weatherwourldapp.R;
import com.weather.channel.weatherwourldapp.database.ApplicationModules;
import com.weather.channel.weatherwourldapp.database.PreferenceHelper;
import com.weather.channel.weatherwourldapp.models.LiveBackgroundRes;
import com.weather.channel.weatherwourldapp.models.Precipitation;
import com.weather.channel.weatherwourldapp.models.Pressure;
import com.weather.channel.weatherwourldapp.models.WindSpeed;
import com.weather.channel.weatherwourldapp.models.weather.WeatherEntity;
import com.weather.channel.weatherwourldapp.service.LockScreenService;
import com.weather.channel.weatherwourldapp.widgets.WidgetProvider_4x1;
import com.weather.channel.weatherwourldapp.widgets.WidgetProvider_4x2;
import com.weather.channel.weatherwourldapp.widgets.WidgetProvider_4x3;
import com.weather.channel.weatherwourldapp.widgets.transparent.WidgetTransparentProvider_4x1;
import com.weather.channel.weatherwourldapp.widgets.transparent.WidgetTransparentProvider_4x2;
import com.weather.channel.weatherwourldapp.widgets.transparent.WidgetTransparentProvider_4x3;
import com.weather.channel.weatherwourldapp.widgets.transparent.WidgetTransparentProvider_4x4;
import com.weather.channel.weatherwourldapp.widgets.transparent.WidgetTransparentProvider_5x1;
import com.weather.channel.weatherwourldapp.widgets.transparent.WidgetTransparentProvider_5x2;
import com.weather.channel.weatherwourldapp.widgets.transparent.WidgetTransparentProvider_5x3;
import com.weather.channel.weatherwourldapp.widgets.transparent.WidgetTransparentProvider_5x4;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.Normalizer;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

/**
 * Static helpers around the forecast. The server sends °F, mph, inches, hPa and epoch seconds;
 * everything here converts from those units.
 */
public class WeatherFormatter {

    /** The app ships no background videos, so the static backgrounds are used. */
    private static final boolean LIVE_BACKGROUND_ENABLED = false;
    private static final boolean RADAR_DISABLED = false;
    /** The retry ad unit ids (…_retry_1/_2) are used when an ad fails to load. */
    private static final boolean AD_RETRY_ENABLED = true;

    /** Request code MainActivity and the drawers read as the overlay permission result. */
    private static final int REQUEST_OVERLAY_PERMISSION = 1102;

    private static final Class[] WIDGET_PROVIDERS = {
            WidgetProvider_4x1.class, WidgetProvider_4x2.class, WidgetProvider_4x3.class,
            WidgetTransparentProvider_4x1.class, WidgetTransparentProvider_4x2.class,
            WidgetTransparentProvider_4x3.class, WidgetTransparentProvider_4x4.class,
            WidgetTransparentProvider_5x1.class, WidgetTransparentProvider_5x2.class,
            WidgetTransparentProvider_5x3.class, WidgetTransparentProvider_5x4.class};

    /** Server summaries with a translatable text; any other summary is shown as sent. */
    private static final Map<String, Integer> SUMMARIES = new HashMap<>();

    static {
        SUMMARIES.put("Clear", R.string.summary_clear);
        SUMMARIES.put("Partly Cloudy", R.string.summary_partly_cloudy);
        SUMMARIES.put("Mostly Cloudy", R.string.summary_mostly_cloudy);
        SUMMARIES.put("Overcast", R.string.summary_overcast);
        SUMMARIES.put("Foggy", R.string.summary_foggy);
        SUMMARIES.put("Drizzle", R.string.summary_drizzle);
        SUMMARIES.put("Possible Drizzle", R.string.summary_possible_drizzle);
        SUMMARIES.put("Light Rain", R.string.summary_light_rain);
        SUMMARIES.put("Possible Light Rain", R.string.summary_possible_light_rain);
        SUMMARIES.put("Rain", R.string.summary_rain);
        SUMMARIES.put("Heavy Rain", R.string.summary_heavy_rain);
        SUMMARIES.put("Flurries", R.string.summary_flurries);
        SUMMARIES.put("Possible Flurries", R.string.summary_possible_flurries);
        SUMMARIES.put("Light Snow", R.string.summary_light_snow);
        SUMMARIES.put("Snow", R.string.summary_snow);
        SUMMARIES.put("Heavy Snow", R.string.summary_heavy_snow);
        SUMMARIES.put("Light Sleet", R.string.summary_light_sleet);
        SUMMARIES.put("Sleet", R.string.summary_sleet);
        SUMMARIES.put("Breezy", R.string.summary_breezy);
        SUMMARIES.put("Windy", R.string.summary_windy);
        SUMMARIES.put("Humid", R.string.summary_humid);
        SUMMARIES.put("Dry", R.string.summary_dry);
    }

    private static MaterialDialog loadingDialog;

    // *********************************************************************************************
    //                              PARSING
    // *********************************************************************************************

    /**
     * Null when the body is empty or not a forecast.
     */
    public static WeatherEntity parseWeatherEntity(String json) {
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        try {
            return new Gson().fromJson(json, WeatherEntity.class);
        } catch (Exception e) {
            DebugLog.loge(e);
            return null;
        }
    }

    /**
     * Drops a byte order mark and surrounding white space; null stays null.
     */
    public static String formatResponse(String response) {
        if (response == null) {
            return null;
        }
        if (response.startsWith("\uFEFF")) {
            response = response.substring(1);
        }
        return response.trim();
    }

    /**
     * The whole asset as UTF-8 text, or null when it cannot be read.
     */
    public static String loadJsonFromAsset(Context context, String fileName) {
        try {
            InputStream input = context.getAssets().open(fileName);
            ByteArrayOutputStream output = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int read;
            while ((read = input.read(buffer)) != -1) {
                output.write(buffer, 0, read);
            }
            input.close();
            return output.toString("UTF-8");
        } catch (IOException e) {
            DebugLog.loge(e);
            return null;
        }
    }

    /**
     * Lower case, accents removed, punctuation turned into single spaces: "Hà Nội, Việt Nam"
     * gives "ha noi viet nam".
     */
    public static String normalizeSearchKey(String key) {
        if (key == null) {
            return "";
        }
        String text = Normalizer.normalize(key, Normalizer.Form.NFD).replaceAll("\\p{M}", "");
        text = text.replace('đ', 'd').replace('Đ', 'D');
        return text.toLowerCase(Locale.ROOT).replaceAll("[^\\p{L}\\p{N}]+", " ").trim();
    }

    public static boolean isEmpty(List<?> list) {
        return list == null || list.isEmpty();
    }

    /**
     * Milliseconds.
     */
    public static long getCurrentTime() {
        return System.currentTimeMillis();
    }

    // *********************************************************************************************
    //                              CONVERSIONS
    // *********************************************************************************************

    public static double toCelsius(double fahrenheit) {
        return (fahrenheit - 32.0) * 5.0 / 9.0;
    }

    public static double windSpeedToKmh(double mph) {
        return mph * 1.609344;
    }

    public static double windSpeedToMs(double mph) {
        return mph * 0.44704;
    }

    public static double windSpeedToKnot(double mph) {
        return mph * 0.868976;
    }

    public static double windSpeedToFts(double mph) {
        return mph * 5280.0 / 3600.0;
    }

    public static double pressureToMmHg(double hPa) {
        return hPa * 0.750062;
    }

    public static double pressureToInHg(double hPa) {
        return hPa * 0.0295300;
    }

    public static double precipitationToMm(double inch) {
        return inch * 25.4;
    }

    // *********************************************************************************************
    //                              TEXTS
    // *********************************************************************************************

    /**
     * Wind speed (mph) with the unit chosen in settings (km/h when none is stored).
     */
    public static String formatWindSpeed(Context context, double mph) {
        String unit = SharedPreference.getString(context, "WIND_SPEED_UNIT", WindSpeed.Kmh.toString());
        if (unit.equals(WindSpeed.Kmh.toString())) {
            return Math.round(windSpeedToKmh(mph)) + " " + context.getString(R.string.distance_km);
        } else if (unit.equals(WindSpeed.Ms.toString())) {
            return Math.round(windSpeedToMs(mph)) + " " + context.getString(R.string.distance_ms);
        } else if (unit.equals(WindSpeed.Knot.toString())) {
            return Math.round(windSpeedToKnot(mph)) + " " + context.getString(R.string.distance_knot);
        } else if (unit.equals(WindSpeed.Fts.toString())) {
            return Math.round(windSpeedToFts(mph)) + " " + context.getString(R.string.distance_fts);
        }
        return Math.round(mph) + " " + context.getString(R.string.distance_mi);
    }

    /**
     * Pressure (hPa) with the unit chosen in settings (mbar when none is stored).
     */
    public static String formatPressure(Context context, double hPa) {
        String unit = SharedPreference.getString(context, "PRESSURE_UNIT", Pressure.mbar.toString());
        if (unit.equals(Pressure.mmHg.toString())) {
            return Math.round(pressureToMmHg(hPa)) + " " + context.getString(R.string.unit_mmHg);
        } else if (unit.equals(Pressure.inHg.toString())) {
            return Math.round(pressureToInHg(hPa)) + " " + context.getString(R.string.unit_inHg);
        } else if (unit.equals(Pressure.hPa.toString())) {
            return Math.round(hPa) + " " + context.getString(R.string.unit_hPa);
        }
        return Math.round(hPa) + " " + context.getString(R.string.unit_mbar);
    }

    public static String getWindSpeedLabel(Context context, WindSpeed windSpeed) {
        switch (windSpeed) {
            case Mph:
                return context.getString(R.string.distance_mi);
            case Kmh:
                return context.getString(R.string.distance_km);
            case Ms:
                return context.getString(R.string.distance_ms);
            case Knot:
                return context.getString(R.string.distance_knot);
            default:
                return context.getString(R.string.distance_fts);
        }
    }

    public static String getPressureLabel(Context context, Pressure pressure) {
        switch (pressure) {
            case mmHg:
                return context.getString(R.string.unit_mmHg);
            case inHg:
                return context.getString(R.string.unit_inHg);
            case hPa:
                return context.getString(R.string.unit_hPa);
            default:
                return context.getString(R.string.unit_mbar);
        }
    }

    public static String getPrecipitationLabel(Context context, Precipitation precipitation) {
        if (precipitation == Precipitation.in) {
            return context.getString(R.string.unit_in);
        }
        return context.getString(R.string.unit_mm);
    }

    /**
     * Compass point the wind comes from, in 16 steps of 22.5°: 0 gives "N", 100 gives "E".
     */
    public static String getWindDirection(double bearing, Context context) {
        String[] directions = context.getResources().getStringArray(R.array.wind_directions);
        int index = (int) Math.round(bearing / 22.5) % directions.length;
        if (index < 0) {
            index += directions.length;
        }
        return directions[index];
    }

    /**
     * Level of the WHO scale: below 3 low, below 6 moderate, below 8 high, below 11 very high,
     * then extreme.
     */
    public static String getUvIndexLevel(Context context, double uvIndex) {
        if (uvIndex < 3) {
            return context.getString(R.string.uv_level_low);
        } else if (uvIndex < 6) {
            return context.getString(R.string.uv_level_moderate);
        } else if (uvIndex < 8) {
            return context.getString(R.string.uv_level_high);
        } else if (uvIndex < 11) {
            return context.getString(R.string.uv_level_very_high);
        }
        return context.getString(R.string.uv_level_extreme);
    }

    /**
     * "5 (Moderate)": the truncated index and its level.
     */
    public static String formatUvIndex(Context context, double uvIndex) {
        return (int) uvIndex + " (" + getUvIndexLevel(context, uvIndex) + ")";
    }

    /**
     * The phase is the lunation fraction: 0 new, 0.25 first quarter, 0.5 full, 0.75 last quarter.
     */
    public static String getMoonPhaseName(double moonPhase, Context context) {
        int[] names = {R.string.moon_phase_new, R.string.moon_phase_waxing_crescent,
                R.string.moon_phase_first_quarter, R.string.moon_phase_waxing_gibbous,
                R.string.moon_phase_full, R.string.moon_phase_waning_gibbous,
                R.string.moon_phase_last_quarter, R.string.moon_phase_waning_crescent};
        return context.getString(names[getMoonPhaseIndex(moonPhase)]);
    }

    /**
     * "snow" and "sleet" have their own names; no type or "rain" reads as rain.
     */
    public static String getPrecipTypeName(Context context, String precipType) {
        if ("snow".equalsIgnoreCase(precipType)) {
            return context.getString(R.string.precip_type_snow);
        } else if ("sleet".equalsIgnoreCase(precipType)) {
            return context.getString(R.string.precip_type_sleet);
        }
        return context.getString(R.string.precip_type_rain);
    }

    /**
     * The server's English summary in the app's language; a summary without a translation is
     * returned unchanged.
     */
    public static String translateSummary(String summary, Context context) {
        if (summary == null) {
            return null;
        }
        Integer resId = SUMMARIES.get(summary.trim());
        return resId != null ? context.getString(resId) : summary;
    }

    /**
     * First letter upper-cased, as language names are listed: "français" gives "Français".
     */
    public static String capitalize(String text) {
        if (TextUtils.isEmpty(text)) {
            return text;
        }
        return text.substring(0, 1).toUpperCase(Locale.getDefault()) + text.substring(1);
    }

    /**
     * Language spoken in the country with this ISO code ("vn" gives "vi", "fr" gives "fr"); "en"
     * when none is known. Before Android 7 it is the first locale of that country.
     */
    public static String resolveLanguageCode(Context context, String countryCode) {
        if (!TextUtils.isEmpty(countryCode) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            String language = android.icu.util.ULocale.addLikelySubtags(new android.icu.util.ULocale("und_" + countryCode.toUpperCase(Locale.US))).getLanguage();
            return TextUtils.isEmpty(language) || language.equals("und") ? "en" : language;
        }
        if (!TextUtils.isEmpty(countryCode)) {
            for (Locale locale : Locale.getAvailableLocales()) {
                if (countryCode.equalsIgnoreCase(locale.getCountry()) && !TextUtils.isEmpty(locale.getLanguage())) {
                    return locale.getLanguage();
                }
            }
        }
        return "en";
    }

    // *********************************************************************************************
    //                              DATES
    // *********************************************************************************************

    /**
     * Milliseconds formatted in the given time zone id with a SimpleDateFormat pattern.
     */
    public static String formatTime(long timeMillis, String timeZoneId, String pattern) {
        SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.getDefault());
        format.setTimeZone(TimeZone.getTimeZone(timeZoneId));
        return format.format(new Date(timeMillis));
    }

    /**
     * As above, in the device's time zone.
     */
    public static String formatTime(long timeMillis, String pattern) {
        return formatTime(timeMillis, TimeZone.getDefault().getID(), pattern);
    }

    /**
     * Full day name ("Monday") of a time in seconds, in the given time zone id.
     */
    public static String formatDayName(long timeSeconds, String timeZoneId, Context context) {
        long timeMillis = timeSeconds * 1000L;
        int offset = TimeZone.getTimeZone(timeZoneId).getOffset(timeMillis);
        return DateFormatter.formatDateLocalized(context, timeMillis, offset, "EEEE");
    }

    /**
     * Short day name and the date in the chosen date format, in the given time zone id, e.g.
     * "Mon, Jun 12, 2023". The day is not repeated when the date already starts with it.
     */
    public static String getDayAndDate(long timeSeconds, String timeZoneId, Context context) {
        long timeMillis = timeSeconds * 1000L;
        int offset = TimeZone.getTimeZone(timeZoneId).getOffset(timeMillis);
        String day = DateFormatter.formatDateLocalized(context, timeMillis, offset, "EEE");
        String date = DateFormatter.formatDateInZone(context, timeMillis, timeZoneId);
        StringBuilder builder = new StringBuilder();
        if (!date.startsWith(day)) {
            builder.append(day).append(", ");
        }
        builder.append(date);
        return builder.toString().trim();
    }

    /**
     * The date pattern chosen in settings, or the system's when "System" is chosen.
     */
    public static String getDateFormat(Context context) {
        String dateFormat = SharedPreference.getString(context, "DATE_FORMAT", "");
        if (!dateFormat.isEmpty() && !dateFormat.equalsIgnoreCase("SYSTEM_DATE_FORMAT")) {
            return dateFormat;
        }
        dateFormat = Settings.System.getString(context.getContentResolver(), Settings.System.DATE_FORMAT);
        if (!TextUtils.isEmpty(dateFormat)) {
            return dateFormat;
        }
        java.text.DateFormat systemFormat = android.text.format.DateFormat.getMediumDateFormat(context);
        return systemFormat instanceof SimpleDateFormat ? ((SimpleDateFormat) systemFormat).toPattern() : "";
    }

    public static String getTimePattern(Context context) {
        return isTimeFormat12h(context) ? "hh:mm a" : "HH:mm";
    }

    // *********************************************************************************************
    //                              DRAWABLES
    // *********************************************************************************************

    /**
     * Condition image for a forecast icon key ("clear-day", "rain", ...).
     */
    public static int getWeatherIcon(String icon) {
        return getWeatherIcon("", icon, true);
    }

    /**
     * A summary containing "Humid" shows the humidity image; large picks the bigger image.
     */
    public static int getWeatherIcon(String summary, String icon, boolean large) {
        if (summary != null && summary.contains("Humid")) {
            return R.drawable.humidity;
        }
        String key = icon == null ? "" : icon;
        switch (key) {
            case "clear-day":
                return large ? R.drawable.ic_weather_clear_day_large : R.drawable.ic_weather_clear_day;
            case "clear-night":
                return large ? R.drawable.ic_weather_clear_night_large : R.drawable.ic_weather_clear_night;
            case "rain":
                return large ? R.drawable.ic_weather_rain_large : R.drawable.ic_weather_rain;
            case "snow":
                return large ? R.drawable.ic_weather_snow_large : R.drawable.ic_weather_snow;
            case "sleet":
                return large ? R.drawable.ic_weather_sleet_large : R.drawable.ic_weather_sleet;
            case "wind":
                return large ? R.drawable.ic_weather_wind_large : R.drawable.ic_weather_wind;
            case "fog":
                return large ? R.drawable.ic_weather_fog_large : R.drawable.ic_weather_fog;
            case "cloudy":
                return large ? R.drawable.ic_weather_cloudy_large : R.drawable.ic_weather_cloudy;
            case "partly-cloudy-day":
                return large ? R.drawable.ic_weather_partly_cloudy_day_large : R.drawable.ic_weather_partly_cloudy_day;
            case "partly-cloudy-night":
                return large ? R.drawable.ic_weather_partly_cloudy_night_large : R.drawable.ic_weather_partly_cloudy_night;
            default:
                return large ? R.drawable.ic_weather_unknown_large : R.drawable.ic_weather_unknown;
        }
    }

    /**
     * "snow" and "sleet" have their own image; no type or "rain" shows rain.
     */
    public static int getPrecipIcon(String precipType) {
        if ("snow".equalsIgnoreCase(precipType)) {
            return R.drawable.ic_precip_snow;
        } else if ("sleet".equalsIgnoreCase(precipType)) {
            return R.drawable.ic_precip_sleet;
        }
        return R.drawable.ic_precip_rain;
    }

    public static int getMoonPhaseIcon(double moonPhase) {
        int[] icons = {R.drawable.ic_moon_new, R.drawable.ic_moon_waxing_crescent,
                R.drawable.ic_moon_first_quarter, R.drawable.ic_moon_waxing_gibbous,
                R.drawable.ic_moon_full, R.drawable.ic_moon_waning_gibbous,
                R.drawable.ic_moon_last_quarter, R.drawable.ic_moon_waning_crescent};
        return icons[getMoonPhaseIndex(moonPhase)];
    }

    /**
     * Nearest of the eight named phases, 0 (new) to 7 (waning crescent).
     */
    private static int getMoonPhaseIndex(double moonPhase) {
        int index = (int) Math.round(moonPhase * 8) % 8;
        return index < 0 ? index + 8 : index;
    }

    /**
     * Full-screen background for a forecast icon key; "ADD_LOCATION_BACKGROUND" gives the search
     * background and any other key ("DEFAULT_BACKGROUND", "") the default one.
     */
    public static int getBackgroundRes(String key) {
        String name = key == null ? "" : key;
        switch (name) {
            case "clear-day":
                return R.drawable.bg_weather_clear_day;
            case "clear-night":
                return R.drawable.bg_weather_clear_night;
            case "rain":
                return R.drawable.bg_weather_rain;
            case "snow":
                return R.drawable.bg_weather_snow;
            case "sleet":
                return R.drawable.bg_weather_sleet;
            case "wind":
                return R.drawable.bg_weather_wind;
            case "fog":
                return R.drawable.bg_weather_fog;
            case "cloudy":
                return R.drawable.bg_weather_cloudy;
            case "partly-cloudy-day":
                return R.drawable.bg_weather_partly_cloudy_day;
            case "partly-cloudy-night":
                return R.drawable.bg_weather_partly_cloudy_night;
            case "ADD_LOCATION_BACKGROUND":
                return R.drawable.bg_search_location;
            default:
                return R.drawable.bg1;
        }
    }

    /**
     * The default background.
     */
    public static int getBackgroundRes() {
        return getBackgroundRes("DEFAULT_BACKGROUND");
    }

    /**
     * Colour value and video for the live background of a key; null for a key that has none.
     * No video ships with the app, so the video id is 0 (and live backgrounds are off).
     */
    public static LiveBackgroundRes getLiveBackgroundRes(String key, Context context) {
        int colorRes;
        String name = key == null ? "" : key;
        switch (name) {
            case "clear-day":
                colorRes = R.color.color_bg_clear_day;
                break;
            case "clear-night":
                colorRes = R.color.color_bg_clear_night;
                break;
            case "rain":
                colorRes = R.color.color_bg_rain;
                break;
            case "snow":
                colorRes = R.color.color_bg_snow;
                break;
            case "sleet":
                colorRes = R.color.color_bg_sleet;
                break;
            case "wind":
                colorRes = R.color.color_bg_wind;
                break;
            case "fog":
                colorRes = R.color.color_bg_fog;
                break;
            case "cloudy":
                colorRes = R.color.color_bg_cloudy;
                break;
            case "partly-cloudy-day":
            case "DEFAULT_BACKGROUND":
                colorRes = R.color.color_bg_partly_cloudy_day;
                break;
            case "partly-cloudy-night":
                colorRes = R.color.color_bg_partly_cloudy_night;
                break;
            default:
                return null;
        }
        return new LiveBackgroundRes(ContextCompat.getColor(context, colorRes), 0);
    }

    public static void loadBackground(Context context, int drawableRes, ImageView imageView) {
        Glide.with(context).load(drawableRes).into(imageView);
    }

    // *********************************************************************************************
    //                              SETTINGS
    // *********************************************************************************************

    /**
     * The preference is stored as the string "true" or "false".
     */
    public static boolean isFahrenheit(Context context) {
        return Boolean.parseBoolean(PreferenceHelper.getStringKey("KEY_FAHRENHEIT_TEMPERATURE", context));
    }

    /**
     * The preference is stored as the string "true" or "false".
     */
    public static boolean isTimeFormat12h(Context context) {
        return Boolean.parseBoolean(PreferenceHelper.getStringKey("KEY_FORMAT_TIME_12H", context));
    }

    public static boolean isOngoingNotificationEnabled(Context context) {
        return PreferenceHelper.getBooleanSPR("KEY_NOTIFICATION_ONGOING", context);
    }

    /**
     * Whether the daily notification jobs are on.
     */
    public static boolean isDailyNotificationEnabled(Context context) {
        return PreferenceHelper.getBooleanSPR("KEY_DAILY_NOTIFICATION", context);
    }

    /**
     * True while at least one app widget is placed, since widgets are updated in the background.
     */
    public static boolean isBackgroundUpdateEnabled(Context context) {
        AppWidgetManager manager = AppWidgetManager.getInstance(context);
        for (Class provider : WIDGET_PROVIDERS) {
            if (manager.getAppWidgetIds(new ComponentName(context, provider)).length > 0) {
                return true;
            }
        }
        return false;
    }

    public static boolean isCurrentLocationEnabled(Context context) {
        return PreferenceHelper.getBooleanSPR("KEY_CURRENT_LOCATION", context);
    }

    /**
     * Without the current location the notification follows the first saved place.
     */
    public static boolean isFirstLocationNotification(Context context) {
        return !isCurrentLocationEnabled(context);
    }

    /**
     * Whether found places keep their whole address instead of the short "city, country" form.
     */
    public static boolean isFullAddress(Context context) {
        return PreferenceHelper.getBooleanSPR("KEY_FULL_ADDRESS", context);
    }

    public static boolean isLiveBackgroundEnabled() {
        return LIVE_BACKGROUND_ENABLED;
    }

    public static boolean isRadarDisabled() {
        return RADAR_DISABLED;
    }

    public static boolean isAdRetryEnabled() {
        return AD_RETRY_ENABLED;
    }

    public static void setDetailScreenShown(Context context, boolean shown) {
        SharedPreference.setBoolean(context, "KEY_DETAIL_SCREEN_SHOWN", shown);
    }

    // *********************************************************************************************
    //                              SYSTEM
    // *********************************************************************************************

    public static boolean isNetworkAvailable(Context context) {
        return UtilsLib.isNetworkConnect(context);
    }

    /**
     * Draw-over-other-apps permission; always granted below Android 6.
     */
    public static boolean hasOverlayPermission(Context context) {
        return RuntimePermissions.checkOverlayPermission(context);
    }

    /**
     * Whether GPS or network location is switched on.
     */
    public static boolean isLocationEnabled(Context context) {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        return manager != null && (manager.isProviderEnabled(LocationManager.GPS_PROVIDER)
                || manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER));
    }

    public static boolean isScreenOn(Context context) {
        PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT_WATCH) {
            return powerManager.isInteractive();
        }
        return powerManager.isScreenOn();
    }

    /**
     * Whether a task of the package (an open screen) exists.
     */
    public static boolean isAppRunning(Context context, String packageName) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningTaskInfo task : manager.getRunningTasks(Integer.MAX_VALUE)) {
            if (task.baseActivity != null && packageName.equals(task.baseActivity.getPackageName())) {
                return true;
            }
        }
        return false;
    }

    public static boolean isBatteryOptimizationIgnored(Context context) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return true;
        }
        PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        return powerManager.isIgnoringBatteryOptimizations(context.getPackageName());
    }

    /**
     * False when the user restricted the app's background work (Android 9 and later).
     */
    public static boolean isBackgroundAccessAllowed(Context context) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
            return true;
        }
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        return !manager.isBackgroundRestricted();
    }

    public static boolean isPowerSaverDisabled(Context context) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            return true;
        }
        PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        return !powerManager.isPowerSaveMode();
    }

    /**
     * Whether the periodic ongoing-notification job is scheduled.
     */
    public static boolean isJobScheduled(Context context) {
        return !JobManager.instance().getAllJobRequestsForTag("job_ongoing_notification_tag").isEmpty();
    }

    /**
     * Widgets read the app's preferences, which can be read only once the user has unlocked the
     * device after a restart.
     */
    public static boolean canUpdateWidgets(Context context) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            return true;
        }
        UserManager userManager = (UserManager) context.getSystemService(Context.USER_SERVICE);
        return userManager.isUserUnlocked();
    }

    public static boolean isTextTruncated(TextView textView) {
        Layout layout = textView.getLayout();
        if (layout == null) {
            return false;
        }
        int lines = layout.getLineCount();
        return lines > 0 && layout.getEllipsisCount(lines - 1) > 0;
    }

    // *********************************************************************************************
    //                              ACTIONS
    // *********************************************************************************************

    /**
     * Opens the overlay permission screen; the result comes back as request 1102.
     */
    public static void requestOverlayPermission(Activity activity) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return;
        }
        Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                Uri.parse("package:" + activity.getPackageName()));
        activity.startActivityForResult(intent, REQUEST_OVERLAY_PERMISSION);
    }

    /**
     * Asks for the location permission when it is not granted yet.
     */
    public static void requestLocationPermission(Context context) {
        if (!RuntimePermissions.checkAccessLocationPermission(context)) {
            RuntimePermissions.requestLocationPermission(context);
        }
    }

    /**
     * Redraws every placed widget of the app (their providers get APPWIDGET_UPDATE).
     */
    public static void refreshWidgets(Context context) {
        AppWidgetManager manager = AppWidgetManager.getInstance(context);
        for (Class provider : WIDGET_PROVIDERS) {
            int[] ids = manager.getAppWidgetIds(new ComponentName(context, provider));
            if (ids.length == 0) {
                continue;
            }
            Intent intent = new Intent(context, provider);
            intent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
            intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, ids);
            context.sendBroadcast(intent);
        }
    }

    /**
     * Makes the widget's hourly and daily lists load their rows again.
     */
    public static void notifyListChanged(Context context, int appWidgetId) {
        AppWidgetManager manager = AppWidgetManager.getInstance(context);
        manager.notifyAppWidgetViewDataChanged(appWidgetId, R.id.widget_hourly_list);
        manager.notifyAppWidgetViewDataChanged(appWidgetId, R.id.widget_daily_list);
    }

    /**
     * The main screen reloads the list on the location broadcast (one without DETECT_LOCATION),
     * and the widgets are redrawn.
     */
    public static void notifyAddressListChanged(Context context) {
        context.sendBroadcast(new Intent("com.weather.channel.weatherwourldappBROADCAST_LOCATION_SERVICE_ACTION"));
        refreshWidgets(context);
    }

    /**
     * The current place has moved: the weather kept for it was fetched for the old place, so it is
     * dropped, and the screens and widgets fetch the new place's.
     */
    public static void onCurrentAddressChanged(Context context) {
        ApplicationModules.getInstance().removeWeatherData(context, "CURRENT_ADDRESS");
        refreshWidgets(context);
    }

    /**
     * Stops the lock screen overlay; the setting is left as it is.
     */
    public static void disableLockScreen(Context context) {
        context.stopService(new Intent(context, LockScreenService.class));
    }

    public static void openCalendarApp(Context context) {
        Intent intent = Intent.makeMainSelectorActivity(Intent.ACTION_MAIN, Intent.CATEGORY_APP_CALENDAR);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            DebugLog.loge(e);
        }
    }

    public static void openAlarmApp(Context context) {
        Intent intent = new Intent(AlarmClock.ACTION_SHOW_ALARMS);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            DebugLog.loge(e);
        }
    }

    public static void addFragment(FragmentManager fragmentManager, String tag, Fragment fragment, int containerId) {
        fragmentManager.beginTransaction().replace(containerId, fragment, tag).commit();
    }

    // *********************************************************************************************
    //                              DIALOGS
    // *********************************************************************************************

    /**
     * A "please wait" progress dialog, built but not shown.
     */
    public static MaterialDialog createDialog(Activity activity) {
        return new MaterialDialog.Builder(activity)
                .content(R.string.lbl_please_wait)
                .progress(true, 0)
                .cancelable(false)
                .build();
    }

    /**
     * One loading dialog at a time; hideLoadingDialog closes it.
     */
    public static void showLoadingDialog(Context context, String message) {
        hideLoadingDialog();
        loadingDialog = new MaterialDialog.Builder(context)
                .content(message)
                .progress(true, 0)
                .cancelable(false)
                .show();
    }

    public static void hideLoadingDialog() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
        loadingDialog = null;
    }

    /**
     * Sizes a dialog's content view to a percentage of the screen; a percentage of 0 or less
     * wraps the content.
     */
    public static void sizeDialog(Context context, View view, int widthPercent, int heightPercent) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        ViewGroup.LayoutParams params = view.getLayoutParams();
        if (params == null) {
            params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        params.width = widthPercent > 0 ? metrics.widthPixels * widthPercent / 100 : ViewGroup.LayoutParams.WRAP_CONTENT;
        params.height = heightPercent > 0 ? metrics.heightPixels * heightPercent / 100 : ViewGroup.LayoutParams.WRAP_CONTENT;
        view.setLayoutParams(params);
    }
}
