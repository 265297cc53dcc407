/*
 * Holds process-wide static state that screens share. It keeps four banner ad view slots and one
 * interstitial ad slot, two fragment tag strings, a contact string, an ads-loaded flag and a
 * session counter. It also holds one lifecycle observer list and five notifiers, all created when
 * the class first loads. Screens join the observer list through ScreenLifecycleRegistry. The other
 * nested registries add no members to the classes they extend. Every field is public, static and
 * non-final, so any code may replace it.
 */
package com.weather.channel.weatherwourldapp.weather;

import com.weather.channel.weatherwourldapp.weather.events.lifecycle.LifecycleListener;
import com.weather.channel.weatherwourldapp.weather.events.lifecycle.ObserverList;
import com.weather.channel.weatherwourldapp.weather.events.refresh.WindSpeedUnitNotifier;
import com.weather.channel.weatherwourldapp.weather.events.scroll.FormatNotifier;
import com.weather.channel.weatherwourldapp.weather.events.tick.TickNotifier;
import com.weather.channel.weatherwourldapp.weather.events.update.PressureUnitNotifier;
import com.weather.channel.weatherwourldapp.weather.events.visibility.TemperatureUnitNotifier;

public class SharedState {

    /**
     * The ad slots start null, and nothing in this class assigns them.
     */
    public static com.google.android.gms.ads.AdView adTop;
    public static com.google.android.gms.ads.AdView adBottom;
    public static com.google.android.gms.ads.AdView adMiddle;
    public static com.google.android.gms.ads.AdView adFooter;

    public static String dayFragmentTag = "WeatherListDayFragment";
    public static String hourFragmentTag = "WeatherListHourFragment";
    public static String contactEmail = "contact@weatherapp.example";

    /**
     * There is one list per process, so every register, unregister and notify call through
     * SharedState reaches the same listeners.
     */
    public static ObserverList observers = new ObserverList();

    public static TemperatureUnitNotifier temperatureUnitNotifier = new TemperatureUnitNotifier();
    public static WindSpeedUnitNotifier windSpeedUnitNotifier = new WindSpeedUnitNotifier();
    public static PressureUnitNotifier pressureUnitNotifier = new PressureUnitNotifier();
    public static FormatNotifier formatNotifier = new FormatNotifier();
    public static TickNotifier timeTicker = new TickNotifier();

    public static com.google.android.gms.ads.InterstitialAd interstitialAd;

    public static boolean adsLoaded = false;

    /**
     * Starts at 0, and this class never changes it.
     */
    public static int sessionCount = 0;

    /**
     * The screen registries under SharedState's name. Each is the registry of the same name in
     * this package or in weather.registry, so both names share one list.
     */
    public static class ScreenTickRegistry extends com.weather.channel.weatherwourldapp.weather.ScreenTickRegistry {
    }

    public static class ScreenTemperatureUnitRegistry extends com.weather.channel.weatherwourldapp.weather.ScreenTemperatureUnitRegistry {
    }

    public static class ScreenFormatRegistry extends com.weather.channel.weatherwourldapp.weather.ScreenFormatRegistry {
    }

    public static class ScreenWindSpeedUnitRegistry extends com.weather.channel.weatherwourldapp.weather.registry.ScreenWindSpeedUnitRegistry {
    }

    /**
     * Adds to and removes from the observers list above.
     */
    public static class ScreenLifecycleRegistry {

        /**
         * ObserverList appends without checking for duplicates, so registering the same screen
         * twice makes it get each callback twice.
         */
        public static void register(LifecycleListener screen) {
            observers.addObserver(screen);
        }

        /**
         * Removes only the first matching entry, so a screen registered twice is still notified
         * once. A screen that was never registered is ignored.
         */
        public static void unregister(LifecycleListener screen) {
            observers.removeObserver(screen);
        }
    }
}
