package com.weather.channel.weatherwourldapp.models.search;

import java.util.List;

/**
 * The places found for one search keyword.
 */
public class SearchAddress {
    public List<SearchAddressEntity> results;
    public String key;
}
