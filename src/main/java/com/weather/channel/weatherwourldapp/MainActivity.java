package com.weather.channel.weatherwourldapp;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;

import android.Manifest;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.android.volley.VolleyError;
import com.google.android.gms.ads.InterstitialAd;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.jndwork.lib.ExitPrompt;
import com.jndwork.lib.LibraryInitializer;
import com.utility.DebugLog;
import com.utility.RuntimePermissions;
import com.utility.SharedPreference;
import com.utility.UtilsLib;
import com.weather.channel.weatherwourldapp.activities.BaseActivity;
import com.weather.channel.weatherwourldapp.activities.MyLocationActivity;
import com.weather.channel.weatherwourldapp.activities.radar.RadarActivity;
import com.weather.channel.weatherwourldapp.adapters.ForecastPagerAdapter;
import com.weather.channel.weatherwourldapp.custom.CustomViewPager;
import com.weather.channel.weatherwourldapp.database.ApplicationModules;
import com.weather.channel.weatherwourldapp.database.Preference;
import com.weather.channel.weatherwourldapp.database.PreferenceHelper;
import com.weather.channel.weatherwourldapp.fragments.DailyWeatherFragment;
import com.weather.channel.weatherwourldapp.fragments.HourlyForecastFragment;
import com.weather.channel.weatherwourldapp.fragments.HourlyWeatherFragment;
import com.weather.channel.weatherwourldapp.fragments.NavigationDrawerFragment;
import com.weather.channel.weatherwourldapp.models.Event;
import com.weather.channel.weatherwourldapp.models.FamousCity;
import com.weather.channel.weatherwourldapp.models.LiveBackgroundRes;
import com.weather.channel.weatherwourldapp.models.LocationNetwork;
import com.weather.channel.weatherwourldapp.models.location.Address;
import com.weather.channel.weatherwourldapp.models.location.Geometry;
import com.weather.channel.weatherwourldapp.models.location.Location;
import com.weather.channel.weatherwourldapp.network.CurrentLocationRequester;
import com.weather.channel.weatherwourldapp.network.RequestType;
import com.weather.channel.weatherwourldapp.news.NewsManager;
import com.weather.channel.weatherwourldapp.service.LocationService;
import com.weather.channel.weatherwourldapp.service.OngoingNotificationService;
import com.weather.channel.weatherwourldapp.service.ServiceLockScreen;
import com.weather.channel.weatherwourldapp.helpers.AdFactory;
import com.weather.channel.weatherwourldapp.helpers.AppLinks;
import com.weather.channel.weatherwourldapp.helpers.AutoStartHelper;
import com.weather.channel.weatherwourldapp.helpers.CityHelper;
import com.weather.channel.weatherwourldapp.helpers.LocaleHelper;
import com.weather.channel.weatherwourldapp.helpers.NotificationHelper;
import com.weather.channel.weatherwourldapp.helpers.WeatherFormatter;
import com.weather.channel.weatherwourldapp.video.VideoBackgroundPlayer;
import com.weather.channel.weatherwourldapp.weather.SharedState;
import com.weather.channel.weatherwourldapp.weather.customview.InfinitePageChangeListener;
import com.weather.channel.weatherwourldapp.weather.indicator.CirclePageIndicator;
import com.weather.channel.weatherwourldapp.weather.listeners.DebouncedClickListener;
import com.weather.channel.weatherwourldapp.weather.listeners.ResultListener;
import com.weather.channel.weatherwourldapp.widget_guide.AppWidgetSettingActivity;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MainActivity extends BaseActivity
implements ActivityCompat.OnRequestPermissionsResultCallback, NavigationDrawerFragment.NavigationCallbacks, ResultListener
{
    /**
     * Base splash length in milliseconds; startSplashTimer adds 5000 ms for non-pro builds, so a
     * non-pro splash can last up to 7000 ms.
     */
    private static int splashDuration = 2000;
    /**
     * Assigned in onCreate and cleared in onDestroy only while it still points at this activity.
     */
    public static MainActivity instance;
    /**
     * Looked up from the layout in setupViews; every other access checks it for null before use.
     */
    public static NavigationDrawerFragment navigationDrawerFragment;

    /**
     * Warning icon controlled by checkAutoStartManager; the auto-start dialog listener hides it
     * again.
     */
    @BindView(R.id.iv_warning_auto_start_manager)
    AppCompatImageView ivWarningAutoStartManager;
    /**
     * Dark overlay on top of the background; updateDarkBackground shows it when the
     * KEY_DARK_BACKGROUND_ENABLE preference is true.
     */
    @BindView(R.id.iv_dark_background)
    ImageView ivDarkBackground;
    /**
     * Full-screen loading overlay shown during the splash; while it is visible, handleBack returns
     * without doing anything, and a click handler consumes taps on it.
     */
    @BindView(R.id.progress_loading)
    FrameLayout mProgressLoading;

    /**
     * Saved addresses followed by exactly one advertisement entry kept last by addAdEntry. Most
     * paths clear and refill this list in place so the adapter keeps seeing the same object; only
     * reloadAddresses swaps in a new list.
     */
    private ArrayList<Address> addressList = new ArrayList<>();
    private View splashView;

    private ImageView homeImage;
    private TextView lockHomeText;
    private RelativeLayout videoLayout;

    private LinearLayout locationLayout;
    private TextView titleText;
    private ImageView giftImage;
    private ImageView locationImage;

    /**
     * Request code that onActivityResult handles by checking the overlay permission again before
     * turning the lock screen on.
     */
    private final int lockScreenPermissionRequest = 1102;
    private ImageView lockImage;
    private LinearLayout titleToolbarLayout;
    private LinearLayout lockHomeLayout;
    private RelativeLayout optionLayout;
    /**
     * Copy of the KEY_LOCK_SCREEN preference, read again each time onLockClicked or updateLockIcon
     * runs.
     */
    private boolean lockScreenEnabled = false;

    /**
     * At most one progress dialog exists: showProgressDialog dismisses the old one first, and
     * dismissProgress nulls the field.
     */
    private ProgressDialog progressDialog;
    private BroadcastReceiver locationReceiver;
    private CustomViewPager pager;
    private CirclePageIndicator pageIndicator;

    private ForecastPagerAdapter pagerAdapter;
    /**
     * Informed with (locked, "LOCK_HOME") each time the lock state changes from this screen or
     * from the overlay-permission result.
     */
    private ResultListener lockStateListener;
    private Toolbar toolbar;
    /**
     * Value of KEY_CURRENT_LOCATION as read by refreshAddressesAndLocation.
     */
    private boolean currentLocationEnabled;

    /**
     * Loaded from KEY_FIRT_SETTINGS. While true, checkLocationAndRefresh may show the GPS settings
     * dialog once; it then sets this to false and saves that value.
     */
    private boolean firstSettings;

    private BroadcastReceiver connectivityReceiver;
    /**
     * Kept so the connectivity receiver and the Wi-Fi settings result can dismiss it once the
     * network is back.
     */
    private AlertDialog networkDialog;

    private BroadcastReceiver localeReceiver;
    private BroadcastReceiver unlockReceiver;

    /**
     * Set when the user taps the location button. It is used once to jump to pager item 1 after a
     * location update, and cleared when the user cancels the GPS prompts or denies permission.
     */
    private boolean shouldScrollToCurrent = false;
    /**
     * Address name passed in by a home-screen widget; if hasWidget is set, the page whose
     * formatted address matches it is selected after each reload.
     */
    private String widgetLocation;
    private boolean hasWidget;

    /**
     * Page-change listener built around the pager, adapter and addressList; setupPager gives it a
     * delegate that forwards page selection to the adapter.
     */
    private InfinitePageChangeListener pagerController;
    private ConnectivityManager connectivityManager;
    /**
     * IP-based location lookup. Its answers come back through onResult and onError, and
     * requestLocationIp does nothing while a request is still running.
     */
    private CurrentLocationRequester ipLocationRequester;
    /**
     * Created only when live background is enabled in setupViews; every later use sits behind the
     * same isLiveBackgroundEnabled check.
     */
    private VideoBackgroundPlayer videoBackground;

    /**
     * Detail fragments whose banner ads refreshFragments attaches again; handleBack sets all three
     * to null when it pops the back stack.
     */
    public HourlyWeatherFragment hourlyFragment;
    public DailyWeatherFragment dailyFragment;
    public HourlyForecastFragment dayDetailFragment;

    /**
     * Last title passed to setTitle, restored when the user leaves a detail screen.
     */
    private String currentTitle;
    /**
     * Holds a drawable resource id in static-background mode and a colour value in live-background
     * mode; setBackgroundKey writes it and the restore paths read it.
     */
    private int backgroundColorOrRes;

    private com.afollestad.materialdialogs.MaterialDialog newsPermissionDialog;
    /**
     * Built at most once per activity, because showProVersionDialog returns early whenever this
     * field is non-null.
     */
    private com.afollestad.materialdialogs.MaterialDialog proVersionDialog;

    private AlertDialog exitDialog;
    /**
     * Splash countdown created in startSplashTimer; onTick cancels it once it ends the splash
     * early.
     */
    private CountDownTimer splashTimer;

    Handler marqueeHandler;
    /**
     * Open-app interstitial, also used for the exit ad and for showInterstitialIfDue. It stays
     * null when ads are off or the device is offline, and is set to null again when retries run
     * out.
     */
    private InterstitialAd interstitialAd;
    /**
     * Retry counters for each ad load. A banner or interstitial failure moves to its retry_1 and
     * then its retry_2 id before giving up; the gift ad reloads up to three times.
     */
    private int giftRetryCount = 0;
    private int bannerRetryCount = 0;
    private int bannerPageRetryCount = 0;
    private int exitBannerRetryCount = 0;
    private int interstitialRetryCount = 0;
    /**
     * Counts back presses that pop a detail screen; showInterstitialIfDue tries to show an ad when
     * the count is 0, 3, 6 and so on.
     */
    private int interstitialShowCount = 0;

    /**
     * Set by markNetworkFailed. It hides the rating prompts, makes handleBack skip ExitPrompt, and
     * is passed to RadarActivity as HIDE_RATE.
     */
    public boolean networkFailed = false;
    /**
     * Set from the OPEN_APP_SETTINGS launch extra. It opens the drawer after a short delay and
     * stops the pro-version prompt from being scheduled.
     */
    public boolean openSettingsRequested = false;
    /**
     * True from onStop until the next onResume; finishSplash will not show the interstitial while
     * it is true.
     */
    public volatile boolean stopped = false;
    public volatile boolean localeChanged = false;
    /**
     * Becomes false in onDestroy; IP location results that arrive afterwards are ignored.
     */
    public volatile boolean active = true;
    /**
     * Set once showInterstitialIfDue has shown the interstitial; after that, showExitAd goes
     * straight to the exit dialog.
     */
    public volatile boolean adShown = false;
    /**
     * Set by the weather pages when a load has ended, whether it succeeded or not.
     */
    public volatile boolean dataLoaded = false;
    /**
     * Marks that the splash ended by showing the interstitial, so onAdClosed has to run the
     * startup checks that finishSplash skipped.
     */
    private volatile boolean pendingInterstitialOnResume = false;
    /**
     * Marks that the interstitial was shown for the exit flow, so onAdOpened opens the exit dialog
     * behind the ad.
     */
    private volatile boolean pendingExitAd = false;

    /**
     * Video resource chosen most recently by setBackgroundKey; 0 until a non-default key has been
     * applied.
     */
    private int videoResId = 0;
    /**
     * Lets setBackgroundKey skip changing the video when the same key arrives again.
     */
    private String lastBackgroundKey;

    /**
     * Used only by the exit polling, which sets it to null once ExitPrompt reports that it is
     * done.
     */
    private Handler handler = new Handler();

    public void setLockStateListener(ResultListener listener)
    {
        this.lockStateListener = listener;
    }

    /**
     * Returns the instance stored by onCreate; only when that field is null does it create one
     * with the constructor.
     */
    public static MainActivity getInstance()
    {
        if (instance == null) instance = new MainActivity();
        return instance;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        // Passing null instead of savedInstanceState means the base class restores no saved
        // fragment state, so the screen is always built from scratch.
        super.onCreate(null);
        setContentView(R.layout.activity_home);
        // Binding must come before setupViews, which uses ivWarningAutoStartManager, and before
        // startSplashTimer, which uses mProgressLoading.
        ButterKnife.bind(this);
        // The exit prompt gets its language from the current locale at creation time; a later
        // locale change restarts the activity, which sets it again.
        ExitPrompt.language = LocaleHelper.getLocale(getResources()).getLanguage();
        BaseApplication.mainActivityRunning = true;
        UtilsLib.preventCrashError(this);
        this.ipLocationRequester = new CurrentLocationRequester(this);
        this.firstSettings = PreferenceHelper.getBooleanSPR("KEY_FIRT_SETTINGS", this);
        // On every connectivity change: when online, it dismisses the network dialog and either
        // starts an IP lookup (current location is on but no current address is stored) or
        // rebuilds the pager through reloadAddresses; when offline, it dismisses progress and
        // shows a toast. Any exception is swallowed.
        this.connectivityReceiver = new BroadcastReceiver()
        {
            @Override
            public void onReceive(Context context, Intent intent)
            {
                boolean connected = false;
                // If the network check throws, the device is treated as offline.
                try { connected = WeatherFormatter.isNetworkAvailable(MainActivity.this); }
                catch (Exception ignored) {}
                try
                {
                    if (connected)
                    {
                        if (MainActivity.this.networkDialog != null && MainActivity.this.networkDialog.isShowing())
                        {
                            MainActivity.this.networkDialog.dismiss();
                        }
                        // Example: current location on and no stored current address leads to
                        // requestLocationIp(true); current location off, or an address already
                        // stored, leads to reloadAddresses.
                        boolean locationEnabled = PreferenceHelper.getBooleanSPR("KEY_CURRENT_LOCATION", MainActivity.this);
                        if (ApplicationModules.getCurrentAddress(MainActivity.this.getActivityContext()) == null && locationEnabled)
                        {
                            MainActivity.this.requestLocationIp(true);
                        }
                        else
                        {
                            MainActivity.this.reloadAddresses();
                        }
                    }
                    else
                    {
                        MainActivity.this.dismissProgress();
                        Toast.makeText(MainActivity.this.getActivityContext(), MainActivity.this.getActivityContext().getString(R.string.network_not_found), Toast.LENGTH_LONG).show();
                    }
                }
                catch (Exception ignored) {}
            }
        };
        // Only sets a flag; the restart happens in onRestoreInstanceState.
        this.localeReceiver = new BroadcastReceiver()
        {
            @Override
            public void onReceive(Context context, Intent intent)
            {
                MainActivity.this.localeChanged = true;
            }
        };
        // Sent by the location service. The DETECT_LOCATION extra asks for an IP lookup; any other
        // broadcast reloads the saved list, adds the ad entry again, and creates or notifies the
        // adapter.
        this.locationReceiver = new BroadcastReceiver()
        {
            @Override
            public void onReceive(Context context, Intent intent)
            {
                if (intent != null && intent.getExtras() != null && intent.getExtras().containsKey("DETECT_LOCATION"))
                {
                    MainActivity.this.requestLocationIp(true);
                }
                else
                {
                    MainActivity.this.dismissProgress();
                    // This local list shadows the field; its contents are copied into the field,
                    // so the field keeps the same object.
                    List<Address> addressList = ApplicationModules.getAddressList(context);
                    MainActivity.this.addressList.clear();
                    MainActivity.this.addressList.addAll(addressList);
                    // The stored list has no advertisement entry, so one must be added again after
                    // each refill.
                    MainActivity.this.addAdEntry(MainActivity.this.addressList);
                    if (MainActivity.this.pagerAdapter == null) MainActivity.this.setupPager();
                    else MainActivity.this.pagerAdapter.notifyDataSetChanged();
                    // shouldScrollToCurrent is cleared after one use, as in onResult, so later
                    // broadcasts do not jump back to page 1.
                    if (MainActivity.this.pager != null && MainActivity.this.addressList.size() >= 2 && MainActivity.this.shouldScrollToCurrent)
                    {
                        MainActivity.this.shouldScrollToCurrent = false;
                        MainActivity.this.pager.setCurrentItem(1);
                    }
                    // Page 1 shows the first saved address, which is the one a location update
                    // changes, so its data is reloaded whenever it is on screen.
                    if (MainActivity.this.pager.getCurrentItem() == 1)
                    {
                        MainActivity.this.pagerAdapter.refreshFragmentData(1);
                    }
                }
            }
        };
        // Brings the lock icon in line with KEY_LOCK_SCREEN when another component broadcasts the
        // unlock action, and lets the drawer refresh by calling its onResume.
        this.unlockReceiver = new BroadcastReceiver()
        {
            @Override
            public void onReceive(Context context, Intent intent)
            {
                // The lock preference may have been changed elsewhere, so it is read fresh here
                // instead of using lockScreenEnabled.
                if (PreferenceHelper.getBooleanSPR("KEY_LOCK_SCREEN", context)) MainActivity.this.lockImage.setImageResource(R.drawable.ic_lock_home);
                else MainActivity.this.lockImage.setImageResource(R.drawable.ic_unlock_home);
                if (MainActivity.navigationDrawerFragment != null) MainActivity.navigationDrawerFragment.onResume();
            }
        };
        // All five receivers registered here are unregistered in onDestroy; a new receiver needs
        // to be added in both places.
        registerReceiver(this.connectivityReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        registerReceiver(this.localeReceiver, new IntentFilter(Intent.ACTION_LOCALE_CHANGED));
        // These custom action strings must match exactly what the senders broadcast.
        registerReceiver(this.locationReceiver, new IntentFilter("com.weather.channel.weatherwourldappBROADCAST_LOCATION_SERVICE_ACTION"));
        registerReceiver(this.unlockReceiver, new IntentFilter("com.weather.channel.weatherwourldapp.weather.unlock"));
        registerReceiver(this.timeTickReceiver, new IntentFilter(Intent.ACTION_TIME_TICK));
        // Set before setupViews so code reached from view setup can already use getInstance.
        instance = this;
        this.connectivityManager = ((ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE));
        // setupViews has to run before startSplashTimer, because the timer shows splashView, which
        // is only looked up there.
        setupViews();
        // Runs after setupViews, which has already looked up navigationDrawerFragment.
        checkAutoStartManager();
        // run() executes on the calling thread
        new Thread(this::showOpenAppInterstitial).run();
        // The interstitial load has already started, so the first tick can tell whether an ad
        // exists; when ads are disabled interstitialAd stays null and the splash ends on the first
        // tick.
        startSplashTimer();
        // Opens widget settings right away if the launch intent asked for it.
        handleWidgetIntent();
        loadFamousCitiesAsync();
        // After two seconds the helper library is initialised and the three banners are requested,
        // which keeps that work out of the first frames.
        new Handler().postDelayed(this::onStartupDelayed, 2000L);
        // Old hourly data is removed three seconds after start, once the first screen is up.
        scheduleClearOldHourlyData();
        // Registration for onMessageEvent; onDestroy unregisters.
        EventBus.getDefault().register(this);
        // Starting offline counts as a network failure, which hides the rating UI and changes the
        // exit path.
        if (!UtilsLib.isNetworkConnect(this)) markNetworkFailed();
    }

    private void showOpenAppInterstitial()
    {
        // Requests the open-app ad unit; the splash timer polls interstitialAd to decide when to
        // end.
        loadInterstitialAd(getString(R.string.interstitial_open_app));
    }

    private void onStartupDelayed()
    {
        // Initialisation failures are printed and do not stop the banner loads that follow.
        initLibrary();
        loadAllAds();
    }

    /**
     * Delivered on the main thread; four event values are mapped to actions and any other value is
     * ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(Event event)
    {
        if (event == Event.DARK_BACKGROUND_ENABLE) updateDarkBackground();
        else if (event == Event.RECREATE_APP) recreate();
        else if (event == Event.OPEN_NAV_MENU) openNavigationMenu();
        else if (event == Event.CHECK_AUTO_START_MANAGER) checkAutoStartManager();
    }

    /**
     * Decides where the auto-start hint appears. It only applies when at least one background
     * feature is on: ongoing notification, daily notification, lock screen or background update.
     * AutoStartHelper then decides whether a hint is needed and whether it should be the warning
     * icon or a drawer entry.
     */
    public void checkAutoStartManager()
    {
        boolean shouldShow = WeatherFormatter.isOngoingNotificationEnabled(getActivityContext()) || WeatherFormatter.isDailyNotificationEnabled(getActivityContext())
            || PreferenceHelper.isLockScreenEnabled(getActivityContext()) || WeatherFormatter.isBackgroundUpdateEnabled(getActivityContext());
        if (!shouldShow)
        {
            DebugLog.loge("RETURN when do not any background running function have enabled");
            if (ivWarningAutoStartManager != null) ivWarningAutoStartManager.setVisibility(View.GONE);
            if (navigationDrawerFragment != null) navigationDrawerFragment.hideAutoStartManagerIfUnused();
            return;
        }
        // An icon that is already showing stays as it is; recomputing would change nothing.
        if (ivWarningAutoStartManager != null && ivWarningAutoStartManager.getVisibility() == View.VISIBLE) return;
        if (AutoStartHelper.shouldShowEnableAutoStart(getActivityContext()))
        {
            DebugLog.loge("shouldShowEnableAutoStart");
            // Example: a hint is needed and a warning applies, so the toolbar icon is shown; a
            // hint is needed and no warning applies, so the drawer entry is shown instead.
            boolean showWarningIcon = AutoStartHelper.hasAutoStartWarning(getActivityContext());
            if (showWarningIcon) ivWarningAutoStartManager.setVisibility(View.VISIBLE);
            else if (navigationDrawerFragment != null) navigationDrawerFragment.showAutoStartManager();
        }
        else
        {
            ivWarningAutoStartManager.setVisibility(View.GONE);
            if (navigationDrawerFragment != null) navigationDrawerFragment.hideAutoStartManagerIfUnused();
        }
    }

    /**
     * Runs once the splash is done. Location handling happens only when online: no permission
     * leads to a permission request; GPS off on the first run leads to the GPS dialog; otherwise
     * tracking starts. The lock-screen service, settings intent, pro prompt and news dialog follow
     * whether or not the device is online.
     */
    private void checkLocationAndRefresh()
    {
        if (WeatherFormatter.isNetworkAvailable(this))
        {
            if (RuntimePermissions.checkAccessLocationPermission(getActivityContext()))
            {
                // Example: permission granted, GPS off and firstSettings true shows the dialog and
                // saves false, so the next run goes to startLocationTracking even with GPS off.
                if (!isGpsEnabled() && this.firstSettings)
                {
                    this.firstSettings = false;
                    PreferenceHelper.saveBooleanSPR("KEY_FIRT_SETTINGS", false, getActivityContext());
                    showGpsSettingsDialog();
                }
                else startLocationTracking();
            }
            else RuntimePermissions.requestLocationPermission(getActivityContext());
        }
        updateLockScreenService();
        // handleSettingsIntent must run before scheduleProPrompt, because the settings flag it
        // sets stops the pro prompt.
        handleSettingsIntent();
        scheduleProPrompt();
        // Passing true means two earlier declines turn news off instead of asking again.
        showNewsPermissionDialog(true);
    }

    /**
     * Either shows the loaded interstitial and leaves the startup checks to onAdClosed, or runs
     * them now and hides the loading overlay. In the ad case the overlay stays visible until the
     * ad is closed.
     */
    private void finishSplash()
    {
        if (!this.stopped && this.interstitialAd != null && this.interstitialAd.isLoaded())
        {
            this.pendingInterstitialOnResume = true;
            this.interstitialAd.show();
        }
        else
        {
            checkLocationAndRefresh();
            this.mProgressLoading.setVisibility(View.GONE);
        }
        // The splash image is hidden in both cases, so the ad or the home screen is what comes
        // next.
        this.splashView.setVisibility(View.GONE);
    }

    /**
     * Ticks every 100 ms for 2000 ms on pro builds or 7000 ms otherwise, ending early as soon as
     * the open-app ad is ready or there is none.
     */
    private void startSplashTimer()
    {
        this.splashView.setVisibility(View.VISIBLE);
        this.mProgressLoading.setVisibility(View.VISIBLE);
        long baseDuration = splashDuration;
        long totalDuration = baseDuration + (FeatureFlags.isProVersion ? 0L : 5000L);
        // The rest of the timer adds the 5000 ms only to give a non-pro ad time to load.
        this.splashTimer = new CountDownTimer(totalDuration, 100L)
        {
            @Override
            public void onTick(long millisUntilFinished)
            {
                // Ends the splash early once there is no open-app ad or it is ready to show
                if (MainActivity.this.interstitialAd == null || (MainActivity.this.interstitialAd != null && MainActivity.this.interstitialAd.isLoaded() && BaseApplication.isActive()))
                {
                    // Cancelling first keeps onFinish from calling finishSplash a second time.
                    MainActivity.this.splashTimer.cancel();
                    MainActivity.this.finishSplash();
                }
                else if (totalDuration - millisUntilFinished >= baseDuration)
                {
                    // Example: total 7000 and base 2000; when millisUntilFinished reaches 5000,
                    // 2000 ms have passed, so the splash image is hidden while the loading overlay
                    // keeps waiting for the ad.
                    MainActivity.this.splashView.setVisibility(View.GONE);
                }
            }
            @Override
            public void onFinish()
            {
                // Runs when time is up whether or not the ad loaded; finishSplash shows the ad
                // only if it is loaded at that moment.
                MainActivity.this.finishSplash();
            }
        };
        this.splashTimer.start();
    }

    /**
     * Opens the widget settings screen when the launch intent carries OPEN_WIDGET_SETTINGS.
     */
    public void handleWidgetIntent()
    {
        if (getIntent().getExtras() != null && getIntent().getExtras().containsKey("OPEN_WIDGET_SETTINGS"))
        {
            startActivity(new Intent(getActivityContext(), AppWidgetSettingActivity.class));
            getIntent().getExtras().remove("OPEN_WIDGET_SETTINGS");
        }
    }

    /**
     * Sets the flag from the launch extra, then checks it 200 ms later so the drawer opens after
     * the startup dialogs have been posted.
     */
    public void handleSettingsIntent()
    {
        if (getIntent().getExtras() != null && getIntent().getExtras().containsKey("OPEN_APP_SETTINGS"))
        {
            this.openSettingsRequested = true;
        }
        new Handler().postDelayed(this::openSettingsIfRequested, 200L);
    }

    private void openSettingsIfRequested()
    {
        if (this.openSettingsRequested)
        {
            openNavigationMenu();
        }
    }

    /**
     * Shows the interstitial on exit only if it is loaded and showInterstitialIfDue has not
     * already shown it; pendingExitAd makes onAdOpened open the exit dialog. Otherwise the dialog
     * appears directly.
     */
    public void showExitAd()
    {
        if (this.interstitialAd != null && this.interstitialAd.isLoaded() && !this.adShown)
        {
            this.pendingExitAd = true;
            this.interstitialAd.show();
        }
        else showExitDialog();
    }

    /**
     * Shared-preference key that counts how many times the user chose Cancel on the news
     * overlay-permission dialog.
     */
    private static final String KEY_OVERLAY_DECLINE_COUNT = "com.weather.channel.weatherwourldappCOUNT_CANCEL_OVERLAY_PERMISSION";

    private void incrementOverlayDeclineCount()
    {
        SharedPreference.setInt(this, KEY_OVERLAY_DECLINE_COUNT, SharedPreference.getInt(this, KEY_OVERLAY_DECLINE_COUNT, 0) + 1);
    }

    /**
     * Example: after two taps on Cancel the stored count is 2, so this returns true.
     */
    private boolean isOverlayDeclinedTwice()
    {
        return SharedPreference.getInt(this, KEY_OVERLAY_DECLINE_COUNT, 0) >= 2;
    }

    /**
     * Asks for the overlay permission that the news feature needs. It does nothing when news is
     * off, the permission is already granted, or the dialog is already showing. At startup, two
     * earlier declines turn news off instead of asking a third time.
     */
    public void showNewsPermissionDialog(boolean fromStartup)
    {
        if (!NewsManager.isNewsEnabled(getActivityContext())) return;
        if (WeatherFormatter.hasOverlayPermission(this)) return;
        if (this.newsPermissionDialog != null && this.newsPermissionDialog.isShowing()) return;
        if (isOverlayDeclinedTwice() && fromStartup)
        {
            NewsManager.setNewsEnabled(getActivityContext(), false);
            return;
        }
        this.newsPermissionDialog = new com.afollestad.materialdialogs.MaterialDialog.Builder(getActivityContext()).title(R.string.lbl_today_weather_news)
            .content(R.string.lbl_description_today_weather_news_permission).negativeText(R.string.button_cancel)
            .onNegative(this::onNewsPermissionLater).positiveText(R.string.lbl_grant)
            .onPositive(this::onNewsPermissionGrant).build();
        this.newsPermissionDialog.show();
    }

    private void onNewsPermissionLater(com.afollestad.materialdialogs.MaterialDialog dialog, com.afollestad.materialdialogs.DialogAction which)
    {
        // Only Cancel is counted; dismissing the dialog any other way leaves the count unchanged.
        incrementOverlayDeclineCount();
    }

    private void onNewsPermissionGrant(com.afollestad.materialdialogs.MaterialDialog dialog, com.afollestad.materialdialogs.DialogAction which)
    {
        RuntimePermissions.requestOverlayPermission(this);
    }

    /**
     * Creates a new interstitial for the given ad unit and stores it in interstitialAd. A failed
     * load retries with retry_1 and then retry_2. Example: first failure moves the count 0 to 1
     * and loads retry_1; second moves it to 2 and loads retry_2; third sets the ad to null and the
     * count back to 0.
     */
    private void loadInterstitialAd(final String adsId)
    {
        if (!FeatureFlags.adsEnabled) return;
        if (!UtilsLib.isNetworkConnect(getActivityContext())) return;
        this.interstitialAd = AdFactory.createInterstitialAdWithId(getActivityContext(), adsId, new com.google.android.gms.ads.AdListener()
        {
            @Override
            public void onAdFailedToLoad(int errorCode)
            {
                super.onAdFailedToLoad(errorCode);
                // With retries disabled the ad becomes null at once, so the splash tick sees no ad
                // and ends.
                if (!WeatherFormatter.isAdRetryEnabled())
                {
                    MainActivity.this.interstitialAd = null;
                    return;
                }
                DebugLog.loge("\n---\nadsId: " + adsId + "\ntryToReloadInterstitialOPA: " + MainActivity.this.interstitialRetryCount + "\n---");
                if (MainActivity.this.interstitialRetryCount < 2)
                {
                    MainActivity.this.interstitialRetryCount++;
                    if (MainActivity.this.interstitialRetryCount == 1) MainActivity.this.loadInterstitialAd(MainActivity.this.getString(R.string.interstitial_open_app_retry_1));
                    else if (MainActivity.this.interstitialRetryCount == 2) MainActivity.this.loadInterstitialAd(MainActivity.this.getString(R.string.interstitial_open_app_retry_2));
                }
                else
                {
                    MainActivity.this.interstitialAd = null;
                    MainActivity.this.interstitialRetryCount = 0;
                }
            }

            @Override
            public void onAdOpened()
            {
                super.onAdOpened();
                // Opening the exit dialog while the ad is on screen means it is waiting underneath
                // when the ad is closed.
                if (MainActivity.this.pendingExitAd)
                {
                    MainActivity.this.pendingExitAd = false;
                    MainActivity.this.showExitDialog();
                }
            }

            @Override
            public void onAdClosed()
            {
                super.onAdClosed();
                // Finishes the startup path that finishSplash put off when it showed this ad.
                if (MainActivity.this.pendingInterstitialOnResume)
                {
                    MainActivity.this.pendingInterstitialOnResume = false;
                    MainActivity.this.mProgressLoading.setVisibility(View.GONE);
                    MainActivity.this.checkLocationAndRefresh();
                }
            }
        });
    }

    private void scheduleClearOldHourlyData()
    {
        // Run three seconds after startup so the cleanup does not compete with the first screen.
        new Handler().postDelayed(this::clearOldHourlyData, 3000L);
    }

    private void clearOldHourlyData()
    {
        ApplicationModules.getInstance().clearOldDataOfHourlyWeather(getActivityContext());
    }

    /**
     * Not scheduled for pro builds or when the activity was opened to show settings; otherwise the
     * check runs 500 ms later.
     */
    private void scheduleProPrompt()
    {
        if (FeatureFlags.isProVersion || this.openSettingsRequested) return;
        new Handler().postDelayed(this::checkProPrompt, 500L);
    }

    /**
     * Counts calls in GET_PRO_APP_VERSION and shows the prompt on the third call, then on
     * multiples of 5. Example: stored 2 becomes 3, which shows the prompt and stores 5; 6 to 9
     * skip; 10, 15 and 20 show. OK and No thanks set the disable flag, which stops it for good.
     */
    private void checkProPrompt()
    {
        if (SharedPreference.getBoolean(getActivityContext(), "GET_PRO_APP_VERSION_DISABLE", false)) return;
        int count = SharedPreference.getInt(getActivityContext(), "GET_PRO_APP_VERSION", 0) + 1;
        SharedPreference.setInt(getActivityContext(), "GET_PRO_APP_VERSION", count);
        // Non-positive counts never show the prompt.
        if (count <= 0 || (count != 3 && count % 5 != 0)) return;
        if (count == 3) SharedPreference.setInt(getActivityContext(), "GET_PRO_APP_VERSION", 5);
        showProVersionDialog();
    }

    public void showProVersionDialog()
    {
        if (this.proVersionDialog != null) return;
        // The Later button has no callback, so choosing it leaves the counter running.
        this.proVersionDialog = new com.afollestad.materialdialogs.MaterialDialog.Builder(this).content(R.string.lbl_get_pro_version_title)
            .negativeText(getString(R.string.lbl_later)).positiveText(getString(R.string.lbl_ok))
            .onPositive(this::onProVersionConfirm).neutralText(getString(R.string.lbl_no_thanks))
            .onNeutral(this::onProVersionDismiss).build();
        // Any failure to show the dialog is printed and does not reach the caller.
        try { this.proVersionDialog.show(); }
        catch (Exception e) { e.printStackTrace(); }
    }

    private void onProVersionConfirm(com.afollestad.materialdialogs.MaterialDialog dialog, com.afollestad.materialdialogs.DialogAction which)
    {
        SharedPreference.setBoolean(getActivityContext(), "GET_PRO_APP_VERSION_DISABLE", true);
        AppLinks.openWebsite(getActivityContext());
    }

    private void onProVersionDismiss(com.afollestad.materialdialogs.MaterialDialog dialog, com.afollestad.materialdialogs.DialogAction which)
    {
        SharedPreference.setBoolean(getActivityContext(), "GET_PRO_APP_VERSION_DISABLE", true);
    }

    /**
     * Warns when GPS is on but the location mode is not high accuracy, then starts LocationService
     * either way; results come back through locationReceiver. It always returns true.
     */
    public boolean startLocationTracking()
    {
        if (!isLocationModeEnabled() && isGpsEnabled()) showGpsLowAccuracyDialog();
        startService(new Intent(this, LocationService.class));
        return true;
    }

    /**
     * On KitKat and later, true only in high-accuracy mode; a missing setting leaves mode at 0,
     * which gives false. On older versions, any non-empty list of allowed providers gives true.
     */
    public boolean isLocationModeEnabled()
    {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
        {
            int mode = 0;
            try { mode = Settings.Secure.getInt(getActivityContext().getContentResolver(), Settings.Secure.LOCATION_MODE); }
            catch (Settings.SettingNotFoundException e) { e.printStackTrace(); }
            return mode != 0 && mode == Settings.Secure.LOCATION_MODE_HIGH_ACCURACY;
        }
        return !TextUtils.isEmpty(Settings.Secure.getString(getActivityContext().getContentResolver(), Settings.Secure.LOCATION_PROVIDERS_ALLOWED));
    }

    /**
     * Cannot be dismissed without a choice. Cancel drops the scroll request and any progress
     * dialog; Settings opens location settings with request code 116.
     */
    private void showGpsLowAccuracyDialog()
    {
        new com.afollestad.materialdialogs.MaterialDialog.Builder(getActivityContext()).content(R.string.lbl_alert_gps_low_accuracy_mode)
            .cancelable(false).negativeText(R.string.button_cancel).onNegative(this::onGpsLowAccuracyCancel)
            .positiveText(R.string.settings).onPositive(this::onGpsLowAccuracySettings).build().show();
    }

    private void onGpsLowAccuracyCancel(com.afollestad.materialdialogs.MaterialDialog dialog, com.afollestad.materialdialogs.DialogAction which)
    {
        this.shouldScrollToCurrent = false;
        dismissProgress();
    }

    private void onGpsLowAccuracySettings(com.afollestad.materialdialogs.MaterialDialog dialog, com.afollestad.materialdialogs.DialogAction which)
    {
        startActivityForResult(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS), 116);
    }

    /**
     * Reloads the current page through the adapter and attaches the banner ads in any open detail
     * fragment again. It is called from onResume, after the main banner loads, and after each back
     * press.
     */
    private void refreshFragments()
    {
        if (this.pagerAdapter != null && this.pager != null)
        {
            this.pagerAdapter.refreshFragment(this.pager.getCurrentItem());
        }
        if (this.hourlyFragment != null) this.hourlyFragment.attachBannerAd();
        if (this.dailyFragment != null) this.dailyFragment.attachBannerAd();
        if (this.dayDetailFragment != null) this.dayDetailFragment.updateBannerVisibility();
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        // The video object only exists in live mode, so the check guards the call.
        if (WeatherFormatter.isLiveBackgroundEnabled()) this.videoBackground.resume();
        this.stopped = false;
        // Marks the app active; the splash tick needs this before it will show the ad early.
        BaseApplication.activate();
        updateLockIcon();
        refreshFragments();
        if (this.pagerAdapter != null)
        {
            // Reloads the current page's data on every return to the screen, not just its view.
            this.pagerAdapter.refreshFragmentData(this.pager.getCurrentItem());
        }
    }

    @Override
    protected void onPause()
    {
        super.onPause();
        // Marking the app inactive stops the splash tick from showing the interstitial while the
        // screen is paused.
        BaseApplication.deactivate();
        if (WeatherFormatter.isLiveBackgroundEnabled()) this.videoBackground.pause();
    }

    @Override
    protected void onStop()
    {
        // Set before super.onStop so a splash ending in the background does not show the
        // interstitial.
        this.stopped = true;
        WeatherFormatter.setDetailScreenShown(this, false);
        super.onStop();
    }

    @Override
    protected void onDestroy()
    {
        this.active = false;
        // Receivers registered in onCreate are removed here in any order; each one was registered
        // exactly once.
        unregisterReceiver(this.locationReceiver);
        unregisterReceiver(this.localeReceiver);
        unregisterReceiver(this.connectivityReceiver);
        unregisterReceiver(this.unlockReceiver);
        unregisterReceiver(this.timeTickReceiver);
        EventBus.getDefault().unregister(this);
        BaseApplication.mainActivityRunning = false;
        // A newer instance may already have taken the static fields, so only this one's are cleared.
        if (instance == this) instance = null;
        // The drawer fragment is only cleared if it belongs to this activity, for the same reason
        // as instance above.
        if (navigationDrawerFragment != null && navigationDrawerFragment.getActivity() == this) navigationDrawerFragment = null;
        super.onDestroy();
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState)
    {
        // Restarts the activity after the system locale changed
        if (this.localeChanged)
        {
            // A new task built from a fresh instance picks up the new locale's resources; finish
            // removes this instance.
            Intent intent = new Intent(this, MainActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
            finish();
        }
    }

    private void loadAllAds()
    {
        if (!FeatureFlags.adsEnabled) return;
        // As in onCreate, these run in order on the caller's thread: main banner, page banner,
        // then exit banner.
        new Thread(this::loadMainBanner).run();
        new Thread(this::loadPageBanner).run();
        new Thread(this::loadExitBanner).run();
    }

    private void loadMainBanner()
    {
        loadMainBannerAd(getActivityContext().getResources().getString(R.string.banner_ads));
    }

    private void loadPageBanner()
    {
        loadPageBannerAd(getString(R.string.banner_medium_ads_page));
    }

    private void loadExitBanner()
    {
        loadExitBannerAd(getString(R.string.banner_medium_exit_dialog));
    }

    /**
     * Stores the top banner in SharedState.adTop for the detail fragments to attach. A failure
     * hides it and retries with retry_1 and then retry_2; a successful load shows it and calls
     * refreshFragments so open fragments attach it.
     */
    private void loadMainBannerAd(String adsId)
    {
        SharedState.adTop = AdFactory.createAppBannerAd(getActivityContext(), adsId, new com.google.android.gms.ads.AdListener()
        {
            @Override
            public void onAdFailedToLoad(int errorCode)
            {
                super.onAdFailedToLoad(errorCode);
                if (SharedState.adTop != null) SharedState.adTop.setVisibility(View.GONE);
                if (!WeatherFormatter.isAdRetryEnabled()) return;
                DebugLog.loge("\n---\nadsId: " + adsId + "\ntryToReloadBannerAds: " + MainActivity.this.bannerRetryCount + "\n---");
                if (MainActivity.this.bannerRetryCount < 2)
                {
                    if (SharedState.adTop != null && SharedState.adTop.getParent() != null)
                    {
                        ((ViewGroup)SharedState.adTop.getParent()).removeView(SharedState.adTop);
                    }
                    MainActivity.this.bannerRetryCount++;
                    if (MainActivity.this.bannerRetryCount == 1) MainActivity.this.loadMainBannerAd(MainActivity.this.getString(R.string.banner_ads_retry_1));
                    else if (MainActivity.this.bannerRetryCount == 2) MainActivity.this.loadMainBannerAd(MainActivity.this.getString(R.string.banner_ads_retry_2));
                }
                else
                {
                    MainActivity.this.bannerRetryCount = 0;
                }
            }

            @Override
            public void onAdLoaded()
            {
                super.onAdLoaded();
                // A success resets the counter, so a later failure gets two fresh retries.
                MainActivity.this.bannerRetryCount = 0;
                SharedState.adTop.setVisibility(View.VISIBLE);
                MainActivity.this.refreshFragments();
            }
        });
    }

    /**
     * Same retry pattern as the main banner, for the medium banner stored in SharedState.adMiddle;
     * a successful load only makes it visible.
     */
    private void loadPageBannerAd(String adsId)
    {
        SharedState.adMiddle = AdFactory.createBannerAdWithId(getActivityContext(), adsId, new com.google.android.gms.ads.AdListener()
        {
            @Override
            public void onAdFailedToLoad(int errorCode)
            {
                super.onAdFailedToLoad(errorCode);
                SharedState.adMiddle.setVisibility(View.GONE);
                if (!WeatherFormatter.isAdRetryEnabled()) return;
                DebugLog.loge("\n---\nadsId: " + adsId + "\ntryToReloadBannerAdsPage: " + MainActivity.this.bannerPageRetryCount + "\n---");
                if (MainActivity.this.bannerPageRetryCount < 2)
                {
                    if (SharedState.adMiddle != null && SharedState.adMiddle.getParent() != null)
                    {
                        ((ViewGroup)SharedState.adMiddle.getParent()).removeView(SharedState.adMiddle);
                    }
                    MainActivity.this.bannerPageRetryCount++;
                    if (MainActivity.this.bannerPageRetryCount == 1) MainActivity.this.loadPageBannerAd(MainActivity.this.getString(R.string.banner_medium_ads_page_retry_1));
                    else if (MainActivity.this.bannerPageRetryCount == 2) MainActivity.this.loadPageBannerAd(MainActivity.this.getString(R.string.banner_medium_ads_page_retry_2));
                }
                else
                {
                    MainActivity.this.bannerPageRetryCount = 0;
                }
            }

            @Override
            public void onAdLoaded()
            {
                super.onAdLoaded();
                MainActivity.this.bannerPageRetryCount = 0;
                SharedState.adMiddle.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * Loads the medium banner that showExitDialog places inside the exit dialog, using the same
     * two-step retry as the other banners.
     */
    private void loadExitBannerAd(String adsId)
    {
        if (!FeatureFlags.adsEnabled) return;
        SharedState.adBottom = AdFactory.createBannerAdWithId(this, adsId, new com.google.android.gms.ads.AdListener()
        {
            @Override
            public void onAdLoaded()
            {
                super.onAdLoaded();
                // The field is checked because the listener belongs to whichever banner was
                // created most recently.
                if (SharedState.adBottom != null)
                {
                    SharedState.adBottom.setVisibility(View.VISIBLE);
                }
                MainActivity.this.exitBannerRetryCount = 0;
            }

            @Override
            public void onAdFailedToLoad(int errorCode)
            {
                super.onAdFailedToLoad(errorCode);
                if (SharedState.adBottom != null)
                {
                    SharedState.adBottom.setVisibility(View.GONE);
                }
                if (!WeatherFormatter.isAdRetryEnabled()) return;
                DebugLog.loge("\n---\nadsId: " + adsId + "\ntryToReloadBannerDialogQuitApp: " + MainActivity.this.exitBannerRetryCount + "\n---");
                if (MainActivity.this.exitBannerRetryCount < 2)
                {
                    if (SharedState.adBottom != null && SharedState.adBottom.getParent() != null)
                    {
                        ((ViewGroup)SharedState.adBottom.getParent()).removeView(SharedState.adBottom);
                    }
                    MainActivity.this.exitBannerRetryCount++;
                    if (MainActivity.this.exitBannerRetryCount == 1) MainActivity.this.loadExitBannerAd(MainActivity.this.getString(R.string.banner_medium_exit_dialog_retry_1));
                    else if (MainActivity.this.exitBannerRetryCount == 2) MainActivity.this.loadExitBannerAd(MainActivity.this.getString(R.string.banner_medium_exit_dialog_retry_2));
                }
                else
                {
                    MainActivity.this.exitBannerRetryCount = 0;
                }
            }
        });
    }

    /**
     * Hides the gift icon, then loads the gift interstitial into SharedState.interstitialAd. The
     * icon appears when an ad is loaded; closing the ad hides the icon and loads the next one.
     * Example: failures with count 0, 1 and 2 each reload; the fourth failure resets the count and
     * stops.
     */
    private void loadGiftInterstitial()
    {
        this.giftImage.setVisibility(View.GONE);
        if (!FeatureFlags.adsEnabled) return;
        if (!UtilsLib.isNetworkConnect(MainActivity.this)) return;
        SharedState.interstitialAd = AdFactory.createGiftInterstitial(getActivityContext());
        SharedState.interstitialAd.setAdListener(new com.google.android.gms.ads.AdListener()
        {
            @Override
            public void onAdLoaded()
            {
                MainActivity.this.giftImage.setVisibility(View.VISIBLE);
                super.onAdLoaded();
            }
            @Override
            public void onAdClosed()
            {
                MainActivity.this.giftImage.setVisibility(View.GONE);
                MainActivity.this.giftRetryCount = 0;
                // Loading again right after close means the gift icon can come back without
                // another tap.
                SharedState.interstitialAd.loadAd(AdFactory.createAdRequest(getActivityContext()));
            }
            @Override
            public void onAdFailedToLoad(int errorCode)
            {
                MainActivity.this.giftImage.setVisibility(View.GONE);
                if (MainActivity.this.giftRetryCount < 3)
                {
                    SharedState.interstitialAd.loadAd(AdFactory.createAdRequest(getActivityContext()));
                    MainActivity.this.giftRetryCount++;
                }
                else
                {
                    MainActivity.this.giftRetryCount = 0;
                }
            }
        });
    }

    public boolean isGpsEnabled()
    {
        // Reports only whether the GPS provider is on, not whether the location mode is high
        // accuracy; isLocationModeEnabled checks that.
        return ((LocationManager)getSystemService(Context.LOCATION_SERVICE)).isProviderEnabled(LocationManager.GPS_PROVIDER);
    }

    /**
     * Cannot be dismissed without a choice. Settings opens location settings with code 116. Cancel
     * falls back to an IP lookup if the user asked for the current location, and otherwise starts
     * LocationService anyway.
     */
    private void showGpsSettingsDialog()
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.title_gps_settings);
        builder.setMessage(R.string.msg_gps_settings);
        builder.setPositiveButton(R.string.button_settings, new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                dialog.dismiss();
                MainActivity.this.startActivityForResult(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS), 116);
            }
        });
        builder.setNegativeButton(R.string.button_cancel, new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                if (MainActivity.this.shouldScrollToCurrent)
                {
                    MainActivity.this.requestLocationIp(true);
                }
                else
                {
                    MainActivity.this.startService(new Intent(MainActivity.this, LocationService.class));
                }
                dialog.dismiss();
            }
        });
        builder.setCancelable(false);
        builder.show();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
    {
        switch (requestCode)
        {
            case RuntimePermissions.REQUEST_LOCATION_PERMISSION:
                // An empty grantResults means the request was cancelled and counts as a denial.
                boolean grantedLocation = grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED;
                // Permission granted with GPS off shows the GPS dialog and saves KEY_FIRT_SETTINGS
                // as false; with GPS on, tracking starts at once.
                if (grantedLocation)
                {
                    if (!isGpsEnabled())
                    {
                        showGpsSettingsDialog();
                        PreferenceHelper.saveBooleanSPR("KEY_FIRT_SETTINGS", false, getActivityContext());
                    }
                    else startLocationTracking();
                }
                else
                {
                    // Denial gives up on jumping to page 1 and falls back to IP-based location.
                    this.shouldScrollToCurrent = false;
                    requestLocationIp(true);
                }
                break;
            case 1010:
                // Only the phone-state request with code 1010 is handled; the toast appears only
                // when the system would still show a rationale.
                if (grantResults.length <= 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED)
                {
                    if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.READ_PHONE_STATE))
                    {
                        UtilsLib.showToast(this, getString(R.string.lbl_alert_phone_state_permission_denied));
                    }
                }
                break;
        }
    }

    /**
     * Opens Wi-Fi settings with code 115 and returns true when no network is connected; returns
     * false and does nothing when one is.
     */
    public boolean openNetworkSettingsIfOffline()
    {
        NetworkInfo activeNetworkInfo = this.connectivityManager.getActiveNetworkInfo();
        if (activeNetworkInfo == null || !activeNetworkInfo.isConnected())
        {
            startActivityForResult(new Intent(Settings.ACTION_WIFI_SETTINGS), 115);
            return true;
        }
        return false;
    }

    private void updateLockScreenService()
    {
        // Starts or stops ServiceLockScreen to match the saved preference, so the service follows
        // the setting at every startup.
        boolean lockEnabled = PreferenceHelper.getBooleanSPR("KEY_LOCK_SCREEN", this);
        if (lockEnabled) startLockScreenService();
        else stopLockScreenService();
    }

    private void startLockScreenService()
    {
        startService(new Intent(this, ServiceLockScreen.class));
    }

    private void stopLockScreenService()
    {
        stopService(new Intent(this, ServiceLockScreen.class));
    }

    private void initLibrary()
    {
        try
        {
            LibraryInitializer.init(this);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Replaces any existing progress dialog with a new one that cannot be cancelled. It stays
     * until dismissProgress runs from a location result, an error, a receiver or a cancel choice.
     */
    private void showProgressDialog(String message)
    {
        try
        {
            dismissProgress();
            this.progressDialog = new ProgressDialog(this);
            this.progressDialog.setMessage(message);
            this.progressDialog.setCancelable(false);
            this.progressDialog.setCanceledOnTouchOutside(false);
            this.progressDialog.show();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Refills addressList from storage and adds the ad entry. When online with current location
     * on, it starts an IP lookup if the stored current address is missing or has no coordinates;
     * when offline, it shows the network dialog.
     */
    private void refreshAddressesAndLocation()
    {
        this.addressList.clear();
        this.addressList.addAll(ApplicationModules.getAddressList(getActivityContext()));
        // setupViews calls this before setupPager, so the list already has its ad entry when the
        // adapter is built.
        addAdEntry(this.addressList);
        this.currentLocationEnabled = PreferenceHelper.getBooleanSPR("KEY_CURRENT_LOCATION", this);
        if (WeatherFormatter.isNetworkAvailable(this) && this.currentLocationEnabled)
        {
            Address currentAddress = ApplicationModules.getCurrentAddress(getActivityContext());
            if (currentAddress == null || currentAddress.getGeometry() == null)
            {
                requestLocationIp(true);
            }
        }
        else if (!WeatherFormatter.isNetworkAvailable(this)) showNetworkErrorDialog();
    }

    /**
     * Does nothing while a lookup is running, when offline, or when current location is off. Every
     * caller passes true, so a progress dialog is shown until the result or error closes it.
     */
    private void requestLocationIp(boolean showProgress)
    {
        if (this.ipLocationRequester.isRequesting()) return;
        if (WeatherFormatter.isNetworkAvailable(this) && PreferenceHelper.getBooleanSPR("KEY_CURRENT_LOCATION", this))
        {
            DebugLog.loge("requestLocationIP");
            if (showProgress) showProgressDialog(getString(R.string.alert_detecting_data));
            this.ipLocationRequester.request(getActivityContext());
        }
    }

    /**
     * Each call builds and stores a new dialog; it cannot be cancelled by tapping outside, and
     * Settings opens Wi-Fi settings only if the device is still offline.
     */
    private void showNetworkErrorDialog()
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.network_not_found);
        builder.setMessage(R.string.msg_network_setttings);
        builder.setPositiveButton(R.string.button_settings, new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                MainActivity.this.openNetworkSettingsIfOffline();
                dialog.dismiss();
            }
        });
        builder.setNegativeButton(R.string.button_cancel, new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                dialog.dismiss();
            }
        });
        builder.setCancelable(false);
        this.networkDialog = builder.create();
        this.networkDialog.show();
    }

    /**
     * Builds a new adapter around the current addressList and connects the indicator and the page
     * listeners to it. It runs on first setup and again whenever the list object or its contents
     * change enough to need a rebuild.
     */
    private void setupPager()
    {
        try
        {
            this.pagerAdapter = new ForecastPagerAdapter(getSupportFragmentManager(), this.addressList);
            this.pager.setAdapter(this.pagerAdapter);
            this.pageIndicator.setViewPager(this.pager);
            // The indicator radius is 5 dp in pixels; at a density of 3.0 that gives 15 px.
            this.pageIndicator.setRadius(getResources().getDisplayMetrics().density * 5.0F);
            this.pagerController = new InfinitePageChangeListener(this.pager, this.pagerAdapter, this.addressList);
            this.pagerController.setDelegate(new ViewPager.OnPageChangeListener()
            {
                @Override
                public void onPageSelected(int position)
                {
                    if (MainActivity.this.pagerAdapter != null)
                    {
                        MainActivity.this.pagerAdapter.onPageShown(position);
                    }
                }
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}
                @Override
                public void onPageScrollStateChanged(int state) {}
            });
            this.pageIndicator.setOnPageChangeListener(this.pagerController);
            // Pager item 1 shows list index 0, the same i + 1 mapping that selectPageByAddress
            // uses. Example: one saved address plus the ad entry gives size 2, so the pager starts
            // on that address.
            if (this.addressList.size() >= 2) this.pager.setCurrentItem(1);
            // addAdEntry guarantees at least one entry, so with no saved addresses the title is
            // the advertisement label.
            setTitle(this.addressList.get(0).getFormatted_address());
            // With a single entry no page change happens, so page 0's data is requested here.
            if (this.addressList.size() == 1) this.pagerAdapter.refreshFragmentData(0);
            // On every page change the background goes back to the default colour and the video is
            // hidden until setBackgroundKey applies the new page's background.
            this.pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener()
            {
                @Override
                public void onPageSelected(int position)
                {
                    MainActivity.this.homeImage.setBackgroundColor(ContextCompat.getColor(MainActivity.this, R.color.color_bg_partly_cloudy_day));
                    MainActivity.this.videoLayout.clearAnimation();
                    MainActivity.this.videoLayout.setVisibility(View.GONE);
                }
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}
                @Override
                public void onPageScrollStateChanged(int state) {}
            });
        }
        catch (Exception e) {}
    }

    /**
     * Selects pager item i + 1 for the first entry whose formatted address matches, ignoring case;
     * if nothing matches, the current page stays.
     */
    private void selectPageByAddress(String formattedAddress)
    {
        if (this.pager == null) return;
        for (int i = 0; i < this.addressList.size(); i++)
        {
            Address address = addressList.get(i);
            if (address.getFormatted_address().equalsIgnoreCase(formattedAddress))
            {
                this.pager.setCurrentItem(i + 1);
                break;
            }
        }
    }

    public void reloadAddresses()
    {
        ArrayList<Address> addressList = new ArrayList<>(ApplicationModules.getAddressList(getActivityContext()));
        // The new list gets its ad entry before it replaces the field, so the adapter never sees a
        // list without one.
        addAdEntry(addressList);
        // A new list object replaces the old one here, while other paths change addressList in
        // place. The adapter and pagerController were built around the old object, so setupPager
        // must follow to rebuild them on this list.
        this.addressList = addressList;
        setupPager();
        // A widget launch keeps its selection even after the pager is rebuilt.
        if (this.hasWidget) selectPageByAddress(this.widgetLocation);
    }

    private void setupViews()
    {
        boolean locationEnabled = PreferenceHelper.getBooleanSPR("KEY_CURRENT_LOCATION", this);
        // The list must be filled before setupPager runs further down.
        refreshAddressesAndLocation();
        this.widgetLocation = getIntent().getStringExtra("KEY_LOCATION_WIDGET");
        this.hasWidget = getIntent().getBooleanExtra("KEY_HAS_WIDGET", false);
        this.pager = findViewById(R.id.pager);
        this.pageIndicator = findViewById(R.id.indicatorHome);
        // Runs one second later, after setupPager in this method has filled the pager.
        new Handler().postDelayed(this::selectWidgetAddress, 1000L);
        this.splashView = findViewById(R.id.rl_splash);
        this.locationLayout = findViewById(R.id.llLocation);
        DrawerLayout drawerLayout = findViewById(R.id.drawer_layout);
        View drawerMenu = findViewById(R.id.navigation_drawer);
        this.optionLayout = findViewById(R.id.rl_option_home);
        this.titleToolbarLayout = findViewById(R.id.llTitleToolbar);
        this.homeImage = findViewById(R.id.ivHome);
        this.locationImage = findViewById(R.id.ivLocation);
        this.giftImage = findViewById(R.id.iv_gift_home);
        this.lockImage = findViewById(R.id.iv_lock_home);
        this.lockHomeLayout = findViewById(R.id.ll_lock_home);
        this.lockHomeText = findViewById(R.id.tv_lock_home);
        this.toolbar = findViewById(R.id.toolbar);
        assert this.toolbar != null;
        this.toolbar.setNavigationIcon(R.drawable.ic_menu);
        this.titleText = this.toolbar.findViewById(R.id.tvTitle);
        // The advertisement text is a placeholder title until setupPager sets the first address's
        // name.
        this.titleText.setText(getString(R.string.txt_advertisement));
        this.titleText.setSelected(true);
        this.giftImage.setVisibility(View.GONE);
        this.videoLayout = findViewById(R.id.rll_video);
        // Live mode starts the video with the default partly-cloudy colour behind it; static mode
        // loads the bg1 image.
        if (WeatherFormatter.isLiveBackgroundEnabled())
        {
            this.videoBackground = new VideoBackgroundPlayer(findViewById(R.id.videoViewHome), getPackageName());
            this.videoBackground.start();
            int bg = ContextCompat.getColor(this, R.color.color_bg_partly_cloudy_day);
            this.homeImage.setBackgroundColor(bg);
            this.videoLayout.setBackgroundColor(bg);
            this.videoLayout.setVisibility(View.VISIBLE);
        }
        else
        {
            WeatherFormatter.loadBackground(this, R.drawable.bg1, this.homeImage);
        }
        // setupPager sets the title and its page listener uses homeImage and videoLayout, so it
        // runs once they are looked up.
        setupPager();
        // Hidden at first; checkAutoStartManager, called after setupViews, decides whether to show
        // it.
        this.ivWarningAutoStartManager.setVisibility(View.GONE);
        // Must be assigned before setResultListener and setUp below, and before
        // checkAutoStartManager uses it.
        navigationDrawerFragment = ((NavigationDrawerFragment)getSupportFragmentManager().findFragmentById(R.id.navigation_drawer));
        navigationDrawerFragment.setResultListener(this);
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        int screenWidth = metrics.widthPixels;
        assert drawerMenu != null;
        // The drawer takes 80% of the screen width; example: 1080 px wide gives 864 px.
        drawerMenu.getLayoutParams().width = screenWidth * 8 / 10;
        if (locationEnabled) this.locationImage.setVisibility(View.VISIBLE);
        else this.locationImage.setVisibility(View.GONE);
        this.splashView.setVisibility(View.VISIBLE);
        navigationDrawerFragment.setUp(R.id.navigation_drawer, drawerLayout, this.toolbar);
        setSupportActionBar(this.toolbar);
        assert getSupportActionBar() != null;
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        // Makes the pager unclickable while the drawer is open so taps do not reach the page
        // underneath.
        drawerLayout.addDrawerListener(new DrawerLayout.DrawerListener()
        {
            @Override
            public void onDrawerSlide(View drawerView, float slideOffset) {}
            @Override
            public void onDrawerStateChanged(int newState) {}
            @Override
            public void onDrawerOpened(View drawerView)
            {
                MainActivity.this.pager.setClickable(false);
            }
            @Override
            public void onDrawerClosed(View drawerView)
            {
                MainActivity.this.pager.setClickable(true);
            }
        });
        this.toolbar.setNavigationOnClickListener(this::onNavigationIconClicked);
        // Opens MyLocationActivity with code 110 and locks the drawer closed. Offline, it shows
        // the network dialog instead; clicks close together are debounced.
        this.titleToolbarLayout.setOnClickListener(new DebouncedClickListener()
        {
            @Override
            public void onDebouncedClick(View view)
            {
                // Tapping the title while the drawer is open does nothing.
                if (NavigationDrawerFragment.drawerLayout.isDrawerOpen(Gravity.START)) return;
                if (WeatherFormatter.isNetworkAvailable(MainActivity.this))
                {
                    Intent intent = new Intent(MainActivity.this, MyLocationActivity.class);
                    MainActivity.this.startActivityForResult(intent, 110);
                    NavigationDrawerFragment.drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
                }
                else MainActivity.this.showNetworkErrorDialog();
            }
        });
        assert this.locationLayout != null;
        this.locationImage.setOnClickListener(this::onLocationButtonClicked);
        this.giftImage.setOnClickListener(this::onGiftClicked);
        this.lockHomeLayout.setOnClickListener(this::onLockClicked);
        updateLockIcon();
        // Applies the dark overlay preference at startup; later changes arrive through
        // DARK_BACKGROUND_ENABLE events.
        updateDarkBackground();
    }

    private void selectWidgetAddress()
    {
        // Only applies when the activity was opened from a widget.
        if (this.hasWidget) selectPageByAddress(this.widgetLocation);
    }

    private void onNavigationIconClicked(View view)
    {
        openNavigationMenu();
    }

    /**
     * Starts a user request for the current location: clears the widget selection and asks to jump
     * to page 1 on the next location update. It then checks network, location permission and GPS
     * in turn, showing the matching prompt when one is missing.
     */
    private void onLocationButtonClicked(View view)
    {
        this.hasWidget = false;
        this.shouldScrollToCurrent = true;
        if (WeatherFormatter.isNetworkAvailable(this))
        {
            if (RuntimePermissions.checkAccessLocationPermission(getActivityContext()))
            {
                if (isGpsEnabled())
                {
                    showProgressDialog(getString(R.string.alert_detecting_data));
                    startLocationTracking();
                }
                else showGpsSettingsDialog();
            }
            else RuntimePermissions.requestLocationPermission(getActivityContext());
        }
        else showNetworkErrorDialog();
    }

    private void onGiftClicked(View view)
    {
        // Shows or loads the gift ad when online; offline it opens Wi-Fi settings.
        if (WeatherFormatter.isNetworkAvailable(getActivityContext())) showGiftAd();
        else openNetworkSettingsIfOffline();
    }

    /**
     * Switches the lock screen. Turning it on needs the overlay permission, and without it the
     * permission is requested instead; turning it off goes through a confirmation dialog.
     */
    private void onLockClicked(View view)
    {
        this.lockScreenEnabled = PreferenceHelper.getBooleanSPR("KEY_LOCK_SCREEN", getActivityContext());
        // Cleared on every tap, before the lock state is changed either way.
        SharedState.adsLoaded = false;
        if (!this.lockScreenEnabled)
        {
            if (WeatherFormatter.hasOverlayPermission(this))
            {
                // Enabling saves the preference, updates the icon, informs the listener, starts
                // the service, and rechecks the auto-start hint, since the lock screen counts as a
                // background feature.
                PreferenceHelper.saveBooleanSPR("KEY_LOCK_SCREEN", true, getActivityContext());
                this.lockImage.setImageResource(R.drawable.ic_lock_home);
                this.lockStateListener.onResult(true, "LOCK_HOME");
                Toast.makeText(getActivityContext(), R.string.msg_lock_screen_on, Toast.LENGTH_LONG).show();
                startLockScreenService();
                checkAutoStartManager();
            }
            else WeatherFormatter.requestOverlayPermission(this);
        }
        else showLockOffDialog();
    }

    public void updateDarkBackground()
    {
        // Defaults to false, so the overlay stays hidden until the preference is set.
        boolean enabled = SharedPreference.getBoolean(getActivityContext(), "KEY_DARK_BACKGROUND_ENABLE", false);
        if (!enabled) this.ivDarkBackground.setVisibility(View.GONE);
        else this.ivDarkBackground.setVisibility(View.VISIBLE);
    }

    public TextView getLockHomeText() {return this.lockHomeText;}

    public View getAddLocationButton() {return this.locationLayout;}

    public void setDataLoaded(boolean dataLoaded) {this.dataLoaded = dataLoaded;}

    @OnClick({ R.id.iv_warning_auto_start_manager })
    void showDialogAutoStartManager()
    {
        // The shared listener hides the warning icon and the drawer entry once the dialog's button
        // is pressed.
        AutoStartHelper.showAutoStartDialog(getActivityContext(), this.autoStartDialogListener);
    }

    public com.afollestad.materialdialogs.MaterialDialog.SingleButtonCallback autoStartDialogListener = new com.afollestad.materialdialogs.MaterialDialog.SingleButtonCallback()
    {
        @Override
        public void onClick(com.afollestad.materialdialogs.MaterialDialog dialog, com.afollestad.materialdialogs.DialogAction which)
        {
            MainActivity.this.ivWarningAutoStartManager.setVisibility(View.GONE);
            if (MainActivity.navigationDrawerFragment != null)
            {
                MainActivity.navigationDrawerFragment.hideAutoStartManagerIfUnused();
            }
        }
    };

    @Override
    public boolean onSupportNavigateUp()
    {
        // Runs the same back handling as the hardware back button before the default up handling.
        handleBack();
        return super.onSupportNavigateUp();
    }

    /**
     * Asks before turning the lock screen off. Turning it off saves false, updates the icon,
     * informs the listener, stops the service and rechecks the auto-start hint; Keep does nothing.
     */
    private void showLockOffDialog()
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(R.string.txt_off_lock_screen);
        builder.setPositiveButton(getString(R.string.txt_turn_off), new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                PreferenceHelper.saveBooleanSPR("KEY_LOCK_SCREEN", false, MainActivity.this.getActivityContext());
                MainActivity.this.lockImage.setImageResource(R.drawable.ic_unlock_home);
                MainActivity.this.lockStateListener.onResult(false, "LOCK_HOME");
                MainActivity.this.stopLockScreenService();
                MainActivity.this.checkAutoStartManager();
            }
        });
        builder.setNegativeButton(getString(R.string.txt_keep), new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which) {}
        });
        builder.setCancelable(false);
        builder.show();
    }

    private void updateLockIcon()
    {
        // Reads the preference on every call, so changes made outside this screen show up on
        // resume.
        this.lockScreenEnabled = PreferenceHelper.getBooleanSPR("KEY_LOCK_SCREEN", getActivityContext());
        if (this.lockScreenEnabled) this.lockImage.setImageResource(R.drawable.ic_lock_home);
        else this.lockImage.setImageResource(R.drawable.ic_unlock_home);
    }

    /**
     * Sets the location header and the title bar clickable or not together.
     */
    public void setHeaderClickable(boolean clickable)
    {
        this.locationLayout.setClickable(clickable);
        this.titleToolbarLayout.setClickable(clickable);
    }

    public void setNavigationIcon(Drawable drawable)
    {
        this.toolbar.setNavigationIcon(drawable);
    }

    /**
     * Shows the title with an end ellipsis at first and switches to a marquee after a delay; the
     * title is kept so it can be restored after leaving a detail screen.
     */
    public void setTitle(String title)
    {
        this.titleText.setText(title);
        startTitleMarquee();
        this.currentTitle = title;
    }

    Runnable marqueeRunnable = new Runnable()
    {
        @Override
        public void run()
        {
            // A repeat limit of -1 makes the marquee scroll without end.
            MainActivity.this.titleText.setEllipsize(TextUtils.TruncateAt.MARQUEE);
            MainActivity.this.titleText.setMarqueeRepeatLimit(-1);
            MainActivity.this.titleText.setSingleLine(true);
            MainActivity.this.titleText.setFocusable(true);
        }
    };

    /**
     * Cancels any pending switch before posting a new one, so quick title changes each restart the
     * 3000 ms wait.
     */
    public void startTitleMarquee()
    {
        this.titleText.setEllipsize(TextUtils.TruncateAt.END);
        this.titleText.setSingleLine(true);
        this.titleText.setFocusable(true);
        if (this.marqueeHandler == null) this.marqueeHandler = new Handler();
        this.marqueeHandler.removeCallbacks(this.marqueeRunnable);
        this.marqueeHandler.postDelayed(this.marqueeRunnable, 3000L);
    }

    /**
     * Shows one background resource and hides the pager, location button and option bar, leaving
     * only the background on screen.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    public void showStaticBackground(int backgroundId)
    {
        this.homeImage.setBackgroundResource(backgroundId);
        this.locationImage.setVisibility(View.GONE);
        this.pager.setVisibility(View.GONE);
        this.optionLayout.setVisibility(View.GONE);
    }

    /**
     * Restores the page background after a detail screen closes: the saved resource in static mode
     * (bg1 when none has been set), or the saved video and colour in live mode. Passing true shows
     * the search-location background instead.
     */
    public void updateBackground(boolean resetBackground)
    {
        if (!resetBackground)
        {
            if (!WeatherFormatter.isLiveBackgroundEnabled())
            {
                // backgroundColorOrRes is a resource id in this mode, so it goes through
                // setBackgroundResource. Zero falls back to bg1.
                if (this.backgroundColorOrRes != 0) this.homeImage.setBackgroundResource(this.backgroundColorOrRes);
                else this.homeImage.setBackgroundResource(R.drawable.bg1);
            }
            else
            {
                // In live mode videoResId may still be 0 if only DEFAULT_BACKGROUND has been
                // applied so far.
                this.videoBackground.showVideo(this.videoResId);
                this.videoLayout.setBackgroundColor(this.backgroundColorOrRes);
                this.homeImage.setBackgroundColor(this.backgroundColorOrRes);
            }
        }
        else this.homeImage.setBackgroundResource(R.drawable.bg_search_location);
    }

    /**
     * Applies the background for a weather key. Static mode looks up a drawable; live mode looks
     * up a colour and video pair and changes the video only when the key differs from the last
     * one.
     */
    public void setBackgroundKey(String key)
    {
        if (!WeatherFormatter.isLiveBackgroundEnabled())
        {
            // This stores a drawable resource id, not a colour, in backgroundColorOrRes; the live-mode
            // branches below store colour values instead.
            this.backgroundColorOrRes = WeatherFormatter.getBackgroundRes(key);
            // The static background goes into the image itself, while updateBackground and
            // openNavigationMenu restore it as the view's background.
            this.homeImage.setImageResource(this.backgroundColorOrRes);
        }
        else
        {
            LiveBackgroundRes background = WeatherFormatter.getLiveBackgroundRes(key, this);
            // If no live resources exist for this key, nothing changes.
            if (background != null)
            {
                if (!TextUtils.equals(this.lastBackgroundKey, key))
                {
                    this.lastBackgroundKey = key;
                    // DEFAULT_BACKGROUND shows only the colour; any other key also switches the
                    // video.
                    if (TextUtils.equals(key, "DEFAULT_BACKGROUND"))
                    {
                        this.backgroundColorOrRes = background.getColorBackgroundRes();
                        this.homeImage.setBackgroundColor(this.backgroundColorOrRes);
                        this.videoLayout.setBackgroundColor(this.backgroundColorOrRes);
                        this.videoLayout.setVisibility(View.GONE);
                    }
                    else
                    {
                        this.backgroundColorOrRes = background.getColorBackgroundRes();
                        this.homeImage.setBackgroundColor(this.backgroundColorOrRes);
                        this.videoLayout.setBackgroundColor(this.backgroundColorOrRes);
                        this.videoLayout.setVisibility(View.VISIBLE);
                        this.videoResId = background.getVideoBackgroundRes();
                        this.videoBackground.changeVideo(this.videoResId);
                    }
                }
                else
                {
                    // Same key again: the colours are applied and the video layout shown without
                    // restarting the video.
                    this.videoLayout.setVisibility(View.VISIBLE);
                    this.backgroundColorOrRes = background.getColorBackgroundRes();
                    this.homeImage.setBackgroundColor(this.backgroundColorOrRes);
                    this.videoLayout.setBackgroundColor(this.backgroundColorOrRes);
                }
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // Read once here and used by the Wi-Fi settings branch.
        boolean locationEnabled = PreferenceHelper.getBooleanSPR("KEY_CURRENT_LOCATION", this);
        // Each request code has its own if block, so only the blocks matching this code and result
        // code run.
        if (requestCode == 115)
        {
            Address currentAddress = ApplicationModules.getCurrentAddress(this);
            if (WeatherFormatter.isNetworkAvailable(this))
            {
                if (this.networkDialog != null && this.networkDialog.isShowing())
                {
                    this.networkDialog.dismiss();
                }
                // The GPS dialog appears only if permission is granted, current location is on,
                // GPS is off and firstSettings is still true.
                if (RuntimePermissions.checkAccessLocationPermission(getActivityContext()) && locationEnabled && !isGpsEnabled() && this.firstSettings)
                {
                    showGpsSettingsDialog();
                }
                // Example: a current address with coordinates, or current location turned off,
                // only reloads the visible page; a missing address goes to tracking if location is
                // on and permitted, and otherwise to an IP lookup.
                if ((currentAddress != null && currentAddress.getGeometry() != null) || !locationEnabled)
                {
                    if (this.pagerAdapter != null)
                    {
                        this.pagerAdapter.refreshFragmentData(this.pager.getCurrentItem());
                    }
                }
                else if (WeatherFormatter.isLocationEnabled(getActivityContext()) && RuntimePermissions.checkAccessLocationPermission(getActivityContext()))
                {
                    startLocationTracking();
                }
                else
                {
                    requestLocationIp(true);
                }
            }
            else showNetworkErrorDialog();
        }
        // Code 110 is the request used to start MyLocationActivity.
        if (resultCode == RESULT_OK && requestCode == 110)
        {
            // MyLocationActivity may have changed the current-location setting, so the toolbar is
            // refreshed before anything else.
            refreshTitleToolbar();
            // With RESULT_OK, data is expected to be non-null here.
            if (data.hasExtra("KEY_ADDRESS_LIST_BE_CHANGED"))
            {
                // The list is refilled in place, then setupPager rebuilds the adapter and other
                // components are told the list changed.
                refreshAddressesWithCurrent();
                setupPager();
                WeatherFormatter.notifyAddressListChanged(getActivityContext());
            }
            if (data.hasExtra("KEY_FORMATTED_ADDRESS"))
            {
                selectPageByAddress(data.getStringExtra("KEY_FORMATTED_ADDRESS"));
            }
        }
        // Code 116 returns from location settings: GPS now on starts tracking with a progress
        // dialog; otherwise the IP lookup is used.
        if (requestCode == 116)
        {
            if (isGpsEnabled())
            {
                showProgressDialog(getString(R.string.alert_detecting_data));
                startLocationTracking();
            }
            else requestLocationIp(true);
        }
        if (requestCode == lockScreenPermissionRequest)
        {
            // The overlay permission is checked again on return, since the settings screen reports
            // no result of its own.
            boolean granted = WeatherFormatter.hasOverlayPermission(this);
            if (!granted) this.lockStateListener.onResult(false, "LOCK_HOME");
            else
            {
                PreferenceHelper.saveBooleanSPR("KEY_LOCK_SCREEN", true, getActivityContext());
                this.lockImage.setImageResource(R.drawable.ic_lock_home);
                this.lockStateListener.onResult(true, "LOCK_HOME");
                Toast.makeText(getActivityContext(), R.string.msg_lock_screen_on, Toast.LENGTH_LONG).show();
                startLockScreenService();
                checkAutoStartManager();
            }
            updateLockIcon();
        }
        // Code 888 returns from RadarActivity; the named address is selected after any list change
        // has been applied.
        if (resultCode == RESULT_OK && requestCode == 888 && data.getExtras() != null && data.getExtras().containsKey("ADDRESS_NAME"))
        {
            if (data.hasExtra("KEY_ADDRESS_LIST_BE_CHANGED"))
            {
                refreshAddressesWithCurrent();
                setupPager();
                WeatherFormatter.notifyAddressListChanged(getActivityContext());
            }
            selectPageByAddress(data.getExtras().getString("ADDRESS_NAME"));
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Refills addressList in place and adds the ad entry. If the first entry is the current
     * address but has no coordinates, it starts an IP lookup; it also shows or hides the location
     * button to match the preference.
     */
    private void refreshAddressesWithCurrent()
    {
        this.addressList.clear();
        this.addressList.addAll(ApplicationModules.getAddressList(getActivityContext()));
        addAdEntry(this.addressList);
        if (!this.addressList.isEmpty() && this.addressList.get(0).isCurrentAddress && this.addressList.get(0).getGeometry() == null)
        {
            requestLocationIp(true);
        }
        if (PreferenceHelper.getBooleanSPR("KEY_CURRENT_LOCATION", getActivityContext()))
        {
            this.locationImage.setVisibility(View.VISIBLE);
        }
        else this.locationImage.setVisibility(View.GONE);
    }

    private void dismissProgress()
    {
        try
        {
            // Safe to call at any time: a missing or already-hidden dialog is simply dropped.
            if (this.progressDialog != null)
            {
                if (this.progressDialog.isShowing()) this.progressDialog.dismiss();
                this.progressDialog = null;
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Rebuilds the pager from the address list kept by Preference, used when an IP lookup fails
     * and no usable current address is stored. All errors are swallowed.
     */
    private void reloadAddressFromPrefs()
    {
        try
        {
            dismissProgress();
            this.addressList.clear();
            if (Preference.getAddressList(this) != null)
            {
                this.addressList.addAll(Preference.getAddressList(MainActivity.this));
            }
            addAdEntry(this.addressList);
            setupPager();
        }
        catch (Exception ignored) {}
    }

    @Override
    public void onErrorResponse(VolleyError error)
    {
        // Any Volley error counts as a network failure and closes the progress dialog.
        super.onErrorResponse(error);
        markNetworkFailed();
        dismissProgress();
    }

    /**
     * Reacts only to failed IP location lookups while the activity is alive. If the saved current
     * address has no coordinates, the pager is rebuilt from saved preferences and the reason is
     * shown; otherwise the pages already shown are kept.
     */
    @Override
    public void onError(RequestType requestType, int errorCode, String reason)
    {
        super.onError(requestType, errorCode, reason);
        if (requestType.equals(RequestType.CURRENT_LOCATION_IP) && active)
        {
            markNetworkFailed();
            dismissProgress();
            Address address = (Address)PreferenceHelper.getObjectSPR("KEY_OBJECT_ADDRESS", new TypeToken<Address>() {}.getType(), getActivityContext());
            if (address == null || address.getGeometry() == null)
            {
                reloadAddressFromPrefs();
                UtilsLib.showToast(this, reason);
            }
        }
    }

    /**
     * Handles a finished IP location lookup. Any other request type, a destroyed activity, or a
     * response without country_code counts as a network failure. On success it fills the current
     * address from the city, country and coordinates, saves it, refreshes the notification and
     * rebuilds the pager.
     */
    @Override
    public void onResult(RequestType requestType, String response, String url)
    {
        super.onResult(requestType, response, url);
        try
        {
            if (!requestType.equals(RequestType.CURRENT_LOCATION_IP) || !this.active || !response.contains("country_code"))
            {
                markNetworkFailed();
                return;
            }
            this.locationImage.setVisibility(View.VISIBLE);
            // Returns null if the JSON cannot be parsed; the calls below then throw into the catch
            // that follows.
            LocationNetwork network = parseLocationNetwork(response);
            Address currentAddress = ApplicationModules.getCurrentAddress(getActivityContext());
            if (currentAddress == null)
            {
                // With no stored current address, a new one is created and flagged as current
                // before the response fills it in.
                currentAddress = new Address();
                currentAddress.isCurrentAddress = true;
            }
            try
            {
                currentAddress.setFormatted_address(network.getCity() + "," + network.getCountry());
                currentAddress.setGeometry(new Geometry(new Location(network.getLatitude(), network.getLongitude())));
                PreferenceHelper.saveBooleanSPR("KEY_CURRENT_LOCATION", true, this);
            }
            catch (Exception e)
            {
                // If the address cannot be built, an existing name is kept, or the localized
                // current-location label is used when there is none.
                if (currentAddress.getFormatted_address() == null || currentAddress.getFormatted_address().isEmpty())
                {
                    currentAddress.setFormatted_address(getString(R.string.txt_current_location));
                }
            }
            // The notification is updated only when no current address was stored before this
            // response.
            if (WeatherFormatter.isOngoingNotificationEnabled(this) && ApplicationModules.getCurrentAddress(this) == null)
            {
                NotificationHelper.updateNotification(this);
            }
            // The address is saved first so that the list read below includes it.
            PreferenceHelper.saveObjectSPR(currentAddress, "KEY_OBJECT_ADDRESS", getActivityContext());
            if (WeatherFormatter.isOngoingNotificationEnabled(getActivityContext()) && (!WeatherFormatter.isEmpty(this.addressList) || this.addressList.get(0).isAdView()))
            {
                OngoingNotificationService.start(getActivityContext(), new Intent());
            }
            this.addressList.clear();
            this.addressList.addAll(ApplicationModules.getAddressList(getActivityContext()));
            addAdEntry(this.addressList);
            dismissProgress();
            if (this.pagerAdapter == null) setupPager();
            else this.pagerAdapter.notifyDataSetChanged();
            // The one-time jump to page 1 happens here when the user asked for the current
            // location and there is more than the ad entry.
            if (this.pager != null && this.addressList.size() >= 2 && this.shouldScrollToCurrent)
            {
                this.shouldScrollToCurrent = false;
                this.pager.setCurrentItem(1);
            }
            if (this.pager.getCurrentItem() == 1) this.pagerAdapter.refreshFragmentData(1);
            if (this.hasWidget) selectPageByAddress(this.widgetLocation);
            // The detected country is also saved for other screens.
            CityHelper.saveCountry(this, network.getCountry());
        }
        catch (Exception e)
        {
            dismissProgress();
            markNetworkFailed();
        }
    }

    /**
     * Parses into a JsonObject first and then maps that onto LocationNetwork with Gson; returns
     * null on any parse error.
     */
    private LocationNetwork parseLocationNetwork(String response)
    {
        try
        {
            Gson gson = new Gson();
            JsonObject jsonObject = gson.fromJson(response, JsonObject.class);
            return gson.fromJson(jsonObject, new TypeToken<LocationNetwork>() {}.getType());
        }
        catch (Exception e)
        {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Puts the fragment into fragment_container, optionally adding it to the back stack so
     * handleBack can pop it. Failures such as committing after the state was saved are swallowed.
     */
    public void showFragment(Fragment fragment, boolean addToBackStack)
    {
        try
        {
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.replace(R.id.fragment_container, fragment);
            if (addToBackStack) transaction.addToBackStack(null);
            transaction.commit();
        }
        catch (Exception ignored) {}
    }

    /**
     * Shows the interstitial on the first call and every third after it, if one is loaded.
     * Example: counts 0, 3 and 6 show; 1, 2, 4 and 5 skip. The count goes up even when no ad was
     * ready.
     */
    private void showInterstitialIfDue()
    {
        if (!FeatureFlags.adsEnabled) return;
        if (this.interstitialShowCount == 0 || this.interstitialShowCount % 3 == 0)
        {
            if (this.interstitialAd != null && this.interstitialAd.isLoaded())
            {
                this.interstitialAd.show();
                this.adShown = true;
            }
        }
        this.interstitialShowCount++;
    }

    @Override
    public synchronized void finishOnce()
    {
        // Synchronized, and sends the exit request into the same back handling.
        handleBack();
    }

    /**
     * Back handling in priority order: ignored while the loading overlay is visible; pops a detail
     * screen and restores the home UI; closes an open drawer; otherwise starts the exit flow
     * through ExitPrompt or the app's own exit dialog. After any of these except the first, the
     * fragments are refreshed.
     */
    public void handleBack()
    {
        try
        {
            if (this.mProgressLoading != null && this.mProgressLoading.getVisibility() == View.VISIBLE) return;
            if (getSupportFragmentManager().getBackStackEntryCount() > 0)
            {
                getSupportFragmentManager().popBackStack();
                try
                {
                    // The fragment references are dropped so refreshFragments at the end no longer
                    // touches popped screens.
                    this.hourlyFragment = null;
                    this.dayDetailFragment = null;
                    this.dailyFragment = null;
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
                this.pager.setVisibility(View.VISIBLE);
                this.optionLayout.setVisibility(View.VISIBLE);
                WeatherFormatter.setDetailScreenShown(this, false);
                // A counted interstitial may appear here, and showing it sets adShown, which later
                // stops showExitAd from showing it again.
                showInterstitialIfDue();
                NavigationDrawerFragment.drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
                updateBackground(false);
                setTitle(this.currentTitle);
                setNavigationIcon(getResources().getDrawable(R.drawable.ic_menu));
                refreshTitleToolbar();
                this.optionLayout.setVisibility(View.VISIBLE);
                setHeaderDisabled(false);
            }
            else if (NavigationDrawerFragment.drawerLayout.isDrawerOpen(Gravity.START))
            {
                NavigationDrawerFragment.drawerLayout.closeDrawer(NavigationDrawerFragment.drawerView);
            }
            else if ((this.networkFailed) || !ExitPrompt.show(this, 1, SharedState.contactEmail, getString(R.string.app_name)))
            {
                // Reached when networkFailed is set, which skips ExitPrompt entirely, or when
                // ExitPrompt.show returns false.
                SharedPreferences prefs = getSharedPreferences("com.jndwork.weatherforecast.EXIT_APP_PREF", MODE_PRIVATE);
                // EXIT_APP_SEL is saved by the checkbox in the exit dialog; when true the app
                // closes without asking.
                boolean exitChosen = prefs.getBoolean("EXIT_APP_SEL", false);
                if (!exitChosen) showExitAd();
                else finish();
            }
            else
            {
                // ExitPrompt took over the exit, so its done flag is polled before finishing.
                scheduleExitCheck();
            }
            refreshFragments();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    private void scheduleExitCheck()
    {
        // The first check runs after 100 ms; the runnable posts itself again until the prompt is
        // done.
        this.handler.postDelayed(this.exitCheckRunnable, 100L);
    }

    // Polls until the exit prompt is done, then finishes the activity
    private Runnable exitCheckRunnable = new Runnable()
    {
        @Override
        public void run()
        {
            // The done flag is reset before finishing so a later prompt starts fresh.
            if (ExitPrompt.isDone())
            {
                ExitPrompt.setDone(false);
                MainActivity.this.handler.removeCallbacks(MainActivity.this.exitCheckRunnable);
                MainActivity.this.exitCheckRunnable = null;
                MainActivity.this.handler = null;
                MainActivity.this.finish();
            }
            else
            {
                MainActivity.this.handler.postDelayed(this, 100L);
            }
        }
    };

    /**
     * Enables the title bar and shows or hides the location button to match KEY_CURRENT_LOCATION.
     */
    private void refreshTitleToolbar()
    {
        this.titleToolbarLayout.setEnabled(true);
        if (PreferenceHelper.getBooleanSPR("KEY_CURRENT_LOCATION", this))
        {
            this.locationImage.setEnabled(true);
            this.locationImage.setVisibility(View.VISIBLE);
        }
        else this.locationImage.setVisibility(View.GONE);
    }

    /**
     * Builds the exit dialog with the preloaded exit banner inside. The checkbox saves
     * EXIT_APP_SEL, Yes finishes after 150 ms, and No only cancels. Errors are logged instead of
     * thrown.
     */
    private void showExitDialog()
    {
        try
        {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(R.string.msg_exit_app);
            View view = getLayoutInflater().inflate(R.layout.dialog_exit_app, null);
            RelativeLayout layoutAds = view.findViewById(R.id.ll_ads_container_exit);
            // The same banner view from SharedState.adBottom is placed into each new dialog.
            AdFactory.attachAdView(layoutAds, SharedState.adBottom);
            ((CheckBox)view.findViewById(R.id.cb_never_show_again)).setOnCheckedChangeListener(this::saveExitPreference);
            builder.setView(view);
            builder.setPositiveButton(R.string.btn_yes, this::onExitConfirmed);
            builder.setNegativeButton(R.string.btn_no, MainActivity::onExitCancelled);
            this.exitDialog = builder.create();
            this.exitDialog.show();
        }
        catch (Exception e)
        {
            DebugLog.loge(e);
        }
    }

    /**
     * Unchecking writes false, so the choice can be undone before confirming.
     */
    private void saveExitPreference(CompoundButton buttonView, boolean isChecked)
    {
        SharedPreferences prefs = MainActivity.this.getSharedPreferences("com.jndwork.weatherforecast.EXIT_APP_PREF", MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("EXIT_APP_SEL", isChecked);
        editor.apply();
    }

    private void onExitConfirmed(DialogInterface dialog, int which)
    {
        // The dialog is dismissed first and the activity finishes 150 ms later, after the dialog
        // has left the screen.
        this.exitDialog.dismiss();
        finishDelayed();
    }

    private static void onExitCancelled(DialogInterface dialog, int which)
    {
        dialog.cancel();
    }

    /**
     * Shows the gift interstitial when one is loaded; otherwise starts loading one, and the gift
     * icon appears once it is ready.
     */
    public void showGiftAd()
    {
        if (SharedState.interstitialAd != null && SharedState.interstitialAd.isLoaded())
        {
            SharedState.interstitialAd.show();
        }
        else loadGiftInterstitial();
    }

    private void finishDelayed()
    {
        new Handler().postDelayed(this::finishActivity, 150L);
    }

    private void finishActivity()
    {
        finish();
    }

    /**
     * Acts like back when a detail screen is on the back stack and restores the page background;
     * otherwise it opens or closes the drawer.
     */
    public void openNavigationMenu()
    {
        try
        {
            if (getSupportFragmentManager().getBackStackEntryCount() > 0)
            {
                getSupportFragmentManager().popBackStack();
                this.pager.setVisibility(View.VISIBLE);
                this.optionLayout.setVisibility(View.VISIBLE);
                if (!WeatherFormatter.isLiveBackgroundEnabled())
                {
                    this.homeImage.setBackgroundResource(this.backgroundColorOrRes);
                }
                else
                {
                    this.videoBackground.showVideo(this.videoResId);
                    this.homeImage.setBackgroundColor(this.backgroundColorOrRes);
                    this.videoLayout.setBackgroundColor(this.backgroundColorOrRes);
                }
                WeatherFormatter.setDetailScreenShown(this, false);
                // popBackStack is asynchronous, so this count still includes the entry being
                // removed; more than one means another detail screen stays and the back icon
                // remains.
                if (getSupportFragmentManager().getBackStackEntryCount() > 1)
                {
                    setNavigationIcon(getResources().getDrawable(R.drawable.ic_back));
                }
                else
                {
                    // Returning to the home pages unlocks the drawer and restores the title, menu
                    // icon and header.
                    NavigationDrawerFragment.drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
                    updateBackground(false);
                    setNavigationIcon(getResources().getDrawable(R.drawable.ic_menu));
                    refreshTitleToolbar();
                    setTitle(this.currentTitle);
                    setHeaderDisabled(false);
                    this.optionLayout.setVisibility(View.VISIBLE);
                }
            }
            else if (NavigationDrawerFragment.drawerLayout.isDrawerOpen(Gravity.START))
            {
                NavigationDrawerFragment.drawerLayout.closeDrawer(NavigationDrawerFragment.drawerView);
            }
            else
            {
                NavigationDrawerFragment.drawerLayout.openDrawer(NavigationDrawerFragment.drawerView);
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Drawer selection: position 0 opens MyLocationActivity when online, position 1 jumps to the
     * first address; any other position is ignored.
     */
    @Override
    public void onPositionSelected(int position)
    {
        switch (position)
        {
            case 0:
                if (WeatherFormatter.isNetworkAvailable(this))
                {
                    Intent intent = new Intent(this, MyLocationActivity.class);
                    startActivityForResult(intent, 110);
                    NavigationDrawerFragment.drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
                }
                else showNetworkErrorDialog();
                break;
            case 1:
                this.pager.setCurrentItem(1);
                break;
        }
    }

    public void openMyLocation()
    {
        // Unlike the drawer path, this opens MyLocationActivity without checking the network.
        Intent intent = new Intent(this, MyLocationActivity.class);
        startActivityForResult(intent, 110);
        NavigationDrawerFragment.drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
    }

    public void setHeaderDisabled(boolean disabled)
    {
        if (!disabled)
        {
            // Same effect as setHeaderClickable with the opposite argument.
            this.locationLayout.setClickable(true);
            this.titleToolbarLayout.setClickable(true);
        }
        else
        {
            this.locationLayout.setClickable(false);
            this.titleToolbarLayout.setClickable(false);
        }
    }

    // Moves the ad entry to the end of the list, adding one if missing
    private void addAdEntry(ArrayList<Address> entries)
    {
        // Keeps the advertisement entry last in place. Example: [A, Ad, B] becomes [A, B, Ad], and
        // [A, B] becomes [A, B, Ad] with the localized advertisement label. Only the first ad
        // entry found is moved. A null argument is replaced by a local list the caller never sees.
        Address adViewAddress = null;
        try
        {
            if (entries == null) entries = new ArrayList<>();
            for (int i = 0; i < entries.size(); i++)
            {
                Address entry = entries.get(i);
                if (entry.isAdView())
                {
                    entries.remove(i);
                    adViewAddress = entry;
                    break;
                }
            }
            if (adViewAddress != null) entries.add(adViewAddress);
            else
            {
                entries.add(new Address(getString(R.string.txt_advertisement), true));
            }
        }
        catch (Exception e)
        {
            DebugLog.loge(e);
        }
    }

    @Override
    public void onResult(boolean locked, String source)
    {
        // Called back when the lock state changes elsewhere; only the icon is updated here.
        if (locked) this.lockImage.setImageResource(R.drawable.ic_lock_home);
        else this.lockImage.setImageResource(R.drawable.ic_unlock_home);
    }

    /**
     * Fills the famous-cities store from the Famous_Cities asset on an IO thread if it is empty;
     * the result is ignored and errors are only logged.
     */
    @SuppressLint("CheckResult")
    public void loadFamousCitiesAsync()
    {
        Observable.create(this::loadFamousCities)
            .subscribeOn(io.reactivex.schedulers.Schedulers.io())
            .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
            .subscribe(MainActivity::onCitiesLoaded, MainActivity::logError);
    }

    private void loadFamousCities(ObservableEmitter<Boolean> emitter)
    {
        try
        {
            List<FamousCity> cities = ApplicationModules.getInstance().getFamousCities(this);
            if (cities == null || cities.isEmpty())
            {
                // Seeded only when nothing is stored, so later launches skip reading the asset.
                CityHelper.saveFamousCities(this, WeatherFormatter.loadJsonFromAsset(this, "Famous_Cities"));
            }
            emitter.onNext(true);
        }
        catch (Exception e)
        {
            e.printStackTrace();
            emitter.onError(e);
        }
        emitter.onComplete();
    }

    private static void onCitiesLoaded(Boolean result) {}

    private static void logError(Throwable error)
    {
        DebugLog.loge(error.getMessage());
    }

    /**
     * Records a network failure and hides the rating prompts in the drawer and the pages; nothing
     * shown here sets the flag back to false.
     */
    public void markNetworkFailed()
    {
        this.networkFailed = true;
        if (MainActivity.navigationDrawerFragment != null)
        {
            MainActivity.navigationDrawerFragment.setRateLayoutHidden(true);
        }
        if (this.pagerAdapter != null) this.pagerAdapter.setRateHidden(true);
    }

    /**
     * Opens the radar for the address on screen. It needs a network connection and at least one
     * saved address. The pager position is mapped to a list index; the ad entry is swapped for the
     * first address when there are at least two entries, and an address with no coordinates is
     * given 0,0.
     */
    public void openRadar()
    {
        if (!UtilsLib.isNetworkConnect(this))
        {
            UtilsLib.showToast(this, getString(R.string.network_not_found));
            return;
        }
        boolean noAddress = WeatherFormatter.isEmpty(ApplicationModules.getAddressList(this));
        if (noAddress)
        {
            UtilsLib.showToast(this, R.string.lbl_location_not_found);
            return;
        }
        if (this.pagerAdapter != null)
        {
            try
            {
                // The adapter maps pager positions to list indices; item 1 maps to index 0.
                int currentPosition = this.pagerAdapter.getRealPosition(this.pager.getCurrentItem());
                Address address = this.addressList.get(currentPosition);
                if (address.isAdView() && this.addressList.size() >= 2)
                    address = this.addressList.get(0);
                if (address == null || address.getGeometry() == null || address.getGeometry().getLocation() == null)
                {
                    if (address == null) address = new Address();
                    address.setGeometry(new Geometry(new Location(0.0, 0.0)));
                }
                // RadarActivity receives an address id instead of the address, and returns with
                // code 888.
                String addressId = ApplicationModules.getAddressId(address);
                Intent intent = new Intent(getActivityContext(), RadarActivity.class);
                intent.putExtra("ADDRESS_ID", addressId);
                intent.putExtra("HIDE_RATE", this.networkFailed);
                intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivityForResult(intent, 888);
            }
            catch (Exception e)
            {
                DebugLog.loge(e);
            }
        }
    }

    /**
     * Clicks on the splash and loading overlays are taken here so they never reach the views
     * underneath.
     */
    @OnClick({R.id.progress_loading, R.id.rl_splash})
    void fakeClick() {}

    /**
     * ACTION_TIME_TICK arrives once a minute, and each one goes to the shared ticker.
     */
    public BroadcastReceiver timeTickReceiver = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            SharedState.timeTicker.tick();
        }
    };
}
