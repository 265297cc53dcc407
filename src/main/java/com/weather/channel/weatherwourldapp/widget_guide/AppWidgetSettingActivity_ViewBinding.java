/*
 * Connects the settings screen's layout to the activity's fields and handlers. Each view is found
 * by id and stored on the activity. The three switches forward check changes to their matching
 * handlers, and the opacity row forwards clicks to onChangeOpacity. The four views that carry
 * listeners are also held here, so unbind can detach those listeners after nulling the activity's
 * fields. Construct this once per inflated layout, and call unbind at most once.
 */
package com.weather.channel.weatherwourldapp.widget_guide;

import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.SwitchCompat;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.weather.channel.weatherwourldapp.R;

public class AppWidgetSettingActivity_ViewBinding implements Unbinder {
  /**
   * Set to null by unbind, so a second unbind call throws.
   */
  private AppWidgetSettingActivity target;

  /**
   * Held only so unbind can remove the listener after the activity's own field has been cleared.
   */
  private View showSettingView;
  private View openCalendarView;
  private View openAlarmView;

  private View changeOpacityView;

  public AppWidgetSettingActivity_ViewBinding(AppWidgetSettingActivity target, View source) {
    this.target = target;

    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);

    // Fetched as a plain View and then cast, because this one reference serves both the field and
    // the listener. The description names both uses, so an error for a missing view reports each
    // of them.
    showSettingView =
        Utils.findRequiredView(source, R.id.switch_show_setting_on_widget, "field 'switchShowSettingOnWidget' and method 'onCheckedChangeShowSetting'");
    target.switchShowSettingOnWidget = Utils.castView(showSettingView, R.id.switch_show_setting_on_widget, "field 'switchShowSettingOnWidget'", SwitchCompat.class);

    ((CompoundButton) showSettingView).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
      @Override
      public void onCheckedChanged(CompoundButton p0, boolean p1) {
        // Forwards the switch and its new state unchanged. This fires for every state change after
        // binding, including those caused by restoreSwitchStates.
        target.onCheckedChangeShowSetting(p0, p1);
      }
    });

    openCalendarView =
        Utils.findRequiredView(source, R.id.switch_open_calendar, "field 'switchOpenCalendar' and method 'onCheckedChangeOpenCalendar'");
    target.switchOpenCalendar = Utils.castView(openCalendarView, R.id.switch_open_calendar, "field 'switchOpenCalendar'", SwitchCompat.class);

    ((CompoundButton) openCalendarView).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
      @Override
      public void onCheckedChanged(CompoundButton p0, boolean p1) {
        target.onCheckedChangeOpenCalendar(p0, p1);
      }
    });

    openAlarmView =
        Utils.findRequiredView(source, R.id.switch_open_alarm, "field 'switchOpenAlarm' and method 'onCheckedChangeOpenAlarm'");
    target.switchOpenAlarm = Utils.castView(openAlarmView, R.id.switch_open_alarm, "field 'switchOpenAlarm'", SwitchCompat.class);

    ((CompoundButton) openAlarmView).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
      @Override
      public void onCheckedChanged(CompoundButton p0, boolean p1) {
        target.onCheckedChangeOpenAlarm(p0, p1);
      }
    });

    target.frAdsContainer = Utils.findRequiredViewAsType(source, R.id.fr_ads_container, "field 'frAdsContainer'", FrameLayout.class);
    target.ivDarkBackground = Utils.findRequiredViewAsType(source, R.id.iv_dark_background, "field 'ivDarkBackground'", ImageView.class);
    target.ivArrowWidgetOpacity = Utils.findRequiredViewAsType(source, R.id.iv_arrow_widget_opacity, "field 'ivArrowWidgetOpacity'", AppCompatImageView.class);
    target.tvChangeOpacity = Utils.findRequiredViewAsType(source, R.id.tv_change_opacity, "field 'tvChangeOpacity'", TextView.class);
    target.tvShowSettingOption = Utils.findRequiredViewAsType(source, R.id.tv_show_setting_option, "field 'tvShowSettingOption'", TextView.class);
    target.tvOpenCalendar = Utils.findRequiredViewAsType(source, R.id.tv_open_calendar, "field 'tvOpenCalendar'", TextView.class);
    target.tvOpenAlarm = Utils.findRequiredViewAsType(source, R.id.tv_open_alarm, "field 'tvOpenAlarm'", TextView.class);

    // The row is only a click target and has no field, so its description mentions just the
    // method.
    changeOpacityView = Utils.findRequiredView(source, R.id.rl_change_opacity, "method 'onChangeOpacity'");
    // ButterKnife's debouncing listener ignores further clicks until the main thread has handled
    // the first one, so a fast double tap calls onChangeOpacity only once.
    changeOpacityView.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onChangeOpacity();
      }
    });
  }

  @Override
  public void unbind() {
    AppWidgetSettingActivity target = this.target;
    // Fails fast on a repeat call instead of detaching listeners twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.toolbar = null;
    target.switchShowSettingOnWidget = null;
    target.switchOpenCalendar = null;
    target.switchOpenAlarm = null;
    target.frAdsContainer = null;
    target.ivDarkBackground = null;
    target.ivArrowWidgetOpacity = null;
    target.tvChangeOpacity = null;
    target.tvShowSettingOption = null;
    target.tvOpenCalendar = null;
    target.tvOpenAlarm = null;

    ((CompoundButton) showSettingView).setOnCheckedChangeListener(null);
    // Dropped only after its listener has been removed above, because this reference is how this
    // object reaches the view.
    showSettingView = null;

    ((CompoundButton) openCalendarView).setOnCheckedChangeListener(null);
    openCalendarView = null;

    ((CompoundButton) openAlarmView).setOnCheckedChangeListener(null);
    openAlarmView = null;

    // Removing the click listener means a tap after unbind no longer reaches the activity.
    changeOpacityView.setOnClickListener(null);
    changeOpacityView = null;
  }
}
