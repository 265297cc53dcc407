/*
 * Builds the navigation drawer menu. It has rows that either pass a selection to a
 * NavigationListener or run their own action (share, rate, more apps, full version, unit settings,
 * languages, widgets guide, feedback), and toggles for the lock screen, daily and ongoing
 * notifications, daily news and dark background. initViews wires the views after ButterKnife
 * binding and sets the toggles from preferences or stored Settings, and onResume reloads them on
 * every resume. The ignoreNextChange flag is shared by the lock screen listener, its dialog, the
 * unlock broadcast receiver and onActivityResult, so that changes made in code can skip the
 * listener. The language row chains a country lookup (SIM, then cached or fetched IP country) into
 * a single-choice dialog; a new choice is stored and the app is restarted.
 */
package com.weather.channel.weatherwourldapp.fragments;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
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
import com.utility.RuntimePermissions;
import com.utility.SharedPreference;
import com.utility.UtilsLib;
import com.weather.channel.weatherwourldapp.FeatureFlags;
import com.weather.channel.weatherwourldapp.MainActivity;
import com.weather.channel.weatherwourldapp.R;
import com.weather.channel.weatherwourldapp.database.PreferenceHelper;
import com.weather.channel.weatherwourldapp.helpers.AppLinks;
import com.weather.channel.weatherwourldapp.helpers.AutoStartHelper;
import com.weather.channel.weatherwourldapp.helpers.DateFormats;
import com.weather.channel.weatherwourldapp.helpers.LocaleHelper;
import com.weather.channel.weatherwourldapp.helpers.NotificationChecker;
import com.weather.channel.weatherwourldapp.helpers.NotificationHelper;
import com.weather.channel.weatherwourldapp.helpers.WeatherFormatter;
import com.weather.channel.weatherwourldapp.job.OngoingNotificationJob;
import com.weather.channel.weatherwourldapp.models.Event;
import com.weather.channel.weatherwourldapp.models.Settings;
import com.weather.channel.weatherwourldapp.network.HttpFetcher;
import com.weather.channel.weatherwourldapp.news.NewsManager;
import com.weather.channel.weatherwourldapp.service.ServiceLockScreen;
import com.weather.channel.weatherwourldapp.widget_guide.AppWidgetsGuideActivity;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

public class NavigationMenuRadar extends WeatherFragment implements View.OnClickListener {
    /**
     * May stay null, in which case notifyListener does nothing and each row only runs its own
     * action.
     */
    private NavigationMenuRadar.NavigationListener listener;
    private ToggleButton darkBackgroundToggle;
    private ToggleButton lockScreenToggle;
    /**
     * Hidden by hideFullVersionIfPurchased when the full-version flag is set.
     */
    private View fullVersionView;
    private ToggleButton dailyNewsToggle;
    private ToggleButton ongoingNotificationToggle;
    private View rootView;
    private ToggleButton dailyNotificationToggle;
    // Set before a programmatic change of the lock screen toggle so its listener skips it once
    private boolean ignoreNextChange = false;
    /**
     * Read by initViews to hide the Rate row. onCreate runs before onCreateView, so the value is
     * ready by then.
     */
    private boolean hideRate = false;

    /**
     * Kept so that showOverlayPermissionDialog does not open a second copy while one is showing.
     */
    private MaterialDialog overlayPermissionDialog;
    /**
     * Gates the daily and ongoing notification handlers and sets whether the daily toggle is
     * clickable.
     */
    private NotificationChecker notificationChecker;

    /**
     * Released in onDestroyView.
     */
    Unbinder unbinder;
    @BindView(R.id.rl_auto_start_manager)
    RelativeLayout rlAutoStartManager;
    @BindView(R.id.ll_auto_start_manager)
    LinearLayout llAutoStartManager;

    /**
     * hideRate travels in the arguments under "hideRate", the same key onCreate reads back.
     */
    public static NavigationMenuRadar newInstance(boolean hideRate) {
        Bundle args = new Bundle();
        args.putBoolean("hideRate", hideRate);
        NavigationMenuRadar fragment = new NavigationMenuRadar();
        fragment.setArguments(args);
        return fragment;
    }

