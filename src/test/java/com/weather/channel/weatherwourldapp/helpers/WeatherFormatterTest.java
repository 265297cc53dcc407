/*
 * Checks the formatting rules that the screens depend on, calling the WeatherFormatter static
 * methods directly with the unit, time-format and language choices stored in preferences. The
 * tests set a preference, call the formatter and compare its output with a known value. The last
 * test checks that a temperature-unit change is passed on through the shared notifier to
 * registered listeners and not to removed ones.
 */
package com.weather.channel.weatherwourldapp.helpers;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.utility.SharedPreference;
import com.weather.channel.weatherwourldapp.R;
import com.weather.channel.weatherwourldapp.database.PreferenceHelper;
import com.weather.channel.weatherwourldapp.weather.SharedState;
import com.weather.channel.weatherwourldapp.weather.WeatherRegistries;
import com.weather.channel.weatherwourldapp.weather.events.visibility.TemperatureUnitListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Locale;

/** The rules the screens rest on: units and their labels, summaries, times in a place's zone, unit notices. */
@RunWith(RobolectricTestRunner.class)
public class WeatherFormatterTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void convertsServerUnitsToTheChosenOnesWithTheirLabels() {
        // Freezing and boiling points in Fahrenheit map to 0 and 100 in Celsius.
        assertEquals(0.0, WeatherFormatter.toCelsius(32), 1e-9);
        assertEquals(100.0, WeatherFormatter.toCelsius(212), 1e-9);
        // With no unit chosen the default is km; 10 gives 16, and 4 in m/s below, which matches an
        // input in miles per hour (10 × 1.609 ≈ 16.1 and 10 × 0.447 ≈ 4.5, both rounded).
        assertEquals("16 " + context.getString(R.string.distance_km), WeatherFormatter.formatWindSpeed(context, 10));
        SharedPreference.setString(context, "WIND_SPEED_UNIT", "Ms");
        assertEquals("4 " + context.getString(R.string.distance_ms), WeatherFormatter.formatWindSpeed(context, 10));
        SharedPreference.setString(context, "PRESSURE_UNIT", "mmHg");
        // One standard atmosphere, 1013.25 hPa, equals 760 mmHg.
        assertEquals("760 " + context.getString(R.string.unit_mmHg), WeatherFormatter.formatPressure(context, 1013.25));
        // One inch of precipitation is 25.4 mm.
        assertEquals(25.4, WeatherFormatter.precipitationToMm(1), 1e-9);
    }

    @Test
    public void summaryOfAKnownKeyIsTheAppsTextAndAnUnknownOneStays() {
        // The padded key still matches a known summary, so surrounding spaces do not stop the
        // translation.
        assertEquals(context.getString(R.string.summary_partly_cloudy), WeatherFormatter.translateSummary(" Partly Cloudy ", context));
        // An unknown summary comes back exactly as given, padding included.
        assertEquals(" Dust Storm ", WeatherFormatter.translateSummary(" Dust Storm ", context));
    }

    @Test
    public void timeIsShownInThePlacesZoneIn12Or24HourForm() {
        // The US locale fixes the AM/PM marker text that the expected strings depend on.
        Locale.setDefault(Locale.US);
        long noonUtc = 1718539200000L; // 2024-06-16 12:00 UTC
        PreferenceHelper.saveStringSPR("KEY_FORMAT_TIME_12H", "true", context);
        // 12:00 UTC is 08:00 in New York in June (UTC−4), shown in 12-hour form.
        assertEquals("08:00 AM", WeatherFormatter.formatTime(noonUtc, "America/New_York", WeatherFormatter.getTimePattern(context)));
        PreferenceHelper.saveStringSPR("KEY_FORMAT_TIME_12H", "false", context);
        // The same instant is 19:00 in Ho Chi Minh City (UTC+7), shown in 24-hour form.
        assertEquals("19:00", WeatherFormatter.formatTime(noonUtc, "Asia/Ho_Chi_Minh", WeatherFormatter.getTimePattern(context)));
    }

    @Test
    public void unitChangeReachesRegisteredListenersOnly() {
        // An array, because the lambdas can only change state held by a captured object and not a
        // local int.
        int[] calls = new int[2];
        TemperatureUnitListener registered = () -> calls[0]++;
        TemperatureUnitListener unregistered = () -> calls[1]++;
        SharedState.ScreenTemperatureUnitRegistry.register(registered);
        WeatherRegistries.ScreenTemperatureUnitRegistry.register(unregistered);
        WeatherRegistries.ScreenTemperatureUnitRegistry.unregister(unregistered);
        // One notification should reach the listener that is still registered once, and not the
        // listener that was removed.
        SharedState.temperatureUnitNotifier.notifyChanged();
        assertEquals(1, calls[0]);
        assertEquals(0, calls[1]);
    }
}
