/*
 * Shows every home-screen widget variant as a two-column grid of previews. A tap on a preview, or
 * the menu's guide item, replaces the content with a how-to-add fragment. onCreate binds the
 * views, fills widgetList, hands it to AppWidgetPreviewAdapter with this activity as the click
 * listener, and applies the dark overlay. The menu saved in onCreateOptionsMenu lets
 * showWidgetGuide hide the guide item and onBackPressed show it again, and the toolbar title
 * changes along with it. The settings menu item opens AppWidgetSettingActivity.
 */
package com.weather.channel.weatherwourldapp.widget_guide;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.utility.SharedPreference;
import com.weather.channel.weatherwourldapp.FeatureFlags;
import com.weather.channel.weatherwourldapp.R;
import com.weather.channel.weatherwourldapp.helpers.AdFactory;
import com.weather.channel.weatherwourldapp.helpers.FragmentHelper;
import com.weather.channel.weatherwourldapp.helpers.LocaleHelper;
import com.weather.channel.weatherwourldapp.helpers.WeatherFormatter;
import com.weather.channel.weatherwourldapp.weather.SharedState;

import java.util.ArrayList;
import java.util.List;

public class AppWidgetsGuideActivity extends AppCompatActivity
    implements AppWidgetPreviewAdapter.OnPreviewClickListener {
  @BindView(R.id.toolbar)
  Toolbar toolbar;
  @BindView(R.id.app_bar_layout)
  AppBarLayout appBarLayout;
  @BindView(R.id.rv_app_widgets)
  RecyclerView rvAppWidgets;

  @BindView(R.id.fr_ads_container)
  FrameLayout frAdsContainer;

  @BindView(R.id.iv_dark_background)
  ImageView ivDarkBackground;

  /**
   * Null until onCreateOptionsMenu runs, so every use checks it first.
   */
  private Menu menu;
  /**
   * Same object as this, stored in onCreate before any method that reads it.
   */
  private Context context;

  private AppWidgetPreviewAdapter previewAdapter;
  /**
   * Shared by reference with the adapter, so the grid's item count is this list's size.
   */
  private List<GuideItemInfo> widgetList = new ArrayList<>();

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_weather_widget);
    context = this;
    ButterKnife.bind(this);
    setSupportActionBar(toolbar);
    getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    // The list is filled before the adapter is created, so the first layout already sees every
    // entry.
    populateWidgetList();
    setupRecyclerView();
    applyDarkBackground();
  }

  public void applyDarkBackground() {
    // Only toggles the overlay; unlike the settings screen, no text is recolored here.
    if (!SharedPreference.getBoolean(context, "KEY_DARK_BACKGROUND_ENABLE", false)) {
      ivDarkBackground.setVisibility(View.GONE);
    } else {
      ivDarkBackground.setVisibility(View.VISIBLE);
    }
  }

  @Override
  protected void attachBaseContext(Context context) {
    super.attachBaseContext(LocaleHelper.applyLocale(context));
  }

  public void setupRecyclerView() {
    previewAdapter = new AppWidgetPreviewAdapter(context, widgetList, this);
    // With a span count of 2, the sixteen entries fill eight rows.
    rvAppWidgets.setLayoutManager(new GridLayoutManager(context, 2));
    rvAppWidgets.setAdapter(previewAdapter);
  }

  /**
   * Clears the list first, so a repeat call rebuilds it instead of doubling it. It adds sixteen
   * entries: eight regular and eight transparent previews, each group ordered 4x1 to 4x4 and then
   * 5x1 to 5x4. Each name is the localized label plus the bracketed size, for example the regular
   * widget label followed by " [5x2]". Each background comes from its own
   * WeatherFormatter.getBackgroundRes call.
   */
  private void populateWidgetList() {
    widgetList.clear();
    String widgetLabel = getString(R.string.lbl_widget);
    String transparentWidgetLabel = getString(R.string.lbl_transparent_widget);
    widgetList.add(new GuideItemInfo(R.drawable.widget_preview_4x1, widgetLabel + " [4x1]",
        WeatherFormatter.getBackgroundRes()));
    widgetList.add(new GuideItemInfo(R.drawable.widget_preview_4x2, widgetLabel + " [4x2]",
        WeatherFormatter.getBackgroundRes()));
    widgetList.add(new GuideItemInfo(R.drawable.widget_preview_4x3, widgetLabel + " [4x3]",
        WeatherFormatter.getBackgroundRes()));
    widgetList.add(new GuideItemInfo(R.drawable.widget_preview_4x4, widgetLabel + " [4x4]",
        WeatherFormatter.getBackgroundRes()));
    widgetList.add(new GuideItemInfo(R.drawable.widget_preview_5x1, widgetLabel + " [5x1]",
        WeatherFormatter.getBackgroundRes()));
    widgetList.add(new GuideItemInfo(R.drawable.widget_preview_5x2, widgetLabel + " [5x2]",
        WeatherFormatter.getBackgroundRes()));
    widgetList.add(new GuideItemInfo(R.drawable.widget_preview_5x3, widgetLabel + " [5x3]",
        WeatherFormatter.getBackgroundRes()));
    widgetList.add(new GuideItemInfo(R.drawable.widget_preview_5x4, widgetLabel + " [5x4]",
        WeatherFormatter.getBackgroundRes()));
    widgetList.add(new GuideItemInfo(R.drawable.preview_transparent_widget_4x1,
        transparentWidgetLabel + " [4x1]", WeatherFormatter.getBackgroundRes()));
    widgetList.add(new GuideItemInfo(R.drawable.preview_transparent_widget_4x2,
        transparentWidgetLabel + " [4x2]", WeatherFormatter.getBackgroundRes()));
    widgetList.add(new GuideItemInfo(R.drawable.preview_transparent_widget_4x3,
        transparentWidgetLabel + " [4x3]", WeatherFormatter.getBackgroundRes()));
    widgetList.add(new GuideItemInfo(R.drawable.preview_transparent_widget_4x4,
        transparentWidgetLabel + " [4x4]", WeatherFormatter.getBackgroundRes()));
    widgetList.add(new GuideItemInfo(R.drawable.preview_transparent_widget_5x1,
        transparentWidgetLabel + " [5x1]", WeatherFormatter.getBackgroundRes()));
    widgetList.add(new GuideItemInfo(R.drawable.preview_transparent_widget_5x2,
        transparentWidgetLabel + " [5x2]", WeatherFormatter.getBackgroundRes()));
    widgetList.add(new GuideItemInfo(R.drawable.preview_transparent_widget_5x3,
        transparentWidgetLabel + " [5x3]", WeatherFormatter.getBackgroundRes()));
    widgetList.add(new GuideItemInfo(R.drawable.preview_transparent_widget_5x4,
        transparentWidgetLabel + " [5x4]", WeatherFormatter.getBackgroundRes()));
  }

  /**
   * Shared by preview taps and the menu item. It pops the back stack, shows the guide in
   * fragment_container, and then updates the title and the guide item. synchronized serializes
   * concurrent calls on this instance.
   */
  public synchronized void showWidgetGuide() {
    FragmentHelper.popAllBackStack(getSupportFragmentManager());
    FragmentHelper.showFragment(AppWidgetsGuideFragment.newInstance(), true,
        "AppWidgetsGuideFragment", getSupportFragmentManager(), R.id.fragment_container);
    getSupportActionBar().setTitle(R.string.lbl_how_to_add_widget);
    if (menu != null) {
      // Hidden while the guide is shown; onBackPressed makes it visible again.
      menu.findItem(R.id.action_widget_guide).setVisible(false);
    }
  }

  private void loadAds() {
    // Called from onResume, so the banner is reattached each time the screen comes back, and only
    // while ads are enabled.
    if (FeatureFlags.adsEnabled) {
      AdFactory.attachAdView(frAdsContainer, SharedState.adTop);
    }
  }

  @Override
  public void onPreviewClick() {
    showWidgetGuide();
  }

  @Override
  protected void onResume() {
    super.onResume();
    loadAds();
  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    getMenuInflater().inflate(R.menu.widget_guide_menu, menu);
    // Kept so later calls can change the guide item's visibility; returning true lets the menu be
    // shown.
    this.menu = menu;
    return true;
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    int id = item.getItemId();
    // Both handled items return true to mark the event as consumed. Any other id, including the
    // home button, goes to the superclass.
    if (id == R.id.action_widget_guide) {
      showWidgetGuide();
      return true;
    }
    if (id == R.id.action_widget_settings) {
      startActivity(new Intent(context, AppWidgetSettingActivity.class));
      return true;
    }
    return super.onOptionsItemSelected(item);
  }

  @Override
  public void onBackPressed() {
    // Leaving the guide fragment: show the menu item and list title again.
    if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
      if (menu != null) {
        menu.findItem(R.id.action_widget_guide).setVisible(true);
      }
      getSupportActionBar().setTitle(R.string.lbl_app_widgets);
    }
    super.onBackPressed();
  }

  @Override
  public boolean onSupportNavigateUp() {
    // Up navigation reuses onBackPressed, so leaving the guide resets the menu item and title the
    // same way.
    onBackPressed();
    return super.onSupportNavigateUp();
  }
}
