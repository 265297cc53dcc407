/*
 * Lists the wind speed units with code strings equal to their names, so getValue() and toString()
 * return the same text, and builds display labels through WeatherFormatter.
 */
package com.weather.channel.weatherwourldapp.models;

import android.content.Context;

import com.weather.channel.weatherwourldapp.helpers.WeatherFormatter;

import java.util.ArrayList;
import java.util.List;

public enum WindSpeed {

    Mph("Mph"), Kmh("Kmh"), Ms("Ms"), Knot("Knot"), Fts("Fts");

    protected String value;

    public String getValue() {
        return value;
    }

    private WindSpeed(String value) {
        this.value = value;
    }

    public static List<String> getList(Context context) {
        List<String> stringList = new ArrayList<>();
        // values() keeps declaration order, so label indices match ordinals: Mph 0, Kmh 1, Ms 2,
        // Knot 3, Fts 4.
        for (WindSpeed windSpeed : values()) {
            stringList.add(WeatherFormatter.getWindSpeedLabel(context, windSpeed));
        }
        return stringList;
    }

}
