/*
 * Reports a request's outcome: its body on success, or a numeric code with a message.
 */
package com.welbevex.liveweatherchanel.network;

public interface WeatherCallback {
    void onSuccess(RequestType requestType, String requestBody);
    void onError(RequestType requestType, int errorCode, String errorString);
}
