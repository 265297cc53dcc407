/*
 * Checks that NewsManager draws today's weather for the first saved city as an overlay view, and
 * only once overlays are allowed. Repeated starts add only one view, and tapping the view removes
 * it. The test also checks that turning the news off posts an Event on the EventBus, which the
 * test itself catches by subscribing only around that call.
 */
package com.weather.channel.weatherwourldapp.news;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.weather.channel.weatherwourldapp.AppHost;
import com.weather.channel.weatherwourldapp.database.ApplicationModules;
import com.weather.channel.weatherwourldapp.helpers.WeatherFormatter;
import com.weather.channel.weatherwourldapp.models.Event;
import com.weather.channel.weatherwourldapp.models.location.Address;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.util.List;

/** The daily weather news: today's weather of the first city drawn over other apps. */
@RunWith(RobolectricTestRunner.class)
public class NewsManagerTest {
    /**
     * Written by onEvent when the test is registered on the bus.
     */
    private Event posted;

    @Subscribe
    public void onEvent(Event event) {
        posted = event;
    }

    @Test
    public void startShowsTodaysWeatherOnceADayWhenOverlaysAreAllowed() {
        Context app = RuntimeEnvironment.getApplication();
        Address paris = AppHost.saveCity(app, "Paris, France", 48.8566, 2.3522);
        // 68°F is cached for the city, which is shown as 20°C in the overlay text.
        ApplicationModules.getInstance().saveWeatherData(app, ApplicationModules.getAddressId(paris),
                WeatherFormatter.parseWeatherEntity("{\"currently\":{\"temperature\":68,\"summary\":\"Clear\",\"icon\":\"clear-day\"}}"));
        ShadowWindowManagerImpl windows = Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE));
        NewsManager.initDefaults(app);

        // Without overlay permission, start adds no window.
        NewsManager.start(app);
        assertTrue(windows.getViews().isEmpty());
        ShadowSettings.setCanDrawOverlays(true);
        NewsManager.start(app);
        // A second start after the view is shown adds nothing, so one view remains.
        NewsManager.start(app);
        List<View> views = windows.getViews();
        assertEquals(1, views.size());
        assertTrue(((TextView) views.get(0)).getText().toString().contains("Paris, France: 20°C ("));
        // Tapping the overlay removes it.
        views.get(0).performClick();
        assertTrue(windows.getViews().isEmpty());

        // Registered only around this call, so posted holds the event that setNewsEnabled sends.
        EventBus.getDefault().register(this);
        NewsManager.setNewsEnabled(app, false);
        EventBus.getDefault().unregister(this);
        assertEquals(Event.WEATHER_NEWS_STATUS_CHANGED, posted);
    }
}
