package com.weather.channel.weatherwourldapp.network;

import android.content.Context;

/**
 * Finds the device's location from its IP address. The answer reaches the callback as
 * CURRENT_LOCATION_IP; its body is {"country_code", "city", "country", "latitude", "longitude"}.
 */
public class CurrentLocationRequester implements RequestCallback {
    private final RequestCallback callback;
    private final String tag = "CurrentLocationRequester@" + Integer.toHexString(System.identityHashCode(this));
    private boolean requesting = false;

    public CurrentLocationRequester(RequestCallback callback) {
        this.callback = callback;
    }

    /**
     * True from {@link #request} until its answer or error has been delivered.
     */
    public boolean isRequesting() {
        return requesting;
    }

    public void request(Context context) {
        requesting = true;
        new VolleyRequester().sendRequestWithCallback(UrlBuilder.buildIpLocationUrl(context), tag, false, this, RequestType.CURRENT_LOCATION_IP);
    }

    @Override
    public void onResult(RequestType type, String body, String extra) {
        requesting = false;
        callback.onResult(type, body, extra);
    }

    @Override
    public void onError(RequestType type, int code, String message) {
        requesting = false;
        callback.onError(type, code, message);
    }
}
