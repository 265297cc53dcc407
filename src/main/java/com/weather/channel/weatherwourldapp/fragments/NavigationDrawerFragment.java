/*
 * Runs the app's side navigation drawer. It inflates the drawer layout, wires its rows to
 * navigation, sharing, settings and dialog actions, and keeps five switches (lock screen, daily
 * notification, ongoing notification, daily news, dark background) in step with stored
 * preferences. A tap goes from onClick or a switch's change listener into a handler that writes
 * preferences, starts or stops services, and reports back to MainActivity or the result listener.
 * setChecked calls made from code also fire those listeners, so the suppressToggleEvents and
 * initializing flags decide which changes count as user actions. The host must be a MainActivity
 * that implements NavigationCallbacks, and setUp must run to connect the DrawerLayout and toolbar
 * toggle, which are kept in static fields.
 */
package com.weather.channel.weatherwourldapp.fragments;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.Toolbar;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.utility.DebugLog;
import com.utility.SharedPreference;
import com.weather.channel.weatherwourldapp.FeatureFlags;
import com.weather.channel.weatherwourldapp.MainActivity;
import com.weather.channel.weatherwourldapp.R;
import com.weather.channel.weatherwourldapp.database.PreferenceHelper;
import com.weather.channel.weatherwourldapp.helpers.AppLinks;
import com.weather.channel.weatherwourldapp.helpers.AutoStartHelper;
import com.weather.channel.weatherwourldapp.helpers.LocaleHelper;
import com.weather.channel.weatherwourldapp.helpers.NotificationHelper;
import com.weather.channel.weatherwourldapp.helpers.NotificationChecker;
import com.weather.channel.weatherwourldapp.helpers.WeatherFormatter;
import com.weather.channel.weatherwourldapp.models.Event;
import com.weather.channel.weatherwourldapp.network.HttpFetcher;
import com.weather.channel.weatherwourldapp.news.NewsManager;
import com.weather.channel.weatherwourldapp.job.BatteryOptimizationHelper;
import com.weather.channel.weatherwourldapp.service.ServiceLockScreen;
import com.weather.channel.weatherwourldapp.weather.listeners.ResultListener;
import com.weather.channel.weatherwourldapp.widget_guide.AppWidgetsGuideActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Objects;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class NavigationDrawerFragment extends WeatherFragment implements View.OnClickListener, ResultListener {
    /**
     * Bundle key for selectedPosition. onSaveInstanceState writes it and onCreate reads it back.
     */
    private static final String STATE_SELECTED_POSITION = "selected_navigation_drawer_position";
    /**
     * Default SharedPreferences key that records the drawer has been opened at least once.
     */
    private static final String PREF_USER_LEARNED_DRAWER = "navigation_drawer_learned";
    /**
     * Static, so every instance shares it and it outlives this fragment. setUp sets it, and
     * closeDrawer and selectPosition read it.
     */
    public static View drawerView;
    /**
     * Null until setUp runs. The location row's click handler calls setDrawerLockMode on it
     * directly, so setUp must have run before that row can be tapped.
     */
    public static DrawerLayout drawerLayout;
    /**
     * Built in setUp. onOptionsItemSelected dereferences it, so setUp must run before any menu
     * item reaches this fragment.
     */
    private static ActionBarDrawerToggle drawerToggle;
    @BindView(R.id.ll_auto_start_manager)
    LinearLayout llAutoStartManager;
    /**
     * Bound by ButterKnife in onCreateView. setupViews hides it, and only showAutoStartManager
     * makes it visible again.
     */
    @BindView(R.id.rl_auto_start_manager)
    RelativeLayout rlAutoStartManager;
    /**
     * Loaded from default preferences in onCreate and set to true the first time the drawer opens.
     */
    private boolean drawerLearned;
    /**
     * Cast from getActivity() in onCreate. It registers and unregisters the unlock receiver and
     * gets this fragment as its lock state listener.
     */
    private MainActivity mainActivity;
    /**
     * The host activity, cast in onAttach and cleared in onDetach. selectPosition forwards each
     * chosen position to it.
     */
    private NavigationCallbacks navigationCallbacks;
    /**
     * Receives LOCK_SETTINGS results when the lock screen is switched on or off.
     */
    private ResultListener resultListener;
    /**
     * Defaults to 1, the position the home row selects. onCreate overwrites it from the saved
     * Bundle when one exists.
     */
    private int selectedPosition = 1;
    private ToggleButton lockScreenToggle;
    private ToggleButton dailyNotificationToggle;
    private ToggleButton ongoingNotificationToggle;
    private ToggleButton dailyNewsToggle;
    private ToggleButton darkBackgroundToggle;
    private View rootView;
    private NotificationChecker notificationChecker;
    /**
     * Holds the source string from the latest onResult call.
     */
    private String pendingSource;
    // Ignores ongoing notification toggle events until the views have settled
    private boolean initializing = true;
    /**
     * Kept as a field so setRateLayoutHidden can change its visibility after setupViews.
     */
    private LinearLayout rateLayout;
    /**
     * Hidden by hideFullVersionIfPurchased when FeatureFlags.purchased is true.
     */
    private View fullVersionLayout;
    /**
     * Must be called before the lock screen switch is used. toggleLockScreen and the off dialog's
     * turn-off button both call this listener directly.
     */
    public void setResultListener(ResultListener resultListener) {
        this.resultListener = resultListener;
    }

    @Override
    public void onResume() {
        super.onResume();
        suppressToggleEvents = true;
        // The daily setting is stored as a string. parseBoolean gives true only for "true"
        // ignoring case, and false for anything else, including null.
        dailyNotificationToggle.setChecked(Boolean.parseBoolean(PreferenceHelper.getStringKey("KEY_DAILY_NOTIFICATION", getActivity())));
        ongoingNotificationToggle.setChecked(PreferenceHelper.getBooleanSPR("KEY_NOTIFICATION_ONGOING", getActivity()));
        lockScreenToggle.setChecked(PreferenceHelper.getBooleanSPR("KEY_LOCK_SCREEN", getActivity()));
        dailyNewsToggle.setChecked(NewsManager.isNewsEnabled(getContext()));
        darkBackgroundToggle.setChecked(SharedPreference.getBoolean(getContext(), "KEY_DARK_BACKGROUND_ENABLE", false));
        // Also cleared here because toggleLockScreen clears the flag only when it actually fires,
        // and it does not fire when the state did not change.
        suppressToggleEvents = false;
    }

    // Set when the lock screen toggle is changed from code, so its listener skips that change
    private boolean suppressToggleEvents = false;

    /**
     * Held in a field so that onDestroy can unregister the same instance.
     */
    private BroadcastReceiver unlockReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Keeps toggleLockScreen from acting on the state change below, and is cleared after it
            // in case the state did not change. A daily alarm change still goes through
            // toggleDailyNotification.
            suppressToggleEvents = true;
            lockScreenToggle.setChecked(PreferenceHelper.getBooleanSPR("KEY_LOCK_SCREEN", getActivity()));
            suppressToggleEvents = false;
            dailyNotificationToggle.setChecked(Boolean.parseBoolean(PreferenceHelper.getStringKey("KEY_DAILY_NOTIFICATION", getActivity())));
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        notificationChecker = new NotificationChecker(getContext());
        drawerLearned = PreferenceManager.getDefaultSharedPreferences(getActivity()).getBoolean(PREF_USER_LEARNED_DRAWER, false);

        if (savedInstanceState != null) {
            // Restores the value onSaveInstanceState wrote, so a recreated fragment keeps its
            // selected row.
            selectedPosition = savedInstanceState.getInt(STATE_SELECTED_POSITION);
        }

        // Throws ClassCastException if the host is not a MainActivity. onAttach has already
        // checked NavigationCallbacks.
        mainActivity = (MainActivity) getActivity();
        // Registered here and unregistered in onDestroy. The two must stay paired, because unregistering
        // a receiver that is not registered throws IllegalArgumentException.
        mainActivity.registerReceiver(unlockReceiver, new IntentFilter("com.weather.channel.weatherwourldapp.weather.unlock"));
        setHasOptionsMenu(true);
        // Subscribes onMessageEvent. It pairs with unregister in onDestroy, because EventBus
        // rejects a second registration of the same subscriber.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        mainActivity.unregisterReceiver(unlockReceiver);
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(Event event) {
        if (event == Event.WEATHER_NEWS_STATUS_CHANGED && dailyNewsToggle != null) {
            dailyNewsToggle.setChecked(NewsManager.isNewsEnabled(getContext()));
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(STATE_SELECTED_POSITION, selectedPosition);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_navigation_drawer, container, false);
        // Stored so onDestroyView can release the bound views.
        unbinder = ButterKnife.bind(this, rootView);
        setHasOptionsMenu(true);
        setupViews();
        // mainActivity is assigned in onCreate, which has to have run before this point.
        mainActivity.setLockStateListener(this);
        return rootView;
    }

    @SuppressLint("ObsoleteSdkInt")
    public void setupViews() {
        TextView tvVersion = rootView.findViewById(R.id.tv_version);
        // A failed version lookup is swallowed, and the label keeps the text from the layout.
        try {
            PackageInfo packageInfo = getContext().getPackageManager().getPackageInfo(getContext().getPackageName(), 0);
            tvVersion.setText(getResources().getString(R.string.app_version) + " " + packageInfo.versionName);
        } catch (Exception e) {

        }
        LinearLayout llNavigation = rootView.findViewById(R.id.llNavigation);
        LinearLayout llHome = rootView.findViewById(R.id.llHome);
        LinearLayout llShare = rootView.findViewById(R.id.llShare);
        LinearLayout llReport = rootView.findViewById(R.id.ll_report_problem);
        LinearLayout llMoreApp = rootView.findViewById(R.id.llMoreApp);
        LinearLayout llLocation = rootView.findViewById(R.id.llLocation);
        LinearLayout llFullVersion = rootView.findViewById(R.id.ll_get_full_version);
        LinearLayout llWeatherRadar = rootView.findViewById(R.id.llWeatherRadar);
        LinearLayout llWeatherWidgets = rootView.findViewById(R.id.ll_weather_widgets);
        LinearLayout llUnitSettings = rootView.findViewById(R.id.ll_unit_settings);
        LinearLayout llLanguageSettings = rootView.findViewById(R.id.ll_languages_settings);
        rateLayout = rootView.findViewById(R.id.llRate);
        // The dark background row is hidden, but its switch is still found and wired below, so
        // onResume keeps syncing it.
        rootView.findViewById(R.id.rl_dark_background).setVisibility(View.GONE);
        rlAutoStartManager.setVisibility(View.GONE);
        fullVersionLayout = rootView.findViewById(R.id.rl_get_full_version);
        lockScreenToggle = rootView.findViewById(R.id.tg_lock_screen);
        dailyNotificationToggle = rootView.findViewById(R.id.tg_alarm);
        ongoingNotificationToggle = rootView.findViewById(R.id.tg_notifi_ongoing);
        dailyNewsToggle = rootView.findViewById(R.id.tg_daily_weather_news);
        darkBackgroundToggle = rootView.findViewById(R.id.tg_dark_background);

        // The radar row is hidden below Android 5.0 (API 21).
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            llWeatherRadar.setVisibility(View.GONE);
        }

        llLocation.setOnClickListener(this);
        llNavigation.setOnClickListener(this);
        llHome.setOnClickListener(this);
        llShare.setOnClickListener(this);
        llReport.setOnClickListener(this);
        rateLayout.setOnClickListener(this);
        llMoreApp.setOnClickListener(this);
        llFullVersion.setOnClickListener(this);
        llWeatherRadar.setOnClickListener(this);
        llWeatherWidgets.setOnClickListener(this);
        llUnitSettings.setOnClickListener(this);
        llLanguageSettings.setOnClickListener(this);
        rootView.findViewById(R.id.iv_auto_start_description).setOnClickListener(this);

        // The checked state set here is overwritten two lines below by the stored value. Only the
        // daily switch's clickability lasts, so with system notifications off the user cannot flip
        // that switch.
        if (notificationChecker.areNotificationsEnabled()) {
            dailyNotificationToggle.setClickable(true);
            ongoingNotificationToggle.setChecked(true);
        } else {
            dailyNotificationToggle.setClickable(false);
            ongoingNotificationToggle.setChecked(false);
        }
        dailyNotificationToggle.setChecked(Boolean.parseBoolean(PreferenceHelper.getStringKey("KEY_DAILY_NOTIFICATION", getActivity())));
        ongoingNotificationToggle.setChecked(PreferenceHelper.getBooleanSPR("KEY_NOTIFICATION_ONGOING", getActivity()));
        lockScreenToggle.setChecked(PreferenceHelper.getBooleanSPR("KEY_LOCK_SCREEN", getActivity()));

        // Listeners are attached only after the stored states are applied, so the setChecked calls
        // above trigger no handler.
        lockScreenToggle.setOnCheckedChangeListener((buttonView, isChecked) -> toggleLockScreen(buttonView, isChecked));
        dailyNotificationToggle.setOnCheckedChangeListener((buttonView, isChecked) -> toggleDailyNotification(buttonView, isChecked));
        ongoingNotificationToggle.setOnCheckedChangeListener((buttonView, isChecked) -> toggleOngoingNotification(buttonView, isChecked));
        dailyNewsToggle.setOnCheckedChangeListener((buttonView, isChecked) -> toggleDailyNews(buttonView, isChecked));
        darkBackgroundToggle.setOnCheckedChangeListener((buttonView, isChecked) -> toggleDarkBackground(buttonView, isChecked));
        hideFullVersionIfPurchased();

        // One second later initializing is cleared, and only then do ongoing notification changes
        // take effect. The Handler is created on the main thread, so the task runs there.
        new Handler().postDelayed(() -> disableInitializing(), 1000);
    }

    /**
     * Turning the lock screen off asks for confirmation first. Turning it on needs overlay
     * permission. With permission it saves the preference, notifies resultListener and starts the
     * service. Without it, it sets the flag and requests permission. The switch stays checked
     * until onResume reloads the stored false value, and the flag then swallows that change
     * instead of opening the off dialog.
     */
    private void toggleLockScreen(CompoundButton compoundButton, boolean isChecked) {
        // The flag is one-shot: the first change it swallows also clears it.
        if (suppressToggleEvents) {
            suppressToggleEvents = false;
            return;
        }
        if (!isChecked) {
            showLockScreenOffDialog();
        } else {
            if (WeatherFormatter.hasOverlayPermission(getActivity())) {
                PreferenceHelper.saveBooleanSPR("KEY_LOCK_SCREEN", true, getActivity());
                // resultListener comes from setResultListener and must be set before the toggle is
                // switched on.
                resultListener.onResult(true, "LOCK_SETTINGS");
                startLockScreenService();
            } else {
                suppressToggleEvents = true;
                WeatherFormatter.requestOverlayPermission(getActivity());
            }
        }
        ((MainActivity) getContext()).checkAutoStartManager();
    }

    /**
     * Schedules or cancels the daily alarm and stores the choice as the string that onResume and
     * setupViews parse. If system notifications are off, only a toast appears: the switch keeps
     * its new state and nothing is saved.
     */
    private void toggleDailyNotification(CompoundButton compoundButton, boolean isChecked) {
        if (notificationChecker.areNotificationsEnabled()) {
            if (isChecked) {
                NotificationHelper.scheduleDailyNotification(getContext());
                PreferenceHelper.saveStringSPR("KEY_DAILY_NOTIFICATION", "true", getActivity());
            } else {
                NotificationHelper.cancelDailyNotification(getContext());
                PreferenceHelper.saveStringSPR("KEY_DAILY_NOTIFICATION", "false", getActivity());
            }
            ((MainActivity) getContext()).checkAutoStartManager();
        } else {
            Toast.makeText(getActivity(), R.string.txt_enable_notification, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * When the switch is turned on, it first requests an exemption from battery optimization if
     * the app does not already have one, then shows the notification and saves true. When it is
     * turned off, it cancels the notification and saves false. If system notifications are off, it
     * only shows a toast and leaves the switch as it is.
     */
    private void toggleOngoingNotification(CompoundButton buttonView, boolean isChecked) {
        // Any change in the first second after setupViews, including state restored by onResume, is
        // ignored. No notification is shown or cancelled and nothing is saved.
        if (initializing) return;
        if (notificationChecker.areNotificationsEnabled()) {
            if (isChecked) {
                if (!WeatherFormatter.isBatteryOptimizationIgnored(getContext())) {
                    BatteryOptimizationHelper.requestIgnoreBatteryOptimization();
                }
                NotificationHelper.showOngoingNotification(getContext());
                PreferenceHelper.saveBooleanSPR("KEY_NOTIFICATION_ONGOING", true, getActivity());
            } else {
                NotificationHelper.cancelOngoingNotification(getContext());
                PreferenceHelper.saveBooleanSPR("KEY_NOTIFICATION_ONGOING", false, getActivity());
            }
            ((MainActivity) getContext()).checkAutoStartManager();
        } else {
            Toast.makeText(getActivity(), R.string.txt_enable_notification, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Turning on enables news and shows the permission dialog only when news was off, so a
     * repeated on event does nothing. Turning off while MainActivity's openSettingsRequested is
     * set disables news without asking and clears that flag. Otherwise the turn-off dialog
     * decides.
     */
    private void toggleDailyNews(CompoundButton buttonView, boolean isChecked) {
        if (isChecked) {
            if (!NewsManager.isNewsEnabled(getContext())) {
                NewsManager.setNewsEnabled(getContext(), true);
                ((MainActivity) getContext()).showNewsPermissionDialog(false);
            }
        } else {
            if (NewsManager.isNewsEnabled(getContext())) {
                if (((MainActivity) getContext()).openSettingsRequested) {
                    NewsManager.setNewsEnabled(getContext(), false);
                    // This setChecked calls toggleDailyNews again with false, but news is already
                    // disabled, so that call does nothing.
                    dailyNewsToggle.setChecked(false);
                    ((MainActivity) getContext()).openSettingsRequested = false;
                    return;
                }
                showNewsTurnOffDialog();
            }
        }
    }

    /**
     * Both branches post the same event. Only the stored value differs, and it is written before
     * the post.
     */
    private void toggleDarkBackground(CompoundButton buttonView, boolean isChecked) {
        if (isChecked) {
            SharedPreference.setBoolean(getContext(), "KEY_DARK_BACKGROUND_ENABLE", true);
            EventBus.getDefault().post(Event.DARK_BACKGROUND_ENABLE);
        } else {
            SharedPreference.setBoolean(getContext(), "KEY_DARK_BACKGROUND_ENABLE", false);
            EventBus.getDefault().post(Event.DARK_BACKGROUND_ENABLE);
        }
        WeatherFormatter.refreshWidgets(getContext());
    }

    /**
     * Posted from setupViews to run one second after the switches are set.
     */
    private void disableInitializing() {
        initializing = false;
    }

    public void showAutoStartManager() {
        // The null check covers calls made before onCreateView has bound the view.
        if (rlAutoStartManager != null) {
            rlAutoStartManager.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Hides the auto-start row only when none of the four background settings holds: battery
     * optimization exemption, auto start, background access and power saver disabled. If any one
     * of them holds, the row is left as it is.
     */
    public void hideAutoStartManagerIfUnused() {
        if (WeatherFormatter.isBatteryOptimizationIgnored(getContext())
                || AutoStartHelper.isAutoStartEnabled(getContext())
                || WeatherFormatter.isBackgroundAccessAllowed(getContext())
                || WeatherFormatter.isPowerSaverDisabled(getContext())) {
            DebugLog.loge("RETURN when has at less one background running function have enabled");

            return;
        }
        if (rlAutoStartManager != null) {

            rlAutoStartManager.setVisibility(View.GONE);
        }
    }

    public void setRateLayoutHidden(boolean isHidden) {
        // Does nothing before setupViews has found the rate row.
        if (rateLayout != null) {
            if (isHidden) {
                rateLayout.setVisibility(View.GONE);
            } else {
                rateLayout.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Checks the switch again first, so it stays on while the dialog is open. That setChecked
     * calls toggleDailyNews with true while news is still enabled, which does nothing. Turn off is
     * the negative button and Keep is the positive one. Keep or dismissing the dialog leaves both
     * the switch and the setting on.
     */
    public void showNewsTurnOffDialog() {
        dailyNewsToggle.setChecked(true);

        new MaterialDialog.Builder(getContext())
                .title(R.string.lbl_daily_weather_news)
                .content(R.string.lbl_confirm_turn_off_weather_news)
                .negativeText(R.string.txt_turn_off).onNegative((dialog, which) -> onNewsTurnOffConfirmed(dialog, which))
                .positiveText(R.string.txt_keep).build().show();
    }

    /**
     * Disables news before unchecking, so the change listener finds news already off and does not
     * open the dialog again.
     */
    private void onNewsTurnOffConfirmed(MaterialDialog dialog, DialogAction which) {
        NewsManager.setNewsEnabled(getContext(), false);
        dailyNewsToggle.setChecked(false);
    }

    public void hideFullVersionIfPurchased() {
        // Reads the flag at call time. Once hidden, the row is never shown again by this code.
        if (FeatureFlags.purchased) {
            fullVersionLayout.setVisibility(View.GONE);
        }
    }
    private void startLockScreenService() {
        Toast.makeText(getContext(), R.string.msg_lock_screen_on, Toast.LENGTH_LONG).show();
        getActivity().startService(new Intent(getActivity(), ServiceLockScreen.class));
    }

    /**
     * Back presses and outside taps cannot dismiss the dialog, so one of the two buttons always
     * decides. Turn off stops the service, stores false, reports false to resultListener and
     * rechecks the auto-start manager.
     */
    private void showLockScreenOffDialog() {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getContext());
        alertDialogBuilder.setMessage(R.string.txt_off_lock_screen);
        alertDialogBuilder.setPositiveButton(getContext().getString(R.string.txt_turn_off), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                getActivity().stopService(new Intent(getActivity(), ServiceLockScreen.class));
                PreferenceHelper.saveBooleanSPR("KEY_LOCK_SCREEN", false, getActivity());
                resultListener.onResult(false, "LOCK_SETTINGS");
                ((MainActivity) getContext()).checkAutoStartManager();
            }
        });
        alertDialogBuilder.setNegativeButton(getContext().getString(R.string.txt_keep), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // Putting the toggle back on must not count as a new enable request, which would
                // save the preference, call resultListener and start the service again.
                suppressToggleEvents = true;
                lockScreenToggle.setChecked(true);
            }
        });
        alertDialogBuilder.setCancelable(false);
        alertDialogBuilder.show();
    }

    /**
     * Any fragment tagged "dialog" is removed in the same transaction. The transaction also joins
     * the back stack, so Back undoes it. The dialog is shown with that transaction half a second
     * later.
     */
    private void showUnitSettingsDialog() {
        FragmentTransaction ft = getFragmentManager().beginTransaction();
        Fragment prev = getFragmentManager().findFragmentByTag("dialog");
        if (prev != null)
            ft.remove(prev);
        ft.addToBackStack(null);
        new Handler().postDelayed(() -> showUnitSettingsFragment(ft), 500);
    }

    /**
     * DialogFragment.show adds the dialog to ft under the tag and commits the transaction.
     */
    private static void showUnitSettingsFragment(FragmentTransaction ft) {
        UnitSettingsDialog.newInstance().show(ft, "dialog");
    }

    /**
     * Builds the language list in this order: Auto first, then English, then the resolved language
     * if it is supported and is not English, then every other supported code except English,
     * sorted by its own display name. For example, with codes en, fr and de and a resolved code of
     * en, the result is Auto, English, Deutsch, Français.
     */
    private void showLanguageDialog(String countryCode) {
        String[] languageCodes = getContext().getResources().getStringArray(R.array.key_language_support);
        List<String> names = new ArrayList<>();
        String currentLanguageName = getContext().getString(R.string.lbl_auto);
        String currentLanguage = WeatherFormatter.resolveLanguageCode(getContext(), countryCode);
        boolean currentLanguageSupported = false;
        for (String language : languageCodes) {
            // A hyphenated code is split into language and country. For example, "pt-BR" becomes
            // Locale("pt", "BR"), and a code without a hyphen becomes a language-only Locale.
            String[] codeParts = language.split("-");
            Locale locale;
            if (codeParts.length > 1) {
                locale = new Locale(codeParts[0], codeParts[1]);
            } else {
                locale = new Locale(language);
            }
            // currentLanguageName starts as the auto label. It is replaced with the display name
            // of the stored app language so the preselection loop below can match it.
            if (language.equalsIgnoreCase(LocaleHelper.getLanguage(getContext()))) {
                currentLanguageName = locale.getDisplayName(locale);
            }
            // English is skipped here because it is always inserted at index 1 below.
            if (!language.equalsIgnoreCase("en")) {
                if (language.equalsIgnoreCase(currentLanguage)) {
                    currentLanguageSupported = true;
                }
                names.add(WeatherFormatter.capitalize(locale.getDisplayName(locale)));
            }
        }
        // Sorts by String.compareTo, which is case-sensitive and follows UTF-16 code values rather
        // than locale collation.
        Collections.sort(names);
        if (!currentLanguage.equalsIgnoreCase("en") && currentLanguageSupported) {
            names.add(0, WeatherFormatter.capitalize(new Locale(currentLanguage).getDisplayName(new Locale(currentLanguage))));
        }
        // Each insert at index 0 pushes the earlier ones down, so Auto ends up at 0 and English at
        // 1.
        names.add(0, WeatherFormatter.capitalize(new Locale("en").getDisplayName(new Locale("en"))));
        names.add(0, WeatherFormatter.capitalize(getContext().getString(R.string.lbl_auto)));

        // Takes the first entry that equals currentLanguageName ignoring case. If none matches, it
        // falls back to 0, the Auto entry.
        int selectedIndex = 0;
        for (int i = 0; i < names.size(); i++) {
            if (names.get(i).equalsIgnoreCase(currentLanguageName)) {
                selectedIndex = i;
                break;
            }
        }

        LocaleHelper.getLanguage(getContext());
        // Captured so the Done callback can compare the final choice with the preselected index.
        final int finalSelectedIndex = selectedIndex;
        new MaterialDialog.Builder(getContext())
                .title(R.string.lbl_select_language).items(names)
                .itemsCallbackSingleChoice(selectedIndex, (materialDialog, view, i, text) -> allowItemSelection(materialDialog, view, i, text))
                .positiveText(R.string.Done).onPositive((dialog, which) -> onLanguageSelected(finalSelectedIndex, names, languageCodes, dialog, which)).show();
    }

    /**
     * Does nothing when the final choice is the preselected index. Index 0 stores "auto". Any
     * other choice is mapped back to a code by rebuilding each code's display name and comparing
     * ignoring case, which also absorbs the capitalization applied to the list. The first match is
     * stored and the restart dialog follows. If no code matches, nothing is saved.
     */
    private void onLanguageSelected(int selectedIndex, List<String> names, String[] languageCodes, MaterialDialog dialog, DialogAction which) {
        if (dialog.getSelectedIndex() != selectedIndex) {
            if (dialog.getSelectedIndex() == 0) {
                LocaleHelper.setLanguage(getContext(), "auto");
                showRestartDialog();
                return;
            }
            String item = names.get(dialog.getSelectedIndex());
            for (String languageCode : languageCodes) {
                String[] codeParts = languageCode.split("-");
                Locale locale;
                if (codeParts.length > 1) {
                    locale = new Locale(codeParts[0], codeParts[1]);
                } else {
                    locale = new Locale(languageCode);
                }
                if (item.equalsIgnoreCase(locale.getDisplayName(locale))) {
                    LocaleHelper.setLanguage(getContext(), languageCode);
                    showRestartDialog();
                    return;
                }
            }
        }
    }

    /**
     * Shows a message that cannot be cancelled for three seconds, then calls restartApp.
     */
    private void showRestartDialog() {
        MaterialDialog dialog = new MaterialDialog.Builder(getContext())
                .content(R.string.msg_restart_to_change_config)
                .cancelable(false).canceledOnTouchOutside(false).show();
        new Handler().postDelayed(() -> restartApp(dialog), 3000);
    }

    /**
     * Before relaunching, it shows the ongoing notification again when its switch is on and
     * refreshes widgets. NEW_TASK with CLEAR_TASK clears the current task and starts MainActivity
     * as the root of a new one.
     */
    private void restartApp(MaterialDialog dialog) {
        dialog.dismiss();
        if (ongoingNotificationToggle.isChecked()) {
            NotificationHelper.showOngoingNotification(getContext());
        }
        WeatherFormatter.refreshWidgets(getContext());
        Intent intent = new Intent(getContext(), MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        getContext().startActivity(intent);
    }

    @SuppressLint("CheckResult")
    void detectCountryAndShowLanguages() {
        Observable.concat(countryFromSimObservable(), countryCodeByIpObservable())
                .filter(code -> isNonEmpty(code))
                .first("US")
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(country -> onCountryDetected(country), error -> onCountryDetectError(error));
    }

    /**
     * Returning true lets the radio selection move on each tap.
     */
    private static boolean allowItemSelection(MaterialDialog dialog, View view, int position, CharSequence text) {
        return true;
    }

    private static boolean isNonEmpty(String code) {
        return !TextUtils.isEmpty(code);
    }

    private void onCountryDetected(String country) {
        showLanguageDialog(country);
    }

    private void onCountryDetectError(Throwable error) {
        showLanguageDialog("US");
    }

    public Observable<String> countryCodeByIpObservable() {
        // Each subscription runs emitIpCountry again from the start.
        return Observable.create(emitter -> emitIpCountry(emitter));
    }

    // Emits the cached country code, otherwise looks it up by IP and caches it
    private void emitIpCountry(ObservableEmitter emitter) {
        // The labeled block lets the cache-hit and cache-error paths jump straight to onComplete.
        // A failed cache read emits "", which the filter drops. A cached code is emitted as
        // stored, while a freshly fetched one is lowercased.
        lookup:
        {
            try {
                String cached = SharedPreference.getString(getContext(), "KEY_COUNTRY_CODE_BY_IP", "");
                if (!cached.isEmpty()) {
                    emitter.onNext(cached);
                    break lookup;
                }
            } catch (Exception e) {
                emitter.onNext("");
                break lookup;
            }
            try {
                // A null result or a failed request ends in the empty catch. Nothing is emitted
                // and onComplete still runs, so the chain falls back to "US". An empty result is
                // emitted as "" and dropped by the filter.
                String countryCode = new HttpFetcher().fetch("http://gsp1.apple.com/pep/gcc");
                if (countryCode != null && !countryCode.isEmpty()) {
                    SharedPreference.setString(getContext(), "KEY_COUNTRY_CODE_BY_IP", countryCode);
                }
                emitter.onNext(countryCode.toLowerCase(Locale.US));
            } catch (Exception e) {
            }
        }
        emitter.onComplete();
    }

    private Observable<String> countryFromSimObservable() {
        return Observable.create(emitter -> emitSimCountry(emitter));
    }

    /**
     * Uses the SIM country first. It falls back to the network country except on CDMA phones, and
     * only two-letter codes are emitted. Any exception emits "", which the filter drops. The
     * method always completes, so concat can move on to the IP source.
     */
    private void emitSimCountry(ObservableEmitter emitter) {
        try {
            TelephonyManager telephonyManager = (TelephonyManager) getContext().getSystemService(Context.TELEPHONY_SERVICE);
            String simCountry = telephonyManager.getSimCountryIso();
            if (simCountry != null && simCountry.length() == 2) {
                emitter.onNext(simCountry.toLowerCase(Locale.US));
            } else if (telephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_CDMA) {
                String networkCountry = telephonyManager.getNetworkCountryIso();
                if (networkCountry != null && networkCountry.length() == 2) {
                    emitter.onNext(networkCountry.toLowerCase(Locale.US));
                }
            }
        } catch (Exception e) {
            emitter.onNext("");
        }
        emitter.onComplete();
    }

    private void closeDrawer() {
        // Does nothing before setUp has supplied the layout.
        if (drawerLayout != null) {
            drawerLayout.closeDrawer(drawerView);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_auto_start_description:
                showAutoStartDialog();
                break;
            case R.id.llLocation:
                closeDrawer();
                // LOCK_MODE_LOCKED_CLOSED keeps the drawer shut and blocks swiping it open until
                // another lock mode is set.
                drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
                selectPosition(0, true);
                break;
            case R.id.llHome:
                selectPosition(1, true);
                closeDrawer();
                break;
            case R.id.llShare:
                closeDrawer();
                AppLinks.shareApp(getActivity());
                break;
            case R.id.llRate:
                closeDrawer();
                AppLinks.openPlayStore(getContext());
                break;
            case R.id.ll_report_problem:
                closeDrawer();
                AppLinks.sendFeedbackEmail(getContext());
                break;
            case R.id.llMoreApp:
                closeDrawer();
                AppLinks.openDeveloperPageAsync(getContext());
                break;
            case R.id.ll_get_full_version:
                closeDrawer();
                AppLinks.openWebsite(getContext());
                break;
            case R.id.llWeatherRadar:
                closeDrawer();
                // Only a MainActivity host can open the radar. Any other host just gets the closed
                // drawer.
                if (getContext() instanceof MainActivity) {
                    ((MainActivity) getContext()).openRadar();
                }
                break;
            case R.id.ll_weather_widgets:
                closeDrawer();
                startActivity(new Intent(getContext(), AppWidgetsGuideActivity.class));
                break;
            case R.id.ll_unit_settings:
                closeDrawer();
                showUnitSettingsDialog();
                break;
            case R.id.ll_languages_settings:
                closeDrawer();
                detectCountryAndShowLanguages();
                break;
        }
    }

    @OnClick(R.id.ll_auto_start_manager)
    public void onViewClicked() {
        // requireNonNull throws NullPointerException when the fragment has no context, before the
        // cast is attempted.
        AutoStartHelper.openAutoStartSettings(getContext(), ((MainActivity) Objects.requireNonNull(getContext())).autoStartDialogListener);
    }

    private void showAutoStartDialog() {
        new MaterialDialog.Builder(getContext())
                .content(R.string.lbl_enable_auto_start_content)
                .positiveText(R.string.lbl_ok_got_it).build().show();
    }

    /**
     * Stores the drawer view and layout in the static fields and builds the toolbar toggle. The
     * indicator is disabled and the state synced in a task posted to the layout, so this runs
     * later on the UI thread rather than inside setUp.
     */
    public void setUp(int fragmentId, DrawerLayout drawerLayout, Toolbar toolbar) {
        NavigationDrawerFragment.drawerView = getActivity().findViewById(fragmentId);
        NavigationDrawerFragment.drawerLayout = drawerLayout;

        drawerToggle = new ActionBarDrawerToggle(getActivity(), drawerLayout, toolbar, R.string.navigation_drawer_open
                , R.string.navigation_drawer_close) {
            @Override
            public void onDrawerClosed(View drawerView) {
                super.onDrawerClosed(drawerView);
                // The drawer can close after this fragment has been removed. isAdded guards the
                // getActivity() call below, which could otherwise return null.
                if (!NavigationDrawerFragment.this.isAdded()) {
                    return;
                }
                NavigationDrawerFragment.this.getActivity().supportInvalidateOptionsMenu();
            }

            @Override
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
                if (!NavigationDrawerFragment.this.isAdded()) {
                    return;
                }

                // The learned flag is written once, on the first onDrawerOpened call where isAdded()
                // holds, and is read back in onCreate.
                if (!drawerLearned) {
                    drawerLearned = true;
                    PreferenceManager.getDefaultSharedPreferences(NavigationDrawerFragment.this.getActivity())
                            .edit()
                            .putBoolean(PREF_USER_LEARNED_DRAWER, true)
                            .apply();
                }
                NavigationDrawerFragment.this.getActivity().supportInvalidateOptionsMenu();
            }
        };
        NavigationDrawerFragment.drawerLayout.post(new Runnable() {
            @Override
            public void run() {
                NavigationDrawerFragment.drawerToggle.setDrawerIndicatorEnabled(false);
                NavigationDrawerFragment.drawerToggle.syncState();
            }
        });
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            navigationCallbacks = (NavigationCallbacks) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException("Activity must implement NavigationDrawerCallbacks.");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so selectPosition stops calling a detached activity.
        navigationCallbacks = null;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The drawer toggle gets the item first, and anything it does not handle passes to super.
        return drawerToggle.onOptionsItemSelected(item) || super.onOptionsItemSelected(item);
    }

    public void selectPosition(int position, boolean animate) {
        // Recorded before the host is notified, so onSaveInstanceState keeps the new value even
        // when no host is attached.
        selectedPosition = position;
        // The drawer is closed only when animate is true. navigationCallbacks is null after onDetach and before
        // onAttach, and the callback is skipped then.
        if (drawerLayout != null && animate) {
            drawerLayout.closeDrawer(drawerView);
        }
        if (navigationCallbacks != null) {
            navigationCallbacks.onPositionSelected(position);
        }
    }

    @Override
    public void onResult(boolean result, String source) {
        suppressToggleEvents = true;
        lockScreenToggle.setChecked(result);
        suppressToggleEvents = false;
        pendingSource = source;
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Releases the ButterKnife bindings. unbinder is set in onCreateView, which always runs
        // before this.
        unbinder.unbind();
    }

    /**
     * Set in onCreateView by ButterKnife.bind.
     */
    Unbinder unbinder;

    /**
     * Host activities must implement this, as onAttach enforces. onClick passes 0 for the location
     * row and 1 for the home row.
     */
    public interface NavigationCallbacks {
        void onPositionSelected(int position);
    }
}
