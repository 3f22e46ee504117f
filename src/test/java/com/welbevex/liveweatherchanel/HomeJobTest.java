/*
 * Checks that, with Berlin and Tokyo saved, the page in view shows Tokyo and that each text on it
 * matches one field of the forecast the app cached for Tokyo, rounded. It also checks the sunrise
 * and sunset times, the sizes of the hour and day lists, and the clock in Tokyo's zone.
 */
package com.welbevex.liveweatherchanel;

import static com.welbevex.liveweatherchanel.JobChecks.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.welbevex.liveweatherchanel.model.weather.CurrentConditions;
import com.welbevex.liveweatherchanel.model.weather.WeatherData;
import com.welbevex.liveweatherchanel.util2.WeatherUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.time.Instant;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;

/** The page in view fetches its place's forecast through the proxy and shows it. */
@RunWith(RobolectricTestRunner.class)
public class HomeJobTest {
    @Test
    public void pageInViewShowsItsPlacesForecastAndClock() {
        String tokyo = "Tokyo, Tokyo, Japan";
        // The settings are °F, miles and the 24-hour clock, which the F and mi/h units below
        // depend on.
        ActivityController<MainActivity> home = HomeScreen.start(true, false, false,
                TestSupport.place("Berlin, Berlin, Germany", 52.52, 13.405), TestSupport.place(tokyo, 35.6762, 139.6503));
        MainActivity main = home.get();
        View page = HomeScreen.waitForWeather(main);

        assertEquals(tokyo, HomeScreen.title(main));
        WeatherData data = HomeScreen.cached(tokyo);
        // The cached answer's time zone shows it is Tokyo's forecast and not Berlin's.
        assertEquals("the proxy answers for Tokyo", "Asia/Tokyo", data.getTimezone());
        CurrentConditions now = data.getCurrent();
        // Each expected number is Math.round of one cached field, so a field of 71.6 must show as
        // 72.
        assertEquals("" + Math.round(now.getFeelsLike()), text(page, R.id.tvTemperature));
        assertEquals("F", text(page, R.id.tvTypeTemperature));
        assertEquals("" + Math.round(now.getTemperature()), text(page, R.id.tvWillHome));
        assertEquals("" + Math.round(now.getUvIndex()), text(page, R.id.tvWindSpeed));
        assertEquals("mi/h", text(page, R.id.tvSpeed));
        assertEquals(WeatherUtils.getWindDirection(now.getRainVolume(), main), text(page, R.id.tvWind));
        // Percentages are fractions times 100, rounded, so 0.83 shows as 83%.
        assertEquals(Math.round(now.getPressure() * 100) + "%", text(page, R.id.tvHumidity));
        assertEquals(Math.round(now.getVisibility()) + " mbar", text(page, R.id.tvPressure));
        assertEquals("" + Math.round(now.getWindDegree()), text(page, R.id.tvDewPoint));
        assertEquals(Math.round(now.getWindSpeed() * 100) + "%", text(page, R.id.tvCloudCover));
        assertEquals(now.getHumidity() + " in", text(page, R.id.tvPrecipitation));
        // The summary changes with the weather, so only its form is checked: a capitalised word
        // followed by any further words.
        assertTrue(text(page, R.id.tvSummary).matches("[A-Z][a-z]+( [a-zA-Z]+)*"));

        ZoneId zone = ZoneId.of("Asia/Tokyo");
        DateTimeFormatter hhmm = DateTimeFormatter.ofPattern("HH:mm");
        // Both times come from the first hourly entry in epoch seconds and are shown in Tokyo's
        // zone.
        long sunrise = data.getHourly().getList().get(0).getTimestamp();
        long sunset = data.getHourly().getList().get(0).getSunrise();
        assertEquals(hhmm.format(Instant.ofEpochSecond(sunrise).atZone(zone)), text(page, R.id.tvSunrise));
        assertEquals(hhmm.format(Instant.ofEpochSecond(sunset).atZone(zone)), text(page, R.id.tvSunset));
        assertEquals(48, ((RecyclerView) page.findViewById(R.id.rvHour)).getAdapter().getItemCount());
        assertEquals(8, ((RecyclerView) page.findViewById(R.id.rvDay)).getAdapter().getItemCount());

        // the place's clock
        ZonedDateTime clock = ZonedDateTime.now(zone);
        String shown = text(page, R.id.tvHour);
        // The minute can roll over between the view's last update and this read of the clock. The
        // previous minute is therefore accepted too, so a screen showing 09:59 passes at 10:00.
        assertTrue(shown, shown.equals(hhmm.format(clock)) || shown.equals(hhmm.format(clock.minusMinutes(1))));
        HomeScreen.stop(home);
    }
}
