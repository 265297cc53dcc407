/*
 * Daily job that starts DailyNotificationService through enqueueWork with an HOUR_OF_DAY extra
 * chosen by its tag: 6, 12 or 18 for tags _1, _2 and _3, and 6 for any other tag. schedule sets a
 * daily window from hour to hour plus five minutes and requires a connected network.
 */
package com.weather.channel.weatherwourldapp.job;

import android.content.Intent;

import com.evernote.android.job.DailyJob;
import com.evernote.android.job.JobRequest;
import com.weather.channel.weatherwourldapp.service.DailyNotificationService;

import java.util.concurrent.TimeUnit;

public class DailyNotificationJob extends DailyJob
{
    @Override
    protected DailyJobResult onRunDailyJob(Params params) {
        Intent intent = new Intent(getContext(), DailyNotificationService.class);
        switch (params.getTag())
        {
            case "DailyNotificationJob_1":
            default:
            {
                intent.putExtra("HOUR_OF_DAY",6);
                break;
            }
            case "DailyNotificationJob_2":
            {
                intent.putExtra("HOUR_OF_DAY",12);
                break;
            }
            case "DailyNotificationJob_3":
            {
                intent.putExtra("HOUR_OF_DAY",18);
                break;
            }
        }
        // All three tags enqueue under the same job id 122.
        DailyNotificationService.enqueueWork(getContext(), DailyNotificationService.class, 122, intent);
        return DailyJobResult.SUCCESS;
    }

    // Runs daily within a five minute window starting at the given hour.
    public static void schedule(String tag,int hour) {
        // Example: hour 6 gives window bounds of 21,600,000 and 21,900,000 milliseconds.
        DailyJob.schedule(new JobRequest.Builder(tag)
                        .setRequiredNetworkType(JobRequest.NetworkType.CONNECTED)
                        .setRequirementsEnforced(true),
                TimeUnit.HOURS.toMillis(hour), TimeUnit.HOURS.toMillis(hour) + TimeUnit.MINUTES.toMillis(5));
    }
}
