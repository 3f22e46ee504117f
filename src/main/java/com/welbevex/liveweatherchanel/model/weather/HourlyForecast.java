/*
 * Read-only forecast entry for one time slot. It carries a timestamp, sunrise and sunset times,
 * temperature, feels-like, humidity, pressure, UV index, cloud cover, wind speed and direction,
 * visibility, chance of rain and a description. The three times are longs and every other
 * measurement is a double. With no constructor arguments or setters, a new instance reports 0 for
 * each number and null for the description.
 */
package com.welbevex.liveweatherchanel.model.weather;

import java.io.Serializable;

public class HourlyForecast implements Serializable {

        private long timestamp;
        /**
         * Each entry carries its own sunrise and sunset values alongside its timestamp.
         */
        private long sunrise;
        private long sunset;
        private double temperature;
        private double feelsLike;
        private double humidity;
        private double pressure;
        private double uvIndex;
        private double cloudCover;
        private double windSpeed;
        private double windDegree;
        private double visibility;
        private double rainChance;
        private String description;

        public long getSunrise() {
            return sunrise;
        }

        public double getHumidity() {
            return humidity;
        }

        public long getSunset() {
            return sunset;
        }

        public double getPressure() {
            return pressure;
        }

        public double getFeelsLike() {
            return feelsLike;
        }

        public double getRainChance() {
            return rainChance;
        }

        public double getWindSpeed() {
            return windSpeed;
        }

        public long getTimestamp() {
            return timestamp;
        }

        public double getVisibility() {
            return visibility;
        }

        public double getWindDegree() {
            return windDegree;
        }

        public double getTemperature() {
            return temperature;
        }

        public String getDescription() {
            return description;
        }

        public double getUvIndex() {
            return uvIndex;
        }

        public double getCloudCover() {
            return cloudCover;
        }


    }
