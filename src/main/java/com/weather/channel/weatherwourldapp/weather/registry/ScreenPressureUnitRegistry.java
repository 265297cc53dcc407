/*
 * Static entry points that add a screen to the shared pressure unit notifier, or take it off
 * again, so it hears each later pressure unit change.
 */
package com.weather.channel.weatherwourldapp.weather.registry;

import com.weather.channel.weatherwourldapp.weather.SharedState;
import com.weather.channel.weatherwourldapp.weather.events.update.PressureUnitListener;

/**
 * Screens that follow the pressure unit. The list is SharedState.pressureUnitNotifier.
 */
public class ScreenPressureUnitRegistry {

    public static void register(PressureUnitListener screen) {
        SharedState.pressureUnitNotifier.add(screen);
    }

    /**
     * Call this when the screen stops showing pressures, since the notifier lives in a static
     * SharedState field.
     */
    public static void unregister(PressureUnitListener screen) {
        SharedState.pressureUnitNotifier.remove(screen);
    }
}
