/*
 * Places home-screen widgets from the plain and transparent provider families on Robolectric's
 * AppWidgetManager shadow, then reads the texts, visibilities and list rows the providers draw.
 * setUp clears the static state of earlier tests first, points the app at the stub server and
 * saves two cities, Paris before Oslo. Each test places widgets through place(), which runs the
 * refresh that placing queues, so data is fetched before anything is read. click() then performs a
 * tap, idles the main looper and runs the queued work, in that order. Preferences, connectivity or
 * stored weather are changed between those steps to reach each case.
 */
package com.weather.channel.weatherwourldapp.widgets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.weather.channel.weatherwourldapp.AppHost;
import com.weather.channel.weatherwourldapp.JobHost;
import com.weather.channel.weatherwourldapp.MainActivity;
import com.weather.channel.weatherwourldapp.R;
import com.weather.channel.weatherwourldapp.activities.SettingActivity;
import com.weather.channel.weatherwourldapp.database.ApplicationModules;
import com.weather.channel.weatherwourldapp.database.PreferenceHelper;
import com.weather.channel.weatherwourldapp.helpers.WeatherFormatter;
import com.weather.channel.weatherwourldapp.models.weather.DataDay;
import com.weather.channel.weatherwourldapp.models.weather.WeatherEntity;
import com.weather.channel.weatherwourldapp.network.UrlBuilder;
import com.weather.channel.weatherwourldapp.widget_guide.AppWidgetSettingActivity;
import com.weather.channel.weatherwourldapp.widgets.transparent.WidgetTransparentProvider_4x4;
import com.weather.channel.weatherwourldapp.widgets.transparent.WidgetTransparentProvider_5x1;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowToast;

import java.net.ServerSocket;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

