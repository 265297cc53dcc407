package com.weather.channel.weatherwourldapp.custom;

import android.content.Context;

import com.github.mikephil.charting.formatter.ValueFormatter;

/**
 * Labels the points of the hourly temperature chart. The values arrive already in the chosen
 * unit, so 21.4 is shown as "21°".
 */
public class ChartValueFormatter extends ValueFormatter {

    /**
     * The context is not needed to format a number and is not kept.
     */
    public ChartValueFormatter(Context context) {
    }

    @Override
    public String getFormattedValue(float value) {
        return Math.round(value) + "\u00b0";
    }
}
