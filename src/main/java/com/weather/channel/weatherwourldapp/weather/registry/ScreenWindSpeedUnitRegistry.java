package com.weather.channel.weatherwourldapp.weather.registry;

import com.weather.channel.weatherwourldapp.weather.SharedState;
import com.weather.channel.weatherwourldapp.weather.events.refresh.WindSpeedUnitListener;

/**
 * Screens that follow the wind speed unit. The list is SharedState.windSpeedUnitNotifier;
 * SharedState.ScreenWindSpeedUnitRegistry is this registry.
 */
public class ScreenWindSpeedUnitRegistry {

    public static void register(WindSpeedUnitListener screen) {
        SharedState.windSpeedUnitNotifier.add(screen);
    }

    public static void unregister(WindSpeedUnitListener screen) {
        SharedState.windSpeedUnitNotifier.remove(screen);
    }
}
