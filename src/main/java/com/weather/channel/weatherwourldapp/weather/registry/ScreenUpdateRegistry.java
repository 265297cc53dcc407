package com.weather.channel.weatherwourldapp.weather.registry;

import com.weather.channel.weatherwourldapp.weather.SharedState;
import com.weather.channel.weatherwourldapp.weather.events.update.UpdateListener;

/**
 * Screens that follow the pressure unit. The list is SharedState.updateNotifier.
 */
public class ScreenUpdateRegistry {

    public static void register(UpdateListener screen) {
        SharedState.updateNotifier.add(screen);
    }

    public static void unregister(UpdateListener screen) {
        SharedState.updateNotifier.remove(screen);
    }
}
