/*
 * Starts OngoingNotificationService with an empty intent when the stored ongoing-notification flag
 * is true. Any exception, including one thrown while reading that flag, is logged and swallowed,
 * so the broadcast never fails.
 */
package com.weather.channel.weatherwourldapp.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.utility.DebugLog;
import com.weather.channel.weatherwourldapp.database.PreferenceHelper;
import com.weather.channel.weatherwourldapp.service.OngoingNotificationService;

public class AlarmOngoingNotification extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            DebugLog.loge("");
            if (PreferenceHelper.getBooleanSPR("KEY_NOTIFICATION_ONGOING",context)) {
                OngoingNotificationService.start(context, new Intent());
            }
        } catch (Exception e) {
            DebugLog.loge(e);
        }
    }

}
