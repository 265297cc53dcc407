package com.weather.channel.weatherwourldapp.weather.listeners;

/**
 * Receives the lock screen's hour list and unlock bar touches and its close requests.
 */
public interface ViewStateListener {

    void onHourListTouched();

    void onUnlockBarTouched();

    void onCloseRequested();
}
