/*
 * Builds the two pages of a lock screen ViewPager: page 0 shows a live clock, current weather, an
 * hourly strip and an unlock bar, and page 1 shows detailed conditions with a horizontal and a
 * vertical forecast list. Unit choices for temperature, distance and time are read from
 * SettingsStore as "true"/"false" strings each time a page is bound, so a rebuilt page picks up
 * new settings. A minute-tick receiver registered in the constructor refreshes the clock through
 * the hourText and ampmText fields that bindBannerViews sets, and the owner must call
 * unregisterTimeReceiver to release it. The settings dialog opened from page 0 starts or stops the
 * lock screen service and schedules or cancels three daily AlarmService alarms. Sliding the unlock
 * bar hands control to the UnlockController.
 */
package com.welbevex.liveweatherchanel.adapter;

import android.annotation.SuppressLint;
import android.app.AlarmManager;
import android.app.Dialog;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.welbevex.liveweatherchanel.R;
import com.welbevex.liveweatherchanel.service.AlarmService;
import com.welbevex.liveweatherchanel.service.ServiceLockScreen;
import com.welbevex.liveweatherchanel.weather.UnlockBar;
import com.welbevex.liveweatherchanel.weather.WeatherBus;
import com.welbevex.liveweatherchanel.weather.UnlockController;
import com.welbevex.liveweatherchanel.weather.ItemTouchListener;
import com.welbevex.liveweatherchanel.weather.ItemClickListener;
import com.welbevex.liveweatherchanel.weather.events.forecast.ForecastListener;
import com.welbevex.liveweatherchanel.weather.events.alert.AlertListener;
import com.welbevex.liveweatherchanel.weather.events.current.AlertUpdateListener;
import com.welbevex.liveweatherchanel.model.weather.CurrentConditions;
import com.welbevex.liveweatherchanel.model.weather.HourlyForecast;
import com.welbevex.liveweatherchanel.model.weather.HourlyForecast2;
import com.welbevex.liveweatherchanel.model.weather.WeatherData;
import com.welbevex.liveweatherchanel.storage.SettingsStore;
import com.welbevex.liveweatherchanel.util.AppUtils;
import com.welbevex.liveweatherchanel.util.Logger;
import com.welbevex.liveweatherchanel.util2.NotificationHelper;
import com.welbevex.liveweatherchanel.util2.WeatherUtils;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

/**
 * Acts as its own listener for the three WeatherBus unit channels and as the click target given to
 * both forecast adapters, so item touches in their lists arrive at onItemTouch.
 */
public class LockScreenPagerAdapter extends PagerAdapter implements ForecastListener, AlertListener, AlertUpdateListener, ItemClickListener {

