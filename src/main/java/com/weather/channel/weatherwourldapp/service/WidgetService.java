/*
 * Refreshes the weather for one widget's address on request. A job carrying the widget refresh key
 * looks up the address by its id. It then reuses weather cached within 30 minutes, asks the
 * weather server, or, for a current-location address with no coordinates, first resolves a
 * location by IP and retries with it. Responses come back through onResult, are parsed and saved
 * on an RxJava io thread, and are shown as success or error on the main thread. Finishing clears
 * the volatile refreshing flag that onHandleWork waits on, with a two-minute timeout as a
 * fallback.
 */
package com.weather.channel.weatherwourldapp.service;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.JobIntentService;

import com.google.gson.JsonObject;
import com.utility.DebugLog;
import com.utility.UtilsLib;
import com.weather.channel.weatherwourldapp.R;
import com.weather.channel.weatherwourldapp.database.ApplicationModules;
import com.weather.channel.weatherwourldapp.database.PreferenceHelper;
import com.weather.channel.weatherwourldapp.helpers.LocationPermission;
import com.weather.channel.weatherwourldapp.helpers.WeatherFormatter;
import com.weather.channel.weatherwourldapp.models.LocationNetwork;
import com.weather.channel.weatherwourldapp.models.location.Address;
import com.weather.channel.weatherwourldapp.models.location.Geometry;
import com.weather.channel.weatherwourldapp.models.weather.WeatherEntity;
import com.weather.channel.weatherwourldapp.network.CurrentLocationRequester;
import com.weather.channel.weatherwourldapp.network.RequestCallback;
import com.weather.channel.weatherwourldapp.network.RequestType;
import com.weather.channel.weatherwourldapp.network.WeatherRequest;
import com.weather.channel.weatherwourldapp.widgets.WidgetUtils;

public class WidgetService extends JobIntentService implements RequestCallback {

    public static void start(Context context, Intent intent) {
        // Work is enqueued under job id 114.
        enqueueWork(context, WidgetService.class, 114, intent);
    }

    private String addressId = "";
    private Address address;
    private WeatherRequest weatherRequester;
    private CurrentLocationRequester locationRequester;
    private Handler handler = new Handler();
    /**
     * Holds the service itself; it is set in onCreate before any work runs.
     */
    private Context context;

    /**
     * Set by refreshAddress and cleared only in finishWidgetUpdate; it is volatile because
     * main-thread callbacks clear it while the worker thread loops on it and onResult reads it.
     */
    private volatile boolean refreshing = false;
    /**
     * Start time of the current job, used for the two-minute timeout.
     */
    private long refreshStartTime = 0;

    @Override
    public void onCreate() {
        super.onCreate();

        context = this;
        locationRequester = new CurrentLocationRequester(this);
        // Both requesters report back to this service through onResult and onError.
        weatherRequester = new WeatherRequest(this);
    }

    @Override
    protected void onHandleWork(Intent intent) {
        // Intents without extras do nothing, and the job ends at once.
        if (intent.getExtras() != null) {
            try {
                refreshStartTime = System.currentTimeMillis();
                Bundle bundle = intent.getExtras();
                // Only intents carrying the widget refresh key start a refresh; the address is
                // looked up from the ADDRESS_ID string.
                if (bundle.containsKey("com.weather.channel.weatherwourldappWIDGET_REFRESH")) {
                    addressId = bundle.getString("ADDRESS_ID");
                    address = ApplicationModules.getAddressByName(context, addressId);

                    // A null id skips the refresh and leaves refreshing false, so the wait below
                    // is skipped; a known id with no matching address still reaches
                    // refreshAddress, which handles null.
                    if (addressId != null) {
                        refreshAddress(address);
                    }
                }
            } catch (Exception e) {
                DebugLog.loge(e);
            }

            // Waits for a callback to call finishWidgetUpdate; after 120000 ms (two minutes) the
            // loop calls it itself to end the wait.
            while (refreshing) {
                long timeWaiting = System.currentTimeMillis() - refreshStartTime;
                if (timeWaiting >= 120000) {
                    DebugLog.loge("TIME_OUT");
                    finishWidgetUpdate();
                }
            }
        }
    }

