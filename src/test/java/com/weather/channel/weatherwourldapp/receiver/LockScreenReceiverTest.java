/*
 * Tests the screen-on path to the lock screen overlay, with Paris saved as the city and the lock
 * screen and remember settings on. setUp opens MainActivity and drains the services it started. It
 * then starts the ServiceLockScreen the app asked for, so the screen-on trigger is live before
 * each test. The tests turn the screen on or send screen broadcasts, then check which service is
 * started or stopped, what the overlay shows, and the audio focus requests the shadow audio
 * manager records. With the lock-screen setting off, neither a focus request nor a service start
 * follows.
 */
package com.weather.channel.weatherwourldapp.receiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.view.View;
import android.widget.TextView;

import com.weather.channel.weatherwourldapp.AppHost;
import com.weather.channel.weatherwourldapp.MainActivity;
import com.weather.channel.weatherwourldapp.R;
import com.weather.channel.weatherwourldapp.database.ApplicationModules;
import com.weather.channel.weatherwourldapp.database.PreferenceHelper;
import com.weather.channel.weatherwourldapp.helpers.WeatherFormatter;
import com.weather.channel.weatherwourldapp.models.weather.WeatherEntity;
import com.weather.channel.weatherwourldapp.service.LockScreenService;
import com.weather.channel.weatherwourldapp.service.ServiceLockScreen;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAudioManager;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowWindowManagerImpl;

/** Screen on: with the app's screen-on trigger armed, the LockScreenReceiver starts the lock screen overlay. */
@RunWith(RobolectricTestRunner.class)
public class LockScreenReceiverTest {
    private Application app;
    private ShadowAudioManager audio;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        AppHost.pointAtStubServer(app);
        AppHost.saveCity(app, "Paris, France", 48.8566, 2.3522);
        PreferenceHelper.saveBooleanSPR("KEY_LOCK_SCREEN", true, app);
        PreferenceHelper.saveStringSPR("KEY_REMEMBER", "true", app);
        // Makes Settings.canDrawOverlays report true to the code under test, so the overlay can be
        // added.
        ShadowSettings.setCanDrawOverlays(true);
        // Kept as the shadow so tests can read the last audio focus request and call its listener
        // directly.
        audio = Shadow.extract(app.getSystemService(Context.AUDIO_SERVICE));
        // Opening the app with the lock screen on arms the screen-on trigger and draws no overlay.
        Robolectric.buildActivity(MainActivity.class).setup();
        // The condition never holds, so this only gives the work started by MainActivity up to 200
        // ms to run.
        AppHost.runUntil(() -> false, 200);
        Intent trigger = null;
        // Takes the started services in order; if several ServiceLockScreen starts were queued,
        // the last intent is kept, and if none was, trigger stays null.
        for (Intent started; (started = shadowOf(app).getNextStartedService()) != null; ) {
            assertNotEquals(LockScreenService.class.getName(), started.getComponent().getClassName());
            if (started.getComponent().getClassName().equals(ServiceLockScreen.class.getName())) trigger = started;
        }
        // Robolectric records service starts without running them, so this creates and starts the
        // service with the intent the app sent.
        Robolectric.buildService(ServiceLockScreen.class, trigger).create().startCommand(0, 1);
    }

    @Test
    public void screenOnShowsTheOverlayWithTheCityTemperatureAndTheNotification() throws Exception {
        AppHost.turnScreenOn(app);
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(LockScreenService.class.getName(), started.getComponent().getClassName());
        ServiceController<LockScreenService> service = Robolectric.buildService(LockScreenService.class, started).create().startCommand(0, 1);
        // 1338 is the id the service must give startForeground for its notification.
        assertEquals(1338, shadowOf(service.get()).getLastForegroundNotificationId());

        ShadowWindowManagerImpl windows = Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE));
        // The overlay is taken to be the most recently added window view.
        View overlay = windows.getViews().get(windows.getViews().size() - 1);
        // Waits up to 15 s for the weather to fill the temperature field; the null check covers
        // the view not being found yet.
        assertTrue(AppHost.runUntil(() -> overlay.findViewById(R.id.tv_temperature_lock) != null
                && ((TextView) overlay.findViewById(R.id.tv_temperature_lock)).length() > 0, 15000));
        WeatherEntity weather = ApplicationModules.getInstance().getWeatherData(app, "Paris, France");
        assertEquals("Paris, France", ((TextView) overlay.findViewById(R.id.tv_address_lock)).getText().toString());
        // The shown number is the stored temperature converted to Celsius and rounded, so the test
        // reads the stored weather back through the same ApplicationModules call.
        assertEquals(Math.round(WeatherFormatter.toCelsius(weather.getCurrently().getTemperature())),
                Integer.parseInt(((TextView) overlay.findViewById(R.id.tv_temperature_lock)).getText().toString()));
    }

    @Test
    public void aCallRingingAfterTheOverlayStartedClosesIt() throws Exception {
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        AppHost.runUntil(() -> false, 200);
        // Reading the last request after each broadcast leaves off and on holding the requests
        // made after screen off and after screen on.
        ShadowAudioManager.AudioFocusRequest off = audio.getLastAudioFocusRequest();
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
        AppHost.runUntil(() -> false, 200);
        ShadowAudioManager.AudioFocusRequest on = audio.getLastAudioFocusRequest();
        // In this test, losing focus on the screen-off request is what starts LockScreenService.
        off.listener.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS);
        assertEquals(LockScreenService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        // The phone rings: the screen-on request loses focus for a while.
        ((AudioManager) app.getSystemService(Context.AUDIO_SERVICE)).setMode(AudioManager.MODE_RINGTONE);
        on.listener.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT);
        // The condition never holds, so the stop gets the full half second to happen.
        AppHost.runUntil(() -> false, 500);
        assertEquals(LockScreenService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
    }

    @Test
    public void screenOnWithTheLockScreenOffShowsNothing() throws Exception {
        PreferenceHelper.saveBooleanSPR("KEY_LOCK_SCREEN", false, app);
        AppHost.turnScreenOn(app);
        // No focus request and no started service show the screen-on broadcast is ignored while
        // the setting is off.
        assertNull(audio.getLastAudioFocusRequest());
        assertNull(shadowOf(app).getNextStartedService());
        // Started anyway, the service stops without drawing over the screen.
        ShadowWindowManagerImpl windows = Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE));
        int shown = windows.getViews().size();
        // Built with no intent and only created, so onCreate alone must stop the service.
        ServiceController<LockScreenService> service = Robolectric.buildService(LockScreenService.class).create();
        // An unchanged count means no view was added to the window manager.
        assertEquals(shown, windows.getViews().size());
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
    }
}
