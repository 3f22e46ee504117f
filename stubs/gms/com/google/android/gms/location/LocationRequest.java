/*
 * Stand-in for Google Play services (not served here): what a caller asks of the fixes. The
 * device stand-in hands on one fix whatever is asked.
 */
package com.google.android.gms.location;

public final class LocationRequest {
    private int priority;
    private long interval;
    private long fastestInterval;
    private int numUpdates;

    public static LocationRequest create() {
        return new LocationRequest();
    }

    public LocationRequest setPriority(int priority) {
        this.priority = priority;
        return this;
    }

    public LocationRequest setInterval(long interval) {
        this.interval = interval;
        return this;
    }

    public LocationRequest setFastestInterval(long fastestInterval) {
        this.fastestInterval = fastestInterval;
        return this;
    }

    public LocationRequest setNumUpdates(int numUpdates) {
        this.numUpdates = numUpdates;
        return this;
    }
}
