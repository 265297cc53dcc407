/*
 * Serves the two pages of a lock screen that a Service shows in a ViewPager. Page 0 is a banner
 * with a clock, current conditions, an hourly strip, an unlock bar and settings and camera
 * buttons. Page 1 is a details page with full current conditions, hourly and daily lists, and
 * share and rate buttons. Both pages read the WeatherEntity and address given at construction and
 * the unit preferences at bind time. A TIME_TICK receiver and the banner binding both call
 * onDestroy, which redraws the clock into views captured while the banner is bound. The settings
 * dialog saves the notification and lock-screen preferences.
 */
package com.weather.channel.weatherwourldapp.adapters;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.utility.DebugLog;
import com.utility.SharedPreference;
import com.utility.UtilsLib;
import com.weather.channel.weatherwourldapp.R;
import com.weather.channel.weatherwourldapp.database.PreferenceHelper;
import com.weather.channel.weatherwourldapp.helpers.DateFormatter;
import com.weather.channel.weatherwourldapp.helpers.NotificationChecker;
import com.weather.channel.weatherwourldapp.helpers.NotificationHelper;
import com.weather.channel.weatherwourldapp.helpers.WeatherFormatter;
import com.weather.channel.weatherwourldapp.models.Precipitation;
import com.weather.channel.weatherwourldapp.models.Pressure;
import com.weather.channel.weatherwourldapp.models.weather.Currently;
import com.weather.channel.weatherwourldapp.models.weather.DataDay;
import com.weather.channel.weatherwourldapp.models.weather.DataHour;
import com.weather.channel.weatherwourldapp.models.weather.WeatherEntity;
import com.weather.channel.weatherwourldapp.service.ServiceLockScreen;
import com.weather.channel.weatherwourldapp.weather.events.lifecycle.LifecycleListener;
import com.weather.channel.weatherwourldapp.weather.events.refresh.WindSpeedUnitListener;
import com.weather.channel.weatherwourldapp.weather.events.visibility.TemperatureUnitListener;
import com.weather.channel.weatherwourldapp.weather.customview.UnlockBar;
import com.weather.channel.weatherwourldapp.weather.listeners.MarkerListener;
import com.weather.channel.weatherwourldapp.weather.listeners.ViewStateListener;
import com.weather.channel.weatherwourldapp.weather.listeners.ViewToggleListener;
import com.weather.channel.weatherwourldapp.weather.ScreenFormatRegistry;
import com.weather.channel.weatherwourldapp.weather.ScreenTickRegistry;
import com.weather.channel.weatherwourldapp.weather.ScreenTemperatureUnitRegistry;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Objects;

/**
 * Taps, touches and unlock gestures are forwarded to the action and unlock listeners. The address
 * is the only part that is rebound after creation; weather, units and the time format are read
 * once when a page is instantiated.
 */
public class LockScreenPagerAdapter extends PagerAdapter implements MarkerListener, WindSpeedUnitListener, TemperatureUnitListener, LifecycleListener {

    /**
     * The most recently inflated page roots; instantiateItem overwrites them each time it runs,
     * and they are null until then.
     */
    View bannerView;
    View homeView;
    /**
     * View holders for the two pages, also null until their page is instantiated; showAddress and
     * hideRateButton test them before touching views.
     */
    PageViews bannerViews;
    PageViews homeViews;
    private WeatherEntity weather;
    private Context context;
    private ViewToggleListener actionListener;
    private LockScreenListener lockListener;
    private ViewStateListener unlockListener;
    private String address;
    /**
     * Clock views copied from the banner holder in bindLockView, so the tick receiver can reach
     * them without a page reference.
     */
    private TextView timeText;
    private TextView ampmText;
    /**
     * Timezone offset of the weather location in milliseconds; it stays 0 when weather is null or
     * its offset text does not parse.
     */
    private int timezoneOffset = 0;
    private NotificationChecker notificationChecker;
    private ViewPager viewPager;

