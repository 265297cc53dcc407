/*
 * Covers the widget guide screen and the widget settings screen. The guide test counts the
 * previews, opens the first one and steps through its four pages until the guide closes. The
 * settings test places a plain and a transparent widget through the shadow AppWidgetManager, lets
 * their first update run, flips three switches and sets the opacity to 60. It then checks that the
 * placed widgets lose their setting icon and get a background with the matching alpha. It also
 * checks that their date and hour open the calendar and the alarm list.
 */
package com.weather.channel.weatherwourldapp.widget_guide;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.provider.AlarmClock;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;

import com.weather.channel.weatherwourldapp.JobHost;
import com.weather.channel.weatherwourldapp.AppHost;
import com.weather.channel.weatherwourldapp.R;
import com.weather.channel.weatherwourldapp.widgets.WidgetHost;
import com.weather.channel.weatherwourldapp.widgets.WidgetProvider_4x2;
import com.weather.channel.weatherwourldapp.widgets.transparent.WidgetTransparentProvider_4x3;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAppWidgetManager;

import java.util.List;

/** The widget guide and the widget settings, the latter reaching the placed widgets. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {WidgetHost.SharedWidgets.class, WidgetHost.ExplicitUpdates.class, JobHost.WorkRecorder.class})
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WidgetGuideTest {

    @Test
    public void theGuideShowsThePreviewsAndWalksThroughTheSteps() throws Exception {
        AppWidgetsGuideActivity activity = Robolectric.buildActivity(AppWidgetsGuideActivity.class).setup().get();
        RecyclerView previews = activity.findViewById(R.id.rv_app_widgets);
        // The adapter must hold 16 widget previews; the text check below uses the label for the
        // 4x1 size.
        assertEquals(16, previews.getAdapter().getItemCount());
        assertTrue(AppHost.shownTexts(activity).contains(activity.getString(R.string.lbl_widget) + " [4x1]"));

        previews.getChildAt(0).findViewById(R.id.card_view).performClick();
        // Idling the main looper lets the click's fragment change complete before texts are read.
        shadowOf(Looper.getMainLooper()).idle();
        String[] steps = {activity.getString(R.string.lbl_guide_app_widgets_step_0), activity.getString(R.string.lbl_guide_app_widgets_step_1),
                activity.getString(R.string.lbl_guide_app_widgets_step_2), activity.getString(R.string.lbl_guide_app_widgets_step_3)};
        for (int i = 0; i < steps.length; i++) {
            List<String> shown = AppHost.shownTexts(activity);
            assertTrue(shown.toString(), shown.contains(steps[i]));
            // Every step shows Next except the last (i = 3), which shows the got-it label.
            assertTrue(shown.contains(activity.getString(i == 3 ? R.string.lbl_ok_got_it : R.string.lbl_next)));
            // A click after the last step closes the guide, leaving an empty back stack and the
            // action bar title back on the widget list.
            activity.findViewById(R.id.ll_next_page).performClick();
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(0, activity.getSupportFragmentManager().getBackStackEntryCount());
        assertEquals(activity.getString(R.string.lbl_app_widgets), activity.getSupportActionBar().getTitle().toString());
    }

    @Test
    public void theWidgetSettingsReachEveryWidget() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        WidgetHost.reset();
        AppHost.pointAtStubServer(context);
        AppHost.saveCity(context, "Paris, France", 48.8566, 2.3522);
        ShadowAppWidgetManager host = shadowOf(AppWidgetManager.getInstance(context));
        // Views are rebuilt on each update, so getViewFor shows the state after the settings are
        // applied.
        host.setAlwaysRecreateViewsDuringUpdate(true);
        int plain = host.createWidget(WidgetProvider_4x2.class, R.layout.view_widget_empty);
        int transparent = host.createWidget(WidgetTransparentProvider_4x3.class, R.layout.view_widget_empty);
        // Given null instead of a service class and a 20 s bound, this lets the widgets' first
        // update run before the visibility check.
        JobHost.runWork(null, 20000);
        // The setting icon starts visible, so the later GONE checks come from the settings screen.
        assertEquals(View.VISIBLE, host.getViewFor(plain).findViewById(R.id.iv_widget_setting).getVisibility());

        AppWidgetSettingActivity settings = Robolectric.buildActivity(AppWidgetSettingActivity.class).setup().get();
        for (int id : new int[]{R.id.switch_show_setting_on_widget, R.id.switch_open_calendar, R.id.switch_open_alarm}) {
            // Each click flips one switch: the setting icon is hidden, and the calendar and alarm
            // shortcuts are then checked as working.
            settings.findViewById(id).performClick();
        }
        settings.findViewById(R.id.rl_change_opacity).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ((SeekBar) settings.findViewById(R.id.seek_bar_opacity)).setProgress(60);
        // Apply pushes the settings to every placed widget; idling runs the updates that follow.
        settings.findViewById(R.id.btn_apply).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(View.GONE, host.getViewFor(plain).findViewById(R.id.iv_widget_setting).getVisibility());
        assertEquals(View.GONE, host.getViewFor(transparent).findViewById(R.id.iv_widget_setting).getVisibility());
        Bitmap background = ((BitmapDrawable) ((ImageView) host.getViewFor(transparent).findViewById(R.id.iv_background_widget)).getDrawable()).getBitmap();
        // The top 8 bits of an ARGB pixel are its alpha; native graphics mode gives the bitmap
        // real pixel data to read at (50, 50).
        assertEquals(153, background.getPixel(50, 50) >>> 24);

        host.getViewFor(plain).findViewById(R.id.tv_widget_date).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent calendar = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // The calendar opens through a selector intent carrying the calendar app category, not a
        // fixed component.
        assertTrue(calendar.getSelector().hasCategory(Intent.CATEGORY_APP_CALENDAR));
        host.getViewFor(plain).findViewById(R.id.tv_widget_hour).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(AlarmClock.ACTION_SHOW_ALARMS, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getAction());
    }
}
