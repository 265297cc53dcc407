/*
 * Reads the current display width in pixels from the context's resources.
 */
package com.weather.channel.weatherwourldapp.helpers;

import android.content.Context;

public class ScreenUtils {

    /**
     * In pixels.
     */
    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }
}
