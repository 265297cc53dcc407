/*
 * Follows notification 1122 through its life, with Oslo saved and 23 °F of snow stored for it.
 * Several events each lead to OngoingNotificationService work, which JobHost.runWork counts:
 * showing it, running its job, the refresh button's broadcast to ClockReceiver, the alarm receiver
 * and a LocationService address change. The icon level is checked after each refresh as the
 * temperature unit switches. Cancelling must remove both the notification and its job requests.
 */
package com.weather.channel.weatherwourldapp.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.evernote.android.job.JobManager;
import com.weather.channel.weatherwourldapp.AppHost;
import com.weather.channel.weatherwourldapp.JobHost;
import com.weather.channel.weatherwourldapp.activities.SettingActivity;
import com.weather.channel.weatherwourldapp.database.ApplicationModules;
import com.weather.channel.weatherwourldapp.database.PreferenceHelper;
import com.weather.channel.weatherwourldapp.helpers.NotificationHelper;
import com.weather.channel.weatherwourldapp.helpers.WeatherFormatter;
import com.weather.channel.weatherwourldapp.models.location.Address;
import com.weather.channel.weatherwourldapp.receiver.AlarmOngoingNotification;
import com.weather.channel.weatherwourldapp.receiver.ClockReceiver;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The ongoing notification 1122: shown, refreshed by its job, its button, the alarm and a new location. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = JobHost.WorkRecorder.class)
public class OngoingNotificationServiceTest {

    @After
    public void tearDown() {
        JobHost.reset();
    }

    @Test
    public void showsTheTemperatureAsIconLevelInTheChosenUnitAndRefreshes() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        Address oslo = AppHost.saveCity(app, "Oslo, Norway", 59.91, 10.75);
        // 23 °F is -5 °C, since (23 - 32) × 5 / 9 = -5; that is the temperature behind the Celsius
        // level checked below.
        ApplicationModules.getInstance().saveWeatherData(app, ApplicationModules.getAddressId(oslo),
                WeatherFormatter.parseWeatherEntity("{\"currently\":{\"temperature\":23,\"summary\":\"Snow\",\"icon\":\"snow\"}}"));
        PreferenceHelper.saveBooleanSPR("KEY_NOTIFICATION_ONGOING", true, app);
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

        NotificationHelper.showOngoingNotification(app);
        // Showing the notification leads to exactly one run of OngoingNotificationService.
        assertEquals(1, JobHost.runWork(OngoingNotificationService.class, 10000));
        // -5°C is drawn as level 65, past the positive range
        assertEquals(65, shadowOf(manager).getNotification(1122).iconLevel);
        // Tapping the notification opens SettingActivity, read from the pending intent's saved
        // intent.
        assertEquals(SettingActivity.class.getName(), shadowOf(shadowOf(manager).getNotification(1122).contentIntent)
                .getSavedIntent().getComponent().getClassName());

        PreferenceHelper.saveStringSPR("KEY_FAHRENHEIT_TEMPERATURE", "true", app);
        // Running by tag must find a scheduled job, and that run refreshes the notification once
        // more.
        assertTrue(JobHost.runJob("job_ongoing_notification_tag"));
        assertEquals(1, JobHost.runWork(OngoingNotificationService.class, 10000));
        // In Fahrenheit the level is the stored 23 itself.
        assertEquals(23, shadowOf(manager).getNotification(1122).iconLevel);

        PreferenceHelper.saveStringSPR("KEY_FAHRENHEIT_TEMPERATURE", "false", app);
        // the refresh button's broadcast, delivered as the system delivers it to the manifest receiver
        new ClockReceiver().onReceive(app, new Intent(app, ClockReceiver.class).setAction("REFRESH_ONGOING_NOTIFICATION"));
        assertEquals(1, JobHost.runWork(OngoingNotificationService.class, 10000));
        assertEquals(65, shadowOf(manager).getNotification(1122).iconLevel);
        // the half-hourly alarm of the settings screen and a location change refresh it too
        new AlarmOngoingNotification().onReceive(app, new Intent(app, AlarmOngoingNotification.class));
        // Only created, not started, before notifyAddressChanged is called on it.
        Robolectric.buildService(LocationService.class).create().get().notifyAddressChanged();
        // The alarm and the address change each add one run, two in all.
        assertEquals(2, JobHost.runWork(OngoingNotificationService.class, 10000));

        NotificationHelper.cancelOngoingNotification(app);
        assertNull(shadowOf(manager).getNotification(1122));
        // Cancelling the notification also removes its scheduled job.
        assertTrue(JobManager.instance().getAllJobRequestsForTag("job_ongoing_notification_tag").isEmpty());
    }
}