    public void setListener(NavigationMenuRadar.NavigationListener listener) {
        this.listener = listener;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When getArguments() returns null, hideRate stays false and the Rate item stays visible.
        if (getArguments() != null) {
            hideRate = getArguments().getBoolean("hideRate");
        }
        // Created here because onCreate runs before onCreateView, and initViews already calls it.
        notificationChecker = new NotificationChecker(getActivity());
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(
                R.layout.fragment_navigation_drawer, container, false);
        // Binding must come before initViews, which uses the bound rlAutoStartManager.
        unbinder = ButterKnife.bind(this, rootView);
        initViews();
        try {
            // onDestroy holds the matching unregister. Both calls swallow any exception, so a failed
            // registration still lets the view be returned.
            getActivity().registerReceiver(unlockReceiver, new IntentFilter("com.weather.channel.weatherwourldapp.weather.unlock"));
        } catch (Exception ignored) {
        }
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The daily flag is stored as a string and parsed, so a missing key or any text other than
        // "true" (ignoring case) gives false. The listeners are already attached, so any value
        // that differs from the toggle's current state runs the matching handler.
        dailyNotificationToggle.setChecked(Boolean.parseBoolean(PreferenceHelper.getStringKey("KEY_DAILY_NOTIFICATION", getActivity())));
        ongoingNotificationToggle.setChecked(PreferenceHelper.getBooleanSPR("KEY_NOTIFICATION_ONGOING", getActivity()));
        lockScreenToggle.setChecked(PreferenceHelper.getBooleanSPR("KEY_LOCK_SCREEN", getActivity()));
        dailyNewsToggle.setChecked(NewsManager.isNewsEnabled(getActivity()));
        darkBackgroundToggle.setChecked(SharedPreference.getBoolean(getContext(), "KEY_DARK_BACKGROUND_ENABLE", false));
    }

    public void initViews() {
        TextView tvVersion = rootView.findViewById(R.id.tv_version);
        try {
            // If the package lookup throws, the version text is left as the layout set it.
            PackageInfo packageInfo = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0);
            tvVersion.setText(getResources().getString(R.string.app_version) + " " + packageInfo.versionName);
        } catch (Exception e) {
        }
        LinearLayout navigation = rootView.findViewById(R.id.llNavigation);
        LinearLayout home = rootView.findViewById(R.id.llHome);
        LinearLayout share = rootView.findViewById(R.id.llShare);
        LinearLayout rate = rootView.findViewById(R.id.llRate);
        LinearLayout moreApp = rootView.findViewById(R.id.llMoreApp);
        LinearLayout location = rootView.findViewById(R.id.llLocation);
        LinearLayout llGetFullVersion = rootView.findViewById(R.id.ll_get_full_version);
        LinearLayout llWeatherRadar = rootView.findViewById(R.id.llWeatherRadar);
        LinearLayout llUnitSettings = rootView.findViewById(R.id.ll_unit_settings);
        LinearLayout llReportProblem = rootView.findViewById(R.id.ll_report_problem);
        LinearLayout llWeatherWidgets = rootView.findViewById(R.id.ll_weather_widgets);
        LinearLayout llLanguagesSettings = rootView.findViewById(R.id.ll_languages_settings);
        View viewAutoStart = rootView.findViewById(R.id.iv_auto_start_description);
        // The auto-start row stays hidden, so its inner row and @OnClick handler cannot be
        // reached.
        rlAutoStartManager.setVisibility(View.GONE);

        if (hideRate) {
            rate.setVisibility(View.GONE);
        }

        fullVersionView = rootView.findViewById(R.id.rl_get_full_version);
        lockScreenToggle = rootView.findViewById(R.id.tg_lock_screen);
        dailyNotificationToggle = rootView.findViewById(R.id.tg_alarm);
        ongoingNotificationToggle = rootView.findViewById(R.id.tg_notifi_ongoing);
        dailyNewsToggle = rootView.findViewById(R.id.tg_daily_weather_news);
        darkBackgroundToggle = rootView.findViewById(R.id.tg_dark_background);
        location.setOnClickListener(this);
        navigation.setOnClickListener(this);
        home.setOnClickListener(this);
        share.setOnClickListener(this);
        rate.setOnClickListener(this);
        moreApp.setOnClickListener(this);
        llGetFullVersion.setOnClickListener(this);
        llWeatherRadar.setOnClickListener(this);
        llUnitSettings.setOnClickListener(this);
        llReportProblem.setOnClickListener(this);
        llWeatherWidgets.setOnClickListener(this);
        llLanguagesSettings.setOnClickListener(this);
        viewAutoStart.setOnClickListener(this);

