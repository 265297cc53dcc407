/*
 * First-run settings screen: on creation it either forwards a returning user straight to
 * MainActivity or shows toggles for temperature unit, clock format, lock screen and two kinds of
 * notification, plus a wind-speed unit dialog. Toggle changes only update an in-memory Settings
 * object until Done writes every value to preferences, schedules or cancels alarms and opens
 * MainActivity. Defaults come from the device clock and date formats and, after each location
 * result, from a country-code match that can switch on Fahrenheit. A background fetch also stores
 * a country code by IP.
 */
package com.weather.channel.weatherwourldapp.activities;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;

import android.annotation.SuppressLint;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.google.gson.JsonObject;
import com.utility.DebugLog;
import com.utility.SharedPreference;
import com.utility.UtilsLib;
import com.weather.channel.weatherwourldapp.MainActivity;
import com.weather.channel.weatherwourldapp.R;
import com.weather.channel.weatherwourldapp.database.PreferenceHelper;
import com.weather.channel.weatherwourldapp.network.CurrentLocationRequester;
import com.weather.channel.weatherwourldapp.network.HttpFetcher;
import com.weather.channel.weatherwourldapp.network.RequestType;
import com.weather.channel.weatherwourldapp.helpers.AppLinks;
import com.weather.channel.weatherwourldapp.helpers.CountryCodes;
import com.weather.channel.weatherwourldapp.helpers.DateFormats;
import com.weather.channel.weatherwourldapp.helpers.NotificationChecker;
import com.weather.channel.weatherwourldapp.helpers.WeatherFormatter;
import com.weather.channel.weatherwourldapp.models.LocationNetwork;
import com.weather.channel.weatherwourldapp.models.Settings;
import com.weather.channel.weatherwourldapp.models.WindSpeed;
import com.weather.channel.weatherwourldapp.news.NewsManager;
import com.weather.channel.weatherwourldapp.service.AlarmService;
import com.weather.channel.weatherwourldapp.receiver.AlarmOngoingNotification;
import com.weather.channel.weatherwourldapp.weather.WeatherRegistries;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;

public class SettingActivity extends BaseActivity {
    /**
     * Collects the user's choices from the toggle listeners; only the Done handler persists it.
     */
    private Settings settings = new Settings();
    private TextView windSpeedText;
    private View windSpeedLayout;
    private ToggleButton temperatureToggle;
    private ToggleButton timeFormatToggle;
    private ToggleButton lockScreenToggle;
    /**
     * Created after the redirect check, so it exists only when the screen is actually shown.
     */
    private NotificationChecker notificationChecker;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // When the launcher starts this activity while its task already exists underneath, it
        // closes at once so the existing task comes forward instead of a second settings screen.
        if (!isTaskRoot()
                && getIntent().hasCategory(Intent.CATEGORY_LAUNCHER)
                && getIntent().getAction() != null
                && getIntent().getAction().equals(Intent.ACTION_MAIN)) {
            finish();
            return;
        }
        setContentView(R.layout.activity_setting);

        AppLinks.developerQuery = "";

        // The flag defaults to true, so news defaults are initialised exactly on the first run,
        // after which the flag is stored as false.
        if (PreferenceHelper.getBoolean(getActivityContext(), "KEY_FIRST_APP_INSTALLED", true)) {
            NewsManager.initDefaults(getActivityContext());
            PreferenceHelper.saveBoolean(getActivityContext(), "KEY_FIRST_APP_INSTALLED", false);
        }

        // Started before the redirect check, so the country-code fetch also runs for users who go
        // straight to MainActivity.
        fetchCountryCode();
        // When a remembered user is forwarded, the rest of the screen setup is skipped.
        if (redirectIfRemembered()) return;

        notificationChecker = new NotificationChecker(getActivityContext());

