/*
 * Keeps fetched forecasts in one process-wide map by key; nothing is written out, so the data goes
 * when the process ends.
 */
package com.welbevex.liveweatherchanel.storage;

import com.welbevex.liveweatherchanel.model.CachedWeather;

import java.util.HashMap;
import java.util.Map;

/**
 * Forecasts fetched while the app runs, by place; kept in memory only.
 */
public class WeatherCache {
    private static WeatherCache instance;
    private final Map<String, CachedWeather> forecasts = new HashMap<>();

    /**
     * Built lazily on first use; synchronized so concurrent callers get the same instance.
     */
    public static synchronized WeatherCache getInstance() {
        if (instance == null) {
            instance = new WeatherCache();
        }
        return instance;
    }

    /**
     * Null for a key never stored; put replaces any earlier value for that key.
     */
    public synchronized CachedWeather get(String key) {
        return forecasts.get(key);
    }

    public synchronized void put(String key, CachedWeather cachedWeather) {
        forecasts.put(key, cachedWeather);
    }
}
