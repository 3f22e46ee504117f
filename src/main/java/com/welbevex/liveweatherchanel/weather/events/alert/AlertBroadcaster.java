/*
 * Sends the distance-unit change to every AlertListener; all instances share the one static list,
 * so registering and notifying may go through different instances.
 */
package com.welbevex.liveweatherchanel.weather.events.alert;

import com.welbevex.liveweatherchanel.weather.events.EventBroadcaster;

import java.util.ArrayList;
import java.util.List;

/**
 * Tells every registered AlertListener that the distance setting changed.
 */
public class AlertBroadcaster extends EventBroadcaster<AlertListener> {
    private static final List<AlertListener> LISTENERS = new ArrayList<>();

    @Override
    protected List<AlertListener> listeners() {
        return LISTENERS;
    }

    @Override
    protected void deliver(AlertListener listener) {
        // Runs on a copy of the list, so a listener may unregister during this call.
        listener.onDistanceUnitChanged();
    }
}
