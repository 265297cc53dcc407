package com.weather.channel.weatherwourldapp.weather;

import com.weather.channel.weatherwourldapp.weather.events.visibility.VisibilityChangeListener;

/**
 * Screens that follow the temperature unit. The list is SharedState.visibilityNotifier;
 * SharedState.ScreenVisibilityRegistry and WeatherRegistries.ScreenVisibilityRegistry are this
 * registry.
 */
public class ScreenVisibilityRegistry {

    public static void register(VisibilityChangeListener screen) {
        SharedState.visibilityNotifier.add(screen);
    }

    public static void unregister(VisibilityChangeListener screen) {
        SharedState.visibilityNotifier.remove(screen);
    }

    /**
     * Drops every registered screen.
     */
    public static void reset() {
        SharedState.visibilityNotifier.clear();
    }
}
