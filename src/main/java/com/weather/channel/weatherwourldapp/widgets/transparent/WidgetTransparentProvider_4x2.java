/*
 * Fills the two-row transparent widget in the same sequence as the one-row size, and adds
 * humidity, UV index, moon phase, precipitation and wind. With cached weather, values come from
 * the current conditions and the first daily entry, clocks use the location's offset, and
 * refreshIfStale may reload. Without weather every text field shows "--", the date and clock come
 * from the device clock, and a refresh may be started here, which switches the refresh icon to its
 * animated form. A null address sends only buildEmptyView.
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

public class WidgetTransparentProvider_4x2 extends BaseWidgetProvider {

    @Override
    public Class getWidgetProviderClass() {
        return WidgetTransparentProvider_4x2.class;
    }

    @Override
    public int getLayoutId(Context context) {
        // First passing height check wins, in this order; when none pass, the plain 4x2 layout is
        // used.
        if (isHeightMediumForLayout(context)) {
            return R.layout.view_widget_transparent_4x2_note8;
        } else if (isHeightLargeForLayout(context)) {
            return R.layout.view_widget_transparent_4x2_s8;
        } else if(isHeightSufficientForLayout(context)) {
            return R.layout.view_widget_transparent_4x2_hl;
        } else {
            return R.layout.view_widget_transparent_4x2;
        }
    }


    @Override
    public void updateWidget(final Context context, AppWidgetManager appWidgetManager, int appWidgetId) {
        // Lazily created once and then reused by later updates through the inherited field.
        if (addressLoader == null) {
            addressLoader = new AddressLoader();
        }
        final int addressIndex = WidgetUtils.getAddressIndex(context, appWidgetId);
        Address address = addressLoader.loadAddress(context, addressIndex, appWidgetId);
        RemoteViews views = new RemoteViews(context.getPackageName(), getLayoutId(context));

        float opacity = WidgetSettings.getWidgetOpacity(context);
        setBackgroundAlpha(context, views, appWidgetId, opacity);

        if (address == null) {
            // Replacing the object drops everything written into the first views, including the
            // background alpha set above.
            views = buildEmptyView(context, appWidgetId);
        } else {
            boolean refreshRequested = false;
            // Needed only for the isRefreshNeeded check when no weather is cached.
            String addressId = ApplicationModules.getAddressId(address);
            WeatherEntity weather = addressLoader.loadWeather(context, address);

            // Bind address name
            views.setTextViewText(R.id.tv_address_name, address.getFormatted_address());

            String dateHeader = formatDateHeader(context, TimeZone.getDefault().getID());
            views.setTextViewText(R.id.tv_widget_date, formatDateHeader(context, dateHeader));

            if (weather != null) {
                // Shared by both clock texts below so they show the time at the location rather
                // than on the device.
                int timeZoneOffset = getTimeZoneOffset(address, weather);

                views.setTextViewText(R.id.tv_widget_date, formatDateHeader(context, weather.getTimezone()));
                views.setTextViewText(R.id.tv_summary, WeatherFormatter.translateSummary(weather.getCurrently().getSummary(),context));
                // Humidity is scaled by 100 and rounded before the percent sign: 0.63 shows "63%".
                views.setTextViewText(R.id.tv_humidity, String.valueOf(Math.round((weather.getCurrently().getHumidity() * 100))) + "%");

                String uvIndexStatus = WeatherFormatter.formatUvIndex(context,  weather.getCurrently().getUvIndex());
                views.setTextViewText(R.id.tv_uv_index, uvIndexStatus);

                views.setImageViewResource(R.id.iv_summary,
                        getWeatherIconRes(weather.getCurrently().getSummary(), weather.getCurrently().getIcon()));
                // The moon phase is a string from the first daily entry; Double.parseDouble has no
                // catch here, so it must hold a number, and null or non-numeric text throws out of
                // updateWidget.
                views.setImageViewResource(R.id.iv_moon_phases,
                        WeatherFormatter.getMoonPhaseIcon(Double.parseDouble(weather.getDaily().getData().get(0).getMoonPhase())));

                // In "C" mode values are converted by toCelsius, then rounded.
                // Otherwise they are shown rounded as stored.
                if (temperatureUnit.equals("C")) {
                    views.setTextViewText(R.id.tv_temp, String.valueOf(Math.round(WeatherFormatter.toCelsius(weather.getCurrently().getTemperature()))));
                    // Max and min read the first daily entry, which must exist.
                    views.setTextViewText(R.id.tv_temp_max, String.valueOf(Math.round(WeatherFormatter.toCelsius(weather.getDaily().getData().get(0).getTemperatureMax()))));
                    views.setTextViewText(R.id.tv_temp_min, String.valueOf(Math.round(WeatherFormatter.toCelsius(weather.getDaily().getData().get(0).getTemperatureMin()))));
                } else {
                    // No conversion here; 58.5 rounds up to 59.
                    views.setTextViewText(R.id.tv_temp, String.valueOf(Math.round(Math.round(weather.getCurrently().getTemperature()))));
                    views.setTextViewText(R.id.tv_temp_max, String.valueOf(Math.round(Math.round(weather.getDaily().getData().get(0).getTemperatureMax()))));
                    views.setTextViewText(R.id.tv_temp_min, String.valueOf(Math.round(Math.round(weather.getDaily().getData().get(0).getTemperatureMin()))));
                }

                // "12h" writes hh:mm plus the AM/PM marker separately; any other timeFormat writes
                // HH:mm and clears the marker, so 21:40 shows "09:40" "PM" or "21:40".
                if (timeFormat.equals("12h")) {
                    views.setTextViewText(R.id.tv_widget_hour, DateFormatter.formatNow(timeZoneOffset, "hh:mm"));
                    views.setTextViewText(R.id.tv_time_type, DateFormatter.formatNow(timeZoneOffset, "a"));
                } else {
                    views.setTextViewText(R.id.tv_widget_hour, DateFormatter.formatNow(timeZoneOffset, "HH:mm"));
                    views.setTextViewText(R.id.tv_time_type, "");
                }

                // Builds "(type) N%", where the type text comes from getPrecipTypeName. For
                // example, a probability of "0.5" gives 50.
                StringBuilder builder = new StringBuilder();
                builder.append("(");
                builder.append(WeatherFormatter.getPrecipTypeName(context, weather.getCurrently().getPrecipType()));
                builder.append(")");
                try {
                    builder.append(" ");
                    // A null probability counts as "0". The percentage is rounded, so 0.129 shows
                    // 13.
                    builder.append(Math.round(Float.parseFloat((weather.getCurrently().getPrecipProbability() == null) ? "0" : weather.getCurrently().getPrecipProbability()) * 100));
                } catch (NumberFormatException e) {
                    // Reached when the probability text is not a number; the space added in the
                    // try block stays, so "abc" gives "(type) 0%".
                    builder.append("0");
                }
                builder.append("%");
                views.setTextViewText(R.id.tv_rain_probability, builder.toString());
                views.setTextViewText(R.id.tv_wind, formatWindSpeed(context, weather.getCurrently().getWindSpeed()));

                // handle stale data
                refreshIfStale(context, address, weather);
            } else {
                // A refresh is requested only when isRefreshNeeded allows it for this address and
                // the device is online.
                if (WidgetUtils.isRefreshNeeded(addressId) && UtilsLib.isNetworkConnect(context)) {
                    // Marks this update as the one that started the refresh, which drives the icon
                    // swap after updateRefreshState.
                    refreshRequested = true;
                    requestWidgetRefresh(context, address);
                }

                // Unlike the one-row size, the fallback date bypasses formatDateHeader and uses
                // the device clock with a full weekday name, a full month name and a two-digit
                // day.
                views.setTextViewText(R.id.tv_widget_date, UtilsLib.getDateTime(System.currentTimeMillis(),"EEEE, MMMM dd"));
                views.setTextViewText(R.id.tv_summary, "--");
                views.setTextViewText(R.id.tv_temp, "--");
                views.setTextViewText(R.id.tv_temp_max, "--");
                views.setTextViewText(R.id.tv_temp_min, "--");

                // The four extra two-row fields get the same "--" placeholder as the temperatures.
                views.setTextViewText(R.id.tv_wind, "--");
                views.setTextViewText(R.id.tv_rain_probability, "--");
                views.setTextViewText(R.id.tv_humidity, "--");
                views.setTextViewText(R.id.tv_uv_index,"--");

                views.setImageViewResource(R.id.iv_summary, R.drawable.ic_cloudy_max);

                if (timeFormat.equals("12h")) {
                    // Without a location offset, both clock texts come from the current device
                    // millis through UtilsLib.getDateTime.
                    views.setTextViewText(R.id.tv_widget_hour, UtilsLib.getDateTime(System.currentTimeMillis(),"hh:mm"));
                    views.setTextViewText(R.id.tv_time_type, UtilsLib.getDateTime(System.currentTimeMillis(),"a"));
                } else {
                    views.setTextViewText(R.id.tv_widget_hour, UtilsLib.getDateTime(System.currentTimeMillis(),"HH:mm"));
                    views.setTextViewText(R.id.tv_time_type, "");
                }
            }

            // Only an update that took the no-weather path and passed both refresh checks swaps
            // the icons; a reload started by refreshIfStale does not set the flag.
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
    public int getRowCount() { return 2;}
}