        TextView done = findViewById(R.id.tvDone);
        temperatureToggle = findViewById(R.id.tgTemperature_setting);
        timeFormatToggle = findViewById(R.id.tg_format_time_setting);
        lockScreenToggle = findViewById(R.id.tgLock_settings);
        windSpeedText = findViewById(R.id.tv_wind_speed_format);
        windSpeedLayout = findViewById(R.id.rl_wind_speed_format);
        ToggleButton dailyNotificationToggle = findViewById(R.id.tgNotifi_settings);
        ToggleButton ongoingNotificationToggle = findViewById(R.id.tg_notifi_second_settings);

        // Runs before the listeners below are attached, so it assigns settings itself instead of
        // relying on the toggle callback.
        setDefaultTimeFormat();
        setDefaultDateFormat();
        // The label shows the stored unit, or Kmh when none is stored; an unknown stored name
        // would make valueOf throw.
        windSpeedText.setText(WeatherFormatter.getWindSpeedLabel(getActivityContext(),
                WindSpeed.valueOf(SharedPreference.getString(getActivityContext(),
                        "WIND_SPEED_UNIT",
                        WindSpeed.Kmh.toString()))));

        assert temperatureToggle != null;
        temperatureToggle.setOnCheckedChangeListener(new ToggleButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                settings.isTemperatureF = isChecked;
            }
        });
        assert timeFormatToggle != null;
        timeFormatToggle.setOnCheckedChangeListener(new ToggleButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                settings.isTimeFormat12 = isChecked;
            }
        });

        lockScreenToggle.setOnCheckedChangeListener(new ToggleButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Turning the lock screen on without location asks for permission but still
                // records the choice; onActivityResult can undo it later.
                if (
                        (isChecked && !WeatherFormatter.isLocationEnabled(SettingActivity.this))
                        ) {
                    WeatherFormatter
                            .requestLocationPermission(SettingActivity.this);
                }
                settings.isLockScreen = isChecked;
            }
        });

        dailyNotificationToggle.setOnCheckedChangeListener(new ToggleButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                settings.isDailyNotification = isChecked;
            }
        });

        ongoingNotificationToggle.setOnCheckedChangeListener(new ToggleButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                settings.isOngoingNotification = isChecked;
            }
        });

        // When notifications are disabled the two notification toggles stay visible but cannot be
        // clicked, so their settings keep the Settings defaults.
        if (notificationChecker.areNotificationsEnabled()) {
            dailyNotificationToggle.setClickable(true);
            ongoingNotificationToggle.setClickable(true);
        } else {
            dailyNotificationToggle.setClickable(false);
            ongoingNotificationToggle.setClickable(false);
        }

        windSpeedLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showWindSpeedDialog();
            }
        });

        assert done != null;
        done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // MainActivity is started before the preferences are written; all writes happen on
                // this same click before finish.
                Intent intent = new Intent(getActivityContext(), MainActivity.class);
                startActivity(intent);
                overridePendingTransition(R.animator.slidein_left, R.animator.slideout_left);
                PreferenceHelper.saveBooleanSPR("KEY_FIRT_SETTINGS", true, getActivityContext());
                // Storing "true" under KEY_REMEMBER is what makes redirectIfRemembered skip this
                // screen on later launches.
                PreferenceHelper.saveStringSPR("KEY_REMEMBER", "true", BaseActivity.getInstance());
                PreferenceHelper.saveObjectSPR(settings, "KEY_SETTINGS", getActivityContext());
                // These flags are stored as the strings "true" or "false" via concatenation, while
                // others in this block are stored as booleans, so readers must use the matching
                // getter.
                PreferenceHelper.saveStringSPR("KEY_FORMAT_TIME_12H", settings.isTimeFormat12 + "",
                        BaseActivity.getInstance());
                PreferenceHelper.saveStringSPR("KEY_FAHRENHEIT_TEMPERATURE",
                        settings.isTemperatureF + "", BaseActivity.getInstance());
                PreferenceHelper.saveBooleanSPR("KEY_LOCK_SCREEN", settings.isLockScreen,
                        getActivityContext());
                PreferenceHelper.saveStringSPR("KEY_DAILY_NOTIFICATION", settings.isDailyNotification + "",
                        getActivityContext());
                PreferenceHelper.saveBooleanSPR("KEY_NOTIFICATION_ONGOING", settings.isOngoingNotification,
                        getActivityContext());

                PreferenceHelper.saveBooleanSPR("KEY_CURRENT_LOCATION", true, getActivityContext());

                // Each notification block checks the permission state on its own and shows its own
                // toast when notifications are off; alarms are neither scheduled nor cancelled in
                // that case.
                if (notificationChecker.areNotificationsEnabled()) {
                    if (settings.isDailyNotification) {
                        scheduleDailyNotifications();
                    } else {
                        cancelDailyAlarms();
                    }
                } else {
                    Toast.makeText(getActivityContext(), R.string.txt_enable_notification, Toast.LENGTH_LONG).show();
                }

                if (notificationChecker.areNotificationsEnabled()) {
                    if (settings.isOngoingNotification) {
                        startOngoingNotification();
                    } else {
                        stopOngoingNotification();
                    }
                } else {
                    Toast.makeText(getActivityContext(), R.string.txt_enable_notification, Toast.LENGTH_LONG).show();
                }

                // Reset only after the new values are stored, so nothing reads the old settings
                // from these registries afterwards.
                WeatherRegistries.ScreenTemperatureUnitRegistry.reset();
                WeatherRegistries.ScreenTickRegistry.reset();
                WeatherRegistries.ScreenFormatRegistry.reset();
                finish();


            }
        });

    }

    /**
     * The subscription is not kept, so it cannot be disposed; the only lasting effect is the
     * preference written in emitCountryCode.
     */
    @SuppressLint("CheckResult")
    public void fetchCountryCode() {
        // The fetch runs on the IO scheduler and its result is delivered on the main thread to
        // onFetchDone, which ignores it.
        Observable.create(emitter -> {
            emitCountryCode(emitter);
        }).subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(result -> {
                    onFetchDone(result);
                });
    }

    private static void onFetchDone(Object result) {
    }

    private void emitCountryCode(ObservableEmitter emitter) {
        try {
            String appleCode = new HttpFetcher().fetch("http://gsp1.apple.com/pep/gcc");
            // Only a non-empty reply is stored, so a failed lookup leaves any earlier stored code
            // in place.
            if (appleCode != null && !appleCode.isEmpty()) {
                SharedPreference.setString(getActivityContext(), "KEY_COUNTRY_CODE_BY_IP", appleCode);
            }
            // A null reply throws here and takes the catch path, so the stream then emits an empty
            // string instead.
            emitter.onNext(appleCode.toLowerCase());
        } catch (Exception e) {
            emitter.onNext("");
        }

        // Reached after either branch, so the stream always completes after exactly one value.
        emitter.onComplete();
    }

    public void setDefaultTimeFormat() {
        try {
            String defaultTimeFormat = DateFormat.getTimeFormat(getApplicationContext()).format(System.currentTimeMillis()).trim();
            // A space is taken as the sign of an AM/PM suffix: "3:05 PM" counts as 12-hour,
            // "15:05" does not. The method never sets 24-hour explicitly; it leaves the toggle and
            // Settings as they were.
            if (defaultTimeFormat.contains(" ")) {
                settings.isTimeFormat12 = true;
                timeFormatToggle.setChecked(true);
            }
            DebugLog.loge("defaultTimeFormat: " + defaultTimeFormat);
        } catch (Exception e) {
            DebugLog.loge(e);
        }
    }

    /**
     * Formats today with the user's DATE_FORMAT setting, or the locale's medium format when that
     * is empty. It then stores the first entry in DateFormats.PATTERNS that produces the same
     * text. With no match the stored DATE_FORMAT is left unchanged. Only today's date is compared,
     * so list order decides between patterns that agree on it.
     */
    public void setDefaultDateFormat() {
        try {
            java.text.DateFormat dateFormat = null;
            String dateFormatString = android.provider.Settings.System
                    .getString(getContentResolver(), android.provider.Settings.System.DATE_FORMAT);
            if (TextUtils.isEmpty(dateFormatString)) {
                dateFormat = DateFormat.getMediumDateFormat(getApplicationContext());
            } else {
                // A pattern string that SimpleDateFormat rejects throws here, which the catch
                // below logs, leaving DATE_FORMAT untouched.
                dateFormat = new SimpleDateFormat(dateFormatString);
            }
            String today = dateFormat.format(System.currentTimeMillis()).trim();

            DebugLog.loge("currentTime: " + today);
            for (int i = 0; i < DateFormats.PATTERNS.length; i++) {
                String dateTime = UtilsLib.getDateTime(System.currentTimeMillis(), DateFormats.PATTERNS[i]);
                dateTime = dateTime.trim();
                if (dateTime.equals(today)) {
                    SharedPreference.setString(SettingActivity.this, "DATE_FORMAT", DateFormats.PATTERNS[i]);
                    DebugLog.loge("Date pattern: " + DateFormats.PATTERNS[i]);
                    break;
                }
            }
        } catch (Exception e) {
            DebugLog.loge(e);
        }
    }

    /**
     * selectedIndex is a position in WindSpeed.values() but is used as a list position.
     * WindSpeed.getList must therefore return units in values() order. With nothing stored the
     * dialog preselects Kmh, the unit the screen shows.
     */
    private void showWindSpeedDialog() {
        List<String> windSpeeds = WindSpeed.getList(getActivityContext());
        String lastWindSpeed = SharedPreference.getString(getActivityContext(), "WIND_SPEED_UNIT", WindSpeed.Kmh.toString());
        int selectedIndex = 0;
        // Without a break the last matching index is kept; an unmatched stored value leaves index
        // 0 preselected.
        for (int i = 0; i < WindSpeed.values().length; i++) {
            if (lastWindSpeed.equals(WindSpeed.values()[i].toString())) {
                selectedIndex = i;
            }
        }
        new com.afollestad.materialdialogs.MaterialDialog.Builder(getActivityContext())
                .title(R.string.lbl_choose_wind_speed_unit)
                .items(windSpeeds)
                .itemsCallbackSingleChoice(selectedIndex, (dialog, itemView, which, text) -> onWindSpeedSelected(dialog, itemView, which, text))
                .negativeText(R.string.button_cancel)
                .build()
                .show();
    }

    private boolean onWindSpeedSelected(com.afollestad.materialdialogs.MaterialDialog dialog, View itemView, int position, CharSequence text) {
        // Positions map to Mph, Kmh, Ms, Knot, Fts in that fixed order, which must match the item
        // order from WindSpeed.getList; a position above 4 stores nothing. The choice is persisted
        // immediately, unlike the toggles, which wait for Done.
        if (position == 0) {
            SharedPreference.setString(getActivityContext(), "WIND_SPEED_UNIT", WindSpeed.Mph.toString());
            windSpeedText.setText(WeatherFormatter.getWindSpeedLabel(getActivityContext(), WindSpeed.Mph));
        } else if (position == 1) {
            SharedPreference.setString(getActivityContext(), "WIND_SPEED_UNIT", WindSpeed.Kmh.toString());
            windSpeedText.setText(WeatherFormatter.getWindSpeedLabel(getActivityContext(), WindSpeed.Kmh));
        } else if (position == 2) {
            SharedPreference.setString(getActivityContext(), "WIND_SPEED_UNIT", WindSpeed.Ms.toString());
            windSpeedText.setText(WeatherFormatter.getWindSpeedLabel(getActivityContext(), WindSpeed.Ms));
        } else if (position == 3) {
            SharedPreference.setString(getActivityContext(), "WIND_SPEED_UNIT", WindSpeed.Knot.toString());
            windSpeedText.setText(WeatherFormatter.getWindSpeedLabel(getActivityContext(), WindSpeed.Knot));
        } else if (position == 4) {
            SharedPreference.setString(getActivityContext(), "WIND_SPEED_UNIT", WindSpeed.Fts.toString());
            windSpeedText.setText(WeatherFormatter.getWindSpeedLabel(getActivityContext(), WindSpeed.Fts));
        }
        // Returning true accepts the selection so the dialog keeps the chosen item.
        return true;
    }

    public boolean redirectIfRemembered() {
        // A missing value parses as false, so a fresh install always stays on this screen.
        boolean remembered = Boolean.parseBoolean(PreferenceHelper.getStringKey("KEY_REMEMBER", this));
        if (remembered) {
            Intent intent = new Intent(this, MainActivity.class);
            // NEW_TASK with CLEAR_TOP and no animation, plus the zero transition below, make the
            // hand-off to MainActivity look immediate.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                    | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            // A location passed from a widget is forwarded along with a flag telling MainActivity
            // it came from a widget.
            if (getIntent().getExtras() != null && getIntent().getExtras()
                    .containsKey("KEY_LOCATION_WIDGET")) {
                intent.putExtra("KEY_LOCATION_WIDGET",
                        getIntent().getExtras()
                                .getString("KEY_LOCATION_WIDGET"));
                intent.putExtra("KEY_HAS_WIDGET", true);
            }
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            startActivity(intent);
            overridePendingTransition(0, 0);
            finish();
        } else {
            // First-time users are asked for location permission up front, since the location
            // request in onResume and the lock-screen option depend on it.
            WeatherFormatter.requestLocationPermission(getActivityContext());
        }
        // The return value lets onCreate stop setup once this activity is finishing.
        return remembered;
    }

    @Override
    public void onResult(final RequestType requestType, String data, String url) {
        super.onResult(requestType, data, url);

        // Only the current-location-by-IP response is handled, and only when its text mentions
        // country_code; any parse failure is swallowed, leaving the defaults alone.
        if (requestType.equals(RequestType.CURRENT_LOCATION_IP) && data.contains("country_code")) {
            try {
                com.google.gson.Gson gson = new com.google.gson.Gson();
                JsonObject jsonObject = gson.fromJson(data, JsonObject.class);
                LocationNetwork locationNetwork = gson.fromJson(jsonObject,
                        new com.google.gson.reflect.TypeToken<LocationNetwork>() {
                        }
                                .getType());
                String countryCode = locationNetwork.country_code;

                // A code found in primaryCodes switches Fahrenheit on. setChecked fires the
                // listener attached in onCreate, which sets the same Settings field. No match
                // leaves the unit unchanged; it is never forced back to Celsius.
                for (int i = 0; i < CountryCodes.primaryCodes.length; i++) {
                    if (CountryCodes.primaryCodes[i].equals(countryCode)) {
                        settings.isTemperatureF = true;
                        temperatureToggle.setChecked(true);
                        break;
                    }
                }
                // A match here only ends the loop; no setting changes.
                for (int i = 0; i < CountryCodes.secondaryCodes.length; i++) {
                    if (CountryCodes.secondaryCodes[i].equals(countryCode)) {
                        break;
                    }
                }

            } catch (Exception ignored) {
            }
        }
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Issued on every resume, so returning to this screen can re-apply the Fahrenheit default
        // after the user changed it.
        new CurrentLocationRequester(this).request(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Starts now and repeats every half hour. Request code 0 with FLAG_CANCEL_CURRENT replaces any
     * earlier PendingIntent. stopOngoingNotification builds the same receiver intent and code so
     * its cancel matches this alarm.
     */
    private void startOngoingNotification() {
        Intent intent = new Intent(getActivityContext(), AlarmOngoingNotification.class);
        AlarmManager alarmManager = (AlarmManager) getActivityContext()
                .getSystemService(Context.ALARM_SERVICE);
        // Request code 0 with FLAG_CANCEL_CURRENT replaces any earlier PendingIntent, so only one
        // half-hourly alarm exists.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(getActivityContext(), 0,
                intent, PendingIntent.FLAG_CANCEL_CURRENT);
        alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, Calendar.getInstance()
                        .getTimeInMillis(),
                AlarmManager.INTERVAL_HALF_HOUR,
                pendingIntent);
    }

    private void stopOngoingNotification() {
        Intent intent = new Intent(getActivityContext(), AlarmOngoingNotification.class);
        AlarmManager alarmManager = (AlarmManager) getActivityContext()
                .getSystemService(Context.ALARM_SERVICE);
        PendingIntent pendingIntent = PendingIntent
                .getBroadcast(getActivityContext(), 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);
        // Matches the alarm set in startOngoingNotification because the receiver intent and
        // request code are the same.
        alarmManager.cancel(pendingIntent);
    }

    private void scheduleDailyNotifications() {
        // Each time of day uses its own request code, so the three PendingIntents do not replace
        // one another and cancelDailyAlarms can target each.
        int sixAMId = 111;
        scheduleDailyAlarm(sixAMId, 6, 0, 0);
        int twelvePMId = 112;
        scheduleDailyAlarm(twelvePMId, 12, 0, 0);
        int sixPMId = 113;
        scheduleDailyAlarm(sixPMId, 18, 0, 0);
    }

    private void scheduleDailyAlarm(int requestCode, int hour, int minute, int sec) {
        // The hour is passed as an extra so the service knows which slot fired; extras do not take
        // part in PendingIntent matching.
        Intent intent = new Intent(getActivityContext(), AlarmService.class).putExtra("HOUR_OF_DAY", hour);
        AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        PendingIntent pendingIntent = PendingIntent
                .getService(this, requestCode, intent, PendingIntent.FLAG_CANCEL_CURRENT);
        // Only hour, minute and second are set on today's date, so milliseconds keep their current
        // value. Saving at 14:00 gives 06:00 and 12:00 start times that are already past, which
        // AlarmManager treats as due at once, and then repeats daily.
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, hour);
        calendar.set(Calendar.MINUTE, minute);
        calendar.set(Calendar.SECOND, sec);
        alarmManager.setRepeating(AlarmManager.RTC_WAKEUP,
                calendar.getTimeInMillis(),
                AlarmManager.INTERVAL_DAY,
                pendingIntent);
    }

    private void cancelDailyAlarms() {
        // This intent lacks the HOUR_OF_DAY extra but still matches the scheduled ones, because
        // PendingIntent matching ignores extras; the request codes must equal those used in
        // scheduleDailyNotifications.
        Intent intent = new Intent(this, AlarmService.class);
        AlarmManager alarmManager = (AlarmManager) getActivityContext().getSystemService(Context.ALARM_SERVICE);
        int sixAMId = 111;
        alarmManager.cancel(
                PendingIntent.getService(this, sixAMId, intent, PendingIntent.FLAG_CANCEL_CURRENT));
        int twelvePMId = 112;
        alarmManager.cancel(
                PendingIntent.getService(this, twelvePMId, intent, PendingIntent.FLAG_CANCEL_CURRENT));
        int sixPMId = 113;
        alarmManager.cancel(
                PendingIntent.getService(this, sixPMId, intent, PendingIntent.FLAG_CANCEL_CURRENT));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // If the user comes back without enabling location, the lock-screen toggle is unchecked,
        // and its listener sets settings.isLockScreen back to false.
        if (requestCode == 1102
                && !WeatherFormatter.isLocationEnabled(this)) {
            lockScreenToggle.setChecked(false);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected synchronized void finishOnce() {
        super.finishOnce();
        finish();
    }
}
