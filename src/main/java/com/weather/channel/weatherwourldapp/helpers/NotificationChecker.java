/*
 * Tells whether the user lets this app post notifications, for the context given at construction.
 */
package com.weather.channel.weatherwourldapp.helpers;

import android.content.Context;
import android.support.v4.app.NotificationManagerCompat;

/**
 * Tells whether the user allows this app's notifications.
 */
public class NotificationChecker {

    private Context context;

    public NotificationChecker(Context context) {
        this.context = context;
    }

    public boolean areNotificationsEnabled() {
        // Asks the system on every call, so a later settings change shows without a new checker.
        return NotificationManagerCompat.from(context).areNotificationsEnabled();
    }
}
