package com.weather.channel.weatherwourldapp.news;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.os.Build;
import android.view.Gravity;
import android.view.WindowManager;
import android.widget.TextView;

import com.utility.RuntimePermissions;
import com.utility.SharedPreference;
import com.utility.UtilsLib;
import com.weather.channel.weatherwourldapp.R;
import com.weather.channel.weatherwourldapp.database.ApplicationModules;
import com.weather.channel.weatherwourldapp.helpers.WeatherFormatter;
import com.weather.channel.weatherwourldapp.models.Event;
import com.weather.channel.weatherwourldapp.models.location.Address;
import com.weather.channel.weatherwourldapp.models.weather.Currently;
import com.weather.channel.weatherwourldapp.models.weather.WeatherEntity;

import org.greenrobot.eventbus.EventBus;

import java.util.List;

/**
 * The "daily weather news" setting: an on/off flag, shown by both drawers, whose news is drawn
 * over other apps and so needs the overlay permission. The news is today's weather of the first
 * city, from the stored forecast, once a day.
 */
public class NewsManager {

    private static final String KEY_WEATHER_NEWS = "KEY_WEATHER_NEWS_ENABLE";
    private static final String KEY_NEWS_SHOWN_DAY = "KEY_WEATHER_NEWS_SHOWN_DAY";

    /**
     * Nothing to set up: the news state is kept in the preferences.
     */
    public static void initialize(Context context) {
    }

    /**
     * At process start, as BootUpReceiver does after boot: only when news is on and overlays are
     * allowed.
     */
    public static void start(Context context) {
        if (isNewsEnabled(context) && RuntimePermissions.checkOverlayPermission(context)) {
            showWeatherNews(context);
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
     * Draws today's weather news over other apps (callers check the permission): the first city
     * with its stored temperature in the chosen unit and summary, once a day, closed by a tap.
     * Without stored weather there is nothing to show.
     */
    public static void showWeatherNews(Context context) {
        String today = UtilsLib.getDateTime(System.currentTimeMillis(), "yyyyMMdd");
        List<Address> addresses = ApplicationModules.getAddressList(context);
        if (today.equals(SharedPreference.getString(context, KEY_NEWS_SHOWN_DAY, "")) || addresses.isEmpty()) return;
        WeatherEntity weather = ApplicationModules.getInstance().getWeatherData(context, ApplicationModules.getAddressId(addresses.get(0)));
        if (weather == null || weather.getCurrently() == null) return;
        Currently now = weather.getCurrently();
        boolean fahrenheit = WeatherFormatter.isFahrenheit(context);
        TextView view = new TextView(context.getApplicationContext());
        view.setText(context.getString(R.string.lbl_today_weather_news) + "\n" + addresses.get(0).getFormatted_address() + ": "
                + Math.round(fahrenheit ? now.getTemperature() : WeatherFormatter.toCelsius(now.getTemperature()))
                + (fahrenheit ? "°F (" : "°C (") + WeatherFormatter.translateSummary(now.getSummary(), context) + ")");
        view.setTextColor(Color.WHITE);
        view.setBackgroundColor(0xCC000000);
        view.setPadding(32, 32, 32, 32);
        WindowManager manager = (WindowManager) context.getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
        view.setOnClickListener(manager::removeView);
        WindowManager.LayoutParams params = new WindowManager.LayoutParams(WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.WRAP_CONTENT, Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY : WindowManager.LayoutParams.TYPE_PHONE,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT);
        params.gravity = Gravity.TOP;
        manager.addView(view, params);
        SharedPreference.setString(context, KEY_NEWS_SHOWN_DAY, today);
    }
}
