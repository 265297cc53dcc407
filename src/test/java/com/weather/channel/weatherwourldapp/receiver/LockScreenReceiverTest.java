package com.weather.channel.weatherwourldapp.receiver;

import static org.junit.Assert.assertEquals;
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
import com.weather.channel.weatherwourldapp.R;
import com.weather.channel.weatherwourldapp.database.ApplicationModules;
import com.weather.channel.weatherwourldapp.database.PreferenceHelper;
import com.weather.channel.weatherwourldapp.helpers.WeatherFormatter;
import com.weather.channel.weatherwourldapp.models.weather.WeatherEntity;
import com.weather.channel.weatherwourldapp.service.LockScreenService;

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

/** Screen on: after boot, the registered LockScreenReceiver starts the lock screen overlay. */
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
        ShadowSettings.setCanDrawOverlays(true);
        audio = Shadow.extract(app.getSystemService(Context.AUDIO_SERVICE));
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        AppHost.runUntil(() -> false, 200);
    }

    /** Screen off then on; the system takes focus from the earlier request when a newer one comes. */
    private void turnScreenOn() throws Exception {
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        AppHost.runUntil(() -> false, 200);
        ShadowAudioManager.AudioFocusRequest earlier = audio.getLastAudioFocusRequest();
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
        AppHost.runUntil(() -> false, 200);
        if (earlier != null) earlier.listener.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS);
    }

    @Test
    public void screenOnShowsTheOverlayWithTheCityTemperatureAndTheNotification() throws Exception {
        turnScreenOn();
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(LockScreenService.class.getName(), started.getComponent().getClassName());
        ServiceController<LockScreenService> service = Robolectric.buildService(LockScreenService.class, started).create().startCommand(0, 1);
        assertEquals(1338, shadowOf(service.get()).getLastForegroundNotificationId());

        ShadowWindowManagerImpl windows = Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE));
        View overlay = windows.getViews().get(windows.getViews().size() - 1);
        assertTrue(AppHost.runUntil(() -> overlay.findViewById(R.id.tv_temperature_lock) != null
                && ((TextView) overlay.findViewById(R.id.tv_temperature_lock)).length() > 0, 15000));
        WeatherEntity weather = ApplicationModules.getInstants().getWeatherData(app, "Paris, France");
        assertEquals("Paris, France", ((TextView) overlay.findViewById(R.id.tv_address_lock)).getText().toString());
        assertEquals(Math.round(WeatherFormatter.toCelsius(weather.getCurrently().getTemperature())),
                Integer.parseInt(((TextView) overlay.findViewById(R.id.tv_temperature_lock)).getText().toString()));
    }

    @Test
    public void screenOnWithTheLockScreenOffShowsNothing() throws Exception {
        PreferenceHelper.saveBooleanSPR("KEY_LOCK_SCREEN", false, app);
        turnScreenOn();
        assertNull(audio.getLastAudioFocusRequest());
        assertNull(shadowOf(app).getNextStartedService());
        // Started anyway (as MainActivity does), the service stops without drawing over the screen.
        ServiceController<LockScreenService> service = Robolectric.buildService(LockScreenService.class).create();
        ShadowWindowManagerImpl windows = Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE));
        assertTrue(windows.getViews().isEmpty());
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
    }
}
