package com.welbevex.liveweatherchanel.weather;

/**
 * Told when the lock screen setting changes on one screen, so the other can show it.
 */
public interface WeatherListener {
    /**
     * on is the new lock screen state.
     */
    void setLockState(boolean on, String source);
}