    /**
     * Registers this adapter with the three screen registries and a TIME_TICK receiver on the
     * Service context; unregisterTimeTick drops the receiver and destroyItem drops the
     * registrations.
     */
    public LockScreenPagerAdapter(Service context, WeatherEntity weather, String address, ViewToggleListener actionListener,
                                  LockScreenListener lockListener,
                                  ViewStateListener unlockListener,
                                  NotificationChecker notificationChecker,
                                  ViewPager viewPager) {
        this.context = context;
        this.weather = weather;
        this.actionListener = actionListener;
        this.lockListener = lockListener;
        this.unlockListener = unlockListener;
        this.address = address;
        ScreenTickRegistry.register(this);
        ScreenTemperatureUnitRegistry.register(this);
        ScreenFormatRegistry.register(this);

        this.notificationChecker = notificationChecker;
        this.viewPager = viewPager;
        // Minute ticks start arriving here even before any page exists; onDestroy ignores them
        // while the clock views are still null.
        this.context.registerReceiver(timeTickReceiver, new IntentFilter(Intent.ACTION_TIME_TICK));
        if (weather != null) {
            try {
                // Offset is given in hours; convert to milliseconds
                float offset = Float.parseFloat(weather.getOffset());
                // Worked example: an offset of "5.5" gives 5.5 * 60 * 60 * 1000 = 19,800,000 ms,
                // and "-8" gives -28,800,000 ms.
                this.timezoneOffset = (int) (offset * 60 * 60 * 1000);
            } catch (NumberFormatException e) {
            }
        }

    }

    /**
     * Any exception, such as unregistering a receiver that is no longer registered, is printed and
     * swallowed, so a second call is harmless.
     */
    public void unregisterTimeTick() {
        try{
            context.unregisterReceiver(timeTickReceiver);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    // Updates the clock every minute
    private BroadcastReceiver timeTickReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Each minute tick only rewrites the clock text; no page is rebound and no weather is
            // refreshed.
            onDestroy();
        }

    };