        // The radar row and the dark background row are hidden even though click and change
        // listeners are still attached to them.
        llWeatherRadar.setVisibility(View.GONE);
        rootView.findViewById(R.id.rl_dark_background).setVisibility(View.GONE);

        // A missing or unreadable object falls back to a default Settings, so the else branch
        // below always has values to read.
        Settings settings = (Settings) PreferenceHelper.getObjectSPR("KEY_SETTINGS", new com.google.gson.reflect.TypeToken<Settings>() {
        }.getType(), getActivity());
        if (settings == null) {
            settings = new Settings();
        }
        // Parsed from a string. Only "true" (ignoring case) takes the preference branch; anything
        // else uses the Settings fields.
        boolean remember = Boolean.parseBoolean(PreferenceHelper.getStringKey("KEY_REMEMBER", getActivity()));

        // The checked state set here on the ongoing toggle is replaced by the branch below. Only
        // the daily toggle's clickable flag outlasts this step.
        if (notificationChecker.areNotificationsEnabled()) {
            dailyNotificationToggle.setClickable(true);
            ongoingNotificationToggle.setChecked(true);
        } else {
            dailyNotificationToggle.setClickable(false);
            ongoingNotificationToggle.setChecked(false);
        }

        if (remember) {
            dailyNotificationToggle.setChecked(Boolean.parseBoolean(PreferenceHelper.getStringKey("KEY_DAILY_NOTIFICATION", getActivity())));
            ongoingNotificationToggle.setChecked(PreferenceHelper.getBooleanSPR("KEY_NOTIFICATION_ONGOING", getActivity()));
            lockScreenToggle.setChecked(PreferenceHelper.getBooleanSPR("KEY_LOCK_SCREEN", getActivity()));
        } else {
            dailyNotificationToggle.setChecked(settings.isDailyNotification);
            ongoingNotificationToggle.setChecked(settings.isOngoingNotification);
            lockScreenToggle.setChecked(settings.isLockScreen);
        }

        // Listeners are attached only after the toggles are set, so setting them above runs none
        // of the handlers.
        lockScreenToggle.setOnCheckedChangeListener((buttonView, isChecked) -> onLockScreenChanged(buttonView, isChecked));

        dailyNotificationToggle.setOnCheckedChangeListener((buttonView, isChecked) -> onDailyNotificationChanged(buttonView, isChecked));

        ongoingNotificationToggle.setOnCheckedChangeListener((buttonView, isChecked) -> onOngoingNotificationChanged(buttonView, isChecked));

        dailyNewsToggle.setOnCheckedChangeListener((buttonView, isChecked) -> onWeatherNewsChanged(buttonView, isChecked));

        darkBackgroundToggle.setOnCheckedChangeListener((buttonView, isChecked) -> onDarkBackgroundChanged(buttonView, isChecked));

