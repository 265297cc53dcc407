package com.weather.channel.weatherwourldapp.network;

/**
 * Receives the outcome of a request sent through {@link VolleyRequester}: exactly one of the two
 * methods is called, on the main thread.
 */
public interface RequestCallback {

    /**
     * @param type  the type the request was sent with
     * @param body  the response body, after WeatherFormatter.formatResponse
     * @param extra the extra the request was sent with, "" when it had none
     */
    void onResult(RequestType type, String body, String extra);

    /**
     * @param type    the type the request was sent with
     * @param code    408 timeout, 201 no connection, 401 authentication, 100 server answered
     *                with an error status, 102 other network failure, 103 unreadable answer
     * @param message always "Network Error"
     */
    void onError(RequestType type, int code, String message);
}
