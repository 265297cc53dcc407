/*
 * Drives the locate-me flow end to end. MainActivity starts and its IP lookup finishes. The
 * location button then starts LocationService, which is handed a GPS fix, and the
 * FetchAddressIntentService it starts next is run. DeviceGeocoder replaces the platform geocoder
 * and answers with whatever places a test puts in its static list, so each test picks a geocoder
 * name in three lines, one line, or none. The assertions read the main screen's title, the stored
 * current address and the place CityHelper returns for the coordinates, or, for a distant fix, the
 * stored weather and the temperature on the current page.
 */
package com.weather.channel.weatherwourldapp.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import com.weather.channel.weatherwourldapp.AppHost;
import com.weather.channel.weatherwourldapp.MainActivity;
import com.weather.channel.weatherwourldapp.R;
import com.weather.channel.weatherwourldapp.database.ApplicationModules;
import com.weather.channel.weatherwourldapp.database.PreferenceHelper;
import com.weather.channel.weatherwourldapp.helpers.CityHelper;
import com.weather.channel.weatherwourldapp.helpers.WeatherFormatter;
import com.weather.channel.weatherwourldapp.models.weather.WeatherEntity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Locate me: the main screen's location button starts LocationService; the fix it gets (handed
 * over here, as Google Play services would) is named and becomes the current address.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = LocationServiceTest.DeviceGeocoder.class)
public class LocationServiceTest {
    /** The device's geocoder, answering with {@link #places} (none by default). */
    @Implements(Geocoder.class)
    public static class DeviceGeocoder {
        /**
         * Static, so it outlives a test; setUp gives each test a new empty list.
         */
        static List<android.location.Address> places = new ArrayList<>();

        @Implementation
        protected List<android.location.Address> getFromLocation(double latitude, double longitude, int maxResults) {
            // Returns the list itself whatever the coordinates or maxResults, so places added
            // before locateMe are what the app receives.
            return places;
        }
    }

