package com.weather.channel.weatherwourldapp.network;

import com.utility.DebugLog;

/**
 * Asks the forecast service for a place. The answer reaches the callback as onResult(type, body,
 * extra) or onError(type, code, message); the caller parses and caches it.
 */
public class WeatherRequest {
    private final RequestType type;
    private final RequestCallback callback;
    /**
     * Queue tag of this requester's requests, so that only its own earlier request is replaced.
     */
    private final String tag = "WeatherRequest@" + Integer.toHexString(System.identityHashCode(this));
    /**
     * True from a request until the caller reports its answer handled. A request sent while the
     * previous one is still loading replaces it.
     */
    private boolean loading = false;
    private String addressName;

    /**
     * Answers come back as WEATHER_REQUEST.
     */
    public WeatherRequest(RequestCallback callback) {
        this(RequestType.WEATHER_REQUEST, callback);
    }

    public WeatherRequest(RequestType type, RequestCallback callback) {
        this.type = type;
        this.callback = callback;
    }

    /**
     * Forecast for a point: current conditions, the next hours and the next days.
     *
     * @param time epoch seconds of the moment to forecast, or 0 / -1 for now
     */
    public void requestWeather(double lat, double lng, long time) {
        DebugLog.logd("requestWeather " + type + " " + (addressName == null ? "" : addressName) + " " + lat + "," + lng);
        boolean replace = loading;
        loading = true;
        new VolleyRequester().sendRequestWithCallback(UrlBuilder.buildForecastUrl(lat, lng, time), tag, replace, callback, type);
    }

    /**
     * The hours of the day that starts at timeSec (epoch seconds). The answer comes back as
     * WEATHER_REQUEST_HOURLY with String.valueOf(timeSec) as its extra.
     */
    public void requestHourlyWeather(double lat, double lng, long timeSec) {
        boolean replace = loading;
        loading = true;
        new VolleyRequester().sendRequestWithTag(UrlBuilder.buildForecastUrl(lat, lng, timeSec), tag, replace, callback,
                RequestType.WEATHER_REQUEST_HOURLY, String.valueOf(timeSec));
    }

    public void setLoading(boolean loading) {
        this.loading = loading;
    }

    /**
     * The place the next requests are for, as shown to the user.
     */
    public void setAddressName(String addressName) {
        this.addressName = addressName;
    }
}
