/*
 * Builds the request URLs the network code sends. Four builders write the real upstream request as
 * a query string of version, numeric type, app id and target URL. Each one logs that plain string,
 * passes it through WeatherUtils.encodeForTransport, and appends the result as the param value of
 * a proxy endpoint. The proxy base comes from the weather.proxy.url system property or a default.
 * getIpLookupUrl is the exception: it calls the lookup host directly with the caller's key.
 */
package com.welbevex.liveweatherchanel.network;

import com.welbevex.liveweatherchanel.util.Logger;
import com.welbevex.liveweatherchanel.util2.WeatherUtils;

public class ApiUrls {

    public static String getApiKeyRequestUrl() {
        // Example: http://ipfind.co/me?auth=APIKEY
        StringBuilder url = new StringBuilder();
        // type=1 marks the key request; the forecast builder uses type=2 and both geocode builders
        // use type=4.
        url.append("version=1&");
        url.append("type=1");

        url.append("&app_id=");
        url.append("YOUR_APP_ID");

        url.append("&request=");
        url.append("https://ipfind.co/me?auth=TOH_KEY");

        String original = url.toString();
        // Only the encoded form goes into the returned URL; the plain text is used only for the
        // log line.
        String encrypted = WeatherUtils.encodeForTransport(original);
        Logger.logObject("URL: " +original);
        url = new StringBuilder();
        // Reading the system property lets the proxy host be changed without editing code; when
        // the property is unset, the default base is used. trim() removes any surrounding
        // whitespace from the final string.
        url.append(System.getProperty("weather.proxy.url", "https://forecast-proxy.example") + "/public/api.php?param=");
        url.append(encrypted);
        return url.toString().trim();
    }
    public static String getReverseGeocodeUrl(double latitude, double longitude) {
        // Example: "https://maps.googleapis.com/maps/api/geocode/json?latlng=" + latitude + "," + longitude + "&key=" + key;
        StringBuilder url = new StringBuilder();
        url.append("version=1&");
        url.append("type=4");

        url.append("&app_id=");
        url.append("YOUR_APP_ID");

        url.append("&request=");
        url.append("https://maps.googleapis.com/maps/api/geocode/json?");
        url.append("latlng=");
        // Coordinates use Java's default double formatting; for example, 40.5 and -3.25 give
        // latlng=40.5,-3.25.
        url.append(latitude);
        url.append(",");
        url.append(longitude);

        url.append("&key=");
        url.append("TOH_KEY");
        String original = url.toString();
        String encrypted = WeatherUtils.encodeForTransport(original);

        Logger.logObject("URL: " +original);
        url = new StringBuilder();
        url.append(System.getProperty("weather.proxy.url", "https://forecast-proxy.example") + "/public/api.php?param=");
        url.append(encrypted);
        return url.toString().trim();
    }
    public static String getIpLookupUrl(String key) {
        // Example: http://ipfind.co/me?auth=APIKEY
        StringBuilder url = new StringBuilder();
        // Not proxied and not encoded; the key is appended as given. That is why LocationDetector
        // sends this URL through sendRawRequest, which does not decode the reply.
        url.append(System.getProperty("weather.iplookup.url", "https://ipfind.co") + "/me?auth=");
        url.append(key);
        return url.toString();
    }

    public static String getForecastUrl(double latitude, double longitude) {
        StringBuilder url = new StringBuilder();
        url.append("version=1&");
        url.append("type=2");

        url.append("&app_id=");
        url.append("YOUR_APP_ID");

        url.append("&request=");
        url.append("https://api.forecast.io/forecast/TOH_KEY");
        // The forecast path ends in /latitude,longitude after the key segment.
        url.append("/");
        url.append(latitude);
        url.append(",");
        url.append(longitude);
        String original = url.toString();
        String encrypted = WeatherUtils.encodeForTransport(original);
        Logger.logObject("URL: " +original);
        url = new StringBuilder();
        url.append(System.getProperty("weather.proxy.url", "https://forecast-proxy.example") + "/public/api.php?param=");
        url.append(encrypted);
        return url.toString().trim();
    }

    public static String getGeocodeUrl(String locationName) {
        StringBuilder url = new StringBuilder();
        url.append("version=1&");
        url.append("type=4");

        url.append("&app_id=");
        url.append("YOUR_APP_ID");

        url.append("&request=");
        url.append("https://maps.googleapis.com/maps/api/geocode/json?");
        url.append("address=");
        // The place name is URL-encoded before it joins the inner query, so spaces or ampersands
        // in it cannot split the parameters.
        url.append(WeatherUtils.urlEncode(locationName));

        url.append("&key=");
        url.append("TOH_KEY");
        String original = url.toString();
        String encrypted = WeatherUtils.encodeForTransport(original);

        Logger.logObject("URL: " +original);
        url = new StringBuilder();
        url.append(System.getProperty("weather.proxy.url", "https://forecast-proxy.example") + "/public/api.php?param=");
        url.append(encrypted);

        return url.toString().trim();
    }
}
