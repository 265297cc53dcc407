/*
 * Robolectric tests start MainActivity with one saved city, wait for a temperature on the page,
 * open the drawer through the toolbar's ImageButton and then tap drawer items. They check saved
 * preferences, started activities and services, scheduled jobs and dialogs. The drawer is reached
 * through NavigationDrawerFragment's static drawerLayout and drawerView fields, so every test
 * relies on setUp having opened it. frames() advances the paused main looper and draws the decor
 * view in 16 ms steps so drawer slides finish, while click() advances 600 ms after each tap.
 * nextStarted() takes started activities one at a time, in the order they were started.
 */
package com.weather.channel.weatherwourldapp.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.job.JobScheduler;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.provider.Settings;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.Toolbar;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.evernote.android.job.JobManager;
import com.weather.channel.weatherwourldapp.AppHost;
import com.weather.channel.weatherwourldapp.JobHost;
import com.weather.channel.weatherwourldapp.MainActivity;
import com.weather.channel.weatherwourldapp.R;
import com.weather.channel.weatherwourldapp.database.PreferenceHelper;
import com.weather.channel.weatherwourldapp.helpers.AppLinks;
import com.weather.channel.weatherwourldapp.helpers.LocaleHelper;
import com.weather.channel.weatherwourldapp.news.NewsManager;
import com.weather.channel.weatherwourldapp.service.ServiceLockScreen;
import com.weather.channel.weatherwourldapp.weather.SharedState;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSettings;

import java.time.Duration;

