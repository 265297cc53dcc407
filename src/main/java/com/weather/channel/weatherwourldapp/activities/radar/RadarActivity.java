/*
 * Shows weather overlays in a WebView, centred on a chosen address, and lets the user step through
 * saved addresses, switch the overlay type and return to the forecast screen. An AddressPresenter
 * attached in onCreate delivers each Address through onAddressSelected. Until the first page has
 * finished loading, an address reloads the whole radar page; after that it only moves the map by
 * running script in the page already loaded. The overlay key starts from the saved preference, is
 * kept in radarType, and is reapplied on every re-centre. One lazily created Handler runs the load
 * timeout and the post-load retry steps. finishWithResult hands the current address name and a
 * list-changed flag back to the caller.
 */
package com.weather.channel.weatherwourldapp.activities.radar;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.http.SslError;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.android.gms.ads.AdListener;
import com.utility.DebugLog;
import com.utility.UtilsLib;
import com.weather.channel.weatherwourldapp.FeatureFlags;
import com.weather.channel.weatherwourldapp.R;
import com.weather.channel.weatherwourldapp.activities.MyLocationActivity;
import com.weather.channel.weatherwourldapp.activities.radar.menu.RadarDropMenuView;
import com.weather.channel.weatherwourldapp.base.BaseActivity;
import com.weather.channel.weatherwourldapp.database.PreferenceHelper;
import com.weather.channel.weatherwourldapp.fragments.NavigationMenuRadar;
import com.weather.channel.weatherwourldapp.helpers.AdFactory;
import com.weather.channel.weatherwourldapp.helpers.DateFormats;
import com.weather.channel.weatherwourldapp.helpers.WeatherFormatter;
import com.weather.channel.weatherwourldapp.radar.types.WeatherRadarTypes;
import com.weather.channel.weatherwourldapp.models.location.Address;
import com.weather.channel.weatherwourldapp.models.radar.RadarType;
import com.weather.channel.weatherwourldapp.weather.SharedState;

