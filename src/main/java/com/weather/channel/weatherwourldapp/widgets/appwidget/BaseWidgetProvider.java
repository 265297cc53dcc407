/*
 * Base for home-screen weather widget providers: it records the maximum height reported for each
 * row count, redraws every widget on update through the subclass's updateWidget, and wires taps to
 * broadcasts that come back into onReceive. Buttons are PendingIntents built by
 * createBroadcastIntent, which carry an action string in an extra. onReceive reads that extra to
 * move between saved addresses, start a refresh through WidgetService, advance the hourly or daily
 * lists, or open the calendar, alarm or settings screen. Heights saved in
 * onAppWidgetOptionsChanged are later read by the isHeight checks, so layout choices depend on the
 * last size reported. onUpdate caches the time format and temperature unit in fields before any
 * widget is drawn, and the empty-view builders read the time format from there.
 */
package com.weather.channel.weatherwourldapp.widgets.appwidget;

import android.annotation.TargetApi;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.RemoteViews;

import com.utility.DebugLog;
import com.utility.SharedPreference;
import com.utility.UtilsLib;
import com.weather.channel.weatherwourldapp.MainActivity;
import com.weather.channel.weatherwourldapp.R;
import com.weather.channel.weatherwourldapp.activities.SettingActivity;
import com.weather.channel.weatherwourldapp.custom.BlurFilter;
import com.weather.channel.weatherwourldapp.database.ApplicationModules;
import com.weather.channel.weatherwourldapp.helpers.AutoStartHelper;
import com.weather.channel.weatherwourldapp.helpers.DateFormatter;
import com.weather.channel.weatherwourldapp.helpers.LocaleHelper;
import com.weather.channel.weatherwourldapp.helpers.ThemeUtils;
import com.weather.channel.weatherwourldapp.helpers.WeatherFormatter;
import com.weather.channel.weatherwourldapp.models.Event;
import com.weather.channel.weatherwourldapp.models.WindSpeed;
import com.weather.channel.weatherwourldapp.models.location.Address;
import com.weather.channel.weatherwourldapp.models.weather.WeatherEntity;
import com.weather.channel.weatherwourldapp.service.WidgetService;
import com.weather.channel.weatherwourldapp.widgets.AddressLoader;
import com.weather.channel.weatherwourldapp.widgets.WidgetSettings;
import com.weather.channel.weatherwourldapp.widgets.WidgetUtils;
import com.weather.channel.weatherwourldapp.widgets.transparent.WidgetTransparentDailyService;
import com.weather.channel.weatherwourldapp.widgets.hourly.WidgetHourlyService;

import org.greenrobot.eventbus.EventBus;

import java.util.Calendar;
import java.util.TimeZone;

/**
 * Subclasses supply the layout, the row count and the per-widget drawing. The row count must be 1
 * to 4, or every height check returns false.
 */
public abstract class BaseWidgetProvider extends AppWidgetProvider {

    /**
     * Created lazily in onReceive the first time any action arrives, then reused for next and
     * previous navigation on this instance.
     */
    protected AddressLoader addressLoader;
    /**
     * Set to F or C by updateFormatSettings from the Fahrenheit setting; it stays C until that
     * runs on this instance.
     */
    protected String temperatureUnit = "C";
    /**
     * Holds 12h or 24h, refreshed by updateFormatSettings; buildEmptyView and
     * buildTransparentEmptyView pick the clock pattern from it.
     */
    protected String timeFormat = "12h";
    /**
     * Number of saved addresses, recounted at the start of each onUpdate before widgets are drawn.
     */
    protected int addressCount = 0;

    /**
     * Runs when the first widget of this provider is placed, and posts the auto-start check event
     * only when AutoStartHelper asks for it.
     */
    @Override
    public void onEnabled(Context context) {
        super.onEnabled(context);
        if (AutoStartHelper.shouldCheckAutoStart(context)) {
            EventBus.getDefault().post(Event.CHECK_AUTO_START_MANAGER);
        }
    }

    /**
     * Runs when the last widget of this provider is removed, with the same conditional auto-start
     * event as onEnabled.
     */
    @Override
    public void onDisabled(Context context) {
        super.onDisabled(context);
        if (AutoStartHelper.shouldCheckAutoStart(context)) {
            EventBus.getDefault().post(Event.CHECK_AUTO_START_MANAGER);
        }
    }

    /**
     * Stores the reported maximum height under one key per row count, then sets the shared
     * large-height flag using the same thresholds as isHeightLargeForLayout, and finally redraws
     * all widgets. For example, a two-row widget resized to 230 stores 230 and sets large height,
     * because 230 ≥ 224. The key depends on the row count, not the widget id, so two widgets with
     * the same row count overwrite each other's value.
     */
    @Override
    public void onAppWidgetOptionsChanged(Context context,
                                          AppWidgetManager appWidgetManager,
                                          int appWidgetId, Bundle newOptions) {
        super.onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId, newOptions);

