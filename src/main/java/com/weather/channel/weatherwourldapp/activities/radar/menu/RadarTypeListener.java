/*
 * Callback that passes a tapped radar type from the grid to its owner.
 */
package com.weather.channel.weatherwourldapp.activities.radar.menu;

import com.weather.channel.weatherwourldapp.models.radar.RadarType;

public interface RadarTypeListener {
    void onRadarTypeSelected(RadarType radarType);
}
