package com.weather.channel.weatherwourldapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import com.weather.channel.weatherwourldapp.activities.SettingActivity;
import com.weather.channel.weatherwourldapp.database.Preference;
import com.weather.channel.weatherwourldapp.database.PreferenceHelper;
import com.weather.channel.weatherwourldapp.models.location.Address;
import com.weather.channel.weatherwourldapp.models.location.Geometry;
import com.weather.channel.weatherwourldapp.models.location.Location;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The launcher and, past it, the main screen with a saved city. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
    private Context context;

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        AppHost.pointAtStubServer(context);
    }

    @Test
    public void launcherOpensWithItsControls() {
        SettingActivity activity = Robolectric.buildActivity(SettingActivity.class).setup().get();
        assertNotNull(activity.findViewById(R.id.tgTemperature_setting));
        assertNotNull(activity.findViewById(R.id.tgLock_settings));
        assertEquals(context.getString(R.string.Done), ((TextView) activity.findViewById(R.id.tvDone)).getText().toString());
    }

    @Test
    public void mainActivityOpensWithAPageForTheSavedCity() throws Exception {
        Address paris = new Address();
        paris.setFormatted_address("Paris, France");
        paris.setGeometry(new Geometry(new Location(48.8566, 2.3522)));
        Preference.saveAddress(context, paris);
        PreferenceHelper.saveStringSPR("KEY_REMEMBER", "true", context);

        SettingActivity launcher = Robolectric.buildActivity(SettingActivity.class).setup().get();
        Intent next = shadowOf(launcher).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        assertTrue(AppHost.runUntil(() -> AppHost.shownTexts(main).contains("Paris, France"), 10000));
    }
}
