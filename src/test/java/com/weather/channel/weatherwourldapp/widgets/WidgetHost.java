package com.weather.channel.weatherwourldapp.widgets;

import android.app.Application;
import android.app.Service;
import android.app.job.JobInfo;
import android.app.job.JobWorkItem;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.RemoteViewsService;

import com.android.internal.appwidget.IAppWidgetService;
import com.weather.channel.weatherwourldapp.AppHost;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowBroadcastReceiver;
import org.robolectric.shadows.ShadowJobScheduler;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Plays the parts of the system the widgets need that Robolectric leaves out. Tests using it
 * declare @Config(shadows = {WidgetHost.SharedWidgets.class, WidgetHost.ExplicitUpdates.class,
 * WidgetHost.WorkRecorder.class}).
 */
public final class WidgetHost {
    private static final List<Intent> work = new ArrayList<>();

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

    /** Keeps the intent of each JobIntentService.enqueueWork, which Robolectric's shadow drops. */
    @Implements(className = "android.app.JobSchedulerImpl", isInAndroidSdk = false)
    public static class WorkRecorder extends ShadowJobScheduler.ShadowJobSchedulerImpl {
        @Implementation
        @Override
        public int enqueue(JobInfo job, JobWorkItem item) {
            synchronized (work) {
                work.add(item.getIntent().setComponent(job.getService()));
            }
            return super.enqueue(job, item);
        }
    }

    /** Forgets what the last test left: recorded work, and WidgetUtils' refresh state. */
    public static void reset() {
        synchronized (work) {
            work.clear();
        }
        ((Map<?, ?>) ReflectionHelpers.getStaticField(WidgetUtils.class, "lastRefreshTimes")).clear();
        ReflectionHelpers.setStaticField(WidgetUtils.class, "lastAddressName", null);
    }

    /**
     * Runs the work enqueued so far, as the system would: each on a new service's onHandleWork in a
     * worker thread while the main looper runs. Returns how many were run.
     */
    public static int runWork() throws Exception {
        List<Intent> pending;
        synchronized (work) {
            pending = new ArrayList<>(work);
            work.clear();
        }
        for (Intent intent : pending) {
            Class<? extends Service> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Service.class);
            Service service = Robolectric.buildService(type).create().get();
            Method handle = type.getDeclaredMethod("onHandleWork", Intent.class);
            handle.setAccessible(true);
            Thread worker = new Thread(() -> {
                try {
                    handle.invoke(service, intent);
                } catch (ReflectiveOperationException e) {
                    throw new RuntimeException(e);
                }
            });
            worker.start();
            AppHost.runUntil(() -> !worker.isAlive(), 20000);
        }
        return pending.size();
    }
}
