/*
 * Latitude and longitude pair fixed in the constructor and exposed only through getters, with no
 * range check on either value, so any double is kept as given.
 */
package com.welbevex.liveweatherchanel.model.place;

import java.io.Serializable;

public class Coordinates implements Serializable {

    private double latitude;
    private double longitude;

    public Coordinates(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public double getLatitude() {
        return latitude;
    }
}