    private void finishWidgetUpdate() {
        try {
            DebugLog.loge("Address: " + ApplicationModules.getAddressId(address));
            // Clearing it releases onHandleWork and makes onResult drop late results.
            this.refreshing = false;
            // Ends the widget's refresh state and then asks the widgets to redraw, whether or not
            // the update succeeded.
            WidgetUtils.endRefresh(ApplicationModules.getAddressId(address));
            WeatherFormatter.refreshWidgets(context);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void refreshAddress(Address address) {
        // Set first so the wait in onHandleWork holds even for paths that finish later through the
        // handler.
        this.refreshing = true;
        // With no connection or no address, the refresh still ends after 1.5 s through the else
        // branch.
        if (UtilsLib.isNetworkConnect(context) && address != null) {
            DebugLog.loge("WIDGET_REFRESH MANUAL: " + address.getFormatted_address());

            if (!WeatherFormatter.isNetworkAvailable(context)) {
                finishWidgetUpdate();
                return;
            }

            if (LocationPermission.getInstance().hasLocationPermission(context) && WeatherFormatter.isLocationEnabled(context)) {
                try {
                    // When location is permitted and enabled, LocationService is started alongside
                    // this refresh; a failure to start it is only logged.
                    context.startService(new Intent(context, LocationService.class));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // A current-location address with no coordinates is first resolved through the IP
            // location request, whose answer returns as CURRENT_LOCATION_IP.
            if (address.isCurrentAddress && address.getGeometry() == null) {
                handler.post(this::requestCurrentLocation);
            } else {
                double lat = address.getGeometry().getLocation().getLat();
                double lng = address.getGeometry().getLocation().getLng();
                WeatherEntity weatherEntity = ApplicationModules.getInstance().getWeatherData(context, ApplicationModules.getAddressId(address));
                // If either coordinate is exactly 0, nothing is scheduled, so this refresh ends
                // only at the two-minute timeout.
                if (lat != 0 && lng != 0) {
                    // Cached weather counts as fresh for 30 minutes (1800000 ms): weather saved 20
                    // minutes ago ends the refresh after 3 s without a request.
                    if (weatherEntity != null && System.currentTimeMillis() - weatherEntity.getUpdatedTime() < 1800000L) {
                        handler.postDelayed(this::finishWidgetUpdate, 3000);
                        return;
                    }
                    weatherRequester.setAddressName(address.getFormatted_address());
                    handler.post(() -> requestWeatherAt(lat, lng));
                }
            }
        } else {
            handler.postDelayed(this::finishWidgetUpdate, 1500);
        }
    }

    private void requestCurrentLocation() {
        locationRequester.request(context);
    }

    private void requestWeatherAt(double lat, double lng) {
        weatherRequester.requestWeather(lat, lng, 0L); // request server
    }

    // refresh background
    @SuppressLint("CheckResult")
    private void handleWeatherResponse(final String weatherResponse) {
        // Parsing and saving run on an io thread; the outcome is delivered on the main thread,
        // where the widget state changes and handler posts happen.
        Observable.create(emitter -> saveWeatherResponse(weatherResponse, emitter))
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(value -> onWeatherSaved(value), error -> onWeatherError(error));
    }

    private void saveWeatherResponse(String weatherResponse, ObservableEmitter emitter) {
        try {
            WeatherEntity weatherEntity = WeatherFormatter.parseWeatherEntity(weatherResponse);
            // true means a parsed entity was stamped and saved under the id of the address field;
            // false means the response did not parse.
            if (weatherEntity != null) {
                weatherEntity.setUpdatedTime(System.currentTimeMillis());
                ApplicationModules.getInstance().saveWeatherData(context, ApplicationModules.getAddressId(address), weatherEntity);
                emitter.onNext(true);
            } else {
                emitter.onNext(false);
            }
        } catch (Exception e) {
            DebugLog.loge(e);
            emitter.onError(e);
        }

        // Also runs after onError; RxJava ignores events that follow a terminal one.
        emitter.onComplete();
    }

    private void onWeatherSaved(Object value) {

        // A saved result marks the widget as successful, and anything else marks it as failed;
        // either way, the refresh ends one second later.
        if ((boolean) value) {
            WidgetUtils.showSuccess(addressId);
        } else {
            WidgetUtils.showError(addressId);
        }
        handler.postDelayed(this::finishWidgetUpdate, 1000);
    }

    private void onWeatherError(Throwable throwable) {
        WidgetUtils.showError(addressId);
        handler.postDelayed(this::finishWidgetUpdate, 1000);
    }

    //refresh when location cur

    @SuppressLint("CheckResult")
    private void handleLocationResponse(final String response) {
        Observable.create(emitter -> buildAddressFromLocation(response, emitter))
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(value -> onAddressResolved(value), error -> onLocationError(error));
    }

    private void buildAddressFromLocation(String response, ObservableEmitter emitter) {
        try {
            LocationNetwork locationModel = parseLocationNetwork(response);
            Address addressModel = new Address();
            addressModel.isCurrentAddress = true;
            try {
                // The label is city and country joined by a comma with no space, with an empty
                // city when it is null (a null city and country "Spain" give ",Spain").
                addressModel.setFormatted_address(String.format("%s,%s", locationModel.getCity() == null ? "" : locationModel.getCity(), locationModel.getCountry()));
                Geometry geo = new Geometry(new com.weather.channel.weatherwourldapp.models.location.Location(locationModel.getLatitude(), locationModel.getLongitude()));
                addressModel.setGeometry(geo);

                // The resolved address is also persisted under KEY_OBJECT_ADDRESS.
                PreferenceHelper.saveObjectSPR(addressModel, "KEY_OBJECT_ADDRESS", context);
            } catch (Exception e) {
                // If building fails, for example when parseLocationNetwork returned null, the
                // address keeps the generic current-location label and no geometry, which
                // onAddressResolved treats as a failure.
                addressModel.setFormatted_address(context.getString(R.string.txt_current_location));
            }
            emitter.onNext(addressModel);
        } catch (Exception e) {
            DebugLog.loge(e);
            emitter.onError(e);
        }
        emitter.onComplete();
    }

    private void onAddressResolved(Object value) {
        Address address = (Address) value;
        // No geometry means the lookup failed; otherwise the widgets redraw and refreshAddress
        // runs again with coordinates, this time taking the weather request path.
        if (address.getGeometry() == null) {
            showUpdateFailed();
        } else {
            WeatherFormatter.refreshWidgets(context);
            refreshAddress(address);
        }
    }

    private void onLocationError(Throwable throwable) {
        showUpdateFailed();
    }

    @SuppressLint("CheckResult")
    @Override
    public void onResult(RequestType requestType, String data, String extra) {
        // Results that arrive after finishWidgetUpdate has cleared the flag, such as after the
        // timeout, are ignored.
        if (!this.refreshing) {
            return;
        }
        if (requestType.equals(RequestType.WEATHER_REQUEST)) {
            this.handleWeatherResponse(data);
        } else if (requestType.equals(RequestType.CURRENT_LOCATION_IP)) {
            this.handleLocationResponse(data);
        }
    }

    private LocationNetwork parseLocationNetwork(String data) {
        try {
            com.google.gson.Gson gson = new com.google.gson.Gson();
            // Parsed in two steps, first to a JsonObject and then to LocationNetwork; any parse
            // error returns null.
            JsonObject jsonObject = gson.fromJson(data, JsonObject.class);
            return gson.fromJson(jsonObject, new com.google.gson.reflect.TypeToken<LocationNetwork>() {
            }.getType());
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    public void onError(RequestType requestType, int code, String message) {
        DebugLog.loge("\nTAG: " + requestType + "\naddress_id: " + addressId);
        // Any request error marks the widget as failed and ends the refresh one second later.
        showUpdateFailed();
    }

    private void showUpdateFailed() {
        WidgetUtils.showError(addressId);
        handler.postDelayed(this::finishWidgetUpdate, 1000);
    }

    @Override
    public void onDestroy() {
        DebugLog.loge("");
        super.onDestroy();
    }
}
