/*
 * Exposes the address text only through a getter, while callers read the component list and
 * geometry directly as public fields.
 */
package com.weather.channel.weatherwourldapp.models.address;

import com.weather.channel.weatherwourldapp.models.location.Geometry;

import java.util.ArrayList;

/**
 * One entry of a reverse-geocoding answer's "results".
 */
public class AddressLocation {
    private String formatted_address;
    public ArrayList<Components> address_components;
    public Geometry geometry;

    public String getFormatted_address() {
        return formatted_address;
    }
}
