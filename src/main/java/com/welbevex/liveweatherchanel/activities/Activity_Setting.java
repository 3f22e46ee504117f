/*
 * A settings screen whose six toggles write into an in-memory FeatureFlags object. Tapping the
 * done view saves those flags to SettingsStore, schedules or cancels repeating alarms, notifies
 * WeatherBus listeners and opens MainActivity. There are two kinds of alarms: three daily
 * AlarmService alarms under request codes 111 to 113, and one half-hourly NotificationService
 * alarm under code 0. Cancelling works by rebuilding the same service intent and request code.
 * Once the save has stored "KEY_REMEMBER" as true, later visits skip straight to MainActivity in
 * onResume. The activity registers with three WeatherBus sources in onCreate and unregisters from
 * them in onDestroy.
 */
package com.welbevex.liveweatherchanel.activities;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.welbevex.liveweatherchanel.MainActivity;
import com.welbevex.liveweatherchanel.R;
import com.welbevex.liveweatherchanel.model.FeatureFlags;
import com.welbevex.liveweatherchanel.service.AlarmService;
import com.welbevex.liveweatherchanel.service.NotificationService;
import com.welbevex.liveweatherchanel.storage.SettingsStore;
import com.welbevex.liveweatherchanel.util2.NotificationHelper;
import com.welbevex.liveweatherchanel.util2.WeatherUtils;
import com.welbevex.liveweatherchanel.weather.WeatherBus;
import com.welbevex.liveweatherchanel.weather.events.forecast.ForecastListener;
import com.welbevex.liveweatherchanel.weather.events.alert.AlertListener;
import com.welbevex.liveweatherchanel.weather.events.current.AlertUpdateListener;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import java.util.Calendar;

public class Activity_Setting extends BaseActivity implements ForecastListener, AlertListener, AlertUpdateListener {

    /**
     * Starts from a fresh FeatureFlags rather than stored values. The listeners fire only when a
     * toggle changes, so a toggle the user never touches is saved with the FeatureFlags default.
     */
    private FeatureFlags settings = new FeatureFlags();
    private NotificationHelper notificationHelper;
    /**
     * Kept as a field so onActivityResult can uncheck it when overlay permission is still missing.
     */
    private ToggleButton lockToggle;
    private InterstitialAd interstitialAd;
    private AdView adView;

