package com.welbevex.liveweatherchanel.weather;

/**
 * The text that sharing the app sends.
 */
public class ShareInfo {
    /**
     * Not final, so any code may replace the text before it is shared.
     */
    public static String shareText = "Live weather forecasts for every place you care about: "
            + "https://play.google.com/store/apps/details?id=com.welbevex.liveweatherchanel";
}
