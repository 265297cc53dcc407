package com.weather.channel.weatherwourldapp.news;

import android.content.Context;

import com.utility.RuntimePermissions;
import com.utility.SharedPreference;
import com.weather.channel.weatherwourldapp.models.Event;

import org.greenrobot.eventbus.EventBus;

/**
 * The "daily weather news" setting: an on/off flag, shown by both drawers, whose news is drawn
 * over other apps and so needs the overlay permission. The project holds no news service or news
 * source, so starting the news has nothing to start.
 */
public class NewsManager {

    private static final String KEY_WEATHER_NEWS = "KEY_WEATHER_NEWS_ENABLE";

    /**
     * Nothing to set up: the only news state is the stored flag.
     */
    public static void initialize(Context context) {
    }

    /**
     * At process start, as BootUpReceiver does after boot: only when news is on and overlays are
     * allowed.
     */
    public static void start(Context context) {
        if (isNewsEnabled(context) && RuntimePermissions.checkOverlayPermission(context)) {
            startNewsService(context);
        }
    }

    /**
     * First install: news starts on, so MainActivity asks for the overlay permission it needs.
     */
    public static void initDefaults(Context context) {
        SharedPreference.setBoolean(context, KEY_WEATHER_NEWS, true);
    }

    public static boolean isNewsEnabled(Context context) {
        return SharedPreference.getBoolean(context, KEY_WEATHER_NEWS, false);
    }

    /**
     * Posts WEATHER_NEWS_STATUS_CHANGED so an open drawer shows the new state.
     */
    public static void setNewsEnabled(Context context, boolean enabled) {
        SharedPreference.setBoolean(context, KEY_WEATHER_NEWS, enabled);
        EventBus.getDefault().post(Event.WEATHER_NEWS_STATUS_CHANGED);
    }

    /**
     * No news service exists in the project, so there is nothing to start.
     */
    public static void startNewsService(Context context) {
    }
}
