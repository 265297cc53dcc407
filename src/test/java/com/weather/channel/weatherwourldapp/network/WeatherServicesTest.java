/*
 * Sends the app's real requests to a WeatherStubServer started once for the class, and checks both
 * each reply's content and how the callback is delivered. The preferences that UrlBuilder reads
 * are pointed at that server before every test. Recorder captures the one callback, and its
 * await() runs the main looper until the callback arrives. Replies are parsed with the app's own
 * formatter or Gson models and, where the screens cache them, saved and read back. Errors are
 * produced by an invalid latitude and by a closed port, and come back with their error codes.
 */
package com.weather.channel.weatherwourldapp.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.android.volley.NoConnectionError;
import com.google.gson.Gson;
import com.weather.channel.weatherwourldapp.database.ApplicationModules;
import com.weather.channel.weatherwourldapp.database.PreferenceHelper;
import com.weather.channel.weatherwourldapp.helpers.WeatherFormatter;
import com.weather.channel.weatherwourldapp.models.LocationNetwork;
import com.weather.channel.weatherwourldapp.models.address.AddressLocation;
import com.weather.channel.weatherwourldapp.models.address.Components;
import com.weather.channel.weatherwourldapp.models.address.CurrentLocation;
import com.weather.channel.weatherwourldapp.models.weather.DataDay;
import com.weather.channel.weatherwourldapp.models.weather.DataHour;
import com.weather.channel.weatherwourldapp.models.weather.WeatherEntity;
import com.weather.stub.WeatherStubServer;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.ServerSocket;
import java.time.LocalDate;
import java.time.ZoneId;

/**
 * The app's requests against the stand-in server of stubs/: each answer reaches its callback, is
 * read by the app's models, and errors come back with VolleyRequester's codes.
 */
@RunWith(RobolectricTestRunner.class)
public class WeatherServicesTest {
    private static final double HANOI_LAT = 21.0285;
    private static final double HANOI_LNG = 105.8542;

    /**
     * Shared across the class, so it is started once and stopped after the last test.
     */
    private static WeatherStubServer server;
    private Context context;

    /** Records the one outcome of a request. */
    static class Recorder implements RequestCallback {
        /**
         * The type is set by both callbacks, so it is checked for success and failure alike.
         */
        RequestType type;
        String body;
        String extra;
        Integer errorCode;
        String errorMessage;
        /**
         * Counts both callbacks together, so await can tell exactly one from a double delivery.
         */
        int calls;

        @Override
        public void onResult(RequestType type, String body, String extra) {
            this.type = type;
            this.body = body;
            this.extra = extra;
            calls++;
        }

        @Override
        public void onError(RequestType type, int code, String message) {
            this.type = type;
            this.errorCode = code;
            this.errorMessage = message;
            calls++;
        }

        /** Runs the main looper, where Volley delivers, until the outcome has arrived. */
        Recorder await() throws InterruptedException {
            // Stops after 15 seconds; the count assertion then reports a missing callback instead
            // of hanging.
            long end = System.currentTimeMillis() + 15000;
            while (calls == 0 && System.currentTimeMillis() < end) {
                // Volley posts its callbacks to the main looper, which Robolectric runs only when
                // it is idled.
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(10);
            }
            assertEquals("exactly one callback", 1, calls);
            return this;
        }
    }

