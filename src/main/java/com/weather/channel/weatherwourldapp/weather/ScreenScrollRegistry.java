package com.weather.channel.weatherwourldapp.weather;

/**
 * Screens that follow the precipitation unit, the time format and the date format. The list is
 * SharedState.scrollNotifier; SharedState.ScreenScrollRegistry and
 * WeatherRegistries.ScreenScrollRegistry are this registry.
 */
public class ScreenScrollRegistry {

    public static void register(Object screen) {
        SharedState.scrollNotifier.add(screen);
    }

    public static void unregister(Object screen) {
        SharedState.scrollNotifier.remove(screen);
    }

    /**
     * Drops every registered screen.
     */
    public static void reset() {
        SharedState.scrollNotifier.clear();
    }

    public static void notifyTimeFormatChanged() {
        SharedState.scrollNotifier.notifyTimeFormatChanged();
    }

    public static void notifyDateFormatChanged() {
        SharedState.scrollNotifier.notifyDateFormatChanged();
    }
}
