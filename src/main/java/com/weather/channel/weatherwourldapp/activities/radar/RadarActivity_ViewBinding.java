/*
 * Connects RadarActivity's view fields and click methods to views in the inflated layout, and
 * undoes this in unbind. Each view is looked up by id in source. A missing view or wrong type
 * fails with a message naming the field or method it was for. Views that carry a click listener
 * are also kept in the private fields, so unbind can detach their listeners. ivDropMenu and
 * ivCloseRadar both route to onShowMenuRadarOverlayType.
 */
package com.weather.channel.weatherwourldapp.activities.radar;

import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.weather.channel.weatherwourldapp.R;

public class RadarActivity_ViewBinding implements Unbinder {
  /**
   * Cleared by unbind, which then serves as the marker that the bindings are gone.
   */
  private RadarActivity target;

  private View addressView;

  private View closeView;

  private View dropMenuView;

  private View reloadView;

  private View menuView;

  private View forecastView;

  private View previousView;

  private View nextView;

  /**
   * Every lookup uses findRequired variants, so construction fails on the first absent view and no
   * binding is left half applied without an error.
   */
  public RadarActivity_ViewBinding(final RadarActivity target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.tv_address_radar, "field 'tvAddressRadar' and method 'onOpenMyLocation'");
    target.tvAddressRadar = Utils.castView(view, R.id.tv_address_radar, "field 'tvAddressRadar'", TextView.class);
    addressView = view;
    // DebouncingOnClickListener drops a click that arrives before the previous click's re-enable
    // has run. A quick double tap therefore calls the handler once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onOpenMyLocation();
      }
    });
    // Views without a click method are found and cast in a single call, and no extra reference to
    // them is kept.
    target.tvTypeRadar = Utils.findRequiredViewAsType(source, R.id.tv_type_radar, "field 'tvTypeRadar'", TextView.class);
    view = Utils.findRequiredView(source, R.id.iv_drop_menu, "field 'ivDropMenu' and method 'onShowMenuRadarOverlayType'");
    target.ivDropMenu = Utils.castView(view, R.id.iv_drop_menu, "field 'ivDropMenu'", ImageView.class);
    dropMenuView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onShowMenuRadarOverlayType();
      }
    });
    view = Utils.findRequiredView(source, R.id.iv_close_radar, "field 'ivCloseRadar' and method 'onShowMenuRadarOverlayType'");
    target.ivCloseRadar = Utils.castView(view, R.id.iv_close_radar, "field 'ivCloseRadar'", ImageView.class);
    closeView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onShowMenuRadarOverlayType();
      }
    });
    target.webViewRadar = Utils.findRequiredViewAsType(source, R.id.web_view_radar, "field 'webViewRadar'", WebView.class);
    target.tvProgress = Utils.findRequiredViewAsType(source, R.id.tv_progress, "field 'tvProgress'", TextView.class);
    target.rlProgress = Utils.findRequiredViewAsType(source, R.id.rl_progress, "field 'rlProgress'", RelativeLayout.class);
    target.frDropMenuRadar = Utils.findRequiredViewAsType(source, R.id.fr_drop_menu_radar, "field 'frDropMenuRadar'", FrameLayout.class);
    target.llAdsRadar = Utils.findRequiredViewAsType(source, R.id.ll_ads_radar, "field 'llAdsRadar'", LinearLayout.class);
    target.drawerLayoutRadar = Utils.findRequiredViewAsType(source, R.id.drawer_layout_radar, "field 'drawerLayoutRadar'", DrawerLayout.class);
    view = Utils.findRequiredView(source, R.id.iv_previous_radar, "field 'ivPreviousRadar' and method 'onPreviousAddress'");
    target.ivPreviousRadar = Utils.castView(view, R.id.iv_previous_radar, "field 'ivPreviousRadar'", ImageView.class);
    previousView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onPreviousAddress();
      }
    });
    view = Utils.findRequiredView(source, R.id.iv_next_radar, "field 'ivNextRadar' and method 'onNextAddress'");
    target.ivNextRadar = Utils.castView(view, R.id.iv_next_radar, "field 'ivNextRadar'", ImageView.class);
    nextView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onNextAddress();
      }
    });
    // The menu, forecast and reload buttons have no field in the activity. They are bound only for
    // their clicks.
    view = Utils.findRequiredView(source, R.id.btn_menu_radar, "method 'onMenuClicked'");
    menuView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onMenuClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.fab_weather_forecast, "method 'onShowWeatherForecast'");
    forecastView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onShowWeatherForecast();
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_radar_reload, "method 'onReload'");
    reloadView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onReload();
      }
    });
  }

  @Override
  public void unbind() {
    RadarActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvAddressRadar = null;
    target.tvTypeRadar = null;
    target.ivDropMenu = null;
    target.ivCloseRadar = null;
    target.webViewRadar = null;
    target.tvProgress = null;
    target.rlProgress = null;
    target.frDropMenuRadar = null;
    target.llAdsRadar = null;
    target.drawerLayoutRadar = null;
    target.ivPreviousRadar = null;
    target.ivNextRadar = null;

    // Detaching each listener drops the anonymous listener's reference to the activity held by the
    // view.
    addressView.setOnClickListener(null);
    addressView = null;
    dropMenuView.setOnClickListener(null);
    dropMenuView = null;
    closeView.setOnClickListener(null);
    closeView = null;
    previousView.setOnClickListener(null);
    previousView = null;
    nextView.setOnClickListener(null);
    nextView = null;
    menuView.setOnClickListener(null);
    menuView = null;
    forecastView.setOnClickListener(null);
    forecastView = null;
    reloadView.setOnClickListener(null);
    reloadView = null;
  }
}
