/*
 * Builds the rows of one widget's hourly list: loadItems finds the widget's address through
 * AddressLoader and that address's stored weather, then cuts one page of hours into HourlyItem
 * rows, and getViewAt turns each row into a RemoteViews with WeatherFormatter. The host calls
 * onCreate once and onDataSetChanged on each refresh, and both reload the page. A tap recorded in
 * WidgetUtils.hourlyWidgetIds becomes a page step on the next refresh.
 */
package com.weather.channel.weatherwourldapp.widgets.hourly;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;

import com.weather.channel.weatherwourldapp.R;
import com.weather.channel.weatherwourldapp.database.ApplicationModules;
import com.weather.channel.weatherwourldapp.helpers.WeatherFormatter;
import com.weather.channel.weatherwourldapp.models.location.Address;
import com.weather.channel.weatherwourldapp.models.weather.DataHour;
import com.weather.channel.weatherwourldapp.models.weather.WeatherEntity;
import com.weather.channel.weatherwourldapp.widgets.AddressLoader;
import com.weather.channel.weatherwourldapp.widgets.WidgetUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;

/**
 * Supplies the rows of a widget's hourly list, five hours a page, from the stored weather of the
 * widget's address: time, icon and temperature. Tapping the list moves on one page, and past the
 * last hour back to the first page.
 */
public class WidgetHourlyFactory implements RemoteViewsService.RemoteViewsFactory {
    private static final int PAGE_SIZE = 5;

    private final Context context;
    private final int appWidgetId;
    private final AddressLoader addressLoader = new AddressLoader();
    /**
     * Replaced whole by loadItems, never changed in place, so getCount and getViewAt see either
     * the old page or the new one.
     */
    private volatile List<HourlyItem> hourlyItems = new ArrayList<>();
    private volatile String timeZoneId = TimeZone.getDefault().getID();
    private volatile String addressName = "";
    /**
     * Zero-based; only onDataSetChanged raises it, and loadItems sets it back to 0.
     */
    private int pageIndex = 0;

    public WidgetHourlyFactory(Context context, Intent intent) {
        this.context = context;
        this.appWidgetId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
    }

    @Override
    public void onCreate() {
        loadItems();
    }

    @Override
    public void onDataSetChanged() {
        // remove returns true only when this widget's id was in the set, so each tap moves on
        // exactly one page and clears the id for the next tap.
        if (WidgetUtils.hourlyWidgetIds.remove(String.valueOf(appWidgetId))) {
            pageIndex++;
        }
        loadItems();
    }

    @Override
    public void onDestroy() {
        // no-op
    }

    @Override
    public int getCount() {
        return hourlyItems.size();
    }

    @Override
    public RemoteViews getViewAt(int position) {
        RemoteViews rv = new RemoteViews(context.getPackageName(), R.layout.widget_transparent_daily_item);
        HourlyItem item = hourlyItems.get(position);
        // Read for every row, so a changed 12/24-hour setting shows at the next redraw.
        String pattern = WeatherFormatter.isTimeFormat12h(context) ? "hh:mm a" : "HH:mm";
        rv.setTextViewText(R.id.tv_day_item_widget_hourly, WeatherFormatter.formatTime(item.time, timeZoneId, pattern));
        rv.setImageViewResource(R.id.iv_summary_item_widget_hourly, WeatherFormatter.getWeatherIcon(item.icon));
        // An hour has one temperature; it goes in the first temperature view and the second is
        // hidden.
        if (WeatherFormatter.isFahrenheit(context)) {
            // Stored values are Fahrenheit, so this branch only rounds, for example 71.5 shows as
            // 72; the other branch converts first.
            rv.setTextViewText(R.id.tv_temp_max_item_widget_hourly, String.valueOf(Math.round(item.tempMax)));
        } else {
            rv.setTextViewText(R.id.tv_temp_max_item_widget_hourly, String.valueOf(Math.round(WeatherFormatter.toCelsius(item.tempMax))));
        }
        rv.setViewVisibility(R.id.tv_temp_min_item_widget_hourly, View.GONE);

        // Merged into the list's click template, so a tap on any row carries this widget's address
        // name and id.
        Intent fillIn = new Intent();
        fillIn.putExtra("ADDRESS_NAME", addressName);
        fillIn.putExtra("ADDRESS_ID", WidgetUtils.loadAddressId(context, appWidgetId));
        rv.setOnClickFillInIntent(R.id.ll_item_widget_hourly, fillIn);
        return rv;
    }

    @Override
    public RemoteViews getLoadingView() {
        // null lets the host use its default loading view.
        return null;
    }

    @Override
    public int getViewTypeCount() {
        return 1;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    private HourlyItem toHourlyItem(DataHour hour) {
        HourlyItem item = new HourlyItem();
        item.icon = hour.getIcon();
        // Hour times arrive in seconds; HourlyItem.time is in milliseconds.
        item.time = hour.getTime() * 1000L;
        item.tempMin = hour.getTemperature();
        item.tempMax = hour.getTemperature();
        return item;
    }

    /**
     * Loads the current page of hours. Without an address or stored weather the list is empty.
     */
    private void loadItems() {
        List<HourlyItem> newItems = new ArrayList<>();
        // getAddressIndex gives 0 for a missing address, and loadAddress saves the id of the
        // address it returns, so a widget whose address was removed is moved on to the first
        // address.
        Address address = addressLoader.loadAddress(context, WidgetUtils.getAddressIndex(context, appWidgetId), appWidgetId);
        WeatherEntity weather = address == null ? null : addressLoader.loadWeather(context, address);
        // With no weather there is nothing to page through, so the next tap starts again from page
        // 0.
        if (weather == null) {
            pageIndex = 0;
        } else {
            timeZoneId = weather.getTimezone();
            addressName = address.getFormatted_address();
            List<DataHour> hours = weather.getHourly().getData();
            // Wraps past the end: with 12 hours the pages hold 0-4, 5-9 and 10-11; a tap on page 2
            // makes pageIndex 3, and 15 >= 12 sends it back to 0. An empty hour list always lands
            // here and gives no rows.
            if (pageIndex * PAGE_SIZE >= hours.size()) {
                pageIndex = 0;
            }
            // Math.min keeps the last page short instead of reading past the list.
            for (int i = pageIndex * PAGE_SIZE; i < Math.min(hours.size(), (pageIndex + 1) * PAGE_SIZE); i++) {
                newItems.add(toHourlyItem(hours.get(i)));
            }
        }
        // Assigned only once the page is complete.
        hourlyItems = newItems;
    }
}