    /**
     * The Service passed to the constructor; it is used for inflating, settings, system services
     * and the receiver registration, and because it is not an Activity the dialog below needs a
     * system window type.
     */
    private Context context;
    /**
     * May be null; both bind methods then skip every weather field, while bindBannerViews still
     * wires its buttons and unlock bar.
     */
    private WeatherData weatherReport;
    private ItemTouchListener actionListener;
    private LockScreenListener lockListener;
    /**
     * Told when a touch on the unlock bar starts and, once the bar reports an unlock, asked to
     * stop and destroy.
     */
    private UnlockController unlockController;
    private String cityName;
    private NotificationHelper notificationHelper;
    /**
     * Null until bindBannerViews runs, so updateClock does nothing before page 0 exists; a later
     * bind of page 0 replaces them with the new page's views.
     */
    private TextView hourText, ampmText;
    /**
     * Only used to stop the pager from taking over a touch that began on a forecast item.
     */
    private ViewPager pager;
    // Refreshes the clock every minute
    private BroadcastReceiver timeTickReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            // ACTION_TIME_TICK is sent on each minute boundary and only reaches receivers
            // registered at runtime, which is why this receiver is registered in the constructor
            // rather than declared elsewhere.
            updateClock();
        }
    };

    /**
     * Registers with the buses and the time receiver before any page is built; that is harmless
     * for the clock because updateClock checks its text views for null.
     */
    @SuppressLint("SetTextI18n")
    public LockScreenPagerAdapter(Service context, WeatherData weatherData, String cityName, ItemTouchListener actionListener, LockScreenListener lockListener, UnlockController unlockController, NotificationHelper notificationHelper, ViewPager pager) {

        this.context = context;
        this.weatherReport = weatherData;
        this.actionListener = actionListener;
        this.lockListener = lockListener;
        this.unlockController = unlockController;
        this.cityName = cityName;
        // The three registrations are undone in destroyItem.
        WeatherBus.temperatureEvents.register(this);
        WeatherBus.distanceEvents.register(this);
        WeatherBus.timeFormatEvents.register(this);

        this.notificationHelper = notificationHelper;
        this.pager = pager;
        // Must be paired with unregisterTimeReceiver when the service finishes, or the
        // registration outlives the adapter.
        context.registerReceiver(timeTickReceiver, new IntentFilter(Intent.ACTION_TIME_TICK));
        initializeState();
        initializeLayout();
    }

    /**
     * Sets a daily repeating alarm that starts AlarmService. The request code tells the alarms
     * apart, and FLAG_CANCEL_CURRENT replaces any earlier PendingIntent with the same code. The
     * time is set on today's date, and milliseconds are left as they are. If that time has already
     * passed today, the first alarm is tomorrow's. For example, code 112 at 12:00:00 fires at noon
     * and then every INTERVAL_DAY.
     */
    private void scheduleDailyAlarm(int pendingIntentId, int hour, int minute, int second) {
        AlarmManager alarmManager = (AlarmManager) this.context.getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent(context, AlarmService.class);
        // cancelAlarms rebuilds this same Intent with the same request codes, so the component and
        // codes here must stay in step with it.
        PendingIntent alarmIntent = PendingIntent.getService(this.context, pendingIntentId, intent, PendingIntent.FLAG_CANCEL_CURRENT);

        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, hour);
        calendar.set(Calendar.MINUTE, minute);
        calendar.set(Calendar.SECOND, second);
        // Compared with a fresh "now"; called at 13:05 with 12:00:00, the first alarm is set for
        // tomorrow at 12:00:00, while 18:00:00 stays today.
        if (calendar.before(Calendar.getInstance())) {
            calendar.add(Calendar.DATE, 1);
        }
        // RTC_WAKEUP wakes the device at the wall-clock time; on newer Android versions the system
        // may batch repeating alarms, so the exact minute is not guaranteed.
        alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), AlarmManager.INTERVAL_DAY, alarmIntent);
    }

    /**
     * Returns false so the UnlockBar still gets and handles the touch itself; this only tells the
     * controller that a drag is starting.
     */
    @SuppressLint("SetTextI18n")
    class HomeTouchListener implements View.OnTouchListener {

        @Override
        public boolean onTouch(View view, MotionEvent motionEvent) {
            unlockController.onPageStartTouch();
            return false;
        }
    }

    /**
     * Fills page 1. The hourly list must hold at least one entry: the get(0) calls before the
     * first try block throw if it is empty, and that exception leaves instantiateItem.
     */
    @SuppressLint("SetTextI18n")
    private void bindHomeViews(View view, final LockScreenViews views) {
        if (weatherReport != null) {
            // Boolean.parseBoolean gives false for anything but "true" in any case, including a
            // missing value, so an unset setting means the Celsius, miles and 24-hour branches
            // below.
            boolean temperatureUnit = Boolean.parseBoolean(SettingsStore.getString("KEY_TEMPERATURE", context));
            boolean distanceUnit = Boolean.parseBoolean(SettingsStore.getString("KEY_DISTANCE", context));
            boolean timeUnit = Boolean.parseBoolean(SettingsStore.getString("KEY_TIME_FORMAT", context));
            views.adsBannerLayout = (LinearLayout) view.findViewById(R.id.ll_ads_banner_lock_screen);
            views.nativeAdTopLayout = (LinearLayout) view.findViewById(R.id.ll_native_adview_lock_top);
            views.nativeAdBottomLayout = (LinearLayout) view.findViewById(R.id.ll_native_adview_lock_botton);

            views.temperatureDetails = (TextView) view.findViewById(R.id.tv_temperature_lock_details);
            views.temperatureTypeDetails = (TextView) view.findViewById(R.id.tv_type_temperature_details);
            views.temperatureMaxDetails = (TextView) view.findViewById(R.id.tv_temperature_max_lock_details);
            views.temperatureMinDetails = (TextView) view.findViewById(R.id.tv_temperature_min_lock_details);
            views.windDetails = (TextView) view.findViewById(R.id.tv_wind_details);
            views.windSpeedDetails = (TextView) view.findViewById(R.id.tv_wind_speed_details);
            views.summaryDetails = (TextView) view.findViewById(R.id.tv_summary_details);
            views.precipIcon = (ImageView) view.findViewById(R.id.iv_precip_type_lock_details);
            views.dayRecycler = (RecyclerView) view.findViewById(R.id.rv_day_lock_details);
            views.hourRecycler = (RecyclerView) view.findViewById(R.id.rv_hour_lock_details);
            views.nameLock = (TextView) view.findViewById(R.id.tv_name_lock);
            views.humidityLock = (TextView) view.findViewById(R.id.tvHumidityLock);
            views.precipitationLock = (TextView) view.findViewById(R.id.tvPrecipitationLock);
            views.windChillLock = (TextView) view.findViewById(R.id.tvWindChillLock);
            views.sunriseLock = (TextView) view.findViewById(R.id.tvSunriseLock);
            views.dewPointLock = (TextView) view.findViewById(R.id.tvDewPointLock);
            views.cloudCoverLock = (TextView) view.findViewById(R.id.tvCloudCoverLock);
            views.pressureLock = (TextView) view.findViewById(R.id.tvPressureLock);
            views.sunsetLock = (TextView) view.findViewById(R.id.tvSunsetLock);
            views.weatherIcon = (ImageView) view.findViewById(R.id.iv_weather_details_lock);
            views.shareButton = (ImageView) view.findViewById(R.id.iv_share_details_lock);
            views.rateButton = (ImageView) view.findViewById(R.id.iv_rate_details_lock);

            CurrentConditions conditionsToday = weatherReport.getCurrent();
            ArrayList<HourlyForecast> datahour = weatherReport.getHourly().getList();
            ArrayList<HourlyForecast2> dataday = weatherReport.getDaily().getList();
            // Today's low and high shown on this page come from this first hourly entry rather
            // than from the current conditions.
            HourlyForecast forecastToday = weatherReport.getHourly().getList().get(0);
            String timezone = weatherReport.getTimezone();

            views.nameLock.setText(cityName);
            // Selecting the view is what lets a TextView with marquee ellipsizing start scrolling
            // a city name that is too long to fit.
            views.nameLock.setSelected(true);
            views.shareButton.setOnClickListener(new ShareClickListener());
            views.rateButton.setOnClickListener(new RateClickListener());
            views.cloudCoverLock.setText(Math.round((conditionsToday.getWindSpeed() * 100)) + " %");
            views.precipIcon.setImageResource(WeatherUtils.getMaxIcon(conditionsToday.getIconCode()));
            views.weatherIcon.setImageResource(WeatherUtils.getMaxIcon(conditionsToday.getIconCode()));
            views.humidityLock.setText(Math.round((conditionsToday.getPressure() * 100)) + " %");
            views.pressureLock.setText((Math.round(conditionsToday.getVisibility())) + " mbar");
            views.summaryDetails.setText(WeatherUtils.getWeatherText((conditionsToday.getDescription()), context));
            views.windDetails.setText(WeatherUtils.getWindDirection(conditionsToday.getRainVolume(), context));
            // Time, distance and temperature each sit in their own try block, so a failure in one
            // leaves the others filled and only its own fields keep their layout text.
            try {
                if (timeUnit) {
                    // In 12-hour mode the time and its AM/PM marker are formatted separately, both
                    // in the report's timezone, and joined with a space.
                    String sunriseAmPm = WeatherUtils.getAmPmInTimeZone(datahour.get(0).getTimestamp(),timezone);
                    String sunsetAmPm = WeatherUtils.getAmPmInTimeZone(datahour.get(0).getSunrise(), timezone);
                    views.sunriseLock.setText("" + WeatherUtils.formatTime12h(weatherReport.getHourly().getList().get(0).getTimestamp(), timezone) + " " + sunriseAmPm);
                    views.sunsetLock.setText(WeatherUtils.formatTime12h(weatherReport.getHourly().getList().get(0).getSunrise(), timezone) + " " + sunsetAmPm);
                } else {
                    views.sunriseLock.setText("" + WeatherUtils.formatTime(weatherReport.getHourly().getList().get(0).getTimestamp(), timezone));
                    views.sunsetLock.setText("" + WeatherUtils.formatTime(weatherReport.getHourly().getList().get(0).getSunrise(), timezone));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                if (distanceUnit) {
                    // The pattern keeps up to six decimals and drops trailing zeros, so 12.700000
                    // prints as "12.7 mm" and 3.0 as "3 mm".
                    views.precipitationLock.setText(new DecimalFormat("#.######").format(WeatherUtils.inchesToMillimeters(conditionsToday.getHumidity())) + " mm");
                    views.windSpeedDetails.setText(Math.round(WeatherUtils.milesToKilometers(conditionsToday.getUvIndex())) + " km/h");
                } else {
                    views.precipitationLock.setText((conditionsToday.getHumidity()) + " in");
                    views.windSpeedDetails.setText(Math.round(conditionsToday.getUvIndex()) + " mi/h");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                // Report temperatures are used as they are for the Fahrenheit branch and go
                // through fahrenheitToCelsius for the Celsius branch.
                if (temperatureUnit) {
                    views.windChillLock.setText("" + Math.round(conditionsToday.getTemperature()));
                    views.dewPointLock.setText("" + Math.round(conditionsToday.getWindDegree()));
                    views.temperatureTypeDetails.setText("f");
                    views.temperatureDetails.setText("" + Math.round(conditionsToday.getFeelsLike()));
                    views.temperatureMinDetails.setText("" + Math.round(forecastToday.getRainChance()));
                    views.temperatureMaxDetails.setText("" + Math.round(forecastToday.getCloudCover()));
                } else {
                    views.windChillLock.setText("" + Math.round(WeatherUtils.fahrenheitToCelsius(conditionsToday.getTemperature())));
                    views.dewPointLock.setText("" + Math.round(WeatherUtils.fahrenheitToCelsius(conditionsToday.getWindDegree())));
                    views.temperatureTypeDetails.setText("c");
                    TextView textView = views.temperatureDetails;
                    // Single-digit positive values get a leading zero
                    if ((Math.round(WeatherUtils.fahrenheitToCelsius(conditionsToday.getFeelsLike())) < 10) & (Math.round(WeatherUtils.fahrenheitToCelsius(conditionsToday.getFeelsLike())) > 0)) {
                        textView.setText("0" + Math.round(WeatherUtils.fahrenheitToCelsius(conditionsToday.getFeelsLike())));
                    } else {
                        textView.setText("" + Math.round(WeatherUtils.fahrenheitToCelsius(conditionsToday.getFeelsLike())));
                    }

                    views.temperatureMinDetails.setText("" + Math.round(WeatherUtils.fahrenheitToCelsius(forecastToday.getRainChance())));
                    views.temperatureMaxDetails.setText("" + Math.round(WeatherUtils.fahrenheitToCelsius(forecastToday.getCloudCover())));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Both adapters get the unit flags chosen above and this adapter as their click
            // listener; the horizontal list uses a LinearLayoutManager in horizontal mode.
            HourlyForecastAdapter hourlyForecastAdapter = new HourlyForecastAdapter(context, dataday, timezone, temperatureUnit, timeUnit, null, this);
            views.hourRecycler.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
            views.hourRecycler.setItemAnimator(new DefaultItemAnimator());
            views.hourRecycler.setAdapter(hourlyForecastAdapter);
            hourlyForecastAdapter.notifyDataSetChanged();
            DailyForecastAdapter dailyForecastAdapter = new DailyForecastAdapter(context, datahour, timezone, temperatureUnit, null, this);
            // Nested scrolling is turned off below, so this list scrolls with the page around it
            // rather than on its own.
            views.dayRecycler.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false));
            views.dayRecycler.setItemAnimator(new DefaultItemAnimator());
            views.dayRecycler.setNestedScrollingEnabled(false);
            // On API 23 and above the daily list gets a minimum height of 600 pixels.
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
                views.dayRecycler.setMinimumHeight(600);
            }
            views.dayRecycler.setAdapter(dailyForecastAdapter);
            dailyForecastAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Forwards the tapped view with a true flag; the ItemTouchListener decides what the tap does.
     */
    class ShareClickListener implements View.OnClickListener {

        @Override
        public void onClick(final View view) {
            actionListener.onClick(view, true);
        }
    }

    /**
     * Same forwarding as the share button; the listener tells the two apart by the view it
     * receives.
     */
    class RateClickListener implements View.OnClickListener {

        @Override
        public void onClick(View view) {
            actionListener.onClick(view, true);
        }
    }

    /**
     * Builds the settings dialog once per LockScreenViews and reuses it; since instantiateItem
     * makes a new holder each time, a rebuilt page builds a fresh dialog. Each call re-reads both
     * settings, sets the toggles and attaches new listeners before showing.
     */
    private void showRenameDialog(final LockScreenViews views, final View view) {
        if (views.renameDialog == null) {
            views.renameDialog = new Dialog(context);
            views.renameDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            final View dialogView = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.dialog_rename, null);
            // requestFeature has to run before setContentView, since window features cannot be
            // requested once content has been added.
            views.renameDialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
            // A Service has no activity window to attach a dialog to, so it is shown as a system
            // alert window, which needs the overlay permission.
            views.renameDialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
            views.renameDialog.setContentView(dialogView);
            views.renameDialog.setCancelable(true);
            WeatherUtils.resizeView(context, dialogView, 90, -1);
        }
        ToggleButton toggleButton = (ToggleButton) views.renameDialog.findViewById(R.id.tg_lock_screen_menu);
        ToggleButton toggleButtonNotification = (ToggleButton) views.renameDialog.findViewById(R.id.tg_notifi_screen_menu);
        TextView textView = (TextView) views.renameDialog.findViewById(R.id.tvDoneLock);
        // The notification setting is stored as a string and the lock screen setting as a boolean,
        // so each must be read with the matching getter.
        boolean itemNotification = Boolean.parseBoolean(SettingsStore.getString("KEY_NOTIFICATION", context));
        boolean itemToggle = SettingsStore.getBoolean("KEY_LOCK_SCREEN", context);
        toggleButtonNotification.setChecked(itemNotification);
        toggleButton.setChecked(itemToggle);
        // When the helper reports notifications as disabled the notification toggle cannot be
        // tapped; its listener also checks, in case its state changes some other way.
        if (notificationHelper.isEnabled()) {
            toggleButtonNotification.setClickable(true);
        } else {
            toggleButtonNotification.setClickable(false);
        }
        toggleButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                // Starting or stopping the service comes first; the new state is saved either way.
                if (isChecked) {
                    startLockService();
                } else {
                    stopLockService();
                }
                SettingsStore.saveBoolean("KEY_LOCK_SCREEN", isChecked, context);
            }
        });
        toggleButtonNotification.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                // Only with notifications enabled does a change schedule or cancel the alarms and
                // save the setting; otherwise a toast asks the user to enable notifications and
                // nothing is saved.
                if (notificationHelper.isEnabled()) {
                    String str = null;
                    if (isChecked) {
                        str = "true";
                        // Schedules the three daily alarms at 06:00, 12:00 and 18:00.
                        scheduleAlarms();
                    } else {
                        str = "false";
                        cancelAlarms();
                    }
                    SettingsStore.saveString("KEY_NOTIFICATION", str, context);
                    return;
                }

                Toast.makeText(context, R.string.txt_enable_notification, Toast.LENGTH_LONG).show();
            }
        });
        textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                // The tap is forwarded with a false flag, then the dialog closes before the unlock
                // broadcast goes out.
                actionListener.onClick(view, false);
                views.renameDialog.dismiss();
                sendUnlockBroadcast();
            }
        });
        views.renameDialog.show();
    }

    @SuppressLint("SetTextI18n")
    private void bindBannerViews(View view, final LockScreenViews views) {
        boolean temperatureUnit = Boolean.parseBoolean(SettingsStore.getString("KEY_TEMPERATURE", context));
        boolean distanceUnit = Boolean.parseBoolean(SettingsStore.getString("KEY_DISTANCE", context));
        boolean timeUnit = Boolean.parseBoolean(SettingsStore.getString("KEY_TIME_FORMAT", context));
        views.nativeLeftLayout = (LinearLayout) view.findViewById(R.id.ll_native_lock_left);

        views.summaryLock = (TextView) view.findViewById(R.id.tv_summary_lock);
        views.temperatureTypeLock = (TextView) view.findViewById(R.id.tv_type_temperate_lock);
        views.timeHourLock = (TextView) view.findViewById(R.id.tv_time_hour_lock);
        views.timeTypeLockHome = (TextView) view.findViewById(R.id.tv_type_time_lock_home);
        views.timeDayLock = (TextView) view.findViewById(R.id.tv_time_day_lock);
        views.temperatureLock = (TextView) view.findViewById(R.id.tv_temperature_lock);
        views.temperatureMaxLock = (TextView) view.findViewById(R.id.tv_temperature_max_lock);
        views.temperatureMinLock = (TextView) view.findViewById(R.id.tv_temperature_min_lock);
        views.windSpeed = (TextView) view.findViewById(R.id.tv_wind_speed);
        views.thumbnailIcon = (ImageView) view.findViewById(R.id.iv_thumbnail_weather);
        views.hourWeatherRecycler = (RecyclerView) view.findViewById(R.id.rv_hour_weather);
        views.settingButton = (ImageView) view.findViewById(R.id.iv_setting_lock);
        views.cameraButton = (ImageView) view.findViewById(R.id.iv_camera_lock);
        views.addressText = (TextView) view.findViewById(R.id.tv_address_lock);
        views.unlockBar = (UnlockBar) view.findViewById(R.id.iv_unlock);
        // Pointing the shared clock fields at this page is what lets the minute receiver keep its
        // time current.
        hourText = views.timeHourLock;
        ampmText = views.timeTypeLockHome;
        // Puts the unlock bar back in its starting state each time the page is built.
        views.unlockBar.reset();

        views.unlockBar.setOnUnlockListener(new UnlockListener());
        views.unlockBar.setOnTouchListener(new HomeTouchListener());
        views.settingButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                actionListener.onClick(view, true);
                // Tapping settings both forwards the tap and opens the settings dialog for this
                // page's holder.
                showRenameDialog(views, view);
            }
        });
        views.cameraButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                actionListener.onClick(view, true);
            }
        });
        if (weatherReport != null) {
            try {

                CurrentConditions conditionsToday = weatherReport.getCurrent();
                HourlyForecast forecastToday = weatherReport.getHourly().getList().get(0);
                String timezone = weatherReport.getTimezone();
                views.unlockBar.setContentDescription("Gif");
                views.addressText.setText(cityName);
                // Shows the abbreviated weekday, a dot, then month/day/four-digit year, formatted
                // in the default locale from the device clock rather than the report's timezone.
                views.timeDayLock.setText(new SimpleDateFormat("EEE" + "." + "MM/dd/yyyy").format(Calendar.getInstance().getTime()));
                views.summaryLock.setText(WeatherUtils.getWeatherText((conditionsToday.getDescription()), context));
                views.thumbnailIcon.setImageResource(WeatherUtils.getMaxIcon(conditionsToday.getIconCode()));
                // Called here so the time appears at once instead of waiting up to a minute for
                // the next tick; hourText and ampmText were set above, so the null check passes.
                updateClock();
                if (distanceUnit) {
                    views.windSpeed.setText(Math.round(WeatherUtils.milesToKilometers(conditionsToday.getUvIndex())) + " km/h");
                } else {
                    views.windSpeed.setText(Math.round(conditionsToday.getUvIndex()) + " mi/h");
                }
                // The same Fahrenheit and Celsius split as on page 1, here with localized labels
                // put before the low and high values.
                if (temperatureUnit) {

                    views.temperatureLock.setText("" + Math.round(conditionsToday.getFeelsLike()));
                    views.temperatureMinLock.setText(context.getString(R.string.max_temperature) + Math.round(forecastToday.getCloudCover()));
                    views.temperatureMaxLock.setText(context.getString(R.string.min_temperature) + Math.round(forecastToday.getRainChance()));
                    views.temperatureTypeLock.setText("f");
                } else {
                    views.temperatureTypeLock.setText("c");
                    TextView textView = views.temperatureLock;
                    // Single-digit positive values get a leading zero
                    if ((Math.round(WeatherUtils.fahrenheitToCelsius(conditionsToday.getFeelsLike())) < 10) & (Math.round(WeatherUtils.fahrenheitToCelsius(conditionsToday.getFeelsLike())) > 0)) {
                        textView.setText("0" + Math.round(WeatherUtils.fahrenheitToCelsius(conditionsToday.getFeelsLike())));
                    } else {
                        textView.setText("" + Math.round(WeatherUtils.fahrenheitToCelsius(conditionsToday.getFeelsLike())));
                    }
                    views.temperatureMinLock.setText(context.getString(R.string.max_temperature) + Math.round(WeatherUtils.fahrenheitToCelsius(forecastToday.getCloudCover())));
                    views.temperatureMaxLock.setText(context.getString(R.string.min_temperature) + Math.round(WeatherUtils.fahrenheitToCelsius(forecastToday.getRainChance())));

                }
                // The hourly strip uses the same adapter setup as page 1, with the time format
                // flag passed through.
                HourlyForecastAdapter hourlyForecastAdapter = new HourlyForecastAdapter(context, weatherReport.getDaily().getList(), timezone, temperatureUnit, timeUnit, null, this);
                views.hourWeatherRecycler.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
                views.hourWeatherRecycler.setItemAnimator(new DefaultItemAnimator());
                views.hourWeatherRecycler.setAdapter(hourlyForecastAdapter);
                hourlyForecastAdapter.notifyDataSetChanged();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void initializeLayout() {

    }

    private void initializeState() {

    }

    /**
     * Uses an explicit Intent, so only ServiceLockScreen is started; startService on a running
     * service does not create a second instance.
     */
    private void startLockService() {
        context.startService(new Intent(context, ServiceLockScreen.class));
    }

    private void stopLockService() {
        context.stopService(new Intent(context, ServiceLockScreen.class));
    }

    /**
     * Sends a broadcast with a fixed action string; any receiver registered for that action
     * handles the unlock.
     */
    private void sendUnlockBroadcast() {
        context.sendBroadcast(new Intent("com.goldenheavan.liveweatherforecasting.unlock"));
    }

    /**
     * Request codes 111, 112 and 113 keep the three alarms apart; calling this again replaces each
     * one rather than adding duplicates.
     */
    private void scheduleAlarms() {

        scheduleDailyAlarm(111, 6, 0, 0);
        scheduleDailyAlarm(112, 12, 0, 0);
        scheduleDailyAlarm(113, 18, 0, 0);
    }

    /**
     * Rebuilds each PendingIntent with the same component and request code used by
     * scheduleDailyAlarm so AlarmManager matches and removes all three alarms.
     */
    private void cancelAlarms() {
        Intent intent = new Intent(context, AlarmService.class);
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        PendingIntent alarmIntent = PendingIntent.getService(context, 111, intent, PendingIntent.FLAG_CANCEL_CURRENT);
        alarmManager.cancel(alarmIntent);
        PendingIntent alarmIntent2 = PendingIntent.getService(context, 112, intent, PendingIntent.FLAG_CANCEL_CURRENT);
        alarmManager.cancel(alarmIntent2);
        PendingIntent alarmIntent3 = PendingIntent.getService(context, 113, intent, PendingIntent.FLAG_CANCEL_CURRENT);
        alarmManager.cancel(alarmIntent3);

    }

    /**
     * Re-reads the time format on every call, so a changed setting shows on the next tick. At
     * 14:05 the 12-hour branch shows "02:05" plus the marker, while the 24-hour branch shows
     * "14:05" and clears the marker; errors are logged rather than thrown back into the receiver.
     */
    private void updateClock() {
        if (hourText != null && ampmText != null) {
            try {

                if (Boolean.parseBoolean(SettingsStore.getString("KEY_TIME_FORMAT", context))) {
                    String date = AppUtils.formatDate(System.currentTimeMillis(), "hh:mm");
                    String amPm = AppUtils.formatDate(System.currentTimeMillis(), "a");
                    hourText.setText(date);
                    ampmText.setText(amPm);
                } else {
                    String date = AppUtils.formatDate(System.currentTimeMillis(), "HH:mm");
                    hourText.setText(date);
                    ampmText.setText("");
                }
            } catch (Exception e) {
                Logger.logException(e);
            }
        }
    }

    @Override
    public void onTemperatureUnitChanged() {

    }

    @Override
    public void onDistanceUnitChanged() {

    }

    @Override
    public void onTimeFormatChanged() {

    }

    /**
     * Builds the page for position 0 or 1 with a fresh view holder and adds it at index position;
     * getCount keeps the pager to those two positions, and any other one would get a blank View
     * that is never added.
     */
    @Override
    public Object instantiateItem(ViewGroup viewGroup, int position) {

        View view = new View(context);

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        switch (position) {
            case 0:
                view = inflater.inflate(R.layout.fragment_lock_screen_banner, null);
                assert view != null;
                viewGroup.addView(view, position);
                bindBannerViews(view, new LockScreenViews());
                break;
            case 1:
                view = inflater.inflate(R.layout.fragment_lock_screen_home, null);
                assert view != null;
                viewGroup.addView(view, position);
                bindHomeViews(view, new LockScreenViews());
                break;
        }
        // The returned view itself is the page's key, which isViewFromObject compares by identity.
        return view;
    }

    @Override
    public void destroyItem(ViewGroup viewGroup, int i, Object o) {
        ((ViewPager) viewGroup).removeView((View) o);
        WeatherBus.temperatureEvents.unregister(this);
        WeatherBus.distanceEvents.unregister(this);
        WeatherBus.timeFormatEvents.unregister(this);
    }

    @Override
    public boolean isViewFromObject(View view, Object o) {
        return view == o;
    }

    @Override
    public int getCount() {
        // Fixed at two pages to match the two cases that instantiateItem handles.
        return 2;
    }

    @Override
    public void onItemTouch(final View view, int position) {
        pager.requestDisallowInterceptTouchEvent(true);
    }

    /**
     * Exceptions such as the one thrown when the receiver is already unregistered are logged, so a
     * second call does no harm.
     */
    public void unregisterTimeReceiver() {
        try {
            context.unregisterReceiver(timeTickReceiver);
        } catch (Exception e) {
            Logger.logException(e);

        }
    }

    public interface LockScreenListener {

    }

    /**
     * Per-page view holder: bindBannerViews fills the page 0 fields and bindHomeViews the page 1
     * fields, while the rest stay null; it also caches the settings dialog for that page.
     */
    private class LockScreenViews {

        LinearLayout nativeAdTopLayout;
        LinearLayout adsBannerLayout;
        LinearLayout nativeAdBottomLayout;
        LinearLayout nativeLeftLayout;
        private Dialog renameDialog;

        TextView summaryLock;
        TextView temperatureLock;
        TextView timeTypeLockHome;
        TextView temperatureMaxLock;
        TextView temperatureMinLock;
        TextView temperatureTypeLock;
        TextView timeDayLock;
        TextView timeHourLock;
        TextView addressText;
        TextView windSpeed;
        TextView summaryDetails;
        TextView temperatureDetails;
        TextView temperatureTypeDetails;
        TextView temperatureMaxDetails;
        TextView temperatureMinDetails;
        TextView windDetails;
        TextView windSpeedDetails;
        ImageView precipIcon;
        TextView nameLock;
        ImageView shareButton;
        ImageView rateButton;
        ImageView weatherIcon;
        RecyclerView hourWeatherRecycler;
        RecyclerView hourRecycler;
        RecyclerView dayRecycler;
        ImageView thumbnailIcon;
        ImageView settingButton;
        ImageView cameraButton;
        TextView windChillLock;
        TextView sunriseLock;
        TextView humidityLock;
        TextView precipitationLock;
        TextView dewPointLock;
        TextView cloudCoverLock;
        TextView pressureLock;
        TextView sunsetLock;
        UnlockBar unlockBar;

    }

    /**
     * Called by the UnlockBar when the user completes the slide, handing the lock screen's
     * shutdown to the UnlockController.
     */
    class UnlockListener implements UnlockBar.OnUnlockListener {

        @Override
        public void onUnlock() {

            unlockController.stopAndDestroy();

        }
    }

}
