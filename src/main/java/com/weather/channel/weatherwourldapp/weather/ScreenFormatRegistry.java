package com.weather.channel.weatherwourldapp.weather;

/**
 * Screens that follow the precipitation unit, the time format and the date format. The list is
 * SharedState.formatNotifier; SharedState.ScreenFormatRegistry and
 * WeatherRegistries.ScreenFormatRegistry are this registry.
 */
public class ScreenFormatRegistry {

    public static void register(Object screen) {
        SharedState.formatNotifier.add(screen);
    }

    public static void unregister(Object screen) {
        SharedState.formatNotifier.remove(screen);
    }

    /**
     * Drops every registered screen.
     */
    public static void reset() {
        SharedState.formatNotifier.clear();
    }

    public static void notifyTimeFormatChanged() {
        SharedState.formatNotifier.notifyTimeFormatChanged();
    }

    public static void notifyDateFormatChanged() {
        SharedState.formatNotifier.notifyDateFormatChanged();
    }
}
