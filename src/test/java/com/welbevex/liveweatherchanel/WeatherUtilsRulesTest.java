/*
 * Checks WeatherUtils' unit conversions, its image loading and its sixteen wind-direction sectors,
 * and how ForecastAdapter places ad rows among forecast rows. The adapters are built from
 * HourlyForecast objects that Gson parses from small JSON strings, one per day, so row layouts can
 * be checked without any fetch.
 */
package com.welbevex.liveweatherchanel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.google.gson.Gson;
import com.welbevex.liveweatherchanel.adapter.ForecastAdapter;
import com.welbevex.liveweatherchanel.model.weather.HourlyForecast;
import com.welbevex.liveweatherchanel.util2.WeatherUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/** The conversions, loading an image, the wind compass and the ad rows that the forecast screens rest on. */
@RunWith(RobolectricTestRunner.class)
public class WeatherUtilsRulesTest {

    @Test
    public void unitConversions() {
        assertEquals(100, WeatherUtils.fahrenheitToCelsius(212), 1e-9);
        assertEquals(16.0934, WeatherUtils.milesToKilometers(10), 1e-3);
        assertEquals(25.4, WeatherUtils.inchesToMillimeters(1), 1e-3);
    }

    @Test
    public void loadImageShowsTheDrawableInItsView() {
        ImageView view = new ImageView(RuntimeEnvironment.getApplication());
        view.setLayoutParams(new ViewGroup.LayoutParams(40, 60));
        // loadImage may finish after it returns, so the test runs the main looper until the
        // drawable appears, failing after waitFor's 15 seconds.
        WeatherUtils.loadImage(RuntimeEnvironment.getApplication(), R.drawable.bg1, view);
        TestSupport.waitFor("the image", () -> view.getDrawable() != null);
    }

    @Test
    public void windBearingsFallInSixteenSectorsOf22Point5DegreesCentredOnTheDirections() {
        Context context = RuntimeEnvironment.getApplication();
        // The bearings sit on either side of sector edges: N runs up to 11.25 exclusive, NNE
        // starts at 11.25, NE starts at 33.75, and 348.75 wraps back to N.
        double[] bearings = {11.24, 11.25, 33.74, 33.75, 348.75};
        String[] expected = {"N", "NNE", "NNE", "NE", "N"};
        for (int i = 0; i < bearings.length; i++) {
            assertEquals("bearing " + bearings[i], expected[i], WeatherUtils.getWindDirection(bearings[i], context));
        }
    }

    @Test
    public void forecastListsShowAnAdRowAtEveryThirdPositionOrLastInShortLists() {
        // Eight days give ad rows at positions 2 and 5, the third and sixth rows, while a two-day
        // list gets its single ad at position 1.
        assertEquals(List.of(2, 5), adRows(8));
        assertEquals(List.of(1), adRows(2));

        ForecastAdapter adapter = days(8);
        FrameLayout parent = new FrameLayout(RuntimeEnvironment.getApplication());
        // Ad rows and forecast rows inflate different layouts, so only the ad view has the ads
        // container and only the forecast view has tvTimeHour. A view type count of 2 lets
        // ListView recycle each kind separately.
        View ad = adapter.getView(2, null, parent);
        View day = adapter.getView(1, null, parent);
        assertNotNull("an ad row", ad.findViewById(R.id.ll_ads_container));
        assertEquals(null, ad.findViewById(R.id.tvTimeHour));
        assertNotNull("a forecast row", day.findViewById(R.id.tvTimeHour));
        assertEquals(2, adapter.getViewTypeCount());
    }

    private static List<Integer> adRows(int count) {
        ForecastAdapter adapter = days(count);
        List<Integer> ads = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            // Only view type 1 counts as an ad row here.
            if (adapter.getItemViewType(i) == 1) {
                ads.add(i);
            }
        }
        return ads;
    }

    private static ForecastAdapter days(int count) {
        ArrayList<Object> days = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            // Each day's sunset is 86400 seconds after the one before, so the parsed entries are
            // consecutive days; the other fields are the same for every day.
            days.add(new Gson().fromJson("{\"sunset\": " + (1700000000L + i * 86400L)
                    + ", \"description\": \"rain\", \"cloudCover\": 50, \"rainChance\": 40}", HourlyForecast.class));
        }
        // The time zone, the mode string and the flags are fixed, so adapters in these tests
        // differ only in their day count.
        return new ForecastAdapter(RuntimeEnvironment.getApplication(), null, days, "Europe/Paris",
                "WeatherListDayFragment", true, false, false);
    }
}
