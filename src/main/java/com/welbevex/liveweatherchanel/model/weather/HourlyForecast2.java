package com.welbevex.liveweatherchanel.model.weather;

import java.io.Serializable;

/**
 * Forecast for one hour, filled reflectively. Time is in epoch seconds, temperatures in °F,
 * precipitation in inches, wind speed in mph, cloud cover and humidity from 0 to 1.
 */
public class HourlyForecast2 implements Serializable {
    /**
     * Epoch seconds; times 1000 gives milliseconds for Java time APIs, e.g. 1,600,000,000 s is
     * 1,600,000,000,000 ms.
     */
    private long time;
    private String icon;
    private double temperature;
    private double feelsLikeTemperature;
    private double dewPoint;
    private double precipitation;
    private double windSpeed;
    private double windBearing;
    private double cloudCover;
    /**
     * A fraction: 0.65 means 65 percent.
     */
    private double humidity;
    private double pressure;

    public long getTime() {
        return time;
    }

    public String getIcon() {
        return icon;
    }

    public double getTemperature() {
        return temperature;
    }

    public double getFeelsLikeTemperature() {
        return feelsLikeTemperature;
    }

    public double getDewPoint() {
        return dewPoint;
    }

    public double getPrecipitation() {
        return precipitation;
    }

    public double getWindSpeed() {
        return windSpeed;
    }

    public double getWindBearing() {
        return windBearing;
    }

    public double getCloudCover() {
        return cloudCover;
    }

    public double getHumidity() {
        return humidity;
    }

    public double getPressure() {
        return pressure;
    }
}
