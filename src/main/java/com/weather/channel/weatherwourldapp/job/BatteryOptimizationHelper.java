package com.weather.channel.weatherwourldapp.job;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

import com.weather.channel.weatherwourldapp.BaseApplication;

public class BatteryOptimizationHelper {

    /**
     * Asks the user to exempt the app from battery optimization, so the ongoing notification job
     * keeps running. The setting exists from Android M (API 23).
     */
    @SuppressLint("BatteryLife")
    public static void requestIgnoreBatteryOptimization() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return;
        }
        Context context = BaseApplication.getInstance();
        Intent intent = new Intent(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS, Uri.parse("package:" + context.getPackageName()));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
