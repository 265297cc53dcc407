/*
 * Shows an hour-by-hour forecast list for a place and day under its own toolbar, with ad banners
 * above and below. newInstance packs the place name, time zone, coordinates and day time into
 * arguments; onCreate unpacks them and builds the request helper, and onCreateView inflates the
 * layout, wires the views and calls loadWeather. loadWeather shows a cached entity at once, warns
 * when offline, or starts a request whose answer reaches onResult, which shows it and then caches
 * it. showWeather alone fills the list, derives the UTC offset and sets the adapter, and the
 * loading flag decides when the empty-result banner may be attached.
 */
package com.weather.channel.weatherwourldapp.fragments;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.utility.DebugLog;
import com.utility.SharedPreference;
import com.utility.UtilsLib;
import com.weather.channel.weatherwourldapp.R;
import com.weather.channel.weatherwourldapp.adapters.HourlyAdapter;
import com.weather.channel.weatherwourldapp.database.ApplicationModules;
import com.weather.channel.weatherwourldapp.helpers.AdFactory;
import com.weather.channel.weatherwourldapp.helpers.DateFormatter;
import com.weather.channel.weatherwourldapp.helpers.WeatherFormatter;
import com.weather.channel.weatherwourldapp.models.weather.DataDay;
import com.weather.channel.weatherwourldapp.models.weather.DataHour;
import com.weather.channel.weatherwourldapp.models.weather.WeatherEntity;
import com.weather.channel.weatherwourldapp.network.RequestType;
import com.weather.channel.weatherwourldapp.network.WeatherRequest;
import com.weather.channel.weatherwourldapp.weather.SharedState;

import java.util.ArrayList;
import java.util.List;

/**
 * Hourly forecast for one place and day. It is taken from the cache when present, otherwise from a
 * network request answered in onResult.
 */
public class HourlyForecastFragment extends WeatherFragment {

    private ImageView darkBackground;
    private ListView listView;
    /**
     * Backing list handed to each new adapter; setHourlyItems refills it in place, and its
     * emptiness after loading decides whether the list is hidden.
     */
    private ArrayList<Object> hourlyItems = new ArrayList<>();
    private HourlyAdapter adapter;
    private View rootView;

    private TextView addressView;
    private TextView timeView;
    private LinearLayout bannerBottom;
    private LinearLayout bannerEmpty;
    private String addressName;
    /**
     * Passed unchanged to the cache lookup and the hourly request, and multiplied by 1000 wherever
     * it is formatted.
     */
    private long time;
    /**
     * UTC offset of the place in milliseconds, set in showWeather from the entity's offset in
     * hours; e.g. "5.5" gives 5.5 × 3600 × 1000 = 19800000.
     */
    private int timeOffsetMs = 0;
    /**
     * Must be set before onCreateView runs, since loadWeather picks the cache key from it.
     */
    private boolean useCurrentLocation = false;
    /**
     * Optional; when set, showWeather passes its moon phase to the adapter, and when null the
     * adapter gets none.
     */
    private DataDay dayData;
    private View progressBar;
    private Toolbar toolbar;
    private WeatherRequest weatherRequester;
    /**
     * Starts true so the banner check in initViews, which runs before any data exists, skips the
     * empty banner; cleared once data is shown or a request answers.
     */
    private boolean loading = true;
    private double latitude;
    private double longitude;
    private String timeZone;

    public void setUseCurrentLocation(boolean useCurrentLocation) {
        this.useCurrentLocation = useCurrentLocation;
    }

    public void setDayData(DataDay dayData) {
        this.dayData = dayData;
    }


