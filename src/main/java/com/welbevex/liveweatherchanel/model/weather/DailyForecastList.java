/*
 * Keeps the daily entries in a field named days, with HourlyForecast2 as the element type, and
 * returns that same list from getList, null if unset.
 */
package com.welbevex.liveweatherchanel.model.weather;

import java.io.Serializable;
import java.util.ArrayList;

public class DailyForecastList implements Serializable {
    private ArrayList<HourlyForecast2> days;

    public ArrayList<HourlyForecast2> getList() {
        return days;
    }


}
