/*
 * Serializable city record with address, search, city and country names, coordinates and a
 * selection flag, defaulting to empty strings, zero and false.
 */
package com.weather.channel.weatherwourldapp.models;

import java.io.Serializable;

public class FamousCity implements Serializable {
    public String address_name = "";
    public String search_name = "";
    public String city_name = "";
    public String country_name = "";
    public double latitude = 0d;
    public double longitude = 0d;
    public boolean selected = false;
}
