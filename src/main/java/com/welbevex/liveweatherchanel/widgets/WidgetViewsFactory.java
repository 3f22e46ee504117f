/*
 * Supplies the rows of the widget's view flipper. There is one row per saved place: the
 * current-location place first when that setting is on, then the stored places. Every row is
 * filled from the shared WeatherBus.weatherData rather than from its own position. WidgetService
 * builds the factory. The constructor settles which widget ids to notify, loads the places and
 * registers a receiver for the minute tick. onCreate subscribes to WeatherBus temperature and
 * time-format events, and onDestroy drops both subscriptions and the receiver. A tick or a setting
 * change patches the last built row and tells the host the data changed, so getViewAt rebuilds the
 * rows with the current settings.
 */
package com.welbevex.liveweatherchanel.widgets;

import android.appwidget.AppWidgetManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.View;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;

import com.welbevex.liveweatherchanel.R;
import com.welbevex.liveweatherchanel.storage.SettingsStore;
import com.welbevex.liveweatherchanel.storage.WeatherStore;
import com.welbevex.liveweatherchanel.model.place.SavedPlace;
import com.welbevex.liveweatherchanel.util2.WeatherUtils;
import com.welbevex.liveweatherchanel.weather.WeatherBus;
import com.welbevex.liveweatherchanel.weather.events.current.AlertUpdateListener;
import com.welbevex.liveweatherchanel.weather.events.forecast.ForecastListener;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class WidgetViewsFactory implements RemoteViewsService.RemoteViewsFactory, ForecastListener, AlertUpdateListener {

    /**
     * Rows of the flipper, rebuilt by loadLocations; its size is what getCount reports.
     */
    private List<SavedPlace> locations = new ArrayList<>();
    private Context context;
    /**
     * Widget ids given to every notifyAppWidgetViewDataChanged call made by this factory.
     */
    private int[] widgetIds;
    private BroadcastReceiver timeTickReceiver = new TimeTickReceiver();
    /**
     * The most recently built row; null until getViewAt first runs. The tick and setting handlers
     * edit this object, and getLoadingView returns it.
     */
    private RemoteViews remoteViews;

    public WidgetViewsFactory(Context context, Intent intent) {
        this.context = context;
        // When the intent has no id, as with the adapter intent set in refreshWidget, the rows
        // stand for every instance of the provider.
        int widgetId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
        this.widgetIds = widgetId != AppWidgetManager.INVALID_APPWIDGET_ID ? new int[] { widgetId }
                : AppWidgetManager.getInstance(context).getAppWidgetIds(new ComponentName(context, WidgetsProvider.class));
        loadLocations();
        IntentFilter intentFilter = new IntentFilter(Intent.ACTION_TIME_TICK);
        // ACTION_TIME_TICK arrives once a minute and only reaches receivers registered in code;
        // this registration is paired with the unregister in onDestroy.
        context.registerReceiver(timeTickReceiver, intentFilter);
    }

    /**
     * Clears the list first, so repeated calls never stack duplicates. With current location on
     * and two stored places, the result is three rows, with the current-location place at index 0.
     * The order matches the provider's loadLocations, so WeatherBus.currentIndex points at the
     * same place in both classes.
     */
    private void loadLocations() {
        locations.clear();
        SavedPlace savedPlace = (SavedPlace) SettingsStore.loadObject("KEY_OBJECT_ADDRESS", new FactoryLocationTypeToken().getType(), context);
        boolean currentLocationEnabled = SettingsStore.getBoolean("KEY_CURRENT_LOCATION", context);
        if (currentLocationEnabled) {
            locations.add(savedPlace);
        }
        if (WeatherStore.getWeatherList(context) != null) {
            locations.addAll(WeatherStore.getWeatherList(context));
        }
    }
    /**
     * Runs from TimeTickReceiver each minute and rewrites the clock on the last built row; until a
     * row exists, nothing is changed and no notice is sent.
     */
    private void updateTime(){
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        String strTimeFormat = SettingsStore.getString("KEY_TIME_FORMAT", context);
        // Boolean.parseBoolean gives true only for "true" in any case; a missing or other value
        // means 24-hour.
        boolean is12hF = Boolean.parseBoolean(strTimeFormat);
        if (remoteViews != null) {
            if (is12hF) {
                String getTimeAMPM = WeatherUtils.getAmPm(System.currentTimeMillis());
                // "hh:mm" is the padded 12-hour clock, so 14:05 becomes "02:05" with the AM/PM
                // label shown beside it; "H:mm" gives "14:05" and hides the label.
                SimpleDateFormat sdfTime = new SimpleDateFormat("hh:mm");
                String currentTime = sdfTime.format(Calendar.getInstance().getTime());
                remoteViews.setTextViewText(R.id.tv_date_time, currentTime);
                remoteViews.setViewVisibility(R.id.tv_type_time_widget, View.VISIBLE);
                remoteViews.setTextViewText(R.id.tv_type_time_widget, getTimeAMPM);
            } else {
                SimpleDateFormat sdfTime = new SimpleDateFormat("H:mm");
                String currentTime = sdfTime.format(Calendar.getInstance().getTime());
                remoteViews.setTextViewText(R.id.tv_date_time, currentTime);
                remoteViews.setViewVisibility(R.id.tv_type_time_widget, View.GONE);
            }
            // This notice makes the host call onDataSetChanged and then getViewAt again, so the
            // rows are rebuilt from the current settings.
            appWidgetManager.notifyAppWidgetViewDataChanged(widgetIds, R.id.adapter_view_flipper);
        }

    }

    /**
     * The setting checked here is the temperature unit: "true" shows
     * Fahrenheit. The value shown is feels-like, which is taken to be Fahrenheit and converted for
     * Celsius.
     */
    @Override
    public void onTemperatureUnitChanged() {
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        String strTempFormat = SettingsStore.getString("KEY_TEMPERATURE", context);
        boolean isFahrenheit = Boolean.parseBoolean(strTempFormat);
        if (remoteViews != null) {
            if (isFahrenheit) {
                // Math.round yields a long, so a feels-like of 71.6 is shown as "72".
                remoteViews.setTextViewText(R.id.tv_temperature, Math.round(WeatherBus.weatherData.getCurrent().getFeelsLike()) + "");
                remoteViews.setTextViewText(R.id.tv_type_temperature_widget,"O F");
            } else {
                remoteViews.setTextViewText(R.id.tv_temperature, Math.round(WeatherUtils.fahrenheitToCelsius(WeatherBus.weatherData.getCurrent().getFeelsLike())) + "");
                remoteViews.setTextViewText(R.id.tv_type_temperature_widget,"O C");
            }
        appWidgetManager.notifyAppWidgetViewDataChanged(widgetIds, R.id.adapter_view_flipper);
        }
    }

    @Override
    public void onTimeFormatChanged() {
        // Formats the time the same way as updateTime, but the data-changed notice below is sent
        // even when no row has been built yet.
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        String strTimeFormat = SettingsStore.getString("KEY_TIME_FORMAT", context);
        boolean is12hF = Boolean.parseBoolean(strTimeFormat);
        if (remoteViews != null) {
            if (is12hF) {
                String getTimeAMPM = WeatherUtils.getAmPm(System.currentTimeMillis());
                SimpleDateFormat sdfTime = new SimpleDateFormat("hh:mm");
                String currentTime = sdfTime.format(Calendar.getInstance().getTime());
                remoteViews.setTextViewText(R.id.tv_date_time, currentTime);
                remoteViews.setViewVisibility(R.id.tv_type_time_widget, View.VISIBLE);
                remoteViews.setTextViewText(R.id.tv_type_time_widget, getTimeAMPM);
            } else {
                SimpleDateFormat sdfTime = new SimpleDateFormat("H:mm");
                String currentTime = sdfTime.format(Calendar.getInstance().getTime());
                remoteViews.setTextViewText(R.id.tv_date_time, currentTime);
                remoteViews.setViewVisibility(R.id.tv_type_time_widget, View.GONE);
            }
        }
        appWidgetManager.notifyAppWidgetViewDataChanged(widgetIds, R.id.adapter_view_flipper);
    }

    @Override
    public int getCount() {
        // Follows the list as last loaded; getViewAt reloads it after each row.
        return locations.size();
    }

    @Override
    public void onCreate() {

        // Registered here and dropped in onDestroy, so bus events reach the factory only between
        // the two.
        WeatherBus.temperatureEvents.register(this);
        WeatherBus.timeFormatEvents.register(this);
    }

    /**
     * Nothing to do here; the place list is reloaded by the constructor and by every getViewAt
     * instead.
     */
    @Override
    public void onDataSetChanged() {

    }

    @Override
    public void onDestroy() {
        WeatherBus.temperatureEvents.unregister(this);
        WeatherBus.timeFormatEvents.unregister(this);
        // unregisterReceiver throws IllegalArgumentException for a receiver that is not
        // registered; the catch swallows that.
        try {
            context.unregisterReceiver(timeTickReceiver);
        } catch (Exception ignored) {
        }
    }

    @Override
    public long getItemId(int i) {
        // Ids are plain positions; hasStableIds reports them as stable.
        return i;
    }

    @Override
    public RemoteViews getLoadingView() {
        // Before the first getViewAt this is null, and the host then falls back to its default
        // loading view.
        return remoteViews;
    }

    @Override
    public RemoteViews getViewAt(int i) {
        // The position is not read. Each call builds a fresh row from WeatherBus.weatherData, so
        // every row shows the place the provider loaded for WeatherBus.currentIndex.
        remoteViews = new RemoteViews(context.getPackageName(), R.layout.item_view_widget);
        String getTimeAMPM = WeatherUtils.getAmPm(System.currentTimeMillis());
        // Abbreviated weekday, day number without padding, then the full month name, in the
        // default locale.
        SimpleDateFormat df = new SimpleDateFormat("EEE, d MMMM");
        String date = df.format(Calendar.getInstance().getTime());
        String strTempFormat = SettingsStore.getString("KEY_TEMPERATURE", context);
        boolean isTemFormat = Boolean.parseBoolean(strTempFormat);
        String strTimeFormat = SettingsStore.getString("KEY_TIME_FORMAT", context);
        boolean is12hF = Boolean.parseBoolean(strTimeFormat);
        if (is12hF) {
            SimpleDateFormat sdfTime = new SimpleDateFormat("hh:mm");
            String currentTime = sdfTime.format(Calendar.getInstance().getTime());
            remoteViews.setTextViewText(R.id.tv_date_time, currentTime);
            remoteViews.setViewVisibility(R.id.tv_type_time_widget, View.VISIBLE);
            remoteViews.setTextViewText(R.id.tv_type_time_widget, getTimeAMPM);
        } else {
            SimpleDateFormat sdfTime = new SimpleDateFormat("H:mm");
            String currentTime = sdfTime.format(Calendar.getInstance().getTime());
            remoteViews.setTextViewText(R.id.tv_date_time, currentTime);
            remoteViews.setViewVisibility(R.id.tv_type_time_widget, View.GONE);
        }
        remoteViews.setTextViewText(R.id.tv_day_widgets,date);
        // With no weather data yet, only the time and the date are set, and the rest keeps the
        // layout's defaults.
        if (WeatherBus.weatherData != null) {
            // This fill-in is merged with the pending intent template the provider sets in
            // onUpdate, so a tap on the row opens Activity_Setting carrying the city name and
            // KEY_HAS_WIDGET.
            Intent fillInIntent = new Intent();
            fillInIntent.putExtra("KEY_LOCATION_WIDGET", WeatherBus.weatherData.getCityName());
            fillInIntent.putExtra("KEY_HAS_WIDGET", true);
            remoteViews.setOnClickFillInIntent(R.id.ll_widgets, fillInIntent);

            remoteViews.setTextViewText(R.id.tv_address_widgets_2, WeatherBus.weatherData.getCityName());

            // The current conditions are null after the provider's resetWidget; the row then shows
            // "--" and the images that go with an empty icon code.
            if(WeatherBus.weatherData.getCurrent() != null){
                remoteViews.setTextViewText(R.id.tv_summary_widget, WeatherUtils.getWeatherText(WeatherBus.weatherData.getCurrent().getDescription(), context));
                if (isTemFormat) {
                    remoteViews.setTextViewText(R.id.tv_temperature, Math.round(WeatherBus.weatherData.getCurrent().getFeelsLike()) + "");
                    remoteViews.setTextViewText(R.id.tv_type_temperature_widget,"O F");
                } else {
                    remoteViews.setTextViewText(R.id.tv_temperature, Math.round(WeatherUtils.fahrenheitToCelsius(WeatherBus.weatherData.getCurrent().getFeelsLike())) + "");
                    remoteViews.setTextViewText(R.id.tv_type_temperature_widget,"O C");
                }
                remoteViews.setImageViewResource(R.id.iv_background_widgets, WeatherUtils.getWidgetBackground(WeatherBus.weatherData.getCurrent().getIconCode()));
                remoteViews.setImageViewResource(R.id.iv_weather_status_widgets, WeatherUtils.getWidgetMinIcon(WeatherBus.weatherData.getCurrent().getIconCode()));
            }else{
                remoteViews.setTextViewText(R.id.tv_summary_widget, "--");
                remoteViews.setTextViewText(R.id.tv_temperature, "--");
                remoteViews.setImageViewResource(R.id.iv_background_widgets, WeatherUtils.getWidgetBackground(""));
                remoteViews.setImageViewResource(R.id.iv_weather_status_widgets, WeatherUtils.getWidgetMinIcon(""));
            }
        }

        // Reloading after each row keeps the list in step with storage, so the next getCount
        // reflects places that were added or removed.
        loadLocations();
        return remoteViews;
    }

    @Override
    public int getViewTypeCount() {
        // Every row inflates item_view_widget, so there is one view type.
        return 1;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    /**
     * An inner, non-static class, so onReceive can call updateTime on the enclosing factory.
     */
    class TimeTickReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            updateTime();
        }
    }

    /**
     * Captures the generic SavedPlace type so SettingsStore.loadObject can hand Gson the full
     * type.
     */
    class FactoryLocationTypeToken extends com.google.gson.reflect.TypeToken<SavedPlace> {
    }
}
