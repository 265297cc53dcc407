package com.weather.channel.weatherwourldapp.weather.events.visibility;

public interface VisibilityChangeListener {

    /**
     * Carries no data, so implementations check visibility themselves.
     */
    void onVisibilityChanged();
}
