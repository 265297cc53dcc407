package com.weather.channel.weatherwourldapp.network;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.weather.channel.weatherwourldapp.BaseApplication;
import com.weather.channel.weatherwourldapp.R;
import com.weather.channel.weatherwourldapp.database.PreferenceHelper;

/**
 * Builds the addresses of the services the app asks. Each service's base address is a setting:
 * the string stored under its key (KEY_FORECAST_SERVICE_URL, KEY_GEOCODE_SERVICE_URL,
 * KEY_IP_LOCATION_SERVICE_URL) when there is one, otherwise the app's default resource.
 */
public class UrlBuilder {
    public static final String KEY_FORECAST_SERVICE_URL = "KEY_FORECAST_SERVICE_URL";
    public static final String KEY_GEOCODE_SERVICE_URL = "KEY_GEOCODE_SERVICE_URL";
    public static final String KEY_IP_LOCATION_SERVICE_URL = "KEY_IP_LOCATION_SERVICE_URL";

    /**
     * Reverse geocode of a point, e.g. "&lt;base&gt;?latlng=21.0285,105.8542".
     */
    public static String buildAddressUrl(double lat, double lon) {
        return getServiceUrl(BaseApplication.getInstance(), KEY_GEOCODE_SERVICE_URL, R.string.geocode_service_url)
                + "?latlng=" + lat + "," + lon;
    }

    /**
     * Places named name, from the same geocode service, e.g. "&lt;base&gt;?address=Lyon".
     */
    public static String buildSearchAddressUrl(String name) {
        return getServiceUrl(BaseApplication.getInstance(), KEY_GEOCODE_SERVICE_URL, R.string.geocode_service_url)
                + "?address=" + Uri.encode(name);
    }

    /**
     * Forecast for a point, e.g. "&lt;base&gt;/21.0285,105.8542", with ",&lt;time&gt;" (epoch seconds)
     * appended when time is above 0; 0 or -1 asks for the forecast from now on.
     */
    static String buildForecastUrl(double lat, double lng, long time) {
        String url = getServiceUrl(BaseApplication.getInstance(), KEY_FORECAST_SERVICE_URL, R.string.forecast_service_url)
                + "/" + lat + "," + lng;
        return time > 0 ? url + "," + time : url;
    }

    /**
     * Location of the caller's IP address.
     */
    static String buildIpLocationUrl(Context context) {
        return getServiceUrl(context, KEY_IP_LOCATION_SERVICE_URL, R.string.ip_location_service_url);
    }

    private static String getServiceUrl(Context context, String key, int defaultRes) {
        String url = PreferenceHelper.getStringKey(key, context);
        return TextUtils.isEmpty(url) ? context.getString(defaultRes) : url;
    }
}
