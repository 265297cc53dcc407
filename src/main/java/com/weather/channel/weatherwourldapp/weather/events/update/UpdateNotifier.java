package com.weather.channel.weatherwourldapp.weather.events.update;

import com.weather.channel.weatherwourldapp.weather.events.ListenerList;

/**
 * The pressure unit changed: listeners re-show their pressure values.
 */
public class UpdateNotifier extends ListenerList<UpdateListener> {

    public void notifyChanged() {
        for (UpdateListener listener : listeners()) {
            listener.onUpdated();
        }
    }
}
