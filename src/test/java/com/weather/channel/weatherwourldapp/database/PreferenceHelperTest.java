/*
 * Checks that PreferenceHelper's typed accessors read and write one shared store, so a key written
 * as a boolean reads back as the string "true" and a string "false" reads as a boolean false, and
 * that unset keys give defaults. It also round-trips an Address through saveObjectSPR and
 * getObjectSPR with a Gson TypeToken, and stores a list through Preference that keeps order and
 * each entry's ad-view flag.
 */
package com.weather.channel.weatherwourldapp.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.google.gson.reflect.TypeToken;
import com.weather.channel.weatherwourldapp.models.location.Address;
import com.weather.channel.weatherwourldapp.models.location.Geometry;
import com.weather.channel.weatherwourldapp.models.location.Location;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PreferenceHelperTest {
    private Context context;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
    }

    @Test
    public void keysWrittenOneWayReadTheOther() {
        // An unset key reads as false through the boolean reader and as null through the string
        // reader.
        assertFalse(PreferenceHelper.getBooleanSPR("KEY_LOCK_SCREEN", context));
        assertNull(PreferenceHelper.getStringKey("KEY_LOCK_SCREEN", context));

        PreferenceHelper.saveBooleanSPR("KEY_LOCK_SCREEN", true, context);
        assertTrue(PreferenceHelper.isLockScreenEnabled(context));
        // A boolean written true reads back as the string "true".
        assertEquals("true", PreferenceHelper.getStringKey("KEY_LOCK_SCREEN", context));

        // The strings "true" and "false" read back as the matching booleans.
        PreferenceHelper.saveStringSPR("KEY_DAILY_NOTIFICATION", "true", context);
        assertTrue(PreferenceHelper.getBooleanSPR("KEY_DAILY_NOTIFICATION", context));
        PreferenceHelper.saveStringSPR("KEY_DAILY_NOTIFICATION", "false", context);
        assertFalse(PreferenceHelper.getBooleanSPR("KEY_DAILY_NOTIFICATION", context));

        // getBoolean returns the caller's default, true here, until a value is saved.
        assertTrue(PreferenceHelper.getBoolean(context, "KEY_FIRST_APP_INSTALLED", true));
        PreferenceHelper.saveBoolean(context, "KEY_FIRST_APP_INSTALLED", false);
        assertFalse(PreferenceHelper.getBoolean(context, "KEY_FIRST_APP_INSTALLED", true));

        // An unset int reads as 0.
        assertEquals(0, PreferenceHelper.getIntSPR("POSITION", context));
        PreferenceHelper.saveIntSPR("POSITION", 3, context);
        assertEquals(3, PreferenceHelper.getIntSPR("POSITION", context));

        // An unset radar type reads as the empty string; setRadarType keeps its value as given,
        // lower case included.
        assertEquals("", PreferenceHelper.getRadarType(context));
        PreferenceHelper.setRadarType(context, "wind");
        assertEquals("wind", PreferenceHelper.getRadarType(context));
    }

    @Test
    public void addressesReadBackWhatWasStored() {
        Address current = new Address();
        current.isCurrentAddress = true;
        current.setFormatted_address("Hanoi,Vietnam");
        current.setGeometry(new Geometry(new Location(21.0285, 105.8542)));
        PreferenceHelper.saveObjectSPR(current, "KEY_OBJECT_ADDRESS", context);

        // The anonymous TypeToken subclass carries the Address type for Gson to rebuild the
        // object.
        Address read = (Address) PreferenceHelper.getObjectSPR("KEY_OBJECT_ADDRESS", new TypeToken<Address>() {}.getType(), context);
        assertEquals("Hanoi,Vietnam", read.getFormatted_address());
        // A delta of 0 demands the exact stored double.
        assertEquals(21.0285, read.getGeometry().getLocation().getLat(), 0);
        assertEquals(105.8542, read.getGeometry().getLocation().getLng(), 0);
        assertTrue(read.isCurrentAddress);
        // getCurrentAddress reads the address just stored, and since it is flagged current its id
        // is CURRENT_ADDRESS.
        assertEquals("CURRENT_ADDRESS", ApplicationModules.getAddressId(ApplicationModules.getCurrentAddress(context)));

        Address lyon = new Address();
        lyon.setFormatted_address("Lyon, France");
        lyon.setGeometry(new Geometry(new Location(45.764, 4.8357)));
        // Address("ad", true) makes an entry whose isAdView is true; the list must come back in
        // the order saved.
        Preference.saveDataBase(context, new ArrayList<>(Arrays.asList(lyon, new Address("ad", true))));
        List<Address> list = Preference.getAddressList(context);
        assertEquals(2, list.size());
        assertEquals("Lyon, France", list.get(0).getFormatted_address());
        assertEquals(45.764, list.get(0).getGeometry().getLocation().getLat(), 0);
        assertFalse(list.get(0).isAdView());
        assertTrue(list.get(1).isAdView());
    }
}
