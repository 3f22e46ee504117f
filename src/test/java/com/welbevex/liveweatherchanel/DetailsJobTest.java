/*
 * Checks the two detail screens that open from the page in view, with Moscow and Sydney saved. A
 * tap on the more-hours or more-days row must put the matching list fragment into the container,
 * with one back stack entry and its title in the toolbar. The first row of each list is compared
 * with fields of the forecast the app cached for Sydney. The toolbar's navigation button must
 * bring back the page's title and leave the back stack empty.
 */
package com.welbevex.liveweatherchanel;

import static com.welbevex.liveweatherchanel.JobChecks.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ListView;

import com.welbevex.liveweatherchanel.fragments.DailyWeatherFragment;
import com.welbevex.liveweatherchanel.fragments.HourlyWeatherFragment;
import com.welbevex.liveweatherchanel.model.weather.WeatherData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.time.Instant;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;

/** More hours / More days open the detail lists; the toolbar's back returns to the page. */
@RunWith(RobolectricTestRunner.class)
public class DetailsJobTest {

    @Test
    public void moreHoursAndMoreDaysOpenTheListsAndBackReturns() {
        String sydney = "Sydney, New South Wales, Australia";
        // The settings are °C, kilometres and the 24-hour clock, and the title checks below expect
        // Sydney's page to be the one in view.
        ActivityController<MainActivity> home = HomeScreen.start(false, true, false,
                TestSupport.place("Moscow, Moscow, Russia", 55.7558, 37.6173), TestSupport.place(sydney, -33.8688, 151.2093));
        MainActivity main = home.get();
        View page = HomeScreen.waitForWeather(main);
        // Reading the app's own cached forecast lets the expected texts come from the same answer
        // the screen used.
        WeatherData data = HomeScreen.cached(sydney);
        ZoneId zone = ZoneId.of("Australia/Sydney");

        page.findViewById(R.id.llMoreHour).performClick();
        ListView hours = (ListView) open(main, HourlyWeatherFragment.class).findViewById(R.id.lvHour);
        assertEquals("Hourly weather", HomeScreen.title(main));
        assertEquals(48, hours.getAdapter().getCount());
        View firstHour = hours.getAdapter().getView(0, null, hours);
        // The first hour row's time is the first daily entry's time in epoch seconds, formatted as
        // HH:mm in Sydney's zone, because the 12-hour setting is off.
        assertEquals(DateTimeFormatter.ofPattern("HH:mm").format(Instant.ofEpochSecond(
                data.getDaily().getList().get(0).getTime()).atZone(zone)), text(firstHour, R.id.tvTimeHour));
        // Shows C because the settings chose Celsius.
        assertEquals("C", text(firstHour, R.id.tvTypeTemperature));

        back(main);
        assertEquals(sydney, HomeScreen.title(main));

        page.findViewById(R.id.llMoreDay).performClick();
        ListView days = (ListView) open(main, DailyWeatherFragment.class).findViewById(R.id.lvDay);
        assertEquals("Daily weather", HomeScreen.title(main));
        assertEquals(8, days.getAdapter().getCount());
        View today = days.getAdapter().getView(0, null, days);
        // The first day row's date is the first hourly entry's sunset, formatted as month/day in
        // Sydney's zone.
        assertEquals(DateTimeFormatter.ofPattern("MM/dd").format(Instant.ofEpochSecond(
                data.getHourly().getList().get(0).getSunset()).atZone(zone)), text(today, R.id.tvTimeHour));
        // JobChecks.degrees with false converts the °F value to °C and rounds it, so a value of 50
        // gives 10.
        assertEquals(JobChecks.degrees(data.getHourly().getList().get(0).getCloudCover(), false), text(today, R.id.tvMaxTemperature));

        back(main);
        assertEquals(sydney, HomeScreen.title(main));
        // Both detail screens were popped, so no back stack entry may remain.
        assertEquals(0, main.getSupportFragmentManager().getBackStackEntryCount());
        HomeScreen.stop(home);
    }

    private static View open(MainActivity main, Class<? extends Fragment> type) {
        // Running the queued main-looper work commits the fragment transaction the click started.
        // Only after that is the container read, and the fragment's string serves as the failure
        // message.
        ShadowLooper.idleMainLooper();
        Fragment shown = main.getSupportFragmentManager().findFragmentById(R.id.container);
        assertTrue(String.valueOf(shown), type.isInstance(shown));
        assertEquals(1, main.getSupportFragmentManager().getBackStackEntryCount());
        return shown.getView();
    }

    /** Taps the toolbar's navigation button. */
    private static void back(MainActivity main) {
        // Clicks each ImageButton child of the toolbar, which is where its navigation icon sits,
        // and then idles the looper so the pop and the title change take effect.
        ViewGroup toolbar = main.findViewById(R.id.toolbar);
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            if (toolbar.getChildAt(i) instanceof ImageButton) {
                toolbar.getChildAt(i).performClick();
            }
        }
        ShadowLooper.idleMainLooper();
    }
}
