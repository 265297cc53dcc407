/*
 * Builds the rows of a widget's daily forecast list, five rows per page. The constructor fixes the
 * widget id and the unit, and both onCreate and onDataSetChanged call loadItems. loadItems reads
 * the widget's saved address, its cached weather and pageIndex to refill dailyItems, and getViewAt
 * turns that list into one row per position. Paging is driven from elsewhere: this widget's id, as
 * a string, is placed in WidgetUtils.dailyWidgetIds, and the next data change consumes that entry
 * and moves on one page. Every row carries the same click extras naming the address.
 */
package com.weather.channel.weatherwourldapp.widgets.transparent;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;

import com.utility.DebugLog;
import com.weather.channel.weatherwourldapp.R;
import com.weather.channel.weatherwourldapp.database.ApplicationModules;
import com.weather.channel.weatherwourldapp.helpers.WeatherFormatter;
import com.weather.channel.weatherwourldapp.models.location.Address;
import com.weather.channel.weatherwourldapp.models.weather.DataDay;
import com.weather.channel.weatherwourldapp.models.weather.WeatherEntity;
import com.weather.channel.weatherwourldapp.widgets.AddressLoader;
import com.weather.channel.weatherwourldapp.widgets.WidgetUtils;
import com.weather.channel.weatherwourldapp.widgets.hourly.HourlyItem;

import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;

public class WidgetTransparentDailyFactory  implements RemoteViewsService.RemoteViewsFactory {
    private Context context;
    private volatile int appWidgetId;
    /**
     * One list object for the factory's whole life: loadItems clears and refills it in place, so
     * it holds up to six items after a good load, six nulls after a failed one, and nothing in
     * between.
     */
    private volatile List<HourlyItem> dailyItems = new ArrayList<>();
    private volatile String addressId = "";
    private volatile String addressName = "";
    /**
     * The device zone is used only until a successful load replaces it with the weather's own
     * zone.
     */
    private volatile String timeZoneId = TimeZone.getDefault().getID();
    private volatile String temperatureUnit = "C";
    private AddressLoader addressLoader;
    /**
     * Zero-based page of five days, reset to 0 when weather is missing or the page runs past the
     * data.
     */
    private int pageIndex = 0;
    /**
     * The most recently built row, kept so getLoadingView can hand it back; it is null until
     * getViewAt first runs.
     */
    private RemoteViews rv;

    public WidgetTransparentDailyFactory(Context context, Intent intent) {
        this.context = context;
        // Without the extra the id is INVALID_APPWIDGET_ID, and the address lookup below uses that
        // value.
        this.appWidgetId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
        addressId = WidgetUtils.loadAddressId(context, appWidgetId);
        temperatureUnit = WeatherFormatter.isFahrenheit(context)? "F" : "C";
        addressLoader = new AddressLoader();
    }

    @Override
    public void onCreate() {
        DebugLog.loge("mAppWidgetId: " + appWidgetId);
        loadItems();
    }

