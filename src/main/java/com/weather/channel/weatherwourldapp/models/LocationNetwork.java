package com.weather.channel.weatherwourldapp.models;

/**
 * The location of the device's IP address: {"country_code", "city", "country", "latitude",
 * "longitude"}. The city may be missing.
 */
public class LocationNetwork {
    public String country_code;
    private String city;
    private String country;
    private double latitude;
    private double longitude;

    public String getCity() {
        return city;
    }

    public String getCountry() {
        return country;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }
}
