/*
 * Fills a single-row transparent widget with the weather for the address tied to one widget id.
 * updateWidget loads the address and its weather through a lazily created AddressLoader and picks
 * one of four layouts by screen height. It shows an empty view, live readings, or "--"
 * placeholders plus an optional refresh request. This size sets only the address, date, summary,
 * icon, temperatures and clock, and binds no list adapters. The views are then passed to
 * AppWidgetManager.
 */
package com.weather.channel.weatherwourldapp.widgets.transparent;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.view.View;
import android.widget.RemoteViews;

import com.utility.UtilsLib;
import com.weather.channel.weatherwourldapp.R;
import com.weather.channel.weatherwourldapp.database.ApplicationModules;
import com.weather.channel.weatherwourldapp.helpers.DateFormatter;
import com.weather.channel.weatherwourldapp.helpers.WeatherFormatter;
import com.weather.channel.weatherwourldapp.models.location.Address;
import com.weather.channel.weatherwourldapp.models.weather.WeatherEntity;
import com.weather.channel.weatherwourldapp.widgets.AddressLoader;
import com.weather.channel.weatherwourldapp.widgets.WidgetSettings;
import com.weather.channel.weatherwourldapp.widgets.WidgetUtils;
import com.weather.channel.weatherwourldapp.widgets.appwidget.BaseWidgetProvider;

import java.util.TimeZone;

public class WidgetTransparentProvider_5x1 extends BaseWidgetProvider {
    @Override
    public Class getWidgetProviderClass() {
        return WidgetTransparentProvider_5x1.class;
    }

    @Override
    public int getRowCount() {
        return 1;
    }

    @Override
    public int getLayoutId(Context context) {
        // Medium is tested before large, so a height passing both gets the note8 layout. The hl
        // layout applies only when both fail and isHeightSufficientForLayout holds.
        if (isHeightMediumForLayout(context)) {
            return R.layout.view_widget_transparent_5x1_note8;
        } else if (isHeightLargeForLayout(context)) {
            return R.layout.view_widget_transparent_5x1_s8;
        } else {
            return isHeightSufficientForLayout(context) ? R.layout.view_widget_transparent_5x1_hl : R.layout.view_widget_transparent_5x1;
        }
    }

