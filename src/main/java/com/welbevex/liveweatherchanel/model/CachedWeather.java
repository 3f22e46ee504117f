/*
 * Holds a WeatherData snapshot with a city name and a timestamp, all set through setters; the city
 * name has no getter, and the timestamp stays 0 until setTimestamp is called.
 */
package com.welbevex.liveweatherchanel.model;

import com.welbevex.liveweatherchanel.model.weather.WeatherData;

import java.io.Serializable;

public class CachedWeather implements Serializable {

    private WeatherData weather;
    private String cityName;
    private long timestamp;

    public WeatherData getWeather() {
        return weather;
    }

    public void setCityName(String city) {
        this.cityName = city;
    }

    public void setWeather(WeatherData data) {
        this.weather = data;
    }

    public void setTimestamp(long ts) {
        this.timestamp = ts;
    }

    public long getTimestamp() {
        return timestamp;
    }
}
