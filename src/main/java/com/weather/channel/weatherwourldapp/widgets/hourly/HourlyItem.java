package com.weather.channel.weatherwourldapp.widgets.hourly;

/**
 * One row of a widget forecast list.
 */
public class HourlyItem {
    public String icon;
    /**
     * In milliseconds.
     */
    public long time;
    /**
     * Temperatures in Fahrenheit, as the server sends them.
     */
    public double tempMin;
    public double tempMax;
}