    /**
     * The request code keeps each daily alarm distinct, so cancelAllAlarms must use the same
     * codes. If the time today has passed, the first alarm is tomorrow's.
     */
    private void scheduleAlarm(int requestCode, int hour, int minute, int second) {
        AlarmManager alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);
        // Uses FLAG_CANCEL_CURRENT, so an earlier pending intent with the same request code is
        // replaced rather than added to.
        PendingIntent pendingIntent = PendingIntent.getService(this, requestCode,
                new Intent(getContext(), AlarmService.class), PendingIntent.FLAG_CANCEL_CURRENT);
        Calendar instance = Calendar.getInstance();
        instance.set(Calendar.HOUR_OF_DAY, hour);
        instance.set(Calendar.MINUTE, minute);
        instance.set(Calendar.SECOND, second);
        // At 13:30, for example, a 12:00 target falls before now and moves to 12:00 tomorrow,
        // while an 18:00 target stays today.
        if (instance.before(Calendar.getInstance())) {
            instance.add(Calendar.DATE, 1);
        }
        alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, instance.getTimeInMillis(), AlarmManager.INTERVAL_DAY, pendingIntent);
    }

    private void loadInterstitialAd() {
        if (!interstitialAd.isLoaded() && !interstitialAd.isLoading()) {
            AdRequest adRequest = new AdRequest.Builder().build();
            interstitialAd.loadAd(adRequest);
        }
    }

    private void onAdClosed() {
    }

    private void loadAdView() {
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);
    }

    /**
     * The second notification toggle sets showVisibility, which on save decides whether the
     * half-hourly notification alarm runs.
     */
    class SecondNotificationListener implements CompoundButton.OnCheckedChangeListener {
        SecondNotificationListener() {
        }

        @Override
        public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
            settings.showVisibility = isChecked;
        }
    }

    /**
     * The notification toggle sets showPressure, which on save decides whether the three daily
     * alarms run; it is stored under "KEY_NOTIFICATION".
     */
    class NotificationListener implements CompoundButton.OnCheckedChangeListener {
        NotificationListener() {
        }

        @Override
        public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
            settings.showPressure = isChecked;
        }
    }

    /**
     * Turning the lock screen toggle on without overlay permission asks for that permission, but
     * the flag follows the toggle either way. If a result with code 1102 comes back and permission
     * is still missing, onActivityResult unchecks the toggle, and that calls this listener again
     * with false.
     */
    class LockScreenListener implements CompoundButton.OnCheckedChangeListener {
        LockScreenListener() {
        }

        @Override
        public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
            if (isChecked && !WeatherUtils.canDrawOverlays(Activity_Setting.this)) {
                try {
                    WeatherUtils.requestOverlayPermission(Activity_Setting.this);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            settings.showWind = isChecked;
        }
    }

    /**
     * The time format toggle sets useMetric, which is saved under "KEY_TIME_FORMAT".
     */
    class TimeFormatListener implements CompoundButton.OnCheckedChangeListener {
        TimeFormatListener() {
        }

        @Override
        public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
            settings.useMetric = isChecked;
        }
    }

    /**
     * The distance toggle sets showHumidity, which is saved under "KEY_DISTANCE".
     */
    class DistanceListener implements CompoundButton.OnCheckedChangeListener {
        DistanceListener() {
        }

        @Override
        public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
            settings.showHumidity = isChecked;
        }
    }

    /**
     * The temperature toggle sets showSunTimes, which is saved under "KEY_TEMPERATURE".
     */
    class TemperatureListener implements CompoundButton.OnCheckedChangeListener {
        TemperatureListener() {
        }

        @Override
        public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
            settings.showSunTimes = isChecked;
        }
    }

    /**
     * Rebuilds the same pending intent as scheduleNotifications (request code 0,
     * NotificationService), so AlarmManager finds and cancels that alarm.
     */
    private void cancelNotifications() {
        ((AlarmManager) getContext().getSystemService(ALARM_SERVICE)).cancel(PendingIntent
                .getService(getContext(), 0, new Intent(getContext(),
                NotificationService.class), PendingIntent.FLAG_CANCEL_CURRENT));
    }

    /**
     * Three daily alarms at 06:00, 12:00 and 18:00. Their request codes must stay in step with
     * cancelAllAlarms, or the cancel would miss them.
     */
    private void scheduleAllAlarms() {
        scheduleAlarm(111, 6, 0, 0);
        scheduleAlarm(112, 12, 0, 0);
        scheduleAlarm(113, 18, 0, 0);
    }

    /**
     * Matches each scheduled alarm by the same AlarmService intent and the same request code: 111,
     * 112 and 113.
     */
    private void cancelAllAlarms() {
        Intent intent = new Intent(this, AlarmService.class);
        AlarmManager alarmManager = (AlarmManager) getContext().getSystemService(Context.ALARM_SERVICE);
        alarmManager.cancel(PendingIntent.getService(this, 111, intent, PendingIntent.FLAG_CANCEL_CURRENT));
        alarmManager.cancel(PendingIntent.getService(this, 112, intent, PendingIntent.FLAG_CANCEL_CURRENT));
        alarmManager.cancel(PendingIntent.getService(this, 113, intent, PendingIntent.FLAG_CANCEL_CURRENT));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 1102 && !WeatherUtils.canDrawOverlays(this)) {
            lockToggle.setChecked(false);
        }
        super.onActivityResult(requestCode, resultCode, data);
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

    public boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(
                Context.CONNECTIVITY_SERVICE);
        return connectivityManager.getActiveNetworkInfo() != null
                && connectivityManager.getActiveNetworkInfo().isConnectedOrConnecting();
    }

    /**
     * Leaves without saving, so any toggle changes made on this visit are lost.
     */
    @Override
    public void onBackPressed() {
        finish();
    }

    /**
     * Registration, ads and toggle wiring run in this order after the layout is set. The toggles'
     * listeners are attached before anything else reads them.
     */
    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_setting);
        WeatherBus.temperatureEvents.register(this);
        WeatherBus.timeFormatEvents.register(this);
        WeatherBus.distanceEvents.register(this);
        this.notificationHelper = new NotificationHelper(getContext());
        TextView doneView = (TextView) findViewById(R.id.tvDone);
        adView = (AdView) findViewById(R.id.ad_view);
        if (isNetworkAvailable()) {
            try {
                loadAdView();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            adView.setVisibility(View.GONE);
        }
        interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId(getString(R.string.ad_id_interstitial));
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                Activity_Setting.this.onAdClosed();
            }
        });
        loadInterstitialAd();
        ToggleButton temperatureToggle = (ToggleButton) findViewById(R.id.tgTemperature_setting);
        ToggleButton distanceToggle = (ToggleButton) findViewById(R.id.tgDistance_setting);
        ToggleButton timeFormatToggle = (ToggleButton) findViewById(R.id.tg_format_time_setting);
        this.lockToggle = (ToggleButton) findViewById(R.id.tgLock_settings);
        ToggleButton notificationToggle = (ToggleButton) findViewById(R.id.tgNotifi_settings);
        ToggleButton secondNotificationToggle = (ToggleButton) findViewById(R.id.tg_notifi_second_settings);
        assert temperatureToggle != null;
        try {
            temperatureToggle.setOnCheckedChangeListener(new TemperatureListener());
            assert distanceToggle != null;
            try {
                distanceToggle.setOnCheckedChangeListener(new DistanceListener());
                assert timeFormatToggle != null;
                try {
                    timeFormatToggle.setOnCheckedChangeListener(new TimeFormatListener());
                    lockToggle.setOnCheckedChangeListener(new LockScreenListener());
                    notificationToggle.setOnCheckedChangeListener(new NotificationListener());
                    secondNotificationToggle.setOnCheckedChangeListener(new SecondNotificationListener());
                    // Notification support is checked once, at creation. When it is off, both
                    // notification toggles cannot be clicked, so their flags keep the FeatureFlags
                    // defaults.
                    if (notificationHelper.isEnabled()) {
                        try {
                            notificationToggle.setClickable(true);
                            secondNotificationToggle.setClickable(true);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        try {
                            notificationToggle.setClickable(false);
                            secondNotificationToggle.setClickable(false);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    assert doneView != null;
                    try {
                        doneView.setOnClickListener(new SaveSettingsListener());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } catch (AssertionError as) {
                    as.printStackTrace();
                }
            } catch (AssertionError as) {
                as.printStackTrace();
            }
        } catch (AssertionError as) {
            as.printStackTrace();
        }
    }

    /**
     * Starts MainActivity, then saves and schedules, and then finishes. Time format, distance,
     * temperature and notification are stored as the strings "true" or "false", while lock screen
     * and second notification are stored as booleans, so readers must use the matching getter for
     * each key.
     */
    class SaveSettingsListener implements View.OnClickListener {
        SaveSettingsListener() {
        }

        @Override
        public void onClick(View view) {
            try {
                startActivity(new Intent(getContext(), MainActivity.class));
            } catch (Exception e) {
                e.printStackTrace();
            }
            overridePendingTransition(R.animator.slidein_left, R.animator.slideout_left);
            SettingsStore.saveBoolean("KEY_FIRT_SETTINGS", true, getContext());
            SettingsStore.saveString("KEY_REMEMBER", Boolean.toString(true), BaseActivity.getInstance());
            SettingsStore.saveObject(settings, "KEY_SETTINGS", getContext());
            SettingsStore.saveString("KEY_TIME_FORMAT", settings.useMetric + "", BaseActivity.getInstance());
            SettingsStore.saveString("KEY_DISTANCE", settings.showHumidity + "", BaseActivity.getInstance());
            SettingsStore.saveString("KEY_TEMPERATURE", settings.showSunTimes + "", BaseActivity.getInstance());
            SettingsStore.saveBoolean("KEY_LOCK_SCREEN", settings.showWind, getContext());
            SettingsStore.saveString("KEY_NOTIFICATION", settings.showPressure + "", getContext());
            SettingsStore.saveBoolean("KEY_NOTIFICATION_SECOND", settings.showVisibility, getContext());
            SettingsStore.saveBoolean("KEY_CURRENT_LOCATION", true, getContext());
            // When notifications are disabled, only a toast is shown and any alarms already
            // scheduled are neither scheduled again nor cancelled.
            if (!notificationHelper.isEnabled()) {
                try {
                    Toast.makeText(getContext(), R.string.txt_enable_notification, Toast.LENGTH_LONG).show();
                } catch (Resources.NotFoundException e) {
                    e.printStackTrace();
                }
            } else if (settings.showPressure) {
                scheduleAllAlarms();
            } else {
                cancelAllAlarms();
            }
            if (!notificationHelper.isEnabled()) {
                try {
                    Toast.makeText(getContext(), R.string.txt_enable_notification, Toast.LENGTH_LONG).show();
                } catch (Resources.NotFoundException e) {
                    e.printStackTrace();
                }
            } else if (settings.showVisibility) {
                try {
                    scheduleNotifications();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                try {
                    cancelNotifications();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // Listeners are notified only after every value above has been saved.
            WeatherBus.timeFormatEvents.notifyChanged();
            WeatherBus.temperatureEvents.notifyChanged();
            WeatherBus.distanceEvents.notifyChanged();
            finish();
        }
    }

    /**
     * The first run is due immediately, and the alarm then repeats every half hour. Request code 0
     * with FLAG_CANCEL_CURRENT replaces any earlier alarm of this kind.
     */
    private void scheduleNotifications() {
        PendingIntent service = PendingIntent.getService(getContext(), 0, new Intent(getContext(), NotificationService.class), PendingIntent.FLAG_CANCEL_CURRENT);
        ((AlarmManager) getContext().getSystemService(ALARM_SERVICE)).setRepeating(AlarmManager.RTC_WAKEUP, Calendar.getInstance().getTimeInMillis(), AlarmManager.INTERVAL_HALF_HOUR, service);
    }

    @Override
    protected void onDestroy() {
        // Mirrors the three register calls in onCreate.
        WeatherBus.temperatureEvents.unregister(this);
        WeatherBus.timeFormatEvents.unregister(this);
        WeatherBus.distanceEvents.unregister(this);
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Boolean.parseBoolean gives false for a missing value or anything other than "true"
        // ignoring case, so the screen only shows until the first save.
        if (Boolean.parseBoolean(SettingsStore.getString("KEY_REMEMBER", this))) {
            try {
                Intent intent = new Intent(this, MainActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                // A widget's location is passed on to MainActivity together with a flag that marks
                // the launch as coming from a widget.
                if (getIntent().getExtras() != null && getIntent().getExtras().containsKey("KEY_LOCATION_WIDGET")) {
                    intent.putExtra("KEY_LOCATION_WIDGET", getIntent().getExtras().getString("KEY_LOCATION_WIDGET"));
                    intent.putExtra("KEY_HAS_WIDGET", true);
                }
                // Together with overridePendingTransition(0, 0), this keeps the skip from showing
                // any transition.
                intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                // Finishing first keeps this screen out of the back stack, and
                // overridePendingTransition(0, 0) right after startActivity keeps the switch from
                // showing an animation.
                finish();
                startActivity(intent);
                overridePendingTransition(0, 0);
            } catch (OutOfMemoryError oe) {
                oe.printStackTrace();
            } catch (ArrayIndexOutOfBoundsException aie) {
                aie.printStackTrace();
            } catch (ActivityNotFoundException ae) {
                ae.printStackTrace();
            } catch (Resources.NotFoundException re) {
                re.printStackTrace();
            } catch (NullPointerException ne) {
                ne.printStackTrace();
            } catch (StackOverflowError e) {
                e.printStackTrace();
            } catch (IllegalArgumentException ie) {
                ie.printStackTrace();
            }
        }
    }

    @Override
    protected synchronized void finishOnce() {
        super.finishOnce();
        finish();
    }
}
