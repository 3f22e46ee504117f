package com.welbevex.liveweatherchanel.weather;

import com.welbevex.liveweatherchanel.model.weather.WeatherData;
import com.welbevex.liveweatherchanel.weather.events.alert.AlertBroadcaster;
import com.welbevex.liveweatherchanel.weather.events.current.CurrentBroadcaster;
import com.welbevex.liveweatherchanel.weather.events.forecast.ForecastBroadcaster;

/**
 * State shared between screens, the widget and the lock screen, and the three setting events.
 */
public class WeatherBus {
    /**
     * These statics last as long as the process and start again at false, zero or null when it
     * restarts.
     */
    public static boolean isClick;
    public static boolean isDetailMode;
    public static boolean isPopup;
    public static boolean userTouched;
    public static boolean dailyLoaded;
    public static boolean hourlyLoaded;
    public static int updateCount;
    public static int currentIndex;
    /**
     * The widget's forecast for the place it shows.
     */
    public static WeatherData weatherData;

    /**
     * Each broadcaster delivers one setting: temperature, distance or time format, as the field
     * names say.
     */
    public static final ForecastBroadcaster temperatureEvents = new ForecastBroadcaster();
    public static final AlertBroadcaster distanceEvents = new AlertBroadcaster();
    public static final CurrentBroadcaster timeFormatEvents = new CurrentBroadcaster();
}
