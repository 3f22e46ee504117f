package com.welbevex.liveweatherchanel;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.welbevex.liveweatherchanel.model.weather.WeatherData;
import com.welbevex.liveweatherchanel.network.ApiUrls;
import com.welbevex.liveweatherchanel.network.BaseApplication;
import com.welbevex.liveweatherchanel.util2.WeatherUtils;

import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;

/** What the job tests share: the proxy's own answers to compare screens with, and reading what the app did. */
final class JobChecks {
    private JobChecks() {
    }

    /** The proxy's plain answer to a URL the app built, read on the test's thread. */
    static String get(String url) {
        // Read directly, not through the app's queue, so it adds nothing to the request counts.
        try (InputStream in = new URL(url).openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The proxy's forecast for a place now (the app passes longitude first). */
    static String body(double latitude, double longitude) {
        TestSupport.proxy();
        // Arguments swapped here because getForecastUrl takes longitude first.
        return WeatherUtils.decodeFromTransport(get(ApiUrls.getForecastUrl(longitude, latitude)));
    }

    static WeatherData now(double latitude, double longitude) {
        return WeatherUtils.parseForecast(body(latitude, longitude));
    }

    /** A °F value as the screens round it in °F or °C (the current temperature is feelsLike, see MODEL.md). */
    static String degrees(double temperatureF, boolean fahrenheit) {
        // For example, 200 °F in °C is (200 − 32) / 1.8 = 93.3, shown as 93.
        return String.valueOf(Math.round(fahrenheit ? temperatureF : (temperatureF - 32) / 1.8));
    }

    /** "12°C (Clear)", as the notifications write it. */
    static String summary(Context context, WeatherData weather, boolean fahrenheit) {
        return degrees(weather.getCurrent().getFeelsLike(), fahrenheit) + (fahrenheit ? "\u00b0F (" : "\u00b0C (")
                + WeatherUtils.getWeatherText(weather.getCurrent().getDescription(), context) + ")";
    }

    /** The proxy's weather moves with the clock: a screen shows what it said before or after. */
    static void assertOneOf(List<String> expected, String actual) {
        assertTrue(actual + " is none of " + expected, expected.contains(actual));
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** The next start of that service the app asked for (Robolectric only records starts). */
    static Intent nextStartedService(Class<?> type) {
        Intent intent;
        // Drains the recorded starts in order; starts of other services before the match are
        // dropped.
        while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            // Intents with no component are skipped.
            if (intent.getComponent() != null && type.getName().equals(intent.getComponent().getClassName())) {
                return intent;
            }
        }
        throw new AssertionError(type.getSimpleName() + " was not started");
    }

    /** Drops the app's requests still on their way, so that none answers into the next test. */
    static void cancelPendingRequests() {
        // Skipped while no BaseApplication instance exists.
        if (BaseApplication.getInstance() != null) {
            BaseApplication.getInstance().getRequestQueue().cancelAll((RequestQueue.RequestFilter) request -> true);
        }
    }
}
