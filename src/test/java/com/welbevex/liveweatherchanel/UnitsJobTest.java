/*
 * Opens the home screen with two saved places, in Fahrenheit, not kilometres and not 12-hour time,
 * and checks the page against Cairo's cached forecast. It then flips each of the drawer's three
 * toggles. After each click it checks the saved preference, the values on the open page and a
 * widget row built by WidgetService from the same forecast. Expected values are derived from the
 * cached WeatherData through JobChecks, so the test doesn't depend on what the forecast happens to
 * be.
 */
package com.welbevex.liveweatherchanel;

import static com.welbevex.liveweatherchanel.JobChecks.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RemoteViewsService;

import com.welbevex.liveweatherchanel.model.weather.CurrentConditions;
import com.welbevex.liveweatherchanel.model.weather.WeatherData;
import com.welbevex.liveweatherchanel.weather.WeatherBus;
import com.welbevex.liveweatherchanel.widgets.WidgetService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.time.Instant;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.Locale;

/** The drawer's unit toggles save the choice and redraw the open page and the widget rows at once. */
@RunWith(RobolectricTestRunner.class)
public class UnitsJobTest {

    @Test
    public void drawerTogglesSwitchTemperatureDistanceAndClockOnTheOpenPage() {
        String cairo = "Cairo, Cairo Governorate, Egypt";
        ActivityController<MainActivity> home = HomeScreen.start(true, false, false,
                TestSupport.place("Toronto, Ontario, Canada", 43.6532, -79.3832), TestSupport.place(cairo, 30.0444, 31.2357));
        MainActivity main = home.get();
        View page = HomeScreen.waitForWeather(main);
        WeatherData data = HomeScreen.cached(cairo);
        CurrentConditions now = data.getCurrent();
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(main);
        View drawer = main.getSupportFragmentManager().findFragmentById(R.id.navigation_drawer).getView();
        // The widget rows read the shared WeatherBus.weatherData, so it is pointed at the forecast
        // the page shows before the row factory is built.
        WeatherBus.weatherData = data;
        RemoteViewsService.RemoteViewsFactory rows = Robolectric.buildService(WidgetService.class).create().get()
                .onGetViewFactory(new Intent(main, WidgetService.class));
        // onCreate must run before getViewAt; before any toggle, row 0 shows Fahrenheit as "O F".
        rows.onCreate();
        assertEquals("O F", text(rows.getViewAt(0).apply(main.getApplicationContext(), new FrameLayout(main)), R.id.tv_type_temperature_widget));

        drawer.findViewById(R.id.tgTemperature).performClick();
        // The row is rebuilt through the same factory's getLoadingView, so it shows the unit now
        // in force without a new factory being made.
        View row = rows.getLoadingView().apply(main.getApplicationContext(), new FrameLayout(main));
        assertEquals("O C", text(row, R.id.tv_type_temperature_widget));
        // The expected number comes from the forecast's feels-like value in Celsius, and the same
        // string must appear on the widget row and on the page.
        String celsius = JobChecks.degrees(now.getFeelsLike(), false);
        assertEquals(celsius, text(row, R.id.tv_temperature));
        assertEquals("false", prefs.getString("KEY_TEMPERATURE", null));
        assertEquals("C", text(page, R.id.tvTypeTemperature));
        // The page pads one-digit readings with a leading zero: 7 is expected as "07", while 12, 0
        // or -3 stay as they are, because only [1-9] matches.
        assertEquals((celsius.matches("[1-9]") ? "0" : "") + celsius, text(page, R.id.tvTemperature));
        // tvMaxTemperature is expected to show the first hourly entry's cloudCover, and tvDewPoint
        // the current windDegree, both formatted through the same degrees conversion.
        assertEquals(JobChecks.degrees(data.getHourly().getList().get(0).getCloudCover(), false), text(page, R.id.tvMaxTemperature));
        assertEquals(JobChecks.degrees(now.getWindDegree(), false), text(page, R.id.tvDewPoint));

        drawer.findViewById(R.id.tgDistance).performClick();
        assertEquals("true", prefs.getString("KEY_DISTANCE", null));
        assertEquals("km/h", text(page, R.id.tvSpeed));
        // The wind speed view is expected to show getUvIndex divided by 0.62137 and rounded; e.g.
        // 10 gives 16.09, shown as "16".
        assertEquals("" + Math.round(now.getUvIndex() / 0.62137), text(page, R.id.tvWindSpeed));
        assertTrue(text(page, R.id.tvPrecipitation).endsWith(" mm"));

        drawer.findViewById(R.id.tg_time_format_menu).performClick();
        assertEquals("true", prefs.getString("KEY_TIME_FORMAT", null));
        ZoneId zone = ZoneId.of("Africa/Cairo");
        // The page drew its clock before this line ran, so the minute may have rolled over in
        // between. Either the current minute or the one before it is accepted.
        ZonedDateTime clock = ZonedDateTime.now(zone);
        DateTimeFormatter twelve = DateTimeFormatter.ofPattern("hh:mm", Locale.US);
        String shown = text(page, R.id.tvHour);
        assertTrue(shown, shown.equals(twelve.format(clock)) || shown.equals(twelve.format(clock.minusMinutes(1))));
        assertEquals(View.VISIBLE, page.findViewById(R.id.tv_type_time).getVisibility());
        // After the switch to 12-hour time, the time-type label is visible on the page and on a
        // freshly built widget row.
        assertEquals(View.VISIBLE, rows.getLoadingView().apply(main.getApplicationContext(), new FrameLayout(main)).findViewById(R.id.tv_type_time_widget).getVisibility());
        // tvSunrise is expected to show the first hourly entry's timestamp in Cairo time as hh:mm
        // followed by AM or PM; e.g. 05:42 gives "05:42 AM" and 17:42 gives "05:42 PM".
        ZonedDateTime sunrise = Instant.ofEpochSecond(data.getHourly().getList().get(0).getTimestamp()).atZone(zone);
        assertEquals(twelve.format(sunrise) + (sunrise.getHour() < 12 ? " AM" : " PM"), text(page, R.id.tvSunrise));
        // The factory and the activity are shut down so that neither outlives this test.
        rows.onDestroy();
        HomeScreen.stop(home);
    }
}
