package com.weather.channel.weatherwourldapp.helpers;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationManagerCompat;

import com.evernote.android.job.JobManager;
import com.weather.channel.weatherwourldapp.job.DailyNotificationJob;
import com.weather.channel.weatherwourldapp.job.OngoingNotificationJob;
import com.weather.channel.weatherwourldapp.service.AlarmService;
import com.weather.channel.weatherwourldapp.service.OngoingNotificationService;

/**
 * Starts and stops the ongoing notification (id 1122) and the daily notifications at 06, 12 and
 * 18 o'clock.
 */
public class NotificationHelper {

    /**
     * Shows it now and keeps it refreshed by the periodic job.
     */
    public static void showOngoingNotification(Context context) {
        OngoingNotificationService.start(context, new Intent());
        OngoingNotificationJob.scheduleJob();
    }

    public static void cancelOngoingNotification(Context context) {
        NotificationManagerCompat.from(context).cancel(1122);
        OngoingNotificationJob.cancelJob();
    }

    /**
     * Redraws the ongoing notification with the current settings and weather.
     */
    public static void updateNotification(Context context) {
        OngoingNotificationService.start(context, new Intent());
    }

    /**
     * The tags must stay the ones DailyNotificationJob and WeatherJobCreator know.
     */
    public static void scheduleDailyNotification(Context context) {
        DailyNotificationJob.schedule("DailyNotificationJob_1", 6);
        DailyNotificationJob.schedule("DailyNotificationJob_2", 12);
        DailyNotificationJob.schedule("DailyNotificationJob_3", 18);
    }

    /**
     * Also cancels the settings screen's alarms (AlarmService, request codes 111 to 113), which
     * post the same notification.
     */
    public static void cancelDailyNotification(Context context) {
        JobManager.instance().cancelAllForTag("DailyNotificationJob_1");
        JobManager.instance().cancelAllForTag("DailyNotificationJob_2");
        JobManager.instance().cancelAllForTag("DailyNotificationJob_3");
        AlarmManager alarms = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        for (int requestCode = 111; requestCode <= 113; requestCode++) {
            alarms.cancel(PendingIntent.getService(context, requestCode, new Intent(context, AlarmService.class),
                    PendingIntent.FLAG_CANCEL_CURRENT));
        }
    }
}
