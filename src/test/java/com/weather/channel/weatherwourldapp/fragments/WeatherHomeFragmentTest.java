/*
 * Drives a city's page on the main screen end to end by starting MainActivity with saved cities
 * against the server that AppHost.pointAtStubServer sets up, then polling until the page shows.
 * Each test first seeds state through preferences or the weather cache: saved cities, the
 * Fahrenheit flag, an aged timestamp or a forecast with no hours. It then acts on the pager, the
 * page's views or the activity and checks the views, toasts, dialogs and cache that result. The
 * shows and currentPage helpers are the shared wait condition, so every assertion runs only after
 * the page has its data.
 */
package com.weather.channel.weatherwourldapp.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.utility.SharedPreference;
import com.weather.channel.weatherwourldapp.AppHost;
import com.weather.channel.weatherwourldapp.MainActivity;
import com.weather.channel.weatherwourldapp.MainScreenTest;
import com.weather.channel.weatherwourldapp.R;
import com.weather.channel.weatherwourldapp.database.ApplicationModules;
import com.weather.channel.weatherwourldapp.database.PreferenceHelper;
import com.weather.channel.weatherwourldapp.helpers.WeatherFormatter;
import com.weather.channel.weatherwourldapp.models.weather.DataDay;
import com.weather.channel.weatherwourldapp.models.weather.WeatherEntity;
import com.weather.channel.weatherwourldapp.network.UrlBuilder;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.URL;
import java.time.Instant;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.Locale;
import java.util.Scanner;

