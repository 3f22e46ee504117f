/*
 * Wraps a list of GeocodeResult; the field has no setter or initialiser, so getItems returns null
 * on a new instance.
 */
package com.welbevex.liveweatherchanel.model.geocode;

import java.io.Serializable;
import java.util.ArrayList;

public class GeocodeResponse implements Serializable {
    ArrayList<GeocodeResult> items;

    public ArrayList<GeocodeResult> getItems() {
        return items;
    }
}
