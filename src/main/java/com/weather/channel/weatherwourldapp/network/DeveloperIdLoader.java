package com.weather.channel.weatherwourldapp.network;

import android.content.Context;
import android.text.TextUtils;

import com.utility.DebugLog;
import com.utility.SharedPreference;
import com.weather.channel.weatherwourldapp.helpers.AppLinks;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

/**
 * Finds the store query of the app's developer page ("developer?id=..."): the one kept under
 * MORE_APPS_INFO, otherwise the developer link on the app's own store page, which is then kept.
 * The listener gets "" when neither gives one.
 */
public class DeveloperIdLoader {
    private static final Pattern DEVELOPER_QUERY = Pattern.compile("developer\\?id=[^\"'&<>\\s]+");

    public interface Listener {
        void onLoaded(String developerQuery);
    }

    private final Context context;
    private final Listener listener;

    public DeveloperIdLoader(Context context, Listener listener) {
        this.context = context;
        this.listener = listener;
    }

    /**
     * Looks the query up off the main thread and hands it to the listener on the main thread.
     */
    public void load() {
        Observable.fromCallable(this::findDeveloperQuery)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(listener::onLoaded, e -> listener.onLoaded(""));
    }

    private String findDeveloperQuery() {
        String query = SharedPreference.getString(context, "MORE_APPS_INFO", "");
        if (!TextUtils.isEmpty(query)) {
            return query;
        }
        try {
            String page = new HttpFetcher().fetch("https://play.google.com/store/apps/details?id=" + context.getPackageName());
            Matcher matcher = DEVELOPER_QUERY.matcher(page);
            if (matcher.find()) {
                query = matcher.group();
                AppLinks.setMoreAppsInfo(context, query);
                return query;
            }
        } catch (Exception e) {
            DebugLog.loge(e);
        }
        return "";
    }
}
