/*
 * Aggregates one weather result: current conditions, hourly and daily lists, unit, city, timezone
 * and language metadata, and a last-update time. Only lastUpdated, current and cityName have
 * setters; the other fields are read-only. unit and language start empty and lastUpdated starts at
 * 0, while current, hourly, daily, cityName and timezone stay null until set.
 */
package com.welbevex.liveweatherchanel.model.weather;

import java.io.Serializable;

public class WeatherData implements Serializable {

    private CurrentConditions current;
    private HourlyForecastList hourly;
    private DailyForecastList daily;
    private String unit = "";
    private String cityName;
    private String timezone;
    private String language = "";
    private long lastUpdated = 0;

    public String getCityName() {
        return cityName;
    }

    public void setLastUpdated(long l) {
        this.lastUpdated = l;
    }

    public void setCurrent(CurrentConditions weather) {
        this.current = weather;
    }

    public void setCityName(String cityName) {
        this.cityName = cityName;
    }

    public String getTimezone() {
        return timezone;
    }

    public HourlyForecastList getHourly() {
        return hourly;
    }

    public DailyForecastList getDaily() {
        return daily;
    }

    public String getUnit() {
        return unit;
    }

    public String getLanguage() {
        return language;
    }

    public CurrentConditions getCurrent() {
        return current;
    }

    public long getLastUpdated() {
        return lastUpdated;
    }
}
