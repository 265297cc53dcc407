/*
 * Restores background features from stored settings whenever this broadcast arrives. It can show
 * weather news when news is enabled and overlay permission is granted, show the ongoing
 * notification, reschedule the daily notification and register the lock-screen receiver. Before
 * Android O it also starts the lock-screen and location services directly. From O on, only the
 * receiver registration happens for the lock screen. Each step reads its own setting, but one
 * catch wraps them all, so a step that throws skips every later step.
 */
package com.weather.channel.weatherwourldapp.receiver;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;

import com.utility.DebugLog;
import com.utility.RuntimePermissions;
import com.weather.channel.weatherwourldapp.database.PreferenceHelper;
import com.weather.channel.weatherwourldapp.helpers.NotificationHelper;
import com.weather.channel.weatherwourldapp.helpers.WeatherFormatter;
import com.weather.channel.weatherwourldapp.news.NewsManager;
import com.weather.channel.weatherwourldapp.service.LocationService;
import com.weather.channel.weatherwourldapp.service.ServiceLockScreen;

public class BootUpReceiver extends BroadcastReceiver {
    @SuppressLint("UnsafeProtectedBroadcastReceiver")
    @Override
    public void onReceive(Context context, Intent intent) {
        DebugLog.loge("BootUpReceiver");
        try {
            //show weather news
            if (NewsManager.isNewsEnabled(context) && RuntimePermissions.checkOverlayPermission(context)) {
                NewsManager.showWeatherNews(context);
            }
            //ongoing notification
            if (PreferenceHelper.getBooleanSPR("KEY_NOTIFICATION_ONGOING", context)) {
                NotificationHelper.showOngoingNotification(context);
            }
            // The daily setting is stored as text, so only a value that parses as true (case
            // ignored) schedules the alarm; a missing or any other value counts as false.
            if (Boolean.parseBoolean(PreferenceHelper.getStringKey("KEY_DAILY_NOTIFICATION", context))) {
                NotificationHelper.scheduleDailyNotification(context);
            }
            //lockscreen service
            if (PreferenceHelper.isLockScreenEnabled(context)) {
                // Screen on and off broadcasts reach only receivers registered at run time, which
                // is why the lock-screen receiver is registered here as well as starting the
                // service.
                registerLockScreenReceiver(context);
                // Plain startService from the background is allowed only before Android O, so from
                // O on neither service is started here.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                    final Intent service = new Intent(context, ServiceLockScreen.class);
                    context.startService(service);
                }
            }
            //start location service
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                final Intent service = new Intent(context, LocationService.class);
                context.startService(service);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
    /**
     * Listens for screen on, screen off and user unlock through a new LockScreenReceiver instance;
     * a registration failure is only logged.
     */
    private void registerLockScreenReceiver(Context context) {
        try {
            IntentFilter filter = new IntentFilter();
            filter.addAction(Intent.ACTION_SCREEN_ON);
            filter.addAction(Intent.ACTION_SCREEN_OFF);
            filter.addAction(Intent.ACTION_USER_PRESENT);
            // Registered on the application context so the receiver stays alive after this
            // onReceive returns.
            context.getApplicationContext().registerReceiver(new LockScreenReceiver(), filter);
        }catch (Exception e){
            DebugLog.loge(e);
        }
    }
}
