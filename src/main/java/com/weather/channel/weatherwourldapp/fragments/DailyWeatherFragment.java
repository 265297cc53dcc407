/*
 * Shows a list of daily forecast entries handed to the fragment through its arguments.
 * onCreateView inflates the layout, bumps SharedState.sessionCount, then initViews binds the
 * views, makes the toolbar the activity's action bar, attaches a banner ad and reads the days,
 * offset, time zone and address from the arguments. The days are copied into dayList and wrapped
 * in an HourlyAdapter built with the day fragment tag. onStart and onStop each build a new adapter
 * over the same list, re-reading isFahrenheit() and isTimeFormat12h().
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
import com.weather.channel.weatherwourldapp.FeatureFlags;
import com.weather.channel.weatherwourldapp.R;
import com.weather.channel.weatherwourldapp.adapters.HourlyAdapter;
import com.weather.channel.weatherwourldapp.helpers.AdFactory;
import com.weather.channel.weatherwourldapp.models.weather.DataDay;
import com.weather.channel.weatherwourldapp.weather.SharedState;

import java.util.ArrayList;

public class DailyWeatherFragment extends WeatherFragment {

    private View rootView;

    private Toolbar toolbar;

    private TextView addressText;

    private ListView listView;
    /**
     * The adapter's backing list; refreshDayList rebuilds it from days, so the adapter never holds
     * the list read from the arguments.
     */
    private ArrayList<Object> dayList = new ArrayList<>();
    private ArrayList<DataDay> days = new ArrayList<>();
    private HourlyAdapter adapter;

    private String timeZone;
    /**
     * Bundle.getInt returns 0 when KEY_OFFSET is absent, so a missing offset means no shift.
     */
    private int timeOffsetMs = 0;
    private String addressName;

    private LinearLayout bannerLayout;

    private ImageView backgroundImage;

    @Override
    public void onLowMemory() {
        super.onLowMemory();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_list_day, container, false);
        // Runs on every view creation, including re-creation when the fragment returns from the
        // back stack.
        SharedState.sessionCount++;
        initViews();
        return rootView;
    }

    private void refreshDayList() {
        // Clearing first keeps repeated calls from duplicating entries.
        dayList.clear();
        dayList.addAll(days);
        if (FeatureFlags.adsEnabled) {
        }
    }

    private void initViews() {
        toolbar = rootView.findViewById(R.id.toolbar_daily);
        addressText = rootView.findViewById(R.id.tv_address_name);
        listView = rootView.findViewById(R.id.lvDay);
        bannerLayout = rootView.findViewById(R.id.ll_banner_bottom);
        backgroundImage= rootView.findViewById(R.id.iv_dark_background);

        ((AppCompatActivity) getContext()).setSupportActionBar(toolbar);
        ((AppCompatActivity) getContext()).getSupportActionBar().setDisplayShowTitleEnabled(true);
        ((AppCompatActivity) getContext()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        attachBannerAd();

        Bundle bundle=getArguments();
        // getArguments() must be set and KEY_DAY must hold an ArrayList of DataDay; if the key is
        // absent, days becomes null and refreshDayList's addAll throws NullPointerException.
        days = (ArrayList<DataDay>) bundle.getSerializable("KEY_DAY");
        timeOffsetMs = bundle.getInt("KEY_OFFSET");
        timeZone = bundle.getString("KEY_TIMEZONE");
        addressName = bundle.getString("KEY_ADDRESS_NAME");
        addressText.setText(addressName);
        refreshDayList();
        // The first list argument is null because this screen has only day rows; the day fragment
        // tag selects that mode.
        adapter = new HourlyAdapter(getActivity(), null, dayList, timeZone, timeOffsetMs,
                SharedState.dayFragmentTag, isFahrenheit(), isTimeFormat12h());

        listView.setAdapter(adapter);
        // With no days, the list is hidden and the host activity shows the static search
        // background instead.
        if(dayList.size() == 0) {
            listView.setVisibility(View.GONE);
            mainActivity.showStaticBackground(R.drawable.bg_search_location);
        } else {
            listView.setVisibility(View.VISIBLE);
        }

        adapter.notifyDataSetChanged();
        updateBackgroundVisibility();
    }

    public void updateBackgroundVisibility(){
        // The preference defaults to false, so the dark image stays hidden until the setting is
        // saved as true.
        if(!SharedPreference.getBoolean(getContext(), "KEY_DARK_BACKGROUND_ENABLE", false)){
            backgroundImage.setVisibility(View.GONE);
        }else {
            backgroundImage.setVisibility(View.VISIBLE);
        }
    }

    public void attachBannerAd() {
        AdFactory.attachAdView(bannerLayout, SharedState.adTop);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Building a new adapter here picks up the current isFahrenheit() and isTimeFormat12h()
        // values each time the fragment starts.
        adapter = new HourlyAdapter(getActivity(), null, dayList, timeZone, timeOffsetMs,
                SharedState.dayFragmentTag, isFahrenheit(), isTimeFormat12h());
        listView.setAdapter(adapter);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onStop() {
        super.onStop();
        adapter = new HourlyAdapter(getActivity(), null, dayList, timeZone, timeOffsetMs,
                SharedState.dayFragmentTag, isFahrenheit(), isTimeFormat12h());
        listView.setAdapter(adapter);
        adapter.notifyDataSetChanged();
    }
}
