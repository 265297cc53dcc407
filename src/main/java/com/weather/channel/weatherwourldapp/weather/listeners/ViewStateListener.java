package com.weather.channel.weatherwourldapp.weather.listeners;

/**
 * Receives show, hide and refresh signals for one view.
 */
public interface ViewStateListener {

    void onShow();

    void onHide();

    void onRefresh();
}
