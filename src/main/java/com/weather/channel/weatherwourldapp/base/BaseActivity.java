/*
 * Base for screens. It swaps in a LocaleHelper context at attach time and applies the locale again
 * on configuration changes. It registers itself with four unit and format registries in onCreate
 * and unregisters from all four in onDestroy. It also hides the keyboard on taps outside a focused
 * EditText, forwards activity results to fragments, and owns a dialog created at start. The
 * unit-saved callbacks are empty here, and subclasses may override them.
 */
package com.weather.channel.weatherwourldapp.base;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.afollestad.materialdialogs.MaterialDialog;
import com.weather.channel.weatherwourldapp.helpers.LocaleHelper;
import com.weather.channel.weatherwourldapp.helpers.WeatherFormatter;
import com.weather.channel.weatherwourldapp.weather.events.refresh.WindSpeedUnitListener;
import com.weather.channel.weatherwourldapp.weather.events.scroll.PrecipitationUnitListener;
import com.weather.channel.weatherwourldapp.weather.events.update.PressureUnitListener;
import com.weather.channel.weatherwourldapp.weather.events.visibility.TemperatureUnitListener;
import com.weather.channel.weatherwourldapp.weather.registry.ScreenWindSpeedUnitRegistry;
import com.weather.channel.weatherwourldapp.weather.ScreenFormatRegistry;
import com.weather.channel.weatherwourldapp.weather.registry.ScreenPressureUnitRegistry;
import com.weather.channel.weatherwourldapp.weather.ScreenTemperatureUnitRegistry;

public abstract class BaseActivity extends AppCompatActivity implements AppView, WindSpeedUnitListener, PrecipitationUnitListener, PressureUnitListener, TemperatureUnitListener {
    private ProgressDialog progressDialog;
    private MaterialDialog dialog;

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        LocaleHelper.applyLocale(this);
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // The base context becomes whatever LocaleHelper returns, so resources of this activity
        // resolve through that context.
        super.attachBaseContext(LocaleHelper.applyLocale(newBase));
    }

    // Hides the soft keyboard when a touch ends outside the focused EditText.
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Focus is read before dispatch, so the check runs only when a field was focused as the
        // touch arrived; it then uses the view focused after dispatch, if any is. The super result
        // is returned unchanged.
        View view = getCurrentFocus();
        boolean handled = super.dispatchTouchEvent( ev );
        if (view instanceof EditText && getCurrentFocus() != null) {
            View focused = getCurrentFocus();
            int screenCoords[] = new int[2];
            focused.getLocationOnScreen(screenCoords);
            // Converts raw screen coordinates into the focused view's parent coordinates. Example:
            // a view at screen x 100 with left 20, and a tap at raw x 150, gives x = 150 + 20 -
            // 100 = 70.
            float x = ev.getRawX() + focused.getLeft() - screenCoords[0];
            float y = ev.getRawY() + focused.getTop() - screenCoords[1];

            // Acts only on ACTION_UP. The right edge is exclusive and the bottom edge inclusive.
            if (ev.getAction() == MotionEvent.ACTION_UP
                    && (x < focused.getLeft() || x >= focused.getRight()
                    || y < focused.getTop() || y > focused.getBottom()))
            {
                try {
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    // Any exception here is swallowed, so touch handling still returns the
                    // dispatch result.
                    imm.hideSoftInputFromWindow(getWindow().getCurrentFocus().getWindowToken(), 0);
                } catch (Exception e) { }
            }
        }
        return handled;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        createDialog();
        // Each register call has a matching unregister call in onDestroy; keep the two sets
        // paired.
        ScreenFormatRegistry.register(this);
        ScreenTemperatureUnitRegistry.register(this);
        ScreenPressureUnitRegistry.register(this);
        ScreenWindSpeedUnitRegistry.register(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        for (Fragment fragment : getSupportFragmentManager().getFragments()) {
            // Null fragment entries are skipped. Fragments get the result before super handles it.
            if (fragment != null)
                fragment.onActivityResult(requestCode, resultCode, data);
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    private void createDialog() {
        dialog = WeatherFormatter.createDialog(this);
    }

    public void dismissProgressDialog() {
        if (progressDialog != null && progressDialog.isShowing())
            progressDialog.dismiss();
    }

    public void dismissDialog() {
        // Any exception from dismiss is swallowed, so onDestroy still reaches the unregister
        // calls.
        if (dialog != null && dialog.isShowing()) try {
            dialog.dismiss();
        } catch (Exception ex) {
        }
    }

    @Override
    protected void onDestroy() {
        dismissProgressDialog();
        dismissDialog();
        dialog = null;
        progressDialog = null;

        ScreenFormatRegistry.unregister(this);
        ScreenTemperatureUnitRegistry.unregister(this);
        ScreenPressureUnitRegistry.unregister(this);
        ScreenWindSpeedUnitRegistry.unregister(this);
        // super runs last, after the dialogs are dismissed and the registries are left.
        super.onDestroy();
    }

    @Override
    public void onPressureUnitSaved() {

    }

    @Override
    public void onPrecipitationUnitSaved() {
    }

    /**
     * Called by BaseFrameView when it is created with this activity as its context; the method is
     * empty here.
     */
    public void onViewAttached() {
    }

    public Context getActivity() {
        // Returns the activity itself as its Context.
        return this;
    }

    /**
     * Empty handler; subclasses override it to react when a temperature unit is saved.
     */
    @Override
    public void onTemperatureUnitSaved() {
    }

    @Override
    public void onWindSpeedUnitSaved() {
    }
}
