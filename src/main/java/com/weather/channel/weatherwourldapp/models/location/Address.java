package com.weather.channel.weatherwourldapp.models.location;

import java.io.Serializable;

/**
 * One place of the address list: its text, its point and two flags. Gson stores it as
 * {"formatted_address", "geometry": {"location": {"lat", "lng"}}, "isCurrentAddress", "isAdView"},
 * and the same class reads that JSON back. The ad entry is a placeholder page without geometry.
 */
public class Address implements Serializable {
    private String formatted_address;
    private Geometry geometry;
    public boolean isCurrentAddress = false;
    private boolean isAdView = false;

    public Address() {
    }

    public Address(String formattedAddress, boolean isAdView) {
        this.formatted_address = formattedAddress;
        this.isAdView = isAdView;
    }

    public String getFormatted_address() {
        return formatted_address;
    }

    public void setFormatted_address(String formatted_address) {
        this.formatted_address = formatted_address;
    }

    public Geometry getGeometry() {
        return geometry;
    }

    public void setGeometry(Geometry geometry) {
        this.geometry = geometry;
    }

    public boolean isAdView() {
        return isAdView;
    }
}
