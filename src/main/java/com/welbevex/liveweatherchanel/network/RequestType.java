/*
 * Labels each request so one WeatherCallback can tell which reply or failure it is receiving.
 */
package com.welbevex.liveweatherchanel.network;

public enum RequestType {
    ADDRESS_DETAILS,
    WEATHER_REQUEST,
    LOCATION_REQUEST,
    CURRENT_LOCATION_IP,
    LOCK_WEATHER,
    NOTIFI_WEATHER,
    WIDGET_WEATHER,
    NOTIFI_TEMP_WEATHER
}
