package com.welbevex.liveweatherchanel;

import static org.junit.Assert.fail;

import android.content.Context;

import com.welbevex.liveweatherchanel.model.FeatureFlags;
import com.welbevex.liveweatherchanel.model.place.Coordinates;
import com.welbevex.liveweatherchanel.model.place.PlaceLocation;
import com.welbevex.liveweatherchanel.model.place.SavedPlace;
import com.welbevex.liveweatherchanel.proxy.ProxyServer;
import com.welbevex.liveweatherchanel.storage.SettingsStore;

import org.robolectric.shadows.ShadowLooper;

import java.io.IOException;
import java.util.function.BooleanSupplier;

/**
 * What the tests share: one stand-in proxy for the whole run, with the app's settings pointed at
 * it, saved places, saved settings, and waiting for the app's requests to come back.
 */
public final class TestSupport {
    private static ProxyServer proxy;

    private TestSupport() {
    }

    /**
     * Synchronized so only one server is ever started; the properties are set after start so they
     * carry the port it bound.
     */
    public static synchronized ProxyServer proxy() {
        if (proxy == null) {
            try {
                proxy = ProxyServer.start();
            } catch (IOException e) {
                // Unchecked, so callers need not declare IOException.
                throw new IllegalStateException(e);
            }
            System.setProperty("weather.proxy.url", proxy.baseUrl());
            System.setProperty("weather.iplookup.url", proxy.baseUrl());
        }
        return proxy;
    }

    public static SavedPlace place(String query, double latitude, double longitude) {
        SavedPlace place = new SavedPlace();
        place.setQuery(query);
        place.setLocation(new PlaceLocation(new Coordinates(latitude, longitude)));
        return place;
    }

    /** The settings as Activity_Setting's Done leaves them, with the given units. */
    public static void saveSettings(Context context, boolean fahrenheit, boolean kilometres, boolean twelveHour) {
        SettingsStore.saveString("KEY_REMEMBER", "true", context);
        SettingsStore.saveObject(new FeatureFlags(), "KEY_SETTINGS", context);
        SettingsStore.saveString("KEY_TEMPERATURE", String.valueOf(fahrenheit), context);
        SettingsStore.saveString("KEY_DISTANCE", String.valueOf(kilometres), context);
        SettingsStore.saveString("KEY_TIME_FORMAT", String.valueOf(twelveHour), context);
    }

    /** Runs the main looper while the app's requests go to the proxy, until the condition holds. */
    public static void waitFor(String what, BooleanSupplier condition) {
        // A wall-clock deadline of 15 seconds, since the requests run on other threads.
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end) {
            // Idling first lets results posted to the main thread land before the condition is
            // checked.
            ShadowLooper.idleMainLooper();
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                // A short sleep gives the request threads time between checks.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        fail("timed out waiting for " + what);
    }
}
