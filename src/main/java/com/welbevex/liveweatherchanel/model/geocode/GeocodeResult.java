/*
 * Pairs a public list of GeocodeItem with a status string that the class lets callers read but not
 * set.
 */
package com.welbevex.liveweatherchanel.model.geocode;

import java.io.Serializable;
import java.util.ArrayList;

public class GeocodeResult implements Serializable {
    public ArrayList<GeocodeItem> results;
    private String status;


    public String getStatus() {
        return status;
    }
}
