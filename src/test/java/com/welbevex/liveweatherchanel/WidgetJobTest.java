package com.welbevex.liveweatherchanel;

import static com.welbevex.liveweatherchanel.JobChecks.text;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RemoteViewsService;

import com.welbevex.liveweatherchanel.storage.WeatherStore;
import com.welbevex.liveweatherchanel.weather.WeatherBus;
import com.welbevex.liveweatherchanel.widgets.WidgetService;
import com.welbevex.liveweatherchanel.widgets.WidgetsProvider;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowLooper;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/** The home screen widget; its paging and its no-places panel. */
@RunWith(RobolectricTestRunner.class)
public class WidgetJobTest {
    /**
     * send() appends a suffix such as ACTION_NEXT to this prefix to form the broadcast's action.
     */
    private static final String ACTION = "tohsoft.com.widgetsexample.intent.action.";
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The shadow creates widgets and renders their RemoteViews into ordinary views that can be
     * read and clicked.
     */
    private final ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app));

    @Before
    public void forgetTheLastWidgetForecast() {
        TestSupport.proxy();
        // Celsius, kilometres and 24-hour time; the "O C" checks below rely on the first argument
        // being false.
        TestSupport.saveSettings(app, false, true, false);
        WeatherBus.weatherData = null;
        WeatherBus.currentIndex = 0;
    }

    @After
    public void cancelPendingRequests() {
        // Cancels requests still in flight, so none is left running into the next test.
        JobChecks.cancelPendingRequests();
    }

    @Test
    public void showsTheFirstPlacesWeatherAndPagesOnAndRefreshes() {
        WeatherStore.addWeather(app, TestSupport.place("Hanoi, Hanoi, Vietnam", 21.0278, 105.8342));
        WeatherStore.addWeather(app, TestSupport.place("Moscow, Moscow, Russia", 55.7558, 37.6173));
        // The expected temperature is read both before and after the widget's fetch because the
        // value can change in between; either reading is accepted below.
        String before = JobChecks.degrees(JobChecks.now(21.0278, 105.8342).getCurrent().getFeelsLike(), false);

        // With two places saved, the rendered widget shows the paging layout and the right arrow.
        int id = widgets.createWidget(WidgetsProvider.class, R.layout.widget_viewpager);
        View widget = widgets.getViewFor(id);
        assertEquals(View.VISIBLE, widget.findViewById(R.id.rl_widgets).getVisibility());
        assertEquals(View.VISIBLE, widget.findViewById(R.id.iv_right).getVisibility());
        // The fetch completes asynchronously, so waitFor idles the main looper until WeatherBus
        // holds Hanoi with its current conditions.
        TestSupport.waitFor("Hanoi's forecast", () -> shown("Hanoi, Hanoi, Vietnam"));

        // The factory is bound to the same widget through EXTRA_APPWIDGET_ID; onCreate must run
        // before getCount and getViewAt.
        RemoteViewsService.RemoteViewsFactory rows = Robolectric.buildService(WidgetService.class).create().get()
                .onGetViewFactory(new Intent(app, WidgetService.class).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id));
        rows.onCreate();
        // The factory gives one row per saved place, so Hanoi and Moscow give 2.
        assertEquals(2, rows.getCount());
        View row = rows.getViewAt(0).apply(app, new FrameLayout(app));
        assertEquals("Hanoi, Hanoi, Vietnam", text(row, R.id.tv_address_widgets_2));
        String after = JobChecks.degrees(JobChecks.now(21.0278, 105.8342).getCurrent().getFeelsLike(), false);
        JobChecks.assertOneOf(List.of(before, after), text(row, R.id.tv_temperature));
        assertEquals("O C", text(row, R.id.tv_type_temperature_widget));

        // The right arrow: the next place, fetched through the proxy.
        widget.findViewById(R.id.iv_right).performClick();
        ShadowLooper.idleMainLooper();
        // One click moves the index from 0 to 1, the second saved place.
        assertEquals(1, WeatherBus.currentIndex);
        TestSupport.waitFor("Moscow's forecast", () -> shown("Moscow, Moscow, Russia"));
        assertEquals("Moscow, Moscow, Russia", text(rows.getViewAt(1).apply(app, new FrameLayout(app)), R.id.tv_address_widgets_2));

        // Refresh: the shown place is fetched again.
        long fetchedAt = WeatherBus.weatherData.getLastUpdated();
        // The wait ends only once a fetch newer than the recorded time has landed, and that fetch
        // must keep both the index and the place.
        widget.findViewById(R.id.iv_refresh).performClick();
        TestSupport.waitFor("the refresh", () -> WeatherBus.weatherData.getLastUpdated() > fetchedAt);
        assertEquals(1, WeatherBus.currentIndex);
        assertEquals("Moscow, Moscow, Russia", WeatherBus.weatherData.getCityName());
        rows.onDestroy();
    }

    @Test
    public void withoutPlacesAPanelThenPagingWrapsAroundAndRefreshStaysInRange() {
        // With no saved places, the provider hides the paging layout and shows a panel dated today
        // as dd-MM-yyyy in the default time zone.
        View widget = widgets.getViewFor(widgets.createWidget(WidgetsProvider.class, R.layout.widget_viewpager));
        assertEquals(View.GONE, widget.findViewById(R.id.rl_widgets).getVisibility());
        assertEquals(View.VISIBLE, widget.findViewById(R.id.rl_no_location_widget).getVisibility());
        assertEquals(new SimpleDateFormat("dd-MM-yyyy").format(new Date()), text(widget, R.id.tv_day_widgets_no_location));
        assertEquals(View.GONE, widget.findViewById(R.id.iv_right).getVisibility());
        // Next and refresh with nothing saved must leave the index at 0.
        send("ACTION_NEXT");
        send("ACTION_REFRESH");
        assertEquals(0, WeatherBus.currentIndex);

        WeatherStore.addWeather(app, TestSupport.place("Berlin, Berlin, Germany", 52.52, 13.405));
        WeatherStore.addWeather(app, TestSupport.place("Cairo, Cairo Governorate, Egypt", 30.0444, 31.2357));
        WeatherStore.addWeather(app, TestSupport.place("Tokyo, Tokyo, Japan", 35.6762, 139.6503));
        // With three places, starting at the last index 2: next wraps to 0, ACTION_PREVIEW from 0
        // wraps back to 2, and a second one gives 1, which is then fetched.
        WeatherBus.currentIndex = 2;
        send("ACTION_NEXT");
        assertEquals(0, WeatherBus.currentIndex);
        send("ACTION_PREVIEW");
        assertEquals(2, WeatherBus.currentIndex);
        send("ACTION_PREVIEW");
        assertEquals(1, WeatherBus.currentIndex);
        TestSupport.waitFor("Cairo's forecast", () -> shown("Cairo, Cairo Governorate, Egypt"));

        // Refreshed at an index that places removed since have left past the end: the first place.
        WeatherBus.currentIndex = 5;
        send("ACTION_REFRESH");
        assertEquals(0, WeatherBus.currentIndex);
        TestSupport.waitFor("Berlin's forecast", () -> shown("Berlin, Berlin, Germany"));
    }

    /** The widget's rows read this: the place's name and its fetched conditions. */
    private static boolean shown(String place) {
        // A place counts as shown only when both its name and its current conditions are in
        // WeatherBus, so a forecast without conditions doesn't end a wait.
        return WeatherBus.weatherData != null && place.equals(WeatherBus.weatherData.getCityName())
                && WeatherBus.weatherData.getCurrent() != null;
    }

    /**
     * The broadcast names WidgetsProvider explicitly. Idling the main looper delivers it, so the
     * index is already updated when send returns.
     */
    private void send(String action) {
        app.sendBroadcast(new Intent(app, WidgetsProvider.class).setAction(ACTION + action));
        ShadowLooper.idleMainLooper();
    }
}
