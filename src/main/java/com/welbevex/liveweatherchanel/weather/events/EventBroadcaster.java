package com.welbevex.liveweatherchanel.weather.events;

import java.util.ArrayList;
import java.util.List;

/**
 * Tells every registered listener of one kind that a setting changed. Each kind keeps its list in
 * a static field, so a listener registered through one instance is unregistered through another.
 */
public abstract class EventBroadcaster<T> {

    protected abstract List<T> listeners();

    protected abstract void deliver(T listener);

    public void register(T listener) {
        // Locks the shared static list, so instances of the same kind exclude each other.
        synchronized (listeners()) {
            // A listener is added once, so it is told once per change however often it registers.
            if (!listeners().contains(listener)) {
                listeners().add(listener);
            }
        }
    }

    public void unregister(T listener) {
        synchronized (listeners()) {
            listeners().remove(listener);
        }
    }

    public void notifyChanged() {
        List<T> copy;
        synchronized (listeners()) {
            // Delivery uses a copy made under the lock, so a listener may unregister during
            // delivery and listeners run outside the lock.
            copy = new ArrayList<>(listeners());
        }
        for (T listener : copy) {
            deliver(listener);
        }
    }
}
