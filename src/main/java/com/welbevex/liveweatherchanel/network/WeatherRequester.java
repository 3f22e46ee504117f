/*
 * Sends forecast requests for a coordinate pair and refuses when one is already in flight or the
 * last update is too recent. Both throttled entry points compare lastUpdatedTime with the clock
 * and report error -101 when it is within five or thirty minutes. Otherwise fetchWeather sends the
 * proxied forecast URL through RequestSender. The tag includes the request type, so a newer
 * request of the same type cancels an older one.
 */
package com.welbevex.liveweatherchanel.network;

import android.util.Log;

import com.welbevex.liveweatherchanel.util2.WeatherUtils;

public class WeatherRequester {

    /**
     * Becomes true when a request is sent and is cleared only by setLoading(false). Until then
     * every fetch ends in error -101.
     */
    private boolean loading = false;
    private RequestType requestType = RequestType.WEATHER_REQUEST;
    private WeatherCallback callback;

    public WeatherRequester(WeatherCallback callback) {
        this.callback = callback;
    }

    public WeatherRequester(RequestType requestType, WeatherCallback callback) {
        this.callback = callback;
        this.requestType = requestType;
    }

    private void fetchWeather(double latitude, double longitude) {
        if (!loading) {
            loading = true;

            RequestSender requestSender = new RequestSender();
            // The tag is "GET_WEATHER_DATA" plus the enum name, so requests of different types,
            // such as WIDGET_WEATHER and LOCK_WEATHER, never cancel each other.
            requestSender.sendRequest(ApiUrls.getForecastUrl(latitude, longitude), "GET_WEATHER_DATA" + requestType.toString(), true, callback, requestType);
        } else {
            if (callback != null) {
                callback.onError(requestType, -101, "");
            }
        }
    }

    public void setLoading(boolean loading) {
        this.loading = loading;
    }

    public void requestWeatherThrottledFiveMin(double latitude, double longitude, long lastUpdatedTime) {
        // Example: an update 120000 ms ago is under 300000 (five minutes), so this returns -101. A
        // lastUpdatedTime of 0 or less skips the check and always fetches.
        if (lastUpdatedTime > 0 && (System.currentTimeMillis() - lastUpdatedTime) < 300000) {
            Log.e(getClass().getSimpleName(), "\nRETURN WHEN request lower 5 minutes:: "
                    + "\nCurrent Time: " + WeatherUtils.formatWithPattern(System.currentTimeMillis(), "HH:mm:ss")
                    + "\nUpdated Time: " + WeatherUtils.formatWithPattern(lastUpdatedTime, "HH:mm:ss"));
            if (callback != null) {
                callback.onError(requestType, -101, "");
            }
            return;
        }

        fetchWeather(latitude, longitude);
    }

    public void requestWeatherThrottledThirtyMin(double latitude, double longitude, long lastUpdatedTime) {
        // 1800000 ms is thirty minutes; for example, 1200000 ms (twenty minutes) since the last
        // update still returns -101.
        if (lastUpdatedTime > 0 && (System.currentTimeMillis() - lastUpdatedTime) < 1800000) {
            Log.e(getClass().getSimpleName(), "\nRETURN WHEN request lower 30 minutes:: "
                    + "\nCurrent Time: " + WeatherUtils.formatWithPattern(System.currentTimeMillis(), "HH:mm:ss")
                    + "\nUpdated Time: " + WeatherUtils.formatWithPattern(lastUpdatedTime, "HH:mm:ss"));
            if (callback != null) {
                callback.onError(requestType, -101, "");
            }
            return;
        }

        fetchWeather(latitude, longitude);
    }
}
