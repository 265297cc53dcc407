/*
 * Exercises the lock screen overlay that LockScreenService draws, with the lock screen on and
 * overlays allowed. showOverlay starts the service, takes the newest window view as the overlay
 * and waits for a temperature on it. It also sets the service field the tests then inspect. The
 * tests unlock with a drag across the unlock bar, turn the lock screen off in the settings dialog,
 * and simulate a ringing call through the audio focus listener. Others check the focus duration
 * hint and the address label when the current location is used.
 */
package com.weather.channel.weatherwourldapp.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.media.AudioManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.weather.channel.weatherwourldapp.AppHost;
import com.weather.channel.weatherwourldapp.R;
import com.weather.channel.weatherwourldapp.database.PreferenceHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAudioManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowWindowManagerImpl;

/** The lock screen overlay's own controls, from a started LockScreenService. */
@RunWith(RobolectricTestRunner.class)
public class LockScreenServiceTest {
    private Application app;
    /**
     * The window manager's shadow lists the views added to it; tests take the overlay from it and
     * check that it empties.
     */
    private ShadowWindowManagerImpl windows;
    /**
     * Set by showOverlay and null until a test calls it.
     */
    private LockScreenService service;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        AppHost.pointAtStubServer(app);
        PreferenceHelper.saveBooleanSPR("KEY_LOCK_SCREEN", true, app);
        ShadowSettings.setCanDrawOverlays(true);
        windows = Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE));
    }

    /** Starts the service as the system does and waits for the weather on the overlay; returns the overlay. */
    private View showOverlay() throws Exception {
        // Started with no intent; only create and startCommand run.
        service = Robolectric.buildService(LockScreenService.class).create().startCommand(0, 1).get();
        View overlay = windows.getViews().get(windows.getViews().size() - 1);
        // Allows up to 15 s for the weather to fill the temperature field.
        assertTrue(AppHost.runUntil(() -> overlay.findViewById(R.id.tv_temperature_lock) != null
                && ((TextView) overlay.findViewById(R.id.tv_temperature_lock)).length() > 0, 15000));
        return overlay;
    }

    private void saveParis() {
        AppHost.saveCity(app, "Paris, France", 48.8566, 2.3522);
    }

    @Test
    public void slidingToUnlockRemovesTheOverlay() throws Exception {
        saveParis();
        View bar = showOverlay().findViewById(R.id.iv_unlock);
        long t = SystemClock.uptimeMillis();
        // A drag from x 0 to the bar's full width over 100 ms: down, a move, then up at the far
        // end.
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 0, 0, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, bar.getWidth(), 0, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, bar.getWidth(), 0, 0));
        // Unlocking must both stop the service itself and take every view off the window manager.
        assertTrue(shadowOf(service).isStoppedBySelf());
        assertTrue(windows.getViews().isEmpty());
    }

    @Test
    public void turningItOffInItsSettingsDialogStopsTheService() throws Exception {
        saveParis();
        showOverlay().findViewById(R.id.iv_setting_lock).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The toggle starts checked because setUp saved KEY_LOCK_SCREEN as true.
        assertTrue(((ToggleButton) dialog.findViewById(R.id.tg_lock_screen_menu)).isChecked());
        ((ToggleButton) dialog.findViewById(R.id.tg_lock_screen_menu)).setChecked(false);
        dialog.findViewById(R.id.tvDoneLock).performClick();
        assertFalse(PreferenceHelper.getBooleanSPR("KEY_LOCK_SCREEN", app));
        // Done saves the setting as false, stops ServiceLockScreen and removes the overlay.
        assertEquals(ServiceLockScreen.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        assertTrue(windows.getViews().isEmpty());
    }

    @Test
    public void aRingingCallStopsIt() throws Exception {
        saveParis();
        showOverlay();
        AudioManager manager = (AudioManager) service.getSystemService(Context.AUDIO_SERVICE);
        // The mode is set before the focus change, so the phone is already ringing when the
        // listener runs.
        manager.setMode(AudioManager.MODE_RINGTONE);
        ((ShadowAudioManager) Shadow.extract(manager)).getLastAudioFocusRequest().listener.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT);
        // The stop may come after a delay, so this waits up to 3 s.
        assertTrue(AppHost.runUntil(() -> shadowOf(service).isStoppedBySelf(), 3000));
    }

    @Test
    public void playingMusicGoesOnQuieterWhileItShows() throws Exception {
        saveParis();
        showOverlay();
        ShadowAudioManager audio = Shadow.extract(service.getSystemService(Context.AUDIO_SERVICE));
        // The may-duck hint lets other audio keep playing at a lower volume instead of pausing.
        assertEquals(AudioManager.AUDIOFOCUS_GAIN_TRANSIENT_MAY_DUCK, audio.getLastAudioFocusRequest().durationHint);
    }

    @Test
    public void theCurrentLocationIsFoundByIpAndItsWeatherShown() throws Exception {
        // No city is saved in this test, only the current-location setting.
        PreferenceHelper.saveBooleanSPR("KEY_CURRENT_LOCATION", true, app);
        View overlay = showOverlay();
        assertEquals(app.getString(R.string.txt_current_location), ((TextView) overlay.findViewById(R.id.tv_address_lock)).getText().toString());
    }
}
