/*
 * Android RemoteViewsService whose factory method gives each request a new
 * WidgetTransparentDailyFactory built from this service and the request's intent.
 */
package com.weather.channel.weatherwourldapp.widgets.transparent;

import android.content.Intent;
import android.widget.RemoteViewsService;

public class WidgetTransparentDailyService extends RemoteViewsService {
    @Override
    public RemoteViewsFactory onGetViewFactory(Intent intent) {
        return new WidgetTransparentDailyFactory(this, intent);
    }
}
