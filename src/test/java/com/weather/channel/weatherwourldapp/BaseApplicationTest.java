package com.weather.channel.weatherwourldapp;

import static org.junit.Assert.assertTrue;

import com.evernote.android.job.JobManager;
import com.weather.channel.weatherwourldapp.job.DailyNotificationJob;
import com.weather.channel.weatherwourldapp.job.OngoingNotificationJob;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Method;

/** App start: BaseApplication.onCreate registers the app's job creator with the JobManager. */
@RunWith(RobolectricTestRunner.class)
public class BaseApplicationTest {

    @Test
    public void startRegistersJobCreatorSoATagYieldsItsJob() throws Exception {
        assertTrue(RuntimeEnvironment.getApplication() instanceof BaseApplication);
        // The JobManager asks its registered creators for a tag's job when the job is due.
        Method holderOf = JobManager.class.getDeclaredMethod("getJobCreatorHolder");
        holderOf.setAccessible(true);
        Object holder = holderOf.invoke(JobManager.instance());
        Method createJob = holder.getClass().getDeclaredMethod("createJob", String.class);
        createJob.setAccessible(true);
        assertTrue(createJob.invoke(holder, "job_ongoing_notification_tag") instanceof OngoingNotificationJob);
        assertTrue(createJob.invoke(holder, "DailyNotificationJob_2") instanceof DailyNotificationJob);
    }
}
