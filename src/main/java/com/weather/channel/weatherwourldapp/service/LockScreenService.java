/*
 * Shows a full-screen weather overlay window from a background service, acting as a lock screen.
 * onCreate checks the lock-screen preference and the overlay permission, adds the overlay windows,
 * then reads cached weather for the first saved address on an IO thread and renders it on the main
 * thread. When there is no cache, or a current-location address has no coordinates, it asks for
 * the location or for fresh weather. Those replies come back through onResult, which saves the
 * data before display. Swipes, buttons and a call-related audio focus loss end the service, and
 * onDestroy takes down what onCreate set up. The address and weatherEntity fields are written both
 * from IO-thread work and from main-thread callbacks.
 */
package com.weather.channel.weatherwourldapp.service;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.IBinder;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.daimajia.swipe.SwipeLayout;
import com.utility.DebugLog;
import com.utility.RuntimePermissions;
import com.utility.SharedPreference;
import com.weather.channel.weatherwourldapp.BaseApplication;
import com.weather.channel.weatherwourldapp.MainActivity;
import com.weather.channel.weatherwourldapp.R;
import com.weather.channel.weatherwourldapp.adapters.LockScreenPagerAdapter;
import com.weather.channel.weatherwourldapp.database.ApplicationModules;
import com.weather.channel.weatherwourldapp.database.PreferenceHelper;
import com.weather.channel.weatherwourldapp.helpers.AppLinks;
import com.weather.channel.weatherwourldapp.helpers.AutoStartHelper;
import com.weather.channel.weatherwourldapp.helpers.LocaleHelper;
import com.weather.channel.weatherwourldapp.helpers.NotificationChecker;
import com.weather.channel.weatherwourldapp.helpers.WeatherFormatter;
import com.weather.channel.weatherwourldapp.models.Event;
import com.weather.channel.weatherwourldapp.models.location.Address;
import com.weather.channel.weatherwourldapp.models.weather.WeatherEntity;
import com.weather.channel.weatherwourldapp.network.CurrentLocationRequester;
import com.weather.channel.weatherwourldapp.network.RequestCallback;
import com.weather.channel.weatherwourldapp.network.RequestType;
import com.weather.channel.weatherwourldapp.network.WeatherRequest;
import com.weather.channel.weatherwourldapp.weather.listeners.ViewStateListener;
import com.weather.channel.weatherwourldapp.weather.listeners.ViewToggleListener;
import com.weather.channel.weatherwourldapp.weather.indicator.CirclePageIndicator;
import com.weather.channel.weatherwourldapp.weather.kenburnsview.KenBurnsView;

import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.ThreadMode;
import org.greenrobot.eventbus.Subscribe;

/**
 * Serves as its own listener for network replies, pager and view callbacks and the event bus, so
 * every callback reads and writes this one object's fields.
 */
public class LockScreenService extends Service implements Response.ErrorListener, LockScreenPagerAdapter.LockScreenListener, RequestCallback, ViewToggleListener, ViewStateListener {


