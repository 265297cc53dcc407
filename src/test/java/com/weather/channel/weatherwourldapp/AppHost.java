package com.weather.channel.weatherwourldapp;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.weather.channel.weatherwourldapp.database.Preference;
import com.weather.channel.weatherwourldapp.database.PreferenceHelper;
import com.weather.channel.weatherwourldapp.models.location.Address;
import com.weather.channel.weatherwourldapp.models.location.Geometry;
import com.weather.channel.weatherwourldapp.models.location.Location;
import com.weather.channel.weatherwourldapp.network.UrlBuilder;
import com.weather.stub.WeatherStubServer;

import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAudioManager;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * What the start command and the tests share: the stand-in weather service of stubs/ with the
 * app's service settings pointed at it, and a main looper run in real time, where Volley delivers.
 */
public final class AppHost {
    private static WeatherStubServer server;

    private AppHost() {
    }

    /** Starts the server once per JVM (it stops by itself when idle) and points the app at it. */
    public static synchronized String pointAtStubServer(Context context) throws Exception {
        if (server == null || server.isStopped()) {
            server = new WeatherStubServer(0, 300).start();
        }
        String base = server.getBaseUrl();
        PreferenceHelper.saveStringSPR(UrlBuilder.KEY_FORECAST_SERVICE_URL, base + "/forecast", context);
        PreferenceHelper.saveStringSPR(UrlBuilder.KEY_GEOCODE_SERVICE_URL, base + "/geocode/json", context);
        PreferenceHelper.saveStringSPR(UrlBuilder.KEY_IP_LOCATION_SERVICE_URL, base + "/ip", context);
        return base;
    }

    /** Saves a city at the end of the app's city list, as picking it on the city screen does. */
    public static Address saveCity(Context context, String name, double lat, double lng) {
        Address city = new Address();
        city.setFormatted_address(name);
        city.setGeometry(new Geometry(new Location(lat, lng)));
        Preference.saveAddress(context, city);
        return city;
    }

    /**
     * Runs the main looper, its clock going 10 times faster than real time, until the condition
     * holds or the real time is up; returns the condition.
     */
    public static boolean runUntil(BooleanSupplier condition, long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(10);
        }
        shadowOf(Looper.getMainLooper()).idle();
        return condition.getAsBoolean();
    }

    /**
     * Screen off then on, as a LockScreenReceiver hears them; the system takes audio focus from the
     * earlier request when a newer one comes.
     */
    public static void turnScreenOn(Context context) throws InterruptedException {
        ShadowAudioManager audio = Shadow.extract(context.getSystemService(Context.AUDIO_SERVICE));
        context.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        runUntil(() -> false, 200);
        ShadowAudioManager.AudioFocusRequest earlier = audio.getLastAudioFocusRequest();
        context.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
        runUntil(() -> false, 200);
        if (earlier != null && audio.getLastAudioFocusRequest() != earlier) {
            earlier.listener.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS);
        }
    }

    /** The page the pager shows: the one at its scroll position. */
    public static View pageOnScreen(ViewGroup pager) {
        for (int i = 0; i < pager.getChildCount(); i++) {
            if (pager.getChildAt(i).getLeft() == pager.getScrollX()) return pager.getChildAt(i);
        }
        return null;
    }

    /** The texts of the TextViews a person sees on the activity's window. */
    public static List<String> shownTexts(Activity activity) {
        List<String> texts = new ArrayList<>();
        collect(activity.getWindow().getDecorView(), texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        if (!view.isShown()) return;
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text != null && text.length() > 0) texts.add(text.toString());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) collect(group.getChildAt(i), texts);
        }
    }
}
