/*
 * Base class for the weather screens. It connects each fragment to the app's event broadcasters
 * for the fragment's lifetime, and it gives empty default handlers for the network, forecast and
 * alert callbacks, which subclasses override. onCreate registers with the current, forecast and
 * alert broadcasters, and onDestroy unregisters from the same three. Setting checks read stored
 * strings through SettingsStore, using the context from BaseActivity.getInstance().
 */
package com.welbevex.liveweatherchanel.fragments;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.welbevex.liveweatherchanel.MainActivity;
import com.welbevex.liveweatherchanel.activities.BaseActivity;
import com.welbevex.liveweatherchanel.network.RequestType;
import com.welbevex.liveweatherchanel.network.WeatherCallback;
import com.welbevex.liveweatherchanel.storage.SettingsStore;
import com.welbevex.liveweatherchanel.weather.WeatherHelper;
import com.welbevex.liveweatherchanel.weather.events.forecast.ForecastBroadcaster;
import com.welbevex.liveweatherchanel.weather.events.forecast.ForecastListener;
import com.welbevex.liveweatherchanel.weather.events.alert.AlertBroadcaster;
import com.welbevex.liveweatherchanel.weather.events.alert.AlertListener;
import com.welbevex.liveweatherchanel.weather.events.current.AlertUpdateListener;
import com.welbevex.liveweatherchanel.weather.events.current.CurrentBroadcaster;

public class WeatherFragment extends Fragment implements Response.ErrorListener, WeatherCallback, ForecastListener, AlertListener, AlertUpdateListener {
    /**
     * Captured once when the fragment object is built, so a later change to
     * MainActivity.getInstance() does not update this field.
     */
    public MainActivity mainActivity = MainActivity.getInstance();

    private WeatherHelper weatherHelper;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);

        // The helper is created with this fragment, which implements the callback interfaces
        // below.
        weatherHelper = new WeatherHelper(this);

        // Each broadcaster here is a fresh instance, so the registration has to reach shared state
        // for the matching unregister in onDestroy() to find it.
        new CurrentBroadcaster().register(this);
        new ForecastBroadcaster().register(this);
        new AlertBroadcaster().register(this);
    }

    /**
     * The three network handlers do nothing here; a subclass that needs a request outcome
     * overrides them.
     */
    @Override
    public void onErrorResponse(VolleyError volleyError) {

    }

    @Override
    public void onError(RequestType requestType, int errorCode, String errorString) {

    }

    @Override
    public void onSuccess(RequestType requestType, String result) {

    }

    /**
     * Boolean.parseBoolean returns true only for the text "true", in any letter case. Any other
     * stored value, including null, reads as off.
     */
    public boolean isTemperatureSettingOn() {
        return Boolean.parseBoolean(SettingsStore.getString("KEY_TEMPERATURE", getContext()));
    }

    public boolean isDistanceSettingOn() {
        return Boolean.parseBoolean(SettingsStore.getString("KEY_DISTANCE", getContext()));
    }

    public boolean isTimeFormatSettingOn() {
        return Boolean.parseBoolean(SettingsStore.getString("KEY_TIME_FORMAT", getContext()));
    }

    /**
     * Replaces the fragment's own context, so every settings read above uses
     * BaseActivity.getInstance() instead of the activity this fragment is attached to.
     */
    @Override
    public Context getContext() {
        return BaseActivity.getInstance();
    }

    /**
     * Empty hooks for setting changes; DailyWeatherFragment and HourlyWeatherFragment override
     * these to rebuild their adapters.
     */
    @Override
    public void onTemperatureUnitChanged() {

    }

    @Override
    public void onDistanceUnitChanged() {

    }

    @Override
    public void onTimeFormatChanged() {

    }

    public void onStopUpdates() {

    }

    /**
     * Listeners are unregistered before super.onDestroy() so that no event can reach a fragment that is
     * being torn down.
     */
    @Override
    public void onDestroy() {
        new CurrentBroadcaster().unregister(this);
        new ForecastBroadcaster().unregister(this);
        new AlertBroadcaster().unregister(this);

        super.onDestroy();

    }

    public void showToast(String message) {
        // Concatenating with an empty string turns a null message into the text "null". The toast
        // uses the MainActivity instance as its context.
        Toast.makeText(MainActivity.getInstance(), "" + message, Toast.LENGTH_LONG).show();
    }
}
