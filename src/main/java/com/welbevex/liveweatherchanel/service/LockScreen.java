/*
 * Runs a full-screen weather overlay drawn over other apps as a lock screen. onCreate inflates the
 * layout and adds two windows once overlay permission is confirmed. It then shows the cached
 * forecast and starts a network refresh, whose result is saved and shown again. The service is its
 * own listener for pager clicks, page touches, unlock requests and weather results. The fields
 * weather, address and adapter hold the state these callbacks share. Any button that closes the
 * screen removes the windows through stopSelf plus a direct onDestroy call.
 */
package com.welbevex.liveweatherchanel.service;

import android.app.Service;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.os.Build;
import android.os.IBinder;
import android.provider.Settings;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.welbevex.liveweatherchanel.MainActivity;
import com.welbevex.liveweatherchanel.R;
import com.welbevex.liveweatherchanel.activities.AppConfig;
import com.welbevex.liveweatherchanel.adapter.LockScreenPagerAdapter;
import com.welbevex.liveweatherchanel.model.place.SavedPlace;
import com.welbevex.liveweatherchanel.model.weather.WeatherData;
import com.welbevex.liveweatherchanel.network.BaseApplication;
import com.welbevex.liveweatherchanel.network.RequestType;
import com.welbevex.liveweatherchanel.network.WeatherCallback;
import com.welbevex.liveweatherchanel.network.WeatherRequester;
import com.welbevex.liveweatherchanel.storage.SettingsStore;
import com.welbevex.liveweatherchanel.storage.WeatherStore;
import com.welbevex.liveweatherchanel.util.Logger;
import com.welbevex.liveweatherchanel.util2.NotificationHelper;
import com.welbevex.liveweatherchanel.util2.WeatherUtils;
import com.welbevex.liveweatherchanel.weather.CirclePageIndicator;
import com.welbevex.liveweatherchanel.weather.ItemTouchListener;
import com.welbevex.liveweatherchanel.weather.UnlockController;
import com.welbevex.liveweatherchanel.weather.kenburnsview.KenBurnsView;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;

/**
 * Every pager and request callback below lands on this one instance, because it implements all the
 * listener interfaces.
 */
