/*
 * Drives one session across three screens with Robolectric. The home activity opens the
 * saved-locations screen with request code 110, and that screen opens the search screen. Each
 * child's result is handed back to its parent through the shadow's receiveResult, so the order of
 * start, result hand-off and destroy matters. A current-location place is stored before home
 * starts, so turning the current-location switch on later puts it in the pager. The two helpers
 * read the list by asking its adapter for fresh row views rather than laid-out children, so they
 * work without measuring the list.
 */
package com.welbevex.liveweatherchanel;

import static com.welbevex.liveweatherchanel.JobChecks.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.welbevex.liveweatherchanel.activities.Activity_SearchLocation;
import com.welbevex.liveweatherchanel.activities.MyLocationActivity;
import com.welbevex.liveweatherchanel.storage.SettingsStore;
import com.welbevex.liveweatherchanel.storage.WeatherStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.List;

/** My locations adds through search, removes, switches the current location on and picks a place; the pager follows. */
@RunWith(RobolectricTestRunner.class)
public class MyLocationsJobTest {
    /**
     * Full formatted addresses; the row texts, the returned extra and the pager titles are all
     * compared against these exact strings.
     */
    private static final String LONDON = "London, England, United Kingdom";
    private static final String MUMBAI = "Mumbai, Maharashtra, India";
    private static final String BERLIN = "Berlin, Berlin, Germany";
    private static final String HERE = "Paris, Île-de-France, France";

    @Test
    public void addRemoveSwitchAndPickAreFollowedByTheHomePager() {
        // Stored under the address key before home starts, but it only shows in the pager once the
        // current-location switch is turned on further down.
        SettingsStore.saveObject(TestSupport.place(HERE, 48.8566, 2.3522), "KEY_OBJECT_ADDRESS", RuntimeEnvironment.getApplication());
        // London and Mumbai become the saved list that the locations screen shows, in this order.
        ActivityController<MainActivity> home = HomeScreen.start(true, false, false,
                TestSupport.place(LONDON, 51.5074, -0.1278), TestSupport.place(MUMBAI, 19.076, 72.8777));
        MainActivity main = home.get();
        HomeScreen.waitForWeather(main);

        main.findViewById(R.id.llTitleToolbar).performClick();
        // Under Robolectric the click only records the started intent, so the test builds the
        // locations activity from that intent itself.
        ShadowActivity.IntentForResult toMine = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(110, toMine.requestCode);
        ActivityController<MyLocationActivity> mineController = Robolectric.buildActivity(MyLocationActivity.class, toMine.intent).setup();
        MyLocationActivity mine = mineController.get();
        assertEquals(List.of(LONDON, MUMBAI), rows(mine));

        // add: through the search screen
        mine.findViewById(R.id.btn_add_location).performClick();
        ShadowActivity.IntentForResult toSearch = shadowOf(mine).getNextStartedActivityForResult();
        ActivityController<Activity_SearchLocation> searchController = Robolectric.buildActivity(Activity_SearchLocation.class, toSearch.intent).setup();
        Activity_SearchLocation search = searchController.get();
        // Typing "berl" waits for the geocoder's rows, then tapping the first row sets the search
        // screen's result and finishes it.
        SearchJobTest.type(search, "berl").getChildAt(0).findViewById(R.id.ll_item_search).performClick();
        // Delivers the search screen's result code and intent to the locations screen as the
        // system would; without this, Berlin would never be appended.
        shadowOf(mine).receiveResult(toSearch.intent, shadowOf(search).getResultCode(), shadowOf(search).getResultIntent());
        searchController.pause().stop().destroy();
        assertEquals(List.of(LONDON, MUMBAI, BERLIN), rows(mine));

        // remove: a long press
        row(mine, 0).performLongClick();
        assertEquals(List.of(MUMBAI, BERLIN), rows(mine));
        // Checks the stored list too, not only the adapter: two places remain after London is
        // removed.
        assertEquals(2, WeatherStore.getWeatherList(mine).size());

        // the current-location page on, then pick Berlin
        mine.findViewById(R.id.tg_current_location).performClick();
        assertTrue(SettingsStore.getBoolean("KEY_CURRENT_LOCATION", mine));
        // After London's removal Mumbai is at position 0 and Berlin at position 1.
        row(mine, 1).performClick();
        assertTrue(mine.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(mine).getResultCode());
        Intent picked = shadowOf(mine).getResultIntent();
        assertEquals(BERLIN, picked.getStringExtra("KEY_FORMATTED_ADDRESS"));
        // Only the presence of this extra is checked, not its value.
        assertTrue(picked.hasExtra("KEY_ADDRESS_LIST_BE_CHANGED"));
        mineController.pause().stop().destroy();

        // the home pager follows: here first, the saved places, the ad last; Berlin in view
        shadowOf(main).receiveResult(toMine.intent, Activity.RESULT_OK, picked);
        // The current place comes first, then the two saved places, then an advertisement page,
        // which puts Berlin at index 2.
        assertEquals(List.of(HERE, MUMBAI, BERLIN, "Advertisement"), HomeScreen.pages(main));
        assertEquals(2, main.getPager().getCurrentItem());
        HomeScreen.waitForWeather(main);
        // The title is polled because the page's weather arrives asynchronously after the pager is
        // rebuilt.
        TestSupport.waitFor("Berlin's page", () -> BERLIN.equals(HomeScreen.title(main)));
        HomeScreen.stop(home);
    }

    /**
     * Asks the adapter for a new view with a null convertView, so each call builds a fresh row,
     * and returns its clickable container; clicks reach whatever listeners getView binds.
     */
    private static View row(MyLocationActivity mine, int position) {
        ListView list = mine.findViewById(R.id.lv_my_location);
        return list.getAdapter().getView(position, null, list).findViewById(R.id.ll_item_search);
    }

    /**
     * Collects the location text of every adapter row in adapter order so the whole list is
     * checked in one assertion; an empty adapter gives an empty list.
     */
    private static List<String> rows(MyLocationActivity mine) {
        ListView list = mine.findViewById(R.id.lv_my_location);
        List<String> shown = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            shown.add(text(list.getAdapter().getView(i, null, list), R.id.tv_item_location));
        }
        return shown;
    }
}
