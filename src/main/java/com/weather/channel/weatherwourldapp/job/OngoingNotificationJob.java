/*
 * Periodic job, every 15 minutes with a 5 minute flex and a connected network, that starts
 * OngoingNotificationService when the ongoing-notification setting is on and reports failure
 * otherwise. scheduleJob and cancelJob share the tag that WeatherJobCreator maps back to this
 * class.
 */
package com.weather.channel.weatherwourldapp.job;

import android.content.Intent;

import com.evernote.android.job.Job;
import com.evernote.android.job.JobManager;
import com.evernote.android.job.JobRequest;
import com.weather.channel.weatherwourldapp.helpers.WeatherFormatter;
import com.weather.channel.weatherwourldapp.service.OngoingNotificationService;

import java.util.concurrent.TimeUnit;

public class OngoingNotificationJob extends Job {

    @Override
    protected Result onRunJob(Params params) {
        if (WeatherFormatter.isOngoingNotificationEnabled(getContext())){
            OngoingNotificationService.start(getContext(),new Intent());
            return Result.SUCCESS;
        }
        // A disabled setting does not cancel the periodic job; it keeps running until cancelJob is
        // called.
        return Result.FAILURE;
    }

    public static void scheduleJob() {
        new JobRequest.Builder("job_ongoing_notification_tag")
                .setPeriodic(TimeUnit.MINUTES.toMillis(15),TimeUnit.MINUTES.toMillis(5))
                .setRequiredNetworkType(JobRequest.NetworkType.CONNECTED)
                .setRequirementsEnforced(true)
                .build()
                .schedule();
    }

    public static void cancelJob() {
        JobManager.instance().cancelAllForTag("job_ongoing_notification_tag");
    }
}