    /**
     * The keys written here must match those read in onCreate, which reads any of them only when
     * "address_name" is present.
     */
    public static HourlyForecastFragment newInstance(String addressName, String timeZone, double latitude, double longitude, long time) {
        Bundle args = new Bundle();
        DebugLog.loge("address_name: " + addressName);

        args.putString("address_name", addressName);
        args.putString("timeZone", timeZone);
        args.putDouble("latitude", latitude);
        args.putDouble("longitude", longitude);
        args.putLong("time", time);

        HourlyForecastFragment fragment = new HourlyForecastFragment();
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle args = getArguments();
        // Without the address key every field stays unset and weatherRequester stays null, so
        // onCreateView falls back to the parent's view.
        if (args != null && args.containsKey("address_name")) {
            addressName = args.getString("address_name");
            timeZone = args.getString("timeZone");
            latitude = args.getDouble("latitude");
            longitude = args.getDouble("longitude");
            time = args.getLong("time");

            weatherRequester = new WeatherRequest(this);
            DebugLog.loge("address_name: " + addressName);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A null address means no forecast views exist, so initViews and loadWeather, which need
        // the views and weatherRequester, are skipped.
        if (addressName == null)
            return super.onCreateView(inflater, container, savedInstanceState);

        rootView = inflater.inflate(R.layout.fragment_list_hourly, container, false);
        initViews();
        loadWeather();
        return rootView;
    }

    /**
     * bindViews must run first because every later step uses the found views; the banner check
     * runs while loading is still true, so only the bottom banner is attached here.
     */
    private void initViews() {
        bindViews();
        updateBannerVisibility();
        setupViews();
        updateBackground();
    }

    private void bindViews() {
        progressBar = rootView.findViewById(R.id.progressBar);
        toolbar = rootView.findViewById(R.id.toolbar_hourly);
        addressView = rootView.findViewById(R.id.tv_address_name);
        timeView = rootView.findViewById(R.id.tv_hourly_time);
        listView = rootView.findViewById(R.id.lvHour);
        bannerBottom = rootView.findViewById(R.id.ll_banner_bottom);
        bannerEmpty = rootView.findViewById(R.id.ll_banner_empty);
        darkBackground = rootView.findViewById(R.id.iv_dark_background);
    }

    private void setupViews() {
        progressBar.setVisibility(View.VISIBLE);
        addressView.setText(addressName);
        // time is in seconds and becomes milliseconds here. timeOffsetMs is still 0 at this point;
        // showWeather rewrites the title once the offset is known.
        timeView.setText(getContext().getString(R.string.title_hourly_weather) + " " +
                DateFormatter.formatDateLocalized(context, time * 1000, timeOffsetMs, WeatherFormatter.getDateFormat(getContext())));
        ((AppCompatActivity) getContext()).setSupportActionBar(toolbar);
        ((AppCompatActivity) getContext()).getSupportActionBar().setDisplayShowTitleEnabled(true);
        ((AppCompatActivity) getContext()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    public void updateBackground() {
        // The preference defaults to false, so the dark overlay stays hidden until it is turned
        // on.
        if (!SharedPreference.getBoolean(getContext(), "KEY_DARK_BACKGROUND_ENABLE", false)) {
            darkBackground.setVisibility(View.GONE);
        } else {
            darkBackground.setVisibility(View.VISIBLE);
        }
    }

    public void loadWeather() {
        // The current location is cached under the fixed key "CURRENT_ADDRESS"; onResult
        // saves under the same key.
        String cacheAddress = useCurrentLocation ? "CURRENT_ADDRESS" : addressName;
        // A non-null entity ends the work here: no request is made and onResult is never involved.
        WeatherEntity entity = ApplicationModules.getInstance().getHourlyWeatherData(getContext(), time, cacheAddress);
        if (entity != null) {
            loading = false;
            progressBar.setVisibility(View.GONE);
            showWeather(entity);
        } else if (!UtilsLib.isNetworkConnect(getContext())) {
            UtilsLib.showToast(getContext(), getContext().getString(R.string.network_not_found));
            progressBar.setVisibility(View.GONE);
        } else {
            // The answer arrives later in onResult or onError, and both hide the spinner.
            weatherRequester.requestHourlyWeather(latitude, longitude, time);
        }
    }

    public void updateBannerVisibility() {
        // The bottom banner is attached on every call; the empty banner only when loading is over
        // and the list holds no hours.
        AdFactory.attachAdView(bannerBottom, SharedState.adTop);
        if (!loading && hourlyItems.isEmpty()) {
            AdFactory.attachAdView(bannerEmpty, SharedState.adTop);
        }
    }

    private void setHourlyItems(List<DataHour> items) {
        // A null hour list keeps the items already there instead of clearing them.
        if (items == null) return;
        hourlyItems.clear();
        hourlyItems.addAll(items);
    }

    public void showWeather(WeatherEntity entity) {
        loading = false;
        if (entity != null) {
            try {
                // Offset text may be fractional or negative, e.g. "-3.5" becomes -3.5 × 3600000 =
                // -12600000 ms; unparseable text leaves the previous offset, which is 0 on the
                // first call.
                timeOffsetMs = (int) (Float.parseFloat(entity.getOffset()) * 3600 * 1000);
            } catch (NumberFormatException e) {
            }
            // Rewrites the title with the real offset, this time through the system date format
            // rather than the user's chosen pattern used in setupViews.
            timeView.setText(getContext().getString(R.string.title_hourly_weather) + " " + DateFormatter.formatDateSystem(getActivity(), time * 1000, timeOffsetMs));
            setHourlyItems(entity.getHourly().getData());
            timeZone = entity.getTimezone();
            // A fresh adapter is built on each call with the current temperature and clock
            // settings, so a later settings change shows only after another showWeather.
            adapter = new HourlyAdapter(getActivity(), hourlyItems, null, entity.getTimezone(),
                    timeOffsetMs, SharedState.hourFragmentTag, isFahrenheit(), isTimeFormat12h());
            if (dayData != null) {
                adapter.setMoonPhase(dayData.getMoonPhase());
            }
            listView.setAdapter(adapter);
            adapter.notifyDataSetChanged();
            // An empty forecast hides the list, shows the static background through the host
            // activity and attaches the empty banner, which qualifies now that loading is false.
            if (hourlyItems.size() == 0) {
                listView.setVisibility(View.GONE);
                mainActivity.showStaticBackground(R.drawable.bg_search_location);
                updateBannerVisibility();
            } else {
                listView.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void onResult(RequestType requestType, String body, String requestTime) {
        super.onResult(requestType, body, requestTime);
        progressBar.setVisibility(View.GONE);
        loading = false;
        // Other request types still hide the spinner and clear loading, but their body is not
        // parsed.
        if (requestType.equals(RequestType.WEATHER_REQUEST_HOURLY)) {
            weatherRequester.setLoading(false);
            WeatherEntity entity = WeatherFormatter.parseWeatherEntity(body);
            // Entities without current conditions are neither shown nor cached; because showing
            // comes first, an exception in showWeather also skips the cache write, and exceptions
            // are only logged.
            if (entity != null) {
                try {
                    if (entity.getCurrently() != null) {
                        showWeather(entity);
                        String cacheAddress = useCurrentLocation ? "CURRENT_ADDRESS" : addressName;
                        // Stored under requestTime from the answer, with the same address-key rule
                        // as loadWeather.
                        ApplicationModules.getInstance().saveHourlyWeatherData(getContext(), requestTime, cacheAddress, entity);
                    }
                } catch (Exception e) {
                    DebugLog.loge(e);
                }
            }
        }
    }

    @Override
    public void onError(RequestType requestType, int code, String message) {
        super.onError(requestType, code, message);
        // On failure only the spinner goes; loading stays as it was, so the empty banner is not
        // attached.
        progressBar.setVisibility(View.GONE);
    }
}
