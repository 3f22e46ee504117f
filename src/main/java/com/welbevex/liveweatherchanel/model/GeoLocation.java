/*
 * Read-only place record with a name, a country and coordinates; the class never sets them, so a
 * new instance reports null strings and 0.0 coordinates.
 */
package com.welbevex.liveweatherchanel.model;

public class GeoLocation {

    private String name;
    private String country;
    private double latitude;
    private double longitude;

    public double getLongitude() {
        return longitude;
    }

    public double getLatitude() {
        return latitude;
    }

    public String getCountry() {
        return country;
    }

    public String getName() {
        return name;
    }
}
