/*
 * Robolectric tests drive RadarActivity through its buttons and check which addresses and scripts
 * its WebView was asked to load, plus the result it returns to its caller. The RecordingWebView
 * shadow, installed through @Config, appends each loadUrl argument to a list. loaded() pulls that
 * list from the activity's WebView and last() reads its end, so assertions depend on the order of
 * loads. setUp saves two cities, Paris then London, before each test, so next, previous and Home
 * all work over that two-entry list. openRadar passes a city name under the ADDRESS_ID extra, and
 * click() idles the main looper after each tap.
 */
package com.weather.channel.weatherwourldapp.activities.radar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.weather.channel.weatherwourldapp.AppHost;
import com.weather.channel.weatherwourldapp.MainActivity;
import com.weather.channel.weatherwourldapp.R;
import com.weather.channel.weatherwourldapp.activities.MyLocationActivity;
import com.weather.channel.weatherwourldapp.database.PreferenceHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** The radar screen: its web map, cities, layer menu, units and drawer. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = RadarActivityTest.RecordingWebView.class)
public class RadarActivityTest {
    /**
     * Paris's page address with an empty overlay value; tests append the layer name, so PARIS_PAGE
     * + "pressure" ends in overlay=pressure.
     */
    private static final String PARIS_PAGE = "https://radar.example/en/radar-mobile?lat=48.8566&lng=2.3522&overlay=";
    private Context context;

    /** The WebView's shadow, keeping every address it was asked to load, scripts included. */
    @Implements(WebView.class)
    public static class RecordingWebView extends ShadowWebView {
        /**
         * One list per shadowed WebView, filled in call order, so a freshly built activity's list
         * holds only its own loads.
         */
        final List<String> loaded = new ArrayList<>();

        /**
         * Records before delegating, so both page loads and javascript: scripts land in the same
         * ordered list.
         */
        @Implementation
        @Override
        protected void loadUrl(String url, Map<String, String> headers) {
            loaded.add(url);
            super.loadUrl(url, headers);
        }
    }

    @Before
    public void setUp() {
        // The application context shared by saveCity, PreferenceHelper and the intents built
        // below.
        context = RuntimeEnvironment.getApplication();
        // Order matters: Paris is index 0, which Home answers with and which next wraps to from
        // London.
        AppHost.saveCity(context, "Paris, France", 48.8566, 2.3522);
        AppHost.saveCity(context, "London, UK", 51.5, -0.12);
    }

    /**
     * setup() runs the activity through create, start and resume, so its first page load is
     * already recorded when the test reads loaded().
     */
    private RadarActivity openRadar(String addressId) {
        Intent intent = new Intent(context, RadarActivity.class).putExtra("ADDRESS_ID", addressId);
        return Robolectric.buildActivity(RadarActivity.class, intent).setup().get();
    }

