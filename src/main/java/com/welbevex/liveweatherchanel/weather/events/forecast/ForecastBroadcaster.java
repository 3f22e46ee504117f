/*
 * Sends the temperature-unit change to every ForecastListener; since the list is static, whichever
 * instance registers or notifies, the same listeners are used.
 */
package com.welbevex.liveweatherchanel.weather.events.forecast;

import com.welbevex.liveweatherchanel.weather.events.EventBroadcaster;

import java.util.ArrayList;
import java.util.List;

/**
 * Tells every registered ForecastListener that the temperature setting changed.
 */
public class ForecastBroadcaster extends EventBroadcaster<ForecastListener> {
    private static final List<ForecastListener> LISTENERS = new ArrayList<>();

    @Override
    protected List<ForecastListener> listeners() {
        return LISTENERS;
    }

    @Override
    protected void deliver(ForecastListener listener) {
        // Runs on a copy of the list, outside its lock, so a listener may unregister here.
        listener.onTemperatureUnitChanged();
    }
}
