/*
 * Maps a forecast icon key to its widget background drawable, with a default for anything
 * unrecognised.
 */
package com.weather.channel.weatherwourldapp.helpers;

import com.weather.channel.weatherwourldapp.R;

public class ThemeUtils {

    /**
     * The widget background for a forecast icon key ("clear-day", "rain", ...). An empty, null or
     * unknown key gives the default background.
     */
    public static int getBackgroundResource(String icon) {
        // Null becomes the empty string first, because a switch on a null String throws
        // NullPointerException; the empty string then reaches the default case.
        switch (icon == null ? "" : icon) {
            case "clear-day":
                return R.drawable.widget_bg_clear_day;
            case "clear-night":
                return R.drawable.widget_bg_clear_night;
            case "partly-cloudy-day":
                return R.drawable.widget_bg_partly_cloudy_day;
            case "partly-cloudy-night":
                return R.drawable.widget_bg_partly_cloudy_night;
            case "cloudy":
                return R.drawable.widget_bg_cloudy;
            case "rain":
                return R.drawable.widget_bg_rain;
            case "sleet":
                return R.drawable.widget_bg_sleet;
            case "snow":
                return R.drawable.widget_bg_snow;
            case "wind":
                return R.drawable.widget_bg_wind;
            case "fog":
                return R.drawable.widget_bg_fog;
            // Matching is exact and case-sensitive, so "Rain" or an untrimmed " rain" also lands
            // here.
            default:
                return R.drawable.widget_bg_default;
        }
    }
}
