package com.welbevex.liveweatherchanel.weather;

import com.welbevex.liveweatherchanel.network.WeatherCallback;

/**
 * Holds the weather callback of the screen that made it.
 */
public class WeatherHelper {
    private WeatherCallback callback;

    public WeatherHelper(WeatherCallback callback) {
        this.callback = callback;
    }
}
