package com.weather.channel.weatherwourldapp.weather;

import com.weather.channel.weatherwourldapp.weather.events.visibility.TemperatureUnitListener;

/**
 * Screens that follow the temperature unit. The list is SharedState.temperatureUnitNotifier;
 * SharedState.ScreenTemperatureUnitRegistry and WeatherRegistries.ScreenTemperatureUnitRegistry
 * are this registry.
 */
public class ScreenTemperatureUnitRegistry {

    public static void register(TemperatureUnitListener screen) {
        SharedState.temperatureUnitNotifier.add(screen);
    }

    public static void unregister(TemperatureUnitListener screen) {
        SharedState.temperatureUnitNotifier.remove(screen);
    }

    /**
     * Drops every registered screen.
     */
    public static void reset() {
        SharedState.temperatureUnitNotifier.clear();
    }
}
