package com.weather.channel.weatherwourldapp.widgets;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;

import com.android.internal.appwidget.IAppWidgetService;
import com.weather.channel.weatherwourldapp.AppHost;
import com.weather.channel.weatherwourldapp.JobHost;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowBroadcastReceiver;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.util.ReflectionHelpers;

import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Plays the parts of the system the widgets need that Robolectric leaves out. Tests using it
 * declare @Config(shadows = {WidgetHost.SharedWidgets.class, WidgetHost.ExplicitUpdates.class,
 * WidgetHost.WorkRecorder.class}).
 */
public final class WidgetHost {

    private WidgetHost() {
    }

    /**
     * On a device every AppWidgetManager speaks to the one system service; Robolectric gives each
     * context (the configuration contexts the widgets draw in, each activity) widgets of its own.
     * Here the managers of one application share the placed widgets.
     */
    @Implements(AppWidgetManager.class)
    public static class SharedWidgets extends ShadowAppWidgetManager {
        private static Application owner;
        private static Object widgets;

        @Implementation
        @Override
        protected void __constructor__(Context context, IAppWidgetService service) {
            super.__constructor__(context, service);
            if (owner != RuntimeEnvironment.getApplication()) {
                owner = RuntimeEnvironment.getApplication();
                widgets = ReflectionHelpers.getField(this, "widgetInfos");
            } else {
                ReflectionHelpers.setField(ShadowAppWidgetManager.class, this, "widgetInfos", widgets);
            }
        }

        /** As on a device, a partial update changes only what it sets in the widget's views. */
        @Implementation
        protected void partiallyUpdateAppWidget(int appWidgetId, RemoteViews views) {
            if (getViewFor(appWidgetId) != null) {
                views.reapply(RuntimeEnvironment.getApplication(), getViewFor(appWidgetId));
            }
        }

        /** The host has the factory of the widget's list load its rows again. */
        @Implementation
        protected void notifyAppWidgetViewDataChanged(int appWidgetId, int viewId) {
            AdapterView<?> list = getViewFor(appWidgetId).findViewById(viewId);
            if (list != null && list.getAdapter() != null) {
                Object rows = ReflectionHelpers.getField(Shadow.extract(list.getAdapter()), "adapter");
                ((RemoteViewsService.RemoteViewsFactory) ReflectionHelpers.getField(rows, "val$remoteViewsFactory")).onDataSetChanged();
                ((BaseAdapter) list.getAdapter()).notifyDataSetChanged();
            }
        }
    }

    /**
     * Robolectric hands an explicit broadcast also to every receiver whose filter takes its action,
     * so each provider would draw its layout into the others' widgets; here, as on a device, it
     * reaches its component only.
     */
    @Implements(AppWidgetProvider.class)
    public static class ExplicitUpdates extends ShadowBroadcastReceiver {
        @RealObject
        private AppWidgetProvider provider;

        @Override
        public void onReceive(Context context, Intent intent, AtomicBoolean abort) {
            if (intent.getComponent() == null || intent.getComponent().getClassName().equals(provider.getClass().getName())) {
                super.onReceive(context, intent, abort);
            }
        }
    }

    /** Forgets what the last test left: recorded work, and WidgetUtils' refresh state. */
    public static void reset() {
        JobHost.reset();
        ((Map<?, ?>) ReflectionHelpers.getStaticField(WidgetUtils.class, "lastRefreshTimes")).clear();
        ReflectionHelpers.setStaticField(WidgetUtils.class, "lastAddressName", null);
    }
}
