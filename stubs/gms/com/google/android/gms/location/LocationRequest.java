/*
 * Stand-in for Google Play services (not served here): what a caller asks of the fixes. The
 * device stand-in hands on one fix whatever is asked.
 */
package com.google.android.gms.location;

public final class LocationRequest {
    public static LocationRequest create() {
        return new LocationRequest();
    }

    /**
     * Ignored here, unlike the real request.
     */
    public LocationRequest setPriority(int priority) {
        return this;
    }

    public LocationRequest setInterval(long interval) {
        return this;
    }

    public LocationRequest setFastestInterval(long fastestInterval) {
        return this;
    }

    public LocationRequest setNumUpdates(int numUpdates) {
        return this;
    }
}
