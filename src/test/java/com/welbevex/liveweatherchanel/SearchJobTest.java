/*
 * Exercises the search activity against the test proxy's geocoder. Typing sends a request whose
 * places fill the results list. Tapping a row saves that place unless one with the same name is
 * already stored, then finishes the screen. The type helper, also used by MyLocationsJobTest, sets
 * the text, waits for rows and lays out the list so getChildAt returns real rows. The second test
 * counts SEARCH_ADDRESS requests to show that clearing the field sends none, and feeds a nameless
 * place straight into onSuccess.
 */
package com.welbevex.liveweatherchanel;

import static com.welbevex.liveweatherchanel.JobChecks.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.EditText;
import android.widget.ListView;

import com.welbevex.liveweatherchanel.activities.Activity_SearchLocation;
import com.welbevex.liveweatherchanel.model.place.SavedPlace;
import com.welbevex.liveweatherchanel.network.RequestType;
import com.welbevex.liveweatherchanel.storage.WeatherStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

/** The search screen asks the geocoder as you type; a tapped result is saved once and returned. */
@RunWith(RobolectricTestRunner.class)
public class SearchJobTest {

    @Test
    public void typingListsTheGeocodersPlacesAndTappingOneSavesAndReturnsIt() {
        TestSupport.proxy();
        // Built without an intent, so the screen runs on its own rather than for a parent's
        // result.
        ActivityController<Activity_SearchLocation> search = Robolectric.buildActivity(Activity_SearchLocation.class).setup();
        Activity_SearchLocation screen = search.get();
        // "paul" matches exactly one place from the geocoder.
        ListView results = type(screen, "paul");

        assertEquals(1, results.getAdapter().getCount());
        assertEquals("São Paulo, São Paulo, Brazil", text(results.getChildAt(0), R.id.tv_item_location));
        // The tap saves the place to WeatherStore, sets the result and finishes the screen.
        results.getChildAt(0).findViewById(R.id.ll_item_search).performClick();

        List<SavedPlace> saved = WeatherStore.getWeatherList(screen);
        assertEquals(1, saved.size());
        assertEquals("São Paulo, São Paulo, Brazil", saved.get(0).getQuery());
        assertEquals(-46.6333, saved.get(0).getLocation().getCoordinates().getLongitude(), 1e-9);
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        // The returned place arrives as a Serializable under KEY_ADD_ADDRESS_SEARCH.
        SavedPlace returned = (SavedPlace) shadowOf(screen).getResultIntent().getSerializableExtra("KEY_ADD_ADDRESS_SEARCH");
        assertEquals("São Paulo, São Paulo, Brazil", returned.getQuery());
        assertTrue(screen.isFinishing());
        search.pause().stop().destroy();
    }

    @Test
    public void anEmptyFieldSendsNothingAndAPlaceAlreadySavedIsNotSavedAgain() {
        TestSupport.proxy();
        // Berlin is stored beforehand, so the Berlin result tapped later counts as already saved.
        WeatherStore.saveWeatherList(RuntimeEnvironment.getApplication(),
                Collections.singletonList(TestSupport.place("Berlin, Berlin, Germany", 52.52, 13.405)));
        ActivityController<Activity_SearchLocation> search = Robolectric.buildActivity(Activity_SearchLocation.class).setup();
        Activity_SearchLocation screen = search.get();
        // The counter is taken after setup, so only requests that typing causes are counted.
        AtomicInteger sent = HomeScreen.requests("SEARCH_ADDRESS");
        ListView results = type(screen, "berlin");
        assertEquals(1, sent.get());

        screen.findViewById(R.id.iv_close).performClick();
        // Runs posted main-thread work, so any request the cleared text would start has been made
        // before the count is read.
        ShadowLooper.idleMainLooper();
        assertEquals("", ((EditText) screen.findViewById(R.id.et_search_location)).getText().toString());
        assertEquals("clearing the field sends no request", 1, sent.get());
        assertEquals("and leaves the results", 1, results.getAdapter().getCount());
        assertFalse(screen.isFinishing());

        results.getChildAt(0).findViewById(R.id.ll_item_search).performClick();
        assertEquals(1, WeatherStore.getWeatherList(screen).size());
        // A place that is already saved is not added again, and the screen finishes with
        // RESULT_CANCELED instead of returning it.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(screen).getResultCode());
        assertTrue(screen.isFinishing());

        // A result the geocoder gives no name matches no saved place: it is saved and returned.
        screen.onSuccess(RequestType.LOCATION_REQUEST, "{\"places\": [{\"location\": {\"coordinates\": {\"latitude\": 1.5, \"longitude\": 2.5}}}]}");
        // Lets the adapter update on the main thread, then measures and lays out the list so the
        // new row exists as child 0.
        ShadowLooper.idleMainLooper();
        results.measure(0, 0);
        results.layout(0, 0, 1080, 1920);
        results.getChildAt(0).findViewById(R.id.ll_item_search).performClick();
        // The nameless place has no name to match Berlin's, so it is added, making two saved
        // places.
        assertEquals(2, WeatherStore.getWeatherList(screen).size());
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        search.pause().stop().destroy();
    }

    /** Types into the search field and waits for the result rows. */
    static ListView type(Activity_SearchLocation screen, String text) {
        ((EditText) screen.findViewById(R.id.et_search_location)).setText(text);
        // The results list fills asynchronously once the geocoder answers the typed text.
        ListView results = screen.findViewById(R.id.lv_search_location);
        // Blocks until at least one row exists, so the helper never returns an empty list.
        TestSupport.waitFor("the geocoder's places", () -> results.getAdapter().getCount() > 0);
        // Without measure and layout the ListView has no child views, and getChildAt would return
        // null.
        results.measure(0, 0);
        results.layout(0, 0, 1080, 1920);
        return results;
    }
}
