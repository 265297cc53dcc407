/*
 * Stores and reads back four settings through the SharedPreference helper: each setter writes
 * under a fixed string key, and its getter reads that key, returning a default when nothing is
 * stored.
 */
package com.weather.channel.weatherwourldapp.widgets;

import android.content.Context;

import com.utility.SharedPreference;

public class WidgetSettings {
    public static void setWidgetOpacity(Context context, float widgetOpacity){
        SharedPreference.setFloat(context, "TRANSPARENT_WIDGET_OPACITY", widgetOpacity);
    }

    public static float getWidgetOpacity(Context context){
         // Returns 0.05f until setWidgetOpacity has run; both methods must use the identical key
         // string, or saved values are never read back.
         return SharedPreference.getFloat(context, "TRANSPARENT_WIDGET_OPACITY", 0.05f);
    }

    public static void setShowSettingOnWidget(Context context, boolean show){
        SharedPreference.setBoolean(context, "SHOW_SETTING_ON_WIDGET", show);
    }

    public static boolean getShowSettingOnWidget(Context context){
        // Defaults to true, unlike the two click options below, which default to false.
        return SharedPreference.getBoolean(context, "SHOW_SETTING_ON_WIDGET", true);
    }

    public static void setOpenCalendarWhenClickDate(Context context, boolean open){
        SharedPreference.setBoolean(context, "OPEN_CALENDAR_WHEN_CLICK_DATE", open);
    }

    public static boolean getOpenCalendarWhenClickDate(Context context){
        return SharedPreference.getBoolean(context, "OPEN_CALENDAR_WHEN_CLICK_DATE", false);
    }

    public static void setOpenAlarmWhenClickTime(Context context, boolean open){
        SharedPreference.setBoolean(context, "OPEN_ALARM_WHEN_CLICK_TIME", open);
    }

    public static boolean getOpenAlarmWhenClickTime(Context context){
        return SharedPreference.getBoolean(context, "OPEN_ALARM_WHEN_CLICK_TIME", false);
    }
}