public class RadarActivity extends BaseActivity implements RadarView {
    @BindView(R.id.tv_address_radar)
    TextView tvAddressRadar;
    @BindView(R.id.tv_type_radar)
    TextView tvTypeRadar;
    @BindView(R.id.iv_drop_menu)
    ImageView ivDropMenu;
    @BindView(R.id.iv_close_radar)
    ImageView ivCloseRadar;
    @BindView(R.id.web_view_radar)
    WebView webViewRadar;
    @BindView(R.id.tv_progress)
    TextView tvProgress;
    @BindView(R.id.rl_progress)
    RelativeLayout rlProgress;
    @BindView(R.id.fr_drop_menu_radar)
    FrameLayout frDropMenuRadar;
    @BindView(R.id.ll_ads_radar)
    LinearLayout llAdsRadar;
    @BindView(R.id.drawer_layout_radar)
    DrawerLayout drawerLayoutRadar;
    @BindView(R.id.iv_previous_radar)
    ImageView ivPreviousRadar;
    @BindView(R.id.iv_next_radar)
    ImageView ivNextRadar;
    /**
     * Set to this activity in onCreate and used for preferences, toasts, intents and the overlay
     * helper calls.
     */
    private Context context;
    private AddressPresenter presenter;
    /**
     * Whether the overlay-type menu is open. toggleDropMenu flips it, and onRadarTypeSelected
     * clears it because picking a type closes the menu.
     */
    private boolean dropMenuShown = false;
    /**
     * Becomes true when the first page load completes. After that, onAddressSelected re-centres by
     * script instead of reloading the page, and the one-off retry sequence is not scheduled again.
     */
    private boolean firstPageFinished = false;
    /**
     * Starts from the ADDRESS_ID extra, but onAddressSelected overwrites it with the formatted
     * address text, and finishWithResult returns it under ADDRESS_NAME.
     */
    private String addressId;
    private boolean hideRate = false;
    /**
     * Created by whichever of startLoadTimeout or onPageFinished runs first. It carries the
     * timeout and retry tasks, and onDestroy clears all of them.
     */
    private Handler handler;
    /**
     * Set once MyLocationActivity reports a changed address list, so that finishWithResult tells
     * the caller.
     */
    private boolean addressListChanged = false;
    /**
     * Map centre, 0,0 until an address arrives. loadRadarAt stores each new centre, so reload and
     * the retry steps reuse the last position.
     */
    private double latitude = 0, longitude = 0;
    private String radarType = WeatherRadarTypes.defaultLayer;
    /**
     * Posted 90 seconds after a page starts loading, and cancelled by onPageFinished if the load
     * completes first. When it runs, it stops the load and hides the progress overlay.
     */
    Runnable loadTimeoutTask = new Runnable() {
        @Override
        public void run() {
            if (webViewRadar != null) {
                webViewRadar.stopLoading();
                rlProgress.setVisibility(View.GONE);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_radar);
        ButterKnife.bind(this);
        context = this;
        // Read before the presenter is built, because selectSavedAddress may already call
        // onAddressSelected, which uses radarType to build the page request.
        radarType = PreferenceHelper.getRadarType(context);
        // Must precede the presenter, which is constructed with the addressId taken from the
        // extras.
        loadIntentExtras();
        presenter = new AddressPresenter(context, addressId);
        presenter.attachView(this);
        presenter.selectSavedAddress();
        loadAds();
        tvTypeRadar.setText(WeatherRadarTypes.getLayerLabel(context, radarType));
        // navigation menu
        NavigationMenuRadar navigationMenu = NavigationMenuRadar.newInstance(hideRate);
        WeatherFormatter.addFragment(getSupportFragmentManager(),"TAG_NAVIGATION_MENU",navigationMenu,R.id.fr_navigation_menu_radar);
        // The listener is set after the fragment is added, so navigation picks arrive at
        // onNavigationItemSelected.
        navigationMenu.setListener(this);
    }

    /**
     * Both extras are optional. With no extras bundle, addressId stays null and hideRate stays
     * false.
     */
    private void loadIntentExtras() {
        Bundle extras = getIntent().getExtras();
        if (extras == null) {
            return;
        }
        if (extras.containsKey("ADDRESS_ID")) {
            addressId = getIntent().getStringExtra("ADDRESS_ID");
        }
        if (extras.containsKey("HIDE_RATE")) {
            hideRate = extras.getBoolean("HIDE_RATE");
        }
    }

    @OnClick(R.id.btn_menu_radar)
    void onMenuClicked() {
        drawerLayoutRadar.openDrawer(Gravity.START);
    }

    @OnClick(R.id.tv_address_radar)
    void onOpenMyLocation() {
        Intent intent = new Intent(context, MyLocationActivity.class);
        // Request code 110 is the one onActivityResult acts on.
        startActivityForResult(intent, 110);
    }

    /**
     * When offline, this only shows a toast. Otherwise the step to the next address is left to the
     * presenter.
     */
    @OnClick(R.id.iv_next_radar)
    void onNextAddress() {
        if (!UtilsLib.isNetworkConnect(context)) {
            UtilsLib.showToast(context, context.getString(R.string.network_not_found));
            return;
        }
        presenter.showNext();
    }

    @OnClick(R.id.iv_previous_radar)
    void onPreviousAddress() {
        if (!UtilsLib.isNetworkConnect(context)) {
            UtilsLib.showToast(context, context.getString(R.string.network_not_found));
            return;
        }
        presenter.showPrevious();
    }

    @OnClick(R.id.fab_weather_forecast)
    void onShowWeatherForecast() {
        if (!UtilsLib.isNetworkConnect(context)) {
            UtilsLib.showToast(context, context.getString(R.string.network_not_found));
            return;
        }
        finishWithResult();
    }

    /**
     * Re-centres on the last stored position, which also reapplies the current layer, then closes
     * the overlay menu.
     */
    @OnClick(R.id.btn_radar_reload)
    void onReload() {
        // reload radar overlay
        loadRadarAt(latitude, longitude);

        hideDropMenu();
    }

    /**
     * The open icon and the close icon share one toggle. Only one of them is visible at a time.
     */
    @OnClick({R.id.iv_drop_menu, R.id.iv_close_radar})
    void onShowMenuRadarOverlayType() {
        toggleDropMenu();
    }

    /**
     * Keeping the new key in radarType means later re-centres keep this layer. The layer is
     * switched inside the loaded page without reloading it.
     */
    @Override
    public void onRadarTypeSelected(RadarType radarType) {
        dropMenuShown = false;
        tvTypeRadar.setText(radarType.title);
        hideDropMenu();
        // change overlay type
        this.radarType = radarType.type;
        WeatherRadarTypes.changeLayer(context, webViewRadar, radarType.type);
    }

    /**
     * The unit callbacks compare against the saved preference, not radarType. Each one refreshes
     * the page's metric only when the matching layer is the saved one. For example, with the WIND
     * layer saved, a temperature unit change does nothing here.
     */
    @Override
    public void onTemperatureUnitSaved() {
        super.onTemperatureUnitSaved();
        if (PreferenceHelper.getRadarType(context).equals(WeatherRadarTypes.OverlayLayer.TEMPERATURE.toString())) {
            WeatherRadarTypes.changeMetric(context, webViewRadar, WeatherRadarTypes.OverlayLayer.TEMPERATURE.toString());
        }
    }

    @Override
    public void onWindSpeedUnitSaved() {
        // A wind-speed unit change affects three layers: wind, clouds and waves.
        super.onWindSpeedUnitSaved();
        if (PreferenceHelper.getRadarType(context).equals(WeatherRadarTypes.OverlayLayer.WIND.toString())
                || PreferenceHelper.getRadarType(context).equals(WeatherRadarTypes.OverlayLayer.CLOUDS.toString())
                || PreferenceHelper.getRadarType(context).equals(WeatherRadarTypes.OverlayLayer.WAVES.toString())) {
            WeatherRadarTypes.changeMetric(context, webViewRadar, PreferenceHelper.getRadarType(context));
        }
    }

    @Override
    public void onPressureUnitSaved() {
        super.onPressureUnitSaved();
        if (PreferenceHelper.getRadarType(context).equals(WeatherRadarTypes.OverlayLayer.PRESSURE.toString())) {
            WeatherRadarTypes.changeMetric(context, webViewRadar, WeatherRadarTypes.OverlayLayer.PRESSURE.toString());
        }
    }

    @Override
    public void onPrecipitationUnitSaved() {
        super.onPrecipitationUnitSaved();
        if (PreferenceHelper.getRadarType(context).equals(WeatherRadarTypes.OverlayLayer.RAIN_SNOW.toString())) {
            WeatherRadarTypes.changeMetric(context, webViewRadar, WeatherRadarTypes.OverlayLayer.RAIN_SNOW.toString());
        }
    }

    @Override
    public void onAddressSelected(Address address) {
        // change address title
        addressId = address.getFormatted_address();
        tvAddressRadar.setText(address.getFormatted_address());
        tvTypeRadar.setText(WeatherRadarTypes.getLayerLabel(context, PreferenceHelper.getRadarType(context)));
        // update latitude, longitude
        latitude = address.getGeometry().getLocation().getLat();
        longitude = address.getGeometry().getLocation().getLng();
        // show radar
        if (!firstPageFinished) {
            loadRadarWebView();
        } else {
            loadRadarAt(latitude, longitude);
        }
    }

    /**
     * Moves the map by running script in the page, then reapplies the layer. For 21.0, 105.8 the
     * loaded string is javascript:W.maps.setView([21.0,105.8]). Any exception is printed and
     * swallowed, so the stored centre can change even if the map did not move.
     */
    public void loadRadarAt(double latitude, double longitude) {
        try {
            this.latitude = latitude;
            this.longitude = longitude;
            String script = "javascript:" + "W.maps.setView([" + latitude + "," + longitude + "])";
            webViewRadar.loadUrl(script);
            WeatherRadarTypes.changeLayer(context, webViewRadar, radarType);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * GONE removes both arrows from the layout rather than only hiding them.
     */
    @Override
    public void setNavigationArrowsVisible(boolean visible) {
        if (visible) {
            ivNextRadar.setVisibility(View.VISIBLE);
            ivPreviousRadar.setVisibility(View.VISIBLE);
        } else {
            ivNextRadar.setVisibility(View.GONE);
            ivPreviousRadar.setVisibility(View.GONE);
        }
    }

    @Override
    public void onNavigationItemSelected(DateFormats.NavigationItem item) {
        // The drawer is closed for every pick. A null item does nothing more.
        if (drawerLayoutRadar.isDrawerOpen(Gravity.START)) {
            drawerLayoutRadar.closeDrawer(Gravity.START);
        }
        if (item == null) {
            return;
        }
        if (item == DateFormats.NavigationItem.HOME) {
            // HOME returns the first saved address rather than the one currently shown.
            addressId = presenter.getFirstFormattedAddress();
            finishWithResult();
        } else if (item == DateFormats.NavigationItem.MANAGER_LOCATION) {
            Intent intent = new Intent(context, MyLocationActivity.class);
            startActivityForResult(intent, 110);
        } else if (item == DateFormats.NavigationItem.WEATHER_FORECAST) {
            finishWithResult();
        }
    }


    /**
     * Always reports RESULT_OK. The list-changed extra's value repeats its key.
     */
    public void finishWithResult() {
        Intent intent = new Intent();
        intent.putExtra("ADDRESS_NAME", addressId);
        if (addressListChanged) {
            intent.putExtra("KEY_ADDRESS_LIST_BE_CHANGED", "KEY_ADDRESS_LIST_BE_CHANGED");
        }
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    @SuppressLint("SetJavaScriptEnabled")
    public void loadRadarWebView() {
        webViewRadar.getSettings().setJavaScriptEnabled(true);
        webViewRadar.loadUrl("https://radar.example/en/radar-mobile?lat=" + latitude + "&lng=" + longitude + "&overlay=" + WeatherRadarTypes.toOverlayName(radarType)
        );
        webViewRadar.setBackgroundColor(Color.TRANSPARENT);
        webViewRadar.getSettings().setGeolocationEnabled(true);
        webViewRadar.getSettings().setSupportZoom(true);
        webViewRadar.getSettings().setAllowContentAccess(true);
        // map resume
        try {
            webViewRadar.onResume();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // progress bar
        webViewRadar.setWebChromeClient(new WebChromeClient() {
            @Override
            @SuppressLint("DefaultLocale")
            public void onProgressChanged(WebView view, int progress) {
                try {
                    tvProgress.setText(String.format("%d%%", progress));
                } catch (Exception e) {
                }
            }

            @Override
            public boolean onJsTimeout() {
                if (webViewRadar != null) {
                    webViewRadar.setVisibility(View.GONE);
                    UtilsLib.showToast(getActivity(), R.string.network_not_found);
                }
                return super.onJsTimeout();
            }
        });
        webViewRadar.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                webViewRadar.setVisibility(View.INVISIBLE);
                rlProgress.setVisibility(View.VISIBLE);
                startLoadTimeout();
                // debug
                DebugLog.loge("\n" + url);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // debug url
                DebugLog.loge("\n" + url);
                try {
                    // The handler may not exist yet, so it is created here before the pending
                    // timeout is cancelled.
                    if (handler == null) {
                        handler = new Handler();
                    }
                    handler.removeCallbacks(loadTimeoutTask);
                } catch (Exception e) {
                }
                if (rlProgress != null) {
                    rlProgress.setVisibility(View.GONE);
                    webViewRadar.setVisibility(View.VISIBLE);
                }

                // Runs only after the first finished page. With the page finished at time t,
                // retryLoad runs at t+2.5 s and reloadRadarPosition at t+4.0 s; each re-centres on
                // the stored position.
                if (!firstPageFinished) {
                    firstPageFinished = true;
                    handler.postDelayed(this::retryLoad, 2500);
                }
            }

            // The rlProgress check skips the retry once the view field is gone. The temperature
            // layer also gets its metric refreshed before the re-centre.
            private void retryLoad() {
                if (rlProgress != null) {
                    if (radarType.equalsIgnoreCase(WeatherRadarTypes.OverlayLayer.TEMPERATURE.toString())) {
                        WeatherRadarTypes.changeMetric(context, webViewRadar, WeatherRadarTypes.OverlayLayer.TEMPERATURE.toString());
                    }
                    loadRadarAt(latitude, longitude);
                    handler.postDelayed(this::reloadRadarPosition, 1500);
                }
            }

            private void reloadRadarPosition() {
                loadRadarAt(latitude, longitude);
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                super.onReceivedSslError(view, handler, error);
                handler.cancel();
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
                // debug
                DebugLog.loge("");
            }

            @Override
            public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
                super.onReceivedHttpError(view, request, errorResponse);
                // debug
                DebugLog.loge("");
            }
        });
    }

    /**
     * Opening the menu needs a network connection, but closing it is always allowed. That is why
     * the offline check applies only while dropMenuShown is false.
     */
    private void toggleDropMenu() {
        if (!dropMenuShown && !UtilsLib.isNetworkConnect(context)) {
            UtilsLib.showToast(context, context.getString(R.string.network_not_found));
            return;
        }
        dropMenuShown = !dropMenuShown;
        if (dropMenuShown) {
            showDropMenu();
        } else {
            hideDropMenu();
        }
    }

    /**
     * Each opening adds a new RadarDropMenuView built with this activity as its RadarTypeListener.
     * Every path that closes the menu removes all children, so the frame holds at most one menu.
     */
    private void showDropMenu() {
        //show drop menu
        frDropMenuRadar.setVisibility(View.VISIBLE);
        //show close icon
        ivCloseRadar.setVisibility(View.VISIBLE);
        ivDropMenu.setVisibility(View.GONE);
        // add view
        if (frDropMenuRadar != null) {
            RadarDropMenuView radarDropMenu = new RadarDropMenuView(getActivity(), this);
            frDropMenuRadar.addView(radarDropMenu);
        }
    }

    private void hideDropMenu() {
        //hide drop menu
        frDropMenuRadar.removeAllViews();
        frDropMenuRadar.setVisibility(View.GONE);
        //hide close icon
        ivCloseRadar.setVisibility(View.GONE);
        ivDropMenu.setVisibility(View.VISIBLE);
    }

    @Override
    protected void onDestroy() {
        // Teardown failures are swallowed so that super.onDestroy still runs.
        try {
            presenter.detachView();
            webViewRadar.stopLoading();
            // Drops the pending timeout and retry steps and the static banner, which would
            // otherwise keep this closed screen.
            if (handler != null) {
                handler.removeCallbacksAndMessages(null);
            }
            SharedState.adFooter = null;
        } catch (Exception e) {
        }
        super.onDestroy();
    }

    /**
     * Removing before posting keeps a single pending timeout. A second page start within 90 s
     * restarts the 90000 ms count instead of adding another.
     */
    private void startLoadTimeout() {
        if (handler == null) {
            handler = new Handler();
        }
        handler.removeCallbacks(loadTimeoutTask);
        handler.postDelayed(loadTimeoutTask, 90000);
    }

    /**
     * Builds a banner only when ads are enabled and the device is online. The banner is stored in
     * static SharedState.adFooter so the listener can change its visibility: it is hidden when
     * loading fails and shown once loaded.
     */
    public void loadAds() {
        if (FeatureFlags.adsEnabled && UtilsLib.isNetworkConnect(context)) {
            SharedState.adFooter = AdFactory.createBannerAd(getActivity(), new AdListener() {
                @Override
                public void onAdFailedToLoad(int errorCode) {
                    super.onAdFailedToLoad(errorCode);
                    // hide banner ads
                    if (SharedState.adFooter != null) {
                        SharedState.adFooter.setVisibility(View.GONE);
                    }
                }

                @Override
                public void onAdLoaded() {
                    super.onAdLoaded();
                    // show banner ads
                    if (SharedState.adFooter != null) {
                        SharedState.adFooter.setVisibility(View.VISIBLE);
                    }
                }
            });
            AdFactory.attachAdView(llAdsRadar, SharedState.adFooter);

        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Acts only on request 110 with RESULT_OK. A changed list re-selects the current address
        // first; a returned formatted address is selected afterwards, so it is applied last.
        if (resultCode == Activity.RESULT_OK && requestCode == 110) {
            if (data.hasExtra(MyLocationActivity.KEY_ADDRESS_LIST_BE_CHANGED)) {
                addressListChanged = true;
                presenter.selectAddress(addressId);
                WeatherFormatter.notifyAddressListChanged(this);
            }
            if (data.hasExtra(MyLocationActivity.KEY_FORMATTED_ADDRESS)) {
                String formattedAddress = data.getStringExtra(MyLocationActivity.KEY_FORMATTED_ADDRESS);
                presenter.selectAddress(formattedAddress);
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Back closes an open drawer first, then pops the fragment back stack. With nothing left to
     * pop, it returns the address to the caller as RESULT_OK instead of cancelling.
     */
    @Override
    public void onBackPressed() {
        if (drawerLayoutRadar.isDrawerOpen(Gravity.START)) {
            drawerLayoutRadar.closeDrawer(Gravity.START);
        } else {
            if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
                super.onBackPressed();
            } else {
                finishWithResult();
            }
        }
    }
}
