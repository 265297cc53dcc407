/*
 * Frame layout base. When created with a BaseActivity context, it keeps that activity and calls
 * its onViewAttached; with any other context, getBaseActivity returns null. Subclasses build their
 * views in initViews.
 */
package com.weather.channel.weatherwourldapp.base;

import android.content.Context;
import android.widget.FrameLayout;

public abstract class BaseFrameView extends FrameLayout implements ViewHost {
    private BaseActivity activity;

    public BaseFrameView(Context context) {
        super(context);
        attachToActivity(context);
    }

    private void attachToActivity(Context context) {
        if (context instanceof BaseActivity) {
            activity = (BaseActivity) context;
            activity.onViewAttached();
        }
    }

    public BaseActivity getBaseActivity() {
        return activity;
    }

    protected abstract void initViews();
}
