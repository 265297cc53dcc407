package com.weather.channel.weatherwourldapp.weather.events.visibility;

import com.weather.channel.weatherwourldapp.weather.events.ListenerList;

/**
 * The temperature unit changed: listeners re-show their temperatures.
 */
public class VisibilityNotifier extends ListenerList<VisibilityChangeListener> {

    public void notifyChanged() {
        for (VisibilityChangeListener listener : listeners()) {
            listener.onVisibilityChanged();
        }
    }
}
