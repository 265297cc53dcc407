package com.weather.channel.weatherwourldapp.fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.i;
import android.widget.Toast;

import com.a.a.p;
import com.a.a.u;
import com.weather.channel.weatherwourldapp.MainActivity;
import com.weather.channel.weatherwourldapp.database.PreferenceHelper;
import com.weather.channel.weatherwourldapp.network.LocationCallback;
import com.weather.channel.weatherwourldapp.network.RequestType;
import com.weather.channel.weatherwourldapp.weather.SharedState;
import com.weather.channel.weatherwourldapp.weather.listeners.FragmentBinder;
import com.weather.channel.weatherwourldapp.weather.events.refresh.RefreshListener;
import com.weather.channel.weatherwourldapp.weather.events.scroll.ScrollListener;
import com.weather.channel.weatherwourldapp.weather.events.update.UpdateListener;
import com.weather.channel.weatherwourldapp.weather.events.visibility.VisibilityChangeListener;
import com.weather.channel.weatherwourldapp.weather.events.lifecycle.LifecycleListener;

public class WeatherFragment extends i implements p.a_2, RefreshListener, ScrollListener, UpdateListener, VisibilityChangeListener, LifecycleListener, LocationCallback {
    /**
     * Taken once when the fragment object is built, not when it attaches.
     */
    public MainActivity mainActivity = MainActivity.getInstance();
    public Context context;
    private FragmentBinder weatherPresenter;

    @Override
    public void a(Bundle bundle) {
        super.a(bundle);
        // k() returns this field, so it stays null until a(Bundle) runs.
        this.context = m();
        weatherPresenter = new FragmentBinder(this);
        // Each register here has a matching unregister in y(), which runs before super.y(). A new
        // registry needs both calls.
        SharedState.ScreenTickRegistry.register(this);
        SharedState.ScreenVisibilityRegistry.register(this);
        SharedState.ScreenScrollRegistry.register(this);
        SharedState.ScreenLifecycleRegistry.register(this);
        SharedState.ScreenRefreshRegistry.register(this);
    }

    @Override
    public void y() {
        SharedState.ScreenTickRegistry.unregister(this);
        SharedState.ScreenVisibilityRegistry.unregister(this);
        SharedState.ScreenScrollRegistry.unregister(this);
        SharedState.ScreenLifecycleRegistry.unregister(this);
        SharedState.ScreenRefreshRegistry.unregister(this);
        super.y();
    }

    @Override
    public Context k() {
        return context;
    }

    public boolean is12HourFormat() {
        // The setting is stored as a string. Only "true", in any letter case, gives true; a
        // missing or other value gives false.
        return Boolean.parseBoolean(PreferenceHelper.getStringKey("KEY_FORMAT_TIME_12H", k()));
    }

    public boolean isFahrenheitTemperature() {
        // Parsed the same way as is12HourFormat, so an unset key means Celsius here.
        return Boolean.parseBoolean(PreferenceHelper.getStringKey("KEY_FAHRENHEIT_TEMPERATURE", k()));
    }

    public void showToast(String message) {
        // Uses the activity instance rather than the fragment's context. The "" prefix turns a
        // null message into the text "null".
        Toast.makeText(MainActivity.getInstance(), "" + message, Toast.LENGTH_LONG).show();
    }

    @Override
    public void onResponse(RequestType requestType, int operation, String data) {

    }

    @Override
    public void onError(RequestType requestType, String status, String errorMessage) {

    }

    @Override
    public void a(u error) {

    }

    @Override
    public void onRefresh() {

    }

    @Override
    public void onScroll() {

    }

    @Override
    public void onUpdate() {

    }

    @Override
    public void onVisibilityChanged() {

    }

    @Override
    public void onLifecycleStarted() {

    }

    @Override
    public void onLifecycleStopped() {

    }

    @Override
    public void onLocationChanged() {

    }

}
