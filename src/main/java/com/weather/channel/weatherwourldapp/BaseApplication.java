/*
 * Sets up process-wide state when the app starts and offers a shared Volley request queue.
 * onCreate records the instance first, then stops at once if resources are absent. Otherwise it
 * registers the job creator, sets the preference mode and starts the news and widget components.
 * Below Android O it may also show the ongoing notification. A static active flag is set and
 * cleared by activate and deactivate and read by isActive, with no locking around it.
 */
package com.weather.channel.weatherwourldapp;

import android.os.Build;
import android.support.multidex.MultiDexApplication;
import android.text.TextUtils;

import com.android.volley.toolbox.Volley;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.evernote.android.job.JobManager;
import com.utility.DebugLog;
import com.utility.SharedPreference;
import com.weather.channel.weatherwourldapp.database.PreferenceHelper;
import com.weather.channel.weatherwourldapp.helpers.NotificationHelper;
import com.weather.channel.weatherwourldapp.job.WeatherJobCreator;
import com.weather.channel.weatherwourldapp.news.NewsManager;
import com.weather.channel.weatherwourldapp.widgets.WidgetUtils;

public class BaseApplication extends MultiDexApplication {

    public static final String TAG = "BaseApplication";
    public static boolean mainActivityRunning = false;
    private static BaseApplication instance;
    private static boolean active;
    private RequestQueue requestQueue;

    public static boolean isActive() {
        return active;
    }

    public static void activate() {
        active = true;
    }

    public static void deactivate() {
        active = false;
    }

    public static synchronized BaseApplication getInstance() {
        if (instance == null) {
            instance = new BaseApplication();
        }
        return instance;
    }

    /**
     * The queue is built on first use from the application context, so it lives as long as the
     * process rather than any activity; later calls return the same queue.
     */
    public RequestQueue getRequestQueue(){
        if (requestQueue == null){
            requestQueue = Volley.newRequestQueue(getApplicationContext());
        }
        return requestQueue;
    }

    public <T> void addToRequestQueue(Request<T> req, String tag) {
        // A null or empty tag falls back to TAG, so all untagged requests share one tag and can be
        // cancelled together through it.
        req.setTag(TextUtils.isEmpty(tag) ? TAG : tag);
        getRequestQueue().add(req);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Stored before the replacement check so getInstance returns this object even when startup
        // stops early; if the check kills the process, none of the setup below runs.
        instance = this;
        if (killIfReplacing()) return;
        JobManager.create(this).addJobCreator(new WeatherJobCreator());
        SharedPreference.setPreferenceMode(this, SharedPreference.PreferenceMode.MODE_PRIVATE);

        NewsManager.initialize(this);
        NewsManager.start(this);

        WidgetUtils.initialize(this);
        WidgetUtils.start(this);

        if (PreferenceHelper.getBooleanSPR("KEY_NOTIFICATION_ONGOING", this)
                && Build.VERSION.SDK_INT < Build.VERSION_CODES.O)
                NotificationHelper.showOngoingNotification(this);
    }

    // Resources are missing while the app package is being replaced
    private boolean killIfReplacing() {
        if(getResources() == null){
            DebugLog.loge("app is replacing...kill");
            android.os.Process.killProcess(android.os.Process.myPid());
            return true;
        }
        return false;
    }

}
