package com.weather.channel.weatherwourldapp.weather;

/**
 * The screen registries under one more name. Each nested class is the registry of the same name
 * in this package, so it shares that registry's list.
 */
public class WeatherRegistries {

    public static class ScreenTemperatureUnitRegistry extends com.weather.channel.weatherwourldapp.weather.ScreenTemperatureUnitRegistry {
    }

    public static class ScreenTickRegistry extends com.weather.channel.weatherwourldapp.weather.ScreenTickRegistry {
    }

    public static class ScreenFormatRegistry extends com.weather.channel.weatherwourldapp.weather.ScreenFormatRegistry {
    }
}