    /** Clicks as a person would: ButterKnife takes one click until the looper has run. */
    private static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        // idle() runs only tasks already due on the paused main looper; it does not advance the
        // clock.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static List<String> loaded(RadarActivity radar) {
        // Shadow.extract returns the RecordingWebView because @Config installs that shadow for
        // WebView; the cast relies on it.
        return ((RecordingWebView) Shadow.extract(radar.findViewById(R.id.web_view_radar))).loaded;
    }

    private static String last(List<String> list) {
        // Throws IndexOutOfBoundsException on an empty list, so a screen that loaded nothing fails
        // here.
        return list.get(list.size() - 1);
    }

    @Test
    public void opensFromTheForecastPageWithTheSavedLayerAndReturnsTheCityShown() throws Exception {
        // MainActivity must show a forecast title before its radar button is checked, so AppHost's
        // server is set up first.
        AppHost.pointAtStubServer(context);
        PreferenceHelper.saveStringSPR("KEY_REMEMBER", "true", context);
        // The saved layer "PRESSURE" must come back lower-cased in the overlay parameter and as
        // "Pressure" on screen.
        PreferenceHelper.setRadarType(context, "PRESSURE");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        TextView title = main.findViewById(R.id.tvTitle);
        // Polls for up to 10000 ms until the radar button exists and the title shows the first
        // saved city.
        assertTrue(AppHost.runUntil(() -> main.findViewById(R.id.btn_radar_address) != null
                && "Paris, France".contentEquals(title.getText()), 10000));
        main.findViewById(R.id.btn_radar_address).performClick();
        // The radar is started for a result with request code 888; its intent is reused to build
        // the RadarActivity.
        ShadowActivity.IntentForResult opened = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(888, opened.requestCode);

        RadarActivity radar = Robolectric.buildActivity(RadarActivity.class, opened.intent).setup().get();
        assertEquals(PARIS_PAGE + "pressure", last(loaded(radar)));
        assertTrue(AppHost.shownTexts(radar).containsAll(List.of("Paris, France", "Pressure")));
        // Expects exactly one child view in the ad container.
        assertEquals(1, ((ViewGroup) radar.findViewById(R.id.ll_ads_radar)).getChildCount());

        // Next moves from Paris to London, so back must return RESULT_OK with the city now shown,
        // not the one opened with.
        click(radar, R.id.iv_next_radar);
        radar.onBackPressed();
        assertEquals(Activity.RESULT_OK, shadowOf(radar).getResultCode());
        assertEquals("London, UK", shadowOf(radar).getResultIntent().getStringExtra("ADDRESS_NAME"));
        // Feeding that result to main must switch its title to London within 5000 ms.
        shadowOf(main).receiveResult(opened.intent, Activity.RESULT_OK, shadowOf(radar).getResultIntent());
        assertTrue(AppHost.runUntil(() -> "London, UK".contentEquals(title.getText()), 5000));
    }

    @Test
    public void nextAndPreviousWrapAroundAndTheTitlePicksACity() {
        RadarActivity radar = openRadar("London, UK");
        WebView web = radar.findViewById(R.id.web_view_radar);
        String page = last(loaded(radar));
        // With no layer saved the page opens with overlay=temp; London's coordinates appear as
        // given, 51.5 and -0.12.
        assertEquals("https://radar.example/en/radar-mobile?lat=51.5&lng=-0.12&overlay=temp", page);
        // Reports the first page as finished before the city buttons are used.
        shadowOf(web).getWebViewClient().onPageFinished(web, page);

        // London is index 1 of two, so next wraps to Paris and moves the map by script; previous
        // then wraps back to London.
        click(radar, R.id.iv_next_radar);
        assertTrue(loaded(radar).contains("javascript:W.maps.setView([48.8566,2.3522])"));
        assertEquals("Paris, France", ((TextView) radar.findViewById(R.id.tv_address_radar)).getText().toString());
        click(radar, R.id.iv_previous_radar);
        assertTrue(loaded(radar).contains("javascript:W.maps.setView([51.5,-0.12])"));

        // Tapping the title opens MyLocationActivity with request code 110; the returned
        // KEY_FORMATTED_ADDRESS becomes the shown city.
        click(radar, R.id.tv_address_radar);
        ShadowActivity.IntentForResult picker = shadowOf(radar).getNextStartedActivityForResult();
        assertEquals(MyLocationActivity.class.getName(), picker.intent.getComponent().getClassName());
        assertEquals(110, picker.requestCode);
        shadowOf(radar).receiveResult(picker.intent, Activity.RESULT_OK,
                new Intent().putExtra("KEY_FORMATTED_ADDRESS", "Paris, France"));
        assertEquals("Paris, France", ((TextView) radar.findViewById(R.id.tv_address_radar)).getText().toString());
    }

    @Test
    public void pickingALayerSavesItRunsItsScriptsAndMarksIt() {
        RadarActivity radar = openRadar("Paris, France");
        click(radar, R.id.iv_drop_menu);
        RecyclerView menu = radar.findViewById(R.id.rv_drop_menu);
        // Row 1 is the rain and snow layer; row 0 is wind, as the colour checks below show.
        menu.getChildAt(1).findViewById(R.id.view_type_radar_item).performClick();

        // Choosing a layer saves its key and sends two scripts in order: switch the overlay, then
        // set its metric to 'mm'.
        assertEquals("RAIN_SNOW", PreferenceHelper.getRadarType(context));
        List<String> scripts = loaded(radar);
        assertEquals(List.of("javascript:W.store.set('overlay', 'rain')", "javascript:W.overlays.rain.setMetric('mm')"),
                scripts.subList(scripts.size() - 2, scripts.size()));
        assertEquals("Rain, snow", ((TextView) radar.findViewById(R.id.tv_type_radar)).getText().toString());

        // Lets the menu's pending work finish before it is reopened, so the rows are bound again
        // with the new choice.
        shadowOf(Looper.getMainLooper()).idle();
        click(radar, R.id.iv_drop_menu);
        menu = radar.findViewById(R.id.rv_drop_menu);
        TextView rain = menu.getChildAt(1).findViewById(R.id.tv_type_map_radar);
        TextView wind = menu.getChildAt(0).findViewById(R.id.tv_type_map_radar);
        // The chosen row is drawn black and the others white.
        assertEquals(context.getResources().getColor(R.color.black), rain.getCurrentTextColor());
        assertEquals(context.getResources().getColor(R.color.white), wind.getCurrentTextColor());
    }

    @Test
    public void aPrecipitationUnitSetFromTheDrawerReachesTheRainLayer() {
        // Rain is preset so that a precipitation unit change has a layer to reach.
        PreferenceHelper.setRadarType(context, "RAIN_SNOW");
        RadarActivity radar = openRadar("Paris, France");
        click(radar, R.id.ll_unit_settings);
        // Advances one second so the unit dialog fragment is shown and can be found under the tag
        // "dialog".
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        DialogFragment units = (DialogFragment) radar.getSupportFragmentManager().findFragmentByTag("dialog");
        units.getDialog().findViewById(R.id.rl_precipitation_format).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getRecyclerView().getChildAt(1).performClick();
        // Row 1 of the precipitation list is inches, so Done must end with setMetric('in') on the
        // rain overlay.
        units.getDialog().findViewById(R.id.btn_done).performClick();

        assertEquals("javascript:W.overlays.rain.setMetric('in')", last(loaded(radar)));
    }

    @Test
    public void thePressureLayerUsesTheAppsDefaultPressureUnit() {
        // No pressure unit is saved here, so a reload must set the pressure overlay to 'mbar'.
        PreferenceHelper.setRadarType(context, "PRESSURE");
        RadarActivity radar = openRadar("Paris, France");
        click(radar, R.id.btn_radar_reload);
        assertEquals("javascript:W.overlays.pressure.setMetric('mbar')", last(loaded(radar)));
    }

    @Test
    public void drawerItemsReachTheRadarScreen() {
        RadarActivity radar = openRadar("London, UK");
        // The drawer's Location item opens the same picker as the title, request code 110.
        click(radar, R.id.llLocation);
        assertEquals(110, shadowOf(radar).getNextStartedActivityForResult().requestCode);

        // The alarm toggle stores the string "true" rather than a boolean.
        click(radar, R.id.tg_alarm);
        assertEquals("true", PreferenceHelper.getStringKey("KEY_DAILY_NOTIFICATION", context));
        // An unlock that finds the lock screen toggle already matching its key must not swallow
        // the next tap, which asks for the overlay permission.
        context.sendBroadcast(new Intent("com.weather.channel.weatherwourldapp.weather.unlock"));
        shadowOf(Looper.getMainLooper()).idle();
        click(radar, R.id.tg_lock_screen);
        // With overlay drawing not granted, the lock screen toggle must ask for the permission
        // instead of switching on.
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, shadowOf(radar).getNextStartedActivityForResult().intent.getAction());

        // Home answers with the first saved city, not the one shown.
        click(radar, R.id.llHome);
        // Home finishes the radar with RESULT_OK.
        assertTrue(radar.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(radar).getResultCode());
        assertEquals("Paris, France", shadowOf(radar).getResultIntent().getStringExtra("ADDRESS_NAME"));
    }
}
