package com.weather.channel.weatherwourldapp.weather;

import com.weather.channel.weatherwourldapp.weather.events.lifecycle.ObserverList;
import com.weather.channel.weatherwourldapp.weather.events.refresh.RefreshNotifier;
import com.weather.channel.weatherwourldapp.weather.events.scroll.ScrollNotifier;
import com.weather.channel.weatherwourldapp.weather.events.update.UpdateNotifier;
import com.weather.channel.weatherwourldapp.weather.events.visibility.VisibilityNotifier;

/**
 * Process-wide static state: every field is shared by all screens. The non-final fields can be
 * reassigned from anywhere, so readers always see the latest value.
 */
public class SharedState {

    public static com.google.android.gms.ads.e adTop;
    public static com.google.android.gms.ads.e adBottom;
    public static com.google.android.gms.ads.e adMiddle;
    public static com.google.android.gms.ads.e adFooter;

    public static String dayFragmentTag = "WeatherListDayFragment";
    public static String hourFragmentTag = "WeatherListHourFragment";
    public static String contactEmail = "contact@weatherapp.example";

    /**
     * A single observer list for the whole process, so each registered listener has to be removed
     * explicitly.
     */
    public static ObserverList observers = new ObserverList();

    public static VisibilityNotifier visibilityNotifier = new VisibilityNotifier();
    public static RefreshNotifier refreshNotifier = new RefreshNotifier();
    public static UpdateNotifier updateNotifier = new UpdateNotifier();
    public static ScrollNotifier scrollNotifier = new ScrollNotifier();

    public static com.google.android.gms.ads.h interstitialAd;

    /**
     * Static fields keep their values only while the process lives and start over on a fresh
     * launch.
     */
    public static boolean adsLoaded = false;

    public static int sessionCount = 0;
}
