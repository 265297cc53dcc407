/*
 * Tracks the device position and turns it into a saved current address, reporting the outcome by
 * broadcast. onStartCommand connects a Google Play services client. onConnected, when permission
 * is granted, asks the fused provider for one high-accuracy fix and schedules a refresh three
 * minutes later. Each fix is stored in lastLocation and sent to FetchAddressIntentService, which
 * replies through LocationResultReceiver. If that reply is empty or fails, a Volley request is
 * sent instead and its JSON is parsed off the main thread in resolveAddress. Successful paths save
 * an Address under KEY_OBJECT_ADDRESS, broadcast the service action and call notifyAddressChanged;
 * failures broadcast the same action with DETECT_LOCATION false.
 */
package com.weather.channel.weatherwourldapp.service;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;

import android.Manifest;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.ResultReceiver;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.JsonObject;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.utility.DebugLog;
import com.weather.channel.weatherwourldapp.database.PreferenceHelper;
import com.weather.channel.weatherwourldapp.network.RequestCallback;
import com.weather.channel.weatherwourldapp.network.RequestType;
import com.weather.channel.weatherwourldapp.network.UrlBuilder;
import com.weather.channel.weatherwourldapp.network.VolleyRequester;
import com.weather.channel.weatherwourldapp.helpers.CityHelper;
import com.weather.channel.weatherwourldapp.helpers.WeatherFormatter;
import com.weather.channel.weatherwourldapp.models.Event;
import com.weather.channel.weatherwourldapp.models.GeoPlace;
import com.weather.channel.weatherwourldapp.models.address.AddressLocation;
import com.weather.channel.weatherwourldapp.models.address.Components;
import com.weather.channel.weatherwourldapp.models.address.CurrentLocation;
import com.weather.channel.weatherwourldapp.models.location.Address;
import com.weather.channel.weatherwourldapp.models.location.Geometry;

import java.text.DecimalFormat;
import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;

/**
 * Play services connection callbacks, fused location fixes, Volley errors and RequestCallback
 * results all come back to this one instance, so they share lastLocation and addressRequested.
 */
public class LocationService extends Service implements Response.ErrorListener, GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener, LocationListener, RequestCallback {

    /**
     * Set to the service itself in onCreate; onConnected does nothing while it is null.
     */
    private Context context;
    /**
     * Passed inside the intent to FetchAddressIntentService so the geocoder reply reaches
     * onReceiveResult.
     */
    private LocationResultReceiver resultReceiver;
    private Handler handler = new Handler();
    /**
     * Set by requestAddress and cleared when a geocoder reply arrives; if it is still true when
     * the client connects, onConnected requests the address again.
     */
    protected boolean addressRequested = false;

    public LocationService() {
    }

    /**
     * Most recent non-null fix; it stays null until the first fix arrives, and the reply and parse
     * paths read their coordinates from it.
     */
    protected Location lastLocation;
    /**
     * Stays null when Play services is not reported available or building throws.
     */
    private GoogleApiClient apiClient;
    /**
     * A single shared instance, so removeCallbacks can cancel the pending refresh before a new one
     * is posted.
     */
    private Runnable intervalRunnable = () -> LocationService.this.refreshOnInterval();

    @Override
    public void onCreate() {
        super.onCreate();
        context = this;
        resultReceiver = new LocationResultReceiver(new Handler());
        // The client is only built here; it is not connected until onStartCommand calls
        // startLocationUpdates.
        buildApiClient();
        // register a broadcastreceiver to listen to gps status changes
        registerReceiver(providerReceiver, new IntentFilter("android.location.PROVIDERS_CHANGED"));
    }

    /**
     * Builds a GoogleApiClient. Uses the {@code #addApi} method to request the
     * LocationServices API.
     */
    protected synchronized void buildApiClient() {
        // An exception in the availability check or the build leaves apiClient null and sends the
        // plain service broadcast, without the DETECT_LOCATION extra.
        try {
            if (com.google.android.gms.common.GoogleApiAvailability.getInstance().
                    isGooglePlayServicesAvailable(context) == ConnectionResult.SUCCESS) {
                // Built only on SUCCESS; for any other availability result apiClient stays null
                // with no broadcast, and startLocationUpdates tries to build it again on each
                // call.
                apiClient = new GoogleApiClient.Builder(context)
                        .addConnectionCallbacks(this)
                        .addOnConnectionFailedListener(this)
                        .addApi(LocationServices.API)
                        .build();
            }
        } catch (Exception e) {
            sendBroadcast(new Intent("com.weather.channel.weatherwourldappBROADCAST_LOCATION_SERVICE_ACTION"));
        }
    }

