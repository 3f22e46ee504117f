package com.welbevex.liveweatherchanel.weather.events.alert;

/**
 * Told when the distance setting changes.
 */
public interface AlertListener {
    /**
     * Runs on the thread that called notifyChanged.
     */
    void onDistanceUnitChanged();
}
