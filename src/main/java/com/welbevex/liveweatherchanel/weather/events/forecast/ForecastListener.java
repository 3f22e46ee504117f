package com.welbevex.liveweatherchanel.weather.events.forecast;

/**
 * Told when the temperature setting changes.
 */
public interface ForecastListener {
    /**
     * Carries no value, so a listener has to read the new unit itself.
     */
    void onTemperatureUnitChanged();
}
