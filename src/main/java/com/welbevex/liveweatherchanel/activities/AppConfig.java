package com.welbevex.liveweatherchanel.activities;

/**
 * The app's own package name, by which the lock screen opens the app, and the developer's page.
 */
public class AppConfig {
    /**
     * Holds a bare package name, with no scheme or store address.
     */
    public static final String rateAppUrl = "com.welbevex.liveweatherchanel";
    public static final String developerUrl = "https://play.google.com/store/apps/developer?id=sample+studio";
}
