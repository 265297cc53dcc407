package com.weather.channel.weatherwourldapp.models.location;

import java.io.Serializable;

/**
 * A point in degrees, stored as "lat" and "lng" like the geocoding result it comes from.
 */
public class Location implements Serializable {
    private double lat;
    private double lng;

    public Location(double lat, double lng) {
        this.lat = lat;
        this.lng = lng;
    }

    public double getLat() {
        return lat;
    }

    public double getLng() {
        return lng;
    }
}
