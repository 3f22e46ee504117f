/*
 * Finds the device location from its IP address, first fetching an API key through the proxy if
 * none is stored. detectLocation either sends the IP lookup directly with the stored key, or
 * starts detectLocationFromNetwork. In that case a background task saves the new key and calls
 * detectLocation again. Results and failures reach the callback tagged CURRENT_LOCATION_IP.
 */
package com.welbevex.liveweatherchanel.network;

import android.content.Context;
import android.os.AsyncTask;

import com.welbevex.liveweatherchanel.storage.SettingsStore;

public class LocationDetector {

    /**
     * Set when a key fetch starts and never cleared here. While it is true, detectLocation goes
     * straight to the lookup, even if the key is still empty.
     */
    private boolean detecting = false;
    private RequestType requestType = RequestType.CURRENT_LOCATION_IP;
    private WeatherCallback callback;

    public LocationDetector(WeatherCallback callback) {
        this.callback = callback;
    }

    private void detectLocationFromNetwork(final Context context) {
        detecting = true;

        RequestSender sender = new RequestSender();
        sender.sendRequestToTask(ApiUrls.getApiKeyRequestUrl(), "GET_ADDRESS_FROM_NETWORK", true, new AsyncTask<Object, Object, Object[]>() {
            @Override
            protected Object[] doInBackground(Object... params) {
                try {
                    String stringResult = String.valueOf(params[0]);
                    // On the error path, params[0] is empty, and the caller hears the failure.
                    if (!stringResult.isEmpty() && !stringResult.equals(SettingsStore.getApiKey(context))) {
                        // Store the fetched key and retry with it
                        SettingsStore.setApiKey(context, stringResult);

                        // This runs on a pool thread inside doInBackground, so the retry and any
                        // callback.onError call here start off the main thread. Example: stored
                        // key "" and reply "abc" means "abc" is saved and the retry sends the
                        // lookup with "abc". A reply equal to the stored key ends in error -101.
                        detectLocation(context);
                    } else if (callback != null) {
                        callback.onError(requestType, -101, "Detect current location failed.");
                    }
                } catch (Exception e) {
                }
                return new Object[0];
            }
        });
    }

    public void detectLocation(final Context context) {
        String locationApiKey = SettingsStore.getApiKey(context);

        // The key fetch starts only when no key is stored and no fetch has begun; every other case
        // sends the IP lookup.
        if (locationApiKey.isEmpty() && !detecting) {
            // Try to find apiKey
            detectLocationFromNetwork(context);
        } else {
            RequestSender sender = new RequestSender();
            sender.sendRawRequest(ApiUrls.getIpLookupUrl(locationApiKey), "GET_ADDRESS_FROM_NETWORK", true, callback, requestType);
        }
    }
}