    @Override
    public void updateWidget(Context context, AppWidgetManager appWidgetManager, int appWidgetId) {
        // The loader is an inherited field, created once and reused by later updates.
        if (addressLoader == null)
            addressLoader = new AddressLoader();

        int addressIndex = WidgetUtils.getAddressIndex(context, appWidgetId);
        // The address comes from the index stored for this widget id and may be null.
        Address address = addressLoader.loadAddress(context, addressIndex, appWidgetId);

        // When the address is null, buildTransparentEmptyView replaces this object, so the alpha
        // set next does not carry over in that case.
        RemoteViews views = new RemoteViews(context.getPackageName(), getLayoutId(context));

        setBackgroundAlpha(context, views, appWidgetId, WidgetSettings.getWidgetOpacity(context));

        if (address == null) {
            views = buildTransparentEmptyView(context, appWidgetId);
        } else {
            String addressId = ApplicationModules.getAddressId(address);
            WeatherEntity weatherData = addressLoader.loadWeather(context, address);

            views.setTextViewText(R.id.tv_address_name, address.getFormatted_address());
            // This default device-time-zone header is overwritten in both branches below.
            views.setTextViewText(R.id.tv_widget_date, formatDateHeader(context, TimeZone.getDefault().getID()));

            // This flag is true only after the no-data branch requests a refresh. It then
            // overrides the icon state set by updateRefreshState.
            boolean refreshRequested = false;

            if (weatherData != null) {
                // This offset is used only for the hour labels, so the clock shows the address's
                // local time.
                int timeZoneOffset = getTimeZoneOffset(address, weatherData);

                views.setTextViewText(R.id.tv_widget_date, formatDateHeader(context, weatherData.getTimezone()));
                views.setTextViewText(R.id.tv_summary, WeatherFormatter.translateSummary(weatherData.getCurrently().getSummary(), context));
                views.setImageViewResource(R.id.iv_summary, getWeatherIconRes(weatherData.getCurrently().getSummary(), weatherData.getCurrently().getIcon()));
                // Any unit other than "C" shows the values unconverted. For Celsius the reading is
                // converted first and rounded after, so 32.6 shows as 0. Min and max come from
                // the first daily entry, which must exist.
                if (temperatureUnit.equals("C")) {
                    views.setTextViewText(R.id.tv_temp, String.valueOf(Math.round(WeatherFormatter.toCelsius(weatherData.getCurrently().getTemperature()))));
                    views.setTextViewText(R.id.tv_temp_max, String.valueOf(Math.round(WeatherFormatter.toCelsius(weatherData.getDaily().getData().get(0).getTemperatureMax()))));
                    views.setTextViewText(R.id.tv_temp_min, String.valueOf(Math.round(WeatherFormatter.toCelsius(weatherData.getDaily().getData().get(0).getTemperatureMin()))));
                } else {
                    views.setTextViewText(R.id.tv_temp, String.valueOf(Math.round(Math.round(weatherData.getCurrently().getTemperature()))));
                    views.setTextViewText(R.id.tv_temp_max, String.valueOf(Math.round(Math.round(weatherData.getDaily().getData().get(0).getTemperatureMax()))));
                    views.setTextViewText(R.id.tv_temp_min, String.valueOf(Math.round(Math.round(weatherData.getDaily().getData().get(0).getTemperatureMin()))));
                }

                // Only exactly "12h" selects the 12-hour clock with an AM/PM label; any other
                // value gives 24-hour time and an empty label.
                if (timeFormat.equals("12h")) {
                    views.setTextViewText(R.id.tv_widget_hour, DateFormatter.formatNow(timeZoneOffset, "hh:mm"));
                    views.setTextViewText(R.id.tv_time_type, DateFormatter.formatNow(timeZoneOffset, "a"));
                } else {
                    views.setTextViewText(R.id.tv_widget_hour, DateFormatter.formatNow(timeZoneOffset, "HH:mm"));
                    views.setTextViewText(R.id.tv_time_type, "");
                }

                // refreshIfStale receives the data just shown. refreshRequested stays false here,
                // so the refresh icon is left to updateRefreshState.
                refreshIfStale(context, address, weatherData);
            } else {
                // A refresh is requested only when the address is due and a network connection
                // exists. Without both, only placeholders are shown.
                if (WidgetUtils.isRefreshNeeded(addressId) && UtilsLib.isNetworkConnect(context)) {
                    requestWidgetRefresh(context, address);
                    refreshRequested = true;
                }

                // With no forecast, date and time come from the device clock rather than the
                // address time zone.
                views.setTextViewText(R.id.tv_widget_date, UtilsLib.getDateTime(System.currentTimeMillis(), "EEEE, MMMM dd"));
                // Only the fields this layout shows get placeholders; wind, humidity, UV and rain
                // are not touched at this size.
                views.setTextViewText(R.id.tv_summary, "--");
                views.setTextViewText(R.id.tv_temp, "--");
                views.setTextViewText(R.id.tv_temp_max, "--");
                views.setTextViewText(R.id.tv_temp_min, "--");
                // This fixed cloudy icon fills the summary image when no data exists.
                views.setImageViewResource(R.id.iv_summary, R.drawable.ic_cloudy_max);

                if (timeFormat.equals("12h")) {
                    views.setTextViewText(R.id.tv_widget_hour, UtilsLib.getDateTime(System.currentTimeMillis(), "hh:mm"));
                    views.setTextViewText(R.id.tv_time_type, UtilsLib.getDateTime(System.currentTimeMillis(), "a"));
                } else {
                    views.setTextViewText(R.id.tv_widget_hour, UtilsLib.getDateTime(System.currentTimeMillis(), "HH:mm"));
                    views.setTextViewText(R.id.tv_time_type, "");
                }
            }

            // updateRefreshState must run before the override below, or the spinner set for a
            // fresh request would be reset.
            updateRefreshState(context, appWidgetId);
            if (refreshRequested) {
                views.setViewVisibility(R.id.iv_refresh_widget, View.GONE);
                views.setViewVisibility(R.id.iv_refresh_widget_animation, View.VISIBLE);
            }

            // Click intents carry the loaded address, so taps act on the location shown.
            bindClickIntents(context, views, appWidgetId, address);
        }
        // Pushes either the empty view or the filled layout for this widget id.
        appWidgetManager.updateAppWidget(appWidgetId, views);
    }
}
