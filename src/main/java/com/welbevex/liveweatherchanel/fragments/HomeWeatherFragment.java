/*
 * Shows the weather for one saved place: it picks a cached result or a network fetch, then fills a
 * screen of text views and two forecast lists from the parsed data. updateLocation starts the
 * work. A cache hit under 30 minutes old goes straight to showWeather. Otherwise fetchWeather
 * sends a request whose reply reaches onSuccess, which parses it, stores it in WeatherCache under
 * the place's query and then calls showWeather. The last shown current conditions, day forecast
 * and timezone stay in fields, so the unit, time-format and minute-tick handlers can redraw
 * without a new request. Scroll and touch listeners decide when the swipe-to-refresh layout may
 * take a drag.
 */
package com.welbevex.liveweatherchanel.fragments;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.welbevex.liveweatherchanel.R;
import com.welbevex.liveweatherchanel.adapter.DailyForecastAdapter;
import com.welbevex.liveweatherchanel.adapter.HourlyForecastAdapter;
import com.welbevex.liveweatherchanel.model.CachedWeather;
import com.welbevex.liveweatherchanel.model.place.SavedPlace;
import com.welbevex.liveweatherchanel.model.weather.CurrentConditions;
import com.welbevex.liveweatherchanel.model.weather.HourlyForecast;
import com.welbevex.liveweatherchanel.model.weather.HourlyForecast2;
import com.welbevex.liveweatherchanel.model.weather.WeatherData;
import com.welbevex.liveweatherchanel.network.RequestType;
import com.welbevex.liveweatherchanel.network.WeatherRequester;
import com.welbevex.liveweatherchanel.storage.SettingsStore;
import com.welbevex.liveweatherchanel.storage.WeatherCache;
import com.welbevex.liveweatherchanel.storage.WeatherStore;
import com.welbevex.liveweatherchanel.util.AppUtils;
import com.welbevex.liveweatherchanel.util.Logger;
import com.welbevex.liveweatherchanel.util2.WeatherUtils;
import com.welbevex.liveweatherchanel.weather.ItemClickListener;
import com.welbevex.liveweatherchanel.weather.ItemTouchListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.NativeExpressAdView;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * Serves as its own refresh, click, item-touch and item-click listener, so the adapters and views
 * built here report back into this class.
 */
public class HomeWeatherFragment extends WeatherFragment implements SwipeRefreshLayout.OnRefreshListener, View.OnClickListener, ItemTouchListener, ItemClickListener {

    /**
     * Static, so one list is shared by every instance and outlives each fragment. Entries are
     * added by addPendingLocations and removed only on a cache hit in updateLocation.
     */
    private static List<String> pendingLocations = new ArrayList<>();
    private View rootView;
    private SwipeRefreshLayout refreshLayout;

    private WeatherRequester weatherClient;

    private TextView dateText;
    private TextView hourText;
    private TextView temperatureText;
    private TextView temperatureUnitText;
    private TextView maxTempText;
    private TextView minTempText;
    private TextView summaryText;
    private TextView humidityText;
    private TextView precipitationText;
    private TextView willHomeText;
    private TextView sunriseText;
    private TextView dewPointText;
    private TextView cloudCoverText;
    private TextView pressureText;
    private TextView sunsetText;
    private TextView speedUnitText;
    private TextView windSpeedText;
    private TextView windText;
    private TextView timeTypeText;

    private RecyclerView hourlyRecycler;
    private HourlyForecastAdapter hourlyAdapter;
    private DailyForecastAdapter dailyAdapter;
    /**
     * Filled from getHourly() in showWeather; element 0 supplies today's min/max and the sunrise
     * and sunset texts, and the "more days" screen gets the whole list.
     */
    private ArrayList<HourlyForecast> dailyForecasts = new ArrayList<>();
    /**
     * Filled from getDaily() in showWeather and passed to the hourly adapter and the hourly detail
     * screen.
     */
    private ArrayList<HourlyForecast2> hourlyForecasts = new ArrayList<>();
    private String timezone;
    /**
     * Starts as an empty object, so a unit change before the first showWeather redraws from that
     * empty object.
     */
    private HourlyForecast todayForecast = new HourlyForecast();
    private long lastUpdateTime = 0;
    private SavedPlace address = new SavedPlace();
    private CurrentConditions currentWeather = new CurrentConditions();
    /**
     * Set by updateLocation; when true, each showWeather also writes the data to SettingsStore.
     */
    private boolean saveToCache;
    private ProgressDialog progressDialog;
    /**
     * Registered in onCreateView and unregistered in onDestroy; each tick only redraws the clock
     * text.
     */
    private BroadcastReceiver timeTickReceiver = new TimeTickReceiver();
    private RecyclerView dailyRecycler;
    private ScrollView weatherScroll;
    private ScrollView adsScroll;
    private WeatherData weatherData = new WeatherData();

