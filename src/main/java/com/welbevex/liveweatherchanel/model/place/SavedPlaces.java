/*
 * Wraps a list of SavedPlace with no setter or initialiser, so getPlaces returns null on a new
 * instance.
 */
package com.welbevex.liveweatherchanel.model.place;

import java.io.Serializable;
import java.util.ArrayList;

public class SavedPlaces implements Serializable{

    private ArrayList<SavedPlace> places;

    public ArrayList<SavedPlace> getPlaces() {
        return places;
    }
}
