package com.weather.channel.weatherwourldapp.helpers;

/**
 * The date patterns offered for DATE_FORMAT. Each is valid for both Joda's DateTimeFormat and
 * SimpleDateFormat.
 */
public class DateFormats {

    public static String[] PATTERNS = {
            "MM/dd/yyyy",
            "dd/MM/yyyy",
            "yyyy/MM/dd",
            "MM-dd-yyyy",
            "dd-MM-yyyy",
            "yyyy-MM-dd",
            "dd.MM.yyyy",
            "MMM d, yyyy",
            "d MMM yyyy",
            "EEE, MMM d, yyyy",
            "EEE, d MMM yyyy"
    };

    /**
     * The radar drawer's items that leave the radar screen.
     */
    public enum NavigationItem {
        HOME,
        MANAGER_LOCATION,
        WEATHER_FORECAST
    }
}
