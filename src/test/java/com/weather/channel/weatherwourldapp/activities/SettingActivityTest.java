/*
 * Tests drive SettingActivity, the launcher, as a new user meets it and as a later launch. Done
 * saves the toggles to preferences and schedules the AlarmService and ongoing-notification alarms;
 * one alarm is then fired and followed through AlarmService to a posted notification. Other tests
 * cover notifications blocked at system level, the date and wind formats, a Fahrenheit choice from
 * an IP lookup served by a local HttpServer, and a widget tap forwarded to MainActivity. One test
 * changes the default time zone, and tearDown restores it after every test.
 */
package com.weather.channel.weatherwourldapp.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.afollestad.materialdialogs.MaterialDialog;
import com.sun.net.httpserver.HttpServer;
import com.utility.SharedPreference;
import com.weather.channel.weatherwourldapp.AppHost;
import com.weather.channel.weatherwourldapp.MainActivity;
import com.weather.channel.weatherwourldapp.R;
import com.weather.channel.weatherwourldapp.database.PreferenceHelper;
import com.weather.channel.weatherwourldapp.models.location.Address;
import com.weather.channel.weatherwourldapp.models.location.Geometry;
import com.weather.channel.weatherwourldapp.models.location.Location;
import com.weather.channel.weatherwourldapp.network.UrlBuilder;
import com.weather.channel.weatherwourldapp.service.AlarmService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