    private LinearLayout clickLocationLayout, weatherLayout;
    private RelativeLayout adsLayout;
    private ImageView precipTypeImage, weatherImage;
    private AdView adView;


    /**
     * Arguments go in a Bundle so they survive the fragment being re-created; onCreateView reads
     * back "Address", and the place must therefore be Serializable.
     */
    public static HomeWeatherFragment newInstance(SavedPlace address, boolean isMyLocation) {
        HomeWeatherFragment fragment = new HomeWeatherFragment();
        Bundle args = new Bundle();
        args.putBoolean("Load", isMyLocation);
        args.putSerializable("Address", address);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Appends in the order given and keeps duplicates; List.remove in updateLocation drops only
     * one copy per hit. A call with no arguments adds nothing.
     */
    public static void addPendingLocations(String... locations) {
        for (String location : locations) {
            pendingLocations.add(location);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager attaches the returned view itself.
        rootView = inflater.inflate(R.layout.fragment_home, container, false);

        LinearLayout layout = rootView.findViewById(R.id.ll_fb_native);
        NativeExpressAdView nativeAdView = new NativeExpressAdView(getContext());
        // full width, 150 high
        nativeAdView.setAdSize(new AdSize(-1, 150));
        layout.addView(nativeAdView);

        // Must run before anything below that touches a view field, and before any callback that
        // uses refreshLayout.
        bindViews();

        List<SavedPlace> places = WeatherStore.getWeatherList(getContext());
        // The title shows when there is no stored list or it has at most three places; with four
        // or more it is hidden. updateLocation repeats the same rule.
        if (places == null || places.size() <= 3) {
            mainActivity.getTitleText().setVisibility(View.VISIBLE);
        } else {
            mainActivity.getTitleText().setVisibility(View.GONE);
        }
        // Replaces the empty placeholder place. A fragment built without newInstance has no
        // arguments, and getArguments() then returns null.
        address = (SavedPlace) getArguments().getSerializable("Address");
        // Built once per view; fetchWeather sends through it and both callbacks clear its loading
        // flag.
        weatherClient = new WeatherRequester(this);
        // TIME_TICK arrives once a minute and only reaches receivers registered in code, so the
        // clock must be registered here. It is unregistered in onDestroy(). A second onCreateView on the
        // same instance registers the same receiver again.
        getContext().registerReceiver(timeTickReceiver, new IntentFilter(Intent.ACTION_TIME_TICK));

        adView = rootView.findViewById(R.id.ad_view);
        // Ad loading sits in its own try so a failure there only prints a trace and the weather
        // view is still returned.
        try {
            loadAd();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return rootView;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        super.onErrorResponse(error);
        hideProgressDialog();
        mainActivity.setBackgroundId(R.drawable.bg1);
        refreshLayout.setRefreshing(false);
    }

    @Override
    public void onError(RequestType requestType, int statusCode, String statusDescription) {
        hideProgressDialog();
        WeatherUtils.dismissProgressDialog();
        refreshLayout.setRefreshing(false);
        Log.e(getClass().getSimpleName(), "onError: " + address.getQuery());

        if (requestType.equals(RequestType.WEATHER_REQUEST)) {
            weatherClient.setLoading(false);
            mainActivity.setLocationClickable(true);
            // Status -101 leaves the current background in place; any other status resets it to
            // bg1.
            if (statusCode != -101)
                mainActivity.setBackgroundId(R.drawable.bg1);
            refreshLayout.setRefreshing(false);
            // An empty description shows no toast. A null description would throw at isEmpty.
            if (!statusDescription.isEmpty())
                showToast(statusDescription);
        }

        super.onError(requestType, statusCode, statusDescription);
    }

    @Override
    public void onSuccess(RequestType requestType, String contents) {
        Log.e(getClass().getSimpleName(), "onSuccess: " + address.getQuery());
        hideProgressDialog();
        WeatherUtils.dismissProgressDialog();
        refreshLayout.setRefreshing(false);
        if (requestType.equals(RequestType.WEATHER_REQUEST)) {
            weatherClient.setLoading(false);
            weatherData = WeatherUtils.parseForecast(contents);
            if (weatherData != null) {
                weatherData.setCityName(address.getQuery());
                // lastUpdated is the value fetchWeather later sends with the next request.
                weatherData.setLastUpdated(System.currentTimeMillis());
                CachedWeather cachedWeather = new CachedWeather();
                cachedWeather.setWeather(weatherData);
                // The cache timestamp, not lastUpdated, is what updateLocation compares against
                // its 30-minute limit. Both read the clock separately, so they can differ by a few
                // milliseconds.
                cachedWeather.setTimestamp(System.currentTimeMillis());
                cachedWeather.setCityName(address.getQuery());
                // Keyed by the query string, so two places with the same query share one cache
                // entry.
                WeatherCache.getInstance().put(address.getQuery(), cachedWeather);
                showWeather(weatherData);
            }
            refreshLayout.setRefreshing(false);
            mainActivity.setLocationClickable(true);
        }
        super.onSuccess(requestType, contents);
    }


    /**
     * Looks up every view once and wires the refresh, click and scroll listeners. Listeners added
     * here stay until showWeather replaces the touch listener.
     */
    public void bindViews() {
        clickLocationLayout = rootView.findViewById(R.id.ll_click_location);
        clickLocationLayout.setOnClickListener(new OpenLocationListener());
        weatherLayout = rootView.findViewById(R.id.ll_home_weather);
        adsLayout = rootView.findViewById(R.id.ll_adsview);
        weatherLayout.setVisibility(View.VISIBLE);
        refreshLayout = rootView.findViewById(R.id.swipe_refresh_layout);
        refreshLayout.setOnRefreshListener(this);
        refreshLayout.setColorSchemeResources(R.color.red_strip);
        weatherScroll = rootView.findViewById(R.id.scrollWeather);
        adsScroll = rootView.findViewById(R.id.scroll_page_ads);

        assert (mainActivity != null);
        timeTypeText = rootView.findViewById(R.id.tv_type_time);
        dateText = rootView.findViewById(R.id.tvDate);
        hourText = rootView.findViewById(R.id.tvHour);
        temperatureText = rootView.findViewById(R.id.tvTemperature);
        temperatureUnitText = rootView.findViewById(R.id.tvTypeTemperature);
        maxTempText = rootView.findViewById(R.id.tvMaxTemperature);
        minTempText = rootView.findViewById(R.id.tvMinTemperature);
        windSpeedText = rootView.findViewById(R.id.tvWindSpeed);
        windText = rootView.findViewById(R.id.tvWind);
        speedUnitText = rootView.findViewById(R.id.tvSpeed);
        summaryText = rootView.findViewById(R.id.tvSummary);
        precipTypeImage = rootView.findViewById(R.id.ivPrecipType);
        humidityText = rootView.findViewById(R.id.tvHumidity);
        precipitationText = rootView.findViewById(R.id.tvPrecipitation);
        willHomeText = rootView.findViewById(R.id.tvWillHome);
        sunriseText = rootView.findViewById(R.id.tvSunrise);
        dewPointText = rootView.findViewById(R.id.tvDewPoint);
        cloudCoverText = rootView.findViewById(R.id.tvCloudCover);
        pressureText = rootView.findViewById(R.id.tvPressure);
        sunsetText = rootView.findViewById(R.id.tvSunset);
        weatherImage = rootView.findViewById(R.id.ivWeatherHome);
        dailyRecycler = rootView.findViewById(R.id.rvDay);
        hourlyRecycler = rootView.findViewById(R.id.rvHour);

        TextView textViewDay = rootView.findViewById(R.id.llMoreDay);
        TextView textViewHour = rootView.findViewById(R.id.llMoreHour);

        textViewHour.setOnClickListener(this);
        textViewDay.setOnClickListener(this);
        // onClick(View) only reacts to the two "more" ids, so taps that reach the recyclers
        // themselves fall through its switch and do nothing.
        hourlyRecycler.setOnClickListener(this);
        dailyRecycler.setOnClickListener(this);

        // Starts the scroll at the top so pull-to-refresh is possible at once; the scroll listener
        // below then enables refresh only while scrollY is 0.
        weatherScroll.fullScroll(ScrollView.FOCUS_UP);
        weatherScroll.setOnTouchListener(new ResetInterceptOnTouchListener());
        weatherScroll.getViewTreeObserver().addOnScrollChangedListener(new RefreshEnabledListener());
    }

    @Override
    public void onItemTouch(View view, int position) {
        switch (view.getId()) {
            case R.id.ll_hour:
                mainActivity.getPager().requestDisallowInterceptTouchEvent(true);
                break;
        }
    }

    /**
     * Switches the fragment to a new place and chooses between the ads page, cached data and a
     * fetch. saveToCache is kept for the next showWeather, whether that comes from the cache here
     * or later from onSuccess.
     */
    public void updateLocation(SavedPlace newAddress, boolean saveToCache) {
        address = newAddress;
        this.saveToCache = saveToCache;
        boolean favorite = address.isFavorite();
        assert (mainActivity != null);

        List<SavedPlace> places = WeatherStore.getWeatherList(getContext());
        if (places == null || places.size() <= 3) {
            mainActivity.getTitleText().setVisibility(View.VISIBLE);
        } else {
            mainActivity.getTitleText().setVisibility(View.GONE);
        }
        // The title is set before the favorite check, so favorites also get their name in the
        // toolbar.
        mainActivity.setToolbarTitle(address.getQuery());

        // Places flagged by isFavorite() show the ads page in place of weather, and no cache lookup or
        // network fetch happens for them.
        if (favorite) {
            weatherLayout.setVisibility(View.GONE);
            adsLayout.setVisibility(View.VISIBLE);
            adsScroll.fullScroll(ScrollView.FOCUS_UP);
            return;
        }

        weatherLayout.setVisibility(View.VISIBLE);
        adsLayout.setVisibility(View.GONE);
        weatherScroll.fullScroll(ScrollView.FOCUS_UP);

        // A failing cache lookup is swallowed and counts as a miss, which leads to a fetch.
        CachedWeather cachedWeather = null;
        try {
            cachedWeather = WeatherCache.getInstance().get(address.getQuery());
        } catch (Exception e) {
        }
        lastUpdateTime = System.currentTimeMillis();
        // Example: cached at 10:00:00 and checked at 10:20:00 gives 1,200,000 ms, so the cache is
        // used. At 10:31:00 it gives 1,860,000 ms, so a fetch happens. At exactly 30 minutes the
        // strict comparison still uses the cache.
        long timeDiff = lastUpdateTime - (cachedWeather != null ? cachedWeather.getTimestamp() : 0);

        if (cachedWeather == null) {
            fetchWeather();
        } else if (timeDiff > 1800000L) {
            // cached data is older than 30 minutes
            fetchWeather();
        } else {
            // showWeather sets the same background again from the same icon code; this call only
            // sets it before the rest of the screen is drawn.
            mainActivity.setBackgroundId(WeatherUtils.getBackgroundRes(cachedWeather.getWeather().getCurrent().getIconCode()));
            showWeather(cachedWeather.getWeather());
            // The pending entry is cleared only on this cache path, and only one copy per hit.
            if (pendingLocations.contains(address.getQuery()))
                pendingLocations.remove(address.getQuery());
        }
    }

    private void loadAd() {
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);
    }

    /**
     * Sends one weather request for the current place's coordinates, or stops the refresh spinner
     * when it cannot. The reply arrives in onSuccess or onError.
     */
    private void fetchWeather() {
        // Without a place, its coordinate holder or the inner coordinates, nothing is requested,
        // and a spinner started by onRefresh stops.
        if (address == null || address.getLocation() == null || address.getLocation().getCoordinates() == null) {
            refreshLayout.setRefreshing(false);
            return;
        }

        // The request takes longitude before latitude; swapping these would ask for a different
        // point.
        double lat = address.getLocation().getCoordinates().getLatitude();
        double lng = address.getLocation().getCoordinates().getLongitude();
        try {
            if (WeatherUtils.isNetworkConnected(getContext())) {
                // Falls back to 0 when there is no cache entry or any link in the chain is null,
                // because the resulting exception is caught.
                long cachedTimestamp = 0;
                try {
                    CachedWeather cached = WeatherCache.getInstance().get(address.getQuery());
                    cachedTimestamp = cached.getWeather().getLastUpdated();
                } catch (Exception e) {
                }
                // This dialog belongs to WeatherUtils; both callbacks close it with
                // WeatherUtils.dismissProgressDialog.
                WeatherUtils.showProgressDialog(getContext(), getContext().getString(R.string.alert_loading_data));
                weatherClient.requestWeatherThrottledFiveMin(lng, lat, cachedTimestamp);
            } else {
                // Offline: default background, spinner off and a toast; no request is sent.
                mainActivity.setBackgroundId(R.drawable.bg1);
                refreshLayout.setRefreshing(false);
                AppUtils.showToast(getContext(), getContext().getString(R.string.network));
            }
        } catch (Exception e) {
        }

    }

    /**
     * Draws one WeatherData onto every field of the screen, rebuilds both list adapters and resets
     * the scroll listeners. It also keeps currentWeather, timezone and both lists in fields for
     * the change handlers. Both scroll views return to the top first.
     */
    private void showWeather(WeatherData weatherData) {
        if (saveToCache) {
            SettingsStore.saveObject(weatherData, "KEY_ADD_DATABASE_WEATHER", getContext());
        }
        weatherScroll.fullScroll(ScrollView.FOCUS_UP);
        adsScroll.fullScroll(ScrollView.FOCUS_UP);

        // Kept in fields so the unit, time-format and tick handlers can redraw without the
        // WeatherData object.
        currentWeather = weatherData.getCurrent();
        timezone = weatherData.getTimezone();

        // Today's date, rendered in the place's timezone.
        dateText.setText(WeatherUtils.formatFullDate(System.currentTimeMillis(), timezone));
        // updateTimeText further down overwrites this with the current clock time, unless
        // formatting throws before its setText.
        hourText.setText(WeatherUtils.formatTime(currentWeather.getObservedAt(), timezone));
        summaryText.setText(WeatherUtils.getWeatherText(currentWeather.getDescription(), getContext()));

        // Each list is taken as delivered, with no copy.
        hourlyForecasts = weatherData.getDaily().getList();
        dailyForecasts = weatherData.getHourly().getList();

        // An empty day list throws IndexOutOfBoundsException here and stops the rest of the
        // drawing.
        todayForecast = dailyForecasts.get(0);
        // In 12-hour mode the value from getAmPmInTimeZone() is added after the time from formatTime12h(), for both sunrise
        // and sunset.
        if (isTimeFormatSettingOn()) {
            // Sunrise uses getTimestamp() of the first entry and sunset uses its getSunrise().
            // onTimeFormatChanged reads the same two values.
            String sunriseTime = WeatherUtils.getAmPmInTimeZone(dailyForecasts.get(0).getTimestamp(), timezone);
            String sunsetTime = WeatherUtils.getAmPmInTimeZone(dailyForecasts.get(0).getSunrise(), timezone);
            sunriseText.setText(WeatherUtils.formatTime12h(weatherData.getHourly().getList().get(0).getTimestamp(), timezone) + " " + sunriseTime);
            sunsetText.setText(WeatherUtils.formatTime12h(weatherData.getHourly().getList().get(0).getSunrise(), timezone) + " " + sunsetTime);

        } else {
            sunriseText.setText("" + WeatherUtils.formatTime(weatherData.getHourly().getList().get(0).getTimestamp(), timezone));
            sunsetText.setText("" + WeatherUtils.formatTime(weatherData.getHourly().getList().get(0).getSunrise(), timezone));
        }

        updateTimeText();
        // When the setting is on, values are shown as delivered with an "F" label. When it is off,
        // each value goes through fahrenheitToCelsius before rounding.
        if (isTemperatureSettingOn()) {
            temperatureText.setText("" + Math.round(currentWeather.getFeelsLike()));
            minTempText.setText("" + Math.round(todayForecast.getRainChance()));
            maxTempText.setText("" + Math.round(todayForecast.getCloudCover()));
            temperatureUnitText.setText("F");
        } else {
            // single-digit positive temperatures get a leading zero
            if (Math.round(WeatherUtils.fahrenheitToCelsius(currentWeather.getFeelsLike())) < 10 & Math.round(WeatherUtils.fahrenheitToCelsius(currentWeather.getFeelsLike())) > 0) {
                temperatureText.setText("0"+ Math.round(WeatherUtils.fahrenheitToCelsius(currentWeather.getFeelsLike())));
            }else
                temperatureText.setText("" + Math.round(WeatherUtils.fahrenheitToCelsius(currentWeather.getFeelsLike())));

            minTempText.setText("" + Math.round(WeatherUtils.fahrenheitToCelsius(todayForecast.getRainChance())));
            maxTempText.setText("" + Math.round(WeatherUtils.fahrenheitToCelsius(todayForecast.getCloudCover())));
            temperatureUnitText.setText("C");
        }

        // Kilometres are converted from the delivered value; miles show it unchanged. Both are
        // rounded to whole numbers.
        if (isDistanceSettingOn()) {
            windSpeedText.setText("" + Math.round(WeatherUtils.milesToKilometers(currentWeather.getUvIndex())));
            speedUnitText.setText(R.string.distance_km);
        } else {
            windSpeedText.setText("" + Math.round(currentWeather.getUvIndex()));
            speedUnitText.setText(R.string.distance_mi);
        }

        // A fraction becomes a whole percent: 0.634 × 100 = 63.4, which rounds to 63%.
        cloudCoverText.setText((Math.round(currentWeather.getWindSpeed() * 100)) + "%");
        weatherImage.setImageResource(WeatherUtils.getMaxIcon(currentWeather.getIconCode()));
        humidityText.setText((Math.round(currentWeather.getPressure() * 100)) + "%");
        pressureText.setText(Math.round(currentWeather.getVisibility()) + " mbar");

        if (isTemperatureSettingOn()) {
            willHomeText.setText("" + Math.round(currentWeather.getTemperature()));
            dewPointText.setText("" + Math.round(currentWeather.getWindDegree()));
        } else {
            willHomeText.setText("" + Math.round(WeatherUtils.fahrenheitToCelsius(currentWeather.getTemperature())));
            dewPointText.setText("" + Math.round(WeatherUtils.fahrenheitToCelsius(currentWeather.getWindDegree())));
        }

        if (isDistanceSettingOn()) {
            // The pattern keeps up to six decimals and drops trailing zeros, so 2.5 mm shows as
            // "2.5" and 3.0 as "3". The separator follows the default locale. The inch branch
            // prints the raw double, for example "0.1 in".
            precipitationText.setText(String.valueOf(new DecimalFormat("#.######").format(WeatherUtils.inchesToMillimeters(currentWeather.getHumidity())) + " mm"));
        } else {
            precipitationText.setText(currentWeather.getHumidity() + " in");
        }

        // New adapters are built on every call so they pick up the current unit and time settings.
        // The fragment is passed twice, matching its item-touch and item-click interfaces.
        hourlyAdapter = new HourlyForecastAdapter(getContext(), hourlyForecasts, timezone, isTemperatureSettingOn(), isTimeFormatSettingOn(), this, this);

        hourlyRecycler.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
        hourlyRecycler.setItemAnimator(new DefaultItemAnimator());
        hourlyRecycler.setAdapter(hourlyAdapter);
        hourlyAdapter.notifyDataSetChanged();

        dailyAdapter = new DailyForecastAdapter(getContext(), dailyForecasts, timezone, isTemperatureSettingOn(), this, this);
        dailyRecycler.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
        dailyRecycler.setItemAnimator(new DefaultItemAnimator());
        // With nested scrolling off, the vertical day list moves with the outer ScrollView and
        // does not scroll by itself. The 600-pixel minimum height applies only from API 23.
        dailyRecycler.setNestedScrollingEnabled(false);
        if(android.os.Build.VERSION.SDK_INT>=android.os.Build.VERSION_CODES.M)
        dailyRecycler.setMinimumHeight(600);
        dailyRecycler.setAdapter(dailyAdapter);
        dailyAdapter.notifyDataSetChanged();

        windText.setText(WeatherUtils.getWindDirection(currentWeather.getRainVolume(), getContext()));
        precipTypeImage.setImageResource(WeatherUtils.getMaxIcon(currentWeather.getIconCode()));
        mainActivity.setBackgroundId(WeatherUtils.getBackgroundRes(currentWeather.getIconCode()));

        // A View holds one touch listener, so the second call replaces the first. From then on,
        // every touch on the scroll view asks the refresh layout not to intercept.
        weatherScroll.setOnTouchListener(new AllowInterceptOnTouchListener());
        weatherScroll.setOnTouchListener(new DisallowInterceptOnTouchListener());
        // Each showWeather adds one more scroll listener next to the one from bindViews. All of
        // them apply the same rule: refresh is enabled only at scrollY 0.
        weatherScroll.getViewTreeObserver().addOnScrollChangedListener(new RefreshOnScrollListener());

    }

    /**
     * Redraws the clock for the place's timezone. The 12-hour mode uses "hh:mm" plus a visible "a"
     * marker; the 24-hour mode uses "HH:mm" and hides the marker. It runs from showWeather, from
     * onTimeFormatChanged and once a minute from the tick receiver. Failures, such as before any
     * timezone is known, are only logged.
     */
    private void updateTimeText() {
        try {
            if (isTimeFormatSettingOn()) {
                hourText.setText(WeatherUtils.formatCurrentTime(timezone, "hh:mm"));
                timeTypeText.setText(WeatherUtils.formatCurrentTime(timezone, "a"));
                timeTypeText.setVisibility(View.VISIBLE);
            } else {
                hourText.setText(WeatherUtils.formatCurrentTime(timezone, "HH:mm"));
                timeTypeText.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    /**
     * Nulls the field after dismissing, so repeated calls do nothing; errors from dismiss are
     * printed and ignored.
     */
    private void hideProgressDialog() {
        if (progressDialog != null) {
            try {
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                progressDialog = null;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onTemperatureUnitChanged() {
        super.onTemperatureUnitChanged();
        if (isTemperatureSettingOn()) {
            willHomeText.setText("" + Math.round(currentWeather.getTemperature()));
            dewPointText.setText("" + Math.round(currentWeather.getWindDegree()));
            temperatureText.setText("" + Math.round(currentWeather.getFeelsLike()));
            minTempText.setText("" + Math.round(todayForecast.getRainChance()));
            maxTempText.setText("" + Math.round(todayForecast.getCloudCover()));
            temperatureUnitText.setText("F");
        } else {
            willHomeText.setText("" + Math.round(WeatherUtils.fahrenheitToCelsius(currentWeather.getTemperature())));
            dewPointText.setText("" + Math.round(WeatherUtils.fahrenheitToCelsius(currentWeather.getWindDegree())));
            minTempText.setText("" + Math.round(WeatherUtils.fahrenheitToCelsius(todayForecast.getRainChance())));
            maxTempText.setText("" + Math.round(WeatherUtils.fahrenheitToCelsius(todayForecast.getCloudCover())));
            temperatureUnitText.setText("C");
            if (Math.round(WeatherUtils.fahrenheitToCelsius(currentWeather.getFeelsLike())) < 10 & Math.round(WeatherUtils.fahrenheitToCelsius(currentWeather.getFeelsLike())) > 0) {
                temperatureText.setText("0" + Math.round(WeatherUtils.fahrenheitToCelsius(currentWeather.getFeelsLike())));
            } else
                temperatureText.setText("" + Math.round(WeatherUtils.fahrenheitToCelsius(currentWeather.getFeelsLike())));
        }

        hourlyAdapter = new HourlyForecastAdapter(getContext(), hourlyForecasts, timezone, isTemperatureSettingOn(), isTimeFormatSettingOn(), this, this);
        dailyAdapter = new DailyForecastAdapter(getContext(), dailyForecasts, timezone, isTemperatureSettingOn(), this, this);
        hourlyRecycler.setAdapter(hourlyAdapter);
        dailyRecycler.setAdapter(dailyAdapter);
        hourlyAdapter.notifyDataSetChanged();
        dailyAdapter.notifyDataSetChanged();
    }

    @Override
    public void onDistanceUnitChanged() {
        super.onDistanceUnitChanged();
        if (isDistanceSettingOn()) {
            precipitationText.setText(String.valueOf(new DecimalFormat("#.######").format(WeatherUtils.inchesToMillimeters(currentWeather.getHumidity())) + " mm"));
            windSpeedText.setText(String.valueOf(Math.round(WeatherUtils.milesToKilometers(currentWeather.getUvIndex()))));
            speedUnitText.setText(R.string.distance_km);
        } else {
            precipitationText.setText(currentWeather.getHumidity() + " in");
            windSpeedText.setText(String.valueOf(Math.round(currentWeather.getUvIndex())));
            speedUnitText.setText(R.string.distance_mi);
        }
    }


    @Override
    public void onTimeFormatChanged() {
        super.onTimeFormatChanged();
        if (timezone != null) {
            if (isTimeFormatSettingOn()) {
                String sunriseTime = WeatherUtils.getAmPmInTimeZone(dailyForecasts.get(0).getTimestamp(), timezone);
                String sunsetTime = WeatherUtils.getAmPmInTimeZone(dailyForecasts.get(0).getSunrise(), timezone);
                sunriseText.setText(WeatherUtils.formatTime12h(dailyForecasts.get(0).getTimestamp(), timezone) + " " + sunriseTime);
                sunsetText.setText(WeatherUtils.formatTime12h(dailyForecasts.get(0).getSunrise(), timezone) + " " + sunsetTime);
            } else {
                sunriseText.setText("" + WeatherUtils.formatTime(dailyForecasts.get(0).getTimestamp(), timezone));
                sunsetText.setText("" + WeatherUtils.formatTime(dailyForecasts.get(0).getSunrise(), timezone));
            }
            updateTimeText();
            hourlyAdapter = new HourlyForecastAdapter(getContext(), hourlyForecasts, timezone, isTemperatureSettingOn(), isTimeFormatSettingOn(), this, this);
            hourlyRecycler.setAdapter(hourlyAdapter);
            hourlyAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onStopUpdates() {
        super.onStopUpdates();
    }

    @Override
    public void onRefresh() {
        // Refreshing stays on until onSuccess, onError or onNetworkError turns it off, or until
        // fetchWeather finds no coordinates or no network.
        refreshLayout.setRefreshing(true);
        fetchWeather();
        mainActivity.setLocationClickable(true);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.llMoreDay:
                if (dailyForecasts.size() == 0)
                    return;
                mainActivity.listFragment = new DailyWeatherFragment();
                Bundle dayArgs = new Bundle();
                // The ArrayList is stored as Serializable, so the detail screen reads back the
                // same element types.
                dayArgs.putSerializable("KEY_DAY", dailyForecasts);
                dayArgs.putString("KEY_TIMEZONE", timezone);
                mainActivity.listFragment.setArguments(dayArgs);
                mainActivity.setLocationLayoutClickable(true);
                // The drawer is locked closed while a detail screen is shown, through the static
                // layout held by NavigationDrawerFragment.
                NavigationDrawerFragment.drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
                mainActivity.showFragment(mainActivity.listFragment, true);
                break;
            case R.id.llMoreHour:
                if (hourlyForecasts.size() == 0)
                    return;
                mainActivity.detailFragment = new HourlyWeatherFragment();
                Bundle args = new Bundle();
                args.putSerializable("KEY_HOURLY", hourlyForecasts);
                args.putString("KEY_TIMEZONE", timezone);
                mainActivity.detailFragment.setArguments(args);
                mainActivity.setLocationLayoutClickable(true);
                NavigationDrawerFragment.drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
                mainActivity.showFragment(mainActivity.detailFragment, true);
                break;

        }

    }

    @Override
    public void onClick(View view, boolean mute) {
        switch (view.getId()) {
            case R.id.ll_hour:
                mainActivity.detailFragment = new HourlyWeatherFragment();
                Bundle args = new Bundle();
                args.putSerializable("KEY_HOURLY", hourlyForecasts);
                args.putString("KEY_TIMEZONE", timezone);
                mainActivity.detailFragment.setArguments(args);
                mainActivity.setLocationLayoutClickable(true);
                NavigationDrawerFragment.drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
                mainActivity.showFragment(mainActivity.detailFragment, true);
                break;
        }
    }

    @Override
    public void onDestroy() {
        try {
            getContext().unregisterReceiver(timeTickReceiver);
        } catch (Exception e) {
            Logger.logException(e);
        }
        super.onDestroy();
    }

    /**
     * Tapping the location strip hands control to the activity's openMyLocation.
     */
    class OpenLocationListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            mainActivity.openMyLocation();
        }
    }


    /**
     * Returning false lets the ScrollView still handle the touch; the listener only lets the
     * refresh layout intercept again.
     */
    class ResetInterceptOnTouchListener implements View.OnTouchListener {

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            refreshLayout.requestDisallowInterceptTouchEvent(false);
            return false;
        }
    }

    /**
     * Pull-to-refresh works only with the scroll at the very top: scrollY 0 enables it and even 1
     * pixel down disables it.
     */
    class RefreshEnabledListener implements ViewTreeObserver.OnScrollChangedListener {

        @Override
        public void onScrollChanged() {
            if (weatherScroll.getScrollY() == 0) {
                refreshLayout.setEnabled(true);
            } else {
                refreshLayout.setEnabled(false);
            }
        }
    }


    /**
     * Same effect as ResetInterceptOnTouchListener. It is installed by showWeather and at once
     * replaced by the next listener.
     */
    class AllowInterceptOnTouchListener implements View.OnTouchListener {

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            refreshLayout.requestDisallowInterceptTouchEvent(false);
            return false;
        }
    }

    /**
     * Returns false so scrolling still works, but the refresh layout is asked not to intercept on
     * every touch.
     */
    class DisallowInterceptOnTouchListener implements View.OnTouchListener {

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            refreshLayout.requestDisallowInterceptTouchEvent(true);
            return false;
        }
    }

    /**
     * Same enable-at-top rule as RefreshEnabledListener, with exceptions from the refresh layout
     * printed and ignored.
     */
    class RefreshOnScrollListener implements ViewTreeObserver.OnScrollChangedListener {

        @Override
        public void onScrollChanged() {
            int scrollY = weatherScroll.getScrollY();
            try {
                if (scrollY == 0) {
                    refreshLayout.setEnabled(true);
                } else {
                    refreshLayout.setEnabled(false);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Fires on each minute tick while registered and redraws only the clock; it never refetches
     * weather.
     */
    class TimeTickReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            updateTimeText();
        }
    }
}
