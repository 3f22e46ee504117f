/*
 * Fetches weather for one place in the background and shows it as an ongoing notification whose
 * small icon encodes the temperature. onHandleIntent runs fetchWeather, which picks a place and
 * requests weather for its coordinates. onSuccess parses the response and calls showNotification.
 * The fields addressName and weather carry the place name and forecast from request to
 * notification. Notification id 1122 is used for every post and every cancel.
 */
package com.welbevex.liveweatherchanel.service;

import android.annotation.TargetApi;
import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.Build;
import android.support.v4.app.NotificationManagerCompat;
import android.widget.RemoteViews;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.welbevex.liveweatherchanel.MainActivity;
import com.welbevex.liveweatherchanel.R;
import com.welbevex.liveweatherchanel.model.place.SavedPlace;
import com.welbevex.liveweatherchanel.model.weather.CurrentConditions;
import com.welbevex.liveweatherchanel.model.weather.WeatherData;
import com.welbevex.liveweatherchanel.network.RequestType;
import com.welbevex.liveweatherchanel.network.WeatherCallback;
import com.welbevex.liveweatherchanel.network.WeatherRequester;
import com.welbevex.liveweatherchanel.storage.SettingsStore;
import com.welbevex.liveweatherchanel.storage.WeatherStore;
import com.welbevex.liveweatherchanel.util.AppUtils;
import com.welbevex.liveweatherchanel.util2.WeatherUtils;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;

public class NotificationService extends IntentService implements Response.ErrorListener, WeatherCallback{

    private WeatherData weather;
    /**
     * Place name captured when the request is sent and shown in the notification.
     */
    private String addressName;
    private SavedPlace address = new SavedPlace();

    public NotificationService() {
        super("NotificationService");
    }