    /**
     * Pages are inflated without a parent, then added at their own index. The returned view also
     * serves as the page key checked by isViewFromObject.
     */
    @SuppressLint("InflateParams")
    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        switch (position) {
            case 0:
                assert inflater != null;
                bannerView = inflater.inflate(R.layout.fragment_lock_screen_banner, null);
                container.addView(bannerView, 0);
                bannerViews = new PageViews();
                bindLockView(bannerView, bannerViews);
                return bannerView;
            case 1:
                assert inflater != null;
                homeView = inflater.inflate(R.layout.fragment_lock_screen_home, null);
                container.addView(homeView, 1);
                homeViews = new PageViews();
                bindDetailsView(homeView, homeViews);
                return homeView;
            default:
                return null;
        }
    }

    /**
     * Stores the address so that later binds use it, then updates whichever pages are already
     * bound. A view is looked up again if its holder field is null, for example when bindLockView
     * stopped before setting it; any exception is logged.
     */
    public void showAddress(String address) {
        this.address = address;
        try {
            DebugLog.loge(address);
            if (bannerViews != null) {
                if (bannerViews.addressText == null) {
                    bannerViews.addressText = bannerView.findViewById(R.id.tv_address_lock);
                }
                bannerViews.addressText.setText(address);
            }
            if (homeViews != null) {
                if (homeViews.nameText == null) {
                    homeViews.nameText = homeView.findViewById(R.id.tv_name_lock);
                }
                homeViews.nameText.setText(address);
            }
        } catch (Exception e) {
            DebugLog.loge(e);
        }
    }

    /**
     * Has an effect only once the details page is bound; an exception from a missing button is
     * logged.
     */
    public void hideRateButton() {
        try {
            if (homeViews != null) {
                homeViews.rateButton.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            DebugLog.loge(e);
        }
    }

    /**
     * Does nothing when weather is null, leaving every details field null. Daily data must hold at
     * least one day, because entry 0 supplies today's range, sunrise, sunset and moon phase.
     */
    @SuppressLint({"DefaultLocale", "ClickableViewAccessibility"})
    private void bindDetailsView(View rootView, final PageViews pageViews) {
        if (weather != null) {
            int icon;
            icon = WeatherFormatter.getWeatherIcon(weather.getCurrently().getIcon());
            // A summary containing "Humid" replaces the icon from getWeatherIcon, for both the
            // small and the large image.
            if (weather.getCurrently().getSummary().contains("Humid") == true) {
                icon = R.drawable.humidity;
            }

            // The unit and time-format choices are read once here; a later preference change shows
            // only after the page is bound again.
            final boolean fahrenheit = Boolean.parseBoolean(PreferenceHelper.getStringKey("KEY_FAHRENHEIT_TEMPERATURE", context));
            final boolean twelveHour = Boolean.parseBoolean(PreferenceHelper.getStringKey("KEY_FORMAT_TIME_12H", context));

            pageViews.adBannerLayout = rootView.findViewById(R.id.ll_ads_banner_lock_screen);
            pageViews.nativeAdTopLayout = rootView.findViewById(R.id.ll_native_adview_lock_top);
            pageViews.nativeAdBottomLayout = rootView.findViewById(R.id.ll_native_adview_lock_botton);
            pageViews.temperatureDetailsText = rootView.findViewById(R.id.tv_temperature_lock_details);
            pageViews.temperatureTypeDetailsText = rootView.findViewById(R.id.tv_type_temperature_details);
            pageViews.temperatureMaxDetailsText = rootView.findViewById(R.id.tv_temperature_max_lock_details);
            pageViews.temperatureMinDetailsText = rootView.findViewById(R.id.tv_temperature_min_lock_details);
            pageViews.windDetailsText = rootView.findViewById(R.id.tv_wind_details);
            pageViews.windSpeedDetailsText = rootView.findViewById(R.id.tv_wind_speed_details);
            pageViews.summaryDetailsText = rootView.findViewById(R.id.tv_summary_details);
            pageViews.precipTypeImage = rootView.findViewById(R.id.iv_precip_type_lock_details);
            pageViews.dayRecycler = rootView.findViewById(R.id.rv_day_lock_details);
            pageViews.hourRecycler = rootView.findViewById(R.id.rv_hour_lock_details);
            pageViews.nameText = rootView.findViewById(R.id.tv_name_lock);

            pageViews.humidityText = rootView.findViewById(R.id.tvHumidity);
            pageViews.precipitationText = rootView.findViewById(R.id.tvPrecipitation);
            pageViews.feelsLikeText = rootView.findViewById(R.id.tvWillHome);
            pageViews.sunriseText = rootView.findViewById(R.id.tvSunrise);
            pageViews.dewPointText = rootView.findViewById(R.id.tvDewPoint);
            pageViews.cloudCoverText = rootView.findViewById(R.id.tvCloudCover);
            pageViews.pressureText = rootView.findViewById(R.id.tvPressure);
            pageViews.sunsetText = rootView.findViewById(R.id.tvSunset);
            pageViews.chanceOfRainText = rootView.findViewById(R.id.tv_chance_of_rain);
            pageViews.uvIndexText = rootView.findViewById(R.id.tv_uv_index);
            pageViews.moonPhaseText = rootView.findViewById(R.id.tv_moon_phases);
            pageViews.moonPhaseImage = rootView.findViewById(R.id.iv_moon_phases);
            pageViews.weatherImage = rootView.findViewById(R.id.ivWeatherHome);

            pageViews.shareButton = rootView.findViewById(R.id.iv_share_details_lock);
            pageViews.rateButton = rootView.findViewById(R.id.iv_rate_details_lock);
            // Connectivity is checked only at bind time, so the rate button stays visible if the
            // network drops later.
            if (!UtilsLib.isNetworkConnect(context)) {
                pageViews.rateButton.setVisibility(View.GONE);
            }
            Currently currently = weather.getCurrently();
            ArrayList<DataDay> days = weather.getDaily().getData();
            ArrayList<DataHour> hours = weather.getHourly().getData();
            DataDay today = weather.getDaily().getData().get(0);

            String timezone = weather.getTimezone();

            pageViews.nameText.setText(address);
            pageViews.nameText.setSelected(true);

            pageViews.shareButton.setOnClickListener(v -> onShareClicked(v));
            pageViews.rateButton.setOnClickListener(v -> onRateClicked(v));

            // Cloud cover and humidity are fractions; for example 0.37 * 100 = 37.0 rounds to 37
            // and reads "37 %".
            pageViews.cloudCoverText.setText(String.format("%s %%", String.valueOf(Math.round(currently.getCloudCover() * 100.0))));
            pageViews.precipTypeImage.setImageResource(icon);
            pageViews.weatherImage.setImageResource(icon);
            pageViews.humidityText.setText(String.format("%s %%", String.valueOf(Math.round(currently.getHumidity() * 100.0))));
            pageViews.summaryDetailsText.setText(WeatherFormatter.translateSummary(currently.getSummary(), context));
            pageViews.windDetailsText.setText(WeatherFormatter.getWindDirection(currently.getWindBearing(), context));
            pageViews.uvIndexText.setText(WeatherFormatter.formatUvIndex(context, currently.getUvIndex()));
            // The moon phase is stored as text and parsed with Double.parseDouble; a value that
            // does not parse throws here, which this method does not catch.
            pageViews.moonPhaseText.setText(WeatherFormatter.getMoonPhaseName(Double.parseDouble(weather.getDaily().getData().get(0).getMoonPhase()),context));
            pageViews.moonPhaseImage.setImageResource(WeatherFormatter.getMoonPhaseIcon(Double.parseDouble(weather.getDaily().getData().get(0).getMoonPhase())));

            StringBuilder rainText = new StringBuilder();
            rainText.append("(").append(WeatherFormatter.getPrecipTypeName(context, currently.getPrecipType())).append(")");
            try{
                // A null probability counts as 0, and an unparseable one also shows 0. The value
                // is rounded, so "0.5" gives 50 and the text reads "(type) 50%".
                rainText.append(" ").append(Math.round(Float.parseFloat(currently.getPrecipProbability() == null?"0":currently.getPrecipProbability()) * 100));
            }catch (NumberFormatException exception){
                rainText.append(0);
            }
            rainText.append("%");
            pageViews.chanceOfRainText.setText(rainText.toString().trim());

            // Sunset & Sunrise
            if(twelveHour == false){
                // Sunrise and sunset are in seconds, so they are multiplied by 1000 to get
                // milliseconds before the location offset is applied.
                pageViews.sunriseText.setText( DateFormatter.formatDateWithOffset(weather.getDaily().getData().get(0).getSunriseTime()*1000L,timezoneOffset,"HH:mm"));
                pageViews.sunsetText.setText(DateFormatter.formatDateWithOffset(weather.getDaily().getData().get(0).getSunsetTime()*1000L,timezoneOffset,"HH:mm"));
            }else {
                pageViews.sunriseText.setText(DateFormatter.formatDateWithOffset(weather.getDaily().getData().get(0).getSunriseTime()*1000L,timezoneOffset,"hh:mm a"));
                pageViews.sunsetText.setText(DateFormatter.formatDateWithOffset(weather.getDaily().getData().get(0).getSunsetTime()*1000L , timezoneOffset,"hh:mm a"));
            }

            // Pressure unit: mmHg, inHg, hPa, otherwise mbar
            if (SharedPreference.getString(context, "PRESSURE_UNIT", Pressure.mbar.toString()).equals(Pressure.mmHg.toString())) {
                pageViews.pressureText.setText(String.valueOf(Math.round(WeatherFormatter.pressureToMmHg(currently.getPressure()))) + " " + context.getString(R.string.unit_mmHg));
            } else if(SharedPreference.getString(context, "PRESSURE_UNIT", Pressure.mbar.toString()).equals(Pressure.inHg.toString())){
                pageViews.pressureText.setText(String.valueOf(Math.round(WeatherFormatter.pressureToInHg(currently.getPressure()))) + " " + context.getString(R.string.unit_inHg));
            } else if(SharedPreference.getString(context, "PRESSURE_UNIT", Pressure.mbar.toString()).equals(Pressure.hPa.toString())){
                // The hPa and mbar branches print the same rounded value; only the unit label
                // differs.
                pageViews.pressureText.setText(String.valueOf(Math.round(currently.getPressure())) + " " + context.getString(R.string.unit_hPa));
            } else{
                pageViews.pressureText.setText(String.valueOf(Math.round(currently.getPressure())) + " " + context.getString(R.string.unit_mbar));
            }

            // The pattern keeps at least one integer digit and up to six decimals and drops
            // trailing zeros: 0.25 reads "0.25", 1.0 reads "1".
            DecimalFormat decimalFormat = new DecimalFormat("#0.######");
            pageViews.windSpeedDetailsText.setText( WeatherFormatter.formatWindSpeed(context, currently.getWindSpeed()));

            // Only the mm setting converts the intensity; any other stored unit shows the raw
            // value with the inch label.
            if(SharedPreference.getString(context,"PRECIPITATION_UNIT", Precipitation.mm.toString()).equals(Precipitation.mm.toString())) {
                pageViews.precipitationText.setText(String.valueOf(decimalFormat.format(WeatherFormatter.precipitationToMm(currently.getPrecipIntensity())) + " " + context.getString(R.string.unit_mm)));
            }else {
                pageViews.precipitationText.setText(String.format("%s %s", String.valueOf(decimalFormat.format(currently.getPrecipIntensity())), context.getString(R.string.unit_in)));
            }
            // The Fahrenheit branch shows the raw values, while the Celsius branch runs them
            // through toCelsius, so the stored temperatures are taken as Fahrenheit.
            if (fahrenheit) {
                pageViews.feelsLikeText.setText(String.format("%d",Math.round(currently.getApparentTemperature())));
                pageViews.temperatureTypeDetailsText.setText("f");
                pageViews.temperatureDetailsText.setText(String.format("%d", Math.round(currently.getTemperature())));
                pageViews.temperatureMinDetailsText.setText(String.format("%d",Math.round(today.getTemperatureMin())) );
                pageViews.temperatureMaxDetailsText.setText(String.format("%d",Math.round(today.getTemperatureMax())) );
                pageViews.dewPointText.setText(String.valueOf(Math.round(currently.getDewPoint())));
            } else {
                pageViews.feelsLikeText.setText(String.format("%d",Math.round(WeatherFormatter.toCelsius(currently.getApparentTemperature()))));
                pageViews.temperatureTypeDetailsText.setText("c");
                // Single-digit positive temperatures get a leading zero
                if(Math.round(WeatherFormatter.toCelsius(currently.getTemperature())) < 10 & Math.round(WeatherFormatter.toCelsius(currently.getTemperature())) > 0){
                    pageViews.temperatureDetailsText.setText(String.format("0%d", Math.round(WeatherFormatter.toCelsius(currently.getTemperature()))));
                }else {
                    pageViews.temperatureDetailsText.setText(String.format("%d", Math.round(WeatherFormatter.toCelsius(currently.getTemperature()))));
                }
                pageViews.temperatureMinDetailsText.setText( String.format("%d",Math.round(WeatherFormatter.toCelsius(today.getTemperatureMin()))) );
                pageViews.temperatureMaxDetailsText.setText( String.format("%d",Math.round(WeatherFormatter.toCelsius(today.getTemperatureMax()))) );
                pageViews.dewPointText.setText(String.valueOf(Math.round(WeatherFormatter.toCelsius(currently.getDewPoint()))));
            }
            // Hour
            HourlyForecastAdapter hourAdapter = new HourlyForecastAdapter(context, hours, timezoneOffset, fahrenheit, twelveHour, null, this);
            // The hour list scrolls horizontally; the adapter built above receives the location
            // offset, both format flags and this adapter as its listener.
            LinearLayoutManager hourLayoutManager = new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false);
            pageViews.hourRecycler.setLayoutManager(hourLayoutManager);
            pageViews.hourRecycler.setItemAnimator(new DefaultItemAnimator());
            pageViews.hourRecycler.setAdapter(hourAdapter);
            hourAdapter.notifyDataSetChanged();
            // Day
            DailyTemperatureAdapter dayAdapter = new DailyTemperatureAdapter(context, days,timezone, fahrenheit, null,null);
            // The daily list is vertical with nested scrolling off, so the surrounding layout does
            // the scrolling; on API 23 and above it gets a minimum height of 600 pixels.
            LinearLayoutManager dayLayoutManager = new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false);
            pageViews.dayRecycler.setLayoutManager(dayLayoutManager);
            pageViews.dayRecycler.setItemAnimator(new DefaultItemAnimator());
            pageViews.dayRecycler.setNestedScrollingEnabled(false);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                pageViews.dayRecycler.setMinimumHeight(600);
            }
            pageViews.dayRecycler.setAdapter(dayAdapter);
            dayAdapter.notifyDataSetChanged();

            // The listener notifies the unlock listener and then passes the event to the recycler
            // itself, returning whether the recycler consumed it.
            pageViews.hourRecycler.setOnTouchListener((View v, MotionEvent event) ->
                    LockScreenPagerAdapter.this.onHourTouch(pageViews, v, event)
            );
        }
    }

    /**
     * Share and rate both report their own view with true; the action listener tells them apart by
     * the view it receives.
     */
    private void onShareClicked(View v) {
        actionListener.onViewToggled(v, true);
    }

    private void onRateClicked(View v) {
        actionListener.onViewToggled(v, true);
    }

    /**
     * The unlock listener is notified first, then the event goes to the details hour list, whose
     * result decides whether the touch is consumed.
     */
    private boolean onHourTouch(PageViews pageViews, View v, MotionEvent event) {
        if (unlockListener != null) {
            unlockListener.onHourListTouched();
        }
        return pageViews.hourRecycler.onTouchEvent(event);
    }

    /**
     * Views and listeners are wired whether or not weather is null. Weather-dependent text, the
     * icon and the hour list are filled only when weather is present.
     */
    @SuppressLint("ClickableViewAccessibility")
    private void bindLockView(View rootView, final PageViews pageViews) {
        // Every failure in this block is logged and goes no further. A throw midway leaves the
        // banner page only partly bound, and later fields stay null.
        try {
            boolean fahrenheit = Boolean.parseBoolean(PreferenceHelper.getStringKey("KEY_FAHRENHEIT_TEMPERATURE", context));
            boolean twelveHour = Boolean.parseBoolean(PreferenceHelper.getStringKey("KEY_FORMAT_TIME_12H", context));

            pageViews.leftLayout = rootView.findViewById(R.id.ll_native_lock_left);
            pageViews.summaryText = rootView.findViewById(R.id.tv_summary_lock);
            pageViews.temperatureTypeText = rootView.findViewById(R.id.tv_type_temperate_lock);
            pageViews.timeText = rootView.findViewById(R.id.tv_time_hour_lock);
            pageViews.ampmText = rootView.findViewById(R.id.tv_type_time_lock_home);
            pageViews.dayTimeText = rootView.findViewById(R.id.tv_time_day_lock);
            pageViews.temperatureText = rootView.findViewById(R.id.tv_temperature_lock);
            pageViews.temperatureMaxText = rootView.findViewById(R.id.tv_temperature_max_lock);
            pageViews.temperatureMinText = rootView.findViewById(R.id.tv_temperature_min_lock);
            pageViews.windSpeedText = rootView.findViewById(R.id.tv_wind_speed);
            pageViews.thumbnailImage = rootView.findViewById(R.id.iv_thumbnail_weather);
            pageViews.hourRecyclerHome = rootView.findViewById(R.id.rv_hour_weather);
            pageViews.settingImage = rootView.findViewById(R.id.iv_setting_lock);
            pageViews.cameraImage = rootView.findViewById(R.id.iv_camera_lock);

            pageViews.addressText = rootView.findViewById(R.id.tv_address_lock);
            pageViews.unlockBar = rootView.findViewById(R.id.iv_unlock);

            // Once these fields are set, onDestroy can draw the clock; before this it does
            // nothing.
            timeText = pageViews.timeText;
            ampmText = pageViews.ampmText;

            // The unlock bar is reset before its listener is attached, so a newly created banner
            // starts in its initial position.
            pageViews.unlockBar.reset();
            pageViews.unlockBar.setOnUnlockListener(() -> onUnlocked());

            pageViews.unlockBar.setOnTouchListener((View v, MotionEvent event) ->
                    onUnlockTouch(v, event)
            );

            pageViews.settingImage.setOnClickListener(v -> onSettingsClicked(pageViews, v));
            pageViews.cameraImage.setOnClickListener(v -> onCameraClicked(v));

            pageViews.hourRecyclerHome.setOnTouchListener((View v, MotionEvent event) ->
                    onHomeHourTouch(pageViews, v, event)
            );

            if (weather != null) {
                Currently currently = weather.getCurrently();
                DataDay today = weather.getDaily().getData().get(0);
                int icon;
                icon = WeatherFormatter.getWeatherIcon(currently.getIcon());
                if (currently.getSummary().contains("Humid")) {
                    icon = R.drawable.humidity;

                }

                pageViews.unlockBar.setContentDescription("Gif");
                pageViews.addressText.setText(address);
                // The day and date use the current device time and the device's default timezone,
                // not the weather location's offset.
                pageViews.dayTimeText.setText(WeatherFormatter.getDayAndDate(System.currentTimeMillis() / 1000L, java.util.TimeZone.getDefault().getID(), context));
                pageViews.summaryText.setText(WeatherFormatter.translateSummary(currently.getSummary(), context));
                pageViews.thumbnailImage.setImageResource(icon);
                // Draws the clock immediately instead of waiting for the next minute tick.
                onDestroy();
                pageViews.windSpeedText.setText(WeatherFormatter.formatWindSpeed(context, currently.getWindSpeed()));
                if (fahrenheit) {
                    pageViews.temperatureText.setText("" + Math.round(currently.getTemperature()));
                    pageViews.temperatureMinText.setText(String.valueOf(Math.round(today.getTemperatureMin())));
                    pageViews.temperatureMaxText.setText(String.valueOf(Math.round(today.getTemperatureMax())));
                    pageViews.temperatureTypeText.setText("f");
                } else {
                    pageViews.temperatureTypeText.setText("c");
                    // Same padding rule as on the details page: a rounded Celsius value from 1 to
                    // 9 gets a leading zero, so 4 reads "04".
                    if (Math.round(WeatherFormatter.toCelsius(currently.getTemperature())) < 10 & Math.round(WeatherFormatter.toCelsius(currently.getTemperature())) > 0) {
                        pageViews.temperatureText.setText("0" + Math.round(WeatherFormatter.toCelsius(currently.getTemperature())));
                    } else {
                        pageViews.temperatureText.setText("" + Math.round(WeatherFormatter.toCelsius(currently.getTemperature())));
                    }
                    pageViews.temperatureMinText.setText(String.valueOf(Math.round(WeatherFormatter.toCelsius(today.getTemperatureMin()))));
                    pageViews.temperatureMaxText.setText(String.valueOf(Math.round(WeatherFormatter.toCelsius(today.getTemperatureMax()))));
                }
                // Hour
                ArrayList<DataHour> hours = weather.getHourly().getData();
                HourlyForecastAdapter hourAdapter = new HourlyForecastAdapter(context, hours, timezoneOffset, fahrenheit, twelveHour, null, this);
                LinearLayoutManager hourLayoutManager = new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false);
                pageViews.hourRecyclerHome.setLayoutManager(hourLayoutManager);
                pageViews.hourRecyclerHome.setItemAnimator(new DefaultItemAnimator());
                pageViews.hourRecyclerHome.setAdapter(hourAdapter);
                hourAdapter.notifyDataSetChanged();
            }
        }catch (Exception e){
            DebugLog.loge(e);
        }
    }

    /**
     * A completed unlock gesture asks the unlock listener to close the lock screen; nothing
     * happens when no listener was given.
     */
    private void onUnlocked() {
        if (unlockListener != null) {
            unlockListener.onCloseRequested();
        }
    }
    /**
     * Returning false leaves the event unconsumed, so the unlock bar still handles its own drag
     * after the listener is told.
     */
    private boolean onUnlockTouch(View v, MotionEvent event) {
        unlockListener.onUnlockBarTouched();
        return false;
    }

    private void onSettingsClicked(PageViews pageViews, View v) {
        actionListener.onViewToggled(v, true);
        showSettingsDialog(pageViews, v);
    }

    private void onCameraClicked(View v) {
        actionListener.onViewToggled(v, true);
    }

    /**
     * Banner version of onHourTouch: it notifies the unlock listener, then lets the banner hour
     * list handle and consume the event.
     */
    private boolean onHomeHourTouch(PageViews pageViews, View v, MotionEvent event) {
        if (unlockListener != null){
            unlockListener.onHourListTouched();
        }
        return pageViews.hourRecyclerHome.onTouchEvent(event);
    }

    /**
     * The dialog is built once per page holder and reused. Because its context is a Service, the
     * window is given an overlay type: TYPE_APPLICATION_OVERLAY on API 26 and above,
     * TYPE_SYSTEM_ALERT below.
     */
    private void showSettingsDialog(final PageViews pageViews, View v) {
        if (pageViews.settingsDialog == null) {
            pageViews.settingsDialog = new Dialog(this.context);
            Objects.requireNonNull(pageViews.settingsDialog.getWindow()).setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            assert inflater != null;
            View view = inflater.inflate(R.layout.dialog_lock_screen_settings, null);
            // Android requires requestFeature to be called before content is set, which is why
            // this line precedes setContentView.
            pageViews.settingsDialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                pageViews.settingsDialog.getWindow().setType(WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY);
            } else {
                pageViews.settingsDialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
            }
            pageViews.settingsDialog.setContentView(view);
            pageViews.settingsDialog.setCancelable(true);
            WeatherFormatter.sizeDialog(context, view, 90 , -1);
        }

        // The toggles are reloaded from preferences on every show, so changes dismissed with back
        // or outside touch, which save nothing, revert on the next open.
        final ToggleButton lockScreenToggle = pageViews.settingsDialog.findViewById(R.id.tg_lock_screen_menu);
        final ToggleButton notificationToggle = pageViews.settingsDialog.findViewById(R.id.tg_notifi_screen_menu);
        final TextView done = pageViews.settingsDialog.findViewById(R.id.tvDoneLock);
        notificationToggle.setChecked(Boolean.parseBoolean(
                PreferenceHelper.getStringKey("KEY_DAILY_NOTIFICATION", context)));
        lockScreenToggle.setChecked(PreferenceHelper.getBooleanSPR("KEY_LOCK_SCREEN", context));

        // When notifications are disabled the notification toggle cannot be tapped, and Done shows
        // a toast instead of saving it.
        if (notificationChecker.areNotificationsEnabled()) {
            notificationToggle.setClickable(true);
        } else {
            notificationToggle.setClickable(false);
        }

        // The Done listener is set again on each show so it acts on the toggles of the current
        // dialog.
        done.setOnClickListener(doneView -> onSettingsDone(pageViews, notificationToggle, lockScreenToggle, doneView));

        pageViews.settingsDialog.show();
    }

    /**
     * The dialog is dismissed and the unlock broadcast is sent before any preference is saved.
     */
    private void onSettingsDone(PageViews pageViews, ToggleButton notificationToggle, ToggleButton lockScreenToggle, View v) {
        actionListener.onViewToggled(v, false);
        pageViews.settingsDialog.dismiss();
        sendUnlockBroadcast();
        // When notifications are disabled, the toggle state is ignored and the stored preference
        // stays as it was.
        if (notificationChecker.areNotificationsEnabled()) {
            if (notificationToggle.isChecked()) {
                NotificationHelper.scheduleDailyNotification(context);
                PreferenceHelper.saveStringSPR("KEY_DAILY_NOTIFICATION", "true", context);
            } else {
                NotificationHelper.cancelDailyNotification(context);
                PreferenceHelper.saveStringSPR("KEY_DAILY_NOTIFICATION", "false", context);
            }
        } else {
            Toast.makeText(context, R.string.txt_enable_notification, Toast.LENGTH_LONG).show();
        }

        // Only switching the lock screen off has an effect here: it stores false, stops the
        // service and asks to close the lock screen. A checked toggle writes nothing.
        if (!lockScreenToggle.isChecked()) {
            PreferenceHelper.saveBooleanSPR("KEY_LOCK_SCREEN", false, context);
            stopLockService();
            unlockListener.onCloseRequested();

        }
    }

    /**
     * Stops the lock-screen service by its class; the unlock listener is then asked to close the
     * screen.
     */
    private void stopLockService() {
        context.stopService(new Intent(context, ServiceLockScreen.class));
    }

    /**
     * Broadcasts a custom unlock action on the Service context; no extras are attached.
     */
    private void sendUnlockBroadcast() {
        context.sendBroadcast(new Intent("com.weather.channel.weatherwourldapp.weather.unlock"));
    }

    @Override
    public int getCount() {
        // The count is fixed at 2, matching the two cases handled in instantiateItem.
        return 2;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // The key returned by instantiateItem is the page view itself, so identity comparison is
        // enough.
        return view == object;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Every page removal also unregisters the adapter from all three registries. Registration
        // happens only in the constructor, so a page instantiated again does not re-register it.
        container.removeView((View) object);
        ScreenTickRegistry.unregister(this);
        ScreenTemperatureUnitRegistry.unregister(this);
        ScreenFormatRegistry.unregister(this);
    }

    @Override
    public void onDestroy() {
        if (timeText != null && ampmText != null) {
            try {
                if (!Boolean.parseBoolean(PreferenceHelper.getStringKey("KEY_FORMAT_TIME_12H", context))) {
                    timeText.setText(UtilsLib.getDateTime(System.currentTimeMillis(), "HH:mm"));
                    ampmText.setText("");
                } else {
                    final String timeFormat = "hh:mm";
                    final String amPmFormat = "a";
                    String time = UtilsLib.getDateTime(System.currentTimeMillis(), timeFormat);
                    String amPm = UtilsLib.getDateTime(System.currentTimeMillis(), amPmFormat);
                    timeText.setText(time);
                    ampmText.setText(amPm);
                }
            } catch (Exception e) {
                DebugLog.loge(e);
            }
        }
    }

    /**
     * The lifecycle and unit-change callbacks are empty. Only onDestroy does work.
     */
    @Override
    public void onPause() {

    }

    @Override
    public void onResume() {

    }

    @Override
    public void onTemperatureUnitSaved() {

    }

    @Override
    public void onWindSpeedUnitSaved() {

    }

    public interface LockScreenListener {

    }

    /**
     * Holds one page's views. The banner fields are filled by bindLockView and the details fields
     * by bindDetailsView, so in each instance the other group stays null; the settings dialog is
     * cached here once built.
     */
    private class PageViews {

        TextView temperatureTypeText;
        TextView temperatureText;
        TextView temperatureMaxText;
        TextView temperatureMinText;
        TextView windSpeedText;
        LinearLayout leftLayout;
        RecyclerView hourRecyclerHome;
        TextView summaryText;
        TextView ampmText;
        TextView timeText;
        TextView dayTimeText;
        ImageView thumbnailImage;
        ImageView settingImage;
        ImageView cameraImage;
        TextView addressText;
        UnlockBar unlockBar;

        LinearLayout adBannerLayout;
        LinearLayout nativeAdTopLayout;
        LinearLayout nativeAdBottomLayout;

        TextView temperatureDetailsText;
        TextView temperatureTypeDetailsText;
        TextView temperatureMaxDetailsText;
        TextView temperatureMinDetailsText;
        TextView windSpeedDetailsText;
        TextView windDetailsText;
        TextView summaryDetailsText;
        RecyclerView hourRecycler;
        RecyclerView dayRecycler;
        ImageView precipTypeImage;

        private Dialog settingsDialog;
        TextView nameText, humidityText, precipitationText;
        ImageView shareButton, rateButton;

        TextView feelsLikeText, sunriseText, dewPointText, pressureText, cloudCoverText, sunsetText, chanceOfRainText, moonPhaseText, uvIndexText;
        ImageView moonPhaseImage, weatherImage;

    }
}
