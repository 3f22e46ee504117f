/*
 * Checks the request rules under the jobs against the local test proxy: decoding of
 * transport-encoded bodies, the five- and thirty-minute throttles, the one-request-at-a-time
 * loading flag, and how the IP lookup gets and uses its API key. Every request reports into one
 * shared callback, whose onSuccess and onError append to the answers and errors lists that each
 * test waits on or compares. The proxy is started before each test and the app's pending requests
 * are cancelled after it, so no request carries into the next test. inFlight inspects the Volley
 * queue without cancelling anything.
 */
package com.welbevex.liveweatherchanel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;

import com.android.volley.Request;
import com.google.gson.Gson;
import com.welbevex.liveweatherchanel.model.GeoLocation;
import com.welbevex.liveweatherchanel.model.place.SavedPlace;
import com.welbevex.liveweatherchanel.model.place.SavedPlaces;
import com.welbevex.liveweatherchanel.network.ApiUrls;
import com.welbevex.liveweatherchanel.network.BaseApplication;
import com.welbevex.liveweatherchanel.network.LocationDetector;
import com.welbevex.liveweatherchanel.network.RequestType;
import com.welbevex.liveweatherchanel.network.WeatherCallback;
import com.welbevex.liveweatherchanel.network.WeatherRequester;
import com.welbevex.liveweatherchanel.storage.SettingsStore;
import com.welbevex.liveweatherchanel.util2.WeatherUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

/** The rules the jobs' requests rest on: transport encoding, throttles, one at a time, the IP key. */
@RunWith(RobolectricTestRunner.class)
public class NetworkRulesTest {
    /**
     * The proxy's forecast answer reports the requested latitude in its language field, which the
     * throttle test uses to tie each answer to this place.
     */
    private static final double LAT = 52.52, LON = 13.405; // Berlin
    private static final long MINUTE = 60_000;
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Copy-on-write lists let the callback append while the test thread polls their sizes in
     * waitFor.
     */
    private final List<Integer> errors = new CopyOnWriteArrayList<>();
    private final List<String> answers = new CopyOnWriteArrayList<>();
    private final WeatherCallback calls = new WeatherCallback() {
        @Override
        public void onSuccess(RequestType requestType, String body) {
            answers.add(body);
        }

        @Override
        public void onError(RequestType requestType, int errorCode, String message) {
            errors.add(errorCode);
        }
    };

    @Before
    public void startProxy() {
        TestSupport.proxy();
    }

    @After
    public void cancelPendingRequests() {
        JobChecks.cancelPendingRequests();
    }

    @Test
    public void transportEncodingIsReadByTheProxyAndItsBodiesByTheApp() {
        // Non-ASCII both ways, and a request long enough for Base64's line breaks.
        SavedPlaces found = new Gson().fromJson(
                WeatherUtils.decodeFromTransport(JobChecks.get(ApiUrls.getGeocodeUrl("São Paulo"))), SavedPlaces.class);
        SavedPlace saoPaulo = found.getPlaces().get(0);
        assertEquals("São Paulo, São Paulo, Brazil", saoPaulo.getQuery());
        assertEquals(-23.5505, saoPaulo.getLocation().getCoordinates().getLatitude(), 1e-9);

        // Nothing, or too short to hold the three padding blocks, decodes to null.
        assertNull(WeatherUtils.decodeFromTransport(null));
        assertNull(WeatherUtils.decodeFromTransport(""));
        assertNull(WeatherUtils.decodeFromTransport("abcdefghijkl"));
    }

    @Test
    public void throttlesRefuseWithinTheirWindowAndSendOutsideIt() {
        long now = System.currentTimeMillis();
        // Four minutes ago is inside the five-minute window and 29 minutes ago is inside the
        // thirty-minute window, so both calls are refused through onError with -101 and nothing is
        // queued.
        new WeatherRequester(RequestType.WIDGET_WEATHER, calls).requestWeatherThrottledFiveMin(LON, LAT, now - 4 * MINUTE);
        new WeatherRequester(RequestType.WIDGET_WEATHER, calls).requestWeatherThrottledThirtyMin(LON, LAT, now - 29 * MINUTE);
        assertEquals(List.of(-101, -101), errors);
        assertEquals(0, inFlight().size());

        // Outside the window, or never updated (0, -1): one request each, answered for the place.
        List<Consumer<WeatherRequester>> sends = List.of(
                r -> r.requestWeatherThrottledFiveMin(LON, LAT, now - 6 * MINUTE),
                r -> r.requestWeatherThrottledThirtyMin(LON, LAT, now - 31 * MINUTE),
                r -> r.requestWeatherThrottledFiveMin(LON, LAT, 0),
                r -> r.requestWeatherThrottledThirtyMin(LON, LAT, -1));
        // Each send uses a fresh requester, so its loading flag starts clear and only the
        // timestamp decides; awaiting the i-th answer before the next send makes answers.get(i)
        // belong to this send.
        for (int i = 0; i < sends.size(); i++) {
            sends.get(i).accept(new WeatherRequester(RequestType.WIDGET_WEATHER, calls));
            assertEquals(1, inFlight().size());
            int answered = i + 1;
            TestSupport.waitFor("answer " + answered, () -> answers.size() == answered);
            assertEquals(String.valueOf(LAT), WeatherUtils.parseForecast(answers.get(i)).getLanguage());
        }
        // The errors list still holds only the two refusals from the start, so none of the four
        // sends failed.
        assertEquals(2, errors.size());
    }

