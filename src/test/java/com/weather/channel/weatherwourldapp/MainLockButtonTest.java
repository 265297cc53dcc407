/*
 * One test drives the main screen's lock button through a full on-then-off cycle under
 * Robolectric. It opens MainActivity with a saved city and the first-run settings skipped, then
 * drains whatever the start launched so later reads see only the button's effects. Turning the
 * lock on must first ask for the overlay permission, and the preference stays false until the
 * result comes back with overlays allowed. Then ServiceLockScreen is started, and a screen-on
 * makes it start LockScreenService. Turning the lock off through the confirm dialog stops
 * ServiceLockScreen, and once it is destroyed a screen-on starts nothing.
 */
package com.weather.channel.weatherwourldapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;

import com.weather.channel.weatherwourldapp.database.PreferenceHelper;
import com.weather.channel.weatherwourldapp.service.LockScreenService;
import com.weather.channel.weatherwourldapp.service.ServiceLockScreen;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSettings;

/**
 * The main screen's lock button turns the lock screen on (asking the overlay permission) and off:
 * on arms the screen-on trigger without drawing over the app, off disarms it.
 */
@RunWith(RobolectricTestRunner.class)
public class MainLockButtonTest {

    @Test
    public void lockButtonAsksTheOverlayPermissionThenArmsAndDisarmsTheScreenOnTrigger() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AppHost.pointAtStubServer(app);
        AppHost.saveCity(app, "Paris, France", 48.8566, 2.3522);
        PreferenceHelper.saveStringSPR("KEY_REMEMBER", "true", app);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The condition never holds, so this just waits out the full 500 ms before the start's
        // leftovers are drained.
        AppHost.runUntil(() -> false, 500);
        while (shadowOf(main).getNextStartedActivity() != null) ;
        while (shadowOf(app).getNextStartedService() != null) ;

        // First click, with the lock off: the app asks for the overlay permission and saves
        // nothing yet, as the next three assertions check.
        main.findViewById(R.id.ll_lock_home).performClick();
        ShadowActivity.IntentForResult asked = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, asked.intent.getAction());
        assertEquals(1102, asked.requestCode);
        assertFalse(PreferenceHelper.getBooleanSPR("KEY_LOCK_SCREEN", app));
        // The permission is granted before the result is delivered, so the check made on return
        // sees overlays allowed.
        ShadowSettings.setCanDrawOverlays(true);
        shadowOf(main).receiveResult(asked.intent, 0, null);
        assertTrue(PreferenceHelper.getBooleanSPR("KEY_LOCK_SCREEN", app));
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(ServiceLockScreen.class.getName(), started.getComponent().getClassName());
        // Creating the service and running its start command arms the trigger, and arming must not
        // launch anything yet.
        ServiceController<ServiceLockScreen> trigger = Robolectric.buildService(ServiceLockScreen.class, started).create().startCommand(0, 1);
        assertEquals(null, shadowOf(app).getNextStartedService());
        AppHost.turnScreenOn(app);
        assertEquals(LockScreenService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());

        // Second click, with the lock on: a confirmation dialog appears, and its positive button
        // turns the lock off. Idling the main looper lets the work posted by that click finish
        // before the checks.
        main.findViewById(R.id.ll_lock_home).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(PreferenceHelper.getBooleanSPR("KEY_LOCK_SCREEN", app));
        assertEquals(ServiceLockScreen.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        // Robolectric only records the stop, so the service is destroyed here by hand; without
        // this it would still be live for the next screen-on.
        trigger.destroy();
        AppHost.turnScreenOn(app);
        assertEquals(null, shadowOf(app).getNextStartedService());
    }
}
