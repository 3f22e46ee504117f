package com.welbevex.liveweatherchanel.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * String preferences in the default file with any key turned into a string.
 */
public class ObjectPrefs {
    /**
     * Used to store and fetch string values using a key
     */
    private static SharedPreferences prefs;

    /**
     * Used to retrieve a string value using the given key
     *
     * @param keyName The key for the string value that you want
     */
    public static String getPref(Context context, Object keyName, String defaultVal) {
        // The shared field is reassigned on every call with the given context.
        prefs = PreferenceManager.getDefaultSharedPreferences(context);
        try {
            // String.valueOf lets a null key become the text "null"; a non-string value under the
            // key throws and falls back to the default.
            return (prefs.getString(String.valueOf(keyName), defaultVal));
        } catch (Exception e) {
            Logger.logException(e);
        }
        return defaultVal;
    }

    /**
     * Used to store a key-value pair
     *
     * @param keyName The key for the string value that you want to save
     * @param value   The value for the string value that you want to save
     */
    public static void putPref(Context context, Object keyName, String value) {
        try {
            prefs = PreferenceManager.getDefaultSharedPreferences(context);
            SharedPreferences.Editor editor = prefs.edit();
            editor.putString(String.valueOf(keyName), value);
            // Failures are logged and otherwise ignored.
            editor.commit();
        } catch (Exception e) {
            Logger.logException(e);
        }
    }
}