/** The first-run settings screen (the launcher) as a new user meets it. */
@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {
    /**
     * The field is set when the test instance is made, before any test changes the zone, so
     * tearDown can put it back.
     */
    private final TimeZone zone = TimeZone.getDefault();
    private Context context;

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        AppHost.pointAtStubServer(context);
    }

    @After
    public void tearDown() {
        // tearDown also runs after a failed assertion, so a changed zone never reaches the next
        // test.
        TimeZone.setDefault(zone);
    }

    @Test
    public void doneSavesTheChoicesAndSchedulesAlarmsThatAlarmServiceActsOn() throws Exception {
        // A zone where it is now 06:00, the first daily notification hour.
        long now = System.currentTimeMillis();
        // The offset is six hours minus the UTC time of day, wrapped into one day. For example, at
        // 14:30 UTC, 21,600,000 − 52,200,000 = −30,600,000 wraps to 55,800,000, which is +15:30,
        // and local time is 06:00.
        TimeZone.setDefault(new SimpleTimeZone((int) Math.floorMod(6 * 3600_000L - now % 86_400_000L, 86_400_000L), "six"));
        // Paris is saved as the address object, and the fired alarm's notification later uses it
        // as its title.
        Address paris = new Address();
        paris.setFormatted_address("Paris, France");
        paris.setGeometry(new Geometry(new Location(48.8566, 2.3522)));
        PreferenceHelper.saveObjectSPR(paris, "KEY_OBJECT_ADDRESS", context);

        SettingActivity activity = Robolectric.buildActivity(SettingActivity.class).setup().get();
        // Each click flips one of the four toggles from its starting state; the saved values are
        // checked below.
        for (int id : new int[]{R.id.tgTemperature_setting, R.id.tgLock_settings, R.id.tgNotifi_settings, R.id.tg_notifi_second_settings}) {
            activity.findViewById(id).performClick();
        }
        activity.findViewById(R.id.tvDone).performClick();

        assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
        assertEquals("true", PreferenceHelper.getStringKey("KEY_REMEMBER", context));
        assertEquals("true", PreferenceHelper.getStringKey("KEY_FAHRENHEIT_TEMPERATURE", context));
        assertEquals("true", PreferenceHelper.getStringKey("KEY_DAILY_NOTIFICATION", context));
        for (String key : new String[]{"KEY_FIRT_SETTINGS", "KEY_LOCK_SCREEN", "KEY_NOTIFICATION_ONGOING", "KEY_CURRENT_LOCATION"}) {
            assertTrue(key, PreferenceHelper.getBooleanSPR(key, context));
        }

        AlarmManager alarmManager = (AlarmManager) activity.getSystemService(Context.ALARM_SERVICE);
        List<ScheduledAlarm> alarms = shadowOf(alarmManager).getScheduledAlarms();
        List<String> hours = new ArrayList<>();
        ScheduledAlarm sixAm = null;
        for (ScheduledAlarm alarm : alarms) {
            Intent intent = shadowOf(alarm.operation).getSavedIntent();
            // Each alarm becomes class@hour/interval, with −1 when there is no hour extra, so one
            // sorted string checks every alarm regardless of scheduling order. 1,800,000 ms is 30
            // minutes and 86,400,000 ms is one day.
            hours.add(intent.getComponent().getShortClassName() + "@" + intent.getIntExtra("HOUR_OF_DAY", -1) + "/" + alarm.getIntervalMs());
            // The alarm whose hour extra is 6 is kept, to be fired below.
            if (intent.getIntExtra("HOUR_OF_DAY", -1) == 6) sixAm = alarm;
        }
        // Sorting is by string, so "@12" and "@18" come before "@6".
        Collections.sort(hours);
        assertEquals("[.receiver.AlarmOngoingNotification@-1/1800000, .service.AlarmService@12/86400000,"
                + " .service.AlarmService@18/86400000, .service.AlarmService@6/86400000]", hours.toString());

        // The 06:00 alarm goes off: AlarmService posts the day's weather for the place, in °F.
        shadowOf(alarmManager).fireAlarm(sixAm);
        // Firing only records the service start, so the service is built and started from that
        // intent by hand.
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        AlarmService service = Robolectric.buildService(AlarmService.class, started).create().startCommand(0, 1).get();
        NotificationManager manager = (NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE);
        // The notification appears only after the weather loads, so this waits up to 10 s for id
        // 1100.
        assertTrue(AppHost.runUntil(() -> shadowOf(manager).getNotification(1100) != null, 10000));
        Notification notification = shadowOf(manager).getNotification(1100);
        assertEquals("Paris, France", notification.extras.getString(Notification.EXTRA_TITLE));
        // The text uses °F because the temperature toggle turned Fahrenheit on.
        assertTrue(notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString().contains("°F"));
    }

    @Test
    public void withNotificationsBlockedDoneSchedulesNothingAndSaysSo() {
        // Notifications are blocked before the screen is built, so the screen starts with them
        // off.
        shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).setNotificationsEnabled(false);
        SettingActivity activity = Robolectric.buildActivity(SettingActivity.class).setup().get();
        // With notifications blocked, both notification toggles cannot be clicked.
        assertFalse(activity.findViewById(R.id.tgNotifi_settings).isClickable());
        assertFalse(activity.findViewById(R.id.tg_notifi_second_settings).isClickable());
        activity.findViewById(R.id.tvDone).performClick();

        // Done then schedules no alarm at all and shows a toast asking to enable notifications.
        assertTrue(shadowOf((AlarmManager) activity.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms().isEmpty());
        assertEquals(context.getString(R.string.txt_enable_notification), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void systemFormatsPresetTheScreenAndTheWindDialogSavesAtOnce() {
        SettingActivity activity = Robolectric.buildActivity(SettingActivity.class).setup().get();
        // The time-format toggle and the date format are preset from the environment, and the date
        // format is saved without any tap.
        assertTrue(((ToggleButton) activity.findViewById(R.id.tg_format_time_setting)).isChecked());
        assertEquals("MMM d, yyyy", SharedPreference.getString(context, "DATE_FORMAT", ""));
        TextView unit = activity.findViewById(R.id.tv_wind_speed_format);
        assertEquals("km/h", unit.getText().toString());

        activity.findViewById(R.id.rl_wind_speed_format).performClick();
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        // The dialog opens on index 1, the km/h unit shown on the screen.
        assertEquals(1, dialog.getSelectedIndex());
        // The dialog's list is not laid out by itself, and without a layout
        // findViewHolderForAdapterPosition finds no holder. A 1000 px box is enough to hold
        // position 3.
        dialog.getRecyclerView().measure(0, 0);
        dialog.getRecyclerView().layout(0, 0, 1000, 1000);
        dialog.getRecyclerView().findViewHolderForAdapterPosition(3).itemView.performClick();
        // Choosing a unit saves it at once, with no Done, and the screen shows the dialog's label
        // for it.
        assertEquals("Knot", SharedPreference.getString(context, "WIND_SPEED_UNIT", ""));
        assertEquals(dialog.getItems().get(3).toString(), unit.getText().toString());
    }

    @Test
    public void anIpAnswerFromAFahrenheitCountryTurnsFahrenheitOnAndAFailedLookupLeavesIt() throws Exception {
        // Port 0 lets the system pick a free port, which is read back when the lookup URL is
        // built.
        HttpServer ipService = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        ipService.createContext("/ip", exchange -> {
            byte[] body = "{\"country_code\":\"US\",\"city\":\"New York\",\"country\":\"United States\"}".getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        ipService.start();
        // The IP lookup is pointed at the local server, so the screen gets the US answer above.
        PreferenceHelper.saveStringSPR(UrlBuilder.KEY_IP_LOCATION_SERVICE_URL, "http://127.0.0.1:" + ipService.getAddress().getPort() + "/ip", context);

        ActivityController<SettingActivity> controller = Robolectric.buildActivity(SettingActivity.class).setup();
        ToggleButton fahrenheit = controller.get().findViewById(R.id.tgTemperature_setting);
        // The screen's lookup turns the Fahrenheit toggle on once the answer arrives.
        assertTrue(AppHost.runUntil(fahrenheit::isChecked, 10000));

        // With the server stopped, the lookup that the resume starts fails and logs under
        // VolleyError.
        ipService.stop(0);
        controller.pause().resume();
        assertTrue(AppHost.runUntil(() -> !ShadowLog.getLogsForTag("VolleyError").isEmpty(), 10000));
        // The failed lookup must leave the Fahrenheit choice as it was.
        assertTrue(fahrenheit.isChecked());
    }

    @Test
    public void aWidgetTapOnALaterLaunchForwardsItsPlaceToMainActivity() {
        PreferenceHelper.saveStringSPR("KEY_REMEMBER", "true", context);
        // The intent carries the widget's place as an extra, and KEY_REMEMBER marks this as a
        // later launch.
        Intent fromWidget = new Intent(context, SettingActivity.class).setAction("7").putExtra("KEY_LOCATION_WIDGET", "Paris, France");

        SettingActivity activity = Robolectric.buildActivity(SettingActivity.class, fromWidget).setup().get();
        // The launcher forwards the place to MainActivity, adds the KEY_HAS_WIDGET flag and
        // finishes itself.
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("Paris, France", next.getStringExtra("KEY_LOCATION_WIDGET"));
        assertTrue(next.getBooleanExtra("KEY_HAS_WIDGET", false));
        assertTrue(activity.isFinishing());
    }
}