    @BeforeClass
    public static void startServer() throws Exception {
        // Port 0 lets the system pick a free port; getBaseUrl then reports the one actually used.
        server = new WeatherStubServer(0, 300).start();
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Before
    public void pointAtServer() {
        context = RuntimeEnvironment.getApplication();
        // Resetting the URLs before every test undoes the closed-port URLs that the no-server test
        // sets.
        pointAt(server.getBaseUrl());
    }

    private void pointAt(String base) {
        PreferenceHelper.saveStringSPR(UrlBuilder.KEY_FORECAST_SERVICE_URL, base + "/forecast", context);
        PreferenceHelper.saveStringSPR(UrlBuilder.KEY_GEOCODE_SERVICE_URL, base + "/geocode/json", context);
        PreferenceHelper.saveStringSPR(UrlBuilder.KEY_IP_LOCATION_SERVICE_URL, base + "/ip", context);
    }

    @Test
    public void weatherRequestDeliversForecastForThePlace() throws Exception {
        Recorder recorder = new Recorder();
        long before = System.currentTimeMillis() / 1000;
        new WeatherRequest(recorder).requestWeather(HANOI_LAT, HANOI_LNG, 0L);
        recorder.await();

        assertEquals(RequestType.WEATHER_REQUEST, recorder.type);
        // A plain weather request carries an empty extra, while the hourly one carries its day.
        assertEquals("", recorder.extra);
        WeatherEntity entity = WeatherFormatter.parseWeatherEntity(recorder.body);
        assertNotNull(entity);
        assertEquals(HANOI_LAT, Double.parseDouble(entity.getLatitude()), 1e-9);
        assertEquals(HANOI_LNG, Double.parseDouble(entity.getLongitude()), 1e-9);
        assertEquals("Asia/Ho_Chi_Minh", entity.getTimezone());
        assertEquals(7.0, Float.parseFloat(entity.getOffset()), 1e-6);
        // Both values are in seconds, so before is milliseconds divided by 1000.
        assertTrue(entity.getCurrently().getTime() >= before);
        // The bounds only make sense in Fahrenheit, the unit the screens convert from.
        assertTrue(entity.getCurrently().getTemperature() > 20 && entity.getCurrently().getTemperature() < 120);
        assertTrue(entity.getCurrently().getHumidity() > 0 && entity.getCurrently().getHumidity() <= 1);
        assertNotNull(entity.getCurrently().getIcon());
        assertNotNull(entity.getCurrently().getSummary());
        float probability = Float.parseFloat(entity.getCurrently().getPrecipProbability());
        assertTrue(probability >= 0 && probability <= 1);

        assertEquals(49, entity.getHourly().getData().size());
        DataHour first = entity.getHourly().getData().get(0);
        // The first hour falls on an exact hour boundary, a multiple of 3600 seconds, and not
        // after the current time.
        assertEquals(0, first.getTime() % 3600);
        assertTrue(first.getTime() <= entity.getCurrently().getTime());
        assertEquals(8, entity.getDaily().getData().size());
        DataDay today = entity.getDaily().getData().get(0);
        assertTrue(today.getTemperatureMin() <= today.getTemperatureMax());
        assertTrue(today.getSunriseTime() < today.getSunsetTime());
        double moon = Double.parseDouble(today.getMoonPhase());
        assertTrue(moon >= 0 && moon < 1);

        // Saved and read back as the screens do.
        entity.setAddressFormatted("Hanoi");
        ApplicationModules.getInstance().saveWeatherData(context, "Hanoi", entity);
        WeatherEntity cached = ApplicationModules.getInstance().getWeatherData(context, "Hanoi");
        assertNotNull(cached);
        assertEquals("Hanoi", cached.getAddressFormatted());
        assertEquals(entity.getCurrently().getTemperature(), cached.getCurrently().getTemperature(), 0);
        assertEquals(today.getMoonPhase(), cached.getDaily().getData().get(0).getMoonPhase());
    }

    @Test
    public void hourlyRequestReturnsTheHoursOfTheDayUnderItsTime() throws Exception {
        // Midnight in the city's own zone, so the day's 24 hours line up with its local date.
        long dayStart = LocalDate.of(2025, 6, 15).atStartOfDay(ZoneId.of("Asia/Ho_Chi_Minh")).toEpochSecond();
        Recorder recorder = new Recorder();
        WeatherRequest request = new WeatherRequest(recorder);
        request.requestHourlyWeather(HANOI_LAT, HANOI_LNG, dayStart);
        recorder.await();

        assertEquals(RequestType.WEATHER_REQUEST_HOURLY, recorder.type);
        // The day start comes back as a string in extra, so the caller knows which day the answer
        // is for.
        assertEquals(String.valueOf(dayStart), recorder.extra);
        WeatherEntity entity = WeatherFormatter.parseWeatherEntity(recorder.body);
        assertEquals(24, entity.getHourly().getData().size());
        for (DataHour hour : entity.getHourly().getData()) {
            // Every hour lies in [dayStart, dayStart + 86400), the 24 hours of that local day.
            assertTrue(hour.getTime() >= dayStart && hour.getTime() < dayStart + 86400);
        }
        assertEquals(1, entity.getDaily().getData().size());
        assertEquals(dayStart, entity.getDaily().getData().get(0).getTime());

        // HourlyForecastFragment saves under the extra and reads under the time: the same key.
        ApplicationModules.getInstance().saveHourlyWeatherData(context, recorder.extra, "Hanoi", entity);
        assertNotNull(ApplicationModules.getInstance().getHourlyWeatherData(context, dayStart, "Hanoi"));
    }

    @Test
    public void ipLocationOfTheCaller() throws Exception {
        Recorder recorder = new Recorder();
        CurrentLocationRequester requester = new CurrentLocationRequester(recorder);
        // isRequesting is true only between request() and the delivery of its callback.
        assertFalse(requester.isRequesting());
        requester.request(context);
        assertTrue(requester.isRequesting());
        recorder.await();
        assertFalse(requester.isRequesting());

        assertEquals(RequestType.CURRENT_LOCATION_IP, recorder.type);
        assertTrue(recorder.body.contains("country_code"));
        LocationNetwork network = new Gson().fromJson(recorder.body, LocationNetwork.class);
        assertEquals("VN", network.country_code);
        assertEquals("Hanoi", network.getCity());
        assertEquals("Vietnam", network.getCountry());
        assertEquals(HANOI_LAT, network.getLatitude(), 1e-9);
        assertEquals(HANOI_LNG, network.getLongitude(), 1e-9);
    }

    @Test
    public void reverseGeocodeFindsTheNearestPlace() throws Exception {
        Recorder recorder = new Recorder();
        // The fixed coordinates are near Lyon, and the first result is checked as the nearest
        // place.
        new VolleyRequester().sendRequestWithCallback(UrlBuilder.buildAddressUrl(45.75, 4.85),
                "GET_ADDRESS_FROM_LAT_LNG", true, recorder, RequestType.ADDRESS_DETAILS);
        recorder.await();

        assertEquals(RequestType.ADDRESS_DETAILS, recorder.type);
        CurrentLocation location = new Gson().fromJson(recorder.body, CurrentLocation.class);
        AddressLocation first = location.getResults().get(0);
        assertEquals("Lyon, Auvergne-Rhone-Alpes, France", first.getFormatted_address());
        String region = null;
        String country = null;
        // Picks the region and the country from the components by their type tags.
        for (Components component : first.address_components) {
            if (component.types.contains("administrative_area_level_1")) region = component.long_name;
            if (component.types.contains("country")) country = component.long_name;
        }
        assertEquals("Auvergne-Rhone-Alpes", region);
        assertEquals("France", country);
    }

    @Test
    public void serverErrorReachesErrorForm() throws Exception {
        Recorder recorder = new Recorder();
        // A latitude of 123 is outside the valid ±90 range, so the server answers with an error,
        // which arrives through onError.
        new WeatherRequest(recorder).requestWeather(123.0, HANOI_LNG, 0L);
        recorder.await();
        assertNull(recorder.body);
        assertEquals(RequestType.WEATHER_REQUEST, recorder.type);
        assertEquals(Integer.valueOf(100), recorder.errorCode);
        assertEquals("Network Error", recorder.errorMessage);
    }

    @Test
    public void noServerReachesErrorForm() throws Exception {
        int closedPort;
        // try-with-resources closes the socket right away, leaving a port that nothing listens on,
        // so connections are refused.
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        pointAt("http://127.0.0.1:" + closedPort);

        Recorder weather = new Recorder();
        new WeatherRequest(weather).requestHourlyWeather(HANOI_LAT, HANOI_LNG, 1750000000L);
        weather.await();
        assertEquals(RequestType.WEATHER_REQUEST_HOURLY, weather.type);
        assertEquals(Integer.valueOf(201), weather.errorCode);

        Recorder ip = new Recorder();
        CurrentLocationRequester requester = new CurrentLocationRequester(ip);
        requester.request(context);
        ip.await();
        assertEquals(RequestType.CURRENT_LOCATION_IP, ip.type);
        assertEquals(Integer.valueOf(201), ip.errorCode);
        // The flag is also cleared on failure, so a new request can be started.
        assertFalse(requester.isRequesting());

        // the city search's request reports the failure as one
        Object[] search = new Object[2];
        // This form of request hands back a success flag together with either the reply or the
        // Volley error.
        new VolleyRequester().sendRequest(UrlBuilder.buildSearchAddressUrl("Lyon"), "SEARCH_ADDRESS", true,
                (ok, reply) -> { search[0] = ok; search[1] = reply; });
        long end = System.currentTimeMillis() + 15000;
        while (search[0] == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        // The flag is false, and the reply is the NoConnectionError itself rather than a code.
        assertEquals(false, search[0]);
        assertTrue(search[1] instanceof NoConnectionError);
    }
}
