/*
 * Builds a drop-down grid of radar types in two columns. On construction it inflates its layout,
 * loads the types from RadarTypeProvider and the saved type from preferences, and then creates the
 * adapter with that selection. Taps arrive in onRadarTypeSelected. Without a network connection it
 * shows a toast and changes nothing; otherwise it saves the choice, updates the highlight and
 * passes the type to the activity.
 */
package com.weather.channel.weatherwourldapp.activities.radar.menu;

import android.content.Context;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;

import com.utility.UtilsLib;
import com.weather.channel.weatherwourldapp.R;
import com.weather.channel.weatherwourldapp.activities.radar.RadarActivity;
import com.weather.channel.weatherwourldapp.activities.radar.adapter.RadarTypeAdapter;
import com.weather.channel.weatherwourldapp.base.BaseFrameView;
import com.weather.channel.weatherwourldapp.database.PreferenceHelper;
import com.weather.channel.weatherwourldapp.radar.types.RadarTypeProvider;
import com.weather.channel.weatherwourldapp.models.radar.RadarType;

import java.util.ArrayList;
import java.util.List;

public class RadarDropMenuView extends BaseFrameView implements RadarTypeListener {

    private Context context;
    private View rootView;
    private RecyclerView recyclerView;
    private RadarTypeAdapter adapter;
    private RadarActivity radarActivity;
    private List<RadarType> radarTypes = new ArrayList<>();
    private String selectedType = "";

    public RadarDropMenuView(Context context, RadarActivity activity) {
        super(context);
        this.radarActivity = activity;
        this.context = context;
        setUp();
    }

    public void setUp() {
        rootView = LayoutInflater.from(context).inflate(R.layout.subview_drop_menu, null);
        this.addView(rootView);
        // Must run before initViews, because the adapter is built with the list and selectedType
        // loaded here.
        loadRadarTypes();
        initViews();
    }

    private void loadRadarTypes() {
        // Clearing and refilling keeps the same list object, which the adapter holds by reference.
        radarTypes.clear();
        radarTypes.addAll(RadarTypeProvider.getRadarTypes(context));
        selectedType = PreferenceHelper.getRadarType(context);
        if (selectedType.isEmpty()) {
            // With no saved type, the first provided type becomes the default and is saved. This
            // requires the provider to return at least one type.
            selectedType = radarTypes.get(0).type;
            PreferenceHelper.setRadarType(context, selectedType);
        }
    }

    @Override
    protected void initViews() {
        adapter = new RadarTypeAdapter(context, radarTypes, this, selectedType);
        recyclerView = rootView.findViewById(R.id.rv_drop_menu);
        this.recyclerView.setLayoutManager(new GridLayoutManager(context, 2));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void onRadarTypeSelected(RadarType radarType) {
        // The network check comes first, so an offline tap leaves the preference, the highlight
        // and the activity untouched.
        if (!UtilsLib.isNetworkConnect(context)) {
            UtilsLib.showToast(context, context.getString(R.string.network_not_found));
            return;
        }
        selectedType = radarType.type;
        // The preference is written before the adapter and the activity are told, so anything that
        // reads the preference sees the new type.
        PreferenceHelper.setRadarType(context, selectedType);
        adapter.setSelectedType(selectedType);
        radarActivity.onRadarTypeSelected(radarType);
    }
}