/** A city's page on the main screen: its weather, refresh, more days and a day's hours. */
@RunWith(RobolectricTestRunner.class)
public class WeatherHomeFragmentTest {
    /**
     * The city used by the two Auckland tests, as both its display name and its cache key.
     */
    private static final String AUCKLAND = "Auckland, New Zealand";
    private Context context;
    /**
     * The base URL of the local server, kept so a test can point the forecast URL at a path on the
     * same server.
     */
    private String stub;

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        // Runs before every test so each one starts pointed at the same local server.
        stub = AppHost.pointAtStubServer(context);
    }

    @Test
    public void pageShowsTheServiceWeatherInTheChosenUnit() throws Exception {
        MainScreenTest.saveCity(context, "Paris, France", 48.8566, 2.3522);
        MainScreenTest.saveCity(context, "London, UK", 51.5074, -0.1278);
        // setup() takes the activity through create, start and resume, so the pager and its first
        // page are built before the polling starts.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ViewPager pager = main.findViewById(R.id.pager);
        assertTrue(AppHost.runUntil(() -> shows(pager, "Paris, France"), 20000));
        WeatherEntity paris = ApplicationModules.getInstance().getWeatherData(context, "Paris, France");
        View page = currentPage(pager);
        // With the Fahrenheit flag unset the page shows Celsius, so the cached Fahrenheit value is
        // converted and rounded: 68 gives (68 - 32) * 5 / 9 = 20.
        assertEquals(Math.round((paris.getCurrently().getTemperature() - 32) * 5 / 9), text(page, R.id.tvTemperature), 0);
        assertEquals("C", ((TextView) page.findViewById(R.id.tvTypeTemperature)).getText().toString());
        assertEquals(paris.getCurrently().getSummary(), ((TextView) page.findViewById(R.id.tvSummary)).getText().toString());
        // The current conditions' pop-up keeps the chance of rain and gives the wind its speed
        page.findViewById(R.id.tv_detail_currently).performClick();
        Dialog detail = ShadowDialog.getLatestDialog();
        assertTrue(((TextView) detail.findViewById(R.id.tv_rain_probability)).getText().toString().endsWith("%"));
        assertTrue(((TextView) detail.findViewById(R.id.tvWind)).getText().toString().endsWith(context.getString(R.string.distance_km)));
        detail.dismiss();

        // The unit flag is read when a page is drawn, so London, shown after the switch, is
        // expected in Fahrenheit without conversion.
        PreferenceHelper.saveStringSPR("KEY_FAHRENHEIT_TEMPERATURE", "true", context);
        // Index 2 is the page that the shows check below expects to carry London's title.
        pager.setCurrentItem(2);
        assertTrue(AppHost.runUntil(() -> shows(pager, "London, UK"), 20000));
        WeatherEntity london = ApplicationModules.getInstance().getWeatherData(context, "London, UK");
        page = currentPage(pager);
        assertEquals(Math.round(london.getCurrently().getTemperature()), text(page, R.id.tvTemperature), 0);
        assertEquals("F", ((TextView) page.findViewById(R.id.tvTypeTemperature)).getText().toString());
        assertEquals(london.getCurrently().getSummary(), ((TextView) page.findViewById(R.id.tvSummary)).getText().toString());
    }

    @Test
    public void failedRefreshKeepsTheCachedPageAndRefreshFetchesAgain() throws Exception {
        MainScreenTest.saveCity(context, "Paris, France", 48.8566, 2.3522);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ViewPager pager = main.findViewById(R.id.pager);
        assertTrue(AppHost.runUntil(() -> shows(pager, "Paris, France"), 20000));
        View page = currentPage(pager);
        String temperature = ((TextView) page.findViewById(R.id.tvTemperature)).getText().toString();
        // The page fetches again only when its data is older than 15 minutes
        String key = "com.weather.channel.weatherwourldappWEATHER_DATA";
        // The cache is one JSON object keyed by city name, and each value is itself a serialized
        // entity string.
        JSONObject cache = new JSONObject(SharedPreference.getString(context, key, "{}"));
        // The value is a string, so it has to be parsed again before its updatedTime can be
        // changed.
        JSONObject entity = new JSONObject(cache.getString("Paris, France"));
        // 20 minutes is 1,200,000 ms, which puts the entry 5 minutes past the 15-minute limit and
        // forces the refresh to fetch.
        long aged = entity.getLong("updatedTime") - 20 * 60 * 1000L;
        cache.put("Paris, France", entity.put("updatedTime", aged).toString());
        SharedPreference.setString(context, key, cache.toString());
        // A path the server does not serve, so the forced fetch fails.
        PreferenceHelper.saveStringSPR(UrlBuilder.KEY_FORECAST_SERVICE_URL, stub + "/gone", context);

        WeatherHomeFragment fragment = (WeatherHomeFragment) pager.getAdapter().instantiateItem(pager, pager.getCurrentItem());
        fragment.onRefresh();
        assertTrue(AppHost.runUntil(() -> "Network Error".equals(ShadowToast.getTextOfLatestToast()), 10000));
        // The failure leaves the shown temperature as it was, the spinner off, and the cached
        // updatedTime at the aged value, so nothing was written over the cache.
        assertEquals(temperature, ((TextView) page.findViewById(R.id.tvTemperature)).getText().toString());
        assertFalse(((SwipeRefreshLayout) page.findViewById(R.id.swipe_refresh_layout)).isRefreshing());
        assertEquals(aged, ApplicationModules.getInstance().getWeatherData(context, "Paris, France").getUpdatedTime());

        // Pointing back at the working path lets the second refresh succeed, which shows up as a
        // newer timestamp than the aged one.
        PreferenceHelper.saveStringSPR(UrlBuilder.KEY_FORECAST_SERVICE_URL, stub + "/forecast", context);
        fragment.onRefresh();
        assertTrue(AppHost.runUntil(() -> ApplicationModules.getInstance().getWeatherData(context, "Paris, France").getUpdatedTime() > aged, 10000));
    }

    @Test
    public void moreDaysListsTheDaysEvenWithoutHoursAndBackReturns() throws Exception {
        // A forecast with days but no hours, fresh in the cache
        String json = new Scanner(new URL(stub + "/forecast/-36.8485,174.7633").openStream(), "UTF-8").useDelimiter("\\A").next();
        WeatherEntity forecast = WeatherFormatter.parseWeatherEntity(json);
        // Emptying the hourly list checks that the more-days list does not depend on hours being
        // present.
        forecast.getHourly().getData().clear();
        // The forecast is cached before the activity starts, so the page is built from this entry
        // without hours.
        ApplicationModules.getInstance().saveWeatherData(context, AUCKLAND, forecast);
        MainScreenTest.saveCity(context, AUCKLAND, -36.8485, 174.7633);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ViewPager pager = main.findViewById(R.id.pager);
        assertTrue(AppHost.runUntil(() -> shows(pager, AUCKLAND), 20000));

        currentPage(pager).findViewById(R.id.llMoreDay).performClick();
        assertTrue(AppHost.runUntil(() -> main.findViewById(R.id.lvDay) != null, 5000));
        ListView days = main.findViewById(R.id.lvDay);
        // One row for each daily entry, even though the hourly list is empty.
        assertEquals(forecast.getDaily().getData().size(), days.getAdapter().getCount());
        // A day's pop-up dates it in the city's time zone
        days.getChildAt(0).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        long day = ((DataDay) forecast.getDaily().getData().get(0)).getTime();
        // The expected date is formatted in the forecast's own zone, so a day that starts near
        // midnight does not slip to the neighbouring date.
        assertEquals(DateTimeFormatter.ofPattern("EEE, MMM d, yyyy", Locale.US).format(Instant.ofEpochSecond(day).atZone(ZoneId.of(forecast.getTimezone()))),
                ((TextView) dialog.findViewById(R.id.tvDateHourly)).getText().toString());
        dialog.dismiss();

        // Back should remove the day list and leave the pager visible on the same city.
        main.onBackPressed();
        assertTrue(AppHost.runUntil(() -> main.findViewById(R.id.lvDay) == null, 5000));
        assertEquals(View.VISIBLE, pager.getVisibility());
        assertTrue(shows(pager, AUCKLAND));
    }

    @Test
    public void tappingADayShowsItsHoursFromTheHourlyRequest() throws Exception {
        MainScreenTest.saveCity(context, AUCKLAND, -36.8485, 174.7633);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ViewPager pager = main.findViewById(R.id.pager);
        assertTrue(AppHost.runUntil(() -> shows(pager, AUCKLAND), 20000));
        WeatherEntity forecast = ApplicationModules.getInstance().getWeatherData(context, AUCKLAND);
        // The third day's start time, read from the cache, is what the hourly request and the
        // hourly cache are keyed by.
        long day = ((DataDay) forecast.getDaily().getData().get(2)).getTime();

        RecyclerView daily = currentPage(pager).findViewById(R.id.rvDay);
        // The view holder exists only for rows already laid out, which the wait for the page above
        // ensures.
        daily.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.tv_day_of_week).performClick();
        // The list appears before its hours arrive, so the wait covers both the view and a
        // non-zero count.
        assertTrue(AppHost.runUntil(() -> main.findViewById(R.id.lvHour) != null
                && ((ListView) main.findViewById(R.id.lvHour)).getCount() > 0, 10000));
        ListView hours = main.findViewById(R.id.lvHour);
        assertEquals(24, hours.getCount());
        // The first row is midnight, in 24-hour form because the 12-hour preference is left unset.
        assertEquals("00:00", ((TextView) hours.getChildAt(0).findViewById(R.id.tvHourItem)).getText().toString());
        String date = DateTimeFormatter.ofPattern("MMM d, yyyy", Locale.US).format(Instant.ofEpochSecond(day).atZone(ZoneId.of(forecast.getTimezone())));
        assertEquals("Hourly weather " + date, ((TextView) main.findViewById(R.id.tv_hourly_time)).getText().toString());
        // The hourly answer is cached under the day's time and the city, so reopening that day can
        // be served from the cache.
        assertNotNull(ApplicationModules.getInstance().getHourlyWeatherData(context, day, AUCKLAND));
    }

    /** The view of the page at the pager's current item (the one the adapter already holds). */
    private static View currentPage(ViewPager pager) {
        // getView() is null until the fragment has created its view, which is why shows checks for
        // null.
        return ((Fragment) pager.getAdapter().instantiateItem(pager, pager.getCurrentItem())).getView();
    }

    /** Whether the shown page is the city's with its weather filled in. */
    private boolean shows(ViewPager pager, String city) {
        View page = currentPage(pager);
        // Each condition is needed: the page must exist, the city must have cached weather, the
        // activity title must name this city, and the summary must be non-empty to show the data
        // is drawn.
        return page != null && ApplicationModules.getInstance().getWeatherData(context, city) != null
                && city.equals(((TextView) pager.getRootView().findViewById(R.id.tvTitle)).getText().toString())
                && ((TextView) page.findViewById(R.id.tvSummary)).length() > 0;
    }

    private static int text(View page, int id) {
        // Integer.parseInt throws NumberFormatException unless the view holds a bare integer, so
        // any unit sign in the text fails the test.
        return Integer.parseInt(((TextView) page.findViewById(id)).getText().toString());
    }
}
