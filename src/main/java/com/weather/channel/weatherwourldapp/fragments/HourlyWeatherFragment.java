/*
 * Shows the hourly forecast list for one place, built from arguments set by its caller. initViews
 * reads KEY_HOURLY into hourlyData and copies it into hourlyItems, takes KEY_DAY as dayItems, and
 * passes both to an HourlyAdapter with the hour fragment tag. The first day's moon phase is then
 * handed to the adapter. onStart, onStop and onPause each build a new adapter over the same lists,
 * re-reading isFahrenheit() and isTimeFormat12h().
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

import com.utility.SharedPreference;
import com.weather.channel.weatherwourldapp.R;
import com.weather.channel.weatherwourldapp.adapters.HourlyAdapter;
import com.weather.channel.weatherwourldapp.helpers.AdFactory;
import com.weather.channel.weatherwourldapp.models.weather.DataDay;
import com.weather.channel.weatherwourldapp.models.weather.DataHour;
import com.weather.channel.weatherwourldapp.weather.SharedState;

import java.util.ArrayList;

public class HourlyWeatherFragment extends WeatherFragment {

    private View rootView;

    private Toolbar toolbar;

    private TextView addressText;
    private TextView timeText;
    private ListView listView;
    /**
     * The adapter's hourly backing list, kept as a copy of hourlyData by populateHourly.
     */
    private ArrayList<Object> hourlyItems = new ArrayList<>();
    /**
     * Replaced wholesale by the KEY_DAY argument; its first element must be a DataDay for the moon
     * phase lookup.
     */
    private ArrayList<Object> dayItems = new ArrayList<>();
    private ArrayList<DataHour> hourlyData = new ArrayList<>();
    private HourlyAdapter adapter;

    private String timeZone;
    private int timeOffsetMs = 0;
    private String addressName;

    private LinearLayout bannerLayout;
    private ImageView backgroundImage;

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_list_hourly, container, false);
        SharedState.sessionCount++;
        initViews();
        return rootView;
    }

    private void populateHourly() {
        // If KEY_HOURLY is missing, hourlyItems keeps its previous contents, which is empty on
        // first creation, so the list is hidden further down.
        if (hourlyData == null)
            return;
        hourlyItems.clear();
        hourlyItems.addAll(hourlyData);
    }

    private void initViews() {
        toolbar = rootView.findViewById(R.id.toolbar_hourly);
        addressText = rootView.findViewById(R.id.tv_address_name);
        timeText = rootView.findViewById(R.id.tv_hourly_time);
        listView = rootView.findViewById(R.id.lvHour);
        bannerLayout = rootView.findViewById(R.id.ll_banner_bottom);
        backgroundImage = rootView.findViewById(R.id.iv_dark_background);

        ((AppCompatActivity) getContext()).setSupportActionBar(toolbar);
        ((AppCompatActivity) getContext()).getSupportActionBar().setDisplayShowTitleEnabled(true);
        ((AppCompatActivity) getContext()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        attachBannerAd();
        Bundle bundle = getArguments();
        hourlyData = (ArrayList<DataHour>) bundle.getSerializable("KEY_HOURLY");
        dayItems = (ArrayList<Object>) bundle.getSerializable("KEY_DAY");
        // Runs before the adapter is built so the adapter starts with the hourly rows already
        // present.
        populateHourly();
        timeZone = bundle.getString("KEY_TIMEZONE");
        timeOffsetMs = bundle.getInt("KEY_OFFSET");
        addressName = bundle.getString("KEY_ADDRESS_NAME");
        addressText.setText(addressName);
        timeText.setText(getContext().getString(R.string.title_hourly_weather));
        adapter = new HourlyAdapter(getActivity(), hourlyItems, dayItems, timeZone, timeOffsetMs,
                SharedState.hourFragmentTag, isFahrenheit(), isTimeFormat12h());
        // Needs dayItems to be non-null and non-empty: an empty list throws
        // IndexOutOfBoundsException, a missing KEY_DAY throws NullPointerException, and a first
        // element that is not a DataDay throws ClassCastException.
        adapter.setMoonPhase(((DataDay) dayItems.get(0)).getMoonPhase());
        listView.setAdapter(adapter);
        adapter.notifyDataSetChanged();
        // The check uses hourlyItems, so an empty hourly list falls back to the static search
        // background even when day data exists.
        if (hourlyItems.size() == 0) {
            listView.setVisibility(View.GONE);
            mainActivity.showStaticBackground(R.drawable.bg_search_location);
        } else {
            listView.setVisibility(View.VISIBLE);
        }
        updateBackgroundVisibility();
    }

    public void updateBackgroundVisibility() {
        // The preference defaults to false, so the dark image is hidden until the setting is saved
        // as true.
        if (!SharedPreference.getBoolean(getContext(), "KEY_DARK_BACKGROUND_ENABLE", false)) {
            backgroundImage.setVisibility(View.GONE);
        } else {
            backgroundImage.setVisibility(View.VISIBLE);
        }
    }

    public void attachBannerAd() {
        AdFactory.attachAdView(bannerLayout, SharedState.adTop);
    }

    @Override
    public void onStart() {
        super.onStart();
        adapter = new HourlyAdapter(getActivity(), hourlyItems, dayItems, timeZone, timeOffsetMs,
                SharedState.hourFragmentTag, isFahrenheit(), isTimeFormat12h());
        listView.setAdapter(adapter);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onStop() {
        super.onStop();
        adapter = new HourlyAdapter(getActivity(), hourlyItems, dayItems, timeZone, timeOffsetMs,
                SharedState.hourFragmentTag, isFahrenheit(), isTimeFormat12h());
        listView.setAdapter(adapter);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Rebuilding on pause, as in onStart and onStop, makes the adapter use the current unit
        // and time-format values.
        adapter = new HourlyAdapter(getActivity(), hourlyItems, dayItems, timeZone, timeOffsetMs,
                SharedState.hourFragmentTag, isFahrenheit(), isTimeFormat12h());
        listView.setAdapter(adapter);
        adapter.notifyDataSetChanged();
    }

}
