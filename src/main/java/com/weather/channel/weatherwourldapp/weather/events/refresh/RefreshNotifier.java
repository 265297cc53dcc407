package com.weather.channel.weatherwourldapp.weather.events.refresh;

import com.weather.channel.weatherwourldapp.weather.events.ListenerList;

/**
 * The wind speed unit changed: listeners re-show their wind values.
 */
public class RefreshNotifier extends ListenerList<RefreshListener> {

    public void notifyChanged() {
        for (RefreshListener listener : listeners()) {
            listener.onRefreshRequested();
        }
    }
}
