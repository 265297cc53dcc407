package com.weather.channel.weatherwourldapp.weather.events.update;

import com.weather.channel.weatherwourldapp.weather.events.ListenerList;

/**
 * The pressure unit changed: listeners re-show their pressure values.
 */
public class PressureUnitNotifier extends ListenerList<PressureUnitListener> {

    public void notifyChanged() {
        for (PressureUnitListener listener : listeners()) {
            listener.onPressureUnitSaved();
        }
    }
}
