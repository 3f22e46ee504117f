/*
 * Drives the home-screen weather widget. onUpdate builds each instance's layout: it wires the
 * arrows, the refresh button and row taps, and points the flipper at WidgetService. Custom
 * broadcasts then step through the saved places, re-request the current place, or rebuild the
 * layout. The selected place and its weather are kept in the WeatherBus static fields currentIndex
 * and weatherData, which WidgetViewsFactory reads to fill its rows. loadLocation picks a place and
 * asks WeatherRequester for its weather, with this provider as the callback. onSuccess stores the
 * current conditions and notifies the collection so rows rebuild. Errors and a missing network
 * fall back to resetWidget, except while onUpdate ran on this instance.
 */
package com.welbevex.liveweatherchanel.widgets;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.RemoteViews;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.welbevex.liveweatherchanel.R;
import com.welbevex.liveweatherchanel.activities.Activity_Setting;
import com.welbevex.liveweatherchanel.storage.WeatherStore;
import com.welbevex.liveweatherchanel.storage.SettingsStore;
import com.welbevex.liveweatherchanel.model.weather.WeatherData;
import com.welbevex.liveweatherchanel.model.place.SavedPlace;
import com.welbevex.liveweatherchanel.network.WeatherCallback;
import com.welbevex.liveweatherchanel.network.RequestType;
import com.welbevex.liveweatherchanel.network.WeatherRequester;
import com.welbevex.liveweatherchanel.util.AppUtils;
import com.welbevex.liveweatherchanel.util2.WeatherUtils;
import com.welbevex.liveweatherchanel.weather.WeatherBus;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class WidgetsProvider extends AppWidgetProvider implements Response.ErrorListener, WeatherCallback {
    int[] widgetIds;
    /**
     * The context from the latest onReceive; the request callbacks use it because they receive no
     * context of their own.
     */
    private Context appContext;
    private RemoteViews remoteViews;
    private List<SavedPlace> locations = new ArrayList<>();
    private SavedPlace currentLocation;
    /**
     * Query text of the selected place; it becomes weatherData's city name on both success and
     * reset.
     */
    private String currentAddress;
    /**
     * Set true only by onUpdate; while true, the no-network and error paths leave the widget alone
     * instead of calling resetWidget.
     */
    private boolean isUpdating;

    /**
     * Builds an explicit broadcast back to this provider. The action takes part in Intent
     * equality, so calls for different actions with the same request code 0 yield separate
     * PendingIntents rather than one shared one.
     */
    private PendingIntent createActionIntent(Context context, String actionIntent) {
        Intent intent = new Intent(context, this.getClass());
        intent.setAction(actionIntent);
        return PendingIntent.getBroadcast(context, 0, intent, 0);
    }
    /**
     * Makes the place at the given index current and starts a weather request for it. The list is
     * reloaded first, so the index is read against the stored places as they are now; an index
     * past their end, left after places were removed, starts over at the first. The request is
     * only sent when the place has coordinates.
     */
    private void loadLocation(Context context, int index) {
        loadLocations(context);
        WeatherBus.currentIndex = index < locations.size() ? index : 0;
        currentLocation = locations.isEmpty() ? null : locations.get(WeatherBus.currentIndex);
        // A place without a location or coordinates sends no request and leaves the widget as it
        // is.
        if (currentLocation != null && currentLocation.getLocation() != null && currentLocation.getLocation().getCoordinates() != null) {
            currentAddress = currentLocation.getQuery();
            final double latitude = currentLocation.getLocation().getCoordinates().getLatitude();
            final double longitude = currentLocation.getLocation().getCoordinates().getLongitude();
            if (WeatherUtils.isNetworkConnected(context)) {
                // The cached timestamp is only passed on when the cached data belongs to the same coordinates
                long lastUpdated = 0L;
                if (WeatherBus.weatherData != null && WeatherBus.weatherData.getLanguage().equals(String.valueOf(latitude)) && WeatherBus.weatherData.getUnit().equals(String.valueOf(longitude))){
                    lastUpdated = WeatherBus.weatherData.getLastUpdated();
                }
                // The result comes back on this object through onSuccess, onError or
                // onErrorResponse, tagged WIDGET_WEATHER.
                new WeatherRequester(RequestType.WIDGET_WEATHER, this).requestWeatherThrottledThirtyMin(longitude, latitude, lastUpdated);
            } else {
                // Without a network a long toast shows the R.string.network text.
                Toast.makeText(context, context.getString(R.string.network), Toast.LENGTH_LONG).show();
                if(!isUpdating){
                    resetWidget(context);
                }

            }
        }
    }

    /**
     * Same order as the factory's loadLocations: the current-location place first when enabled,
     * then the stored places. The two must match for WeatherBus.currentIndex to mean the same
     * place in both.
     */
    private void loadLocations(Context context) {
        locations.clear();
        SavedPlace savedPlace = (SavedPlace) SettingsStore.loadObject("KEY_OBJECT_ADDRESS", new ProviderLocationTypeToken().getType(), context);
        boolean currentLocationEnabled = SettingsStore.getBoolean("KEY_CURRENT_LOCATION", context);
        if (currentLocationEnabled) {
            locations.add(savedPlace);
        }
        if (WeatherStore.getWeatherList(context) != null) {
            locations.addAll(WeatherStore.getWeatherList(context));
        }
    }

    /**
     * Expects remoteViews to be built already, as onReceive does before dispatching the update
     * action. The adapter intent here carries no widget id. With places, it loads the first place
     * and shows the weather panel; with none, it shows the no-location panel with the date and
     * time.
     */
    private void refreshWidget(Context context) {
        ComponentName thisWidget = new ComponentName(context, WidgetsProvider.class);
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        remoteViews.setRemoteAdapter(R.id.adapter_view_flipper, new Intent(context, WidgetService.class));
        int size = locations.size();
        if(size > 0){
            loadLocation(context, 0);
            remoteViews.setViewVisibility(R.id.rl_widgets, View.VISIBLE);
            remoteViews.setViewVisibility(R.id.rl_no_location_widget, View.GONE);
        }else{
            remoteViews.setViewVisibility(R.id.rl_widgets, View.GONE);
            remoteViews.setViewVisibility(R.id.rl_no_location_widget, View.VISIBLE);
            // "HH:mm" shows 14:05 as "14:05"; the 12-hour "hh:mm a" shows it as "02:05 PM".
            String amPm = AppUtils.formatDate(System.currentTimeMillis(),"HH:mm");
            if(is12HourFormat(context)){
                amPm  = AppUtils.formatDate(System.currentTimeMillis(), "hh:mm a");
            }
            SimpleDateFormat sdfDate = new SimpleDateFormat("dd-MM-yyyy");
            String currentDate = sdfDate.format(Calendar.getInstance().getTime());
            remoteViews.setTextViewText(R.id.tv_day_widgets_no_location, currentDate);
            remoteViews.setTextViewText(R.id.tv_date_time_widgets_no_location,amPm);
        }
        // Arrows appear only with two or more places, since with one the wrap-around would just
        // reload the same place.
        if(locations.size() > 1){
            remoteViews.setViewVisibility(R.id.iv_left, View.VISIBLE);
            remoteViews.setViewVisibility(R.id.iv_right, View.VISIBLE);
        }else{
            remoteViews.setViewVisibility(R.id.iv_left, View.GONE);
            remoteViews.setViewVisibility(R.id.iv_right, View.GONE);
        }
        // Updating by ComponentName applies the views to every instance of this provider.
        appWidgetManager.updateAppWidget(thisWidget, remoteViews);
    }

    /**
     * Re-requests weather for the place at WeatherBus.currentIndex; used by the refresh action.
     */
    private void reloadCurrent(Context context) {
        loadLocation(context, WeatherBus.currentIndex);
    }

    /**
     * Keeps the city name but clears the current conditions, so the factory's rows show "--". It
     * then notifies the collection and puts back the static refresh icon in place of the animated
     * one.
     */
    private void resetWidget(Context context) {
        if (WeatherBus.weatherData == null) {
            WeatherBus.weatherData = new WeatherData();
        }
        WeatherBus.weatherData.setCityName(currentAddress);
        WeatherBus.weatherData.setCurrent(null);
        remoteViews = new RemoteViews(context.getPackageName(), R.layout.widget_viewpager);
        ComponentName thisWidget = new ComponentName(context, WidgetsProvider.class);
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        int[] allWidgetIds = appWidgetManager.getAppWidgetIds(thisWidget);
        appWidgetManager.notifyAppWidgetViewDataChanged(allWidgetIds, R.id.adapter_view_flipper);
        remoteViews.setImageViewResource(R.id.iv_refresh, R.drawable.ic_refresh);
        appWidgetManager.updateAppWidget(thisWidget, remoteViews);
    }

    /**
     * Steps forward with wrap-around; with three places the index goes 0→1, 1→2, 2→0.
     */
    public void showNextPage(Context context, RemoteViews updateView) {
        ComponentName thisWidget = new ComponentName(context, WidgetsProvider.class);
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        int count = locations.size();
        if (WeatherBus.currentIndex < count - 1) {
            WeatherBus.currentIndex++;
        } else {
            // If the index is already past the end, for example after places were removed, it is
            // left as is, and loadLocation starts over at the first place.
            if (WeatherBus.currentIndex == count - 1) {
                WeatherBus.currentIndex = 0;
            }
        }
        loadLocation(context, WeatherBus.currentIndex);
        // Also moves the flipper's shown child in the views pushed right after.
        updateView.showNext(R.id.adapter_view_flipper);
        appWidgetManager.updateAppWidget(thisWidget, updateView);
    }

    /**
     * Failure callback from the Response.ErrorListener interface; handled the same way as onError.
     */
    @Override
    public void onErrorResponse(VolleyError volleyError) {
        if(!isUpdating){
            resetWidget(appContext);
        }

    }

    @Override
    public void onError(RequestType requestType, int errorCode, String message) {
        // Only widget weather requests are handled; other request types are ignored.
        if (requestType.equals(RequestType.WIDGET_WEATHER)) {
            if(!isUpdating){
                resetWidget(appContext);

            }

        }
    }

    @Override
    public void onSuccess(RequestType requestType, String currentWeatherData) {
        if (requestType.equals(RequestType.WIDGET_WEATHER)) {
            // Only the current conditions are taken from the parsed forecast. The timestamp set
            // below is what loadLocation's same-coordinates check passes back on the next request.
            remoteViews = new RemoteViews(appContext.getPackageName(), R.layout.widget_viewpager);
            AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(appContext);
            int[] allWidgetIds = appWidgetManager.getAppWidgetIds(new ComponentName(appContext, WidgetsProvider.class));
            WeatherData parseForecast = WeatherUtils.parseForecast(currentWeatherData);
            // When parsing yields null the old data stays, but the collection is still notified
            // and the refresh icon restored.
            if (parseForecast != null) {
                if (WeatherBus.weatherData == null) {
                    WeatherBus.weatherData = new WeatherData();
                }
                WeatherBus.weatherData.setLastUpdated(System.currentTimeMillis());
                WeatherBus.weatherData.setCityName(currentAddress);
                WeatherBus.weatherData.setCurrent(parseForecast.getCurrent());
            }
            // Makes the factory rebuild its rows from the new WeatherBus.weatherData.
            appWidgetManager.notifyAppWidgetViewDataChanged(allWidgetIds, R.id.adapter_view_flipper);
            remoteViews.setImageViewResource(R.id.iv_refresh, R.drawable.ic_refresh);
            appWidgetManager.updateAppWidget(new ComponentName(appContext, WidgetsProvider.class), remoteViews);
        }
    }

    /**
     * Same rule as elsewhere: only "true", in any case, means the 12-hour clock.
     */
    public boolean is12HourFormat(Context context){
        String strTimeFormat = SettingsStore.getString("KEY_TIME_FORMAT", context);
        return Boolean.parseBoolean(strTimeFormat);
    }
    /**
     * Steps back with wrap-around; with three places the index goes 2→1, 1→0, 0→2. onReceive calls
     * this only when at least one place exists, so count - 1 is never negative here.
     */
    public void showPreviousPage(Context context, RemoteViews updateView) {
        ComponentName thisWidget = new ComponentName(context, WidgetsProvider.class);
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        int count = locations.size();
        if (WeatherBus.currentIndex > 0) {
            WeatherBus.currentIndex--;
        } else {
            if (WeatherBus.currentIndex == 0) {
                WeatherBus.currentIndex = count - 1;
            }
        }
        loadLocation(context, WeatherBus.currentIndex);
        updateView.showPrevious(R.id.adapter_view_flipper);
        appWidgetManager.updateAppWidget(thisWidget, updateView);
    }

    @Override
    public void onDeleted(Context context, int[] appWidgetIds) {
        super.onDeleted(context, appWidgetIds);
    }

    @Override
    public void onDisabled(Context context) {
        super.onDisabled(context);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // super.onReceive dispatches the standard widget broadcasts to onUpdate and the other
        // callbacks. Everything after it runs for every broadcast, including those.
        super.onReceive(context, intent);
        appContext = context;
        // The places and a fresh layout are set up before the actions are checked, because the
        // paging and refresh paths read both.
        loadLocations(context);
        remoteViews = new RemoteViews(context.getPackageName(), R.layout.widget_viewpager);
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        if (intent.getAction().equals("tohsoft.com.widgetsexample.intent.action.ACTION_NEXT")) {
            // With no places the arrows do nothing, which also keeps the index arithmetic away
            // from a count of 0.
            if (locations.size() > 0)
                showNextPage(context, remoteViews);
        }
        if (intent.getAction().equals("tohsoft.com.widgetsexample.intent.action.ACTION_PREVIEW")) {
            if (locations.size() > 0) {
                showPreviousPage(context, remoteViews);
            }
        }
        if (intent.getAction().equals("tohsoft.com.widgetsexample.intent.action.ACTION_REFRESH")) {
            // The animated icon is pushed at once, before the request. onSuccess or resetWidget
            // later swaps it back, and resetWidget can run on this path because isUpdating stays
            // false outside onUpdate.
            remoteViews.setImageViewResource(R.id.iv_refresh, R.drawable.ic_animation_refresh);
            appWidgetManager.updateAppWidget(new ComponentName(context, WidgetsProvider.class), remoteViews);
            reloadCurrent(context);
        }
        if (intent.getAction().equals("tohsoft.com.widgetsexample.intent.action.ACTION_UPDATE")) {
            refreshWidget(context);
        }
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        widgetIds = appWidgetIds;
        // Set before the requests below, so a failed request during this update leaves the freshly
        // built layout in place.
        isUpdating = true;
        for (int appWidgetId : appWidgetIds) {
            loadLocations(context);
            Intent intent = new Intent(context, WidgetService.class);
            intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
            // RemoteViewsService matches adapter intents with filterEquals, which ignores extras.
            // Putting the intent's own URI, id extra included, into its data makes each widget's
            // intent distinct, so each gets its own factory.
            intent.setData(Uri.parse(intent.toUri(Intent.URI_INTENT_SCHEME)));
            remoteViews = new RemoteViews(context.getPackageName(), R.layout.widget_viewpager);
            remoteViews.setRemoteAdapter(R.id.adapter_view_flipper, intent);

            PendingIntent pendingNext = createActionIntent(context, "tohsoft.com.widgetsexample.intent.action.ACTION_NEXT");
            PendingIntent pendingPreview = createActionIntent(context, "tohsoft.com.widgetsexample.intent.action.ACTION_PREVIEW");
            PendingIntent pendingRefresh = createActionIntent(context, "tohsoft.com.widgetsexample.intent.action.ACTION_REFRESH");

            remoteViews.setOnClickPendingIntent(R.id.iv_right, pendingNext);
            remoteViews.setOnClickPendingIntent(R.id.iv_left, pendingPreview);
            remoteViews.setOnClickPendingIntent(R.id.iv_refresh, pendingRefresh);

            Intent configIntent = new Intent(context, Activity_Setting.class);
            configIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            // Using the widget id as the request code gives each instance its own template
            // PendingIntent; rows add their extras through fill-in intents.
            PendingIntent configPendingIntent = PendingIntent.getActivity(context, appWidgetId, configIntent, 0);
            remoteViews.setPendingIntentTemplate(R.id.adapter_view_flipper, configPendingIntent);

            int count = locations.size();
            if (count > 0) {
                // Each update starts over at the first place, and each instance in the loop sends
                // its own request for it.
                WeatherBus.currentIndex = 0;
                loadLocation(context, 0);
                remoteViews.setViewVisibility(R.id.rl_widgets, View.VISIBLE);
                remoteViews.setViewVisibility(R.id.rl_no_location_widget, View.GONE);
            } else {
                remoteViews.setViewVisibility(R.id.rl_widgets, View.GONE);
                remoteViews.setViewVisibility(R.id.rl_no_location_widget, View.VISIBLE);
                // This path always uses the 24-hour "H:mm", whatever the time-format setting.
                SimpleDateFormat sdfTime = new SimpleDateFormat("H:mm");
                String currentTime = sdfTime.format(Calendar.getInstance().getTime());
                SimpleDateFormat sdfDate = new SimpleDateFormat("dd-MM-yyyy");
                String currentDate = sdfDate.format(Calendar.getInstance().getTime());
                remoteViews.setTextViewText(R.id.tv_day_widgets_no_location, currentDate);
                remoteViews.setTextViewText(R.id.tv_date_time_widgets_no_location,currentTime);
            }
            if(count > 1){
                remoteViews.setViewVisibility(R.id.iv_left, View.VISIBLE);
                remoteViews.setViewVisibility(R.id.iv_right, View.VISIBLE);
            }else{
                remoteViews.setViewVisibility(R.id.iv_left, View.GONE);
                remoteViews.setViewVisibility(R.id.iv_right, View.GONE);
            }
            remoteViews.setViewVisibility(R.id.iv_refresh, View.VISIBLE);
            remoteViews.setImageViewResource(R.id.iv_refresh, R.drawable.ic_refresh);
            // Updating by id replaces only this instance's views.
            appWidgetManager.updateAppWidget(appWidgetId, remoteViews);
        }
        super.onUpdate(context, appWidgetManager, appWidgetIds);
    }

    /**
     * Captures the generic SavedPlace type for Gson when SettingsStore.loadObject reads the saved
     * place.
     */
    class ProviderLocationTypeToken extends com.google.gson.reflect.TypeToken<SavedPlace> {
    }
}
