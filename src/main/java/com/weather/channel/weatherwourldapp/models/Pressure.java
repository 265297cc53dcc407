/*
 * Lists the pressure units, each with a code string equal to its name, and builds display labels
 * for all of them through WeatherFormatter.
 */
package com.weather.channel.weatherwourldapp.models;

import android.content.Context;

import com.weather.channel.weatherwourldapp.helpers.WeatherFormatter;

import java.util.ArrayList;
import java.util.List;

public enum Pressure {
    mmHg("mmHg"),
    inHg("inHg"),
    hPa("hPa"),
    mbar("mbar");

    protected String value;

    public String getValue() {
        return value;
    }

    private Pressure(String value) {
        this.value = value;
    }

    public static List<String> getList(Context context) {
        List<String> stringList = new ArrayList<>();
        // values() keeps declaration order, so list indices match ordinals: mmHg 0, inHg 1, hPa 2,
        // mbar 3.
        for (Pressure pressure : values()) {
            stringList.add(WeatherFormatter.getPressureLabel(context, pressure));
        }
        return stringList;
    }
}
