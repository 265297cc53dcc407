/*
 * Checks the fallback when the location permission is refused. A stored city first shows in
 * MainActivity's title. Tapping the location button and refusing the request must change the title
 * to the city the stub service gives for the IP, and store that city as the current address.
 */
package com.weather.channel.weatherwourldapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.pm.PackageManager;
import android.widget.TextView;

import com.weather.channel.weatherwourldapp.database.ApplicationModules;
import com.weather.channel.weatherwourldapp.database.PreferenceHelper;
import com.weather.channel.weatherwourldapp.models.location.Address;
import com.weather.channel.weatherwourldapp.models.location.Geometry;
import com.weather.channel.weatherwourldapp.models.location.Location;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

/** The current location by IP, when the location permission is refused. */
@RunWith(RobolectricTestRunner.class)
public class IpLocationTest {
    @Test
    public void refusingTheLocationPermissionTakesTheIpLocation() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        AppHost.pointAtStubServer(context);
        // Paris is stored as the earlier address, so the title starts at a known city that the IP
        // result must replace.
        PreferenceHelper.saveBooleanSPR("KEY_CURRENT_LOCATION", true, context);
        Address earlier = new Address();
        earlier.setFormatted_address("Paris, France");
        earlier.setGeometry(new Geometry(new Location(48.8566, 2.3522)));
        PreferenceHelper.saveObjectSPR(earlier, "KEY_OBJECT_ADDRESS", context);

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        TextView title = main.findViewById(R.id.tvTitle);
        // The title is polled while the main looper runs, for up to 10 seconds of real time.
        assertTrue(AppHost.runUntil(() -> title.getText().toString().equals("Paris, France"), 10000));
        main.findViewById(R.id.ivLocation).performClick();
        ShadowActivity.PermissionsRequest asked = shadowOf(main).getLastRequestedPermission();
        // The tap must have asked for the permission with the activity's request code before the
        // refusal is handed back.
        assertEquals(1004, asked.requestCode);
        // The refusal is given straight to the callback, with every entry denied, as the system
        // would deliver it.
        main.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});

        // the stand-in service places 127.0.0.1 in Hanoi
        assertTrue(AppHost.runUntil(() -> title.getText().toString().equals("Hanoi,Vietnam"), 10000));
        // The latitude must be the one the stub returned, not Paris's 48.8566.
        assertEquals(21.0285, ApplicationModules.getCurrentAddress(context).getGeometry().getLocation().getLat(), 1e-9);
    }
}
