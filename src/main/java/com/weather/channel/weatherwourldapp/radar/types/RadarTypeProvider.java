/*
 * Picks which layer list callers get from the static flag useWeatherRadarTypes, which is read on
 * every call. It starts true, so WeatherRadarTypes is used until something sets it false.
 */
package com.weather.channel.weatherwourldapp.radar.types;

import android.content.Context;

import com.weather.channel.weatherwourldapp.models.radar.RadarType;

import java.util.List;

public class RadarTypeProvider {
    public static boolean useWeatherRadarTypes = true;

    public static List<RadarType> getRadarTypes(Context context) {
        if (useWeatherRadarTypes) {
            return WeatherRadarTypes.getRadarTypes(context);
        } else {
            return DefaultRadarTypes.getRadarTypes(context);
        }
    }
}
