package com.weather.channel.weatherwourldapp.network;

/**
 * Receives the outcome of {@link VolleyRequester#sendRequest} and
 * {@link VolleyRequester#sendRequestWithContext}; what ok and result hold is described there.
 */
public interface ResponseCallback {
    void onResult(boolean ok, Object result);
}
