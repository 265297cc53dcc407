package com.weather.channel.weatherwourldapp.weather.events.update;

public interface UpdateListener {

    /**
     * Carries no data, so implementations reload whatever they display.
     */
    void onUpdated();
}