    /**
     * Preference key recording that the overlay settings screen was already opened; a stored value
     * of 1 or more means the user was sent there once.
     */
    private final String overlayFlagKey = "FLAG_GRANT_OVERLAY_PERMISSION";
    /**
     * Weather currently shown; it stays null until the cache supplies data, and the error handlers
     * stop the service only while it is still null.
     */
    private WeatherEntity weatherEntity;
    /**
     * Non-null at construction; loadWeatherAsync replaces it with the first saved address, which
     * may be null, and loadWeather checks for that before use.
     */
    private Address address = new Address();
    private WindowManager windowManager;
    private Context context;
    private View lockScreenView;
    /**
     * Zero-sized window added together with the lock screen view in addOverlayViews and removed
     * with it in onDestroy.
     */
    private View dummyView;
    private CirclePageIndicator indicator;
    private KenBurnsView backgroundView;
    private SwipeRefreshLayout refreshLayout;
    private ViewPager viewPager;
    private LockScreenPagerAdapter pagerAdapter;
    private ImageView darkBackground;
    private LinearLayout loadingLayout;
    private SwipeLayout swipeLayout;
    private NotificationChecker notificationChecker;
    private AudioManager audioManager;
    private AudioManager.OnAudioFocusChangeListener focusChangeListener;

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context so strings and layouts loaded by this service use the locale that
        // LocaleHelper applies.
        super.attachBaseContext(LocaleHelper.applyLocale(newBase));
    }

    @Override
    @SuppressLint({"InflateParams", "InlinedApi", "CheckResult"})
    public void onCreate() {
        super.onCreate();
        context = this;

        // When the feature is off, the service ends before any window, subscriber or audio focus
        // is set up.
        if (!PreferenceHelper.isLockScreenEnabled(context)) {
            stopSelf();
            return;
        }

        // Registration happens before the permission check, so it is in place even when stopSelf
        // follows; onDestroy unregisters it.
        org.greenrobot.eventbus.EventBus.getDefault().register(this);
        audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        notificationChecker = new NotificationChecker(context);
        dummyView = new View(this);
        windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        assert inflater != null;
        // Inflated without a parent because it becomes the root of its own overlay window in
        // addOverlayViews.
        lockScreenView = inflater.inflate(R.layout.view_lock_screen, null);
        // When permission is present, checkOverlayPermission also adds the overlay windows, so
        // initViews binds views that are already attached.
        if (checkOverlayPermission()) {
            initViews();
            requestAudioFocus();
            // The cache read runs on an IO thread. Its result is true when weatherEntity is ready
            // and false when a request is needed, and it reaches onWeatherResult on the main
            // thread; any error goes to handleStartupError, which ends the service.
            Observable.create(emitter -> loadWeatherAsync(emitter))
                    .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(
                            value -> onWeatherResult(value),
                            throwable -> handleStartupError(throwable)
                    );
        } else {
            stopSelf();
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Emits true once weatherEntity is filled from the cache. It emits false when a
     * current-location entry lacks coordinates or no cache exists. It emits an error when the list
     * is empty or its first entry is null. Example: a current-location entry with null geometry
     * emits false without reading the cache at all.
     */
    private void loadWeatherAsync(ObservableEmitter emitter) {
        try {
            List<Address> addresses = ApplicationModules.getAddressList(context);
            if (addresses != null && !addresses.isEmpty()) {
                address = addresses.get(0);
                if (address == null) {
                    emitter.onError(new NullPointerException(getString(R.string.lbl_location_not_found)));
                    return;
                }
                if (address.isCurrentAddress && address.getGeometry() == null) {
                    emitter.onNext(false);
                    return;
                }
                weatherEntity = ApplicationModules.getInstance().getWeatherData(context, ApplicationModules.getAddressId(address));

                if (weatherEntity == null) {
                    emitter.onNext(false);
                    return;
                }
                weatherEntity.setAddressFormatted(address.getFormatted_address());
                emitter.onNext(true);
            } else {
                emitter.onError(new NullPointerException(getString(R.string.lbl_location_not_found)));
            }
        } catch (Exception e) {
            DebugLog.loge(e);
            emitter.onError(e);
        } finally {
            // onComplete runs on every path, including after onError; RxJava ignores events that
            // follow a terminal one.
            emitter.onComplete();
        }
    }

    /**
     * On false, loadWeather gets null rather than an entity, so no age check can skip the network
     * request.
     */
    private void onWeatherResult(Object value) {
        DebugLog.loge("");
        if ((boolean) value) {
            showWeather(weatherEntity);
        } else {
            // This is the same test that made loadWeatherAsync emit false, so the location request
            // is made only for a current-location entry without coordinates.
            if (address.isCurrentAddress && address.getGeometry() == null) {
                new CurrentLocationRequester(this).request(context);
            } else {
                loadWeather(null);
            }
        }
    }

    private void handleStartupError(Throwable throwable) {
        DebugLog.loge(throwable.getMessage());
        stopSelf();
    }

    /**
     * The default of 0 means the settings screen has never been opened; checkOverlayPermission
     * stores 1 after opening it.
     */
    private boolean wasOverlayPermissionRequested() {
        return SharedPreference.getInt(context, overlayFlagKey, 0) >= 1;
    }

    /**
     * From Android M on, overlay permission is granted at runtime. Without it, the first call
     * opens the system settings screen and records that it did so. A later call still without
     * permission stores false under KEY_LOCK_SCREEN and broadcasts the unlock action. Both paths
     * return false, and onCreate then stops the service. With permission, or below M, it adds the
     * overlay windows and returns true.
     */
    public boolean checkOverlayPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!RuntimePermissions.checkOverlayPermission(this)) {
                if (wasOverlayPermissionRequested()) {
                    PreferenceHelper.saveBooleanSPR("KEY_LOCK_SCREEN", false, context);
                    if (!AutoStartHelper.isAutoStartEnabled(context)) {
                        PreferenceHelper.saveBooleanSPR("KEY_LOCK_SCREEN", false, context);
                    }
                    sendBroadcast(new Intent("com.weather.channel.weatherwourldapp.weather.unlock"));
                    return false;
                } else {
                    Intent intent = new Intent(android.provider.Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + getPackageName()));
                    // FLAG_ACTIVITY_NEW_TASK is required because the activity is started from a
                    // service context rather than from an activity.
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                    SharedPreference.setInt(context, overlayFlagKey, 1);
                    return false;
                }
            } else {
                addOverlayViews();
                return true;
            }
        } else {
            addOverlayViews();
            return true;
        }
    }

    /**
     * Adds two windows: a zero-size dummy that does not take focus, then the full-screen lock
     * screen view. Before O it uses the system overlay and system alert window types; from O on
     * both use TYPE_APPLICATION_OVERLAY, the overlay type apps may use there. Exceptions from
     * addView are printed and swallowed, so the service keeps running even if no window appeared.
     */
    public void addOverlayViews() {
        if (RuntimePermissions.checkOverlayPermission(this)) {
            DebugLog.loge("");
            try {
                int windowType = WindowManager.LayoutParams.TYPE_SYSTEM_OVERLAY;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    windowType = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;

                }
                WindowManager manager = (WindowManager) getSystemService(WINDOW_SERVICE);
                // FLAG_NOT_FOCUSABLE together with FLAG_NOT_TOUCH_MODAL keeps this window from
                // taking key focus and lets touches outside it pass to the windows below.
                WindowManager.LayoutParams dummyParams = new WindowManager.LayoutParams(0, 0, windowType, (WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL), PixelFormat.TRANSLUCENT);
                assert manager != null;
                manager.addView(dummyView, dummyParams);
                int lockScreenWindowType = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    lockScreenWindowType = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;

                }

                // With flags set to 0, the lock screen window can take focus and receives all
                // touches across the screen.
                WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT, lockScreenWindowType, 0, PixelFormat.TRANSLUCENT);
                manager.addView(lockScreenView, layoutParams);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void requestAudioFocus() {
        // The listener is kept in a field so that onDestroy can pass the same instance to
        // abandonAudioFocus.
        focusChangeListener = focusChange -> onAudioFocusChanged(focusChange);
        // Focus is requested for the voice call stream so that a call's transient focus loss
        // reaches onAudioFocusChanged. The request is transient and lets others duck, so playing
        // music goes on quieter instead of pausing; onDestroy gives the focus back.
        audioManager.requestAudioFocus(focusChangeListener, AudioManager.STREAM_VOICE_CALL, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT_MAY_DUCK);
    }

    /**
     * Only a transient loss acts: it schedules stopIfCallActive 100 ms later on a single-use
     * thread, so the audio mode is read after a short delay rather than at the moment of the
     * change. Every other change is ignored, and a can-duck loss is only logged.
     */
    private void onAudioFocusChanged(int focusChange) {
        switch (focusChange) {
            case AudioManager.AUDIOFOCUS_GAIN:
                break;
            case AudioManager.AUDIOFOCUS_GAIN_TRANSIENT:
                break;
            case AudioManager.AUDIOFOCUS_GAIN_TRANSIENT_MAY_DUCK:
                break;
            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
                DebugLog.loge("onAudioFocusChange AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK");
                break;
            case AudioManager.AUDIOFOCUS_LOSS:
                break;
            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                ScheduledExecutorService executor = Executors.newSingleThreadScheduledExecutor();
                executor.schedule(() -> stopIfCallActive(), 100, TimeUnit.MILLISECONDS);
                // The delayed task still runs; the thread ends after it.
                executor.shutdown();
                break;
        }
    }

    // Stop the lock screen while the phone is ringing or in a call
    private void stopIfCallActive() {
        DebugLog.loge("onAudioFocusChange defer mode = " + audioManager.getMode());
        // Any other mode, such as MODE_NORMAL, leaves the lock screen up; this runs on the
        // executor's thread, not the main thread.
        switch (audioManager.getMode()) {
            case AudioManager.MODE_RINGTONE:
            case AudioManager.MODE_IN_CALL:
                stopSelf();
        }
    }

    /**
     * From O on, a started service is put in the foreground with a notification on each start
     * command; the result returned is the default one from Service.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            startForegroundNotification();
        }
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * Builds an ongoing notification on the weather_lock_screen channel. It creates the channel
     * first, and creating a channel whose id already exists only updates its name and description,
     * so repeated calls add nothing new.
     */
    private void startForegroundNotification() {
        String channelId = "weather_lock_screen";
        final Notification.Builder builder = new Notification.Builder(this, channelId);
        builder.setOngoing(true)
                .setContentTitle(getString(R.string.app_name))
                .setContentText(getString(R.string.txt_lock_screen))
                .setSmallIcon(R.drawable.ic_lock)
                .setCategory(Notification.CATEGORY_SERVICE)
                .setTicker(channelId);
        NotificationChannel notificationChannel = new NotificationChannel(channelId,
                "Lock Screen Service",
                NotificationManager.IMPORTANCE_DEFAULT);
        notificationChannel.setDescription("Lock Screen Service");
        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        assert notificationManager != null;
        notificationManager.createNotificationChannel(notificationChannel);
        // startForeground requires a nonzero notification id.
        startForeground(1338, builder.build());
    }

    /**
     * Binds the inflated views, keeps the loading layout visible until weather is shown, disables
     * pull-to-refresh and sets up swipe-to-close on the swipe layout.
     */
    @SuppressLint({"ClickableViewAccessibility", "InlinedApi"})
    private void initViews() {
        float density = getResources().getDisplayMetrics().density;

        swipeLayout = lockScreenView.findViewById(R.id.view_main_lock_screen);
        refreshLayout = lockScreenView.findViewById(R.id.swipe_refresh_lock_screen);
        viewPager = lockScreenView.findViewById(R.id.viewpager_lock_screen);
        backgroundView = lockScreenView.findViewById(R.id.iv_bg_lock_screen);
        indicator = lockScreenView.findViewById(R.id.indicator_lock);
        darkBackground = lockScreenView.findViewById(R.id.iv_dark_background);
        loadingLayout = lockScreenView.findViewById(R.id.ll_preparing_data);
        loadingLayout.setVisibility(View.VISIBLE);

        // Converts a 5 dp radius to pixels; on a screen with density 3 this gives 15 px.
        indicator.setRadius(5 * density);

        // The refresh gesture stays disabled here, while refreshWeather is still registered as its
        // listener.
        refreshLayout.setEnabled(false);
        refreshLayout.setOnRefreshListener(this::refreshWeather);
        // Consuming every touch keeps taps on the indicator from switching pages.
        indicator.setOnTouchListener((v, event) -> true);
        // Page 0 is shown first, so dragging starts from the left edge; onPageSelected changes the
        // edge as the page changes.
        setupRightSwipe();
        updateDarkBackground();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            // Immersive sticky mode hides the navigation bar and lays the view out behind the
            // system bars; a swipe from the edge shows the bars only for a moment.
            lockScreenView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        }
        swipeLayout.addSwipeListener(new SwipeLayout.SwipeListener() {
            @Override
            public void onStartOpen(SwipeLayout layout) {

            }

            @Override
            public void onHandRelease(SwipeLayout layout, float leftOffset, float topOffset) {
            }

            @Override
            public void onOpen(SwipeLayout layout) {
                // Completing this swipe closes the lock screen through onCloseRequested.
                onCloseRequested();
            }

            @Override
            public void onStartClose(SwipeLayout layout) {

            }

            @Override
            public void onClose(SwipeLayout layout) {
                // Restores full opacity when the pulled panel snaps back.
                viewPager.setAlpha(1.0f);
            }

            @Override
            public void onUpdate(SwipeLayout layout, int leftOffset, int topOffset) {
                // Fades the pager as the drag goes on: an offset of 0 gives alpha 1, 150 px gives
                // 0.5 and 300 px gives 0.
                viewPager.setAlpha((300 - (float) Math.abs(leftOffset)) / 300);
            }
        });
    }

    /**
     * Passes the current entity so that loadWeather can skip the request while the data is still
     * fresh.
     */
    private void refreshWeather() {
        loadWeather(weatherEntity);
    }

    /**
     * The dark overlay is shown only when KEY_DARK_BACKGROUND_ENABLE is true, and it is hidden
     * when the key is absent.
     */
    public void updateDarkBackground() {
        if (!SharedPreference.getBoolean(context, "KEY_DARK_BACKGROUND_ENABLE", false)) {
            darkBackground.setVisibility(View.GONE);
        } else {
            darkBackground.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Enables only a drag from the left edge, registering img_background as the drag view for that
     * edge; a finished drag opens the layout and closes the lock screen.
     */
    private void setupRightSwipe() {
        swipeLayout.setShowMode(SwipeLayout.ShowMode.PullOut);
        swipeLayout.addDrag(SwipeLayout.DragEdge.Left, swipeLayout.findViewById(R.id.img_background));
        swipeLayout.setLeftSwipeEnabled(true);
        swipeLayout.setRightSwipeEnabled(false);
        swipeLayout.setBottomSwipeEnabled(false);
        swipeLayout.setTopSwipeEnabled(false);
    }

    /**
     * Mirror of setupRightSwipe for page 1, where only a drag from the right edge is enabled.
     */
    private void setupLeftSwipe() {
        swipeLayout.setShowMode(SwipeLayout.ShowMode.PullOut);
        swipeLayout.addDrag(SwipeLayout.DragEdge.Right, swipeLayout.findViewById(R.id.img_background));
        swipeLayout.setLeftSwipeEnabled(false);
        swipeLayout.setRightSwipeEnabled(true);
        swipeLayout.setTopSwipeEnabled(false);
        swipeLayout.setBottomSwipeEnabled(false);
    }

    /**
     * Stops the swipe layout from taking over horizontal moves made on the hourly list, so the
     * list can scroll.
     */
    @Override
    public void onHourListTouched() {
        if (swipeLayout != null) {
            DebugLog.loge("");
            swipeLayout.requestDisallowInterceptTouchEvent(true);
        }
    }

    /**
     * Pages beyond index 1 keep whichever drag edge was set last.
     */
    private void onPageSelected() {
        if (viewPager.getCurrentItem() == 0) {
            setupRightSwipe();
        } else if (viewPager.getCurrentItem() == 1) {
            setupLeftSwipe();
        }
    }

    /**
     * Returns without a request when the address, its geometry or its location is missing.
     * Example: an entity updated 10 minutes ago gives a diff of 600000 ms, below 900000, so only
     * the refresh spinner is stopped. A null entity forces the request whatever the diff is.
     */
    private void loadWeather(WeatherEntity weatherEntity) {
        if (address == null || address.getGeometry() == null || address.getGeometry().getLocation() == null) {
            return;
        }
        double latitude = address.getGeometry().getLocation().getLat();
        double longitude = address.getGeometry().getLocation().getLng();
        long diff = System.currentTimeMillis() - (weatherEntity != null ? weatherEntity.getUpdatedTime() : 0);
        // Cached data younger than 15 minutes is not requested again
        if (weatherEntity == null || (diff >= 900000L)) {
            // The reply arrives in onResult as WEATHER_REQUEST.
            new WeatherRequest(RequestType.WEATHER_REQUEST, this).requestWeather(latitude, longitude, 0);
        } else {
            refreshLayout.setRefreshing(false);
        }
    }

    /**
     * With data, it hides the loading layout, sets the background from the current icon and builds
     * the adapter on the first call only; later calls reuse that adapter and just notify it. With
     * null data and no adapter yet, it builds an adapter without data. The page change listener is
     * set again on every call.
     */
    private void showWeather(WeatherEntity weatherEntity) {
        if (weatherEntity != null) {
            loadingLayout.setVisibility(View.GONE);
            backgroundView.setImageResource(WeatherFormatter.getBackgroundRes(weatherEntity.getCurrently().getIcon()));
            String address = weatherEntity.getAddressFormatted();
            if (pagerAdapter == null) {
                pagerAdapter = new LockScreenPagerAdapter(this, weatherEntity, address, this, this, this, notificationChecker, viewPager);
                viewPager.setAdapter(pagerAdapter);
                indicator.setViewPager(viewPager);
            }

        } else if (pagerAdapter == null) {
            pagerAdapter = new LockScreenPagerAdapter(this, null, null, this, this, this, notificationChecker, viewPager);
            viewPager.setAdapter(pagerAdapter);
            indicator.setViewPager(viewPager);
        }
        pagerAdapter.notifyDataSetChanged();
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                LockScreenService.this.onPageSelected();
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(Event event) {
        // Acts only while current-location tracking is enabled; it swaps the address used by later
        // requests and updates the shown address text without fetching new weather.
        if (event == Event.CURRENT_ADDRESS_CHANGED && WeatherFormatter.isCurrentLocationEnabled(context)) {
            Address currentAddress = ApplicationModules.getCurrentAddress(context);
            if (currentAddress != null) {
                address = currentAddress;
                if (pagerAdapter != null) {
                    pagerAdapter.showAddress(address.getFormatted_address());
                }
            }
        }
    }

    /**
     * Every handled button closes the lock screen, except tvDoneLock while KEY_LOCK_SCREEN still
     * reads true. The camera button launches the app when it is not running, or starts
     * MainActivity when the app runs but is not active. Share and rate close the screen first and
     * then open their target through the service context.
     */
    @Override
    public void onViewToggled(View view, boolean show) {
        switch (view.getId()) {
            case R.id.iv_unlock: {
                stopSelf();
                onDestroy();
                break;
            }
            case R.id.iv_camera_lock: {
                if (!WeatherFormatter.isAppRunning(context, "com.weather.channel.weatherwourldapp")) {
                    Intent launchIntent = getPackageManager().getLaunchIntentForPackage("com.weather.channel.weatherwourldapp");
                    if (launchIntent != null) {
                        launchIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(launchIntent);
                    }
                } else if (!BaseApplication.isActive()) {
                    Intent intent = new Intent(this, MainActivity.class);
                    // NEW_TASK with CLEAR_TASK clears any existing task for the activity and
                    // starts MainActivity fresh in it.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(intent);
                }
                stopSelf();
                onDestroy();
                break;
            }
            case R.id.iv_share_details_lock: {
                stopSelf();
                onDestroy();
                AppLinks.shareApp(context);
                break;
            }
            case R.id.iv_rate_details_lock: {
                stopSelf();
                onDestroy();
                AppLinks.openPlayStore(context);
                break;
            }
            case R.id.tvDoneLock: {
                // Done closes the screen and broadcasts the unlock action only when
                // KEY_LOCK_SCREEN reads false; otherwise the tap does nothing.
                if (!PreferenceHelper.getBooleanSPR("KEY_LOCK_SCREEN", context)) {
                    stopSelf();
                    onDestroy();
                    sendBroadcast(new Intent("com.weather.channel.weatherwourldapp.weather.unlock"));
                }
            }
        }
    }

    /**
     * Undoes what onCreate set up: removes the windows, unregisters from the event bus, calls
     * unregisterTimeTick on the adapter and gives up audio focus.
     */
    @Override
    public void onDestroy() {
        DebugLog.loge("LockScreenService destroy");
        org.greenrobot.eventbus.EventBus.getDefault().unregister(this);
        try {
            // The views are only attached when the overlay was added. removeView can also run again,
            // because callers invoke onDestroy directly after stopSelf, so its failure is caught.
            if (lockScreenView != null && windowManager != null) {
                windowManager.removeView(lockScreenView);
                windowManager.removeView(dummyView);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (pagerAdapter != null) {
            pagerAdapter.unregisterTimeTick();
        }
        // focusChangeListener is set only when the permission check passed, so focus is given back
        // only when it was requested.
        if (focusChangeListener != null) {
            audioManager.abandonAudioFocus(focusChangeListener);
        }

        super.onDestroy();
    }

    /**
     * WEATHER_REQUEST replies are parsed and saved on an IO thread and then shown on the main
     * thread. CURRENT_LOCATION_IP replies are decoded with Gson into a latitude and longitude,
     * stored as the address geometry, and loadWeather then requests weather for them.
     */
    @Override
    @SuppressLint("CheckResult")
    public void onResult(RequestType requestType, final String response, String extra) {
        DebugLog.loge(requestType);
        if (requestType.equals(RequestType.WEATHER_REQUEST)) {
            refreshLayout.setRefreshing(false);
            Observable.create(emitter -> saveWeatherResponse(response, emitter))
                    .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(
                            value -> handleWeatherValue(value),
                            throwable -> handleWeatherError(throwable)
                    );
        } else if (requestType.equals(RequestType.CURRENT_LOCATION_IP)) {
            com.weather.channel.weatherwourldapp.models.LocationNetwork locationModel = new com.google.gson.Gson().fromJson(response, com.weather.channel.weatherwourldapp.models.LocationNetwork.class);
            address.setGeometry(new com.weather.channel.weatherwourldapp.models.location.Geometry(new com.weather.channel.weatherwourldapp.models.location.Location(locationModel.getLatitude(), locationModel.getLongitude())));
            loadWeather(weatherEntity);
        }
    }

    /**
     * Stamps the parsed entity with the current time and caches it under the address id when an
     * address exists, but emits the entity either way. RxJava 2 turns a null passed to onNext into
     * a NullPointerException error, which reaches handleWeatherError.
     */
    private void saveWeatherResponse(String response, ObservableEmitter emitter) {
        try {
            WeatherEntity data = WeatherFormatter.parseWeatherEntity(response);
            if (data != null) {
                data.setUpdatedTime(System.currentTimeMillis());
                if (address != null) {
                    data.setAddressFormatted(address.getFormatted_address());
                    ApplicationModules.getInstance().saveWeatherData(this, ApplicationModules.getAddressId(address), data);
                }
            }
            emitter.onNext(data);
        } catch (Exception e) {
            DebugLog.loge(e);
            emitter.onError(e);
        }
        emitter.onComplete();
    }

    /**
     * The local variable shadows the field, so the field keeps its earlier value while the new
     * data is displayed.
     */
    private void handleWeatherValue(Object value) {
        if (value != null) {
            WeatherEntity weatherEntity = (WeatherEntity) value;
            showWeather(weatherEntity);
        } else if (this.weatherEntity == null) {
            stopSelf();
        }
    }

    /**
     * Keeps the lock screen up with the older data if any was loaded, and ends it only when
     * nothing was ever loaded.
     */
    private void handleWeatherError(Throwable throwable) {
        if (weatherEntity == null) {
            stopSelf();
        }
        DebugLog.loge(throwable.getMessage());
    }

    /**
     * Stops the refresh spinner and ends the service if no weather was ever loaded; otherwise it
     * keeps the screen and asks the adapter to hide its rate button.
     */
    @Override
    public void onErrorResponse(VolleyError error) {
        refreshLayout.setRefreshing(false);
        if (weatherEntity == null) {
            stopSelf();
        } else if (pagerAdapter != null) {
            pagerAdapter.hideRateButton();
        }
    }

    /**
     * Failure reported through the request callback; it is handled the same way as a Volley error
     * response.
     */
    @Override
    public void onError(RequestType requestType, int code, String message) {
        DebugLog.loge(requestType);
        refreshLayout.setRefreshing(false);
        if (weatherEntity == null) {
            stopSelf();
        } else if (pagerAdapter != null) {
            pagerAdapter.hideRateButton();
        }
    }

    /**
     * Lets the unlock bar keep its drag instead of the pager claiming it as a page swipe.
     */
    @Override
    public void onUnlockBarTouched() {
        viewPager.requestDisallowInterceptTouchEvent(true);
    }

    /**
     * Same closing path that the finished unlock swipe triggers from the swipe listener.
     */
    @Override
    public void onCloseRequested() {
        stopSelf();
        onDestroy();
    }
}
