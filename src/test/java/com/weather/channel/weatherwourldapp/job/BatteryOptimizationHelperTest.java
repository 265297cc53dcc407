/*
 * Checks that asking to be spared from battery optimization starts the system settings request
 * aimed at this app's own package.
 */
package com.weather.channel.weatherwourldapp.job;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.provider.Settings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The drawer's ongoing-notification toggle asks the system to spare the app's jobs. */
@RunWith(RobolectricTestRunner.class)
public class BatteryOptimizationHelperTest {

    @Test
    public void requestAsksTheSystemToIgnoreBatteryOptimizationForThisApp() {
        Application app = RuntimeEnvironment.getApplication();
        // The call takes no context, so the test reads the started activity from the application
        // shadow.
        BatteryOptimizationHelper.requestIgnoreBatteryOptimization();
        Intent asked = shadowOf(app).getNextStartedActivity();
        assertEquals(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS, asked.getAction());
        // The request names the app through a package: URI built from its package name.
        assertEquals("package:" + app.getPackageName(), asked.getDataString());
    }
}
