package com.weather.channel.weatherwourldapp.weather;

/**
 * The screen registries under one more name. Each nested class is the registry of the same name
 * in this package, so it shares that registry's list.
 */
public class WeatherRegistries {

    public static class ScreenVisibilityRegistry extends com.weather.channel.weatherwourldapp.weather.ScreenVisibilityRegistry {
    }

    public static class ScreenTickRegistry extends com.weather.channel.weatherwourldapp.weather.ScreenTickRegistry {
    }

    public static class ScreenScrollRegistry extends com.weather.channel.weatherwourldapp.weather.ScreenScrollRegistry {
    }
}
