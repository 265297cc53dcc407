/*
 * Renders a two-row home-screen widget for the address chosen for one widget id. It adds chance of
 * rain and humidity and, on taller layouts, today's maximum and minimum. updateWidget loads the
 * address by its stored index and fills a RemoteViews from the layout picked by getLayoutId, or
 * pushes the empty view when no address loads. The clock and date start from the device clock and
 * zone and are rewritten with the place's zone when weather is cached. Without weather every field
 * shows a placeholder and a refresh may be requested, which swaps the refresh icon for its
 * animation before click intents are bound and the views are pushed.
 */
package com.weather.channel.weatherwourldapp.widgets;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.view.View;
import android.widget.RemoteViews;

import com.utility.DebugLog;
import com.utility.UtilsLib;
import com.weather.channel.weatherwourldapp.R;
import com.weather.channel.weatherwourldapp.database.ApplicationModules;
import com.weather.channel.weatherwourldapp.helpers.DateFormatter;
import com.weather.channel.weatherwourldapp.helpers.WeatherFormatter;
import com.weather.channel.weatherwourldapp.models.location.Address;
import com.weather.channel.weatherwourldapp.models.weather.WeatherEntity;
import com.weather.channel.weatherwourldapp.widgets.appwidget.BaseWidgetProvider;

import java.util.TimeZone;

public class WidgetProvider_4x2 extends BaseWidgetProvider {

    @Override
    public Class getWidgetProviderClass() {
        return WidgetProvider_4x2.class;
    }

    @Override
    public int getLayoutId(Context context) {
        // The first height check that matches wins, in this order: medium, large, sufficient, then
        // the default layout. A device passing both the large and sufficient checks gets the s8
        // layout.
        return isHeightMediumForLayout(context)
                ? R.layout.view_widget_4x2_note8
                : isHeightLargeForLayout(context)
                ? R.layout.view_widget_4x2_s8
                : isHeightSufficientForLayout(context)
                ? R.layout.view_widget_4x2_hl
                : R.layout.view_widget_4x2;
    }

