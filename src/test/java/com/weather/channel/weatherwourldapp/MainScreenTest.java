/*
 * Four tests open the app's screens under Robolectric, with the network pointed at the stub server
 * in setUp. They cover the launcher's controls and the launcher forwarding to MainActivity once
 * settings are remembered. They also cover the ad page getting the shared banner after a pause and
 * resume when no city is saved, and paging through two cities on a pager whose end pages are
 * copies, so swiping wraps. Loading is asynchronous, so each check waits with AppHost.runUntil for
 * its condition instead of assuming an order.
 */
package com.weather.channel.weatherwourldapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.weather.channel.weatherwourldapp.activities.SettingActivity;
import com.weather.channel.weatherwourldapp.database.ApplicationModules;
import com.weather.channel.weatherwourldapp.database.PreferenceHelper;
import com.weather.channel.weatherwourldapp.weather.SharedState;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** The launcher and, past it, the main screen with a saved city. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
    private Context context;

    @Before
    public void setUp() throws Exception {
        // setUp runs before each test, so every screen built afterwards already reads the stub
        // server's address.
        context = RuntimeEnvironment.getApplication();
        AppHost.pointAtStubServer(context);
    }

    @Test
    public void launcherOpensWithItsControls() {
        SettingActivity activity = Robolectric.buildActivity(SettingActivity.class).setup().get();
        assertNotNull(activity.findViewById(R.id.tgTemperature_setting));
        assertNotNull(activity.findViewById(R.id.tgLock_settings));
        // The Done label is read from resources, so the check holds in whatever locale the run
        // uses.
        assertEquals(context.getString(R.string.Done), ((TextView) activity.findViewById(R.id.tvDone)).getText().toString());
    }

    @Test
    public void mainActivityOpensWithAPageForTheSavedCity() throws Exception {
        AppHost.saveCity(context, "Paris, France", 48.8566, 2.3522);
        PreferenceHelper.saveStringSPR("KEY_REMEMBER", "true", context);

        // With KEY_REMEMBER saved as "true", the launcher forwards to MainActivity; the intent it
        // started is passed on, so the main screen gets the same extras.
        SettingActivity launcher = Robolectric.buildActivity(SettingActivity.class).setup().get();
        Intent next = shadowOf(launcher).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        // Only create() runs here, so the title can be checked before start and resume.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, next).create();
        // The pager is built with the title bar in place, so the first city names the screen
        assertEquals("Paris, France", ((TextView) controller.get().findViewById(R.id.tvTitle)).getText().toString());
        MainActivity main = controller.start().postCreate(null).resume().visible().get();
        // The city's texts appear only after its data loads, so this waits up to 10 s for them.
        assertTrue(AppHost.runUntil(() -> AppHost.shownTexts(main).contains("Paris, France"), 10000));
        // Online with current location off: no dialog says the network is missing
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            // Every dialog shown so far is looked at, but only one still showing with the network
            // title counts as a failure.
            TextView dialogTitle = dialog.findViewById(R.id.alertTitle);
            assertFalse(dialog.isShowing() && dialogTitle != null && dialogTitle.getText().toString().equals(context.getString(R.string.network_not_found)));
        }
    }

    @Test
    public void withNoCityTheAdPageTakesTheBannersWhenTheScreenComesBack() throws Exception {
        PreferenceHelper.saveStringSPR("KEY_REMEMBER", "true", context);
        // No city is saved, so the page on screen is expected to be the ad page.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        // The banners are made 2 s after the start; one that gets no ad is tried twice more at once
        assertTrue(AppHost.runUntil(() -> SharedState.adMiddle != null && SharedState.adMiddle.getContext() == main, 20000));
        // The extra 300 ms lets any retry started for the last banner settle before the screen is
        // paused and resumed.
        AppHost.runUntil(() -> false, 300);
        // The banner is expected to sit in the page only after this pause and resume.
        controller.pause().resume();
        View page = AppHost.pageOnScreen(main.findViewById(R.id.pager));
        // The banner's parent must be the native-ad holder of the page now on screen, not of an
        // off-screen copy.
        assertSame(page.findViewById(R.id.ll_native_home_page), SharedState.adMiddle.getParent());
    }

    @Test
    public void swipingGoesFromCityToCityAndWrapsAround() throws Exception {
        // The local helper also saves KEY_REMEMBER, so MainActivity opens without the first-run
        // settings.
        saveCity(context, "Paris, France", 48.8566, 2.3522);
        saveCity(context, "London, UK", 51.5074, -0.1278);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // What the system sends a receiver of this sticky broadcast as it registers
        context.sendBroadcast(new Intent("android.net.conn.CONNECTIVITY_CHANGE"));
        // Idling hands the broadcast to the receivers the activity registered, before any waiting
        // starts.
        shadowOf(Looper.getMainLooper()).idle();
        ViewPager pager = main.findViewById(R.id.pager);
        TextView title = main.findViewById(R.id.tvTitle);
        View splash = main.findViewById(R.id.rl_splash);
        // The first load is done once the splash is gone and Paris's weather is stored.
        assertTrue(AppHost.runUntil(() -> splash.getVisibility() == View.GONE
                && ApplicationModules.getInstance().getWeatherData(context, "Paris, France") != null, 20000));
        assertEquals("Paris, France", title.getText().toString());
        assertTrue(ApplicationModules.getInstance().getFamousCities(context).size() > 0);

        // Pages: [ad copy, Paris, London, ad, Paris copy]
        String[] titles = {"London, UK", context.getString(R.string.txt_advertisement), "Paris, France"};
        // Each step moves one page right from Paris at index 1: London at 2, the ad at 3, then the
        // Paris copy at 4.
        for (String expected : titles) {
            pager.setCurrentItem(pager.getCurrentItem() + 1);
            assertTrue(expected, AppHost.runUntil(() -> title.getText().toString().equals(expected), 10000));
        }
        // Landing on the Paris copy at index 4 is expected to jump back to the real Paris at index
        // 1.
        assertTrue(AppHost.runUntil(() -> pager.getCurrentItem() == 1, 5000));
        // Going left to the ad copy at index 0 should land on the real ad page at index 3, whose
        // title is the advertisement label.
        pager.setCurrentItem(0);
        assertTrue(AppHost.runUntil(() -> pager.getCurrentItem() == 3, 5000));
        assertTrue(AppHost.runUntil(() -> title.getText().toString().equals(titles[1]), 10000));
    }

    /** Saves a city as the city list of the app does, and skips the first-run settings. */
    public static void saveCity(Context context, String name, double lat, double lng) {
        AppHost.saveCity(context, name, lat, lng);
        PreferenceHelper.saveStringSPR("KEY_REMEMBER", "true", context);
    }
}
