/*
 * Builds a new list of eleven RadarType entries, one per RadarLayer constant in declaration order.
 * Each entry pairs a localized label, the constant's name as the layer key, and an inactive and an
 * active icon. Nothing is cached: every call reads the strings again from the given Context and
 * returns a fresh list that the caller owns.
 */
package com.weather.channel.weatherwourldapp.radar.types;

import android.content.Context;

import com.weather.channel.weatherwourldapp.R;
import com.weather.channel.weatherwourldapp.models.radar.RadarType;

import java.util.ArrayList;
import java.util.List;

/**
 * Fixed list of layer choices keyed by RadarLayer names. RadarTypeProvider returns it when
 * useWeatherRadarTypes is false.
 */
public class DefaultRadarTypes {
    /**
     * Package-private. The constant names themselves, such as "WIND_SPEED", are the keys, since
     * toString() on an enum without an override returns the name. Renaming a constant therefore
     * changes the stored key.
     */
    enum RadarLayer {
        TEMPERATURE,
        APPARENT_TEMPERATURE,
        RADAR,
        PRECIPITATION_RATE,
        WIND_SPEED,
        WIND_GUST,
        DEW_POINT,
        UV_INDEX,
        SEA_LEVEL_PRESSURE,
        OZONE,
        EMOJI;
    }

    public static List<RadarType> getRadarTypes(Context context) {
        List<RadarType> radarTypes = new ArrayList<>();
        radarTypes.add(new RadarType(
                context.getString(R.string.lbl_temperature),
                RadarLayer.TEMPERATURE.toString(),
                R.drawable.ic_temperature_radar,
                R.drawable.ic_temperature_radar_active
        ));
        radarTypes.add(new RadarType(
                context.getString(R.string.lbl_fell_live),
                RadarLayer.APPARENT_TEMPERATURE.toString(),
                R.drawable.ic_fell_like,
                R.drawable.ic_fell_like_active
        ));
        radarTypes.add(new RadarType(
                context.getString(R.string.lbl_radar),
                RadarLayer.RADAR.toString(),
                R.drawable.ic_rain,
                R.drawable.ic_rain_active
        ));
        // This entry reuses the rain icons of the RADAR entry above, so the two differ only in
        // label and key.
        radarTypes.add(new RadarType(
                context.getString(R.string.lbl_forecast),
                RadarLayer.PRECIPITATION_RATE.toString(),
                R.drawable.ic_rain,
                R.drawable.ic_rain_active
        ));
        radarTypes.add(new RadarType(
                context.getString(R.string.lbl_wind_speed),
                RadarLayer.WIND_SPEED.toString(),
                R.drawable.ic_wind,
                R.drawable.ic_wind_active
        ));
        radarTypes.add(new RadarType(
                context.getString(R.string.lbl_wind_gust),
                RadarLayer.WIND_GUST.toString(),
                R.drawable.ic_wind_gusts,
                R.drawable.ic_wind_gusts_active
        ));
        radarTypes.add(new RadarType(
                context.getString(R.string.lbl_dew_point),
                RadarLayer.DEW_POINT.toString(),
                R.drawable.ic_swell,
                R.drawable.ic_swell_active
        ));
        radarTypes.add(new RadarType(
                context.getString(R.string.lbl_index_uv),
                RadarLayer.UV_INDEX.toString(),
                R.drawable.ic_uv_index,
                R.drawable.ic_uv_index_active
        ));
        radarTypes.add(new RadarType(
                context.getString(R.string.lbl_msl_pressure),
                RadarLayer.SEA_LEVEL_PRESSURE.toString(),
                R.drawable.ic_perssure,
                R.drawable.ic_perssure_active
        ));
        radarTypes.add(new RadarType(
                context.getString(R.string.lbl_ozone).replaceAll("\\:", ""),
                RadarLayer.OZONE.toString(),
                R.drawable.ic_ozone,
                R.drawable.ic_ozone_active
        ));
        radarTypes.add(new RadarType(
                context.getString(R.string.lbl_emoji),
                RadarLayer.EMOJI.toString(),
                R.drawable.ic_low_cloud,
                R.drawable.ic_low_cloud_active
        ));
        // Eleven entries, matching the count of RadarLayer constants; adding a constant without an
        // add call here leaves it out of the list.
        return radarTypes;
    }
}
