/*
 * Lets the user preview and save the opacity applied to the app's widgets. The seek bar progress
 * is treated as a percentage while WidgetSettings stores a float fraction, so values are
 * multiplied by 100 when loaded and divided by 100 for preview and saving. Dragging only changes
 * the preview image's alpha. Nothing is stored until the apply button writes the value, refreshes
 * the widgets and shows a toast. A separate image is shown or hidden according to a boolean shared
 * preference.
 */
package com.weather.channel.weatherwourldapp.widget_guide;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.AppCompatSeekBar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.utility.SharedPreference;
import com.utility.UtilsLib;
import com.weather.channel.weatherwourldapp.R;
import com.weather.channel.weatherwourldapp.helpers.WeatherFormatter;
import com.weather.channel.weatherwourldapp.widgets.WidgetSettings;

public class ChangeOpacityFragment extends Fragment {
    @BindView(R.id.iv_background)
    ImageView ivBackground;
    @BindView(R.id.iv_background_preview)
    ImageView ivBackgroundPreview;
    @BindView(R.id.seek_bar_opacity)
    AppCompatSeekBar seekBarOpacity;
    @BindView(R.id.iv_dark_background)
    ImageView ivDarkBackground;
    /**
     * Assigned in onCreateView and released in onDestroyView.
     */
    Unbinder unbinder;
    /**
     * onCreateView and onApply read this field; it stays null until onCreate assigns it.
     */
    private Context context;

    public static ChangeOpacityFragment newInstance() {
        Bundle args = new Bundle();
        ChangeOpacityFragment fragment = new ChangeOpacityFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = getContext();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_change_widget_opacity, container, false);
        unbinder = ButterKnife.bind(this, view);
        // For example, a stored 0.75 gives progress 75; the int cast truncates, so 0.755 also
        // becomes 75.
        seekBarOpacity.setProgress((int) (WidgetSettings.getWidgetOpacity(context) * 100));
        // The preview starts at the stored opacity, so it matches the bar before any drag.
        ivBackgroundPreview.setAlpha(WidgetSettings.getWidgetOpacity(context));
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Registered after onCreateView set the initial progress, which is why the preview alpha
        // was set there directly.
        seekBarOpacity.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // The 100F divisor forces float division: progress 40 gives alpha 0.4, where
                // integer division would give 0.
                ivBackgroundPreview.setAlpha(seekBarOpacity.getProgress() / 100F);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        updateDarkBackground();
    }

    public void updateDarkBackground() {
        // A missing key reads as false, so the dark background stays hidden unless the preference
        // was stored as true.
        if (!SharedPreference.getBoolean(context, "KEY_DARK_BACKGROUND_ENABLE", false)) {
            ivDarkBackground.setVisibility(View.GONE);
        } else {
            ivDarkBackground.setVisibility(View.VISIBLE);
        }
    }

    @OnClick(R.id.btn_apply)
    void onApply() {
        // Saves the fraction, for example 0.6 for progress 60, and then refreshes the widgets so
        // they redraw with it before the toast appears.
        WidgetSettings.setWidgetOpacity(context, seekBarOpacity.getProgress() / 100F);
        WeatherFormatter.refreshWidgets(context);
        UtilsLib.showToast(context, context.getString(R.string.msg_set_opacity_successfully));
    }

    /**
     * Fake onClick
     */
    @OnClick(R.id.rl_container)
    void fakeClick(){}

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Nulls the bound views and detaches the click listeners.
        unbinder.unbind();
    }
}
