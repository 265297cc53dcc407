/*
 * Runs the evening daily alarm of AlarmService against a saved current location and checks the
 * notification it posts. The test stores Lyon as the current address, turns on Fahrenheit and
 * saves weather for that address id. It then fixes the local time at 18:03 and starts the service
 * with HOUR_OF_DAY 18. Finally it waits for notification 1100 and reads its title and text from
 * the notification extras.
 */
package com.weather.channel.weatherwourldapp.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.weather.channel.weatherwourldapp.AppHost;
import com.weather.channel.weatherwourldapp.JobHost;
import com.weather.channel.weatherwourldapp.database.ApplicationModules;
import com.weather.channel.weatherwourldapp.database.PreferenceHelper;
import com.weather.channel.weatherwourldapp.helpers.WeatherFormatter;
import com.weather.channel.weatherwourldapp.models.location.Address;
import com.weather.channel.weatherwourldapp.models.location.Geometry;
import com.weather.channel.weatherwourldapp.models.location.Location;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The daily alarms of the settings screen: AlarmService posts the daily notification. */
@RunWith(RobolectricTestRunner.class)
public class AlarmServiceTest {

    @After
    public void tearDown() {
        JobHost.reset();
    }

    @Test
    public void eveningAlarmPostsTheCurrentLocationWeatherInFahrenheit() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        Address here = new Address();
        here.setFormatted_address("Lyon, France");
        here.setGeometry(new Geometry(new Location(45.76, 4.84)));
        // Marked as the current address to match KEY_CURRENT_LOCATION; the weather is saved under
        // getAddressId of this same object, so the service can find it.
        here.isCurrentAddress = true;
        PreferenceHelper.saveBooleanSPR("KEY_CURRENT_LOCATION", true, app);
        PreferenceHelper.saveObjectSPR(here, "KEY_OBJECT_ADDRESS", app);
        PreferenceHelper.saveStringSPR("KEY_FAHRENHEIT_TEMPERATURE", "true", app);
        ApplicationModules.getInstance().saveWeatherData(app, ApplicationModules.getAddressId(here),
                WeatherFormatter.parseWeatherEntity("{\"currently\":{\"temperature\":71.6,\"summary\":\"Clear\",\"icon\":\"clear-day\"}}"));
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Three minutes past the HOUR_OF_DAY passed to the service below.
        JobHost.setLocalTime(18, 3);

        Robolectric.buildService(AlarmService.class, new Intent(app, AlarmService.class).putExtra("HOUR_OF_DAY", 18))
                .create().startCommand(0, 1);
        assertTrue(AppHost.runUntil(() -> shadowOf(manager).getNotification(1100) != null, 5000));
        Notification posted = shadowOf(manager).getNotification(1100);
        assertEquals("Lyon, France", posted.extras.getString(Notification.EXTRA_TITLE));
        // With Fahrenheit on, no conversion applies: 71.6 rounds to 72, followed by " (" and text
        // that is not checked.
        assertTrue(posted.extras.getString(Notification.EXTRA_TEXT).startsWith("72°F ("));
    }
}