    @Test
    public void oneRequestAtATimeUntilTheCallerClearsLoading() {
        // One requester is reused for every call, so its loading flag carries over from one
        // request to the next.
        WeatherRequester requester = new WeatherRequester(RequestType.LOCK_WEATHER, calls);
        requester.requestWeatherThrottledFiveMin(LON, LAT, 0);
        List<Request<?>> first = inFlight();
        // A second call while the first is in flight is refused with -101, and the queue still
        // holds the same single request.
        requester.requestWeatherThrottledFiveMin(LON, LAT, 0);
        assertEquals(List.of(-101), errors);
        assertEquals(first, inFlight());
        TestSupport.waitFor("the first answer", () -> answers.size() == 1);

        // The requester never clears loading itself.
        requester.requestWeatherThrottledFiveMin(LON, LAT, 0);
        // Even after the first answer has arrived, the call is refused and nothing is queued.
        assertEquals(List.of(-101, -101), errors);
        assertEquals(0, inFlight().size());
        // Clearing the flag by hand is what lets the next call through.
        requester.setLoading(false);
        requester.requestWeatherThrottledFiveMin(LON, LAT, 0);
        assertEquals(1, inFlight().size());
        TestSupport.waitFor("the second answer", () -> answers.size() == 2);
    }

    @Test
    public void ipLookupFetchesAMissingKeyFirstAndReportsARefusedOne() {
        // The key fetch fails: the caller hears it, and nothing is kept as the key.
        String proxyUrl = System.getProperty("weather.proxy.url");
        // Points the proxy base URL at a path the proxy does not serve, so the key fetch fails;
        // the finally block restores it for the rest of the test.
        System.setProperty("weather.proxy.url", proxyUrl + "/gone");
        try {
            new LocationDetector(calls).detectLocation(app);
            TestSupport.waitFor("the failed key fetch", () -> !errors.isEmpty());
        } finally {
            System.setProperty("weather.proxy.url", proxyUrl);
        }
        assertEquals(List.of(-101), errors);
        assertEquals("", SettingsStore.getApiKey(app));
        errors.clear();

        // No key yet: it comes through the proxy, then the lookup places this machine (loopback: Paris).
        new LocationDetector(calls).detectLocation(app);
        TestSupport.waitFor("the IP lookup", () -> !answers.isEmpty() || !errors.isEmpty());
        assertEquals(List.of(), errors);
        // The fetched key is stored and equals the one the proxy hands out.
        assertEquals(TestSupport.proxy().apiKey(), SettingsStore.getApiKey(app));
        GeoLocation here = new Gson().fromJson(answers.get(0), GeoLocation.class);
        assertEquals("Paris FR", here.getName() + " " + here.getCountry());

        // A stored key the lookup refuses: the caller hears the 401.
        SettingsStore.setApiKey(app, "stale-key");
        // The stored key is sent with the lookup; the proxy refuses it with 401, which reaches
        // onError as the error code.
        new LocationDetector(calls).detectLocation(app);
        TestSupport.waitFor("the refusal", () -> !errors.isEmpty());
        assertEquals(List.of(401), errors);
    }

    /** The app's requests to the stand-in that are queued or running, not cancelled. */
    private static List<Request<?>> inFlight() {
        List<Request<?>> live = new ArrayList<>();
        // cancelAll with a filter is used only to visit every queued request; the filter always
        // returns false, so nothing is cancelled.
        BaseApplication.getInstance().getRequestQueue().cancelAll(request -> {
            // Only requests to the proxy's base URL that are not already cancelled count as in
            // flight.
            if (request.getUrl().startsWith(TestSupport.proxy().baseUrl()) && !request.isCanceled()) {
                live.add(request);
            }
            return false;
        });
        return live;
    }
}