    public void fetchWeather() {
        final boolean isCurrentLocation = SettingsStore.getBoolean("KEY_CURRENT_LOCATION", this);
        Type type = new AddressTypeToken().getType();
        // Cleared first, so a missing place cancels the notification below instead of reusing an
        // earlier place.
        address = null;
        if (isCurrentLocation) {
            try {
                address = (SavedPlace) SettingsStore.loadObject("KEY_OBJECT_ADDRESS", type, this);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            if (WeatherStore.getWeatherList(this) != null && WeatherStore.getWeatherList(this).size() > 0) {
                try {
                    address = WeatherStore.getWeatherList(this).get(0);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        if (address == null) {
            try {
                NotificationManagerCompat.from(this).cancel(1122);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // A place without coordinates, or no network, sends nothing and leaves the current
        // notification as it is.
        if (address != null && address.getLocation() != null && address.getLocation().getCoordinates() != null) {

            try {
                addressName = address.getQuery();
                double lat = address.getLocation().getCoordinates().getLatitude();
                double lon = address.getLocation().getCoordinates().getLongitude();
                if (WeatherUtils.isNetworkConnected(this)) {
                    try {
                        WeatherRequester requester = new WeatherRequester(RequestType.NOTIFI_TEMP_WEATHER, this);
                        // Passes -1 as the last-update time, and longitude before latitude.
                        requester.requestWeatherThrottledFiveMin(lon, lat, -1);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onErrorResponse(VolleyError error) {

    }

    @Override
    public void onError(RequestType requestType, int errorCode, String errorResponse) {

    }

    @Override
    public void onSuccess(RequestType requestType, String response) {
        if (requestType.equals(RequestType.NOTIFI_TEMP_WEATHER)) {
            try {
                weather = WeatherUtils.parseForecast(response);
                showNotification();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    public void showNotification() {
        if (SettingsStore.getBoolean("KEY_NOTIFICATION_SECOND", this)) {
            try {
                if (weather != null) {
                    final CurrentConditions conditions = weather.getCurrent();
                    int temp;
                    String description;
                    // KEY_TEMPERATURE holding "true" selects Fahrenheit; any other value,
                    // including a missing one, selects Celsius.
                    final boolean isTempFar = Boolean.parseBoolean(SettingsStore.getString("KEY_TEMPERATURE", this));
                    // Negative temperatures are mapped to separate icon levels above the positive range
                    if (isTempFar) {
                        temp = (int) Math.round(conditions.getFeelsLike());
                        description = temp + "\u00b0F (" + WeatherUtils.getWeatherText(conditions.getDescription(), this) + ")";
                        // The text above keeps the real value and only the icon level is remapped.
                        // For example, -5 °F becomes level 145 and -130 °F becomes level 270.
                        if (-130 <= temp && temp <= -1) {
                            temp = 140 - temp;
                        }
                    } else {
                        temp = (int) Math.round(WeatherUtils.fahrenheitToCelsius(conditions.getFeelsLike()));
                        description = temp + "\u00b0C (" + WeatherUtils.getWeatherText(conditions.getDescription(), this) + ")";
                        // Feels-like is held in Fahrenheit and converted first. For example, -5 °C
                        // becomes level 65.
                        if (-60 <= temp && temp <= -1) {
                            temp = 60 - temp;
                        }
                    }
                    final RemoteViews remoteViews = new RemoteViews(getPackageName(),
                            R.layout.custom_layout_notification);
                    final Intent intent = new Intent(this, MainActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    final PendingIntent resultPendingIntent =
                            PendingIntent.getActivity(
                                    this,
                                    0,
                                    intent,
                                    0
                            );
                    Notification.Builder builder = new Notification.Builder(this);
                    if (isTempFar) {
                        // setSmallIcon's second argument is the drawable level, which picks the
                        // image for this temperature.
                        builder.setSmallIcon(R.drawable.temp_image_f, temp);
                    } else {
                        builder.setSmallIcon(R.drawable.temp_image_c, temp);
                    }

                    builder.setAutoCancel(true);
                    builder.setContentIntent(resultPendingIntent);
                    builder.setContent(remoteViews);
                    // Being ongoing, together with FLAG_NO_CLEAR below, keeps the notification
                    // from being removed by swipe or clear-all.
                    builder.setOngoing(true);

                    // Uses 24-hour time by default, and 12-hour time with AM/PM when
                    // isTwelveHourFormat is true.
                    String time = AppUtils.formatDate(System.currentTimeMillis(), "HH:mm");
                    if (isTwelveHourFormat()) {
                        try {
                            time = AppUtils.formatDate(System.currentTimeMillis(), "hh:mm a");
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    remoteViews.setTextViewText(R.id.tv_temperature_second, description);
                    remoteViews.setTextViewText(R.id.tv_address_second, addressName);
                    remoteViews.setImageViewResource(R.id.iv_large_weather,
                            WeatherUtils.getMaxIcon(conditions.getIconCode()));
                    remoteViews.setImageViewResource(R.id.iv_small_weather,
                            WeatherUtils.getWidgetMinIcon(conditions.getIconCode()));
                    remoteViews.setTextViewText(R.id.tv_time_system, time);
                    Notification notifications = builder.build();
                    // FLAG_NO_CLEAR is added to the flags that build() set.
                    notifications.flags |= Notification.FLAG_NO_CLEAR;
                    final NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
                    // Uses the same id as the cancels, so each refresh replaces the previous
                    // notification.
                    manager.notify(1122, notifications);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            try {
                NotificationManagerCompat.from(this).cancel(1122);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    class AddressTypeToken extends TypeToken<SavedPlace> {

    }
    /**
     * Reads KEY_TIME_FORMAT as a boolean string; a missing value means 24-hour time.
     */
    public boolean isTwelveHourFormat() {
        return Boolean.parseBoolean(SettingsStore.getString("KEY_TIME_FORMAT", this));
    }


    @Override
    protected void onHandleIntent(Intent intent) {
        fetchWeather();
    }
}
