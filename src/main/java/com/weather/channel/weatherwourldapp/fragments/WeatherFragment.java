/*
 * Base fragment for weather pages. onCreate stores the activity as its context and subscribes the
 * fragment to six shared registries, and onDestroy drops the same six subscriptions. Each unit
 * Saved callback is forwarded to an overridable Changed hook. The two preference readers parse
 * stored strings as booleans. The request, error and lifecycle callbacks do nothing here.
 */
package com.weather.channel.weatherwourldapp.fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.weather.channel.weatherwourldapp.MainActivity;
import com.weather.channel.weatherwourldapp.database.PreferenceHelper;
import com.weather.channel.weatherwourldapp.network.RequestCallback;
import com.weather.channel.weatherwourldapp.network.RequestType;
import com.weather.channel.weatherwourldapp.weather.SharedState;
import com.weather.channel.weatherwourldapp.weather.listeners.FragmentBinder;
import com.weather.channel.weatherwourldapp.weather.registry.ScreenPressureUnitRegistry;
import com.weather.channel.weatherwourldapp.weather.events.refresh.WindSpeedUnitListener;
import com.weather.channel.weatherwourldapp.weather.events.scroll.PrecipitationUnitListener;
import com.weather.channel.weatherwourldapp.weather.events.update.PressureUnitListener;
import com.weather.channel.weatherwourldapp.weather.events.visibility.TemperatureUnitListener;
import com.weather.channel.weatherwourldapp.weather.events.lifecycle.LifecycleListener;

public class WeatherFragment extends Fragment implements Response.ErrorListener, WindSpeedUnitListener, PrecipitationUnitListener, PressureUnitListener, TemperatureUnitListener, LifecycleListener, RequestCallback {
    /**
     * Read once when the fragment object is constructed, so a later MainActivity instance is not
     * picked up here. showToast calls getInstance() again instead of using this field.
     */
    public MainActivity mainActivity = MainActivity.getInstance();
    public Context context;
    private FragmentBinder fragmentBinder;

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // getContext() returns this field, so it stays null until onCreate runs.
        this.context = getActivity();
        fragmentBinder = new FragmentBinder(this);
        // Each register here has a matching unregister in onDestroy, which runs before super.onDestroy(). A new
        // registry needs both calls.
        SharedState.ScreenTickRegistry.register(this);
        SharedState.ScreenTemperatureUnitRegistry.register(this);
        SharedState.ScreenFormatRegistry.register(this);
        SharedState.ScreenLifecycleRegistry.register(this);
        SharedState.ScreenWindSpeedUnitRegistry.register(this);
        ScreenPressureUnitRegistry.register(this);
    }

    @Override
    public void onDestroy() {
        SharedState.ScreenTickRegistry.unregister(this);
        SharedState.ScreenTemperatureUnitRegistry.unregister(this);
        SharedState.ScreenFormatRegistry.unregister(this);
        SharedState.ScreenLifecycleRegistry.unregister(this);
        SharedState.ScreenWindSpeedUnitRegistry.unregister(this);
        ScreenPressureUnitRegistry.unregister(this);
        super.onDestroy();
    }

    @Override
    public Context getContext() {
        return context;
    }

    public boolean isTimeFormat12h() {
        // Boolean.parseBoolean is true only for the text "true" in any letter case. Null or any
        // other stored text gives false, which means 24-hour time.
        return Boolean.parseBoolean(PreferenceHelper.getStringKey("KEY_FORMAT_TIME_12H", getContext()));
    }

    public boolean isFahrenheit() {
        // Parsed the same way as isTimeFormat12h, so an unset key means Celsius here.
        return Boolean.parseBoolean(PreferenceHelper.getStringKey("KEY_FAHRENHEIT_TEMPERATURE", getContext()));
    }

    public void showToast(String message) {
        // Concatenating with "" turns a null message into the text "null" instead of passing null
        // to makeText.
        Toast.makeText(MainActivity.getInstance(), "" + message, Toast.LENGTH_LONG).show();
    }

    /**
     * The three response and error callbacks are empty, so request results and failures reaching
     * this base class are dropped unless a subclass overrides them.
     */
    @Override
    public void onResult(RequestType requestType, String body, String extra) {

    }

    @Override
    public void onError(RequestType requestType, int code, String message) {

    }

    @Override
    public void onErrorResponse(VolleyError error) {

    }

    /**
     * Each of the four Saved callbacks below forwards straight to its Changed hook, so a page
     * reacts to a saved unit by overriding only the Changed method.
     */
    @Override
    public void onWindSpeedUnitSaved() {
        onWindSpeedUnitChanged();
    }

    @Override
    public void onPrecipitationUnitSaved() {
        onPrecipitationUnitChanged();
    }

    @Override
    public void onPressureUnitSaved() {
        onPressureUnitChanged();
    }

    @Override
    public void onTemperatureUnitSaved() {
        onTemperatureUnitChanged();
    }

    /**
     * Lifecycle start and stop notifications are ignored in the base class.
     */
    public void onLifecycleStarted() {

    }

    public void onLifecycleStopped() {

    }

    /**
     * Unit, format and clock hooks. The base does nothing; pages that show these values override
     * them.
     */
    public void onTemperatureUnitChanged() {
    }

    public void onWindSpeedUnitChanged() {
    }

    public void onTimeFormatChanged() {
    }

    public void onDateFormatChanged() {
    }

    public void onPressureUnitChanged() {
    }

    public void onPrecipitationUnitChanged() {
    }

    public void updateTime() {
    }

    /**
     * Empty default; a page that does not override it ignores location changes.
     */
    public void onLocationChanged() {

    }

}
