/*
 * Read-only snapshot of conditions at one moment: observation time, temperature, feels-like,
 * humidity, pressure, wind speed and direction, visibility, rain volume, UV index, an icon code
 * and a description. There is no constructor argument or setter, so a new instance reports 0 for
 * every number and null for both strings.
 */
package com.welbevex.liveweatherchanel.model.weather;

import java.io.Serializable;

public class CurrentConditions implements Serializable {
    /**
     * Stored as a long, unlike every other measurement here, which is a double.
     */
    private long observedAt;
    private double temperature;
    private double feelsLike;
    private double humidity;
    private double pressure;
    private double windSpeed;
    private double windDegree;
    private double visibility;
    private String iconCode;
    private double rainVolume;
    private double uvIndex;
    private String description;

    public String getDescription() {
        return description;
    }

    public double getRainVolume() {
        return rainVolume;
    }

    public double getUvIndex() {
        return uvIndex;
    }

    public double getPressure() {
        return pressure;
    }

    public long getObservedAt() {
        return observedAt;
    }

    public double getWindDegree() {
        return windDegree;
    }

    public double getFeelsLike() {
        return feelsLike;
    }

    public double getTemperature() {
        return temperature;
    }

    public double getWindSpeed() {
        return windSpeed;
    }

    public double getVisibility() {
        return visibility;
    }

    public String getIconCode() {
        return iconCode;
    }

    public double getHumidity() {
        return humidity;
    }
}
