/*
 * Shows the weather for one saved address, or an ad page in its place, and keeps that screen in
 * step with cached data, network results and unit settings. setAddress and onRefresh start the
 * flow. Either a cached WeatherEntity goes straight to updateUI, or fetchWeather asks
 * WeatherRequest for fresh data, which comes back through onResult or onError. updateUI fills the
 * text views and rebuilds the hourly and daily lists, the line chart (built on an io thread and
 * drawn on the main thread) and the bar chart, then calls refreshRadar. Radar loading in the
 * WebView is tracked by the volatile flags pageLoading and pageLoaded, which refreshRadar, the
 * WebViewClient callbacks, showRadarError and destroyRadar all read or reset. The unit and format
 * callbacks redraw only the parts that change, using the currently, todayData and timeOffsetMs
 * values saved by the last updateUI.
 */
package com.weather.channel.weatherwourldapp.fragments;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.utility.DebugLog;
import com.utility.SharedPreference;
import com.utility.UtilsLib;
import com.weather.channel.weatherwourldapp.MainActivity;
import com.weather.channel.weatherwourldapp.R;
import com.weather.channel.weatherwourldapp.adapters.BarChartAdapter;
import com.weather.channel.weatherwourldapp.adapters.DailyForecastAdapter;
import com.weather.channel.weatherwourldapp.adapters.HourlyStripAdapter;
import com.weather.channel.weatherwourldapp.custom.ChartValueFormatter;
import com.weather.channel.weatherwourldapp.database.ApplicationModules;
import com.weather.channel.weatherwourldapp.database.Preference;
import com.weather.channel.weatherwourldapp.database.PreferenceHelper;
import com.weather.channel.weatherwourldapp.helpers.AdFactory;
import com.weather.channel.weatherwourldapp.helpers.AppLinks;
import com.weather.channel.weatherwourldapp.helpers.DateFormatter;
import com.weather.channel.weatherwourldapp.helpers.NotificationHelper;
import com.weather.channel.weatherwourldapp.helpers.ScreenUtils;
import com.weather.channel.weatherwourldapp.helpers.WeatherFormatter;
import com.weather.channel.weatherwourldapp.radar.types.WeatherRadarTypes;
import com.weather.channel.weatherwourldapp.network.RequestType;
import com.weather.channel.weatherwourldapp.network.WeatherRequest;
import com.weather.channel.weatherwourldapp.models.BarChartItem;
import com.weather.channel.weatherwourldapp.models.Precipitation;
import com.weather.channel.weatherwourldapp.models.location.Address;
import com.weather.channel.weatherwourldapp.models.weather.Currently;
import com.weather.channel.weatherwourldapp.models.weather.DataDay;
import com.weather.channel.weatherwourldapp.models.weather.DataHour;
import com.weather.channel.weatherwourldapp.models.weather.WeatherEntity;
import com.weather.channel.weatherwourldapp.weather.SharedState;
import com.weather.channel.weatherwourldapp.weather.listeners.ItemActionListener;
import com.weather.channel.weatherwourldapp.weather.listeners.MarkerListener;
import com.weather.channel.weatherwourldapp.weather.listeners.ViewToggleListener;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.TimeZone;

/**
 * Home page fragment for one address. It is the callback target for swipe-to-refresh, view clicks,
 * list item actions, view toggles and markers, and through its WeatherFragment base it is also the
 * target for network results and setting changes.
 */
public class WeatherHomeFragment extends WeatherFragment implements SwipeRefreshLayout.OnRefreshListener, View.OnClickListener, ItemActionListener, ViewToggleListener, MarkerListener {

    /**
     * Static, so every instance shares it. onCreate sets it to 50 or 65 from the screen width, so
     * the initial 70 holds only until the first onCreate. setupHourlyList uses it to size the
     * hourly strip in 12-hour mode.
     */
    public static int hourItemWidthDp = 70;
    private TextView summaryText;
    private ImageView weatherIcon;
    private ImageView precipTypeIcon;
    private ImageView rateButton;
    private ImageView shareButton;
    private TextView windText;
    private TextView humidityText;
    private TextView precipitationText;
    private TextView apparentTempText;
    private TextView temperatureText;
    private TextView temperatureUnitText;
    private TextView sunriseText;
    private TextView dewPointText;
    private TextView cloudCoverText;
    private TextView uvIndexText;
    private TextView rainProbabilityText;
    private TextView pressureText;
    private TextView sunsetText;
    private TextView maxTempText;
    private TextView minTempText;
    private TextView dateText;
    private TextView hourText;
    private TextView hourTypeText;
    private RecyclerView hourlyRecycler;
    private RecyclerView dailyRecycler;
    private RecyclerView dailyChartRecycler;
    private LinearLayout currentlyDetailLayout;
    private LinearLayout weatherDetailLayout;
    private LinearLayout weatherLayout;
    private RelativeLayout adsLayout;
    private SwipeRefreshLayout swipeRefresh;
    private ScrollView weatherScroll;
    private ScrollView adScroll;
    private ProgressBar radarProgress;
    private WebView radarWebView;
    private ImageView fakeRadarMap;
    private TextView currentlyDetailText;
    private TextView weatherDetailText;
    private ImageView radarAddressButton;
    private TextView radarOverlayText;
    private LineChart hourlyChart;
    private LinearLayout clickLocationLayout;
    private View radarContainer;
    private LinearLayout nativeAdLayout;
    private LinearLayout bottomAdLayout;
    private LinearLayout nativeHomeAdLayout;
    private LinearLayout secondAdLayout;
    private LinearLayout nativeBottomAdLayout;
    private TextView chanceOfRainText;
    private TextView moonPhaseText;
    private ImageView moonPhaseIcon;
    private HourlyStripAdapter hourlyAdapter;
    private DailyForecastAdapter dailyAdapter;
    private Address address;
    private Currently currently;
    private String timezone;
    private WeatherEntity weatherEntity;
    private DataDay todayData;
    private ArrayList<DataHour> hourlyData;
    private ArrayList<DataDay> dailyData;
    private WeatherRequest weatherRequester;
    private View rootView;
    private WeatherDetailDialog detailDialog;
    private boolean saveToDatabase;
    /**
     * Set in onDestroyView and cleared in onResume. loadRadarPage checks it when its delayed run
     * fires, so a load queued before the view was destroyed does nothing.
     */
    private volatile boolean isPaused;
    /**
     * True from onPageFinished until showRadarError or destroyRadar clears it. refreshRadar reads
     * it to decide whether to show the loaded page again instead of loading a new one.
     */
    private volatile boolean pageLoaded;
    /**
     * True between onPageStarted and the end of the load, an error, the timeout runnable or
     * destroyRadar. While it is set, refreshRadar does not start a second load.
     */
    private volatile boolean pageLoading;
    /**
     * Copied from MainActivity.networkFailed in onCreateView and applied to the rate button by
     * setRateHidden at the end of bindViews.
     */
    private boolean rateHidden;
    /**
     * Offset of the shown location from UTC in milliseconds, used for every date and time this
     * page formats. An int is wide enough, since 14 hours is 50,400,000 ms.
     */
    private int timeOffsetMs;
    /**
     * Created lazily by cancelRadarTimeout and used only to remove radarTimeoutRunnable.
     */
    private Handler handler;
    /**
     * Fallback for a radar page that never finishes. It swaps in the static map image and, if
     * loading is still in progress, tears the WebView down.
     */
    private Runnable radarTimeoutRunnable;
    /**
     * One listener per page, so updateUI can add it again without piling up copies.
     */
    private final ViewTreeObserver.OnScrollChangedListener scrollListener = () -> updateRefreshEnabled();

