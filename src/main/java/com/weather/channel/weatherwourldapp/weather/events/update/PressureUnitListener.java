/*
 * Declares one no-argument callback, onPressureUnitSaved, which returns nothing.
 */
package com.weather.channel.weatherwourldapp.weather.events.update;

public interface PressureUnitListener {

    void onPressureUnitSaved();
}
