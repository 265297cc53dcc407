package com.weather.channel.weatherwourldapp.weather.registry;

import com.weather.channel.weatherwourldapp.weather.SharedState;
import com.weather.channel.weatherwourldapp.weather.events.refresh.RefreshListener;

/**
 * Screens that follow the wind speed unit. The list is SharedState.refreshNotifier;
 * SharedState.ScreenRefreshRegistry is this registry.
 */
public class ScreenRefreshRegistry {

    public static void register(RefreshListener screen) {
        SharedState.refreshNotifier.add(screen);
    }

    public static void unregister(RefreshListener screen) {
        SharedState.refreshNotifier.remove(screen);
    }
}
