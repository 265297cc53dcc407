package com.weather.channel.weatherwourldapp.weather.events.visibility;

public interface TemperatureUnitListener {

    /**
     * Carries no data, so implementations read the saved unit themselves.
     */
    void onTemperatureUnitSaved();
}
