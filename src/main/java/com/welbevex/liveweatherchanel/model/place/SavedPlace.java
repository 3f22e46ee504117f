/*
 * A saved search made of a query string, a favorite flag, an optional PlaceLocation and public
 * title and subtitle text. The no-argument constructor leaves query and location null and favorite
 * false. The two-argument constructor sets query and favorite but not location, which must be
 * supplied afterwards through setLocation.
 */
package com.welbevex.liveweatherchanel.model.place;

import java.io.Serializable;

public class SavedPlace implements Serializable {

    public String title = "";
    public String subtitle = "";
    private PlaceLocation location;
    private String query;
    private boolean favorite = false;

    public SavedPlace() {
    }

    public SavedPlace(String query, boolean favorite) {
        this.query = query;
        this.favorite = favorite;
    }

    public void setLocation(PlaceLocation location) {
        this.location = location;
    }

    public void setQuery(String query) {
        this.query = query;
    }

    public boolean isFavorite() {
        return favorite;
    }

    public String getQuery() {
        return query;
    }

    public PlaceLocation getLocation() {
        return location;
    }
}
