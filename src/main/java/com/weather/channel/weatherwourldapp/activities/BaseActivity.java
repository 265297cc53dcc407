/*
 * Shared activity base that applies the app locale to each base context and on configuration
 * changes, and hides the soft keyboard when a tap ends outside the focused text field. It also
 * forwards activity results to attached fragments and turns the back key into a guarded finish. A
 * static field records the most recently created or resumed instance, for callers that need an
 * activity without holding one. The Volley and request callbacks are empty defaults; subclasses
 * override them, as SettingActivity does with onResult.
 */
package com.weather.channel.weatherwourldapp.activities;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.weather.channel.weatherwourldapp.network.RequestCallback;
import com.weather.channel.weatherwourldapp.network.RequestType;
import com.weather.channel.weatherwourldapp.helpers.LocaleHelper;

public class BaseActivity extends AppCompatActivity implements Response.ErrorListener, RequestCallback {
    /**
     * Set in both onCreate and onResume, so it refers to whichever subclass instance was created
     * or resumed last, not necessarily the visible one.
     */
    private static BaseActivity instance;
    /**
     * Guard for finishOnce; cleared again in onStop, so a stopped and restarted activity can
     * finish once more.
     */
    private boolean finished = false;

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        LocaleHelper.applyLocale(this);
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // The locale-wrapped context must be attached before anything else reads resources, so the
        // wrapping happens here rather than in onCreate.
        super.attachBaseContext(LocaleHelper.applyLocale(newBase));
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {

        // Focus is captured before dispatch to tell whether a field had focus; the tap is then
        // checked against the view focused after dispatch, if any is.
        View view = getCurrentFocus();
        boolean handled = super.dispatchTouchEvent(ev);

        if (view instanceof EditText && getCurrentFocus() != null) {
            View focused = getCurrentFocus();
            int screenCoords[] = new int[2];
            focused.getLocationOnScreen(screenCoords);
            // Converts the raw screen tap into the focused view's parent coordinates. Example:
            // view at screen x 100 with left 20, tap at raw x 50 gives 50 + 20 - 100 = -30, which
            // is below left 20, so the tap is outside.
            float x = ev.getRawX() + focused.getLeft() - screenCoords[0];
            float y = ev.getRawY() + focused.getTop() - screenCoords[1];
            if (ev.getAction() == MotionEvent.ACTION_UP
                    && (x < focused.getLeft() || x >= focused.getRight()
                    || y < focused.getTop() || y > focused.getBottom())) {
                // The window's focus is read again here and may be null by now; any exception is
                // dropped and the keyboard simply stays up.
                try {
                    ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE))
                            .hideSoftInputFromWindow(getWindow()
                                    .getCurrentFocus().getWindowToken(), 0);
                } catch (Exception e) {

                }
            }
        }
        return handled;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Passing null means no saved instance state, including saved fragments, is restored after
        // the activity is recreated.
        super.onCreate(null);
        instance = this;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        try {
            // Each non-null fragment sees every result, whatever request code it used; a failure
            // in one fragment stops forwarding to the rest but not the super call.
            for (Fragment fragment : getSupportFragmentManager().getFragments()) {
                if (fragment != null)
                    fragment.onActivityResult(requestCode, resultCode, data);
            }
        } catch (Exception ignore) {
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onResume() {
        super.onResume();
        instance = this;
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Re-arms finishOnce after the activity leaves the screen.
        finished = false;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (KeyEvent.KEYCODE_BACK != keyCode) {
            return super.onKeyDown(keyCode, event);
        } else {
            // Back does not go through the default handling; returning false reports the key as
            // unhandled while the finish has already been requested.
            finishOnce();
            return false;
        }
    }

    public static BaseActivity getInstance() {
        return instance;
    }

    /**
     * Synchronized with the flag check, so repeated back presses trigger super.finish only once
     * until onStop clears the flag.
     */
    protected synchronized void finishOnce() {
        if (finished) return;
        finished = true;
        super.finish();
    }

    public Context getActivityContext() {
        return this;
    }

    @Override
    public void onErrorResponse(VolleyError volleyError) {

    }

    @Override
    public void onError(RequestType requestType, int errorType, String url) {
    }

    @Override
    public void onResult(RequestType requestType, String data, String url) {

    }
}
