/*
 * Runs the scheduled daily-notification job through JobHost, with the clock set to just after six,
 * and checks the notification that the resulting DailyNotificationService work posts. The test
 * then checks that a second run in the same hour posts nothing. Finally it checks that cancelling
 * removes all three job tags as well as a repeating alarm of the kind the settings screen sets.
 * JobHost.WorkRecorder replaces the platform work scheduling so the test can run that work by
 * itself.
 */
package com.weather.channel.weatherwourldapp.job;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.evernote.android.job.JobManager;
import com.weather.channel.weatherwourldapp.AppHost;
import com.weather.channel.weatherwourldapp.JobHost;
import com.weather.channel.weatherwourldapp.MainActivity;
import com.weather.channel.weatherwourldapp.database.ApplicationModules;
import com.weather.channel.weatherwourldapp.helpers.NotificationHelper;
import com.weather.channel.weatherwourldapp.helpers.WeatherFormatter;
import com.weather.channel.weatherwourldapp.models.location.Address;
import com.weather.channel.weatherwourldapp.service.AlarmService;
import com.weather.channel.weatherwourldapp.service.DailyNotificationService;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The daily notification jobs at 06, 12 and 18, run by the JobManager through the job creator. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = JobHost.WorkRecorder.class)
public class DailyNotificationJobTest {

    /**
     * Clears JobHost's recorded jobs, work and clock so they do not carry over into another test.
     */
    @After
    public void tearDown() {
        JobHost.reset();
    }

    @Test
    public void sixOClockJobPostsTheFirstCityWeatherOncePerHour() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        AppHost.pointAtStubServer(app);
        Address paris = AppHost.saveCity(app, "Paris, France", 48.8566, 2.3522);
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // 06:02 local time, so the job with tag _1, the six o'clock one, is the one due now.
        JobHost.setLocalTime(6, 2);

        NotificationHelper.scheduleDailyNotification(app);
        assertTrue(JobHost.runJob("DailyNotificationJob_1"));
        // Exactly one DailyNotificationService run is expected to finish within the 5-second
        // limit.
        assertEquals(1, JobHost.runWork(DailyNotificationService.class, 5000));
        // posted with the fresh weather before the work ends
        assertNotNull(shadowOf(manager).getNotification(1100));
        Notification posted = shadowOf(manager).getNotification(1100);
        // The cached weather is stored under the address id, and its temperature is in Fahrenheit,
        // which the text shows converted to Celsius.
        double fahrenheit = ApplicationModules.getInstance()
                .getWeatherData(app, ApplicationModules.getAddressId(paris)).getCurrently().getTemperature();
        assertEquals("Paris, France", posted.extras.getString(Notification.EXTRA_TITLE));
        assertTrue(posted.extras.getString(Notification.EXTRA_TEXT)
                .startsWith(Math.round(WeatherFormatter.toCelsius(fahrenheit)) + "°C ("));
        assertEquals("weather_daily_notification", posted.getChannelId());
        // Tapping the notification opens MainActivity.
        assertEquals(MainActivity.class.getName(),
                shadowOf(posted.contentIntent).getSavedIntent().getComponent().getClassName());

        // a second run in the same hour posts nothing
        manager.cancelAll();
        assertTrue(JobHost.runJob("DailyNotificationJob_1"));
        // The work still runs once; it is the once-per-hour rule that keeps it from posting.
        assertEquals(1, JobHost.runWork(DailyNotificationService.class, 5000));
        assertNull(shadowOf(manager).getNotification(1100));

        // turned off, the jobs and the settings screen's alarms stop
        AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        // Sets up the same service alarm that the settings screen would set, so the check below
        // shows that cancelling also removes it.
        alarms.setRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis(), AlarmManager.INTERVAL_DAY,
                PendingIntent.getService(app, 112, new Intent(app, AlarmService.class), PendingIntent.FLAG_CANCEL_CURRENT));
        NotificationHelper.cancelDailyNotification(app);
        // An empty list means the cancel also matched and removed the AlarmService pending intent.
        assertTrue(shadowOf(alarms).getScheduledAlarms().isEmpty());
        // Tags _1 to _3 cover the 06, 12 and 18 jobs.
        for (int i = 1; i <= 3; i++) {
            assertTrue(JobManager.instance().getAllJobRequestsForTag("DailyNotificationJob_" + i).isEmpty());
        }
    }
}
