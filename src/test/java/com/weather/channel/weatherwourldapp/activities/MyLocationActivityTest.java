/*
 * Tests drive MyLocationActivity, the city screen, both on its own and opened for a result from
 * the main screen's title bar. Its result is handed back to MainActivity by hand with
 * receiveResult, and the main screen's pager and title are then checked. Helpers find a listed row
 * by its shown name, press the latest alert dialog's positive button, and type a search and wait
 * for the first result. Searches are checked against the famous-city list, the place-search
 * service and earlier searches. Removals are checked in the saved addresses, the list's adapter,
 * the result intent and the pager's page count.
 */
package com.weather.channel.weatherwourldapp.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.weather.channel.weatherwourldapp.AppHost;
import com.weather.channel.weatherwourldapp.MainActivity;
import com.weather.channel.weatherwourldapp.R;
import com.weather.channel.weatherwourldapp.database.ApplicationModules;
import com.weather.channel.weatherwourldapp.database.Preference;
import com.weather.channel.weatherwourldapp.database.PreferenceHelper;
import com.weather.channel.weatherwourldapp.network.UrlBuilder;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

/** Searching, adding, selecting and removing cities, and the main screen following the list. */
@RunWith(RobolectricTestRunner.class)
public class MyLocationActivityTest {
    private Context context;

    @Before
    public void setUp() throws Exception {
        // setUp runs before each test, so each screen built afterwards reads the stub server's
        // address.
        context = RuntimeEnvironment.getApplication();
        AppHost.pointAtStubServer(context);
    }

    /**
     * The title bar names the page shown, so tests use it to tell which city the main screen is
     * on.
     */
    private static String title(MainActivity main) {
        return ((TextView) main.findViewById(R.id.tvTitle)).getText().toString();
    }

    /** Opens the city screen from the main screen's title bar, as a person taps it. */
    private static ShadowActivity.IntentForResult openFromTitleBar(MainActivity main) {
        // Drains every request already queued, so the next one read is the title bar's own.
        while (shadowOf(main).getNextStartedActivityForResult() != null) {
            // drops what the start asked for (the location permission)
        }
        SystemClock.sleep(700); // the title bar ignores taps within 600 ms of the last (here: of boot)
        main.findViewById(R.id.llTitleToolbar).performClick();
        // The city screen is opened for a result with request code 110, and the returned request
        // is later reused to deliver the result back.
        ShadowActivity.IntentForResult asked = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(MyLocationActivity.class.getName(), asked.intent.getComponent().getClassName());
        assertEquals(110, asked.requestCode);
        return asked;
    }

