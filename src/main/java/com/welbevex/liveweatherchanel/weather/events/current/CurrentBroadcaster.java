/*
 * Sends the time-format change to every AlertUpdateListener; the static list is shared by all
 * instances, so any instance reaches the same listeners.
 */
package com.welbevex.liveweatherchanel.weather.events.current;

import com.welbevex.liveweatherchanel.weather.events.EventBroadcaster;

import java.util.ArrayList;
import java.util.List;

/**
 * Tells every registered AlertUpdateListener that the time-format setting changed.
 */
public class CurrentBroadcaster extends EventBroadcaster<AlertUpdateListener> {
    private static final List<AlertUpdateListener> LISTENERS = new ArrayList<>();

    @Override
    protected List<AlertUpdateListener> listeners() {
        return LISTENERS;
    }

    @Override
    protected void deliver(AlertUpdateListener listener) {
        // Called on a snapshot of the list, so listeners may unregister while being told.
        listener.onTimeFormatChanged();
    }
}