/** Home-screen widgets placed on Robolectric's widget host, as the launcher would show them. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {WidgetHost.SharedWidgets.class, WidgetHost.ExplicitUpdates.class, JobHost.WorkRecorder.class})
public class WidgetsTest {
    // Saved first in setUp, so a newly placed widget shows this city; "next" moves on to OSLO and,
    // with only two cities, a second "next" wraps back to PARIS.
    private static final String PARIS = "Paris, France";
    private static final String OSLO = "Oslo, Norway";
    private Context context;
    // The shadow of the application's manager; with SharedWidgets, widgets updated through other
    // contexts land in the same table, so getViewFor here sees them.
    private ShadowAppWidgetManager host;

    @Before
    public void setUp() throws Exception {
        // Must come first, so recorded work and WidgetUtils' static refresh times and address name
        // from an earlier test don't carry into this one.
        WidgetHost.reset();
        context = RuntimeEnvironment.getApplication();
        // A test that saves its own forecast URL after setUp replaces the service for that test
        // only, as aFailedRefreshSaysSoAndKeepsTheDashes does.
        AppHost.pointAtStubServer(context);
        AppHost.saveCity(context, PARIS, 48.8566, 2.3522);
        AppHost.saveCity(context, OSLO, 59.91, 10.75);
        host = shadowOf(AppWidgetManager.getInstance(context));
        // Robolectric reapplies an update to a view outside any AppWidgetHostView, which drops the
        // lists' adapters; a device binds them on every update.
        host.setAlwaysRecreateViewsDuringUpdate(true);
    }

    /** Places the widget and lets the refresh it asks for run. */
    private int place(Class<? extends AppWidgetProvider> provider) throws Exception {
        // view_widget_empty is only the starting layout; the provider's own update draws its real
        // layout over it.
        int id = host.createWidget(provider, R.layout.view_widget_empty);
        // Runs the work the update queued, so the widget holds fetched weather and not
        // placeholders when the test reads it.
        JobHost.runWork(null, 20000);
        return id;
    }

    // Reads the current text of a view in the widget's reapplied views; it fails with a cast or
    // null error if viewId is not a TextView in that layout.
    private String text(int id, int viewId) {
        return ((TextView) host.getViewFor(id).findViewById(viewId)).getText().toString();
    }

    private void click(int id, int viewId) throws Exception {
        host.getViewFor(id).findViewById(viewId).performClick();
        // Idling delivers the broadcast or pending intent the tap sends before any work it queues
        // is run.
        shadowOf(Looper.getMainLooper()).idle();
        JobHost.runWork(null, 20000);
    }

    private WeatherEntity weatherOf(String city) {
        return ApplicationModules.getInstance().getWeatherData(context, city);
    }

    // Rounds to a whole degree and prints the long, with no ".0": 68°F gives (68-32)*5/9 = 20 →
    // "20", and 50.9°F gives 10.5 → "11".
    private static String celsius(double fahrenheit) {
        return String.valueOf(Math.round((fahrenheit - 32) * 5 / 9));
    }

    @Test
    public void aWidgetOfEachFamilyShowsItsCitysTemperatureInTheChosenUnit() throws Exception {
        int plain = place(WidgetProvider_4x1.class);
        int transparent = place(WidgetTransparentProvider_5x1.class);
        double temperature = weatherOf(PARIS).getCurrently().getTemperature();
        assertEquals(PARIS, text(plain, R.id.tv_widget_address_name));
        assertEquals(celsius(temperature), text(plain, R.id.tv_widget_temperature));
        assertEquals("C", text(plain, R.id.tv_widget_temp_unit));
        assertEquals(PARIS, text(transparent, R.id.tv_address_name));
        assertEquals(celsius(temperature), text(transparent, R.id.tv_temp));

        // The preference is stored as the string "true", not a boolean; refreshWidgets redraws
        // both widgets from the stored weather, so no work is run before reading.
        PreferenceHelper.saveStringSPR("KEY_FAHRENHEIT_TEMPERATURE", "true", context);
        WeatherFormatter.refreshWidgets(context);
        shadowOf(Looper.getMainLooper()).idle();
        // In Fahrenheit the stored temperature is only rounded, e.g. 68.4 → "68".
        assertEquals(String.valueOf(Math.round(temperature)), text(plain, R.id.tv_widget_temperature));
        assertEquals("F", text(plain, R.id.tv_widget_temp_unit));
        assertEquals(String.valueOf(Math.round(temperature)), text(transparent, R.id.tv_temp));
    }

    @Test
    public void aWidgetOnTheCurrentLocationFindsItThroughTheIpService() throws Exception {
        // With the current-location flag on, the city comes from the IP lookup on the stub server,
        // whose answer is "Hanoi,Vietnam", and its weather is stored under the key
        // "CURRENT_ADDRESS".
        PreferenceHelper.saveBooleanSPR("KEY_CURRENT_LOCATION", true, context);
        int id = place(WidgetProvider_4x1.class);
        assertEquals("Hanoi,Vietnam", text(id, R.id.tv_widget_address_name));
        assertEquals(celsius(weatherOf("CURRENT_ADDRESS").getCurrently().getTemperature()), text(id, R.id.tv_widget_temperature));
    }

    @Test
    public void theLayoutFollowsTheHeightTheLauncherReports() throws Exception {
        int id = place(WidgetProvider_4x1.class);
        // Each pair is a max height in dp the launcher reports and the clock size in sp expected
        // for it, e.g. 95 dp → 22 sp.
        int[][] heightAndClockSize = {{60, 20}, {95, 22}, {110, 24}, {130, 26}};
        for (int[] pair : heightAndClockSize) {
            Bundle options = new Bundle();
            options.putInt(AppWidgetManager.OPTION_APPWIDGET_MAX_HEIGHT, pair[0]);
            // The broadcast names WidgetProvider_4x1 explicitly; with ExplicitUpdates no other
            // provider receives it.
            context.sendBroadcast(new Intent(AppWidgetManager.ACTION_APPWIDGET_OPTIONS_CHANGED).setClass(context, WidgetProvider_4x1.class)
                    .putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id).putExtra(AppWidgetManager.EXTRA_APPWIDGET_OPTIONS, options));
            shadowOf(Looper.getMainLooper()).idle();
            float clock = ((TextView) host.getViewFor(id).findViewById(R.id.tv_widget_hour)).getTextSize();
            // getTextSize is in pixels; dividing by scaledDensity gives sp, compared within 0.01.
            assertEquals(pair[1], clock / context.getResources().getDisplayMetrics().scaledDensity, 0.01);
        }
    }

    @Test
    public void nextAndPreviousCityChangeIt() throws Exception {
        int id = place(WidgetProvider_4x2.class);
        // The next arrow is shown because two cities are saved.
        assertEquals(View.VISIBLE, host.getViewFor(id).findViewById(R.id.iv_next_widget).getVisibility());
        click(id, R.id.iv_next_widget);
        assertEquals(OSLO, text(id, R.id.tv_widget_address_name));
        assertEquals(celsius(weatherOf(OSLO).getCurrently().getTemperature()), text(id, R.id.tv_widget_temperature));
        click(id, R.id.iv_next_widget);
        assertEquals(PARIS, text(id, R.id.tv_widget_address_name));
        click(id, R.id.iv_previous_widget);
        assertEquals(OSLO, text(id, R.id.tv_widget_address_name));
    }

    @Test
    public void refreshFetchesAndUpdatesIt() throws Exception {
        ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = connectivity.getActiveNetworkInfo();
        // No active network makes the first refresh give up, so the widget keeps its "--"
        // placeholders; the saved info is put back before the tap.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        int id = place(WidgetTransparentProvider_4x4.class);
        assertEquals("--", text(id, R.id.tv_temp));

        shadowOf(connectivity).setActiveNetworkInfo(online);
        // The tap is delivered but its work is not run yet, so the in-progress state can be
        // checked first.
        host.getViewFor(id).findViewById(R.id.iv_refresh_widget).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, host.getViewFor(id).findViewById(R.id.iv_refresh_widget_animation).getVisibility());
        // Only the refresh icon changes while the refresh runs; the rest of the widget stays.
        assertEquals(PARIS, text(id, R.id.tv_address_name));
        // runWork's result must be 1: the tap queued exactly one piece of work, the refresh.
        assertEquals(1, JobHost.runWork(null, 20000));
        assertEquals(celsius(weatherOf(PARIS).getCurrently().getTemperature()), text(id, R.id.tv_temp));
        assertEquals(View.GONE, host.getViewFor(id).findViewById(R.id.iv_refresh_widget_animation).getVisibility());
        assertEquals(context.getString(R.string.msg_widget_weather_updated), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aFailedRefreshSaysSoAndKeepsTheDashes() throws Exception {
        // Binding port 0 takes a free port, and try-with-resources closes the socket before the
        // port is used, so connecting to it is refused.
        int closedPort;
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        PreferenceHelper.saveStringSPR(UrlBuilder.KEY_FORECAST_SERVICE_URL, "http://127.0.0.1:" + closedPort + "/forecast", context);
        // Placing already fails to fetch, so the placeholders are there before the tap; the tap
        // runs a second failing refresh.
        int id = place(WidgetTransparentProvider_4x4.class);
        click(id, R.id.iv_refresh_widget);
        assertEquals(context.getString(R.string.msg_widget_update_failed), ShadowToast.getTextOfLatestToast());
        assertEquals("--", text(id, R.id.tv_temp));
        assertEquals(View.GONE, host.getViewFor(id).findViewById(R.id.iv_refresh_widget_animation).getVisibility());
    }

    @Test
    public void theListsOfALargeWidgetPageThroughTheHoursAndEveryDay() throws Exception {
        int id = place(WidgetTransparentProvider_4x4.class);
        int plain = place(WidgetProvider_4x3.class);
        for (int widget : new int[]{id, plain}) {
            AdapterView<?> hours = host.getViewFor(widget).findViewById(R.id.widget_hourly_list);
            // Both families show five hourly rows.
            assertEquals(5, hours.getAdapter().getCount());
        }
        AdapterView<?> days = host.getViewFor(id).findViewById(R.id.widget_daily_list);
        List<DataDay> daily = weatherOf(PARIS).getDaily().getData();
        // The stub forecast has 8 days; the first page shows days 0–4 and the next shows the last
        // five, days 3–7 (8 - 5 = 3).
        assertEquals(8, daily.size());
        assertEquals(dayNames(daily.subList(0, 5)), rowTexts(days));

        // A tap on a row sends the list's template (Robolectric's rows get no fill-in to add).
        ((PendingIntent) days.getTag()).send();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(dayNames(daily.subList(3, 8)), rowTexts(days));
    }

    @Test
    public void theDailyListShowsAForecastOfFewerThanFiveDays() throws Exception {
        int id = place(WidgetTransparentProvider_4x4.class);
        WeatherEntity weather = weatherOf(PARIS);
        List<DataDay> daily = weather.getDaily().getData();
        // Clearing the sublist removes days 3 onward from the entity's own list, leaving three
        // days to save.
        daily.subList(3, daily.size()).clear();
        ApplicationModules.getInstance().saveWeatherData(context, PARIS, weather);
        WeatherFormatter.refreshWidgets(context);
        shadowOf(Looper.getMainLooper()).idle();
        AdapterView<?> days = host.getViewFor(id).findViewById(R.id.widget_daily_list);
        // Only the first three rows are compared; whatever the list shows after them is not
        // checked.
        assertEquals(dayNames(daily), rowTexts(days).subList(0, 3));
    }

    private List<String> dayNames(List<DataDay> days) {
        // Abbreviated day names in the default locale, in the forecast's own time zone so they
        // match what the widget prints.
        SimpleDateFormat format = new SimpleDateFormat("EEE", Locale.getDefault());
        format.setTimeZone(TimeZone.getTimeZone(weatherOf(PARIS).getTimezone()));
        List<String> names = new ArrayList<>();
        // DataDay times are in seconds; ×1000 gives the milliseconds Date formatting needs, e.g.
        // 1700000000 → 1700000000000.
        for (DataDay day : days) names.add(format.format(day.getTime() * 1000L));
        return names;
    }

    private static List<String> rowTexts(AdapterView<?> list) {
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Builds each row afresh from the adapter with no recycled view, so the text is that
            // row's current day name.
            View row = list.getAdapter().getView(i, null, list);
            texts.add(((TextView) row.findViewById(R.id.tv_day_item_widget_hourly)).getText().toString());
        }
        return texts;
    }

    @Test
    public void theBodyDateAndTimeOpenTheAppOnThatCityAndTheGearTheWidgetSettings() throws Exception {
        // Next is tapped first so the intents carry OSLO rather than the default city.
        int id = place(WidgetProvider_4x3.class);
        click(id, R.id.iv_next_widget);
        Intent body = null;
        for (int view : new int[]{R.id.tv_widget_date, R.id.tv_widget_hour, R.id.rl_widget}) {
            host.getViewFor(id).findViewById(view).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            // getNextStartedActivity removes the intent it returns, so each loop pass checks only
            // the start its own tap caused.
            body = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            assertEquals(SettingActivity.class.getName(), body.getComponent().getClassName());
            assertEquals(OSLO, body.getStringExtra("KEY_LOCATION_WIDGET"));
        }
        // With KEY_REMEMBER set to "true", SettingActivity forwards straight to MainActivity with
        // the same city extra.
        PreferenceHelper.saveStringSPR("KEY_REMEMBER", "true", context);
        SettingActivity launcher = Robolectric.buildActivity(SettingActivity.class, body).setup().get();
        Intent main = shadowOf(launcher).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertEquals(OSLO, main.getStringExtra("KEY_LOCATION_WIDGET"));

        host.getViewFor(id).findViewById(R.id.iv_widget_setting).performClick();
        Intent gear = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), gear.getComponent().getClassName());
        // Building MainActivity from the gear's intent makes it start AppWidgetSettingActivity at
        // once.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, gear).setup().get();
        Intent widgetSettings = shadowOf(activity).getNextStartedActivity();
        assertEquals(AppWidgetSettingActivity.class.getName(), widgetSettings.getComponent().getClassName());
    }
}
