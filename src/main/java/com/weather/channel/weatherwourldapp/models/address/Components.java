package com.weather.channel.weatherwourldapp.models.address;

import java.util.List;

/**
 * One entry of a geocoding result's "address_components", e.g. long_name "Ontario" with types
 * ["administrative_area_level_1", "political"].
 */
public class Components {
    public String long_name;
    public List<String> types;
}
