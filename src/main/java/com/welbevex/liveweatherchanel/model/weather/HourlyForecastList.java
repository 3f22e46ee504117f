/*
 * Keeps the hourly entries in a field named hours and returns that same list from getList; the
 * list is null unless it is set.
 */
package com.welbevex.liveweatherchanel.model.weather;

import java.io.Serializable;
import java.util.ArrayList;

public class HourlyForecastList implements Serializable {
    private ArrayList<HourlyForecast> hours;

    public ArrayList<HourlyForecast> getList() {
        return hours;
    }
}
