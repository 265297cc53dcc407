/*
 * Lists the precipitation units, each with a short code string, and builds display labels for all
 * of them through WeatherFormatter.
 */
package com.weather.channel.weatherwourldapp.models;

import android.content.Context;

import com.weather.channel.weatherwourldapp.helpers.WeatherFormatter;

import java.util.ArrayList;
import java.util.List;

public enum Precipitation {
    mm("mm"),
    in("in");

    protected String value;

    public String getValue() {
        return value;
    }

    private Precipitation(String value) {
        this.value = value;
    }

    public static List<String> getList(Context context) {
        List<String> stringList = new ArrayList<>();
        // values() yields constants in declaration order, so label index matches ordinal: mm at 0,
        // in at 1.
        for (Precipitation precipitation : values()) {
            stringList.add(WeatherFormatter.getPrecipitationLabel(context, precipitation));
        }
        return stringList;
    }
}
