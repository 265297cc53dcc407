/*
 * Callback through which a chosen overlay type reaches its handler.
 */
package com.weather.channel.weatherwourldapp.activities.radar;

import com.weather.channel.weatherwourldapp.models.radar.RadarType;

public interface RadarTypeListener {
    void onRadarTypeSelected(RadarType radarType);
}