        hideFullVersionIfPurchased();
    }

    private void onLockScreenChanged(CompoundButton buttonView, boolean isChecked) {
        if (ignoreNextChange) {
            ignoreNextChange = false;
            return;
        }
        // Unchecking does not stop the service here. The dialog either stops it or turns the
        // toggle back on.
        if (!isChecked) {
            showDisableLockScreenDialog();
        } else {
            // Without overlay permission nothing is stored and the toggle stays checked.
            // onActivityResult, on request code 1102, either saves the key and starts the service
            // or reverts the toggle.
            if (WeatherFormatter.hasOverlayPermission(getActivity())) {
                PreferenceHelper.saveBooleanSPR("KEY_LOCK_SCREEN", true, getActivity());
                startLockScreenService();
            } else {
                WeatherFormatter.requestOverlayPermission(getActivity());
            }
        }
    }

    private void onDailyNotificationChanged(CompoundButton buttonView, boolean isChecked) {
        // With notifications disabled, only a toast is shown. The toggle keeps its new position
        // while the stored key and schedule stay as they were.
        if (notificationChecker.areNotificationsEnabled()) {
            if (!isChecked) {
                NotificationHelper.cancelDailyNotification(getActivity());
                // Unlike the ongoing key, this key is written as the string "true" or "false",
                // which is why the readers parse it.
                PreferenceHelper.saveStringSPR("KEY_DAILY_NOTIFICATION", "false", getActivity());
            } else {
                NotificationHelper.scheduleDailyNotification(getActivity());
                PreferenceHelper.saveStringSPR("KEY_DAILY_NOTIFICATION", "true", getActivity());
            }
        } else {
            Toast.makeText(getActivity(), R.string.txt_enable_notification, Toast.LENGTH_LONG).show();
        }
    }

    private void onOngoingNotificationChanged(CompoundButton buttonView, boolean isChecked) {
        if (notificationChecker.areNotificationsEnabled()) {
            if (!isChecked) {
                NotificationHelper.cancelOngoingNotification(getActivity());
                PreferenceHelper.saveBooleanSPR("KEY_NOTIFICATION_ONGOING", false, getActivity());
            } else {
                // The job is scheduled only when none is pending, so turning the toggle on again
                // does not add a second one.
                if (!WeatherFormatter.isJobScheduled(getContext())) {
                    OngoingNotificationJob.scheduleJob();
                }
                NotificationHelper.showOngoingNotification(getActivity());
                PreferenceHelper.saveBooleanSPR("KEY_NOTIFICATION_ONGOING", true, getActivity());
            }
        } else {
            Toast.makeText(getActivity(), R.string.txt_enable_notification, Toast.LENGTH_LONG).show();
        }

    }

    private void onWeatherNewsChanged(CompoundButton buttonView, boolean isChecked) {
        if (isChecked) {
            // Enabling acts only on a real off-to-on change. When showDisableNewsDialog checks the
            // toggle again, news is still enabled, so this branch does nothing.
            if (!NewsManager.isNewsEnabled(getActivity())) {
                NewsManager.setNewsEnabled(getActivity(), true);
                if (!RuntimePermissions.checkOverlayPermission(getActivity())) {
                    showOverlayPermissionDialog();
                }
            }
        } else if (NewsManager.isNewsEnabled(getActivity())) {
            showDisableNewsDialog();
        }
    }

    private void onDarkBackgroundChanged(CompoundButton buttonView, boolean isChecked) {
        if (isChecked) {
            SharedPreference.setBoolean(getContext(), "KEY_DARK_BACKGROUND_ENABLE", true);
            EventBus.getDefault().post(Event.DARK_BACKGROUND_ENABLE);
        } else {
            SharedPreference.setBoolean(getContext(), "KEY_DARK_BACKGROUND_ENABLE", false);
            EventBus.getDefault().post(Event.DARK_BACKGROUND_ENABLE);
        }
        // Widgets are refreshed for both states, after the flag has been written.
        WeatherFormatter.refreshWidgets(getContext());
    }

    public void showOverlayPermissionDialog() {
        // Shown only while news is on and overlay permission is missing. If either condition fails
        // the call does nothing.
        if (NewsManager.isNewsEnabled(getActivity()) && !WeatherFormatter.hasOverlayPermission(getActivity())) {
              if (overlayPermissionDialog != null && overlayPermissionDialog.isShowing()) {
                  return;
              }
            overlayPermissionDialog = new MaterialDialog.Builder(getActivity())
                    .title(R.string.lbl_today_weather_news)
                    .content(R.string.lbl_description_today_weather_news_permission)
                    .negativeText(R.string.button_cancel)
                    .positiveText(R.string.lbl_grant)
                    .onPositive((materialDialog, action) -> onOverlayDialogConfirmed(materialDialog, action)).build();
            overlayPermissionDialog.show();
        }
    }

    private void onOverlayDialogConfirmed(MaterialDialog materialDialog, DialogAction action) {
        RuntimePermissions.requestOverlayPermission(getActivity());
    }

    public void showDisableNewsDialog() {
        // The toggle is checked again before the dialog opens, so news stays on unless the user
        // confirms. This re-check calls onWeatherNewsChanged(true), which finds news enabled and
        // returns.
        dailyNewsToggle.setChecked(true);
        new MaterialDialog.Builder(getActivity())
                .title(R.string.lbl_daily_weather_news)
                .content(R.string.lbl_confirm_turn_off_weather_news)
                .negativeText(R.string.txt_turn_off).onNegative((materialDialog, action) -> onDisableNewsConfirmed(materialDialog, action))
                .positiveText(R.string.txt_keep).build().show();
    }

    private void onDisableNewsConfirmed(MaterialDialog materialDialog, DialogAction action) {
        // News is disabled before the toggle is unchecked, so onWeatherNewsChanged sees news
        // already off and does not open this dialog again.
        NewsManager.setNewsEnabled(getActivity(), false);
        dailyNewsToggle.setChecked(false);
    }

    public void hideFullVersionIfPurchased() {
        if (FeatureFlags.isFullVersion) {
            // Only hides the view. A false flag leaves the view's current visibility unchanged.
            fullVersionView.setVisibility(View.GONE);
        }
    }

    private void startLockScreenService() {
        // Callers save KEY_LOCK_SCREEN as true before calling this, so the stored state already
        // matches when the service starts.
        Toast.makeText(getActivity(), R.string.msg_lock_screen_on, Toast.LENGTH_LONG).show();
        getActivity().startService(new Intent(getActivity(), ServiceLockScreen.class));
    }

    private void showDisableLockScreenDialog() {
        // Not cancelable, so the user must pick one of the two buttons. A dismissed dialog cannot
        // leave the toggle unchecked while the service keeps running.
        new MaterialDialog.Builder(getActivity()).cancelable(false)
                .content(R.string.txt_off_lock_screen)
                .positiveText(R.string.txt_turn_off)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog materialDialog, DialogAction action) {
                        getActivity().stopService(new Intent(getActivity(), ServiceLockScreen.class));
                        PreferenceHelper.saveBooleanSPR("KEY_LOCK_SCREEN", false, getActivity());
                    }
                }).negativeText(R.string.txt_keep).onNegative(new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(MaterialDialog materialDialog, DialogAction action) {
                // Without the flag, checking the toggle again would run onLockScreenChanged's
                // enable path, which checks overlay permission and starts the service again.
                ignoreNextChange = true;
                lockScreenToggle.setChecked(true);
            }
        }).build().show();
    }

    private void notifyListener(DateFormats.NavigationItem item) {
        // Rows that act on their own, such as share and rate, pass null here.
        if (listener != null) {
            listener.onNavigationItemSelected(item);
        }
    }

    private BroadcastReceiver unlockReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The flag keeps this refresh of the lock screen toggle from reaching
            // onLockScreenChanged, and is cleared after it in case the state did not change. The
            // daily toggle has no such guard. If its state changes here,
            // onDailyNotificationChanged runs and, with notifications enabled, cancels or
            // schedules the daily notification and writes its key back.
            ignoreNextChange = true;
            lockScreenToggle.setChecked(PreferenceHelper.getBooleanSPR("KEY_LOCK_SCREEN", context));
            ignoreNextChange = false;
            dailyNotificationToggle.setChecked(Boolean.parseBoolean(PreferenceHelper.getStringKey("KEY_DAILY_NOTIFICATION", context)));
        }
    };

    private void showUnitSettingsDialog() {
        // Any fragment already tagged "dialog" is removed in the same transaction, so at most one
        // unit dialog is added. show() commits the transaction after the delay.
        FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
        Fragment prev = getActivity().getSupportFragmentManager().findFragmentByTag("dialog");
        if (prev != null) {
            ft.remove(prev);
        }
        ft.addToBackStack("dialog");
        // The Handler is built on the calling thread, the main thread for a click, so the dialog
        // is shown there 500 ms later.
        new Handler().postDelayed(() -> showUnitSettingsFragment(ft), 500);
    }

    private static void showUnitSettingsFragment(FragmentTransaction ft) {
        UnitSettingsDialog.newInstance().show(ft, "dialog");
    }

    private void showLanguageList(String countryCode) {
        // Codes are either a plain language, such as "fr", or language and country joined by a
        // hyphen, such as "pt-BR". Each is split into a Locale.
        String[] languageCodes = getContext().getResources().getStringArray(R.array.key_language_support);
        List<String> displayNames = new ArrayList<>();
        Locale locale;
        // Stays as the "auto" label unless one of the listed keys matches the saved language,
        // which then supplies its display name.
        String currentLanguageName = getContext().getString(R.string.lbl_auto);
        String currentLanguage = WeatherFormatter.resolveLanguageCode(getContext(), countryCode);
        boolean currentLanguageSupported = false;

        for (String key : languageCodes) {
            String[] codeParts = key.split("-");
            if (codeParts.length > 1) {
                locale = new Locale(codeParts[0], codeParts[1]);
            } else {
                locale = new Locale(key);
            }

            // Each name is written in its own language, so "de" shows as German written in German.
            String displayName = locale.getDisplayName(locale);
            if (key.equalsIgnoreCase(LocaleHelper.getLanguage(getContext()))) {
                currentLanguageName = displayName;
            }
            // English is kept out of the sorted part and is added later at index 1.
            if (!key.equalsIgnoreCase("en")) {
                if (key.equalsIgnoreCase(currentLanguage)) {
                    currentLanguageSupported = true;
                }
                displayNames.add(WeatherFormatter.capitalize(displayName));
            }
        }
        // Sorted in plain String order, so case and accents affect the order.
        Collections.sort(displayNames);

        // The language of the detected country goes on top, below "auto" and English
        if (!currentLanguage.equalsIgnoreCase("en") && currentLanguageSupported) {
            displayNames.add(0, WeatherFormatter.capitalize(new Locale(currentLanguage).getDisplayName(new Locale(currentLanguage))));
        }
        displayNames.add(0, WeatherFormatter.capitalize(new Locale("en").getDisplayName(new Locale("en"))));

        displayNames.add(0, WeatherFormatter.capitalize(getContext().getString(R.string.lbl_auto)));

        // Takes the first entry that matches, ignoring case, so a detected language at index 2
        // wins over its sorted copy. With no match the index stays 0 ("auto").
        int selectedIndex = 0;
        for (int i = 0; i < displayNames.size(); i++) {
            if (displayNames.get(i).equalsIgnoreCase(currentLanguageName)) {
                selectedIndex = i;
                break;
            }
        }
        LocaleHelper.getLanguage(getContext());

        // A final copy is needed for the lambda to capture. onLanguageSelected compares the
        // dialog's selection with it to detect a change.
        int finalSelectedIndex = selectedIndex;
        new MaterialDialog.Builder(getContext())
                .title(R.string.lbl_select_language)
                .items(displayNames).itemsCallbackSingleChoice(selectedIndex, (materialDialog, view, i, charSequence) -> isLanguageSelectable(materialDialog, view, i, charSequence)).positiveText(R.string.Done).onPositive((materialDialog, action) -> onLanguageSelected(finalSelectedIndex, displayNames, languageCodes, materialDialog, action)).show();

    }

    private void showLanguageListFor(String countryCode) {
        showLanguageList(countryCode);
    }

    private static boolean isLanguageSelectable(MaterialDialog materialDialog, View view, int position, CharSequence charSequence) {
        // Returning true lets every item be selected.
        return true;
    }

    /**
     * getSelectedIndex() is compared with the index preselected when the list was built. Equal returns without
     * change, and 0 stores "auto". Any other entry is mapped back to its key by rebuilding each
     * locale as showLanguageList does and comparing names, ignoring case. If no key matches,
     * nothing is stored and no restart dialog appears.
     */
    private void onLanguageSelected(int initialSelection, List<String> displayNames, String[] languageCodes, MaterialDialog materialDialog, DialogAction action) {
        if (materialDialog.getSelectedIndex() == initialSelection) {
            return;
        }
        if (materialDialog.getSelectedIndex() == 0) {
            LocaleHelper.setLanguage(getContext(), "auto");
            showRestartDialog();
            return;
        }

        Locale locale;
        // The name is taken from the same list shown in the dialog, so the index matches directly.
        // The first key whose rebuilt display name equals this name, ignoring case, wins.
        String name = displayNames.get(materialDialog.getSelectedIndex());
        for (String key : languageCodes) {
            String[] codeParts = key.split("-");
            if (codeParts.length > 1) {
                locale = new Locale(codeParts[0], codeParts[1]);
            } else {
                locale = new Locale(key);
            }

            if (name.equalsIgnoreCase(locale.getDisplayName(locale))) {
                LocaleHelper.setLanguage(getContext(), key);
                showRestartDialog();
                return;
            }
        }
    }

    private void showRestartDialog() {
        // Neither back nor an outside tap closes this dialog, so it stays up until restartApp
        // dismisses it.
        final MaterialDialog dialog = new MaterialDialog.Builder(getContext())
                .content(R.string.msg_restart_to_change_config).cancelable(false).canceledOnTouchOutside(false).show();

        // After 3000 ms the dialog is dismissed and MainActivity is started.
        new Handler().postDelayed(() -> restartApp(dialog), 3000);
    }

    private void restartApp(MaterialDialog dialog) {
        dialog.dismiss();
        // The ongoing notification is shown again only when its toggle is checked.
        if (ongoingNotificationToggle.isChecked()) {
            NotificationHelper.showOngoingNotification(getContext());
        }
        WeatherFormatter.refreshWidgets(getContext());
        Intent intent = new Intent(getContext(), MainActivity.class);
        // NEW_TASK together with CLEAR_TASK clears the current task and starts MainActivity as its
        // new root.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        getContext().startActivity(intent);
    }

    // Takes the first non-empty country code from the SIM, then the IP lookup, falling back to "US"
    @SuppressLint("CheckResult")
    void detectCountryAndShowLanguages() {
        // concat subscribes to the IP source only after the SIM source completes. Because first()
        // stops at the first non-empty code, a usable SIM or network code means no IP lookup runs.
        // Lookups run on the io scheduler, and the dialog opens on the main thread.
        Observable.concat(getCountryFromSim(), getCountryFromIp()).filter(code -> isNotEmpty(code)).first("US").subscribeOn(io.reactivex.schedulers.Schedulers.io()).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).subscribe(countryCode -> showLanguageListFor(countryCode), e -> onCountryError(e));

    }

    private static boolean isNotEmpty(String countryCode) {
        // Drops both null and "", including the "" that the lookups hand on after a failure.
        return !TextUtils.isEmpty(countryCode);
    }

    private void onCountryError(Throwable e) {
        // Any error in the chain still opens the list, using "US" as the country.
        showLanguageList("US");
    }

    public Observable<String> getCountryFromIp() {
        return Observable.create(emitter -> fetchCountryFromIp(emitter));
    }

    /**
     * A non-empty cached KEY_COUNTRY_CODE_BY_IP is handed to emitter.onNext as stored, with no network
     * call. A fetched code is cached as returned but handed on lower-cased: "US" is cached as "US"
     * and handed on as "us", while later calls hand on "US" from the cache. If reading the cache
     * fails, "" is handed on and the fetch is skipped.
     */
    private void fetchCountryFromIp(ObservableEmitter<String> emitter) {
        try {
            // Read on the io scheduler, because detectCountryAndShowLanguages subscribes there.
            String cached = SharedPreference.getString(getContext(), "KEY_COUNTRY_CODE_BY_IP", "");
            if (!cached.isEmpty()) {
                emitter.onNext(cached);
                emitter.onComplete();
                return;
            }
        } catch (Exception e) {
            emitter.onNext("");
            emitter.onComplete();
            return;
        }
        // If the fetch throws, nothing is handed on here, but onComplete is still called below.
        try {
            // A blocking network call. It is allowed here because the chain subscribes on the io
            // scheduler.
            String countryCode = new HttpFetcher().fetch("http://gsp1.apple.com/pep/gcc");
            if (countryCode != null && !countryCode.isEmpty()) {
                SharedPreference.setString(getContext(), "KEY_COUNTRY_CODE_BY_IP", countryCode);
            }
            emitter.onNext(countryCode.toLowerCase(Locale.US));
        } catch (Exception ignored) {
        }
        emitter.onComplete();
    }

    private Observable<String> getCountryFromSim() {
        return Observable.create(emitter -> readCountryFromSim(emitter));
    }

    /**
     * The SIM country is tried first. If it is not exactly two characters, the network country is
     * tried, except on CDMA phones. When neither gives two characters, nothing is handed on before
     * onComplete.
     */
    private void readCountryFromSim(ObservableEmitter<String> emitter) {
        try {
            // Any exception, such as a missing service, goes to the catch below.
            TelephonyManager telephonyManager = (TelephonyManager) getContext().getSystemService(Context.TELEPHONY_SERVICE);
            String simCountry = telephonyManager.getSimCountryIso();
            if (simCountry != null && simCountry.length() == 2)
                emitter.onNext(simCountry.toLowerCase(Locale.US));
            else if (telephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_CDMA) {
                String networkCountry = telephonyManager.getNetworkCountryIso();
                if (networkCountry != null && networkCountry.length() == 2)
                    emitter.onNext(networkCountry.toLowerCase(Locale.US));
            }
        } catch (Exception e) {
            // The "" is dropped by the filter, so concat moves on to the IP source.
            emitter.onNext("");
        }
        emitter.onComplete();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Other request codes only reach the superclass.
        if (requestCode == 1102) {
            if (WeatherFormatter.hasOverlayPermission(getActivity())) {
                PreferenceHelper.saveBooleanSPR("KEY_LOCK_SCREEN", true, getActivity());
                startLockScreenService();
            } else {
                UtilsLib.showToast(getActivity(), getActivity().getString(R.string.lbl_alert_overlay_permission_denied));
                // The flag keeps the revert from reaching onLockScreenChanged, which would
                // otherwise open the disable dialog for an unchecked toggle.
                ignoreNextChange = true;
                lockScreenToggle.setChecked(false);
            }
        }
    }

    public interface NavigationListener {
        void onNavigationItemSelected(DateFormats.NavigationItem item);
    }

    @Override
    public void onDestroy() {
        try {
            // Matches the registration in onCreateView. Failures, such as a receiver that was
            // never registered, are swallowed.
            getActivity().unregisterReceiver(unlockReceiver);
        } catch (Exception ignored) {
        }
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        // Ids not listed fall through without any action.
        switch (v.getId()) {
            case R.id.llLocation:
                notifyListener(DateFormats.NavigationItem.MANAGER_LOCATION);
                break;
            case R.id.llHome:
                notifyListener(DateFormats.NavigationItem.HOME);
                break;
            case R.id.llShare:
                notifyListener(null);
                AppLinks.shareApp(getActivity());
                break;
            case R.id.llRate:
                notifyListener(null);
                AppLinks.openPlayStore(getActivity());
                break;
            case R.id.llMoreApp:
                notifyListener(null);
                AppLinks.openDeveloperPageAsync(getActivity());
                break;
            // Clicking this row does nothing and notifies no one.
            case R.id.llNavigation:
                break;
            // The listener is told first, with null, and then the action runs.
            case R.id.ll_get_full_version:
                notifyListener(null);
                AppLinks.openWebsite(getActivity());
                break;
            case R.id.llWeatherRadar:
                notifyListener(DateFormats.NavigationItem.WEATHER_FORECAST);
                break;
            case R.id.ll_unit_settings:
                notifyListener(null);
                showUnitSettingsDialog();
                break;
            case R.id.ll_languages_settings:
                notifyListener(null);
                // The dialog appears only after the country lookup finishes, as described in
                // detectCountryAndShowLanguages.
                detectCountryAndShowLanguages();
                break;
            case R.id.ll_weather_widgets:
                notifyListener(null);
                startActivity(new Intent(getContext(), AppWidgetsGuideActivity.class));
                break;
            case R.id.ll_report_problem:
                notifyListener(null);
                AppLinks.sendFeedbackEmail(getContext());
                break;
            // Only explains auto-start. Opening the settings screen is left to onViewClicked.
            case R.id.iv_auto_start_description:
                showAutoStartDialog();
                break;
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Releases ButterKnife's bindings. Fields set with findViewById keep their old views.
        unbinder.unbind();
    }

    @OnClick(R.id.ll_auto_start_manager)
    public void onViewClicked() {
        // Passes null as the second argument, exactly as the code gives it.
        AutoStartHelper.openAutoStartSettings(getContext(), null);
    }

    private void showAutoStartDialog() {
        // An information dialog only. Its button runs no action beyond closing it.
        new MaterialDialog.Builder(getContext())
                .content(R.string.lbl_enable_auto_start_content)
                .positiveText(R.string.lbl_ok_got_it)
                .build().show();
    }
}
