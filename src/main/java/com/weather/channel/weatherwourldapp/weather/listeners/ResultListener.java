/*
 * Callback given a success flag and a message string.
 */
package com.weather.channel.weatherwourldapp.weather.listeners;

public interface ResultListener {

    void onResult(boolean success, String message);
}