    private Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        AppHost.pointAtStubServer(app);
        DeviceGeocoder.places = new ArrayList<>();
        PreferenceHelper.saveBooleanSPR("KEY_CURRENT_LOCATION", true, app);
        // Permissions, an enabled GPS provider and high-accuracy mode make location available to
        // the app when the button is tapped.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        shadowOf(app.getSystemService(LocationManager.class)).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Settings.Secure.putInt(app.getContentResolver(), Settings.Secure.LOCATION_MODE, Settings.Secure.LOCATION_MODE_HIGH_ACCURACY);
    }

    /** Taps the location button and hands the started LocationService a fix; returns the main screen. */
    private MainActivity locateMe(double lat, double lng) throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // the start's own lookup (by IP, as no current address is known yet) ends first
        assertTrue(AppHost.runUntil(() -> ApplicationModules.getCurrentAddress(app) != null
                && ApplicationModules.getInstance().getWeatherData(app, "CURRENT_ADDRESS") != null, 15000));
        // Empties the queue of started services, so the next one read is the one the button click
        // starts.
        while (shadowOf(app).getNextStartedService() != null) {
            // drops the services the start began
        }
        main.findViewById(R.id.ivLocation).performClick();
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(LocationService.class.getName(), started.getComponent().getClassName());
        // Robolectric only records the start, so the service is created and started here with the
        // recorded intent.
        LocationService service = Robolectric.buildService(LocationService.class, started).create().startCommand(0, 1).get();
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(lat);
        fix.setLongitude(lng);
        // The fix is passed straight to onLocationChanged; the service is then expected to start
        // the address lookup.
        service.onLocationChanged(fix);
        Intent fetch = shadowOf(app).getNextStartedService();
        // Runs the address lookup with the intent LocationService started, using start id 2 after
        // the 1 given to LocationService.
        Robolectric.buildService(FetchAddressIntentService.class, fetch).create().startCommand(0, 2);
        return main;
    }

    private static String title(MainActivity main) {
        return ((TextView) main.findViewById(R.id.tvTitle)).getText().toString();
    }

    /** The temperature on the page the pager shows. */
    private static String shownTemperature(MainActivity main) {
        View page = AppHost.pageOnScreen(main.findViewById(R.id.pager));
        // Returning an empty string when no page is on screen keeps the wait condition false
        // instead of failing on null.
        return page == null ? "" : ((TextView) page.findViewById(R.id.tvTemperature)).getText().toString();
    }

    @Test
    public void aFixAtAnotherPlaceBringsThatPlacesWeatherToTheCurrentPage() throws Exception {
        // after the start's lookup by IP has shown Hanoi with its weather
        MainActivity main = locateMe(-33.8688, 151.2093);
        assertTrue(AppHost.runUntil(() -> {
            WeatherEntity weather = ApplicationModules.getInstance().getWeatherData(app, "CURRENT_ADDRESS");
            // Adding 33.8688 to the stored latitude gives nearly 0 only for the new fix, so
            // weather left from the IP lookup does not pass. The shown temperature must also equal
            // that weather's rounded Celsius value.
            return weather != null && Math.abs(Double.parseDouble(weather.getLatitude()) + 33.8688) < 1e-3
                    && shownTemperature(main).equals(String.valueOf(Math.round(WeatherFormatter.toCelsius(weather.getCurrently().getTemperature()))));
        }, 20000));
    }

    @Test
    public void aFixNamedByTheGeocoderBecomesTheCurrentAddress() throws Exception {
        android.location.Address place = new android.location.Address(Locale.UK);
        place.setAddressLine(0, "10 Downing Street");
        place.setAddressLine(1, "London SW1A 2AA");
        place.setAddressLine(2, "United Kingdom");
        DeviceGeocoder.places.add(place);
        MainActivity main = locateMe(51.5034, -0.1276);
        assertTrue(AppHost.runUntil(() -> title(main).equals("London SW1A 2AA, United Kingdom"), 10000));
        assertEquals("London SW1A 2AA, United Kingdom", ApplicationModules.getCurrentAddress(app).getFormatted_address());
        // The full name joins all three lines, while the formatted address checked above leaves
        // out the street line.
        assertEquals("10 Downing Street, London SW1A 2AA, United Kingdom", CityHelper.getGeoPlace(app, "51.5034", "-0.1276").full_address_name);
    }

    @Test
    public void aFixTheGeocoderNamesInOneLineBecomesTheCurrentAddress() throws Exception {
        // the usual shape now: the whole address in line 0
        android.location.Address place = new android.location.Address(Locale.UK);
        place.setAddressLine(0, "10 Downing Street, London SW1A 2AA, United Kingdom");
        DeviceGeocoder.places.add(place);
        MainActivity main = locateMe(51.5034, -0.1276);
        // A single line is used whole, both as the title and as the short name.
        assertTrue(AppHost.runUntil(() -> title(main).equals("10 Downing Street, London SW1A 2AA, United Kingdom"), 10000));
        assertEquals("10 Downing Street, London SW1A 2AA, United Kingdom", CityHelper.getGeoPlace(app, "51.5034", "-0.1276").short_address_name);
    }

    @Test
    public void aFixTheGeocoderCannotNameIsNamedByTheReverseGeocode() throws Exception {
        MainActivity main = locateMe(43.65, -79.38);
        // The geocoder list stays empty here, so the name must come from the reverse geocode.
        assertTrue(AppHost.runUntil(() -> title(main).equals("Ontario, Canada"), 10000));
        // The stored location keeps the fix's latitude, to within 1e-9.
        assertEquals(43.65, ApplicationModules.getCurrentAddress(app).getGeometry().getLocation().getLat(), 1e-9);
        assertNotNull(CityHelper.getGeoPlace(app, "43.65", "-79.38"));
    }
}
