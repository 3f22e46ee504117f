/*
 * Checks the rules the home screen follows. The first test counts queued forecast requests by tag
 * while it plants Toronto's cached forecast at 29 and then 31 minutes old and pages away and back;
 * only the older one may be fetched again. Another test removes the network and expects the
 * dialog, the Wi-Fi settings intent and no requests. The last two check the page order when a
 * current location is saved, and that turning the current-location setting on with no saved place
 * adds no page.
 */
package com.welbevex.liveweatherchanel;

import static com.welbevex.liveweatherchanel.JobChecks.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.provider.Settings;
import android.view.View;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.welbevex.liveweatherchanel.model.CachedWeather;
import com.welbevex.liveweatherchanel.model.weather.WeatherData;
import com.welbevex.liveweatherchanel.network.RequestType;
import com.welbevex.liveweatherchanel.storage.SettingsStore;
import com.welbevex.liveweatherchanel.storage.WeatherCache;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

/** The rules the home screen rests on: the forecast cache, the offline branch, the order of pages. */
@RunWith(RobolectricTestRunner.class)
public class HomeRulesTest {
    /**
     * The tag the app's forecast requests carry, counted through HomeScreen.requests.
     */
    private static final String FORECASTS = "GET_WEATHER_DATAWEATHER_REQUEST";

    @Test
    public void aForecastUnder30MinutesOldIsShownFromTheCacheAndAnOlderOneIsFetchedAgain() {
        String toronto = "Toronto, Ontario";
        // Counting starts before the activity does, so the first page load is included.
        AtomicInteger fetched = HomeScreen.requests(FORECASTS);
        ActivityController<MainActivity> home = HomeScreen.start(true, false, false,
                TestSupport.place("Hanoi, Vietnam", 21.0278, 105.8342), TestSupport.place(toronto, 43.6532, -79.3832));
        MainActivity main = home.get();
        HomeScreen.waitForWeather(main);
        // One request so far, so only the page in view asked for its forecast.
        assertEquals(1, fetched.get());

        // The planted copy shows 150, so the screen can tell it apart from a fresh answer.
        CachedWeather fresh = pretend(toronto, 29);
        // Paging to Hanoi and back reloads Toronto's page. Hanoi's fetch is the second request, so
        // a count of 2 means Toronto fetched nothing.
        show(main, 0);
        TestSupport.waitFor("Hanoi's forecast", () -> WeatherCache.getInstance().get("Hanoi, Vietnam") != null);
        show(main, 1);
        assertEquals("150", text(HomeScreen.page(main), R.id.tvTemperature));
        assertEquals("29 minutes old: no request", 2, fetched.get());
        assertSame(fresh, WeatherCache.getInstance().get(toronto));

        // At 31 minutes Toronto must queue a third request on return. Hanoi is cached by now and
        // adds none.
        CachedWeather stale = pretend(toronto, 31);
        show(main, 0);
        show(main, 1);
        assertEquals("31 minutes old: fetched again", 3, fetched.get());
        // Reference inequality: the new answer replaces the planted entry, and after that the 150
        // must be gone.
        TestSupport.waitFor("the new forecast", () -> WeatherCache.getInstance().get(toronto) != stale);
        assertNotEquals("150", text(HomeScreen.page(main), R.id.tvTemperature));
        HomeScreen.stop(home);
    }

    @Test
    public void offlineTheHomeScreenOffersTheNetworkSettingsAndFetchesNothing() {
        // With no active network, the app must fetch nothing.
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        AtomicInteger fetched = HomeScreen.requests(FORECASTS);
        ActivityController<MainActivity> home = HomeScreen.start(true, false, false,
                TestSupport.place("Tokyo, Japan", 35.6762, 139.6503), TestSupport.place("Moscow, Russia", 55.7558, 37.6173));
        MainActivity main = home.get();

        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals("No network connection", shadowOf(dialog).getTitle().toString());
        // The pages are still built from the saved places, with the advertisement page last.
        assertEquals(List.of("Tokyo, Japan", "Moscow, Russia", "Advertisement"), HomeScreen.pages(main));
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        // The dialog's positive button opens the Wi-Fi settings for a result.
        assertEquals(Settings.ACTION_WIFI_SETTINGS, shadowOf(main).getNextStartedActivityForResult().intent.getAction());
        assertEquals(0, fetched.get());
        assertEquals("the page says so too", "No network connection", ShadowToast.getTextOfLatestToast());
        HomeScreen.stop(home);
    }

