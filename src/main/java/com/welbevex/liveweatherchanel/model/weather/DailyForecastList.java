package com.welbevex.liveweatherchanel.model.weather;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * List of daily entries; null when absent.
 */
public class DailyForecastList implements Serializable {
    private ArrayList<DailyForecast> days;

    public ArrayList<DailyForecast> getDays() {
        return days;
    }


}
