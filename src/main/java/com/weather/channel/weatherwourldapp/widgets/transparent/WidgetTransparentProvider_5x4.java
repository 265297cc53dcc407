/*
 * Draws a four-row transparent widget with the same fields as the three-row one: the address, date
 * and clock, current conditions, and today's high and low. updateWidget loads the address at the
 * widget's saved index and picks a layout by screen height. A missing address gives the empty
 * view, cached weather fills every field, and missing weather shows placeholders and may start a
 * refresh. After either data path the adapters, refresh state, spinner and click intents are set,
 * and everything is pushed with one updateAppWidget call. Layout checks, temperatureUnit,
 * timeFormat, the loader field and the formatting helpers are inherited.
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

public class WidgetTransparentProvider_5x4 extends BaseWidgetProvider {

    @Override
    public Class getWidgetProviderClass() {
        return WidgetTransparentProvider_5x4.class;
    }

    @Override
    public int getLayoutId(Context context) {
        // The checks run top to bottom and stop at the first match, so their order decides the
        // layout when several heights qualify.
        if (isHeightMediumForLayout(context))
            return R.layout.view_widget_transparent_5x4_note8;
        else if (isHeightLargeForLayout(context))
            return R.layout.view_widget_transparent_5x4_s8;
        else if (isHeightSufficientForLayout(context))
            return R.layout.view_widget_transparent_5x4_hl;
        else
            return R.layout.view_widget_transparent_5x4;
    }

    @Override
    public void updateWidget(Context context, AppWidgetManager appWidgetManager, int appWidgetId) {
        // The loader is created lazily on the first update and kept for later ones.
        if (addressLoader == null) {
            addressLoader = new AddressLoader();
        }
        int addressIndex = WidgetUtils.getAddressIndex(context, appWidgetId);
        Address address = addressLoader.loadAddress(context, addressIndex, appWidgetId);
        RemoteViews views =
                new RemoteViews(context.getPackageName(), getLayoutId(context));

        float opacity = WidgetSettings.getWidgetOpacity(context);

        // Alpha is applied to these views, which are used only when an address exists.
        setBackgroundAlpha(context, views, appWidgetId, opacity);

        if(address == null) {
            // The empty view is built fresh in place of the views above.
            views = buildTransparentEmptyView(context, appWidgetId);
        }else {
            String addressId = ApplicationModules.getAddressId(address);
            WeatherEntity weatherEntity = addressLoader.loadWeather(context, address);

            views.setTextViewText(R.id.tv_address_name, address.getFormatted_address());
            // This is a fallback header in the device zone, replaced below when weather exists.
            views.setTextViewText(R.id.tv_widget_date, formatDateHeader(context, TimeZone.getDefault().getID()));

            boolean refreshRequested = false;
            if (weatherEntity != null) {
                // The location's offset drives the clock fields, so the widget shows local time at
                // the address.
                int timeZoneOffset = getTimeZoneOffset(address, weatherEntity);
                views.setTextViewText(R.id.tv_widget_date, formatDateHeader(context, weatherEntity.getTimezone()));
                views.setTextViewText(R.id.tv_summary, WeatherFormatter.translateSummary(weatherEntity.getCurrently().getSummary(), context));
                // The humidity fraction is scaled to whole percent, so 0.48 becomes 48%.
                views.setTextViewText(R.id.tv_humidity, String.valueOf(Math.round(weatherEntity.getCurrently().getHumidity() * 100)) + "%");
                views.setTextViewText(R.id.tv_uv_index, WeatherFormatter.formatUvIndex(context, weatherEntity.getCurrently().getUvIndex()));
                views.setImageViewResource(R.id.iv_summary, getWeatherIconRes(weatherEntity.getCurrently().getSummary(), weatherEntity.getCurrently().getIcon()));
                // The moon icon comes from today's entry, whose phase string is parsed to a
                // double. Text that is not a number throws NumberFormatException, which this
                // method does not catch.
                views.setImageViewResource(R.id.iv_moon_phases, WeatherFormatter.getMoonPhaseIcon(Double.parseDouble(weatherEntity.getDaily().getData().get(0).getMoonPhase())));

                // Source temperatures are Fahrenheit: the C branch converts them and the other
                // shows them as they are. Each value is rounded to whole degrees after
                // conversion, so 32.6 shows as 0.
                if (temperatureUnit.equals("C")) {
                    views.setTextViewText(R.id.tv_temp, String.valueOf(Math.round(WeatherFormatter.toCelsius(weatherEntity.getCurrently().getTemperature()))));
                    views.setTextViewText(R.id.tv_temp_max, String.valueOf(Math.round(WeatherFormatter.toCelsius(weatherEntity.getDaily().getData().get(0).getTemperatureMax()))));
                    views.setTextViewText(R.id.tv_temp_min, String.valueOf(Math.round(WeatherFormatter.toCelsius(weatherEntity.getDaily().getData().get(0).getTemperatureMin()))));
                } else {
                    views.setTextViewText(R.id.tv_temp, String.valueOf(Math.round(Math.round(weatherEntity.getCurrently().getTemperature()))));
                    views.setTextViewText(R.id.tv_temp_max, String.valueOf(Math.round(Math.round(weatherEntity.getDaily().getData().get(0).getTemperatureMax()))));
                    views.setTextViewText(R.id.tv_temp_min, String.valueOf(Math.round(Math.round(weatherEntity.getDaily().getData().get(0).getTemperatureMin()))));
                }

                // 12-hour mode splits "hh:mm" and the AM/PM marker into two views; 24-hour mode
                // blanks the marker view.
                if (timeFormat.equals("12h")) {
                    views.setTextViewText(R.id.tv_widget_hour, DateFormatter.formatNow(timeZoneOffset, "hh:mm"));
                    views.setTextViewText(R.id.tv_time_type, DateFormatter.formatNow(timeZoneOffset, "a"));
                } else {
                    views.setTextViewText(R.id.tv_widget_hour, DateFormatter.formatNow(timeZoneOffset, "HH:mm"));
                    views.setTextViewText(R.id.tv_time_type, "");
                }


                // Assembled as "(<type>) NN%", for example "(<type>) 26%".
                StringBuilder precipExtended = new StringBuilder();

                precipExtended.append("(");
                precipExtended.append(WeatherFormatter.getPrecipTypeName(context, weatherEntity.getCurrently().getPrecipType()));
                precipExtended.append(")");

                // A null probability counts as "0", and text that is not a number falls to the
                // catch and shows 0. Fractions are rounded: "0.257" gives "(<type>)
                // 26%".
                try {
                    precipExtended.append(" ");
                    precipExtended.append(Math.round(Float.parseFloat(weatherEntity.getCurrently().getPrecipProbability() == null ? "0" : weatherEntity.getCurrently().getPrecipProbability()) * 100));
                } catch (NumberFormatException error) {
                    precipExtended.append("0");
                }
                precipExtended.append("%");

                views.setTextViewText(R.id.tv_rain_probability, precipExtended.toString());
                views.setTextViewText(R.id.tv_wind, formatWindSpeed(context, weatherEntity.getCurrently().getWindSpeed()));

                // Runs on every update with cached weather, so old data triggers a reload without
                // waiting for it to disappear.
                refreshIfStale(context, address, weatherEntity);
            } else {
                // Without cached weather, a refresh is requested only when the address is due and
                // the device is online. refreshRequested records this for the spinner below.
                if (WidgetUtils.isRefreshNeeded(addressId)) {
                    if (UtilsLib.isNetworkConnect(context)) {
                        requestWidgetRefresh(context, address);
                        refreshRequested = true;
                    }
                }

                // The date and clock fall back to the device time here because no location offset
                // is available.
                views.setTextViewText(R.id.tv_widget_date, UtilsLib.getDateTime(System.currentTimeMillis(), "EEEE, MMMM dd"));
                views.setTextViewText(R.id.tv_summary, "--");
                views.setTextViewText(R.id.tv_temp, "--");
                views.setTextViewText(R.id.tv_temp_max, "--");
                views.setTextViewText(R.id.tv_temp_min, "--");
                views.setTextViewText(R.id.tv_wind, "--");
                views.setTextViewText(R.id.tv_rain_probability, "--");
                views.setTextViewText(R.id.tv_humidity, "--");
                views.setTextViewText(R.id.tv_uv_index, "--");
                views.setImageViewResource(R.id.iv_summary, R.drawable.ic_cloudy_max);

                if (timeFormat.equals("12h")) {
                    views.setTextViewText(R.id.tv_widget_hour, UtilsLib.getDateTime(System.currentTimeMillis(), "hh:mm"));
                    views.setTextViewText(R.id.tv_time_type, UtilsLib.getDateTime(System.currentTimeMillis(), "a"));
                } else {
                    views.setTextViewText(R.id.tv_widget_hour, UtilsLib.getDateTime(System.currentTimeMillis(), "HH:mm"));
                    views.setTextViewText(R.id.tv_time_type, "");
                }
            }

            // Shared by both data paths; an address is required for any of it to run.
            bindRemoteAdapters(context, views, appWidgetId);
            WeatherFormatter.notifyListChanged(context, appWidgetId);
            WeatherFormatter.notifyListChanged(context, appWidgetId);

            updateRefreshState(context, appWidgetId);

            // Applied last to these views, so the spinner appears only when this call requested a
            // refresh.
            if (refreshRequested) {
                views.setViewVisibility(R.id.iv_refresh_widget, View.GONE);
                views.setViewVisibility(R.id.iv_refresh_widget_animation, View.VISIBLE);
            }

            //bind intents
            bindClickIntents(context, views, appWidgetId, address);
        }

        // Sends whichever views were built, full or empty, to this widget id.
        appWidgetManager.updateAppWidget(appWidgetId, views);
    }

    @Override
    public int getRowCount() {
        // Four rows; this and the layout ids are the only differences from the three-row provider.
        return 4;
    }
}