    @Override
    public void onDataSetChanged() {
        // Re-read on every change, so a unit switch shows at the next refresh without rebuilding
        // the factory.
        temperatureUnit = WeatherFormatter.isFahrenheit(context)? "F" : "C";

        // Removing the entry makes each flag advance exactly one page; a data change without a
        // flag reloads the same page.
        if (WidgetUtils.dailyWidgetIds.contains(String.valueOf(appWidgetId))) {
            WidgetUtils.dailyWidgetIds.remove(String.valueOf(appWidgetId));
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
        // Always five, even with fewer days loaded. Positions with no item keep the layout's own
        // content.
        return 5;
    }

    @Override
    public RemoteViews getViewAt(int position) {
        rv = new RemoteViews(context.getPackageName(), R.layout.widget_transparent_daily_item);

        // With 3 days loaded, positions 3 and 4 skip binding entirely. Null items, which only a
        // failed load produces, show "--" and no icon.
        if (position <= dailyItems.size() - 1) {
            HourlyItem item = dailyItems.get(position);
            if (item != null) {
                // Day names use the location's zone, so a place past midnight already shows the
                // next weekday.
                String dayLabel = WeatherFormatter.formatTime(item.time, timeZoneId, "EEE");
                rv.setTextViewText(R.id.tv_day_item_widget_hourly, dayLabel);
                rv.setImageViewResource(R.id.iv_summary_item_widget_hourly, WeatherFormatter.getWeatherIcon(item.icon));
                if (temperatureUnit.equals("C")) {
                    rv.setTextViewText(R.id.tv_temp_max_item_widget_hourly, String.valueOf(Math.round(WeatherFormatter.toCelsius(item.tempMax))));
                    rv.setTextViewText(R.id.tv_temp_min_item_widget_hourly, String.valueOf(Math.round(WeatherFormatter.toCelsius(item.tempMin))));
                } else {
                    rv.setTextViewText(R.id.tv_temp_max_item_widget_hourly, String.valueOf(Math.round(item.tempMax)));
                    rv.setTextViewText(R.id.tv_temp_min_item_widget_hourly, String.valueOf(Math.round(item.tempMin)));
                }
            } else {
                rv.setTextViewText(R.id.tv_day_item_widget_hourly, "--");
                rv.setImageViewBitmap(R.id.iv_summary_item_widget_hourly, null);
                rv.setTextViewText(R.id.tv_temp_max_item_widget_hourly, "--");
                rv.setTextViewText(R.id.tv_temp_min_item_widget_hourly, "--");
            }
        }
        // Added to every row, bound or not; the extras are merged into the list's click template
        // when a row is tapped.
        Intent fillIn = new Intent();
        fillIn.putExtra("ADDRESS_NAME", addressName);
        fillIn.putExtra("ADDRESS_ID", addressId);

        rv.setOnClickFillInIntent(R.id.ll_item_widget_hourly, fillIn);

        return rv;
    }

    @Override
    public RemoteViews getLoadingView() {
        return rv;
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

    private HourlyItem toDailyItem(DataDay day) {
        HourlyItem item = new HourlyItem();
        item.icon = day.getIcon();
        // Multiplied as long to give the milliseconds that formatTime receives in getViewAt.
        item.time = day.getTime() * 1000L;
        item.tempMin = day.getTemperatureMin();
        item.tempMax = day.getTemperatureMax();
        return item;
    }

    /**
     * Loads the current page of daily items.
     */
    private void loadItems() {
        int index = WidgetUtils.getAddressIndex(context, appWidgetId);
        Address address = addressLoader.loadAddress(context, index, appWidgetId);

        WeatherEntity weather = ApplicationModules.getInstance().getWeatherData(context, ApplicationModules.getAddressId(address));

        dailyItems.clear();

        List<HourlyItem> newItems = new ArrayList<>();

        // Six nulls are added, one more than getCount shows, so every visible row falls into the
        // "--" branch.
        if (weather == null || address == null) {
            pageIndex = 0;

            for (int i = 0; i <= 5; i++) {
                newItems.add(null);
            }
        } else {
            timeZoneId = weather.getTimezone();
            addressName = address.getFormatted_address();

            // With 10 days, page 1 passes (0 and 5 are below 10) and page 2 fails because 10 >=
            // 10, so it wraps to 0. An empty day list always resets, because 0 >= 0.
            if (((pageIndex - 1) * 5) >= weather.getDaily().getData().size() || ((pageIndex) * 5) >= weather.getDaily().getData().size()) {
                pageIndex = 0;
            }

            int startIndex = (pageIndex) * 5;
            int endIndex = (pageIndex + 1) * 5;

            // A page running past the end is shifted back to end on the last day, but never before
            // the first. With 8 days, page 0 takes indexes 0 to 5 (six items, five shown), page 1
            // moves its start from 5 to 3 and takes 3 to 7, and page 2 wraps to 0.
            if (endIndex >= weather.getDaily().getData().size()) {
                startIndex = Math.max(0, startIndex - (endIndex - weather.getDaily().getData().size()));
            }

            // The bound is inclusive, so up to six items are taken. Only the first five are shown
            // because getCount is fixed at five.
            for (int i = startIndex; i <= endIndex; i++) {
                if (i < weather.getDaily().getData().size()) {
                    newItems.add(toDailyItem(weather.getDaily().getData().get(i)));
                }
            }
        }

        dailyItems.addAll(newItems);
    }
}
