package com.weather.channel.weatherwourldapp.weather.events.tick;

import com.weather.channel.weatherwourldapp.fragments.WeatherFragment;
import com.weather.channel.weatherwourldapp.weather.events.ListenerList;

/**
 * Holds the screens that show a clock. Entries are any object; a tick reaches the weather
 * fragments among them.
 */
public class TickNotifier extends ListenerList<Object> {

    /**
     * Called every minute (ACTION_TIME_TICK) so the shown time moves on.
     */
    public void tick() {
        for (Object listener : listeners()) {
            if (listener instanceof WeatherFragment) {
                ((WeatherFragment) listener).updateTime();
            }
        }
    }
}
