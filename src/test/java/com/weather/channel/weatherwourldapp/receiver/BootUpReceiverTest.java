/*
 * Checks what a boot-completed broadcast brings back, first with every setting off and then with
 * the ongoing notification, the daily notification and the lock screen turned on. Each check sends
 * the broadcast through boot. restored then packs four readings into one space-separated string,
 * so a single assertion compares them all: the value JobHost.runWork gives for
 * OngoingNotificationService, the ongoing job requests, the daily job requests, and whether a
 * lock-screen receiver is registered.
 */
package com.weather.channel.weatherwourldapp.receiver;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.evernote.android.job.JobManager;
import com.weather.channel.weatherwourldapp.JobHost;
import com.weather.channel.weatherwourldapp.database.PreferenceHelper;
import com.weather.channel.weatherwourldapp.service.OngoingNotificationService;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowApplication;

/** After boot, BootUpReceiver brings back what the settings have on, and nothing else. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = JobHost.WorkRecorder.class)
public class BootUpReceiverTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @After
    public void tearDown() {
        JobHost.reset();
    }

    @Test
    public void bootRestartsWhatTheSettingsEnable() throws Exception {
        // Clears job requests already scheduled, so the first zero counts come from the boot
        // alone.
        JobManager.instance().cancelAll();
        boot();
        assertEquals("0 0 0 false", restored());

        PreferenceHelper.saveBooleanSPR("KEY_NOTIFICATION_ONGOING", true, app);
        PreferenceHelper.saveStringSPR("KEY_DAILY_NOTIFICATION", "true", app);
        PreferenceHelper.saveBooleanSPR("KEY_LOCK_SCREEN", true, app);
        boot();
        assertEquals("1 1 3 true", restored());
    }

    private void boot() {
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        // Broadcast delivery is queued on the main looper; idling it runs the receiver, and
        // anything it posts there, before restored reads the results.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Ongoing notification shown, its job, daily jobs, lock-screen receiver. */
    private String restored() throws Exception {
        int daily = 0;
        // Daily jobs use tag suffixes 1 to 3, so the second check expects their sum to be 3.
        for (int i = 1; i <= 3; i++) {
            daily += JobManager.instance().getAllJobRequestsForTag("DailyNotificationJob_" + i).size();
        }
        boolean lockScreen = false;
        for (ShadowApplication.Wrapper wrapper : shadowOf(app).getRegisteredReceivers()) {
            // A single match sets the flag; a LockScreenReceiver registered without the screen-off
            // action does not count.
            lockScreen |= wrapper.getBroadcastReceiver() instanceof LockScreenReceiver
                    && wrapper.getIntentFilter().hasAction(Intent.ACTION_SCREEN_OFF);
        }
        return JobHost.runWork(OngoingNotificationService.class, 5000) + " "
                + JobManager.instance().getAllJobRequestsForTag("job_ongoing_notification_tag").size() + " "
                + daily + " " + lockScreen;
    }
}