        Context localizedCtx = LocaleHelper.applyLocale(context);

        int maxHeight = (Integer) newOptions.get(AppWidgetManager.OPTION_APPWIDGET_MAX_HEIGHT);
        // getRowCount is called again for each branch. A row count outside 1 to 4 stores nothing
        // and leaves the flag unchanged.
        if (getRowCount() == 1) { // one row
            SharedPreference.setInt(localizedCtx, "APPWIDGET_MAX_HEIGHT_ONE_ROW", maxHeight);
            if (maxHeight >= 100) {
                WidgetUtils.setLargeHeight(localizedCtx, true);
            } else {
                WidgetUtils.setLargeHeight(localizedCtx, false);
            }
        } else if (getRowCount() == 2) { // two rows
            SharedPreference.setInt(localizedCtx, "APPWIDGET_MAX_HEIGHT_TWO_ROW", maxHeight);
            if (maxHeight >= 224) {
                WidgetUtils.setLargeHeight(localizedCtx, true);
            } else {
                WidgetUtils.setLargeHeight(localizedCtx, false);
            }
        } else if (getRowCount() == 3) { // three rows
            SharedPreference.setInt(localizedCtx, "APPWIDGET_MAX_HEIGHT_THREE_ROW", maxHeight);
            if (maxHeight >= 345) {
                WidgetUtils.setLargeHeight(localizedCtx, true);
            } else {
                WidgetUtils.setLargeHeight(localizedCtx, false);
            }
        } else if (getRowCount() == 4) { // four rows
            SharedPreference.setInt(localizedCtx, "APPWIDGET_MAX_HEIGHT_FOUR_ROW", maxHeight);
            if (maxHeight >= 468) {
                WidgetUtils.setLargeHeight(localizedCtx, true);
            } else {
                WidgetUtils.setLargeHeight(localizedCtx, false);
            }
        }

        // The redraw is requested after the height and flag are written, so the layout checks see
        // the new size.
        WeatherFormatter.refreshWidgets(localizedCtx);

