package com.welbevex.liveweatherchanel;

import android.view.View;

import com.android.volley.RequestQueue;
import com.welbevex.liveweatherchanel.adapter.LocationPagerAdapter;
import com.welbevex.liveweatherchanel.fragments.HomeWeatherFragment;
import com.welbevex.liveweatherchanel.model.place.SavedPlace;
import com.welbevex.liveweatherchanel.network.BaseApplication;
import com.welbevex.liveweatherchanel.storage.WeatherCache;
import com.welbevex.liveweatherchanel.storage.WeatherStore;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

/** The home screen as the job tests read it: the pager's page in view and its texts. */
final class HomeScreen {
    /** Saves the places and the settings (°F or °C, km or mi, 12 or 24 h) and starts MainActivity. */
    static ActivityController<MainActivity> start(boolean fahrenheit, boolean kilometres, boolean twelveHour, SavedPlace... places) {
        TestSupport.proxy();
        TestSupport.saveSettings(RuntimeEnvironment.getApplication(), fahrenheit, kilometres, twelveHour);
        // With no places given, the saved list is not written.
        if (places.length > 0) {
            WeatherStore.saveWeatherList(RuntimeEnvironment.getApplication(), Arrays.asList(places));
        }
        return Robolectric.buildActivity(MainActivity.class).setup();
    }

    static LocationPagerAdapter adapter(MainActivity main) {
        return (LocationPagerAdapter) main.getPager().getAdapter();
    }

    /** The view of the page in view, or null. */
    static View page(MainActivity main) {
        HomeWeatherFragment page = adapter(main).getPage(main.getPager().getCurrentItem());
        // The pager may not have created the page in view yet.
        return page == null ? null : page.getView();
    }

    /** The places of the pager's pages, in order. */
    static List<String> pages(MainActivity main) {
        LocationPagerAdapter adapter = HomeScreen.adapter(main);
        List<String> places = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            // Every page has its SavedPlace under "Address", the advertisement page too.
            places.add(((SavedPlace) adapter.getItem(i).getArguments().getSerializable("Address")).getQuery());
        }
        return places;
    }

    static String title(MainActivity main) {
        return JobChecks.text(main.findViewById(R.id.toolbar), R.id.tvTitle);
    }

    /** Waits until the page in view shows a forecast and returns its view. */
    static View waitForWeather(MainActivity main) {
        TestSupport.waitFor("the forecast on the page in view",
                () -> page(main) != null && !JobChecks.text(page(main), R.id.tvTemperature).isEmpty());
        return page(main);
    }

    static void stop(ActivityController<?> controller) {
        controller.pause().stop().destroy();
    }

    /** Counts the requests the app queues with this tag from now on. */
    static AtomicInteger requests(String tag) {
        AtomicInteger count = new AtomicInteger();
        // The listener stays on the app's queue and counts only from this call on.
        BaseApplication.getInstance().getRequestQueue().addRequestEventListener((request, event) -> {
            // Counted when queued, so a forecast served from the cache adds nothing.
            if (event == RequestQueue.RequestEvent.REQUEST_QUEUED && tag.equals(request.getTag())) {
                count.incrementAndGet();
            }
        });
        return count;
    }

    static com.welbevex.liveweatherchanel.model.weather.WeatherData cached(String query) {
        // Throws if the query is not cached.
        return WeatherCache.getInstance().get(query).getWeather();
    }
}