public class LockScreen extends Service implements Response.ErrorListener,
        LockScreenPagerAdapter.LockScreenListener, WeatherCallback, ItemTouchListener, UnlockController {

    private Context context;
    /**
     * Forecast on screen. It is loaded from SettingsStore at creation and replaced by each
     * successful LOCK_WEATHER response; its last-update time goes into the next throttled request.
     */
    private WeatherData weather;
    /**
     * rootView is the full-screen lock layout and overlayView is an empty view in a second 0x0
     * window. addOverlayViews adds both and onDestroy removes both.
     */
    private View rootView, overlayView;
    private WindowManager windowManager;
    private SwipeRefreshLayout refreshLayout;
    private KenBurnsView background;
    private CirclePageIndicator indicator;
    private ViewPager viewPager;
    private LockScreenPagerAdapter adapter;
    /**
     * Place chosen by the latest refreshWeather; onSuccess reads its query as the city name of the
     * response.
     */
    private SavedPlace address = new SavedPlace();
    private NotificationHelper helper;

    @Override
    public void onCreate() {
        super.onCreate();
        context = this;

        helper = new NotificationHelper(context);
        overlayView = new View(this);
        windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
        // Inflated before the permission check because addOverlayViews attaches this view to a
        // window.
        rootView = ((LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                .inflate(R.layout.activity_lock_screen, null);
        // A true result means both windows are already attached. False means the overlay settings
        // screen was opened, and control falls through to stopSelf.
        if (checkOverlayPermission()) {
            try {
                // Must run before showWeather and refreshWeather, which both use the views it
                // looks up.
                initViews();
                weather = (WeatherData) SettingsStore.loadObject("KEY_ADD_DATABASE_WEATHER", new WeatherTypeToken().getType(), context);
                // Shows the cached forecast at once, or an empty pager when nothing is cached,
                // before the network refresh replaces it.
                showWeather(weather);
                refreshWeather();
                // API 11 to 13 only offer STATUS_BAR_HIDDEN. From API 14 the layout extends behind
                // the system bars and the navigation bar is hidden.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB && Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                    rootView.setSystemUiVisibility(View.STATUS_BAR_HIDDEN);
                } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                    rootView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                            | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                            | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                            | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                            | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
                }
                // Success path. Reaching any catch below means setup failed part way, and the
                // service then stops itself.
                return;
            } catch (OutOfMemoryError oome) {
                oome.printStackTrace();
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
        stopSelf();
    }

    /**
     * Gives Gson the WeatherData type so the stored forecast can be rebuilt.
     */
    class WeatherTypeToken extends TypeToken<WeatherData> {

    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Builds a new adapter on every call and picks the background from the current conditions'
     * icon code. Any exception, for example missing current conditions, drops to the empty adapter
     * below, so the pager always gets an adapter.
     */
    private void showWeather(WeatherData weather) {

        if (weather != null) {
            try {
                background.setImageResource(WeatherUtils.getBackgroundRes(weather.getCurrent().getIconCode()));
                adapter = new LockScreenPagerAdapter(this, weather, weather.getCityName(), this, this, this, helper, viewPager);
                viewPager.setAdapter(adapter);
                indicator.setViewPager(viewPager);
                return;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // No weather to show (or showing it failed): fall back to an empty pager
        adapter = new LockScreenPagerAdapter(this, null, null, this, this, this, helper, viewPager);
        viewPager.setAdapter(adapter);
        indicator.setViewPager(viewPager);
    }

    /**
     * Looks up the views and sets their fixed behaviour. The indicator radius is 5 dp in pixels,
     * for example 10 px at density 2.0.
     */
    private void initViews() {
        refreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.swipe_refresh_lock_screen);
        viewPager = (ViewPager) rootView.findViewById(R.id.viewpager_lock_screen);
        background = (KenBurnsView) rootView.findViewById(R.id.iv_bg_lock_screen);
        indicator = (CirclePageIndicator) rootView.findViewById(R.id.indicator_lock);
        final float density = getResources().getDisplayMetrics().density;
        indicator.setRadius(5 * density);
        // Pull-to-refresh is off for the user; only refreshWeather and the request callbacks drive
        // the spinner.
        refreshLayout.setEnabled(false);
        refreshLayout.setOnRefreshListener(new RefreshListener());
        // Consumes every touch on the indicator, so it shows the page but cannot change it.
        indicator.setOnTouchListener(new TouchBlocker());

    }

    /**
     * Picks the place to refresh. That is the stored current-location place when that setting is
     * on, else the first saved place, else an empty SavedPlace. A request goes out only if the
     * place has coordinates and the device is online.
     */
    private void refreshWeather() {
        // The spinner is shown before the place lookup. It is cleared by the request callbacks,
        // or here when no request is made.
        refreshLayout.setRefreshing(true);

        Type type = new AddressTypeToken().getType();
        if (SettingsStore.getBoolean("KEY_CURRENT_LOCATION", context)) {
            try {
                address = (SavedPlace) SettingsStore.loadObject("KEY_OBJECT_ADDRESS", type, this);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (WeatherStore.getWeatherList(context) != null && WeatherStore.getWeatherList(context).size() != 0) {
            try {
                address = WeatherStore.getWeatherList(context).get(0);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            try {
                address = new SavedPlace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // A null from loadObject or an empty SavedPlace ends in the else branch, which clears the
        // spinner without a request.
        if (address != null && address.getLocation() != null && address.getLocation().getCoordinates() != null) {

            try {
                double lat = address.getLocation().getCoordinates().getLatitude();
                double lon = address.getLocation().getCoordinates().getLongitude();
                if (WeatherUtils.isNetworkConnected(this)) {
                    // Last-update time of the cached forecast, or 0 when none is cached. It is
                    // handed to the throttled request with the coordinates.
                    long lastUpdated = 0;
                    if (weather != null) {
                        try {
                            lastUpdated = weather.getLastUpdated();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    WeatherRequester requester = new WeatherRequester(RequestType.LOCK_WEATHER, this);
                    // Longitude is passed before latitude.
                    requester.requestWeatherThrottledFiveMin(lon, lat, lastUpdated);
                } else {
                    // Offline means no request is sent, so the spinner is cleared here and the
                    // cached forecast stays on screen.
                    Toast.makeText(this, getString(R.string.network), Toast.LENGTH_LONG).show();
                    refreshLayout.setRefreshing(false);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            refreshLayout.setRefreshing(false);
        }
    }

    @Override
    public void onClick(View view, boolean isLongClick) {
        switch (view.getId()) {
            case R.id.iv_camera_lock:
                // AppConfig.rateAppUrl serves here as a package name. If that process is not
                // running, the package's launch intent is started when one exists.
                if (!WeatherUtils.isProcessRunning(context, AppConfig.rateAppUrl)) {
                    Intent launchIntent = getPackageManager().getLaunchIntentForPackage(AppConfig.rateAppUrl);
                    if (launchIntent != null) {
                        launchIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(launchIntent);//null pointer check in case package name was not found
                    }
                } else {

                    // If that process is running and BaseApplication reports the app as not
                    // active, MainActivity is finished and started again.
                    if (!BaseApplication.isActive()) {
                        MainActivity.getInstance().finish();
                        Intent intent = new Intent(this, MainActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intent);
                    }
                }
                stopSelf();
                onDestroy();
                break;
            case R.id.iv_unlock:
                stopSelf();
                onDestroy();
                break;
            case R.id.iv_share_details_lock:
                stopSelf();
                onDestroy();
                // Teardown comes first, so the overlay window is gone before the share screen
                // opens.
                WeatherUtils.shareApp(context);
                break;
            case R.id.iv_rate_details_lock:
                stopSelf();
                onDestroy();
                openUrl();
                break;
            case R.id.tvDoneLock:
                // Acts only while KEY_LOCK_SCREEN is off: it closes the overlay and sends the
                // unlock broadcast. With the setting on, this button does nothing.
                if (!SettingsStore.getBoolean("KEY_LOCK_SCREEN", context)) {
                    stopSelf();
                    onDestroy();
                    Intent intent = new Intent("com.goldenheavan.liveweatherforecasting.unlock");
                    sendBroadcast(intent);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Opens AppConfig.developerUrl in a viewer. If no activity handles it, AppConfig.rateAppUrl is
     * opened instead, and a failure of that second start is not caught.
     */
    private void openUrl() {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(AppConfig.developerUrl));
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
        } catch (ActivityNotFoundException anf) {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(AppConfig.rateAppUrl));
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
        }
    }

    /**
     * Gives Gson the SavedPlace type for the stored current-location place.
     */
    class AddressTypeToken extends TypeToken<SavedPlace> {

    }

    @Override
    public void onErrorResponse(VolleyError error) {
        refreshLayout.setRefreshing(false);
    }

    @Override
    public void onError(RequestType requestType, int errorCode, String errorResponse) {
        refreshLayout.setRefreshing(false);
    }

    @Override
    public void onSuccess(RequestType requestType, String response) {

        if (requestType.equals(RequestType.LOCK_WEATHER)) {
            try {
                weather = WeatherUtils.parseForecast(response);
                if (weather != null) {
                    try {
                        weather.setLastUpdated(System.currentTimeMillis());
                        // The forecast carries no place name: it is the place refreshWeather asked for.
                        weather.setCityName(address.getQuery());
                        SettingsStore.saveObject(weather, "KEY_ADD_DATABASE_WEATHER", context);
                        showWeather(weather);
                    } catch (Exception e) {
                        e.printStackTrace();

                    }
                }
                // Reached even when parsing yields null, so the spinner stops with the screen
                // unchanged.
                refreshLayout.setRefreshing(false);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns true once both windows are added. Below API 23 overlay drawing is granted at
     * install; from API 23 it needs Settings.canDrawOverlays. Without it, this package's overlay
     * settings page is opened and false is returned. Views are added as a side effect, so this
     * runs once per creation.
     */
    public boolean checkOverlayPermission() {
        boolean permission;
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            addOverlayViews();
            permission = true;
        } else if (Settings.canDrawOverlays(this)) {
            addOverlayViews();
            permission = true;
        } else {
            Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                    Uri.parse("package:" + getPackageName()));
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            permission = false;
        }
        return permission;
    }

    public void addOverlayViews() {
        // This local shadows the field but comes from the same window service, so onDestroy can
        // remove views added through either.
        WindowManager windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);

        // Both windows are translucent.
        int flags = WindowManager.LayoutParams.TYPE_SYSTEM_OVERLAY;
        int dontFocus = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
        int touchFlags = WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL | WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH;
        // First window: a 0x0 system overlay that neither takes focus nor blocks touches outside
        // it.
        WindowManager.LayoutParams params = new WindowManager.LayoutParams(
                0, 0, flags, dontFocus, PixelFormat.TRANSLUCENT);
        windowManager.addView(overlayView, params);
        // Second window: the full-screen lock layout. It is focusable, and its touch flags let
        // outside touches pass through and be reported.
        params = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.TYPE_SYSTEM_ALERT, touchFlags, PixelFormat.TRANSLUCENT);
        this.windowManager.addView(rootView, params);
    }

    /**
     * Calls refreshWeather on a pull gesture. Because initViews disables the layout, users cannot
     * start it by swiping.
     */
    class RefreshListener implements SwipeRefreshLayout.OnRefreshListener {

        @Override
        public void onRefresh() {
            refreshWeather();
        }
    }

    class TouchBlocker implements View.OnTouchListener {

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            return true;
        }
    }

    @Override
    public void onStart(Intent intent, int startId) {
        super.onStart(intent, startId);
    }

    @Override
    public void onPageStartTouch() {
        viewPager.requestDisallowInterceptTouchEvent(true);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            if (rootView != null && windowManager != null) {
                try {
                    windowManager.removeView(rootView);
                    windowManager.removeView(overlayView);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            adapter.unregisterTimeReceiver();
        } catch (Exception e) {
            Logger.logException(e);
        }

    }

    @Override
    public void stopAndDestroy() {
        stopSelf();
        onDestroy();
    }
}