        DebugLog.loge("\n" +
                "---------------" + "\n" +
                "Row: " + getRowCount() + "\n" +
                "maxHeight: " + maxHeight + "\n" +
                "---------------");
    }

    /**
     * Gated by canUpdateWidgets. When it refuses, nothing is counted, cached or drawn, and
     * super.onUpdate is skipped as well.
     */
    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        if (!WeatherFormatter.canUpdateWidgets(context)) {
            return;
        }
        Context localizedCtx = LocaleHelper.applyLocale(context);
        addressCount = ApplicationModules.getAddressList(localizedCtx).size();
        // The format fields are cached once before the loop, so every widget in this batch uses
        // the same units and clock.
        updateFormatSettings(localizedCtx);

        for (int appWidgetId : appWidgetIds) {
            DebugLog.logd("appWidgetId: " + appWidgetId);
            // Each widget is drawn inside its own try, so an exception in one does not stop the
            // remaining ids from updating.
            try {
                updateWidget(localizedCtx, appWidgetManager, appWidgetId);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        super.onUpdate(localizedCtx, appWidgetManager, appWidgetIds);
    }

    /**
     * Called once per id from onUpdate with the localized context; the caller prints and drops any
     * exception it throws.
     */
    public abstract void updateWidget(Context context,
                                      AppWidgetManager appWidgetManager,
                                      int appWidgetId);

    /**
     * Must name a layout that contains iv_refresh_widget and iv_refresh_widget_animation, because
     * updateRefreshState partially updates those two views in it.
     */
    public abstract int getLayoutId(Context context);

    /**
     * This provider class is passed to addressLoader when the user moves to the next or previous
     * address.
     */
    public abstract Class getWidgetProviderClass();

    /**
     * Chooses which stored height key and which thresholds onAppWidgetOptionsChanged and the
     * height checks use; only 1 to 4 are handled.
     */
    public abstract int getRowCount();

    // *********************************************************************************************
    //                              UTIL METHODS
    // *********************************************************************************************

    /**
     * Check height of layout widget.
     */

    protected boolean isHeightSufficientForLayout(Context context) {
        // Lowest of the three height tiers: 89, 198, 308 or 417 for one to four rows. An unset
        // height reads as 1 and fails, except that one- and two-row widgets always pass on devices
        // whose model string starts with the listed prefix. For example, a stored two-row height
        // of 210 passes here (≥ 198) but fails the large (224) and medium (270) checks.
        String model = Build.MODEL;
        if (getRowCount() == 1) {
            return SharedPreference.getInt(context, "APPWIDGET_MAX_HEIGHT_ONE_ROW", 1) >= 89 ||
                    model.startsWith("SM-G950F");
        } else if (getRowCount() == 2) {
            return SharedPreference.getInt(context, "APPWIDGET_MAX_HEIGHT_TWO_ROW", 1) >= 198 ||
                    model.startsWith("SM-G950F");
        } else if (getRowCount() == 3) {
            return SharedPreference.getInt(context, "APPWIDGET_MAX_HEIGHT_THREE_ROW", 1) >= 308;
        } else if (getRowCount() == 4) {
            return SharedPreference.getInt(context, "APPWIDGET_MAX_HEIGHT_FOUR_ROW", 1) >= 417;
        }

        return false;
    }

    /**
     * Uses the same thresholds that onAppWidgetOptionsChanged applies to the large-height flag
     * (100, 224, 345, 468), read back from the stored heights. An unset height reads as 1 and
     * returns false.
     */
    protected boolean isHeightLargeForLayout(Context context) {
        if (getRowCount() == 1) {
            return SharedPreference.getInt(context, "APPWIDGET_MAX_HEIGHT_ONE_ROW", 1) >= 100;
        } else if (getRowCount() == 2) {
            return SharedPreference.getInt(context, "APPWIDGET_MAX_HEIGHT_TWO_ROW", 1) >= 224;
        } else if (getRowCount() == 3) {
            return SharedPreference.getInt(context, "APPWIDGET_MAX_HEIGHT_THREE_ROW", 1) >= 345;
        } else if (getRowCount() == 4) {
            return SharedPreference.getInt(context, "APPWIDGET_MAX_HEIGHT_FOUR_ROW", 1) >= 468;
        }

        return false;
    }

    /**
     * Check height of layout widget.
     */

    protected boolean isHeightMediumForLayout(Context context) {
        // Highest tier: 125, 270, 415 or 560 by row count. Any height that passes here also passes
        // the large and sufficient checks.
        if (getRowCount() == 1) {
            return SharedPreference.getInt(context, "APPWIDGET_MAX_HEIGHT_ONE_ROW", 1) >= 125;
        } else if (getRowCount() == 2) {
            return SharedPreference.getInt(context, "APPWIDGET_MAX_HEIGHT_TWO_ROW", 1) >= 270;
        } else if (getRowCount() == 3) {
            return SharedPreference.getInt(context, "APPWIDGET_MAX_HEIGHT_THREE_ROW", 1) >= 415;
        } else if (getRowCount() == 4) {
            return SharedPreference.getInt(context, "APPWIDGET_MAX_HEIGHT_FOUR_ROW", 1) >= 560;
        }

        return false;
    }

    /**
     * Create date header with day of week.
     */
    protected String formatDateHeader(Context context, String timeZone) {
        // The weekday is prefixed only when the zone-formatted date does not already begin with
        // it. With dayOfWeek Mon, a date text that starts with Mon is kept as is; any other text
        // becomes Mon, then a comma, then that text. The weekday comes from formatTime without the
        // timeZone argument, while the date uses timeZone.
        StringBuilder headerLabel = new StringBuilder();

        String dayOfWeek = WeatherFormatter.formatTime(System.currentTimeMillis(), "EEE");
        String readableDate = DateFormatter.formatDateInZone(context, System.currentTimeMillis(), timeZone);

        if (!readableDate.startsWith(dayOfWeek)) {
            headerLabel.append(dayOfWeek).append(", ");
        }

        headerLabel.append(readableDate);

        return headerLabel.toString().trim();
    }

    /**
     * Format the wind speed (given in mph) in the unit chosen in settings.
     */
    protected String formatWindSpeed(Context context, double windSpeed) {
        // The preference is read again for each branch and defaults to the Kmh name when unset.
        // Kmh, Ms, Knot and Fts convert the mph input before rounding. Any other stored value
        // falls through to the last branch, which rounds the raw mph, so 12.6 becomes 13 with the
        // mile label.
        StringBuilder windLabel = new StringBuilder();

        if (SharedPreference.getString(context, "WIND_SPEED_UNIT", WindSpeed.Kmh.toString())
                .equals(WindSpeed.Kmh.toString())) {
            windLabel.append(String.valueOf(Math.round(WeatherFormatter.windSpeedToKmh(windSpeed))));
            windLabel.append(" ");
            windLabel.append(context.getString(R.string.distance_km));
        } else if (SharedPreference.getString(context, "WIND_SPEED_UNIT", WindSpeed.Kmh.toString())
                .equals(WindSpeed.Ms.toString())) {
            windLabel.append(String.valueOf(Math.round(WeatherFormatter.windSpeedToMs(windSpeed))));
            windLabel.append(" ");
            windLabel.append(context.getString(R.string.distance_ms));
        } else if (SharedPreference.getString(context, "WIND_SPEED_UNIT", WindSpeed.Kmh.toString())
                .equals(WindSpeed.Knot.toString())) {
            windLabel.append(String.valueOf(Math.round(WeatherFormatter.windSpeedToKnot(windSpeed))));
            windLabel.append(" ");
            windLabel.append(context.getString(R.string.distance_knot));
        } else if (SharedPreference.getString(context, "WIND_SPEED_UNIT", WindSpeed.Kmh.toString())
                .equals(WindSpeed.Fts.toString())) {
            windLabel.append(String.valueOf(Math.round(WeatherFormatter.windSpeedToFts(windSpeed))));
            windLabel.append(" ");
            windLabel.append(context.getString(R.string.distance_fts));
        } else {
            windLabel.append(String.valueOf(Math.round(windSpeed)));
            windLabel.append(" ");
            windLabel.append(context.getString(R.string.distance_mi));
        }

        return windLabel.toString().trim();
    }

    // *********************************************************************************************
    //                                  INTENT ACTION METHODS
    // *********************************************************************************************

    protected void updateFormatSettings(Context context) {
        // Caches both settings into fields. onUpdate calls this before drawing, while the
        // empty-view builders read timeFormat without calling it.
        if (WeatherFormatter.isTimeFormat12h(context)) {
            timeFormat = "12h";
        } else {
            timeFormat = "24h";
        }

        if (WeatherFormatter.isFahrenheit(context)) {
            temperatureUnit = "F";
        } else {
            temperatureUnit = "C";
        }
    }

    /**
     * The request code is 0 for every widget, so uniqueness comes from the action. Appending the
     * widget id, for example the next action followed by 42, keeps widget 42's PendingIntent from
     * replacing another widget's. The bare action travels in the WIDGET_ACTION extra, which is
     * what onReceive matches, and FLAG_UPDATE_CURRENT refreshes the extras of an equal existing
     * intent.
     */
    protected PendingIntent createBroadcastIntent(Context context, int appWidgetId, String action) {
        Intent intent = new Intent(context, this.getClass());
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
        intent.putExtra("com.weather.channel.weatherwourldappWIDGET_ACTION", action);
        intent.setAction(action + String.valueOf(appWidgetId));


        return PendingIntent.getBroadcast(context, 0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /**
     * Asks WidgetService to refresh weather for one address, identified by its id. Any failure,
     * including one from getAddressId, is logged and the method returns normally.
     */
    protected void requestWidgetRefresh(Context context, Address address) {
        try {
            String addressId = ApplicationModules.getAddressId(address);

            DebugLog.loge("");
            // Set action
            Intent intent = new Intent(context, WidgetService.class);
            intent.putExtra("com.weather.channel.weatherwourldappWIDGET_REFRESH",
                    "com.weather.channel.weatherwourldappWIDGET_REFRESH");
            intent.putExtra("ADDRESS_ID", addressId);
            WidgetService.start(context, intent);
        } catch (Exception e) {
            DebugLog.loge(e);
        }
    }

    /**
     * Shows the animated icon while WidgetUtils reports this widget as refreshing, and the static
     * icon otherwise. onReceive calls this right after requesting a refresh.
     */
    protected void updateRefreshState(Context context, int appWidgetId) {
        RemoteViews remoteViews = new RemoteViews(context.getPackageName(), getLayoutId(context));

        if (WidgetUtils.isRefreshing(appWidgetId)) {
            remoteViews.setViewVisibility(R.id.iv_refresh_widget, View.GONE);
            remoteViews.setViewVisibility(R.id.iv_refresh_widget_animation, View.VISIBLE);
        } else {
            remoteViews.setViewVisibility(R.id.iv_refresh_widget, View.VISIBLE);
            remoteViews.setViewVisibility(R.id.iv_refresh_widget_animation, View.GONE);
        }

        // Only the two visibilities change; the rest of the widget keeps what it shows.
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        appWidgetManager.partiallyUpdateAppWidget(appWidgetId, remoteViews);
    }

    // *********************************************************************************************
    //                              BIND INTENT METHODS
    // *********************************************************************************************

    protected void bindClickIntents(Context context, RemoteViews remoteViews, int appWidgetId, Address address) {
        // Set the PendingIntent
        PendingIntent nextPendingIntent = createBroadcastIntent(context, appWidgetId, "com.weather.channel.weatherwourldappWIDGET_NEXT");
        PendingIntent prevPendingIntent = createBroadcastIntent(context, appWidgetId, "com.weather.channel.weatherwourldappWIDGET_PREVIOUS");
        PendingIntent refreshPendingIntent = createBroadcastIntent(context, appWidgetId, "com.weather.channel.weatherwourldappWIDGET_REFRESH");
        // Built with id 11 and action fake, so its action extra matches no branch in onReceive. A
        // tap on the animated icon during a refresh therefore does nothing.
        PendingIntent nonePendingIntent = createBroadcastIntent(context, 11, "fake");

        // Handle the buttons click event.
        // when click button next, previous and refresh icon.
        remoteViews.setOnClickPendingIntent(R.id.iv_next_widget, nextPendingIntent);
        remoteViews.setOnClickPendingIntent(R.id.iv_previous_widget, prevPendingIntent);
        remoteViews.setOnClickPendingIntent(R.id.iv_refresh_widget, refreshPendingIntent);
        remoteViews.setOnClickPendingIntent(R.id.iv_refresh_widget_animation, nonePendingIntent);

        // Templates for the list rows: each row's fill-in intent is merged into these, and
        // onReceive treats the resulting broadcast as a list advance for this widget.
        PendingIntent scrollHourlyIntent = createBroadcastIntent(context, appWidgetId, "com.weather.channel.weatherwourldapp.WIDGET_HOURLY_NEXT");
        remoteViews.setPendingIntentTemplate(R.id.widget_hourly_list, scrollHourlyIntent);
        PendingIntent scrollDailyIntent = createBroadcastIntent(context, appWidgetId, "com.weather.channel.weatherwourldapp.WIDGET_DAILY_NEXT");
        remoteViews.setPendingIntentTemplate(R.id.widget_daily_list, scrollDailyIntent);

        // Date and time taps are bound through the same helper the empty views use, so they behave
        // the same in both states.
        bindCalendarAlarmIntents(context, remoteViews, appWidgetId);

        // Open widget settings when click widget background
        Intent intentSetting = new Intent(context, SettingActivity.class);
        // Setting the action to the widget id keeps each widget's settings PendingIntent distinct,
        // because the request code is shared. buildEmptyView builds an equal intent, and
        // FLAG_UPDATE_CURRENT lets whichever ran last decide the extras.
        intentSetting.setAction(String.valueOf(appWidgetId));
        // address is dereferenced here, so callers must pass a non-null address.
        intentSetting.putExtra("KEY_LOCATION_WIDGET", address.getFormatted_address());
        intentSetting.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP
                | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        PendingIntent pendingSetting = PendingIntent.getActivity(context, 134217728, intentSetting, PendingIntent.FLAG_UPDATE_CURRENT);
        remoteViews.setOnClickPendingIntent(R.id.rl_widget, pendingSetting);

        // Open widget settings in main screen when click setting icon.
        Intent settingDialogIntent = new Intent(context, MainActivity.class);
        // This intent differs from the background intent by its target class, so the shared
        // request code does not merge the two PendingIntents.
        settingDialogIntent.putExtra("OPEN_WIDGET_SETTINGS", "OPEN_WIDGET_SETTINGS");
        settingDialogIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP
                | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        PendingIntent pendingSettingDialog = PendingIntent.getActivity(context, 134217728, settingDialogIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        remoteViews.setOnClickPendingIntent(R.id.iv_widget_setting, pendingSettingDialog);

        if (WidgetSettings.getShowSettingOnWidget(context)) {
            remoteViews.setViewVisibility(R.id.iv_widget_setting, View.VISIBLE);
        } else {
            remoteViews.setViewVisibility(R.id.iv_widget_setting, View.GONE);
        }
    }

    /**
     * Calendar and alarm taps go through broadcasts rather than direct activity intents, so
     * onReceive can check the widget settings and fall back to the settings screen.
     */
    private void bindCalendarAlarmIntents(Context context, RemoteViews remoteViews, int appWidgetId) {
        // Open calendar when click calendar
        PendingIntent calendarPendingIntent = createBroadcastIntent(context, appWidgetId, "WIDGET_OPEN_CALENDAR");
        remoteViews.setOnClickPendingIntent(R.id.tv_widget_date, calendarPendingIntent);

        // Open alarm app when click time text
        PendingIntent alarmPendingIntent = createBroadcastIntent(context, appWidgetId, "WIDGET_OPEN_ALARM");
        remoteViews.setOnClickPendingIntent(R.id.tv_widget_hour, alarmPendingIntent);
    }

    /**
     * super runs first so standard widget broadcasts still reach onUpdate and the other callbacks.
     * Custom taps are then recognized only by the WIDGET_ACTION extra, not by the intent action,
     * which also carries the widget id. Missing extras or an empty action end the call, and the
     * widget id stays -1 when its extra is absent.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        super.onReceive(context, intent);
        if (intent == null || intent.getExtras() == null) {
            return;
        }
        Bundle bundle = intent.getExtras();
        String action = "";
        int appWidgetId = -1;
        if (bundle.containsKey("com.weather.channel.weatherwourldappWIDGET_ACTION")) {
            action = String.valueOf(bundle.getString("com.weather.channel.weatherwourldappWIDGET_ACTION", ""));
        }
        if (bundle.containsKey(AppWidgetManager.EXTRA_APPWIDGET_ID)) {
            appWidgetId = bundle.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID, 0);
        }
        if (action.isEmpty()) {
            return;
        }

        DebugLog.loge("[" + appWidgetId + "]: " + action);
        // The address loader is created on first use by next or previous.
        if (addressLoader == null) {
            addressLoader = new AddressLoader();
        }
        // Actions are compared with separate ifs; at most one can match because the strings all
        // differ.
        if (action.equals("com.weather.channel.weatherwourldappWIDGET_NEXT")) {
            addressLoader.navigateNext(context, appWidgetId, getWidgetProviderClass());
        }
        if (action.equals("com.weather.channel.weatherwourldappWIDGET_PREVIOUS")) {
            addressLoader.navigatePrevious(context, appWidgetId, getWidgetProviderClass());
        }
        if (action.equals("com.weather.channel.weatherwourldappWIDGET_REFRESH")) {
            // Refresh resolves the widget's address from its stored name. If no saved address has
            // that name, nothing is saved, started or redrawn.
            String addressName = WidgetUtils.getWidgetAddressName(context, appWidgetId);
            WidgetUtils.setLastAddressName(addressName);
            DebugLog.loge("address_id: " + addressName);
            Address address = ApplicationModules.getAddressByName(context, addressName);

            if (address != null) {
                // The id is saved and the service is started before updateRefreshState, so the
                // icon state is read after the request is made.
                WidgetUtils.saveAddressId(appWidgetId, ApplicationModules.getAddressId(address));

                requestWidgetRefresh(context, address);

                updateRefreshState(context, appWidgetId);
            }
        }
        if (action.equals("com.weather.channel.weatherwourldapp.WIDGET_HOURLY_NEXT")) {
            // Records the widget id in the hourly collection before its list data is notified as
            // changed; the daily branch below does the same with its own collection.
            WidgetUtils.hourlyWidgetIds.add(String.valueOf(appWidgetId));
            WeatherFormatter.notifyListChanged(context, appWidgetId);
        }
        if (action.equals("com.weather.channel.weatherwourldapp.WIDGET_DAILY_NEXT")) {
            WidgetUtils.dailyWidgetIds.add(String.valueOf(appWidgetId));
            WeatherFormatter.notifyListChanged(context, appWidgetId);
        }
        // When the open-calendar setting is off, the tap opens the settings screen for this widget
        // instead; the alarm branch below works the same way.
        if (action.equals("WIDGET_OPEN_CALENDAR")) {
            if (WidgetSettings.getOpenCalendarWhenClickDate(context)) {
                WeatherFormatter.openCalendarApp(context);
            } else {
                openSettingsActivity(context, appWidgetId);
            }
        }
        if (action.equals("WIDGET_OPEN_ALARM")) {
            if (WidgetSettings.getOpenAlarmWhenClickTime(context)) {
                WeatherFormatter.openAlarmApp(context);
            } else {
                openSettingsActivity(context, appWidgetId);
            }
        }
    }

    /**
     * Started from a receiver context, which is why FLAG_ACTIVITY_NEW_TASK is set. Any failure is
     * printed and ignored.
     */
    private void openSettingsActivity(Context context, int appWidgetId) {
        try {
            String locationName = WidgetUtils.getWidgetAddressName(context, appWidgetId);
            Intent intent = new Intent(context, SettingActivity.class);
            intent.setAction(String.valueOf(appWidgetId));
            intent.putExtra("KEY_LOCATION_WIDGET", locationName);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP
                    | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // *********************************************************************************************
    //                              BUILD VIEW
    // *********************************************************************************************

    public RemoteViews buildEmptyView(Context context, int appWidgetId) {
        // Construct the RemoteViews object
        RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.view_widget_empty);

        // Shown when a widget has no address to display: a not-found label, the date in the device
        // zone, the themed or dark background and a live clock.
        remoteViews.setTextViewText(R.id.tv_location_not_found, context.getString(R.string.lbl_location_not_found));
        remoteViews.setTextViewText(R.id.tv_widget_date, formatDateHeader(context, TimeZone.getDefault().getID()));
        // Passing through getBackgroundRes means the dark-background setting still overrides the
        // image here.
        remoteViews.setImageViewResource(R.id.iv_background_widget_empty, getBackgroundRes(context, ""));

        // hour
        if (timeFormat.equals("12h")) {
            // The pattern follows the cached timeFormat, which is 12h if onUpdate has not run on
            // this instance.
            remoteViews.setTextViewText(R.id.tv_widget_hour, UtilsLib.getDateTime(System.currentTimeMillis(), "hh:mm a"));
        } else {
            remoteViews.setTextViewText(R.id.tv_widget_hour, UtilsLib.getDateTime(System.currentTimeMillis(), "HH:mm"));
        }
        bindCalendarAlarmIntents(context, remoteViews, appWidgetId);

        // Open widget settings when click widget background
        Intent intent = new Intent(context, SettingActivity.class);
        intent.setAction(String.valueOf(appWidgetId));
        // This intent equals the one in bindClickIntents (same class and action), so
        // FLAG_UPDATE_CURRENT lets the latest build's extras win: the widget id here, the location
        // name there.
        intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP
                | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 134217728, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        remoteViews.setOnClickPendingIntent(R.id.rl_widget, pendingIntent);

        return remoteViews;
    }

    /**
     * Same as buildEmptyView, except that instead of a background image it draws the blurred dark
     * bitmap at the opacity from widget settings.
     */
    public RemoteViews buildTransparentEmptyView(Context context, int appWidgetId) {
        // Construct the RemoteViews object
        RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.view_widget_transparent_empty);

        remoteViews.setTextViewText(R.id.tv_location_not_found, context.getString(R.string.lbl_location_not_found));
        remoteViews.setTextViewText(R.id.tv_widget_date, formatDateHeader(context, TimeZone.getDefault().getID()));

        // hour
        if (timeFormat.equals("12h")) {
            remoteViews.setTextViewText(R.id.tv_widget_hour, UtilsLib.getDateTime(System.currentTimeMillis(), "hh:mm a"));
        } else {
            remoteViews.setTextViewText(R.id.tv_widget_hour, UtilsLib.getDateTime(System.currentTimeMillis(), "HH:mm"));
        }
        bindCalendarAlarmIntents(context, remoteViews, appWidgetId);

        // Expected to be between 0 and 1, since setBackgroundAlpha multiplies it by 255.
        float opacity = WidgetSettings.getWidgetOpacity(context);
        setBackgroundAlpha(context, remoteViews, appWidgetId, opacity);

        // Open widget settings when click widget background
        Intent intent = new Intent(context, SettingActivity.class);
        intent.setAction(String.valueOf(appWidgetId));
        intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP
                | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 134217728, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        remoteViews.setOnClickPendingIntent(R.id.rl_widget, pendingIntent);

        return remoteViews;
    }

    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    protected void bindRemoteAdapters(Context context, RemoteViews remoteViews, int appWidgetId) {
        // DAILY FORECAST
        // Specify the service to provide data for the collection widget.
        Intent intentDaily = new Intent(context, WidgetTransparentDailyService.class);
        intentDaily.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
        // Turning the intent into its own data URI makes the intents for different widget ids
        // compare as unequal, because extras are ignored in intent comparison. Without it, the
        // system could give every widget the same list factory.
        intentDaily.setData(Uri.parse(intentDaily.toUri(Intent.URI_INTENT_SCHEME)));
        // Set the RemoteViewsService.RemoteViewsFactory adapter to provide the data for the collection views.
        remoteViews.setRemoteAdapter(R.id.widget_daily_list, intentDaily);
        // The empty view is displayed when the collection has no items.
        remoteViews.setEmptyView(R.id.widget_daily_list, R.layout.view_widget_empty);

        // HOURLY FORECAST
        // Specify the service to provide data for the collection widget.
        Intent intentHourly = new Intent(context, WidgetHourlyService.class);
        intentHourly.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
        intentHourly.setData(Uri.parse(intentHourly.toUri(Intent.URI_INTENT_SCHEME)));
        // Set the RemoteViewsService.RemoteViewsFactory adapter to provide the data for the collection views.
        remoteViews.setRemoteAdapter(R.id.widget_hourly_list, intentHourly);
        // The empty view is displayed when the collection has no items.
        remoteViews.setEmptyView(R.id.widget_hourly_list, R.layout.view_widget_empty);
    }

    // *********************************************************************************************
    //                              WIDGET BACKGROUND
    // *********************************************************************************************

    protected int getWeatherIconRes(String condition, String icon) {
        // A condition containing Humid (case-sensitive) overrides whatever icon the icon code maps
        // to.
        int resId = WeatherFormatter.getWeatherIcon(icon);

        if (condition.contains("Humid")) {
            resId = R.drawable.humidity;
        }
        return resId;
    }

    /**
     * Check time for refresh weather.
     * Delay for updating weather must be greater than 30 minutes.
     */
    protected void refreshIfStale(Context context, Address address, WeatherEntity weather) {
        // Returns silently if any argument is null.
        if (context == null || address == null || weather == null) {
            return;
        }

        // A refresh starts only if WidgetUtils says this address needs one, the device is online,
        // and the data is at least 1,800,000 ms old (30 × 60 × 1000, half an hour). For data
        // updated 20 minutes ago the gap is 1,200,000, so nothing happens. Math.abs also treats a
        // timestamp that is ahead of the clock by less than that as fresh.
        if (WidgetUtils.isRefreshNeeded(ApplicationModules.getAddressId(address))) {
            if ((!UtilsLib.isNetworkConnect(context)) ||
                    Math.abs(System.currentTimeMillis() - weather.getUpdatedTime()) < 1800000L) {
                return;
            }

            requestWidgetRefresh(context, address);
        }
    }

    /**
     * Both ends of the gradient are the same dark color, so the result is a flat tint. Its alpha
     * is opacity × 255, rounded, so 0.6 gives 153; the tint is then blurred with radius 50 onto
     * its own bitmap. Only a missing color resource is caught, in which case no bitmap is set.
     */
    protected void setBackgroundAlpha(Context context, RemoteViews remoteViews, int appWidgetId, float alpha) {
        try {
            int startColor = R.color.dark;
            int endColor = R.color.dark;

            Drawable drawable = createGradientDrawable(context, startColor, endColor);
            drawable.setAlpha(Math.round(alpha * 255));
            Bitmap bitmap = BlurFilter.createBitmap(drawable);
            Canvas canvas = new Canvas(bitmap);
            BlurFilter blurFilter = new BlurFilter(bitmap);
            blurFilter.setRadius(50f);
            blurFilter.draw(canvas);

            remoteViews.setImageViewBitmap(R.id.iv_background_widget, bitmap);
        } catch (Resources.NotFoundException e) {
            DebugLog.loge(e);
        }
    }

    /**
     * Takes color resource ids and resolves them against the context; it does not take color
     * values.
     */
    private GradientDrawable createGradientDrawable(Context context, int startColorId, int endColorId) {
        return new GradientDrawable(
                GradientDrawable.Orientation.LEFT_RIGHT,
                new int[] {
                        ContextCompat.getColor(context, startColorId),
                        ContextCompat.getColor(context, endColorId),
                }
        );
    }

    /**
     * Returns the theme background for the given name, unless the dark-background preference is
     * on, which forces the dark drawable for every name.
     */
    protected int getBackgroundRes(Context context, String backgroundOf) {
        int resId = ThemeUtils.getBackgroundResource(backgroundOf);
        boolean enable = SharedPreference.getBoolean(context, "KEY_DARK_BACKGROUND_ENABLE", false);
        if (enable) {
            resId = R.drawable.dark_widget_bg;
        }
        return resId;
    }

    /**
     * Returns a UTC offset in milliseconds. The weather's offset string is read as hours, so -4
     * becomes -14,400,000. Outside daylight time that value is returned as is. In daylight time,
     * the zone's raw offset plus its DST savings is computed and wins when it differs. For
     * example, a weather offset of -5 against a zone at -18,000,000 plus 3,600,000 returns
     * -14,400,000. Any exception, such as an unparseable offset, yields 0.
     */
    protected int getTimeZoneOffset(Address address, WeatherEntity weatherResponse) {
        try {
            int offset = (int) (Float.parseFloat(weatherResponse.getOffset()) * 60 * 60 * 1000);

            int offsetTmp = 0;
            // Saved addresses use the weather's time zone id, and the current address uses the
            // device zone. In both cases daylight status is judged at the present moment, and an
            // unknown zone id resolves to GMT.
            if (!address.isCurrentAddress) {
                // Create a TimeZone from the time zone id of the weather data.
                TimeZone zone = TimeZone.getTimeZone(weatherResponse.getTimezone());

                // Get the offset in milliseconds from GMT.
                offsetTmp = zone.getRawOffset();

                // Find if the time in this zone is in daylight savings mode.
                // If it is, add the daylight savings.
                if (zone.inDaylightTime(Calendar.getInstance().getTime())) {
                    offsetTmp += zone.getDSTSavings();
                } else {
                    return offset;
                }

                // Equal values mean the weather offset already includes daylight saving, so it is
                // kept.
                if (offset == offsetTmp) {
                    return offset;
                }
            } else {
                // Get the offset in milliseconds from GMT.
                offsetTmp = TimeZone.getDefault().getRawOffset();

                // Find if the time in this zone is in daylight savings mode.
                // If it is, add the daylight savings.
                if (TimeZone.getDefault().inDaylightTime(Calendar.getInstance().getTime())) {
                    offsetTmp += TimeZone.getDefault().getDSTSavings();
                } else {
                    return offset;
                }

                if (offset == offsetTmp) {
                    return offset;
                }
            }

            return offsetTmp;
        } catch (Exception e) {
            DebugLog.loge(e);
            return 0;
        }
    }
}
