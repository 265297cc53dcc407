package com.weather.channel.weatherwourldapp.models.weather;

/**
 * One hour of the forecast's "hourly" block: the fields of {@link Currently}, in its units, and
 * the ozone; time is the start of the hour in epoch seconds.
 */
public class DataHour extends Currently {
    private double ozone;

    public double getOzone() {
        return ozone;
    }
}
