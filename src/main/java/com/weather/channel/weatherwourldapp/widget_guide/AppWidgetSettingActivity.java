/*
 * Screen for widget preferences: three switches whose states are read from and written to
 * WidgetSettings, a row that opens an opacity fragment, and an ad banner. onCreate inflates and
 * binds the layout, then restores the switch states and applies the dark background. Each switch
 * change is saved at once by its handler. The toolbar title changes to the opacity label when that
 * fragment is shown, and onBackPressed sets it back while a back-stack entry exists.
 */
package com.weather.channel.weatherwourldapp.widget_guide;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.SwitchCompat;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnCheckedChanged;
import butterknife.OnClick;

import com.utility.SharedPreference;
import com.weather.channel.weatherwourldapp.FeatureFlags;
import com.weather.channel.weatherwourldapp.R;
import com.weather.channel.weatherwourldapp.helpers.AdFactory;
import com.weather.channel.weatherwourldapp.helpers.FragmentHelper;
import com.weather.channel.weatherwourldapp.helpers.LocaleHelper;
import com.weather.channel.weatherwourldapp.helpers.WeatherFormatter;
import com.weather.channel.weatherwourldapp.weather.SharedState;
import com.weather.channel.weatherwourldapp.widgets.WidgetSettings;

public class AppWidgetSettingActivity extends AppCompatActivity {
  @BindView(R.id.toolbar)
  Toolbar toolbar;
  @BindView(R.id.switch_show_setting_on_widget)
  SwitchCompat switchShowSettingOnWidget;
  @BindView(R.id.switch_open_calendar)
  SwitchCompat switchOpenCalendar;
  @BindView(R.id.switch_open_alarm)
  SwitchCompat switchOpenAlarm;

  @BindView(R.id.fr_ads_container)
  FrameLayout frAdsContainer;

  @BindView(R.id.iv_dark_background)
  ImageView ivDarkBackground;
  @BindView(R.id.iv_arrow_widget_opacity)
  AppCompatImageView ivArrowWidgetOpacity;
  @BindView(R.id.tv_change_opacity)
  TextView tvChangeOpacity;
  @BindView(R.id.tv_show_setting_option)
  TextView tvShowSettingOption;
  @BindView(R.id.tv_open_calendar)
  TextView tvOpenCalendar;
  @BindView(R.id.tv_open_alarm)
  TextView tvOpenAlarm;

  @Override
  protected void attachBaseContext(Context newBase) {
    // Wraps the base context with the app locale before anything is inflated, so strings on this
    // screen follow the chosen language.
    super.attachBaseContext(LocaleHelper.applyLocale(newBase));
  }

  @Override protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_app_widget_settings);
    // Binding has to follow setContentView, since the views are looked up in the inflated layout,
    // and must come before any use of the fields below.
    ButterKnife.bind(this);
    setSupportActionBar(toolbar);
    getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    restoreSwitchStates();
    applyDarkBackground();
  }

  /**
   * Reads KEY_DARK_BACKGROUND_ENABLE with false as the default. Only the dark case recolors the
   * labels and the arrow to white; the other branch just hides the overlay and keeps the layout's
   * own colors.
   */
  public void applyDarkBackground() {
    if (!SharedPreference.getBoolean(this, "KEY_DARK_BACKGROUND_ENABLE", false)) {
      ivDarkBackground.setVisibility(View.GONE);
    } else {
      ivDarkBackground.setVisibility(View.VISIBLE);

      tvChangeOpacity.setTextColor(Color.WHITE);
      tvShowSettingOption.setTextColor(Color.WHITE);
      tvOpenCalendar.setTextColor(Color.WHITE);
      tvOpenAlarm.setTextColor(Color.WHITE);

      ivArrowWidgetOpacity.setImageResource(R.drawable.ic_arrow_right_white_24dp);
    }
  }

  /**
   * The check-change listeners are already attached by binding. So a setChecked call that changes
   * a switch's state also runs its handler, which writes the same value back; for the first
   * switch, that handler also refreshes the widgets.
   */
  public void restoreSwitchStates() {
    switchShowSettingOnWidget.setChecked(WidgetSettings.getShowSettingOnWidget(this));
    switchOpenCalendar.setChecked(WidgetSettings.getOpenCalendarWhenClickDate(this));
    switchOpenAlarm.setChecked(WidgetSettings.getOpenAlarmWhenClickTime(this));
  }

  @OnCheckedChanged(R.id.switch_show_setting_on_widget)
  void onCheckedChangeShowSetting(CompoundButton compoundButton, boolean isChecked) {
    WidgetSettings.setShowSettingOnWidget(this, isChecked);
    // Redraw the widgets so the setting button appears or disappears.
    WeatherFormatter.refreshWidgets(this);
  }

  @OnCheckedChanged(R.id.switch_open_calendar)
  void onCheckedChangeOpenCalendar(CompoundButton compoundButton, boolean isChecked) {
    WidgetSettings.setOpenCalendarWhenClickDate(this, isChecked);
  }

  @OnCheckedChanged(R.id.switch_open_alarm)
  void onCheckedChangeOpenAlarm(CompoundButton compoundButton, boolean isChecked) {
    WidgetSettings.setOpenAlarmWhenClickTime(this, isChecked);
  }

  /**
   * The title set here is restored in onBackPressed. The fragment is placed in fragment_container
   * under the tag ChangeOpacityFragment.
   */
  @OnClick(R.id.rl_change_opacity)
  void onChangeOpacity() {
    getSupportActionBar().setTitle(R.string.lbl_change_opacity);
    FragmentHelper.showFragment(
        ChangeOpacityFragment.newInstance(),
        true,
        "ChangeOpacityFragment",
        getSupportFragmentManager(),
        R.id.fragment_container
    );
  }

  @Override
  protected void onResume() {
    super.onResume();
    // Runs in onResume rather than onCreate, so the ad view is attached again each time the screen
    // returns to the foreground, and only while ads are enabled.
    if (FeatureFlags.adsEnabled) {
      AdFactory.attachAdView(frAdsContainer, SharedState.adTop);
    }
  }

  @Override
  public void onBackPressed() {
    // The count is read before super pops the entry, so the title reverts just when the opacity
    // fragment is being left.
    if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
      getSupportActionBar().setTitle(R.string.lbl_widget_settings);
    }
    super.onBackPressed();
  }

  @Override
  public boolean onSupportNavigateUp() {
    // Up navigation goes through onBackPressed, so the title reset applies to it as well.
    onBackPressed();
    return super.onSupportNavigateUp();
  }
}
