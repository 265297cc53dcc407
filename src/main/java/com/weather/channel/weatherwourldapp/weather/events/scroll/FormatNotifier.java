package com.weather.channel.weatherwourldapp.weather.events.scroll;

import com.weather.channel.weatherwourldapp.fragments.WeatherFragment;
import com.weather.channel.weatherwourldapp.weather.events.ListenerList;

/**
 * Holds the screens that show precipitation, times and dates. Entries are any object, because the
 * lock screen adapter registers here without being a PrecipitationUnitListener; each call reaches
 * only the entries that have the method it calls.
 */
public class FormatNotifier extends ListenerList<Object> {

    /**
     * The precipitation unit changed.
     */
    public void notifyPrecipitationUnitChanged() {
        for (Object listener : listeners()) {
            if (listener instanceof PrecipitationUnitListener) {
                ((PrecipitationUnitListener) listener).onPrecipitationUnitSaved();
            }
        }
    }

    /**
     * The 12/24-hour setting changed.
     */
    public void notifyTimeFormatChanged() {
        for (Object listener : listeners()) {
            if (listener instanceof WeatherFragment) {
                ((WeatherFragment) listener).onTimeFormatChanged();
            }
        }
    }

    /**
     * The date format setting changed.
     */
    public void notifyDateFormatChanged() {
        for (Object listener : listeners()) {
            if (listener instanceof WeatherFragment) {
                ((WeatherFragment) listener).onDateFormatChanged();
            }
        }
    }
}
