package com.welbevex.liveweatherchanel.weather.events.current;

/**
 * Told when the time-format setting changes.
 */
public interface AlertUpdateListener {
    /**
     * Runs on the thread that called notifyChanged.
     */
    void onTimeFormatChanged();
}
