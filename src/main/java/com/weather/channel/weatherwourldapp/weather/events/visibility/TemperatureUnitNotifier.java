/*
 * Tells every registered TemperatureUnitListener that the saved temperature unit has changed.
 */
package com.weather.channel.weatherwourldapp.weather.events.visibility;

import com.weather.channel.weatherwourldapp.weather.events.ListenerList;

/**
 * The temperature unit changed: listeners re-show their temperatures.
 */
public class TemperatureUnitNotifier extends ListenerList<TemperatureUnitListener> {

    /**
     * Passes no unit, so call this only after the new unit is saved.
     */
    public void notifyChanged() {
        for (TemperatureUnitListener listener : listeners()) {
            listener.onTemperatureUnitSaved();
        }
    }
}
