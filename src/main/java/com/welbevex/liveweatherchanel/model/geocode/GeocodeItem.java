/*
 * Public name, address and types list, all initialised non-null and empty.
 */
package com.welbevex.liveweatherchanel.model.geocode;

import java.util.ArrayList;

public class GeocodeItem {
    public String name = "";
    public String address = "";
    public ArrayList<String> types = new ArrayList<>();
}
