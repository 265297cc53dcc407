package com.weather.channel.weatherwourldapp.models.location;

import java.io.Serializable;

/**
 * Holds the place's point under "location", as a geocoding result does.
 */
public class Geometry implements Serializable {
    private Location location;

    public Geometry(Location location) {
        this.location = location;
    }

    public Location getLocation() {
        return location;
    }
}
