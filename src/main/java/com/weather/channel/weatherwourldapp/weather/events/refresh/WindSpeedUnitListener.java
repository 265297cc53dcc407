/*
 * Declares one no-argument callback, onWindSpeedUnitSaved, which returns nothing.
 */
package com.weather.channel.weatherwourldapp.weather.events.refresh;

public interface WindSpeedUnitListener {

    void onWindSpeedUnitSaved();
}
