/*
 * Builds the one-row transparent weather widget. It picks a layout by screen height, loads the
 * address stored for the widget id and that address's cached weather, fills a RemoteViews and
 * sends it through AppWidgetManager. With weather it shows the clock at the location, the summary,
 * an icon and temperatures, and leaves any reload to refreshIfStale. Without weather it shows "--"
 * placeholders and a device-time clock, and may start a refresh itself. A missing address sends
 * buildEmptyView instead.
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

public class WidgetTransparentProvider_4x1 extends BaseWidgetProvider {

    @Override
    public Class getWidgetProviderClass() {
        return WidgetTransparentProvider_4x1.class;
    }

    @Override
    public int getLayoutId(Context context) {
        // The height checks run in this order and the first that passes picks the layout, so a
        // device passing several gets the earliest match; if none pass, the plain 4x1 layout is
        // used.
        if (isHeightMediumForLayout(context)) {
            return R.layout.view_widget_transparent_4x1_note8;
        } else if (isHeightLargeForLayout(context)) {
            return R.layout.view_widget_transparent_4x1_s8;
        } else if(isHeightSufficientForLayout(context)) {
            return R.layout.view_widget_transparent_4x1_hl;
        } else {
            return R.layout.view_widget_transparent_4x1;
        }
    }

    @Override
    public void updateWidget(final Context context, AppWidgetManager appWidgetManager, int appWidgetId) {
        // Created on the first update and kept in the inherited field, so later updates on the
        // same provider object reuse it.
        if (addressLoader == null) {
            addressLoader = new AddressLoader();
        }
        // The widget id selects a stored address index; if loadAddress yields null for it, the
        // empty view below is sent instead.
        final int addressIndex = WidgetUtils.getAddressIndex(context, appWidgetId);
        Address address = addressLoader.loadAddress(context, addressIndex, appWidgetId);
        RemoteViews views = new RemoteViews(context.getPackageName(), getLayoutId(context));

        // Default header from the device's time zone ID. The weather branch overwrites it with the
        // location's zone, and the no-weather branch writes the same default again.
        views.setTextViewText(R.id.tv_widget_date, formatDateHeader(context, TimeZone.getDefault().getID()));

        float opacity = WidgetSettings.getWidgetOpacity(context);
        setBackgroundAlpha(context, views, appWidgetId, opacity);

        if (address == null) {
            // The views object is replaced whole, so anything written into the first one above,
            // such as the date header, is not sent.
            views = buildEmptyView(context, appWidgetId);
        } else {
            boolean refreshRequested = false;
            // Only read by isRefreshNeeded, in the branch where no weather is cached.
            String addressId = ApplicationModules.getAddressId(address);
            WeatherEntity weather = addressLoader.loadWeather(context, address);
            views.setTextViewText(R.id.tv_address_name, address.getFormatted_address());

            if (weather != null) {
                // Offset for the address and its weather; both clock texts in this branch are
                // formatted at it, so they show the time at the location.
                int timeZoneOffset = getTimeZoneOffset(address, weather);

                views.setTextViewText(R.id.tv_widget_date, formatDateHeader(context, weather.getTimezone()));

                views.setTextViewText(R.id.tv_summary, WeatherFormatter.translateSummary(weather.getCurrently().getSummary(),context));
                views.setImageViewResource(R.id.iv_summary,
                        getWeatherIconRes(weather.getCurrently().getSummary(), weather.getCurrently().getIcon()));
                // In "C" mode the stored value is converted by toCelsius, then rounded. Any
                // other unit shows the stored value rounded as is.
                if (temperatureUnit.equals("C")) {
                    views.setTextViewText(R.id.tv_temp, String.valueOf(Math.round(WeatherFormatter.toCelsius(weather.getCurrently().getTemperature()))));
                    // Max and min both come from the first daily entry, so the daily list must
                    // hold at least one entry here.
                    views.setTextViewText(R.id.tv_temp_max, String.valueOf(Math.round(WeatherFormatter.toCelsius(weather.getDaily().getData().get(0).getTemperatureMax()))));
                    views.setTextViewText(R.id.tv_temp_min, String.valueOf(Math.round(WeatherFormatter.toCelsius(weather.getDaily().getData().get(0).getTemperatureMin()))));
                } else {
                    // Without conversion the value is only rounded, and halves round up: 71.6
                    // shows 72.
                    views.setTextViewText(R.id.tv_temp, String.valueOf(Math.round(Math.round(weather.getCurrently().getTemperature()))));
                    views.setTextViewText(R.id.tv_temp_max, String.valueOf(Math.round(Math.round(weather.getDaily().getData().get(0).getTemperatureMax()))));
                    views.setTextViewText(R.id.tv_temp_min, String.valueOf(Math.round(Math.round(weather.getDaily().getData().get(0).getTemperatureMin()))));
                }

                // timeFormat must be non-null. "12h" splits the time into hh:mm and a separate
                // AM/PM marker, so 14:05 shows "02:05" and "PM"; any other value shows "14:05" and
                // empties tv_time_type so no marker is left.
                if (timeFormat.equals("12h")) {
                    views.setTextViewText(R.id.tv_widget_hour, DateFormatter.formatNow(timeZoneOffset, "hh:mm"));
                    views.setTextViewText(R.id.tv_time_type, DateFormatter.formatNow(timeZoneOffset, "a"));
                } else {
                    views.setTextViewText(R.id.tv_widget_hour, DateFormatter.formatNow(timeZoneOffset, "HH:mm"));
                    views.setTextViewText(R.id.tv_time_type, "");
                }

                // handle stale data
                refreshIfStale(context, address, weather);
            } else {

                // Without cached weather, a refresh is requested only when isRefreshNeeded allows it
                // for this address and the device is online. Otherwise the placeholders stay until
                // the next update.
                if (WidgetUtils.isRefreshNeeded(addressId) && UtilsLib.isNetworkConnect(context)) {
                    refreshRequested = true;
                    requestWidgetRefresh(context, address);
                }

                views.setTextViewText(R.id.tv_widget_date, formatDateHeader(context, TimeZone.getDefault().getID()));
                views.setTextViewText(R.id.tv_summary, "--");
                views.setTextViewText(R.id.tv_temp, "--");
                views.setTextViewText(R.id.tv_temp_max, "--");
                views.setTextViewText(R.id.tv_temp_min, "--");
                views.setImageViewResource(R.id.iv_summary, R.drawable.ic_cloudy_max);

                if (timeFormat.equals("12h")) {
                    // No location offset is known here, so the clock is formatted from
                    // System.currentTimeMillis through UtilsLib.getDateTime, with the same 12h or
                    // 24h choice.
                    views.setTextViewText(R.id.tv_widget_hour, UtilsLib.getDateTime(System.currentTimeMillis(),"hh:mm"));
                    views.setTextViewText(R.id.tv_time_type, UtilsLib.getDateTime(System.currentTimeMillis(),"a"));
                } else {
                    views.setTextViewText(R.id.tv_widget_hour, UtilsLib.getDateTime(System.currentTimeMillis(),"HH:mm"));
                    views.setTextViewText(R.id.tv_time_type,"");
                }
            }

            // refreshRequested is set only in the no-weather branch, so a refresh started by
            // refreshIfStale leaves both refresh icons untouched by this method.
            updateRefreshState(context, appWidgetId);
            if (refreshRequested) {
                views.setViewVisibility(R.id.iv_refresh_widget, View.GONE);
                views.setViewVisibility(R.id.iv_refresh_widget_animation, View.VISIBLE);
            }

            // Bind click intents
            bindClickIntents(context, views, appWidgetId, address);
        }

        // Update widget
        appWidgetManager.updateAppWidget(appWidgetId, views);
    }

    @Override
    public int getRowCount() { return 1;}
}
