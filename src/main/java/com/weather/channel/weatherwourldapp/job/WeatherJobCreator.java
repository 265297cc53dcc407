/*
 * Maps tags back to job classes when the job library runs a job: the three daily tags give
 * DailyNotificationJob, the ongoing tag gives OngoingNotificationJob, and any unknown tag gives
 * null.
 */
package com.weather.channel.weatherwourldapp.job;

import com.evernote.android.job.Job;
import com.evernote.android.job.JobCreator;

public class WeatherJobCreator implements JobCreator {
    @Override
    public Job create(String tag) {
        switch (tag) {
            case "DailyNotificationJob_1":
            case "DailyNotificationJob_2":
            case "DailyNotificationJob_3":
            {
                return new DailyNotificationJob();
            }
            case "job_ongoing_notification_tag":{
                return new OngoingNotificationJob();
            }
            default: return null;
        }
    }
}