    @Override
    public void updateWidget(Context context, AppWidgetManager appWidgetManager, int appWidgetId) {
        // addressLoader is created on the first update and reused afterwards by this provider
        // instance.
        if (addressLoader == null)
            addressLoader = new AddressLoader();

        // The index stored for this widget id picks the address to show.
        int addressIndex = WidgetUtils.getAddressIndex(context, appWidgetId);

        Address address = addressLoader.loadAddress(context, addressIndex, appWidgetId);
        RemoteViews views = new RemoteViews(context.getPackageName(), getLayoutId(context));

        if (address == null) {
            // The inflated layout is dropped. No fields, arrows or click intents are set, and only
            // the empty view is pushed.
            views = buildEmptyView(context, appWidgetId);
        } else {
            // This logs the address text on every update of a widget that has an address.
            DebugLog.loge("address: " + address.getFormatted_address());
            // addressId is used only by the refresh check when no weather is cached.
            String addressId = ApplicationModules.getAddressId(address);
            WeatherEntity weatherEntity = addressLoader.loadWeather(context, address);

            // The clock starts as device time in 24-hour form. hour_type is cleared so no earlier
            // AM/PM marker remains.
            views.setTextViewText(R.id.tv_widget_hour, UtilsLib.getDateTime(System.currentTimeMillis(), "HH:mm"));
            views.setTextViewText(R.id.tv_widget_hour_type, "");
            // Only the exact value "12h" gives hh:mm plus the AM/PM marker. Any other value leaves
            // 24-hour text.
            if (timeFormat.equals("12h")) {
                views.setTextViewText(R.id.tv_widget_hour, UtilsLib.getDateTime(System.currentTimeMillis(), "hh:mm"));
                views.setTextViewText(R.id.tv_widget_hour_type, UtilsLib.getDateTime(System.currentTimeMillis(), "a"));
            }

            // The device zone is a fallback. It is replaced below with the zone from the weather
            // data when weather exists.
            views.setTextViewText(R.id.tv_widget_date, formatDateHeader(context, TimeZone.getDefault().getID()));
            views.setTextViewText(R.id.tv_widget_address_name, address.getFormatted_address());
            // An empty icon string gives the default background until weather is known.
            views.setImageViewResource(R.id.iv_default_background_widget, getBackgroundRes(context, ""));

            // refreshRequested is set only when there is no weather and a refresh is actually
            // requested. It controls the icon swap at the end.
            boolean refreshRequested = false;

            if (weatherEntity != null) {
                // The offset from the address and the weather drives the clock below, so the
                // widget shows the place's local time instead of the device's.
                int timeZoneOffset = getTimeZoneOffset(address, weatherEntity);

                views.setTextViewText(R.id.tv_widget_date, formatDateHeader(context, weatherEntity.getTimezone()));
                views.setTextViewText(R.id.tv_widget_hour, DateFormatter.formatNow(timeZoneOffset, "HH:mm"));
                views.setTextViewText(R.id.tv_widget_hour_type, "");

                if (timeFormat.equals("12h")) {
                    views.setTextViewText(R.id.tv_widget_hour, DateFormatter.formatNow(timeZoneOffset, "hh:mm"));
                    views.setTextViewText(R.id.tv_widget_hour_type, DateFormatter.formatNow(timeZoneOffset, "a"));
                }

                views.setTextViewText(R.id.tv_widget_address_name, address.getFormatted_address());
                // The translated summary is displayed, while the raw summary and the icon code
                // choose the icon and the background.
                views.setTextViewText(R.id.tv_widget_summary, WeatherFormatter.translateSummary(weatherEntity.getCurrently().getSummary(), context));
                views.setImageViewResource(R.id.iv_widget_summary, getWeatherIconRes(weatherEntity.getCurrently().getSummary(), weatherEntity.getCurrently().getIcon()));
                views.setImageViewResource(R.id.iv_default_background_widget, getBackgroundRes(context, weatherEntity.getCurrently().getIcon()));

                // The stored temperature is shown as Fahrenheit unconverted. For Celsius it is
                // converted first and rounded after, so 32.6 shows as 0.
                if (temperatureUnit.equals("C")) {
                    views.setTextViewText(R.id.tv_widget_temperature, String.valueOf(Math.round(WeatherFormatter.toCelsius(weatherEntity.getCurrently().getTemperature()))));
                    views.setTextViewText(R.id.tv_widget_temp_unit, "C");

                    // Max and min are written only when the sufficient-height check passes. In
                    // that case the first daily entry must exist, or get(0) fails.
                    if (isHeightSufficientForLayout(context)) {
                        views.setTextViewText(R.id.tv_widget_temperature_max, String.valueOf(Math.round(WeatherFormatter.toCelsius(weatherEntity.getDaily().getData().get(0).getTemperatureMax()))));
                        views.setTextViewText(R.id.tv_widget_temperature_min, String.valueOf(Math.round(WeatherFormatter.toCelsius(weatherEntity.getDaily().getData().get(0).getTemperatureMin()))));
                    }
                } else {
                    views.setTextViewText(R.id.tv_widget_temperature, String.valueOf(Math.round(weatherEntity.getCurrently().getTemperature())));
                    views.setTextViewText(R.id.tv_widget_temp_unit, "F");

                    // This guard matches the Celsius branch, so on shorter layouts the max and min
                    // views keep their layout text.
                    if (isHeightSufficientForLayout(context)) {
                        views.setTextViewText(R.id.tv_widget_temperature_max, String.valueOf(Math.round(weatherEntity.getDaily().getData().get(0).getTemperatureMax())));
                        views.setTextViewText(R.id.tv_widget_temperature_min, String.valueOf(Math.round(weatherEntity.getDaily().getData().get(0).getTemperatureMin())));
                    }
                }

                // Clearing the bitmap leaves the resource background set above visible.
                views.setImageViewBitmap(R.id.iv_background_widget, null);
                StringBuilder details = new StringBuilder();
                // Gives text like "<rain label> (<type label>) 45%". A null probability counts as
                // 0, and a non-numeric one gives 0. Otherwise the fraction is scaled by 100 and
                // rounded, so 0.456 gives 46.
                details.append(context.getString(R.string.lbl_rain_probability)).append(" ").append("(").append(WeatherFormatter.getPrecipTypeName(context, weatherEntity.getCurrently().getPrecipType())).append(")");
                try {
                    details.append(" ").append(Math.round(100 * Float.parseFloat(weatherEntity.getCurrently().getPrecipProbability() == null ? "0" : weatherEntity.getCurrently().getPrecipProbability())));
                } catch (NumberFormatException e) {
                    details.append("0");
                }
                details.append("%");
                // The composed rain text is shown only on this size and larger. Example: a
                // probability of "0.3" becomes 30, giving "<rain label> (<type label>) 30%".
                views.setTextViewText(R.id.tv_widget_chance_of_rain, details.toString());
                // Humidity is a fraction rounded to a whole percent: 0.456 gives 46.
                views.setTextViewText(R.id.tv_widget_humidity, context.getString(R.string.details_weather_humidity) + " " + Math.round(weatherEntity.getCurrently().getHumidity() * 100.0) + "%");

                // On this path refreshRequested stays false, so the refresh icon state comes from
                // updateRefreshState alone.
                refreshIfStale(context, address, weatherEntity);

            } else {
                // A refresh is requested only when WidgetUtils reports the address as due and the
                // network is connected.
                if (WidgetUtils.isRefreshNeeded(addressId) && UtilsLib.isNetworkConnect(context)) {
                    requestWidgetRefresh(context, address);
                    refreshRequested = true;
                }

                // Each weather field gets a placeholder, including max and min, which are set here
                // whatever the layout height.
                views.setTextViewText(R.id.tv_widget_summary, "--");
                views.setImageViewResource(R.id.iv_widget_summary, WeatherFormatter.getWeatherIcon(""));
                views.setImageViewResource(R.id.iv_default_background_widget, getBackgroundRes(context, ""));

                views.setTextViewText(R.id.tv_widget_temperature, "--");
                // Unlike the 4x1 and 4x3 placeholders, the unit view shows dashes here rather than
                // an empty string.
                views.setTextViewText(R.id.tv_widget_temp_unit, "--");
                views.setTextViewText(R.id.tv_widget_chance_of_rain, "--");
                views.setTextViewText(R.id.tv_widget_humidity, "--");
                views.setTextViewText(R.id.tv_widget_temperature_max, "--");
                views.setTextViewText(R.id.tv_widget_temperature_min, "--");
            }

            // The next and previous arrows are shown only when addressCount is above 1.
            if (addressCount <= 1) {
                views.setViewVisibility(R.id.iv_next_widget, View.GONE);
                views.setViewVisibility(R.id.iv_previous_widget, View.GONE);
            } else {
                views.setViewVisibility(R.id.iv_next_widget, View.VISIBLE);
                views.setViewVisibility(R.id.iv_previous_widget, View.VISIBLE);
            }

            updateRefreshState(context, appWidgetId);
            // The swap to the animation follows updateRefreshState and happens only when this
            // update requested a refresh.
            if (refreshRequested) {
                views.setViewVisibility(R.id.iv_refresh_widget, View.GONE);
                views.setViewVisibility(R.id.iv_refresh_widget_animation, View.VISIBLE);
            }

            // Click intents are bound only when an address exists, after all content is set.
            bindClickIntents(context, views, appWidgetId, address);
        }

        // One push per call, with either the empty view or the filled layout.
        appWidgetManager.updateAppWidget(appWidgetId, views);
    }

    @Override
    public int getRowCount() {
        // The row count is 2 for this widget size.
        return 2;
    }
}
