/*
 * Wraps one Coordinates instance given at construction; null is accepted and returned unchanged by
 * getCoordinates.
 */
package com.welbevex.liveweatherchanel.model.place;

import java.io.Serializable;

public class PlaceLocation implements Serializable {

    private Coordinates coordinates;

    public PlaceLocation(Coordinates coordinates) {
        this.coordinates = coordinates;
    }

    public Coordinates getCoordinates() {
        return coordinates;
    }
}
