package com.weather.channel.weatherwourldapp.models.address;

import java.util.List;

/**
 * A reverse-geocoding answer: {"results": [...]}, nearest match first.
 */
public class CurrentLocation {
    private List<AddressLocation> results;

    public List<AddressLocation> getResults() {
        return results;
    }
}
