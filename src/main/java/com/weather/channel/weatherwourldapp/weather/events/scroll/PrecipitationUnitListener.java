package com.weather.channel.weatherwourldapp.weather.events.scroll;

public interface PrecipitationUnitListener {

    /**
     * Carries no data, so implementations read the saved unit themselves.
     */
    void onPrecipitationUnitSaved();
}
