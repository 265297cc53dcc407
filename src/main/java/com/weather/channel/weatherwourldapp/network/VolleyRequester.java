/*
 * Sends HTTP GET requests through the application's shared Volley queue and reports each outcome
 * to a callback, in four variants that differ in callback type and in what they pass back. Each
 * request decodes the body as UTF-8 and is kept out of Volley's cache. When isCancel is set, every
 * queued request with the same tag is cancelled first, so a newer request replaces an older one.
 * Three variants run the body through WeatherFormatter.formatResponse and give up after one
 * 5-second attempt; sendRequestWithContext passes the raw body and keeps Volley's default retry
 * policy.
 */
package com.weather.channel.weatherwourldapp.network;

import android.content.Context;
import android.util.Log;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkError;
import com.android.volley.NetworkResponse;
import com.android.volley.NoConnectionError;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.StringRequest;
import com.utility.DebugLog;
import com.weather.channel.weatherwourldapp.BaseApplication;
import com.weather.channel.weatherwourldapp.helpers.WeatherFormatter;

public class VolleyRequester {
    /**
     * Reports success as onResult(true, text), with a null formatted body turned into "", and
     * failure as onResult(false, error), passing the VolleyError object itself.
     */
    public void sendRequest(String url, String tag, boolean isCancel, final ResponseCallback callback) {
        StringRequest request = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                final String formattedResponse = WeatherFormatter.formatResponse(response);
                DebugLog.logd("response: " + formattedResponse);
                if (callback != null)
                    callback.onResult(true, formattedResponse == null ? "" : formattedResponse);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (callback != null)
                    callback.onResult(false, error);
            }
        }) {
            @Override
            protected Response<String> parseNetworkResponse(NetworkResponse response) {
                try {
                    // response.data holds the raw bytes; decoding them as UTF-8 ignores any
                    // charset named in the Content-Type header.
                    String jsonString = new String(response.data, "UTF-8");
                    return Response.success(jsonString, HttpHeaderParser.parseCacheHeaders(response));
                } catch (Exception e) {
                    return null;
                }
            }
        };
        // 5000 ms timeout, zero retries and a backoff multiplier of 0, so a slow server shows up
        // as a single TimeoutError after about five seconds.
        request.setRetryPolicy(new DefaultRetryPolicy(5000, 0, 0));
        request.setShouldCache(false);
        // Adding request to request queue
        try {
            // Cancelled Volley requests deliver no response, so after this only the new request's
            // callback can fire for this tag.
            if(isCancel)
                BaseApplication.getInstance().getRequestQueue().cancelAll(tag);
            // Any exception while enqueuing is swallowed, and the callback then never fires.
            BaseApplication.getInstance().addToRequestQueue(request, tag);
        } catch (Exception e) {

        }
    }

    /**
     * The RequestType is passed back with each result so that one RequestCallback can serve
     * several kinds of request. The extra argument is always "" here.
     */
    public void sendRequestWithCallback(String url, String tag, boolean isCancel, final RequestCallback callback, final RequestType type) {
        StringRequest request = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // Unlike sendRequest, a null formatted body is passed to the callback as null.
                final String formattedResponse = WeatherFormatter.formatResponse(response);
                DebugLog.logd("response: " + formattedResponse);
                if (callback != null)
                    callback.onResult(type, formattedResponse, "");
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Logs every error before the callback check, so errors are logged even when there
                // is no callback.
                Log.e("VolleyError", error.toString() );
                if (callback != null) {
                    // NoConnectionError is a subclass of NetworkError, so it must be tested before
                    // NetworkError or it would be reported as 102 instead of 201. The message is
                    // always "Network Error"; only the code tells the cases apart. An error of any
                    // other type is reported as 102 too.
                    if (error instanceof TimeoutError) {
                        callback.onError(type, 408, "Network Error");
                    } else if (error instanceof NoConnectionError) {
                        callback.onError(type, 201, "Network Error");
                    } else if (error instanceof AuthFailureError) {
                        callback.onError(type, 401, "Network Error");
                    } else if (error instanceof ServerError) {
                        callback.onError(type, 100, "Network Error");
                    } else if (error instanceof NetworkError) {
                        callback.onError(type, 102, "Network Error");
                    } else if (error instanceof ParseError) {
                        callback.onError(type, 103, "Network Error");
                    } else {
                        callback.onError(type, 102, "Network Error");
                    }
                }
            }
        }) {
            @Override
            protected Response<String> parseNetworkResponse(NetworkResponse response) {
                try {
                    String jsonString = new String(response.data, "UTF-8");
                    return Response.success(jsonString, HttpHeaderParser.parseCacheHeaders(response));
                } catch (Exception e) {
                    return null;
                }
            }
        };
        request.setRetryPolicy(new DefaultRetryPolicy(5000, 0, 0));
        request.setShouldCache(false);
        // Adding request to request queue
        try {
            if(isCancel)
                BaseApplication.getInstance().getRequestQueue().cancelAll(tag);
            BaseApplication.getInstance().addToRequestQueue(request, tag);
        } catch (Exception e) {

        }
    }

    /**
     * Same as sendRequestWithCallback, except the caller's extra value is passed back with each
     * success; errors use the same code mapping and do not carry extra.
     */
    public void sendRequestWithTag(String url, String tag, boolean isCancel, final RequestCallback callback, final RequestType type, final String extra) {
        StringRequest request = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // formatResponse runs twice, once for the log and once for the callback.
                DebugLog.logd("response: " +  WeatherFormatter.formatResponse(response));
                if (callback != null)
                    callback.onResult(type, WeatherFormatter.formatResponse(response), extra);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("VolleyError", error.toString() );
                if (callback != null) {
                    // Same error codes as sendRequestWithCallback; NoConnectionError must stay
                    // ahead of NetworkError here too.
                    if (error instanceof TimeoutError) {
                        callback.onError(type, 408, "Network Error");
                    } else if (error instanceof NoConnectionError) {
                        callback.onError(type, 201, "Network Error");
                    } else if (error instanceof AuthFailureError) {
                        callback.onError(type, 401, "Network Error");
                    } else if (error instanceof ServerError) {
                        callback.onError(type, 100, "Network Error");
                    } else if (error instanceof NetworkError) {
                        callback.onError(type, 102, "Network Error");
                    } else if (error instanceof ParseError) {
                        callback.onError(type, 103, "Network Error");
                    } else {
                        callback.onError(type, 102, "Network Error");
                    }
                }
            }
        }) {
            @Override
            protected Response<String> parseNetworkResponse(NetworkResponse response) {
                try {
                    String jsonString = new String(response.data, "UTF-8");
                    return Response.success(jsonString, HttpHeaderParser.parseCacheHeaders(response));
                } catch (Exception e) {
                    return null;
                }
            }
        };
        request.setRetryPolicy(new DefaultRetryPolicy(5000, 0, 0));
        request.setShouldCache(false);
        // Adding request to request queue
        try {
            if(isCancel)
                BaseApplication.getInstance().getRequestQueue().cancelAll(tag);
            BaseApplication.getInstance().addToRequestQueue(request, tag);
        } catch (Exception e) {

        }
    }

    /**
     * context is not used; success passes the raw body without formatResponse, and failure passes
     * the error's text from String.valueOf, which is "null" for a null error.
     */
    public void sendRequestWithContext(Context context, String url, String tag, final boolean isCancel, final ResponseCallback callback) {
        StringRequest request = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                if (callback != null)
                    callback.onResult(true, response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (callback != null)
                    callback.onResult(false, String.valueOf(error));
            }
        }) {
            @Override
            protected Response<String> parseNetworkResponse(NetworkResponse response) {
                try {
                    String jsonString = new String(response.data, "UTF-8");
                    return Response.success(jsonString, HttpHeaderParser.parseCacheHeaders(response));
                } catch (Exception e) {
                    return null;
                }
            }
        };
        // No retry policy is set, so Volley's default timeout and retry count apply.
        request.setShouldCache(false);
        // Adding request to request queue
        try {
            if(isCancel)
                BaseApplication.getInstance().getRequestQueue().cancelAll(tag);
            BaseApplication.getInstance().addToRequestQueue(request, tag);
        } catch (Exception e) {

        }
    }
}