    /**
     * Starts with empty model objects and lists, so the fields that callbacks read are non-null
     * before the first updateUI. The radar flags start cleared.
     */
    public WeatherHomeFragment() {
        this.address = new Address();
        this.currently = new Currently();
        this.todayData = new DataDay();
        this.hourlyData = new ArrayList<>();
        this.dailyData = new ArrayList<>();
        isPaused = false;
        pageLoading = false;
        rateHidden = false;
        timeOffsetMs = 0;
        radarTimeoutRunnable = new Runnable() {
            @Override
            public void run() {
                try {
                    // The placeholder image is shown and the spinner hidden whatever the load
                    // state, so the radar area never stays stuck on a spinner.
                    fakeRadarMap.setVisibility(View.VISIBLE);
                    radarProgress.setVisibility(View.GONE);
                    // The WebView is cleared only if a load started and never finished. A page
                    // that already loaded is left alone, and pageLoading is reset so a later
                    // refreshRadar may try again.
                    if (!pageLoaded && pageLoading && radarWebView != null) {
                        pageLoading = false;
                        clearWebView(radarWebView);
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }

            }
        };
    }

    /**
     * The Address goes into the arguments as a Serializable under "Address", and onCreateView
     * reads it back under that same key. Going through arguments means the address survives the
     * fragment being recreated.
     */
    public static WeatherHomeFragment newInstance(Address address, boolean load) {
        WeatherHomeFragment fragment = new WeatherHomeFragment();
        Bundle bundle = new Bundle();
        bundle.putBoolean("Load", load);
        bundle.putSerializable("Address", address);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Screens wider than 1080 pixels get the narrower 50dp hour cells, and all other screens
        // get 65dp. A missing activity also takes the 65dp branch.
        if (getActivity() != null && ScreenUtils.getScreenWidth(getActivity()) > 1080) {
            hourItemWidthDp = 50;
        } else {
            hourItemWidthDp = 65;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_home, container, false);
        try {
            // If the context is null or not a MainActivity, the exception is swallowed and
            // rateHidden keeps its earlier value.
            rateHidden = ((MainActivity) Objects.requireNonNull(getContext())).networkFailed;
        } catch (Exception ex) {
        }
        // Views must be bound before anything below touches them. bindViews ends with
        // setRateHidden(rateHidden), so the flag read on the line above is applied there.
        bindViews();
        // The add-location button is hidden once more than three addresses are saved, that is with
        // four or more. With null or up to three it is shown.
        if (Preference.getAddressList(getContext()) != null && Preference.getAddressList(getContext()).size() > 3) {
            mainActivity.getAddLocationButton().setVisibility(View.GONE);
        } else {
            mainActivity.getAddLocationButton().setVisibility(View.VISIBLE);
        }
        assert getArguments() != null;
        // bindViews has already run with the constructor's empty Address. Only from here does the
        // fragment use the real address from its arguments.
        address = (Address) getArguments().getSerializable("Address");
        // The requester reports back to this fragment, through onResult on success and through
        // onError or onErrorResponse on failure.
        weatherRequester = new WeatherRequest(this);
        pageLoading = false;
        return rootView;
    }

    /**
     * Main entry point for showing an address. The save flag is kept in saveToDatabase, which
     * makes each later updateUI also store the entity in shared preferences.
     */
    public void setAddress(Address address, boolean save) {
        this.address = address;
        saveToDatabase = save;
        boolean isAdView = address.isAdView();
        assert mainActivity != null;

        if (Preference.getAddressList(getContext()) != null && Preference.getAddressList(getContext()).size() > 3) {
            mainActivity.getAddLocationButton().setVisibility(View.GONE);
        } else {
            mainActivity.getAddLocationButton().setVisibility(View.VISIBLE);
        }
        // A current-location address without a name gets the localized "current location" label,
        // so the title set next is not blank.
        if (address.getFormatted_address() == null || address.getFormatted_address().isEmpty()) {
            if (address.isCurrentAddress) {
                address.setFormatted_address(getString(R.string.txt_current_location));
            }
        }

        mainActivity.setTitle(address.getFormatted_address());
        // Ad pages hide the weather layout and scroll the ad list to the top. They make no weather
        // request at all.
        if (isAdView) {
            weatherLayout.setVisibility(View.GONE);
            adsLayout.setVisibility(View.VISIBLE);
            adScroll.fullScroll(View.FOCUS_UP);
            mainActivity.setBackgroundKey("ADD_LOCATION_BACKGROUND");
        } else {
            weatherLayout.setVisibility(View.VISIBLE);
            adsLayout.setVisibility(View.GONE);
            if (address != null && address.getGeometry() != null) {
                // The cache is keyed by ApplicationModules.getAddressId(address), the same key
                // that onResult saves under and fetchWeather reads.
                WeatherEntity entity = ApplicationModules.getInstance().getWeatherData(getContext(), ApplicationModules.getAddressId(address));
                if (entity != null) {
                    mainActivity.setBackgroundKey(entity.getCurrently().getIcon());
                    // Cached data older than 30 minutes is refreshed in the background
                    if (System.currentTimeMillis() - entity.getUpdatedTime() > 30 * 60 * 1000L) {
                        // A cache older than 30 minutes is also past fetchWeather's 15-minute
                        // limit. For example, a 40-minute-old entry reaches the network request
                        // when a connection exists. The old data is still drawn at once by
                        // updateUI on the next line.
                        fetchWeather();
                    }
                    updateUI(entity);
                } else {
                    // With no cached entity, the page stays empty until onResult calls updateUI.
                    fetchWeather();
                }
            }
        }
    }

    /**
     * On an ad page, two ad views are attached and the page is scrolled to the top. On a weather
     * page, only the bottom ad is attached.
     */
    public void showAdViews() {
        if (address.isAdView()) {
            weatherLayout.setVisibility(View.GONE);
            adsLayout.setVisibility(View.VISIBLE);
            AdFactory.attachAdView(nativeHomeAdLayout, SharedState.adMiddle);
            AdFactory.attachAdView(secondAdLayout, SharedState.adTop);
            adScroll.fullScroll(View.FOCUS_UP);
        } else {
            AdFactory.attachAdView(bottomAdLayout, SharedState.adTop);
        }
    }

    /**
     * If rateButton is not bound yet, the call does nothing and the flag is not stored either, so
     * before bindViews only onCreateView's own read decides.
     */
    public void setRateHidden(boolean hidden) {
        if (rateButton != null) {
            rateHidden = hidden;
            if (hidden) {
                rateButton.setVisibility(View.GONE);
            } else {
                rateButton.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Does nothing without a context or without coordinates. Otherwise it either reuses a fresh
     * cache or makes a network request, and stops the refresh indicator on every path except the
     * request, where the result callbacks stop it instead.
     */
    private void fetchWeather() {
        if (getContext() == null) {
            return;
        } else if (address != null && address.getGeometry() != null && address.getGeometry().getLocation() != null) {
            double lon = address.getGeometry().getLocation().getLng();
            double lat = address.getGeometry().getLocation().getLat();
            DebugLog.logd("\nlatitude, longitude: " + lat + "," + lon);
            try {
                WeatherEntity entity = ApplicationModules.getInstance().getWeatherData(getContext(), ApplicationModules.getAddressId(address));
                // Data saved less than 15 minutes ago is used without a new request
                if (entity != null && System.currentTimeMillis() - entity.getUpdatedTime() < 15 * 60 * 1000L) {
                    DebugLog.logd("\nUse data in DB - Data updated: " + UtilsLib.getDateTime(entity.getUpdatedTime(), "dd-MM-yyyy HH:mm:ss"));
                    // A cached entity is drawn only when the page has nothing yet. If data is
                    // already shown, this path just stops the refresh spinner.
                    if (weatherEntity == null) {
                        updateUI(entity);
                    }
                    swipeRefresh.setRefreshing(false);
                    mainActivity.setDataLoaded(true);
                } else {
                    // When offline, no request is made. The background resets to the default and a
                    // toast tells the user.
                    if (WeatherFormatter.isNetworkAvailable(getContext())) {
                        WeatherFormatter.showLoadingDialog(getContext(), getContext().getString(R.string.alert_loading_data));
                        // The result comes back through onResult or onError, and both hide the
                        // loading dialog and stop the refresh indicator.
                        weatherRequester.requestWeather(lat, lon, 0L);
                    } else {
                        mainActivity.setBackgroundKey("DEFAULT_BACKGROUND");
                        swipeRefresh.setRefreshing(false);
                        UtilsLib.showToast(getContext(), getContext().getString(R.string.network_not_found));
                    }
                }
            } catch (Exception ex) {
            }
        } else {
            return;
        }

    }

    /**
     * Swipe-to-refresh goes through the same cache check, so a pull within 15 minutes of the last
     * save makes no network request.
     */
    @Override
    public void onRefresh() {
        swipeRefresh.setRefreshing(true);
        fetchWeather();
        mainActivity.setDataLoaded(true);
    }

    /**
     * Needs rootView already inflated. It binds every view, sets the starting visibility, wires
     * the click and scroll listeners, and finally resets scrolling and re-applies the rate flag.
     */
    public void bindViews() {
        radarContainer = rootView.findViewById(R.id.fl_container_radar);
        clickLocationLayout = rootView.findViewById(R.id.ll_click_location);
        clickLocationLayout.setOnClickListener(view -> onClickLocation(view));
        nativeHomeAdLayout = rootView.findViewById(R.id.ll_native_home_page);
        secondAdLayout = rootView.findViewById(R.id.ll_ads_two);
        nativeAdLayout = rootView.findViewById(R.id.ll_native_adview);
        bottomAdLayout = rootView.findViewById(R.id.ll_AdView_Botton);
        nativeBottomAdLayout = rootView.findViewById(R.id.ll_native_adview_bottom);
        weatherLayout = rootView.findViewById(R.id.ll_home_weather);
        adsLayout = rootView.findViewById(R.id.ll_adsview);
        weatherLayout.setVisibility(View.VISIBLE);
        radarWebView = rootView.findViewById(R.id.web_radar_address);
        fakeRadarMap = rootView.findViewById(R.id.iv_fake_radar_map);
        radarProgress = rootView.findViewById(R.id.progress_bar_radar);
        radarAddressButton = rootView.findViewById(R.id.btn_radar_address);
        hourlyChart = rootView.findViewById(R.id.line_chart_hourly);
        dailyChartRecycler = rootView.findViewById(R.id.rvChartDaily);
        radarOverlayText = rootView.findViewById(R.id.tv_overlay_web_radar);
        currentlyDetailLayout = rootView.findViewById(R.id.ll_detail_currently);
        weatherDetailLayout = rootView.findViewById(R.id.ll_detail_weather_detail);
        weatherLayout.setVisibility(View.VISIBLE);
        // The current-conditions detail link starts hidden and the weather detail link starts
        // shown. Both are worked out again after every updateUI from text truncation.
        currentlyDetailLayout.setVisibility(View.GONE);
        weatherDetailLayout.setVisibility(View.VISIBLE);
        currentlyDetailText = rootView.findViewById(R.id.tv_detail_currently);
        weatherDetailText = rootView.findViewById(R.id.tv_detail_weather_detail);
        chanceOfRainText = rootView.findViewById(R.id.tv_chance_of_rain);
        swipeRefresh = rootView.findViewById(R.id.swipe_refresh_layout);
        swipeRefresh.setOnRefreshListener(this);
        swipeRefresh.setColorSchemeResources(R.color.red_strip);
        weatherScroll = rootView.findViewById(R.id.scrollWeather);
        adScroll = rootView.findViewById(R.id.scroll_page_ads);
        assert mainActivity != null;

        hourTypeText = rootView.findViewById(R.id.tvHourType);
        dateText = rootView.findViewById(R.id.tvDate);
        hourText = rootView.findViewById(R.id.tvHour);
        temperatureText = rootView.findViewById(R.id.tvTemperature);
        temperatureUnitText = rootView.findViewById(R.id.tvTypeTemperature);
        maxTempText = rootView.findViewById(R.id.tvMaxTemperature);
        minTempText = rootView.findViewById(R.id.tvMinTemperature);
        windText = rootView.findViewById(R.id.tvWind);
        rainProbabilityText = rootView.findViewById(R.id.tv_rain_probability);
        summaryText = rootView.findViewById(R.id.tvSummary);
        precipTypeIcon = rootView.findViewById(R.id.ivPrecipType);
        rateButton = rootView.findViewById(R.id.iv_rate_home);
        shareButton = rootView.findViewById(R.id.iv_share_home);
        humidityText = rootView.findViewById(R.id.tvHumidity);
        precipitationText = rootView.findViewById(R.id.tvPrecipitation);
        apparentTempText = rootView.findViewById(R.id.tvWillHome);
        sunriseText = rootView.findViewById(R.id.tvSunrise);
        dewPointText = rootView.findViewById(R.id.tvDewPoint);
        cloudCoverText = rootView.findViewById(R.id.tvCloudCover);
        uvIndexText = rootView.findViewById(R.id.tv_uv_index);
        pressureText = rootView.findViewById(R.id.tvPressure);
        sunsetText = rootView.findViewById(R.id.tvSunset);
        weatherIcon = rootView.findViewById(R.id.ivWeatherHome);
        moonPhaseText = rootView.findViewById(R.id.tv_moon_phases);
        moonPhaseIcon = rootView.findViewById(R.id.iv_moon_phases);
        dailyRecycler = rootView.findViewById(R.id.rvDay);
        hourlyRecycler = rootView.findViewById(R.id.rvHour);
        TextView moreHourView = rootView.findViewById(R.id.llMoreHour);
        TextView moreDayView = rootView.findViewById(R.id.llMoreDay);
        // Ad containers start hidden. Ads are attached later through showAdViews.
        nativeAdLayout.setVisibility(View.GONE);
        nativeBottomAdLayout.setVisibility(View.GONE);
        bottomAdLayout.setVisibility(View.GONE);
        radarProgress.setVisibility(View.GONE);
        radarWebView.setBackgroundColor(Color.TRANSPARENT);
        // The radar block is removed when the radar setting is disabled or the OS is older than
        // Lollipop. refreshRadar checks the same conditions before loading.
        if (("com.weather.channel.weatherwourldapp".startsWith("com.weather.forecast.hourlyweather") || Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) || WeatherFormatter.isRadarDisabled()) {
            radarContainer.setVisibility(View.GONE);
        }
        moreHourView.setOnClickListener(this);
        moreDayView.setOnClickListener(this);
        hourlyRecycler.setOnClickListener(this);
        dailyRecycler.setOnClickListener(this);
        radarAddressButton.setOnClickListener(this);
        radarOverlayText.setOnClickListener(this);
        currentlyDetailText.setOnClickListener(this);
        weatherDetailText.setOnClickListener(this);
        // scrollToTop also calls refreshRadar. During onCreateView this runs before address is
        // read from the arguments, so refreshRadar sees the constructor's empty Address and, with
        // no weatherEntity yet, only hides the spinner.
        scrollToTop();
        // Pull-to-refresh is allowed only while the weather scroll is at the very top. updateUI
        // adds scrollListener, which does the same check.
        weatherScroll.getViewTreeObserver().addOnScrollChangedListener(() -> updateSwipeEnabled());
        shareButton.setOnClickListener(view -> onClickShare(view));
        rateButton.setOnClickListener(view -> onClickRate(view));
        setRateHidden(rateHidden);
    }

    private void onClickLocation(View view) {
        mainActivity.openMyLocation();
    }

    /**
     * With scrollY at 0 a downward pull refreshes. At any other position the gesture scrolls the
     * page instead.
     */
    private void updateSwipeEnabled() {
        if (weatherScroll.getScrollY() == 0) {
            swipeRefresh.setEnabled(true);
        } else {
            swipeRefresh.setEnabled(false);
        }

    }

    private void onClickShare(View view) {
        AppLinks.shareApp(getActivity());
    }

    private void onClickRate(View view) {
        AppLinks.openPlayStore(getContext());
    }

    /**
     * 12-hour labels are wider, so the hourly chart gets 16dp side margins, and 24-hour mode gets
     * 7dp. The cast needs the chart's parent to be a LinearLayout.
     */
    public void setChartMargins() {
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) hourlyChart.getLayoutParams();
        if (isTimeFormat12h()) {
            params.leftMargin = UtilsLib.convertDPtoPixel(getContext(), 16);
            params.rightMargin = UtilsLib.convertDPtoPixel(getContext(), 16);
        } else {
            params.leftMargin = UtilsLib.convertDPtoPixel(getContext(), 7);
            params.rightMargin = UtilsLib.convertDPtoPixel(getContext(), 7);
        }

        hourlyChart.setLayoutParams(params);
    }

    /**
     * Success path for WeatherRequest. The loading dialog and refresh spinner are cleared first,
     * whatever the request type.
     */
    @Override
    public void onResult(RequestType type, String body, String extra) {
        Log.e(getClass().getSimpleName(), "onSuccess: " + address.getFormatted_address());
        WeatherFormatter.hideLoadingDialog();
        swipeRefresh.setRefreshing(false);
        // Only weather responses are handled here. Any other type goes straight to the base class.
        if (type.equals(RequestType.WEATHER_REQUEST)) {
            weatherRequester.setLoading(false);
            WeatherEntity entity = WeatherFormatter.parseWeatherEntity(body);
            if (entity != null) {
                // The entity is stamped with the address name and the current time before it is
                // saved. That timestamp is what the 15-minute and 30-minute cache checks compare
                // against.
                entity.setAddressFormatted(address.getFormatted_address());
                entity.setUpdatedTime(System.currentTimeMillis());
                updateUI(entity);
                if (address != null) {
                    // Saved under the same address id that setAddress and fetchWeather look up, so
                    // the next visit within 15 minutes reuses this response.
                    ApplicationModules.getInstance().saveWeatherData(context, ApplicationModules.getAddressId(address), entity);
                    // The ongoing notification is refreshed for the current location. For any
                    // other address it is refreshed only when the "first location" notification
                    // mode is on and this address's name matches the first saved address.
                    if (WeatherFormatter.isOngoingNotificationEnabled(context)) {
                        if (address.isCurrentAddress) {
                            NotificationHelper.updateNotification(context);
                        } else {
                            List<Address> addresses = ApplicationModules.getAddressList(context);
                            if (WeatherFormatter.isFirstLocationNotification(context)) {
                                if (!WeatherFormatter.isEmpty(addresses) && (address.getFormatted_address().equals(addresses.get(0).getFormatted_address()))) {
                                    NotificationHelper.updateNotification(context);
                                }
                            }
                        }
                    }
                }
                // Widgets are refreshed only when the body parsed into an entity. A parse failure
                // still ends the loading state below.
                WeatherFormatter.refreshWidgets(getContext());
            }
            swipeRefresh.setRefreshing(false);
            mainActivity.setDataLoaded(true);
            // Radar loading is started only when neither a finished page nor a load in progress
            // exists, so repeated results don't reload the WebView.
            if (!pageLoaded && !pageLoading) {
                refreshRadar();
            }
        }
        // The base class handler runs last, after this page's state is updated.
        super.onResult(type, body, extra);
    }

    /**
     * Scrolling is posted so it runs after the pending layout pass. Without the post, fullScroll
     * can act on old content heights. Does nothing before bindViews has set weatherScroll.
     */
    public void scrollToTop() {
        if (weatherScroll != null) {
            weatherScroll.post(() -> resetWeatherScroll());
            adScroll.post(() -> resetAdScroll());
            refreshRadar();
        }
    }

    private void resetWeatherScroll() {
        weatherScroll.fullScroll(View.FOCUS_UP);
    }

    private void resetAdScroll() {
        adScroll.fullScroll(View.FOCUS_UP);
    }

    /**
     * Central redraw from a WeatherEntity, called for cached and fresh data alike. It needs a
     * non-empty daily list, because the first day is read without a size check.
     */
    @SuppressLint("DefaultLocale")
    private void updateUI(WeatherEntity newEntity) {
        if (newEntity == null) {
            return;
        } else {
            DebugLog.logd("updateUI");
            // The stored entity is what the radar, the charts, the detail dialogs and
            // fetchWeather's "already showing data" check read.
            weatherEntity = newEntity;
            try {
                // The server offset is in hours as text. For example, "5.5" becomes 5.5 ×
                // 3,600,000 = 19,800,000 ms. Unparsable text keeps the previous offset.
                timeOffsetMs = (int) (Float.parseFloat(newEntity.getOffset()) * 60 * 60 * 1000);
            } catch (NumberFormatException ignore) {
            }

            if (saveToDatabase) {
                PreferenceHelper.saveObjectSPR(newEntity, "KEY_ADD_DATABASE_WEATHER", getContext());
            }

            // During daylight saving time the offset follows the time zone instead of the server value
            int zoneOffsetMs;
            // The current location uses the device time zone. Saved locations use the entity's
            // time zone id, and an id Java does not recognise resolves to GMT, which is never in
            // daylight time, so the server offset stays.
            if (address.isCurrentAddress) {
                zoneOffsetMs = TimeZone.getDefault().getRawOffset();
                if (TimeZone.getDefault().inDaylightTime(Calendar.getInstance().getTime())) {
                    // Example: a raw offset of 3,600,000 with 3,600,000 of daylight savings gives
                    // 7,200,000 ms, which replaces the server value. Outside daylight time the
                    // server value is kept.
                    zoneOffsetMs = zoneOffsetMs + TimeZone.getDefault().getDSTSavings();
                    if (timeOffsetMs != zoneOffsetMs) {
                        timeOffsetMs = zoneOffsetMs;
                    }
                }
            } else {
                TimeZone timeZone = TimeZone.getTimeZone(newEntity.getTimezone());
                zoneOffsetMs = timeZone.getRawOffset();
                if (timeZone.inDaylightTime(Calendar.getInstance().getTime())) {
                    zoneOffsetMs = zoneOffsetMs + timeZone.getDSTSavings();
                    if (timeOffsetMs != zoneOffsetMs) {
                        timeOffsetMs = zoneOffsetMs;
                    }
                }
            }

            currently = newEntity.getCurrently();
            timezone = newEntity.getTimezone();

            // A summary containing "Humid" replaces the condition icon with the humidity drawable.
            // The same choice is later used for precipTypeIcon.
            int iconResId = WeatherFormatter.getWeatherIcon(currently.getIcon());
            if (currently.getSummary().contains("Humid")) {
                iconResId = R.drawable.humidity;
            }

            dateText.setText(DateFormatter.formatDayAndDate(getContext(), timeOffsetMs));
            // The API time is in seconds, hence × 1000. updateTime, called a few lines below,
            // overwrites this text with the current clock.
            hourText.setText(DateFormatter.formatDateLocalized(getContext(), currently.getTime() * 1000L, timeOffsetMs, "HH:mm"));
            summaryText.setText(WeatherFormatter.translateSummary(currently.getSummary(), getContext()));
            hourlyData = newEntity.getHourly().getData();
            dailyData = newEntity.getDaily().getData();
            // The first daily entry is taken as today. It supplies the min/max temperatures here
            // and the "today" data for the current-conditions dialog.
            todayData = dailyData.get(0);
            if (!isTimeFormat12h()) {
                sunriseText.setText(DateFormatter.formatDateLocalized(getContext(), newEntity.getDaily().getData().get(0).getSunriseTime() * 1000L, timeOffsetMs, "HH:mm"));
                sunsetText.setText(DateFormatter.formatDateLocalized(getContext(), newEntity.getDaily().getData().get(0).getSunsetTime() * 1000L, timeOffsetMs, "HH:mm"));
            } else {
                // In 12-hour mode, periods are removed from the formatted text, so a marker
                // written as "a.m." shows as "am".
                sunriseText.setText(DateFormatter.formatDateLocalized(getContext(), newEntity.getDaily().getData().get(0).getSunriseTime() * 1000L, timeOffsetMs, "hh:mm a").replaceAll("\\.", ""));
                sunsetText.setText(DateFormatter.formatDateLocalized(getContext(), newEntity.getDaily().getData().get(0).getSunsetTime() * 1000L, timeOffsetMs, "hh:mm a").replaceAll("\\.", ""));
            }

            updateTime();
            // Temperatures arrive in Fahrenheit and are converted only when Celsius is selected.
            if (isFahrenheit()) {
                temperatureText.setText(String.format("%d", Math.round(currently.getTemperature())));
                minTempText.setText(String.format("%d", Math.round(todayData.getTemperatureMin())));
                maxTempText.setText(String.format("%d", Math.round(todayData.getTemperatureMax())));
                temperatureUnitText.setText("F");
            } else {
                // Single-digit positive Celsius values get a leading zero, so 7 shows as "07".
                // Zero and negative values are not padded, for example "0" and "-3".
                if ((Math.round(WeatherFormatter.toCelsius(currently.getTemperature())) < 10) & (Math.round(WeatherFormatter.toCelsius(currently.getTemperature())) > 0)) {
                    temperatureText.setText(String.format("0%d", Math.round(WeatherFormatter.toCelsius(currently.getTemperature()))));
                } else {
                    temperatureText.setText(String.format("%d", Math.round(WeatherFormatter.toCelsius(currently.getTemperature()))));
                }
                minTempText.setText(String.format("%d", Math.round(WeatherFormatter.toCelsius(todayData.getTemperatureMin()))));
                maxTempText.setText(String.format("%d", Math.round(WeatherFormatter.toCelsius(todayData.getTemperatureMax()))));
                temperatureUnitText.setText("C");
            }

            weatherIcon.setImageResource(iconResId);
            // Cloud cover and humidity are 0..1 fractions. For example, 0.47 becomes "47%".
            cloudCoverText.setText(String.format("%d%%", Math.round(currently.getCloudCover() * 100.0)));
            humidityText.setText(String.format("%d%%", Math.round(currently.getHumidity() * 100.0)));
            // The moon phase is held as text and parsed to a double for both the name and the
            // icon.
            moonPhaseText.setText(WeatherFormatter.getMoonPhaseName(Double.parseDouble(newEntity.getDaily().getData().get(0).getMoonPhase()), getContext()));
            moonPhaseIcon.setImageResource(WeatherFormatter.getMoonPhaseIcon(Double.parseDouble(newEntity.getDaily().getData().get(0).getMoonPhase())));
            // The number shown is truncated while the level uses the raw value. For example, 5.8
            // shows as "5" with the level for 5.8.
            int uvIndex = (int) currently.getUvIndex();
            String uvIndexLevel = WeatherFormatter.getUvIndexLevel(getContext(), currently.getUvIndex());
            uvIndexText.setText(uvIndex + " (" + uvIndexLevel + ")");
            StringBuilder builder = new StringBuilder();
            builder.append("(").append(WeatherFormatter.getPrecipTypeName(getContext(), currently.getPrecipType())).append(")");
            try {
                // The probability is a 0..1 fraction held in a string. Null counts as "0" and
                // unparsable text shows 0. The percentage is rounded, so "0.359" gives 36 and the
                // text reads like "(Rain) 36%".
                builder.append(" ").append(Math.round(Float.parseFloat(currently.getPrecipProbability() == null ? "0" : currently.getPrecipProbability()) * 100));
            } catch (NumberFormatException ignore) {
                builder.append("0");
            }

            builder.append("%");
            // The same text goes to two views. For rainProbabilityText it lasts only until
            // updateWindSpeed, a few lines below, writes the wind speed into it.
            chanceOfRainText.setText(builder.toString().trim());
            rainProbabilityText.setText(builder.toString().trim());
            // The pattern prints at least one integer digit and up to six decimals without
            // trailing zeros. For example, 0.0120 prints as "0.012" and 0 prints as "0".
            DecimalFormat formatter = new DecimalFormat("#0.######");
            if (isFahrenheit()) {
                dewPointText.setText(String.format("%d", Math.round(currently.getDewPoint())));
                apparentTempText.setText(String.format("%d", Math.round(currently.getApparentTemperature())));
            } else {
                dewPointText.setText(String.format("%d", Math.round(WeatherFormatter.toCelsius(currently.getDewPoint()))));
                apparentTempText.setText(String.format("%d", Math.round(WeatherFormatter.toCelsius(currently.getApparentTemperature()))));
            }

            updateWindSpeed();
            windText.setText(WeatherFormatter.getWindDirection(currently.getWindBearing(), getContext()));
            // Precipitation defaults to millimetres when no unit is saved. Only the millimetre
            // branch converts the raw intensity.
            if (SharedPreference.getString(getContext(), "PRECIPITATION_UNIT", Precipitation.mm.toString()).equals(Precipitation.mm.toString())) {
                precipitationText.setText(String.valueOf(formatter.format(WeatherFormatter.precipitationToMm(currently.getPrecipIntensity())) + " " + getContext().getString(R.string.unit_mm)));
            } else {
                precipitationText.setText(String.format("%s %s", String.valueOf(formatter.format(currently.getPrecipIntensity())), getContext().getString(R.string.unit_in)));
            }

            pressureText.setText(WeatherFormatter.formatPressure(getContext(), currently.getPressure()));
            // Both lists are rebuilt with new adapters on every update. The hourly setup also
            // starts the line-chart build, and the daily setup builds the bar chart.
            setupHourlyList();
            setupDailyList();
            precipTypeIcon.setImageResource(iconResId);
            mainActivity.setBackgroundKey(currently.getIcon());
            // Removing before adding keeps a single copy of scrollListener on the observer,
            // however often updateUI runs.
            weatherScroll.getViewTreeObserver().removeOnScrollChangedListener(scrollListener);
            weatherScroll.getViewTreeObserver().addOnScrollChangedListener(scrollListener);
            refreshRadar();
            // Truncation can only be measured after layout, so the check is posted to run after
            // the new text is laid out.
            summaryText.post(() -> updateDetailVisibility());
            hideDetailsUntilChecked();
        }
    }

    private void updateRefreshEnabled() {
        if (weatherScroll.getScrollY() == 0) {
            swipeRefresh.setEnabled(true);
        } else {
            swipeRefresh.setEnabled(false);
        }
    }

    /**
     * The current-conditions detail link appears when the summary, wind or rain/wind text no
     * longer fits, and hides when all three fit.
     */
    private void updateDetailVisibility() {
        if (!WeatherFormatter.isTextTruncated(summaryText) && !WeatherFormatter.isTextTruncated(windText) && !WeatherFormatter.isTextTruncated(rainProbabilityText)) {
            currentlyDetailLayout.setVisibility(View.GONE);
        } else {
            currentlyDetailLayout.setVisibility(View.VISIBLE);
        }

    }

    /**
     * The link is hidden first and then re-checked after layout, so a link from the previous data
     * does not stay when everything now fits.
     */
    private void hideDetailsUntilChecked() {
        weatherDetailLayout.setVisibility(View.GONE);
        new Handler().post(() -> showDetailsIfNeeded());
    }

    /**
     * Shows the weather detail link if any of the eleven detail values is cut off. It never hides
     * the link itself; hideDetailsUntilChecked does that.
     */
    private void showDetailsIfNeeded() {
        if (WeatherFormatter.isTextTruncated(humidityText) || WeatherFormatter.isTextTruncated(chanceOfRainText) || WeatherFormatter.isTextTruncated(moonPhaseText)
                || WeatherFormatter.isTextTruncated(precipitationText) || WeatherFormatter.isTextTruncated(apparentTempText) || WeatherFormatter.isTextTruncated(sunriseText)
                || WeatherFormatter.isTextTruncated(dewPointText) || WeatherFormatter.isTextTruncated(cloudCoverText) || WeatherFormatter.isTextTruncated(uvIndexText)
                || WeatherFormatter.isTextTruncated(pressureText) || WeatherFormatter.isTextTruncated(sunsetText)) {
            weatherDetailLayout.setVisibility(View.VISIBLE);
        }

    }

    /**
     * Writes the formatted wind speed into rainProbabilityText. It is called from updateUI after
     * the rain text and from onWindSpeedUnitChanged.
     */
    private void updateWindSpeed() {
        if (currently == null) {
            return;
        }

        rainProbabilityText.setText(WeatherFormatter.formatWindSpeed(getContext(), currently.getWindSpeed()));
    }

    /**
     * Three radar states are handled. With nothing loaded and no load running, it schedules a load
     * when online with data. With a finished page, it shows and resumes it. With a load in
     * progress, it hides the WebView until onPageFinished shows it.
     */
    public void refreshRadar() {
        if (WeatherFormatter.isRadarDisabled()) {
            return;
        }
        if ("com.weather.channel.weatherwourldapp".startsWith("com.weather.forecast.hourlyweather") || address.isAdView() || WeatherFormatter.isRadarDisabled() || Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            return;
        }
        if (!pageLoaded && !pageLoading) {
            if (UtilsLib.isNetworkConnect(getContext()) && weatherEntity != null) {
                // The load is delayed by 2 seconds. loadRadarPage checks isPaused when it runs, so
                // a view torn down in the meantime is skipped.
                new Handler().postDelayed(() -> loadRadarPage(), 2000);
            } else {
                radarProgress.setVisibility(View.GONE);
            }
        } else if (pageLoaded) {
            radarWebView.setVisibility(View.VISIBLE);
            radarWebView.onResume();
        } else {
            radarWebView.setVisibility(View.GONE);
        }
    }

    /**
     * Loads the radar page for the entity's coordinates and installs the clients that drive
     * pageLoading and pageLoaded. Needs a non-null weatherEntity, which refreshRadar checks before
     * scheduling.
     */
    @SuppressLint("SetJavaScriptEnabled")
    private void loadRadarPage() {
        try {
            if (isPaused) {
                return;
            }

            // Coordinates come from the entity as text. A parse failure, or any other exception in
            // this block, is logged and the method returns without resuming the WebView.
            double latitude = Double.parseDouble(weatherEntity.getLatitude());
            double longitude = Double.parseDouble(weatherEntity.getLongitude());
            radarWebView.getSettings().setJavaScriptEnabled(true);
            radarWebView.getSettings().setAppCacheEnabled(true);
            StringBuilder builder = new StringBuilder();
            builder.append("https://radar.example/en/radar-mobile?");
            builder.append("lat=" + latitude);
            builder.append("&lng=" + longitude);
            radarWebView.loadUrl(builder.toString());
            radarWebView.setWebChromeClient(new WebChromeClient() {
                @Override
                public boolean onJsTimeout() {
                    showRadarError();
                    return super.onJsTimeout();
                }
            });
            radarWebView.setWebViewClient(new WebViewClient() {
                @Override
                public void onPageStarted(WebView view, String url, Bitmap favicon) {
                    super.onPageStarted(view, url, favicon);
                    if (radarProgress != null) {
                        radarProgress.setVisibility(View.VISIBLE);
                    }

                    pageLoading = true;
                }

                @Override
                public void onPageFinished(WebView view, String url) {
                    super.onPageFinished(view, url);
                    pageLoaded = true;
                    pageLoading = false;
                    if (radarProgress != null) {
                        radarProgress.setVisibility(View.GONE);
                    }

                    if (radarWebView != null) {
                        radarWebView.setVisibility(View.VISIBLE);
                    }

                    if (!UtilsLib.isNetworkConnect(getContext()) && radarWebView != null) {
                        radarWebView.setVisibility(View.GONE);
                    }
                    // The default layer is applied 2.5 seconds after the page finishes and again 1
                    // second later, 3.5 seconds after finishing in total.
                    new Handler().postDelayed(() -> applyDefaultLayer(), 2500);
                }

                private void applyDefaultLayer() {
                    WeatherRadarTypes.changeLayer(context, radarWebView, WeatherRadarTypes.defaultLayer);
                    new Handler().postDelayed(() -> reapplyDefaultLayer(), 1000);
                }

                private void reapplyDefaultLayer() {
                    WeatherRadarTypes.changeLayer(context, radarWebView, WeatherRadarTypes.defaultLayer);
                }

                @Override
                public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                    super.onReceivedError(view, request, error);
                    showRadarError();
                }

                @Override
                public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
                    super.onReceivedHttpError(view, request, errorResponse);
                    showRadarError();
                }
            });
        } catch (Exception ex) {
            ex.printStackTrace();
            return;
        }

        try {
            // Resumes the WebView's timers and scripts in case it was paused earlier. Failures
            // here are ignored.
            radarWebView.onResume();
        } catch (Exception ignore) {
        }

    }

    /**
     * Resets the radar to "not loaded, not loading" and hides it along with the spinner.
     */
    private void showRadarError() {
        try {
            DebugLog.loge("");
            radarWebView.setVisibility(View.GONE);
            radarProgress.setVisibility(View.GONE);
            pageLoading = false;
            pageLoaded = false;
        } catch (Exception ex) {
            DebugLog.loge(ex);
        }
    }

    /**
     * Ad pages have no radar, so they return before touching any state. For weather pages both
     * flags are cleared before the WebView is stopped and destroyed.
     */
    private void destroyRadar() {
        try {
            if (address.isAdView()) {
                return;
            }
            DebugLog.loge("\naddress: " + address.getFormatted_address());
            pageLoaded = false;
            pageLoading = false;
            if (radarWebView != null) {
                radarWebView.stopLoading();
                radarWebView.destroy();
            }
            if (radarProgress != null) {
                radarProgress.setVisibility(View.GONE);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * The handler is created on first use. Removing the runnable drops any pending run of
     * radarTimeoutRunnable.
     */
    private void cancelRadarTimeout() {
        if (handler == null) {
            handler = new Handler();
        }
        handler.removeCallbacks(radarTimeoutRunnable);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        if (!WeatherFormatter.isRadarDisabled()) {
            clearWebView(radarWebView);
        }
    }

    /**
     * Stops loading, drops the tag, clears history and child views, clears the cache including
     * disk files (the true argument), and then destroys the WebView. After this call the WebView
     * cannot be used again.
     */
    private void clearWebView(WebView webView) {
        if (webView != null) {
            webView.loadUrl("");
            webView.stopLoading();
            webView.setTag(null);
            webView.clearHistory();
            webView.removeAllViews();
            webView.clearCache(true);
            webView.destroy();
        }
    }

    /**
     * Builds one bar per day from rounded daily max/min values in the chosen unit. Each bar then
     * gets the same scale: maxTemp is the highest daily maximum and minTemp the lowest daily
     * maximum.
     */
    public void updateDailyChart() {
        if (weatherEntity == null || weatherEntity.getDaily() == null || weatherEntity.getDaily().getData().isEmpty()) {
            return;
        }

        ArrayList<BarChartItem> barChartItems = new ArrayList<>();
        int count = 0;
        int maxTemp = 0;
        int minTemp = 0;
        int maxStep = 0;
        for (DataDay day : weatherEntity.getDaily().getData()) {
            double maxValue = day.getTemperatureMax();
            double minValue = day.getTemperatureMin();
            if (!isFahrenheit()) {
                maxValue = WeatherFormatter.toCelsius(maxValue);
                minValue = WeatherFormatter.toCelsius(minValue);
            }
            maxValue = Math.round(maxValue);
            minValue = Math.round(minValue);
            // The first day seeds both maxTemp and minTemp. Example with days (max, min) of (30,
            // 20), (25, 18) and (28, 22): maxTemp is 30, minTemp is 25, and the steps are 10, 7
            // and 6.
            if (count == 0) {
                maxTemp = (int) maxValue;
                minTemp = maxTemp;
            }

            int step = (int) Math.abs(maxValue - minValue);
            if (maxStep < step) {
                maxStep = step;
            }
            if (maxTemp < maxValue) {
                maxTemp = (int) maxValue;
            }
            if (minTemp > maxValue) {
                minTemp = (int) maxValue;
            }
            BarChartItem item = new BarChartItem(step, (int) minValue, (int) maxValue);
            barChartItems.add(item);
            count++;
        }


        // Two units of padding are added to the shared range. In the example, |30 − 25| + 2 gives
        // a progressMax of 7 for every bar.
        int diff = Math.abs(maxTemp - minTemp) + 2;
        // Every item is overwritten with the shared range, so all bars are drawn on the same
        // scale.
        for (int i = 0; i < barChartItems.size(); i++) {
            barChartItems.get(i).progressMax = diff;
            barChartItems.get(i).min = minTemp;
            barChartItems.get(i).max = maxTemp;
        }

        setupDailyChart(barChartItems);
    }

    public void setupDailyChart(ArrayList<BarChartItem> data) {
        BarChartAdapter adapter = new BarChartAdapter(getContext(), data);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
        dailyChartRecycler.setLayoutManager(layoutManager);
        dailyChartRecycler.setItemAnimator(new DefaultItemAnimator());
        dailyChartRecycler.setAdapter(adapter);
        // On Android N and above the strip is at least 56dp per day wide, for example 8 days give
        // 448dp.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            dailyChartRecycler.setMinimumWidth(dailyData.size() * UtilsLib.convertDPtoPixel(getContext(), 56));
        }
    }

    /**
     * The temperature list is built on an io thread and delivered on the main thread, because
     * setupChart touches views. The subscription is not kept, so it runs until it completes.
     */
    public void subscribeChart() {
        createChartObservable().subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(createChartObserver());
    }

    /**
     * Works on a sorted copy, so the caller's order is untouched. For temperatures 12..25 the axis
     * runs from 7 to 27. An empty list leaves the axis unchanged.
     */
    private void setChartAxis(ArrayList<Integer> values, YAxis axis) {
        ArrayList<Integer> items = new ArrayList<>(values);
        Collections.sort(items);
        if (items.isEmpty()) {
            return;
        } else {
            float maxValue = items.get(items.size() - 1) + 2;
            float minValue = items.get(0).intValue() - 5;
            axis.setAxisMaximum(maxValue);
            axis.setAxisMinimum(minValue);
        }
    }

    /**
     * Skips an empty list, which fillChartData emits when there is no data. Margins follow the
     * time format, and touch, zoom, legend, description and x-axis are all disabled.
     */
    public void setupChart(ArrayList<Integer> data) {
        if (hourlyChart == null || data.isEmpty()) {
            return;
        }

        setChartMargins();
        hourlyChart.getDescription().setEnabled(false);
        hourlyChart.setDragEnabled(false);
        hourlyChart.setScaleEnabled(false);
        hourlyChart.setPinchZoom(false);
        hourlyChart.setTouchEnabled(false);
        hourlyChart.setDrawGridBackground(false);
        hourlyChart.setDragDecelerationEnabled(false);
        updateChartData(data);
        hourlyChart.getLegend().setEnabled(false);
        XAxis xAxis = hourlyChart.getXAxis();
        xAxis.setDrawGridLines(false);
        xAxis.setDrawAxisLine(false);
        xAxis.setTextColor(Color.TRANSPARENT);
        hourlyChart.getXAxis().setEnabled(false);
    }

    /**
     * The first call creates the styled data set. Later calls replace the entries of set 0 and
     * notify the chart, so styling is set up only once.
     */
    public void updateChartData(ArrayList<Integer> data) {
        YAxis leftAxis = hourlyChart.getAxisLeft();
        setChartAxis(data, leftAxis);
        leftAxis.setDrawGridLines(false);
        leftAxis.setDrawAxisLine(false);
        leftAxis.setEnabled(false);
        hourlyChart.getAxisRight().setEnabled(false);
        ArrayList<Entry> entries = new ArrayList<>();
        for (int i = 0; i < data.size(); i++) {
            // The x value is the hour's position in the list and y the rounded temperature.
            Entry entry = new Entry(i, data.get(i).intValue(), null);
            entries.add(entry);
        }

        if (hourlyChart.getData() == null || hourlyChart.getData().getDataSetCount() <= 0) {
            LineDataSet set = new LineDataSet(entries, "");
            set.setDrawCircles(false);
            set.setDrawFilled(true);
            set.setColor(Color.parseColor("#e6424d"));
            set.setLineWidth(2.0f);
            set.setValueTextSize(14.0f);
            set.setValueTextColor(Color.WHITE);
            set.setValueFormatter(new ChartValueFormatter(getContext()));
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                set.setFillDrawable(ContextCompat.getDrawable(getContext(), R.drawable.fade_white));
            } else {
                set.setFillColor(Color.WHITE);
            }

            ArrayList<ILineDataSet> dataSets = new ArrayList<>();
            dataSets.add(set);
            LineData lineData = new LineData(dataSets);
            lineData.setHighlightEnabled(false);
            hourlyChart.setData(lineData);
        } else {
            ((LineDataSet) hourlyChart.getData().getDataSetByIndex(0)).setValues(entries);
            hourlyChart.getData().notifyDataChanged();
            hourlyChart.notifyDataSetChanged();
        }

        hourlyChart.invalidate();
    }

    /**
     * Observable.create runs fillChartData again for each subscription, so each subscribeChart
     * call reads the weatherEntity current at that moment.
     */
    public Observable<ArrayList<Integer>> createChartObservable() {
        return Observable.create(emitter -> fillChartData(emitter));
    }

    /**
     * Runs on the io thread and reads weatherEntity there. It emits exactly one list, which is
     * empty when there is no entity or no hourly data, and then completes unless the subscriber
     * has disposed.
     */
    private void fillChartData(ObservableEmitter<ArrayList<Integer>> emitter) {
        ArrayList<Integer> items = new ArrayList<>();
        if (weatherEntity != null && !weatherEntity.getHourly().getData().isEmpty()) {
            for (DataHour hour : weatherEntity.getHourly().getData()) {
                int temperature = (int) Math.round(hour.getTemperature());
                if (!isFahrenheit()) {
                    temperature = (int) Math.round(WeatherFormatter.toCelsius(hour.getTemperature()));
                }
                items.add(temperature);
            }
        }

        if (!emitter.isDisposed()) {
            emitter.onNext(items);
            emitter.onComplete();
        }

    }

    public Observer<ArrayList<Integer>> createChartObserver() {
        // Raw Observer, so onNext receives Object and casts it to the list. Errors and completion
        // are ignored, so a failed build leaves the chart as it was.
        return new Observer() {
            @Override
            public void onSubscribe(Disposable disposable) {
            }

            @Override
            public void onError(Throwable throwable) {
            }

            @Override
            public void onComplete() {
            }

            @Override
            public void onNext(Object data) {
                onChartData((ArrayList<Integer>) data);
            }

            public void onChartData(ArrayList<Integer> data) {
                setupChart(data);
            }
        };
    }

    /**
     * Recreates the hourly adapter with the current unit, time format and offset, and passes this
     * fragment twice for its listener roles. Then it starts the chart build. Exceptions are
     * logged, which leaves the previous list in place.
     */
    public void setupHourlyList() {
        try {
            hourlyAdapter = new HourlyStripAdapter(getContext(), hourlyData, timeOffsetMs, isFahrenheit(), isTimeFormat12h(), this, this);
            LinearLayoutManager layoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
            hourlyRecycler.setLayoutManager(layoutManager);
            hourlyRecycler.setItemAnimator(new DefaultItemAnimator());
            hourlyRecycler.setAdapter(hourlyAdapter);
            subscribeChart();
            // On N and above the strip is at least one cell per item wide: hourItemWidthDp (50 or
            // 65) in 12-hour mode, 50dp otherwise. For example, 48 hours at 65dp need 3120dp.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                if (isTimeFormat12h()) {
                    hourlyRecycler.setMinimumWidth(hourlyAdapter.getItemCount() * UtilsLib.convertDPtoPixel(getContext(), hourItemWidthDp));
                } else {
                    hourlyRecycler.setMinimumWidth(hourlyAdapter.getItemCount() * UtilsLib.convertDPtoPixel(getContext(), 50));
                }
            }
        } catch (Exception ex) {
            DebugLog.loge(ex);
        }
    }

