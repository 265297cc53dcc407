/*
 * Refreshes the app widgets on a new background thread for every broadcast it receives. A time
 * tick triggers a second refresh on another thread. The custom refresh action instead restarts the
 * ongoing notification service on the calling thread.
 */
package com.weather.channel.weatherwourldapp.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.utility.DebugLog;
import com.weather.channel.weatherwourldapp.helpers.WeatherFormatter;
import com.weather.channel.weatherwourldapp.service.OngoingNotificationService;

public class ClockReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(final Context context, Intent intent) {
        DebugLog.logd("ON_TICK");
        // New threads keep the receiver callback short; the refresh work itself runs outside
        // onReceive.
        new Thread(() -> refreshWidgets(context)).start();
        if (Intent.ACTION_TIME_TICK.equals(intent.getAction())) {
            new Thread(() -> refreshWidgetsOnTimeTick(context)).start();
        }else if(intent.getAction().equals("REFRESH_ONGOING_NOTIFICATION")){
            OngoingNotificationService.start(context, new Intent());
        }
    }

    private static void refreshWidgets(Context context){
        WeatherFormatter.refreshWidgets(context);
    }

    private static void refreshWidgetsOnTimeTick(Context context){
        WeatherFormatter.refreshWidgets(context);
    }
}