    private static View savedRow(MyLocationActivity screen, String name) {
        // Only rows laid out as children are searched, so the row must be on screen; a missing
        // name fails with that name.
        RecyclerView list = screen.findViewById(R.id.rv_my_location);
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (name.equals(((TextView) row.findViewById(R.id.tvInfoLocation)).getText().toString())) return row;
        }
        throw new AssertionError(name + " is not listed");
    }

    private static void confirm() {
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void aCityFoundAndPickedGetsItsPageOnTheMainScreen() throws Exception {
        // One city is saved, so after a second one is picked the list holds two.
        AppHost.saveCity(context, "Paris, France", 48.8566, 2.3522);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertTrue(AppHost.runUntil(() -> title(main).equals("Paris, France"), 10000));
        ShadowActivity.IntentForResult asked = openFromTitleBar(main);

        MyLocationActivity screen = Robolectric.buildActivity(MyLocationActivity.class, asked.intent).setup().get();
        ListView results = screen.findViewById(R.id.lv_search_location);
        // The lowercase key "tok" matches Tokyo, so the match ignores case.
        assertTrue(finds(screen, "tok", "Tokyo, Japan"));
        // not among the famous cities: the place-search service finds it
        assertTrue(finds(screen, "Lyon", "Lyon, Auvergne-Rhone-Alpes, France"));
        // Tapping the first result, Lyon, saves it and finishes the screen.
        results.getChildAt(0).performClick();
        assertTrue(screen.isFinishing());
        assertEquals(2, Preference.getAddressList(context).size());

        // The city screen's code and data are passed back to the main screen as the system would
        // on return.
        shadowOf(main).receiveResult(asked.intent, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
        // The main screen must both move to the new city and store its weather.
        assertTrue(AppHost.runUntil(() -> title(main).equals("Lyon, Auvergne-Rhone-Alpes, France")
                && ApplicationModules.getInstance().getWeatherData(context, "Lyon, Auvergne-Rhone-Alpes, France") != null, 10000));
        // searched again, it is found among the places searched before, without the service
        PreferenceHelper.saveStringSPR(UrlBuilder.KEY_GEOCODE_SERVICE_URL, "http://127.0.0.1:9/gone", context);
        // A fresh screen does this search, not the finished one.
        assertTrue(finds(Robolectric.buildActivity(MyLocationActivity.class).setup().get(), "lyon", "Lyon, Auvergne-Rhone-Alpes, France"));
    }

    /** Types key into the search box; whether place comes first in the list shown. */
    private static boolean finds(MyLocationActivity screen, String key, String place) throws Exception {
        ((EditText) screen.findViewById(R.id.et_search_location)).setText(key);
        // setText alone starts the search. The result is true once the list is shown and non-empty
        // with the place in its first row, and false after 10 s.
        ListView results = screen.findViewById(R.id.lv_search_location);
        return AppHost.runUntil(() -> results.isShown() && results.getChildCount() > 0 && place.equals(
                ((TextView) results.getChildAt(0).findViewById(R.id.tv_info_location_search)).getText().toString()), 10000);
    }

    @Test
    public void aCityRemovedFromTheListLeavesTheMainScreen() throws Exception {
        // These two cities give the pager 5 pages: the cities, an ad page and a copy at each end
        // for wrapping.
        AppHost.saveCity(context, "Paris, France", 48.8566, 2.3522);
        AppHost.saveCity(context, "Tokyo, Japan", 35.6762, 139.6503);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ViewPager pager = main.findViewById(R.id.pager);
        assertTrue(AppHost.runUntil(() -> title(main).equals("Paris, France"), 10000));
        assertEquals(5, pager.getAdapter().getCount());
        ShadowActivity.IntentForResult asked = openFromTitleBar(main);

        MyLocationActivity screen = Robolectric.buildActivity(MyLocationActivity.class, asked.intent).setup().get();
        // Rows appear only after the list loads, so both are waited for before one is looked up.
        assertTrue(AppHost.runUntil(() -> ((RecyclerView) screen.findViewById(R.id.rv_my_location)).getChildCount() == 2, 5000));
        savedRow(screen, "Tokyo, Japan").findViewById(R.id.ivDelete).performClick();
        confirm();
        // Leaving by back after a removal must report RESULT_OK with the result intent.
        screen.onBackPressed();
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());

        shadowOf(main).receiveResult(asked.intent, Activity.RESULT_OK, shadowOf(screen).getResultIntent());
        // One city fewer means one page fewer, from 5 to 4.
        assertTrue(AppHost.runUntil(() -> pager.getAdapter().getCount() == 4, 5000));
        assertFalse(AppHost.shownTexts(main).contains("Tokyo, Japan"));
        assertEquals("Paris, France", title(main));
    }

    @Test
    public void selectedCitiesAreRemovedTogether() throws Exception {
        AppHost.saveCity(context, "Paris, France", 48.8566, 2.3522);
        AppHost.saveCity(context, "Tokyo, Japan", 35.6762, 139.6503);
        AppHost.saveCity(context, "London, United Kingdom", 51.5074, -0.1278);
        // This screen is opened on its own with three saved cities, so no main screen takes part.
        MyLocationActivity screen = Robolectric.buildActivity(MyLocationActivity.class).setup().get();
        assertTrue(AppHost.runUntil(() -> ((RecyclerView) screen.findViewById(R.id.rv_my_location)).getChildCount() == 3, 5000));
        // After this control, row clicks mark cities for removal instead of picking one.
        screen.findViewById(R.id.tv_select_location).performClick();
        savedRow(screen, "Paris, France").performClick();
        savedRow(screen, "London, United Kingdom").performClick();
        screen.findViewById(R.id.tv_delete_location).performClick();
        confirm();

        // Only Tokyo is left, both stored and in the adapter, and the result intent flags the list
        // as changed.
        assertEquals(1, Preference.getAddressList(context).size());
        assertEquals("Tokyo, Japan", Preference.getAddressList(context).get(0).getFormatted_address());
        assertEquals(1, ((RecyclerView) screen.findViewById(R.id.rv_my_location)).getAdapter().getItemCount());
        assertTrue(shadowOf(screen).getResultIntent().hasExtra(MyLocationActivity.KEY_ADDRESS_LIST_BE_CHANGED));
    }

    @Test
    public void anEmptyOrUnmatchedSearchShowsTheEmptyState() throws Exception {
        // With no saved city and an empty search box, the screen starts in its empty state.
        MyLocationActivity screen = Robolectric.buildActivity(MyLocationActivity.class).setup().get();
        TextView empty = screen.findViewById(R.id.tv_location_not_found);
        assertTrue(empty.isShown());
        // Before any typing, the empty-state view asks for a city name.
        assertEquals(context.getString(R.string.my_location_type_city), empty.getText().toString());
        ((EditText) screen.findViewById(R.id.et_search_location)).setText("zzqx");
        // An unmatched key turns the same view into the not-found message and hides the result
        // list.
        assertTrue(AppHost.runUntil(() -> empty.getText().toString().equals(context.getString(R.string.lbl_location_not_found)), 5000));
        assertTrue(empty.isShown());
        assertFalse(screen.findViewById(R.id.lv_search_location).isShown());
    }
}
