/*
 * Holds the chosen temperature and wind speed units as strings, defaulting to "C" and the name
 * "Kmh".
 */
package com.weather.channel.weatherwourldapp.models;

public class AppSettings {

    public String windSpeed = WindSpeed.Kmh.toString();
    public String temperature = "C";

    public AppSettings() {
    }

    public AppSettings(String temperature, String windSpeed) {
        this.temperature = temperature;
        this.windSpeed = windSpeed;
    }
}
