package com.weather.channel.weatherwourldapp.weather.events.scroll;

public interface ScrollListener {

    /**
     * Carries no data, so implementations query the scroll position themselves.
     */
    void onScrolled();
}
