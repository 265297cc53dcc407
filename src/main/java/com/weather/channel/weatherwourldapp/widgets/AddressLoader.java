package com.weather.channel.weatherwourldapp.widgets;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;

import com.weather.channel.weatherwourldapp.database.ApplicationModules;
import com.weather.channel.weatherwourldapp.models.location.Address;
import com.weather.channel.weatherwourldapp.models.weather.WeatherEntity;

import java.util.List;

/**
 * Finds the address a widget shows and its stored weather, and moves a widget on to the next or
 * previous address of ApplicationModules.getAddressList, wrapping round at the ends.
 */
public class AddressLoader {

    /**
     * The address at index, or the first one when index is out of range; null when there are no
     * addresses. The widget keeps the address it is given.
     */
    public Address loadAddress(Context context, int index, int appWidgetId) {
        List<Address> addresses = ApplicationModules.getAddressList(context);
        if (addresses.isEmpty()) {
            return null;
        }
        Address address = addresses.get(index >= 0 && index < addresses.size() ? index : 0);
        WidgetUtils.saveAddressId(appWidgetId, ApplicationModules.getAddressId(address));
        return address;
    }

    /**
     * The weather stored for the address, or null when none is stored.
     */
    public WeatherEntity loadWeather(Context context, Address address) {
        return ApplicationModules.getInstance().getWeatherData(context, ApplicationModules.getAddressId(address));
    }

    public void navigateNext(Context context, int appWidgetId, Class provider) {
        moveBy(context, appWidgetId, provider, 1);
    }

    public void navigatePrevious(Context context, int appWidgetId, Class provider) {
        moveBy(context, appWidgetId, provider, -1);
    }

    /**
     * Stores the address step places on for the widget and has the provider redraw the widget.
     */
    private void moveBy(Context context, int appWidgetId, Class provider, int step) {
        List<Address> addresses = ApplicationModules.getAddressList(context);
        if (addresses.isEmpty()) {
            return;
        }
        int index = (WidgetUtils.getAddressIndex(context, appWidgetId) + step + addresses.size()) % addresses.size();
        WidgetUtils.saveAddressId(appWidgetId, ApplicationModules.getAddressId(addresses.get(index)));

        Intent intent = new Intent(context, provider);
        intent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
        intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, new int[]{appWidgetId});
        context.sendBroadcast(intent);
    }
}