/** The main screen's drawer, opened from the menu button as a person would, with a saved city. */
@RunWith(RobolectricTestRunner.class)
public class NavigationDrawerFragmentTest {
    /**
     * The application and main activity shared by every helper and test.
     */
    private Application app;
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        JobHost.reset();
        AppHost.pointAtStubServer(app);
        AppHost.saveCity(app, "Paris, France", 48.8566, 2.3522);
        main = Robolectric.buildActivity(MainActivity.class, new Intent(app, MainActivity.class)).setup().get();
        // Waits up to 15000 ms for temperature and unit text on the page on screen.
        assertTrue(AppHost.runUntil(() -> shownTemperature().length() > 0, 15000));
        // The condition never holds, so this simply runs for the full 1500 ms to let startup work
        // settle.
        AppHost.runUntil(() -> false, 1500);
        Toolbar toolbar = main.findViewById(R.id.toolbar);
        // Clicks every ImageButton child of the toolbar, which is how the menu button that opens
        // the drawer is reached.
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            if (toolbar.getChildAt(i) instanceof ImageButton) toolbar.getChildAt(i).performClick();
        }
        // 600 ms of frames, after which the drawer must be fully open.
        frames(600);
        assertTrue(NavigationDrawerFragment.drawerLayout.isDrawerOpen(NavigationDrawerFragment.drawerView));
    }

    /** Runs the looper and draws the window frame by frame, so the drawer's slide completes. */
    private void frames(long millis) {
        // A 320 by 480 bitmap gives the decor view somewhere to draw each frame.
        Bitmap bitmap = Bitmap.createBitmap(320, 480, Bitmap.Config.ARGB_8888);
        // 16 ms steps; 600 ms gives 38 frames, at t = 0, 16, ..., 592.
        for (long t = 0; t < millis; t += 16) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            main.getWindow().getDecorView().draw(new Canvas(bitmap));
        }
    }

    private void click(int id) {
        NavigationDrawerFragment.drawerView.findViewById(id).performClick();
        // 600 ms lets the drawer close and any work posted by the tap run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
    }

    /** The temperature and its unit on the page on screen. */
    private String shownTemperature() {
        return shownText(R.id.tvTemperature) + shownText(R.id.tvTypeTemperature);
    }

    private String shownText(int id) {
        View page = pageOnScreen();
        // Returns "" when no page is on screen, so the length check in setUp keeps waiting instead
        // of throwing.
        return page == null ? "" : ((TextView) page.findViewById(id)).getText().toString();
    }

    private View pageOnScreen() {
        return AppHost.pageOnScreen(main.findViewById(R.id.pager));
    }

    private void back() {
        // A down then an up event, as one press of the back key produces.
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        frames(600);
    }

    private Intent nextStarted() {
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void unitChangeInTheDialogIsSavedAndShownOnTheOpenPage() {
        // Turns the ongoing notification on so Done has to redraw it, checked through job 121
        // below.
        PreferenceHelper.saveBooleanSPR("KEY_NOTIFICATION_ONGOING", true, app);
        // For example "20C", the number followed by its unit letter.
        String celsius = shownTemperature();
        click(R.id.ll_unit_settings);
        DialogFragment dialog = (DialogFragment) main.getSupportFragmentManager().findFragmentByTag("dialog");
        dialog.getView().findViewById(R.id.tg_temperature).performClick();
        dialog.getView().findViewById(R.id.rl_distance_format).performClick();
        MaterialDialog wind = (MaterialDialog) ShadowDialog.getLatestDialog();
        shadowOf(Looper.getMainLooper()).idle();
        // Position 0 of the distance list shows wind in mph, and position 1 of the pressure list
        // gives inHg, as the assertions below expect.
        wind.getRecyclerView().findViewHolderForAdapterPosition(0).itemView.performClick();
        dialog.getView().findViewById(R.id.rl_pressure_format).performClick();
        MaterialDialog pressure = (MaterialDialog) ShadowDialog.getLatestDialog();
        shadowOf(Looper.getMainLooper()).idle();
        pressure.getRecyclerView().findViewHolderForAdapterPosition(1).itemView.performClick();
        // Clears pending jobs just before Done, so a pending job 121 afterwards can only come from
        // Done.
        app.getSystemService(JobScheduler.class).cancelAll();
        dialog.getView().findViewById(R.id.btn_done).performClick();
        frames(300);

        assertEquals("true", PreferenceHelper.getStringKey("KEY_FAHRENHEIT_TEMPERATURE", app));
        assertTrue(shownTemperature(), shownTemperature().endsWith("F") && celsius.endsWith("C"));
        assertTrue(shownText(R.id.tv_rain_probability).endsWith(" mph"));
        assertTrue(shownText(R.id.tvPressure).endsWith(" inHg"));
        // Example: 20C becomes 20 × 1.8 + 32 = 68, so the page must show 68F, give or take 1 for
        // rounding.
        assertEquals(Math.round(Integer.parseInt(celsius.replace("C", "")) * 1.8 + 32), Integer.parseInt(shownTemperature().replace("F", "")), 1);
        // The ongoing notification is redrawn (its work is queued under job id 121); the dialog is gone.
        assertNotNull(shadowOf(app.getSystemService(JobScheduler.class)).getPendingJob(121));
        assertEquals(null, main.getSupportFragmentManager().findFragmentByTag("dialog"));
    }

    @Test
    public void languageChangeIsSavedAndApplied() throws Exception {
        // A French SIM country must move French to third place, after Auto and English.
        shadowOf(app.getSystemService(TelephonyManager.class)).setSimCountryIso("FR");
        click(R.id.ll_languages_settings);
        // Waits up to 3000 ms for the language dialog to show with its items filled.
        AppHost.runUntil(() -> ShadowDialog.getLatestDialog() instanceof MaterialDialog && ((MaterialDialog) ShadowDialog.getLatestDialog()).getItems() != null, 3000);
        MaterialDialog languages = (MaterialDialog) ShadowDialog.getLatestDialog();
        // Auto, English, then the SIM country's language ahead of the sorted rest.
        assertEquals("Français", languages.getItems().get(2).toString());
        languages.setSelectedIndex(2);
        languages.getActionButton(DialogAction.POSITIVE).performClick();
        // 3500 ms lets the saved language take effect and the activity relaunch.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3500));

        assertEquals("fr", LocaleHelper.getLanguage(app));
        Intent relaunch = nextStarted();
        assertEquals(MainActivity.class.getName(), relaunch.getComponent().getClassName());
        // The relaunch clears the task, so the old screens do not stay behind in the old language.
        assertTrue((relaunch.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        MainActivity again = Robolectric.buildActivity(MainActivity.class, relaunch).setup().get();
        // The new activity's configuration must carry French as its first locale.
        assertEquals("fr", again.getResources().getConfiguration().getLocales().get(0).getLanguage());
    }

    @Test
    public void lockScreenToggleAsksForOverlayThenStartsAndStopsTheService() {
        // Without overlay permission the first tap asks for it and leaves KEY_LOCK_SCREEN false.
        click(R.id.tg_lock_screen);
        Intent overlay = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, overlay.getAction());
        assertFalse(PreferenceHelper.getBooleanSPR("KEY_LOCK_SCREEN", app));
        // Granting the permission and returning the result must then set the key and start
        // ServiceLockScreen.
        ShadowSettings.setCanDrawOverlays(true);
        shadowOf(main).receiveResult(overlay, Activity.RESULT_OK, null);
        assertTrue(PreferenceHelper.getBooleanSPR("KEY_LOCK_SCREEN", app));
        assertEquals(ServiceLockScreen.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());

        // A second tap asks for confirmation; the positive button clears the key and stops the
        // service.
        click(R.id.tg_lock_screen);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(PreferenceHelper.getBooleanSPR("KEY_LOCK_SCREEN", app));
        assertEquals(ServiceLockScreen.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
    }

    @Test
    public void notificationAndNewsTogglesSaveTheirKeysAndScheduleTheirWork() {
        // Turning the daily notification on stores "true" and schedules one request under
        // DailyNotificationJob_3; turning it off leaves none under DailyNotificationJob_1.
        click(R.id.tg_alarm);
        assertEquals("true", PreferenceHelper.getStringKey("KEY_DAILY_NOTIFICATION", app));
        assertEquals(1, JobManager.instance().getAllJobRequestsForTag("DailyNotificationJob_3").size());
        click(R.id.tg_alarm);
        assertEquals("false", PreferenceHelper.getStringKey("KEY_DAILY_NOTIFICATION", app));
        assertTrue(JobManager.instance().getAllJobRequestsForTag("DailyNotificationJob_1").isEmpty());

        // The ongoing notification asks to ignore battery optimizations and schedules one job
        // under its tag; turning it off cancels that job.
        click(R.id.tg_notifi_ongoing);
        assertTrue(PreferenceHelper.getBooleanSPR("KEY_NOTIFICATION_ONGOING", app));
        assertEquals(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS, nextStarted().getAction());
        assertEquals(1, JobManager.instance().getAllJobRequestsForTag("job_ongoing_notification_tag").size());
        click(R.id.tg_notifi_ongoing);
        assertFalse(PreferenceHelper.getBooleanSPR("KEY_NOTIFICATION_ONGOING", app));
        assertTrue(JobManager.instance().getAllJobRequestsForTag("job_ongoing_notification_tag").isEmpty());

        // News switches on at once; switching it off waits for the dialog, where the negative
        // button confirms.
        click(R.id.tg_daily_weather_news);
        assertTrue(NewsManager.isNewsEnabled(app));
        click(R.id.tg_daily_weather_news);
        // Turning news off asks first.
        assertTrue(NewsManager.isNewsEnabled(app));
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.NEGATIVE).performClick();
        assertFalse(NewsManager.isNewsEnabled(app));
    }

    @Test
    public void itemsOpenTheirScreensAndOutsideApps() throws Exception {
        // Registers one package as able to receive plain-text sends, so the share chooser's inner
        // intent must target that package.
        Intent send = new Intent(Intent.ACTION_SEND).setType("text/plain");
        ResolveInfo line = new ResolveInfo();
        line.activityInfo = new android.content.pm.ActivityInfo();
        line.activityInfo.packageName = "jp.naver.line.android";
        line.activityInfo.name = "jp.naver.line.android.activity.SelectChatActivity";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(send, line);
        // The saved developer query is what the More apps item must open in the store.
        com.utility.SharedPreference.setString(app, "MORE_APPS_INFO", "developer?id=Sample+Studio");

        click(R.id.llShare);
        // Share and report start a chooser; the intent it wraps sits in EXTRA_INTENT.
        Intent share = nextStarted().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("jp.naver.line.android", share.getPackage());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("id=com.weather.channel.weatherwourldapp"));
        click(R.id.ll_report_problem);
        Intent mail = nextStarted().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertEquals("contact@samplestudio.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        click(R.id.llMoreApp);
        // Waits up to 3000 ms for AppLinks.developerQuery to be filled before reading the started
        // intent.
        AppHost.runUntil(() -> !AppLinks.developerQuery.isEmpty(), 3000);
        assertEquals("market://developer?id=Sample+Studio", nextStarted().getDataString());
        click(R.id.llRate);
        assertEquals("market://details?id=com.weather.channel.weatherwourldapp", nextStarted().getDataString());
        click(R.id.ll_get_full_version);
        assertEquals("https://samplestudio.example", nextStarted().getDataString());

        // Radar and widgets are started from the application's queue, while Location is started
        // for a result from main.
        click(R.id.llWeatherRadar);
        assertTrue(nextStarted().getComponent().getClassName().endsWith("RadarActivity"));
        click(R.id.ll_weather_widgets);
        assertTrue(nextStarted().getComponent().getClassName().endsWith("AppWidgetsGuideActivity"));
        click(R.id.llLocation);
        assertTrue(shadowOf(main).getNextStartedActivityForResult().intent.getComponent().getClassName().endsWith("MyLocationActivity"));
    }

    @Test
    public void backClosesTheDrawerPopsADetailPageThenAsksBeforeLeaving() {
        // The first back only closes the drawer.
        back();
        assertFalse(NavigationDrawerFragment.drawerLayout.isDrawerOpen(NavigationDrawerFragment.drawerView));
        assertFalse(main.isFinishing());
        // The more-hours link pushes one back stack entry, which the next back pops without
        // finishing.
        pageOnScreen().findViewById(R.id.llMoreHour).performClick();
        frames(300);
        assertEquals(1, main.getSupportFragmentManager().getBackStackEntryCount());
        back();
        assertEquals(0, main.getSupportFragmentManager().getBackStackEntryCount());
        assertFalse(main.isFinishing());

        // With no back stack left, back shows the exit dialog instead of finishing.
        back();
        android.support.v7.app.AlertDialog exit = (android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(exit.isShowing() && !main.isFinishing());
        // The exit banner came from the ads stand-in, which serves none: it stays hidden.
        assertEquals(View.GONE, SharedState.adBottom.getVisibility());
        ((CheckBox) exit.findViewById(R.id.cb_never_show_again)).performClick();
        // Leaving with "never show again" checked finishes the activity and saves EXIT_APP_SEL as
        // true.
        exit.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        frames(300);
        assertTrue(main.isFinishing());
        assertTrue(main.getSharedPreferences("com.jndwork.weatherforecast.EXIT_APP_PREF", 0).getBoolean("EXIT_APP_SEL", false));
    }
}
