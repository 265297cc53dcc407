package com.weather.channel.weatherwourldapp.weather.events.refresh;

import com.weather.channel.weatherwourldapp.weather.events.ListenerList;

/**
 * The wind speed unit changed: listeners re-show their wind values.
 */
public class WindSpeedUnitNotifier extends ListenerList<WindSpeedUnitListener> {

    public void notifyChanged() {
        for (WindSpeedUnitListener listener : listeners()) {
            listener.onWindSpeedUnitSaved();
        }
    }
}