    /**
     * Recreates the daily adapter with the location's time zone id and rebuilds the bar chart from
     * weatherEntity. Exceptions are logged, which leaves the previous list in place.
     */
    public void setupDailyList() {
        try {
            dailyAdapter = new DailyForecastAdapter(getContext(), dailyData, timezone, this);
            LinearLayoutManager layoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
            dailyRecycler.setLayoutManager(layoutManager);
            dailyRecycler.setItemAnimator(new DefaultItemAnimator());
            dailyRecycler.setAdapter(dailyAdapter);
            updateDailyChart();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                dailyRecycler.setMinimumWidth(dailyData.size() * UtilsLib.convertDPtoPixel(getContext(), 56));
            }
        } catch (Exception ex) {
            DebugLog.loge(ex);
        }
    }

    /**
     * Redraws the temperature fields from the last saved currently and todayData, with the same
     * leading-zero rule as updateUI. Then it rebuilds both lists and, if the radar page is loaded,
     * switches its metric.
     */
    @Override
    public void onTemperatureUnitChanged() {
        super.onTemperatureUnitChanged();
        if (isFahrenheit()) {
            apparentTempText.setText("" + Math.round(currently.getApparentTemperature()));
            temperatureText.setText("" + Math.round(currently.getTemperature()));
            minTempText.setText("" + Math.round(todayData.getTemperatureMin()));
            maxTempText.setText("" + Math.round(todayData.getTemperatureMax()));
            temperatureUnitText.setText("F");
            dewPointText.setText("" + Math.round(currently.getDewPoint()));
        } else {
            dewPointText.setText("" + Math.round(WeatherFormatter.toCelsius(currently.getDewPoint())));
            apparentTempText.setText("" + Math.round(WeatherFormatter.toCelsius(currently.getApparentTemperature())));
            minTempText.setText("" + Math.round(WeatherFormatter.toCelsius(todayData.getTemperatureMin())));
            maxTempText.setText("" + Math.round(WeatherFormatter.toCelsius(todayData.getTemperatureMax())));
            temperatureUnitText.setText("C");
            if ((Math.round(WeatherFormatter.toCelsius(currently.getTemperature())) < 10) & (Math.round(WeatherFormatter.toCelsius(currently.getTemperature())) > 0)) {
                temperatureText.setText("0" + Math.round(WeatherFormatter.toCelsius(currently.getTemperature())));
            } else {
                temperatureText.setText("" + Math.round(WeatherFormatter.toCelsius(currently.getTemperature())));
            }
        }

        setupHourlyList();
        setupDailyList();
        if (radarWebView != null && pageLoaded) {
            WeatherRadarTypes.changeMetric(context, radarWebView, WeatherRadarTypes.OverlayLayer.TEMPERATURE.toString());
        }

    }

    /**
     * Only the wind text and a loaded radar's wind metric depend on this unit.
     */
    @Override
    public void onWindSpeedUnitChanged() {
        super.onWindSpeedUnitChanged();
        updateWindSpeed();
        if (radarWebView != null && pageLoaded) {
            WeatherRadarTypes.changeMetric(context, radarWebView, WeatherRadarTypes.OverlayLayer.WIND.toString());
        }

    }

    /**
     * timezone is set only by updateUI, so this check makes sure weatherEntity exists before its
     * first daily entry is read.
     */
    @Override
    public void onTimeFormatChanged() {
        super.onTimeFormatChanged();
        if (timezone != null) {
            if (!isTimeFormat12h()) {
                sunriseText.setText(DateFormatter.formatDateLocalized(getContext(), weatherEntity.getDaily().getData().get(0).getSunriseTime() * 1000L, timeOffsetMs, "HH:mm"));
                sunsetText.setText(DateFormatter.formatDateLocalized(getContext(), weatherEntity.getDaily().getData().get(0).getSunsetTime() * 1000L, timeOffsetMs, "HH:mm"));
            } else {
                sunriseText.setText(DateFormatter.formatDateLocalized(getContext(), weatherEntity.getDaily().getData().get(0).getSunriseTime() * 1000L, timeOffsetMs, "hh:mm a"));
                sunsetText.setText(DateFormatter.formatDateLocalized(getContext(), weatherEntity.getDaily().getData().get(0).getSunsetTime() * 1000L, timeOffsetMs, "hh:mm a"));
            }
            updateTime();
            setupHourlyList();
        }
    }

    @Override
    public void onDateFormatChanged() {
        super.onDateFormatChanged();
        // Only the date line uses the date format. Other dates on this page are rebuilt with the
        // lists.
        dateText.setText(DateFormatter.formatDayAndDate(getContext(), timeOffsetMs));
    }

    /**
     * Same rule as updateUI: millimetres convert the raw intensity, and inches show it as is, with
     * the same six-decimal pattern.
     */
    @Override
    public void onPrecipitationUnitChanged() {
        super.onPrecipitationUnitChanged();
        DecimalFormat formatter = new DecimalFormat("#0.######");
        if (SharedPreference.getString(getContext(), "PRECIPITATION_UNIT", Precipitation.mm.toString()).equals(Precipitation.mm.toString())) {
            precipitationText.setText(String.valueOf(formatter.format(WeatherFormatter.precipitationToMm(currently.getPrecipIntensity())) + " " + getContext().getString(R.string.unit_mm)));
        } else {
            precipitationText.setText(String.format("%s %s", String.valueOf(formatter.format(currently.getPrecipIntensity())), getContext().getString(R.string.unit_in)));
        }

    }

    @Override
    public void onPressureUnitChanged() {
        super.onPressureUnitChanged();
        pressureText.setText(WeatherFormatter.formatPressure(getContext(), currently.getPressure()));
    }

    /**
     * Failure path for WeatherRequest. It clears the loading dialog and spinner, marks data as
     * loaded, and shows the message unless it is empty.
     */
    @Override
    public void onError(RequestType type, int code, String message) {
        WeatherFormatter.hideLoadingDialog();
        swipeRefresh.setRefreshing(false);
        Log.e(getClass().getSimpleName(), "onError: " + address.getFormatted_address());
        if (type.equals(RequestType.WEATHER_REQUEST)) {
            weatherRequester.setLoading(false);
            mainActivity.setDataLoaded(true);
            // For any code other than -101 the background falls back to the default.
            if (code != -101) {
                mainActivity.setBackgroundKey("DEFAULT_BACKGROUND");
            }
            swipeRefresh.setRefreshing(false);
            if (!message.isEmpty()) {
                showToast(message);
            }
        }
        super.onError(type, code, message);
    }

    /**
     * Volley transport errors reset the background and stop the refresh spinner after the base
     * class has handled them.
     */
    @Override
    public void onErrorResponse(VolleyError error) {
        super.onErrorResponse(error);
        mainActivity.setBackgroundKey("DEFAULT_BACKGROUND");
        swipeRefresh.setRefreshing(false);
    }

    /**
     * Routes clicks to the radar screen, the full daily or hourly pages, or the detail dialogs.
     * Opening a full page locks the navigation drawer closed.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_radar_address:
                if (getContext() instanceof MainActivity) {
                    ((MainActivity) getContext()).openRadar();
                }
                break;
            case R.id.llMoreDay:
                // Nothing opens until data has arrived. The daily list, time zone, offset and
                // address name are passed to the new page.
                if (dailyData.size() != 0) {
                    mainActivity.dailyFragment = new DailyWeatherFragment();
                    Bundle dailyWeatherBundle = new Bundle();
                    dailyWeatherBundle.putSerializable("KEY_DAY", dailyData);
                    dailyWeatherBundle.putString("KEY_TIMEZONE", timezone);
                    dailyWeatherBundle.putInt("KEY_OFFSET", timeOffsetMs);
                    dailyWeatherBundle.putString("KEY_ADDRESS_NAME", address.getFormatted_address());
                    mainActivity.dailyFragment.setArguments(dailyWeatherBundle);
                    NavigationDrawerFragment.drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
                    mainActivity.showFragment(mainActivity.dailyFragment, true);
                }
                break;
            case R.id.llMoreHour:
                // The hourly page gets the daily list as well as the hourly one, along with the
                // same time zone, offset and name.
                if (hourlyData.size() != 0) {
                    mainActivity.hourlyFragment = new HourlyWeatherFragment();
                    Bundle hourlyBundle = new Bundle();
                    hourlyBundle.putSerializable("KEY_HOURLY", hourlyData);
                    hourlyBundle.putSerializable("KEY_DAY", dailyData);
                    hourlyBundle.putString("KEY_TIMEZONE", timezone);
                    hourlyBundle.putInt("KEY_OFFSET", timeOffsetMs);
                    hourlyBundle.putString("KEY_ADDRESS_NAME", address.getFormatted_address());
                    mainActivity.hourlyFragment.setArguments(hourlyBundle);
                    NavigationDrawerFragment.drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
                    mainActivity.showFragment(mainActivity.hourlyFragment, true);
                }
                break;
            case R.id.tv_detail_currently:
                // The dialog object is created on first use and reused. Each click shows it with
                // the current values.
                if (detailDialog == null) {
                    detailDialog = new WeatherDetailDialog();
                }

                detailDialog.showCurrentlyDialog(getContext(), currently, timeOffsetMs, todayData);
                break;
            case R.id.tv_detail_weather_detail:
                if (detailDialog == null) {
                    detailDialog = new WeatherDetailDialog();
                }

                detailDialog.showWeatherDetailDialog(getContext(), weatherEntity, currently, timeOffsetMs);
                break;
            case R.id.tv_overlay_web_radar:
                if (getContext() instanceof MainActivity) {
                    ((MainActivity) getContext()).openRadar();
                }
                break;
            default:
                break;
        }

    }

    /**
     * Clears the paused flag and re-runs the radar state check, but only after views are bound.
     */
    @Override
    public void onResume() {
        super.onResume();
        isPaused = false;
        if (radarWebView != null) {
            refreshRadar();
        }

    }

    /**
     * Setting isPaused makes any delayed loadRadarPage still queued return early. The timeout is
     * cancelled before the WebView is destroyed.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        isPaused = true;
        if (!WeatherFormatter.isRadarDisabled()) {
            cancelRadarTimeout();
            destroyRadar();
        }

    }

    /**
     * Opens the same full daily or hourly pages as the "more" links, but without checking for
     * empty lists.
     */
    @Override
    public void onViewToggled(View view, boolean show) {
        Bundle args;
        switch (view.getId()) {
            case R.id.ll_day:
                mainActivity.dailyFragment = new DailyWeatherFragment();
                args = new Bundle();
                args.putSerializable("KEY_DAY", dailyData);
                args.putString("KEY_TIMEZONE", timezone);
                args.putInt("KEY_OFFSET", timeOffsetMs);
                args.putString("KEY_ADDRESS_NAME", address.getFormatted_address());
                mainActivity.dailyFragment.setArguments(args);
                NavigationDrawerFragment.drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
                mainActivity.showFragment(mainActivity.dailyFragment, true);
                break;
            case R.id.ll_hour:
                mainActivity.hourlyFragment = new HourlyWeatherFragment();
                args = new Bundle();
                args.putSerializable("KEY_HOURLY", hourlyData);
                args.putSerializable("KEY_DAY", dailyData);
                args.putString("KEY_TIMEZONE", timezone);
                args.putInt("KEY_OFFSET", timeOffsetMs);
                args.putString("KEY_ADDRESS_NAME", address.getFormatted_address());
                mainActivity.hourlyFragment.setArguments(args);
                NavigationDrawerFragment.drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
                mainActivity.showFragment(mainActivity.hourlyFragment, true);
        }

    }

    /**
     * Only the day-of-week view reacts. The position indexes the daily data, and the day detail
     * page gets that day's data and whether the location is current. A missing geometry or a bad
     * index is logged.
     */
    @Override
    public void onItemAction(View view, int position, boolean longPress) {
        if (view.getId() == R.id.tv_day_of_week) {
            try {
                if (weatherEntity != null) {
                    String name = address.getFormatted_address();
                    double lat = address.getGeometry().getLocation().getLat();
                    double lng = address.getGeometry().getLocation().getLng();
                    long timeStamp = weatherEntity.getDaily().getData().get(position).getTime();
                    mainActivity.dayDetailFragment = HourlyForecastFragment.newInstance(name, timezone, lat, lng, timeStamp);
                    mainActivity.dayDetailFragment.setDayData(weatherEntity.getDaily().getData().get(position));
                    mainActivity.dayDetailFragment.setUseCurrentLocation(address.isCurrentAddress);
                    NavigationDrawerFragment.drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
                    mainActivity.showFragment(mainActivity.dayDetailFragment, true);
                }
            } catch (Exception ex) {
                DebugLog.loge(ex);
            }
        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * 24-hour mode writes "HH:mm" and clears the marker view. 12-hour mode splits the clock into
     * "hh:mm" and the AM/PM marker. Both use the location offset, not the device clock's zone.
     */
    @Override
    public void updateTime() {
        try {
            if (!isTimeFormat12h()) {
                hourText.setText(DateFormatter.formatNowLocalized(getContext(), timeOffsetMs, "HH:mm"));
                hourTypeText.setText("");
            } else {
                hourText.setText(DateFormatter.formatNowLocalized(getContext(), timeOffsetMs, "hh:mm"));
                hourTypeText.setText(DateFormatter.formatNowLocalized(getContext(), timeOffsetMs, "a"));
            }
        } catch (Exception ex) {
            DebugLog.loge(ex);
        }
    }
}