    @Test
    public void theCurrentLocationComesFirstThenTheSavedPlacesAndTheAdPageLast() {
        String here = "Paris, Île-de-France";
        // The saved current-location place, with the switch turned on, must become the first page.
        SettingsStore.saveObject(TestSupport.place(here, 48.8566, 2.3522), "KEY_OBJECT_ADDRESS", RuntimeEnvironment.getApplication());
        SettingsStore.saveBoolean("KEY_CURRENT_LOCATION", true, RuntimeEnvironment.getApplication());
        ActivityController<MainActivity> home = HomeScreen.start(true, false, false,
                TestSupport.place("Mumbai, India", 19.076, 72.8777), TestSupport.place("Cairo, Egypt", 30.0444, 31.2357));
        MainActivity main = home.get();
        // That page is added after start, so the test waits until four pages exist.
        TestSupport.waitFor("the current location's page", () -> HomeScreen.pages(main).size() == 4);
        assertEquals(List.of(here, "Mumbai, India", "Cairo, Egypt", "Advertisement"), HomeScreen.pages(main));

        show(main, 0);
        HomeScreen.waitForWeather(main);
        assertEquals(here, HomeScreen.title(main));
        show(main, 3);
        assertEquals("Advertisement", HomeScreen.title(main));
        // The advertisement page must show its ad container.
        assertEquals(View.VISIBLE, HomeScreen.page(main).findViewById(R.id.ll_adsview).getVisibility());
        HomeScreen.stop(home);
    }

    @Test
    public void theCurrentLocationOnWithNoPlaceSavedForItGetsNoPage() {
        ActivityController<MainActivity> home = HomeScreen.start(true, false, false, TestSupport.place("Mumbai, India", 19.076, 72.8777));
        MainActivity main = home.get();
        // The switch is turned on after start, and nothing is saved under the current-location
        // key.
        SettingsStore.saveBoolean("KEY_CURRENT_LOCATION", true, main);
        // The location service ends without naming a place.
        main.sendBroadcast(new Intent("com.droidteam.weather.location.service"));
        ShadowLooper.idleMainLooper();
        assertEquals(List.of("Mumbai, India", "Advertisement"), HomeScreen.pages(main));
        // The IP lookup answers with no place in it.
        main.onSuccess(RequestType.CURRENT_LOCATION_IP, "Service unavailable");
        assertEquals(List.of("Mumbai, India", "Advertisement"), HomeScreen.pages(main));
        HomeScreen.stop(home);
    }

    private static void show(MainActivity main, int position) {
        // Switches page without animation and then runs the queued main-thread work, so the
        // selected page's load has begun before the asserts.
        main.getPager().setCurrentItem(position, false);
        ShadowLooper.idleMainLooper();
    }

    /** Replaces the place's cached forecast with one as old as given, showing 150 °F. */
    private static CachedWeather pretend(String query, int minutesOld) {
        // Passing the cached forecast through a Gson tree yields a separate copy with feelsLike
        // set to 150.
        Gson gson = new Gson();
        JsonObject json = gson.toJsonTree(HomeScreen.cached(query)).getAsJsonObject();
        json.getAsJsonObject("current").addProperty("feelsLike", 150);
        WeatherData weather = gson.fromJson(json, WeatherData.class);
        // The copy and the cache entry share one timestamp. At 31 minutes old that is now minus
        // 1,860,000 ms.
        long at = System.currentTimeMillis() - minutesOld * 60_000L;
        weather.setLastUpdated(at);
        CachedWeather cached = new CachedWeather();
        cached.setWeather(weather);
        cached.setTimestamp(at);
        WeatherCache.getInstance().put(query, cached);
        return cached;
    }
}
