/*
 * Static helpers that persist settings in SharedPreferences, and every write uses commit so it has
 * finished before the method returns. Objects are stored as Gson JSON strings and plain strings
 * are stored as given, both in the app's default preferences. Booleans instead go to a separate
 * preferences file named after the key itself, so getBoolean must be given the same key that was
 * used with saveBoolean.
 */
package com.welbevex.liveweatherchanel.storage;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.google.gson.Gson;

import java.lang.reflect.Type;

public class SettingsStore {

    public static Object loadObject(String key, Type type, Context context) {
        SharedPreferences preferences = PreferenceManager
                .getDefaultSharedPreferences(context);
        // A missing key yields the empty default, which Gson turns into null, so callers must
        // handle a null result; casting to the wanted type is left to the caller.
        String json = preferences.getString(key, "");
        Gson gson = new Gson();
        return gson.fromJson(json, type);
    }
    public static String getApiKey(Context context) {
        SharedPreferences prefs = PreferenceManager
                .getDefaultSharedPreferences(context);
        return prefs.getString("API_KEY", "");
    }

    public static void setApiKey(Context context, String key) {
        SharedPreferences prefs = PreferenceManager
                .getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("API_KEY", key);
        editor.commit();
    }


    public static void saveObject(Object place, String key, Context context) {
        SharedPreferences prefs = PreferenceManager
                .getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = prefs.edit();
        Gson gson = new Gson();
        String json = gson.toJson(place);
        editor.putString(key, json);
        editor.commit();

    }



    public static void saveString(String prefKey, String value, Context context) {
        SharedPreferences prefs = PreferenceManager
                .getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(prefKey, value);
        editor.commit();

    }

    public static void saveBoolean(String prefKey, boolean value, Context context) {
        // The key names both the preferences file and the entry inside it, so each boolean lives
        // in its own file.
        SharedPreferences prefs = context.getSharedPreferences(prefKey, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(prefKey, value);
        editor.commit();
    }

    public static boolean getBoolean(String prefKey, Context context) {
        SharedPreferences prefs = context.getSharedPreferences(prefKey, Context.MODE_PRIVATE);
        return prefs.getBoolean(prefKey, false);

    }


    public static String getString(String keyName, Context context) {
        SharedPreferences prefs = PreferenceManager
                .getDefaultSharedPreferences(context);
        // Unlike getApiKey, a missing key here returns the literal "fail" instead of an empty
        // string.
        return (prefs.getString(keyName, "fail"));
    }
}
