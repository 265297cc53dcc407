/*
 * Fills a two-row transparent widget with the weather for the address tied to one widget id,
 * showing the same readings as the four-row size but without list adapters. updateWidget loads the
 * address and weather through a lazily created AddressLoader and picks a layout by screen height.
 * It then shows an empty view, live readings, or "--" placeholders while possibly asking for a
 * refresh. The inherited temperatureUnit and timeFormat fields pick Celsius conversion and the
 * clock style. The refresh icon and click intents are set last, before AppWidgetManager receives
 * the views.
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

public class WidgetTransparentProvider_5x2 extends BaseWidgetProvider {
    @Override
    public Class getWidgetProviderClass() {
        return WidgetTransparentProvider_5x2.class;
    }

    @Override
    public int getRowCount() {
        return 2;
    }

    @Override
    public int getLayoutId(Context context) {
        // The medium test comes first, so a height that passes both tests gets note8. The hl
        // layout is used only when both fail and isHeightSufficientForLayout is true.
        if (isHeightMediumForLayout(context)) {
            return R.layout.view_widget_transparent_5x2_note8;
        } else if (isHeightLargeForLayout(context)) {
            return R.layout.view_widget_transparent_5x2_s8;
        } else {
            return isHeightSufficientForLayout(context) ? R.layout.view_widget_transparent_5x2_hl : R.layout.view_widget_transparent_5x2;
        }
    }

    @Override
    public void updateWidget(Context context, AppWidgetManager appWidgetManager, int appWidgetId) {
        // The loader is an inherited field, created on first use and kept for later updates.
        if (addressLoader == null)
            addressLoader = new AddressLoader();

        int addressIndex = WidgetUtils.getAddressIndex(context, appWidgetId);
        // The address comes from the widget's stored index and may be null, which leads to the
        // empty view.
        Address address = addressLoader.loadAddress(context, addressIndex, appWidgetId);

        // The empty-view branch replaces this object, so the alpha set below applies only to the
        // filled layout.
        RemoteViews views = new RemoteViews(context.getPackageName(), getLayoutId(context));

        setBackgroundAlpha(context, views, appWidgetId, WidgetSettings.getWidgetOpacity(context));

        if (address == null) {
            views = buildTransparentEmptyView(context, appWidgetId);
        } else {
            String addressId = ApplicationModules.getAddressId(address);
            WeatherEntity weatherData = addressLoader.loadWeather(context, address);

            views.setTextViewText(R.id.tv_address_name, address.getFormatted_address());
            // This device-time-zone header is a default that both branches below overwrite.
            views.setTextViewText(R.id.tv_widget_date, formatDateHeader(context, TimeZone.getDefault().getID()));

            // Set only when the no-data branch requests a refresh; it is checked after
            // updateRefreshState to show the spinner.
            boolean refreshRequested = false;
            if (weatherData != null) {
                // This offset feeds the hour labels, so the clock shows the address's local time.
                int timeZoneOffset = getTimeZoneOffset(address, weatherData);
                views.setTextViewText(R.id.tv_widget_date, formatDateHeader(context, weatherData.getTimezone()));
                views.setTextViewText(R.id.tv_summary, WeatherFormatter.translateSummary(weatherData.getCurrently().getSummary(), context));
                // Humidity is a fraction scaled to a percent: 0.645 gives 64.5, which rounds to 65
                // and shows as "65%".
                views.setTextViewText(R.id.tv_humidity, String.valueOf(Math.round(weatherData.getCurrently().getHumidity() * 100.0)) + "%");
                views.setTextViewText(R.id.tv_uv_index, WeatherFormatter.formatUvIndex(context, weatherData.getCurrently().getUvIndex()));
                views.setImageViewResource(R.id.iv_summary, getWeatherIconRes(weatherData.getCurrently().getSummary(), weatherData.getCurrently().getIcon()));

                // The first daily entry must exist and its moon phase must parse as a double.
                // Otherwise this throws, and no later field is set.
                double moonPhases = Double.parseDouble(weatherData.getDaily().getData().get(0).getMoonPhase());
                views.setImageViewResource(R.id.iv_moon_phases, WeatherFormatter.getMoonPhaseIcon(moonPhases));
                // Any unit other than "C" shows the values unconverted. For Celsius the reading is
                // converted first and rounded after, so 32.6 shows as 0.
                if (temperatureUnit.equals("C")) {
                    views.setTextViewText(R.id.tv_temp, String.valueOf(Math.round(WeatherFormatter.toCelsius(weatherData.getCurrently().getTemperature()))));
                    views.setTextViewText(R.id.tv_temp_max, String.valueOf(Math.round(WeatherFormatter.toCelsius(weatherData.getDaily().getData().get(0).getTemperatureMax()))));
                    views.setTextViewText(R.id.tv_temp_min, String.valueOf(Math.round(WeatherFormatter.toCelsius(weatherData.getDaily().getData().get(0).getTemperatureMin()))));
                } else {
                    views.setTextViewText(R.id.tv_temp, String.valueOf(Math.round(Math.round(weatherData.getCurrently().getTemperature()))));
                    views.setTextViewText(R.id.tv_temp_max, String.valueOf(Math.round(Math.round(weatherData.getDaily().getData().get(0).getTemperatureMax()))));
                    views.setTextViewText(R.id.tv_temp_min, String.valueOf(Math.round(Math.round(weatherData.getDaily().getData().get(0).getTemperatureMin()))));
                }
                // Only exactly "12h" gives the 12-hour clock with an AM/PM label; anything else
                // gives 24-hour time with the label cleared.
                if (timeFormat.equals("12h")) {
                    views.setTextViewText(R.id.tv_widget_hour, DateFormatter.formatNow(timeZoneOffset, "hh:mm"));
                    views.setTextViewText(R.id.tv_time_type, DateFormatter.formatNow(timeZoneOffset, "a"));
                } else {
                    views.setTextViewText(R.id.tv_widget_hour, DateFormatter.formatNow(timeZoneOffset, "HH:mm"));
                    views.setTextViewText(R.id.tv_time_type, "");
                }
                StringBuilder builder = new StringBuilder();
                // Builds "(<precip type text>) <percent>%". A probability of "0.357" gives 35.7,
                // rounded to 36. A null probability counts as "0".
                builder.append("(").append(WeatherFormatter.getPrecipTypeName(context, weatherData.getCurrently().getPrecipType())).append(")");
                try {
                    builder.append(" ");
                    float rate = Float.parseFloat(weatherData.getCurrently().getPrecipProbability() == null ? "0" : weatherData.getCurrently().getPrecipProbability()) * 100;
                    builder.append(Math.round(rate));
                } catch (NumberFormatException e) {
                    // The space was already appended, so an unparsable probability like "n/a"
                    // shows as "(<type>) 0%".
                    builder.append("0");
                }
                views.setTextViewText(R.id.tv_rain_probability, builder.append("%").toString());
                views.setTextViewText(R.id.tv_wind, formatWindSpeed(context, weatherData.getCurrently().getWindSpeed()));

                // refreshIfStale gets the shown data. refreshRequested stays false here, so the
                // icon state is left to updateRefreshState.
                refreshIfStale(context, address, weatherData);
            } else {
                // A refresh is requested only when the address is due and the device is online.
                // Otherwise only placeholders appear.
                if (WidgetUtils.isRefreshNeeded(addressId) && UtilsLib.isNetworkConnect(context)) {
                    requestWidgetRefresh(context, address);
                    refreshRequested = true;
                }

                // Without a forecast, the date and clock follow the device clock, not the
                // address's time zone.
                views.setTextViewText(R.id.tv_widget_date, UtilsLib.getDateTime(System.currentTimeMillis(), "EEEE, MMMM dd"));
                views.setTextViewText(R.id.tv_summary, "--");
                views.setTextViewText(R.id.tv_temp, "--");
                views.setTextViewText(R.id.tv_temp_max, "--");
                views.setTextViewText(R.id.tv_temp_min, "--");
                views.setTextViewText(R.id.tv_wind, "--");
                views.setTextViewText(R.id.tv_rain_probability, "--");
                views.setTextViewText(R.id.tv_humidity, "--");
                views.setTextViewText(R.id.tv_uv_index, "--");
                // A fixed cloudy icon stands in for the summary image when there is no data.
                views.setImageViewResource(R.id.iv_summary, R.drawable.ic_cloudy_max);

                if (timeFormat.equals("12h")) {
                    views.setTextViewText(R.id.tv_widget_hour, UtilsLib.getDateTime(System.currentTimeMillis(), "hh:mm"));
                    views.setTextViewText(R.id.tv_time_type, UtilsLib.getDateTime(System.currentTimeMillis(), "a"));
                } else {
                    views.setTextViewText(R.id.tv_widget_hour, UtilsLib.getDateTime(System.currentTimeMillis(), "HH:mm"));
                    views.setTextViewText(R.id.tv_time_type, "");
                }
            }

            // This order keeps the spinner: updateRefreshState sets the icons first, and a refresh
            // requested in this call then shows the animated icon.
            updateRefreshState(context, appWidgetId);
            if (refreshRequested) {
                views.setViewVisibility(R.id.iv_refresh_widget, View.GONE);
                views.setViewVisibility(R.id.iv_refresh_widget_animation, View.VISIBLE);
            }

            // Click intents carry the loaded address, so taps act on the location this widget
            // shows.
            bindClickIntents(context, views, appWidgetId, address);
        }
        // Pushes either the empty view or the filled layout to this widget id.
        appWidgetManager.updateAppWidget(appWidgetId, views);
    }
}
