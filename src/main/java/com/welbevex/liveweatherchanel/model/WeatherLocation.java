/*
 * Four public string fields: region and rating start as "0", name and notes start empty.
 */
package com.welbevex.liveweatherchanel.model;

import java.io.Serializable;

public class WeatherLocation implements Serializable {

    public String name = "";
    public String region = "0";
    public String rating = "0";
    public String notes = "";


}
