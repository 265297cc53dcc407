package com.weather.channel.weatherwourldapp.widgets.hourly;

import android.content.Intent;
import android.widget.RemoteViewsService;

public class WidgetHourlyService extends RemoteViewsService {
    @Override
    public RemoteViewsFactory onGetViewFactory(Intent intent) {
        // Hands each bound widget list a new hourly factory built from the binding intent.
        return new WidgetHourlyFactory(this, intent);
    }
}
