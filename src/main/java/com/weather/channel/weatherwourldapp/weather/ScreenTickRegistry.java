package com.weather.channel.weatherwourldapp.weather;

/**
 * Screens that show the time. The list is SharedState.timeTicker, ticked every minute;
 * SharedState.ScreenTickRegistry and WeatherRegistries.ScreenTickRegistry are this registry.
 */
public class ScreenTickRegistry {

    public static void register(Object screen) {
        SharedState.timeTicker.add(screen);
    }

    public static void unregister(Object screen) {
        SharedState.timeTicker.remove(screen);
    }

    /**
     * Drops every registered screen.
     */
    public static void reset() {
        SharedState.timeTicker.clear();
    }
}