    private void startLocationUpdates() {
        // Each start first goes through stopLocationUpdates, so connect() is never called on a
        // client that still passes the isConnected() check.
        stopLocationUpdates();

        if (apiClient == null) {
            buildApiClient();
        }

        // If the build failed again, the method returns without connecting, and no fix or address
        // request follows.
        if (apiClient != null) {
            apiClient.connect();
        }
    }

    private void stopLocationUpdates() {
        if (apiClient != null && apiClient.isConnected()) {
            apiClient.disconnect();
        }
    }


    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Each start command reconnects, which leads to a fresh single fix; START_STICKY asks the
        // system to recreate the service after it is killed.
        startLocationUpdates();
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        // Matches the registration in onCreate; the pending refresh is removed below so it cannot
        // run after destroy.
        this.unregisterReceiver(providerReceiver);
        stopLocationUpdates();
        if (handler != null) {
            handler.removeCallbacks(intervalRunnable);
        }
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        // The service is only started, never bound.
        return null;
    }


    @Override
    public void onConnected(Bundle bundle) {

        if (context == null) {
            return;
        }

        try {
            if (hasLocationPermission(context)) {
                // The next refresh is scheduled before the request, so it fires 180000 ms (3
                // minutes) later whether or not this fix arrives.
                scheduleRefresh();
                LocationRequest locationRequest = LocationRequest.create();
                locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
                // The interval is 180000 ms (3 minutes) and the fastest interval 30000 ms (30
                // seconds). setNumUpdates(1) ends the request after one fix, so repeated fixes
                // come from scheduleRefresh reconnecting, not from this request.
                locationRequest.setInterval(180000L);
                locationRequest.setFastestInterval(30000L);
                locationRequest.setNumUpdates(1);
                LocationServices.FusedLocationApi.requestLocationUpdates(apiClient, locationRequest, this);
            } else {
                DebugLog.loge("Location permission not granted");
            }

            // This runs even without permission; if no fix has arrived yet, the intent carries a
            // null location.
            if (addressRequested) {
                requestAddress();
            }
        } catch (Exception e) {
        }
    }

    /**
     * Returns true only when both fine and coarse location are granted; if either is denied it
     * returns false.
     */
    @TargetApi(Build.VERSION_CODES.M)
    public boolean hasLocationPermission(Context context) {
        int fineLocation = android.support.v4.content.ContextCompat.checkSelfPermission(context,
                Manifest.permission.ACCESS_FINE_LOCATION);
        int coarseLocation = android.support.v4.content.ContextCompat.checkSelfPermission(context,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        return fineLocation == PackageManager.PERMISSION_GRANTED && coarseLocation == PackageManager.PERMISSION_GRANTED;

    }

    @Override
    public void onConnectionSuspended(int cause) {
        // Reconnects the same client at once; onConnected then requests another fix.
        apiClient.connect();
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        // Disconnects only if connected, then sends the plain service broadcast without
        // DETECT_LOCATION.
        stopLocationUpdates();
        sendBroadcast(new Intent("com.weather.channel.weatherwourldappBROADCAST_LOCATION_SERVICE_ACTION"));
    }


    @Override
    public void onLocationChanged(Location location) {

        // Null fixes are ignored, so lastLocation keeps the previous value and no address is
        // requested.
        if (location != null) {
            //log location data
            DebugLog.logd("\n----\n" +
                    "latitude: " + location.getLatitude() +
                    "\n" +
                    "longitude: " + location.getLongitude() +
                    "\n" +
                    "----");

            this.lastLocation = location;

            // Each fix starts a geocoder lookup through FetchAddressIntentService.
            requestAddress();
        }
    }

    /**
     * Removing before posting keeps at most one refresh pending, and the handler is recreated if
     * it was cleared.
     */
    private void scheduleRefresh() {
            if (handler == null) {
                handler = new Handler();
            }
            handler.removeCallbacks(intervalRunnable);

            handler.postDelayed(intervalRunnable, 180000L);
    }

    private void refreshOnInterval() {
        // With the screen on, the client reconnects and onConnected schedules the next refresh.
        // With it off, only the 3-minute delay is rescheduled. When permission is missing,
        // onConnected schedules nothing and the cycle stops.
        if (WeatherFormatter.isScreenOn(this)) {
            DebugLog.logd("Screen is ON -> update location");
            startLocationUpdates();
        } else {
            DebugLog.logd("Screen is OFF -> do nothing -> start interval delay");
            scheduleRefresh();
        }
    }

    /**
     * Called when GPS turns off; it geocodes the previous fix again instead of requesting a new
     * one.
     */
    private void retryAddressIfLocated() {
        if (lastLocation != null) {
            requestAddress();
        }
    }

    /**
     * Built in onCreate with a Handler on the service's main thread, so replies arrive on that
     * thread.
     */
    class LocationResultReceiver extends ResultReceiver {

        LocationResultReceiver(Handler handler) {
            super(handler);
        }

        @Override
        protected void onReceiveResult(int resultCode, Bundle resultData) {

            // Cleared first so that a later onConnected does not send the same request again.
            addressRequested = false;

            String address = resultData.getString("com.weather.channel.weatherwourldapp.RESULT_DATA_KEY");


            // Without a fix there are no coordinates to store, so the reply is dropped.
            if (lastLocation == null) {
                return;
            }


            // Code 0 with a non-empty address is saved directly, which skips the web lookup. An
            // empty address, or any other code, falls back to requestAddressFromLatLng with the
            // same fix.
            if (resultCode == 0) {
                if (address != null && !address.isEmpty()) {
                    Address currentAddress = new Address();
                    currentAddress.setFormatted_address(address);
                    currentAddress.isCurrentAddress = true;
                    Geometry geometry = new Geometry(new com.weather.channel.weatherwourldapp.models.location.Location(lastLocation.getLatitude(), lastLocation.getLongitude()));
                    currentAddress.setGeometry(geometry);
                    PreferenceHelper.saveObjectSPR(currentAddress, "KEY_OBJECT_ADDRESS", context);
                    sendBroadcast(new Intent("com.weather.channel.weatherwourldappBROADCAST_LOCATION_SERVICE_ACTION"));
                    notifyAddressChanged();
                } else {
                    requestAddressFromLatLng(lastLocation.getLatitude(), lastLocation.getLongitude());
                }
            } else {
                DebugLog.loge("ERROR: " + address);
                requestAddressFromLatLng(lastLocation.getLatitude(), lastLocation.getLongitude());
            }
        }
    }

    /**
     * False when the GPS provider is off or the lookup throws.
     */
    public boolean isGpsEnabled() {
        try {
            LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
            return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        } catch (Exception e) {
            return false;
        }
    }

    private void requestAddressFromLatLng(double lat, double lon) {
        try {
            // With no network, nothing is sent, so neither onResult nor onError follows.
            if (WeatherFormatter.isNetworkAvailable(this)) {
                new VolleyRequester().sendRequestWithCallback(
                    UrlBuilder.buildAddressUrl(lat, lon), "GET_ADDRESS_FROM_LAT_LNG", true, this, RequestType.ADDRESS_DETAILS);
            }
        } catch (Exception e) {
        }
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        broadcastLocationUnavailable();
    }

    @SuppressLint("CheckResult")
    @Override
    public void onResult(RequestType requestType, String response, String extra) {
        // Other request types are ignored, and so are null or empty responses.
        if (requestType == RequestType.ADDRESS_DETAILS) {
            if (!(response == null || response.isEmpty()))
                Observable
                    .create(emitter -> {
                        resolveAddress(response, emitter);
                    })
                    .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                    .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                    .subscribe(LocationService::ignoreResult,
                        e -> onAddressRequestFailed(e)
                    );

        }
    }

    private void resolveAddress(String response, ObservableEmitter emitter) {

        CurrentLocation location = parseLocationJson(response);

        // A null here means parsing failed; it is treated like an empty result list and both end
        // as an error.
        if (location == null || location.getResults().isEmpty()) {
            emitter.onError(new NullPointerException(""));
        } else {
            try {
                String formattedAddress = location.getResults().get(0).getFormatted_address();
                // Example: components tagged administrative_area_level_1 "Ontario" and country
                // "Canada" give "Ontario, Canada".
                String shortName = buildAddressName(location.getResults().get(0));

                // The full-address setting chooses between the geocoded formatted address and the
                // shorter region-and-country name.
                String address = WeatherFormatter.isFullAddress(context) ? formattedAddress : shortName;

                Address currentAddress = new Address();
                Geometry geometry = new Geometry(new com.weather.channel.weatherwourldapp.models.location.Location(lastLocation.getLatitude(), lastLocation.getLongitude()));


                currentAddress.setFormatted_address(address);
                currentAddress.setGeometry(geometry);
                currentAddress.isCurrentAddress = true;

                // save address
                PreferenceHelper.saveObjectSPR(currentAddress, "KEY_OBJECT_ADDRESS", context);
                notifyAddressChanged();

                sendBroadcast(new Intent("com.weather.channel.weatherwourldappBROADCAST_LOCATION_SERVICE_ACTION"));

                // Keeps at most four decimals; 43.653226 becomes "43.6532".
                DecimalFormat decimalFormat = new DecimalFormat("#.####");

                // save place
                GeoPlace place = new GeoPlace();
                place.latitude = decimalFormat.format(lastLocation.getLatitude());
                place.longitude = decimalFormat.format(lastLocation.getLongitude());
                place.full_address_name = address;
                place.short_address_name = shortName;

                // Stores both the chosen address and the short name alongside the rounded
                // coordinates.
                CityHelper.saveGeoPlace(this, place);

                emitter.onNext(true);
            } catch (Exception e)
            {
                DebugLog.loge(e);
                emitter.onError(e);
            }
        }
        // After onNext this completes the stream; after onError the emitter has already
        // terminated, so this call has no effect.
        emitter.onComplete();
    }

    private void onAddressRequestFailed(Throwable throwable) {
        broadcastLocationUnavailable();
    }

    /**
     * Appends the region, then the country, in list order, adding a comma only when text precedes
     * it. A component with only a country gives "Canada", with neither gives "", and a null
     * location gives "". On an exception it returns the formatted address instead.
     */
    private String buildAddressName(AddressLocation location) {
        if (location == null) {
            return "";
        }
        try {
            StringBuilder addressName = new StringBuilder();
            ArrayList<Components> components = location.address_components;
            for (int i = 0; i < components.size(); i++) {
                if(components.get(i).types.contains("administrative_area_level_1"))
                    addressName.append(components.get(i).long_name);
                if (components.get(i).types.contains("country")) {
                    if (addressName.length() > 0)
                        addressName.append(", ");
                    addressName.append(components.get(i).long_name);
                }
            }
            return (addressName.toString().trim());
        } catch (Exception e) {
            DebugLog.loge(e);
            return location.getFormatted_address();
        }
    }

    @Override
    public void onError(RequestType requestType, int code, String message) {
        // Only address lookups report failure; errors for other request types are dropped.
        if (requestType == RequestType.ADDRESS_DETAILS) {
            broadcastLocationUnavailable();
        }
    }

    /**
     * The DETECT_LOCATION false extra separates a failure from the plain broadcast sent after an
     * address is saved.
     */
    private void broadcastLocationUnavailable() {
        Intent intent = new Intent("com.weather.channel.weatherwourldappBROADCAST_LOCATION_SERVICE_ACTION");
        intent.putExtra("DETECT_LOCATION", false);
        sendBroadcast(intent);
    }

    /**
     * Parses into a JsonObject first, then maps that onto CurrentLocation; it returns null on any
     * parse exception.
     */
    private CurrentLocation parseLocationJson(String jsonResponse) {
        CurrentLocation extractedLocationInfo = null;
        try {
            com.google.gson.Gson gson = new com.google.gson.Gson();
            JsonObject jsonObject = gson.fromJson(jsonResponse, JsonObject.class);

            extractedLocationInfo = (gson.fromJson(jsonObject, new com.google.gson.reflect.TypeToken<CurrentLocation>() {
            }.getType()));
        } catch (Exception ignored) {
        }
        return extractedLocationInfo;
    }

    /**
     * Fires on provider changes: with GPS on, it restarts updates; with GPS off, it geocodes the
     * last fix again.
     */
    BroadcastReceiver providerReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            if (LocationService.this.isGpsEnabled()) {
                startLocationUpdates();
            } else {
                retryAddressIfLocated();
            }
        }
    };

    /**
     * The flag is set before the service starts, so if the client connects later, onConnected
     * repeats the request until a reply clears it.
     */
    public void requestAddress() {
        addressRequested = true;
        startAddressService();
    }

    /**
     * Creates an intent, adds location data to it as an extra, and starts the intent service for
     * fetching an address.
     */
    protected void startAddressService() {
        // Create an intent for passing to the intent service responsible for fetching the address.
        try {
            // If building or starting the intent throws, the catch below broadcasts the failure.
            Intent intent = new Intent(this, FetchAddressIntentService.class);

            // Pass the result receiver as an extra to the service.
            intent.putExtra("com.weather.channel.weatherwourldapp.RECEIVER", resultReceiver);

            // Pass the location data as an extra to the service.
            intent.putExtra("com.weather.channel.weatherwourldapp.LOCATION_DATA_EXTRA", lastLocation);

            // Start the service.
            context.startService(intent);
        } catch (Exception e) {
            broadcastLocationUnavailable();
        }
    }

    /**
     * broadcast address changes
     */
    public void notifyAddressChanged() {
        // Called from both the geocoder path and the web path once an address is saved. The
        // ongoing notification is restarted only when it is enabled, and EventBus subscribers
        // receive CURRENT_ADDRESS_CHANGED.
        WeatherFormatter.onCurrentAddressChanged(context);
        if (WeatherFormatter.isOngoingNotificationEnabled(this)) {
                OngoingNotificationService.start(context, new Intent());
        }
        EventBus.getDefault().post(Event.CURRENT_ADDRESS_CHANGED);
    }

    /**
     * No-op consumer for the true value emitted by resolveAddress.
     */
    private static void ignoreResult(Object result) {
    }

}
