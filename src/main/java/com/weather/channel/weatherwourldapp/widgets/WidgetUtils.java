package com.weather.channel.weatherwourldapp.widgets;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.utility.SharedPreference;
import com.utility.UtilsLib;
import com.weather.channel.weatherwourldapp.R;
import com.weather.channel.weatherwourldapp.database.ApplicationModules;
import com.weather.channel.weatherwourldapp.models.location.Address;
import com.weather.channel.weatherwourldapp.receiver.ClockReceiver;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Widget state. Which address a widget shows is stored per widget id as the address id
 * (ApplicationModules.getAddressId), so it survives the address list changing order. The refresh
 * state lives only as long as the process.
 */
public class WidgetUtils {

    /**
     * Ids (as text) of widgets whose hourly or daily list was tapped; the list's factory takes the
     * id out and moves on one page.
     */
    public static final Set<String> hourlyWidgetIds = Collections.synchronizedSet(new HashSet<String>());
    public static final Set<String> dailyWidgetIds = Collections.synchronizedSet(new HashSet<String>());

    /**
     * An address is refreshed at most once in this time, unless the user asks for it.
     */
    private static final long REFRESH_INTERVAL = 1800000L;

    private static Context appContext;
    /**
     * Name of the address whose refresh the user asked for last, until that refresh ends.
     */
    private static String lastAddressName;
    private static final Map<String, Long> lastRefreshTimes = new HashMap<>();

    public static void initialize(Context context) {
        appContext = context.getApplicationContext();
    }

    /**
     * The widgets show a clock, so the minute tick, which only reaches receivers registered in
     * code, is passed to ClockReceiver for as long as the process lives.
     */
    public static void start(Context context) {
        context.getApplicationContext().registerReceiver(new ClockReceiver(), new IntentFilter(Intent.ACTION_TIME_TICK));
    }

    /**
     * Position of the widget's address in ApplicationModules.getAddressList; 0 when the widget has
     * none yet or its address is gone.
     */
    public static int getAddressIndex(Context context, int appWidgetId) {
        String addressId = loadAddressId(context, appWidgetId);
        List<Address> addresses = ApplicationModules.getAddressList(context);
        for (int i = 0; i < addresses.size(); i++) {
            if (ApplicationModules.getAddressId(addresses.get(i)).equals(addressId)) {
                return i;
            }
        }
        return 0;
    }

    /**
     * The formatted address the widget shows, or null when there are no addresses.
     */
    public static String getWidgetAddressName(Context context, int appWidgetId) {
        List<Address> addresses = ApplicationModules.getAddressList(context);
        if (addresses.isEmpty()) {
            return null;
        }
        return addresses.get(getAddressIndex(context, appWidgetId)).getFormatted_address();
    }

    /**
     * The stored address id of the widget, "" when none is stored.
     */
    public static String loadAddressId(Context context, int appWidgetId) {
        return SharedPreference.getString(context, "WIDGET_ADDRESS_ID_" + appWidgetId, "");
    }

    public static void saveAddressId(int appWidgetId, String addressId) {
        SharedPreference.setString(appContext, "WIDGET_ADDRESS_ID_" + appWidgetId, addressId);
    }

    /**
     * Marks the address, by formatted address, as being refreshed at the user's request.
     */
    public static void setLastAddressName(String addressName) {
        lastAddressName = addressName;
    }

    /**
     * True while the refresh the user asked for runs for the address this widget shows.
     */
    public static boolean isRefreshing(int appWidgetId) {
        return lastAddressName != null && lastAddressName.equals(getWidgetAddressName(appContext, appWidgetId));
    }

    private static boolean isUserRefresh(String addressId) {
        Address address = ApplicationModules.getAddressByName(appContext, lastAddressName);
        return address != null && ApplicationModules.getAddressId(address).equals(addressId);
    }

    /**
     * False while the user's refresh runs for this address, and for 30 minutes after any refresh
     * of it ended.
     */
    public static boolean isRefreshNeeded(String addressId) {
        if (isUserRefresh(addressId)) {
            return false;
        }
        Long lastRefresh = lastRefreshTimes.get(addressId);
        return lastRefresh == null || System.currentTimeMillis() - lastRefresh >= REFRESH_INTERVAL;
    }

    /**
     * Called when a refresh of the address has ended, whatever its outcome.
     */
    public static void endRefresh(String addressId) {
        lastRefreshTimes.put(addressId, System.currentTimeMillis());
        if (isUserRefresh(addressId)) {
            lastAddressName = null;
        }
    }

    /**
     * The outcome is shown only for a refresh the user asked for.
     */
    public static void showSuccess(String addressId) {
        if (isUserRefresh(addressId)) {
            UtilsLib.showToast(appContext, R.string.msg_widget_weather_updated);
        }
    }

    public static void showError(String addressId) {
        if (isUserRefresh(addressId)) {
            UtilsLib.showToast(appContext, R.string.msg_widget_update_failed);
        }
    }

    public static void setLargeHeight(Context context, boolean large) {
        SharedPreference.setBoolean(context, "WIDGET_LARGE_HEIGHT", large);
    }
}
