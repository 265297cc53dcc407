package com.weather.channel.weatherwourldapp.models.search;

/**
 * One place found by a search, stored as JSON in the searched-address cache.
 */
public class SearchAddressEntity {
    public String address_name;
    public double latitude;
    public double longitude;
}
