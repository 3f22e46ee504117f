/*
 * Shows a notification with the current weather for one saved place. onHandleIntent picks the
 * place: either the current-location place that LocationService saves under KEY_OBJECT_ADDRESS, or
 * the first place in WeatherStore, depending on a settings flag. It then sends a weather request
 * for that place's coordinates. The response comes back through onSuccess, which parses it into
 * the weather field and builds the notification from that field and addressName. If no place is
 * found, the notification is cancelled.
 */
package com.welbevex.liveweatherchanel.service;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.support.v4.app.NotificationManagerCompat;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.welbevex.liveweatherchanel.MainActivity;
import com.welbevex.liveweatherchanel.model.place.SavedPlace;
import com.welbevex.liveweatherchanel.model.weather.CurrentConditions;
import com.welbevex.liveweatherchanel.model.weather.WeatherData;
import com.welbevex.liveweatherchanel.network.RequestType;
import com.welbevex.liveweatherchanel.network.WeatherCallback;
import com.welbevex.liveweatherchanel.network.WeatherRequester;
import com.welbevex.liveweatherchanel.storage.SettingsStore;
import com.welbevex.liveweatherchanel.storage.WeatherStore;
import com.welbevex.liveweatherchanel.util2.WeatherUtils;

import java.lang.reflect.Type;

/**
 * The service is its own weather callback, so the weather and addressName fields carry state from
 * the request step to the notification step.
 */
public class AlarmService extends IntentService implements Response.ErrorListener, WeatherCallback {

    /**
     * Set only by onSuccess from the parsed response; showWeatherNotification does nothing while
     * this is null.
     */
    private WeatherData weather;
    /**
     * Becomes the notification title; it is copied from the chosen place's query before the
     * request is sent.
     */
    private String addressName;
    /**
     * Reset to null at the start of every fetch, so a place from an earlier intent is never
     * reused.
     */
    private SavedPlace address = new SavedPlace();

    public AlarmService() {
        super("AlarmService");
    }

    //method which represent weather and it's parameters with an icon
    private void showWeatherNotification() {
        // Tapping the notification opens MainActivity; CLEAR_TOP clears any activities above an
        // existing MainActivity instead of stacking another one.
        Intent notifyIntent = new Intent(this, MainActivity.class);
        notifyIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        if (weather != null) {
            try {
                CurrentConditions con = weather.getCurrent();
                NotificationManager mNotifyMgr = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                // FLAG_CANCEL_CURRENT replaces any earlier PendingIntent with request code 0. The
                // text is the feels-like value converted from Fahrenheit to Celsius and rounded,
                // so 77 gives 25 and the text reads 25°C followed by the weather text in
                // parentheses.
                Notification notification = new Notification.Builder(this).setContentIntent(PendingIntent.getActivity(this, 0, notifyIntent, PendingIntent.FLAG_CANCEL_CURRENT)).
                        setContentTitle(addressName)
                        .setContentText(Math.round(WeatherUtils.fahrenheitToCelsius(con.getFeelsLike())) + "\u00B0" + "C" + " (" + WeatherUtils.getWeatherText(con.getDescription(), this) + ")")
                        .setDefaults(Notification.DEFAULT_ALL).setSmallIcon(WeatherUtils.getMaxIcon(con.getIconCode())).build();
                // Id 1100 is fixed, so each new notification replaces the previous one, and
                // fetchWeatherForSavedAddress cancels by the same id.
                mNotifyMgr.notify(1100, notification);
            } catch (OutOfMemoryError e) {
                e.printStackTrace();
            } catch (ArrayIndexOutOfBoundsException e) {
                e.printStackTrace();
            } catch (ActivityNotFoundException e) {
                e.printStackTrace();
            } catch (Resources.NotFoundException e) {
                e.printStackTrace();
            } catch (NullPointerException e) {
                e.printStackTrace();
            } catch (StackOverflowError e) {
                e.printStackTrace();
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            }
        }
    }


    //method to request weatherdata on the basis of cuurent location or on the basis of savedplaces
    private void fetchWeatherForSavedAddress() {
        // When this flag is true, the place saved under KEY_OBJECT_ADDRESS is used; otherwise the
        // first entry of the WeatherStore list is used.
        boolean isForecastLocation = SettingsStore.getBoolean("KEY_CURRENT_LOCATION", this);
        // The TypeToken subclass supplies the SavedPlace type that loadObject is given.
        Type addressType = new AlarmService.AddressTypeToken().getType();
        address = null;
        if (isForecastLocation) {
            try {
                address = (SavedPlace) SettingsStore.loadObject("KEY_OBJECT_ADDRESS", addressType, this);
            } catch (OutOfMemoryError e) {
                e.printStackTrace();
            } catch (ArrayIndexOutOfBoundsException e) {
                e.printStackTrace();
            } catch (ActivityNotFoundException e) {
                e.printStackTrace();
            } catch (Resources.NotFoundException e) {
                e.printStackTrace();
            } catch (NullPointerException e) {
                e.printStackTrace();
            } catch (StackOverflowError e) {
                e.printStackTrace();
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            }
        } else if (!(WeatherStore.getWeatherList(this) == null || WeatherStore.getWeatherList(this).size() == 0)) {
            address = WeatherStore.getWeatherList(this).get(0);
        }
        // With no place to report, the earlier weather notification is removed rather than left
        // stale.
        if (address == null) {
            NotificationManagerCompat.from(this).cancel(1100);
        }
        // A place without a location or coordinates is skipped: no request goes out, and the
        // existing notification stays.
        if (address != null && address.getLocation() != null && address.getLocation().getCoordinates() != null) {
            try {
                addressName = address.getQuery();
                if (WeatherUtils.isNetworkConnected(this)) {
                    // Longitude is passed before latitude. When offline, nothing is requested;
                    // otherwise the result arrives in onSuccess tagged NOTIFI_WEATHER.
                    new WeatherRequester(RequestType.NOTIFI_WEATHER, this).requestWeatherThrottledFiveMin(address.getLocation().getCoordinates().getLongitude(), address.getLocation().getCoordinates().getLatitude(), 0);
                }

            } catch (OutOfMemoryError e) {
                e.printStackTrace();
            } catch (ArrayIndexOutOfBoundsException e) {
                e.printStackTrace();
            } catch (Resources.NotFoundException e) {
                e.printStackTrace();
            } catch (NullPointerException e) {
                e.printStackTrace();
            } catch (StackOverflowError e) {
                e.printStackTrace();
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * An empty subclass, so Gson can capture SavedPlace as a runtime Type.
     */
    class AddressTypeToken extends com.google.gson.reflect.TypeToken<SavedPlace> {
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        fetchWeatherForSavedAddress();
    }

    /**
     * Failures are ignored, so the last notification shown stays as it was.
     */
    @Override
    public void onErrorResponse(VolleyError error) {
    }


    @Override
    public void onError(RequestType requestType, int errorCode, String message) {
    }

    @Override
    public void onSuccess(RequestType requestType, String response) {
        // Only NOTIFI_WEATHER responses are handled; if parsing throws, the exception is printed
        // and no notification is posted.
        if (requestType.equals(RequestType.NOTIFI_WEATHER)) {
            try {
                weather = WeatherUtils.parseForecast(response);
                showWeatherNotification();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
