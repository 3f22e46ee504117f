/*
 * Keeps the user's list of SavedPlace entries as one JSON array in a private preferences file,
 * under the key WEATHER_LIST. Every change reads the whole list, edits it in memory and writes the
 * whole list back through saveWeatherList.
 */
package com.welbevex.liveweatherchanel.storage;

import android.content.Context;
import android.content.SharedPreferences;

import com.welbevex.liveweatherchanel.model.place.SavedPlace;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class WeatherStore {


    public static ArrayList<SavedPlace> getWeatherList(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("com.sigmacode.liveweather.WEATHER_APP", Context.MODE_PRIVATE);
        // Returns null rather than an empty list when nothing has been saved yet. The array is
        // copied into a new ArrayList so that callers can add and remove entries.
        if (prefs.contains("WEATHER_LIST")) {
            Gson gson = new Gson();
            String json = prefs.getString("WEATHER_LIST", null);
            return new ArrayList<>(Arrays.asList(gson.fromJson(json, SavedPlace[].class)));
        } else
            return null;
    }

    public static void removeWeather(Context context, int position) {
        List<SavedPlace> weatherList = getWeatherList(context);
        if (weatherList != null) {
            // position is a list index: with three saved places, 0 removes the first, and 3 throws
            // IndexOutOfBoundsException before anything is saved.
            weatherList.remove(position);
            saveWeatherList(context, weatherList);

        }

    }

    public static void addWeather(Context context, SavedPlace weather) {

        List<SavedPlace> weatherList = getWeatherList(context);
        // Creates a list on the first add, since getWeatherList returns null until a list has been
        // saved.
        if (weatherList == null)
            weatherList = new ArrayList<SavedPlace>();

        weatherList.add(weather);
        saveWeatherList(context, weatherList);
    }
    public static void saveWeatherList(Context context, List<SavedPlace> tasks) {
        SharedPreferences prefs = context.getSharedPreferences(
                "com.sigmacode.liveweather.WEATHER_APP", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        Gson gson = new Gson();
        String json = gson.toJson(tasks);
        editor.putString("WEATHER_LIST", json);
        editor.commit();
    }
}
