/*
 * Builds the app's side navigation drawer: a panel of rows that open screens or store pages, plus
 * toggles for units, time format, daily alarms, recurring notifications and a lock screen.
 * onAttach binds the host as NavigationDrawerCallbacks. onCreate reads stored state and registers
 * the unlock receiver, and onCreateView inflates the layout and wires it through setupViews. The
 * host must then call setUp to attach the DrawerLayout and toolbar toggle. Toggle changes are
 * saved through SettingsStore, the alarm and notification toggles schedule or cancel AlarmManager
 * PendingIntents, and unit changes also publish events on WeatherBus.
 */
package com.welbevex.liveweatherchanel.fragments;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.NotificationManagerCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.welbevex.liveweatherchanel.MainActivity;
import com.welbevex.liveweatherchanel.R;
import com.welbevex.liveweatherchanel.activities.Activity_NewsPage;
import com.welbevex.liveweatherchanel.model.FeatureFlags;
import com.welbevex.liveweatherchanel.service.AlarmService;
import com.welbevex.liveweatherchanel.service.NotificationService;
import com.welbevex.liveweatherchanel.service.ServiceLockScreen;
import com.welbevex.liveweatherchanel.util2.LockScreenManager;
import com.welbevex.liveweatherchanel.util2.NotificationHelper;
import com.welbevex.liveweatherchanel.util2.WeatherUtils;
import com.welbevex.liveweatherchanel.storage.SettingsStore;
import com.welbevex.liveweatherchanel.weather.WeatherBus;
import com.welbevex.liveweatherchanel.weather.WeatherListener;
import com.welbevex.liveweatherchanel.widgets.WidgetsProvider;

import java.util.Calendar;

/**
 * Implements WeatherListener so the host activity can push lock-state changes back into the lock
 * screen toggle through setLockState.
 */
public class NavigationDrawerFragment extends WeatherFragment implements View.OnClickListener, WeatherListener {

    /**
     * Static, so the drawer layout and panel are shared by every instance of this fragment; both
     * stay null until setUp runs, which closeDrawer and selectItem check before use.
     */
    public static DrawerLayout drawerLayout;
    public static View drawerView;
    /**
     * A concrete TypeToken subclass captures FeatureFlags as a generic Type, so
     * SettingsStore.loadObject in setupViews can deserialize the stored settings object.
     */
    class SettingsTypeToken extends com.google.gson.reflect.TypeToken<FeatureFlags> {
    }
    /**
     * Created in setUp and read in onOptionsItemSelected, so setUp must run before any menu item
     * reaches onOptionsItemSelected.
     */
    private static ActionBarDrawerToggle drawerToggle;
    private ToggleButton alarmToggle;
    private NotificationHelper notificationHelper;
    private ToggleButton notificationToggle;
    private ToggleButton lockScreenToggle;
    /**
     * Holds the source tag passed in the most recent setLockState call.
     */
    private String settingsSource;

    /**
     * Created with the fragment so onCreate can register it and onDestroy can unregister the very
     * same instance.
     */
    private BroadcastReceiver unlockReceiver = new UnlockReceiver();

    // Re-syncs the toggles when the lock screen reports an unlock
    class UnlockReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            SettingsStore.getBoolean("KEY_LOCK_SCREEN", context);

            // The toggles are stored as strings; parseBoolean turns null or any text other than
            // "true" (ignoring case) into false.
            lockScreenToggle.setChecked(Boolean.parseBoolean(
                    SettingsStore.getString("KEY_LOCK_SCREEN", getActivity())
                    )
            );

            alarmToggle.setChecked(Boolean.parseBoolean(
                    SettingsStore.getString("KEY_NOTIFICATION", getActivity())
                    )
            );
        }
    }

    /**
     * Schedules one repeating daily wake-up that starts AlarmService. requestCode keeps the three
     * daily PendingIntents distinct, and FLAG_CANCEL_CURRENT replaces any earlier PendingIntent
     * that has the same code.
     */
    private void setDailyAlarm(int requestCode, int hour, int minute, int second) {
        AlarmManager alarmManager = (AlarmManager) getContext().getSystemService(Context.ALARM_SERVICE);

        Intent intent = new Intent(getActivity(), AlarmService.class);
        PendingIntent pendingIntent = PendingIntent.getService(
                getActivity(), requestCode, intent, PendingIntent.FLAG_CANCEL_CURRENT);

        // Only hour, minute and second are set, so the date stays today; if that time has already
        // passed the first trigger is tomorrow's, then it repeats every 24 hours.
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, hour);
        calendar.set(Calendar.MINUTE, minute);
        calendar.set(Calendar.SECOND, second);
        // Example: called at 13:30 with hour 12, the calendar reads today at 12:00:00, which is
        // before now, so one day is added and the first trigger is tomorrow at 12:00.
        if (calendar.before(Calendar.getInstance())) {
            calendar.add(Calendar.DATE, 1);
        }

        // RTC_WAKEUP uses wall-clock time and wakes the device; INTERVAL_DAY repeats the alarm
        // every 24 hours from the first trigger.
        alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(),
                AlarmManager.INTERVAL_DAY, pendingIntent);
    }

    /**
     * Shows a notice and starts ServiceLockScreen. LockScreenManager.start is skipped when the
     * manager already reports itself enabled.
     */
    private void startLockScreen() {
        Toast.makeText(getContext(), R.string.msg_lock_screen_on, Toast.LENGTH_LONG).show();
        getActivity().startService(new Intent(getActivity(), ServiceLockScreen.class));

        if (!LockScreenManager.getInstance().isEnabled(getContext())) {
            LockScreenManager.getInstance().start(getContext());
        }
    }

    /**
     * Confirm dialog shown when the user switches the lock screen toggle off. "Turn off" stops the
     * service, saves false, tells the host through lockSettingsListener and leaves the toggle
     * unchecked. "Keep" re-checks the toggle, undoing the user's tap. userTouched was already
     * cleared before this dialog opens, so these setChecked calls pass through
     * LockScreenToggleListener without reopening it.
     */
    private void showTurnOffLockDialog() {

        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setMessage(R.string.txt_off_lock_screen);
        builder.setPositiveButton(getString(R.string.txt_turn_off), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                getActivity().stopService(new Intent(getActivity(), ServiceLockScreen.class));

                SettingsStore.saveBoolean("KEY_LOCK_SCREEN", false, getActivity());

                lockSettingsListener.setLockState(false, "LOCK_SETTINGS");

                lockScreenToggle.setChecked(false);
            }
        });

        builder.setNegativeButton(getString(R.string.txt_keep), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                lockScreenToggle.setChecked(true);
            }
        });

        // Not cancelable, so the user must pick a button; dismissing by back or an outside tap
        // would leave the toggle unchecked while the lock screen stays on.
        builder.setCancelable(false);
        builder.show();
    }

    /**
     * Does nothing until setUp has assigned the static drawerLayout.
     */
    private void closeDrawer() {
        if (drawerLayout != null) {
            drawerLayout.closeDrawer(drawerView);
        }
    }

    /**
     * Looks up every placed widget of WidgetsProvider and tells its adapter_view_flipper
     * collection to reload, so the widgets pick up a changed time format.
     */
    private void refreshWidget() {
        AppWidgetManager appWidgetManager = AppWidgetManager
                .getInstance(getContext());
        int[] appWidgetIds = appWidgetManager.getAppWidgetIds(new ComponentName(
                getContext(), WidgetsProvider.class));
        appWidgetManager.notifyAppWidgetViewDataChanged(appWidgetIds,
                R.id.adapter_view_flipper);
    }

    /**
     * Tries the store app's market: scheme first; if no app handles it, the
     * ActivityNotFoundException path opens the https form of the page in a browser.
     */
    private void openRemoveAdsPage() {
        try {
            startActivity(new Intent(
                    Intent.ACTION_VIEW,
                    Uri.parse("market://details?id=")));
        } catch (ActivityNotFoundException exception) {
            startActivity(new Intent(
                    Intent.ACTION_VIEW,
                    Uri.parse("https://play.google.com/store/apps/details?id=")));
        }
    }

    /**
     * Uses the same market-scheme-then-web fallback as openRemoveAdsPage.
     */
    private void openWeatherLivePage() {
        try {
            startActivity(new Intent(
                    Intent.ACTION_VIEW,
                    Uri.parse("market://details?id=")));
        } catch (ActivityNotFoundException exception) {
            startActivity(new Intent(
                    Intent.ACTION_VIEW,
                    Uri.parse("https://play.google.com/store/apps/details?id=")));
        }
    }

    /**
     * Uses the same market-scheme-then-web fallback for the rating page.
     */
    private void openRatePage() {
        try {
            startActivity(new Intent(
                    Intent.ACTION_VIEW,
                    Uri.parse("market://details?id=")));
        } catch (ActivityNotFoundException exception) {
            startActivity(new Intent(
                    Intent.ACTION_VIEW,
                    Uri.parse("https://play.google.com/store/apps/details?id=")));
        }
    }

    /**
     * Opens the developer listing through the same market-scheme-then-web fallback.
     */
    private void openDeveloperPage() {
        try {
            startActivity(new Intent(
                    Intent.ACTION_VIEW,
                    Uri.parse("market://developer?id=sample+studio")));
        } catch (ActivityNotFoundException exception) {
            startActivity(new Intent(
                    Intent.ACTION_VIEW,
                    Uri.parse("https://play.google.com/store/apps/developer?id=sample+studio")));
        }
    }

    /**
     * Request code 0 with FLAG_CANCEL_CURRENT replaces any earlier PendingIntent for this intent,
     * so calling this again resets the schedule rather than adding a second alarm.
     */
    private void scheduleNotifications() {
        AlarmManager alarmManager = (AlarmManager) getContext().getSystemService(Context.ALARM_SERVICE);

        Intent intent = new Intent(getActivity(), NotificationService.class);
        PendingIntent pendingIntent = PendingIntent.getService(
                getActivity(), 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);

        // The first trigger is the current time, so the alarm fires at once and then every 30
        // minutes.
        alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, Calendar.getInstance().getTimeInMillis(),
                AlarmManager.INTERVAL_HALF_HOUR, pendingIntent);

        // Also starts the service directly, so a run does not wait for the alarm to be delivered.
        getActivity().startService(new Intent(getActivity(), NotificationService.class));
    }

    /**
     * Rebuilds a PendingIntent matching the one in scheduleNotifications (same component, request
     * code 0), so AlarmManager.cancel finds the alarm by intent equality. It then removes the
     * posted notification with id 1122.
     */
    private void cancelNotifications() {
        AlarmManager alarmManager = (AlarmManager) getContext().getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent(getActivity(), NotificationService.class);
        PendingIntent pendingIntent = PendingIntent.getService(
                getActivity(), 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);
        alarmManager.cancel(pendingIntent);

        NotificationManagerCompat.from(getContext()).cancel(1122);
    }

    /**
     * Three repeating alarms at 06:00, 12:00 and 18:00 with request codes 111, 112 and 113;
     * cancelDailyAlarms must use the same three codes.
     */
    private void scheduleDailyAlarms() {
        setDailyAlarm(111, 6, 0, 0);
        setDailyAlarm(112, 12, 0, 0);
        setDailyAlarm(113, 18, 0, 0);
    }

    /**
     * Matches each alarm by its request code and the AlarmService intent; an alarm whose code is
     * not listed here keeps firing after the toggle is turned off.
     */
    private void cancelDailyAlarms() {
        Intent intent = new Intent(getActivity(), AlarmService.class);
        AlarmManager alarmManager = (AlarmManager) getContext().getSystemService(Context.ALARM_SERVICE);

        PendingIntent pendingIntent111 = PendingIntent.getService(
                getActivity(), 111, intent, PendingIntent.FLAG_CANCEL_CURRENT);
        alarmManager.cancel(pendingIntent111);

        PendingIntent pendingIntent112 = PendingIntent.getService(
                getActivity(), 112, intent, PendingIntent.FLAG_CANCEL_CURRENT);
        alarmManager.cancel(pendingIntent112);

        PendingIntent pendingIntent113 = PendingIntent.getService(
                getActivity(), 113, intent, PendingIntent.FLAG_CANCEL_CURRENT);
        alarmManager.cancel(pendingIntent113);
    }

    /**
     * Set from the host in onAttach and cleared in onDetach, so selectItem skips the callback
     * while the fragment is detached.
     */
    private NavigationDrawerCallbacks callbacks;
    /**
     * Loaded from the "navigation_drawer_learned" default preference; set to true and saved the
     * first time the drawer opens.
     */
    private boolean learnedDrawer;
    /**
     * Defaults to 1, the home row in onClick; saved in onSaveInstanceState and restored in
     * onCreate.
     */
    private int selectedPosition = 1;
    private View rootView;
    /**
     * Cast from getActivity in onCreate; the cast throws ClassCastException when the host is not a
     * MainActivity.
     */
    private MainActivity hostActivity;
    /**
     * The host activity seen as a WeatherListener; the lock screen flows call setLockState on it
     * to report a change.
     */
    private WeatherListener lockSettingsListener;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        this.rootView = inflater.inflate(R.layout.fragment_navigation_drawer,
                container, false);
        setHasOptionsMenu(true);
        // setupViews finds every view through rootView, so rootView must be assigned first.
        setupViews();
        // Lets the host call setLockState on this fragment; hostActivity is already set because
        // onCreate runs before onCreateView.
        hostActivity.setWeatherListener(this);

        return this.rootView;
    }

    /**
     * Called by the host once its layout exists. It finds the drawer panel by id in the activity,
     * stores the layout and panel statically, and builds a toggle bound to the toolbar with open
     * and close descriptions.
     */
    public void setUp(int navigationDrawerViewId, DrawerLayout drawerLayout, Toolbar toolbar) {
        drawerView = getActivity().findViewById(navigationDrawerViewId);
        NavigationDrawerFragment.drawerLayout = drawerLayout;
        drawerToggle = new ActionBarDrawerToggle(getActivity(),
                drawerLayout, toolbar,
                R.string.navigation_drawer_open,
                R.string.navigation_drawer_close) {
            @Override
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
                // Callbacks can arrive after the fragment is detached; isAdded() guards against touching
                // the activity then.
                if (!NavigationDrawerFragment.this.isAdded()) {
                    return;
                }
                // Only the first open writes the preference; later opens skip the write.
                if (!learnedDrawer) {
                    learnedDrawer = true;
                    PreferenceManager.getDefaultSharedPreferences(NavigationDrawerFragment.this.getActivity())
                            .edit()
                            .putBoolean("navigation_drawer_learned",
                                    true)
                            .apply();
                }
                // Invalidates the options menu so the host rebuilds it for the drawer's new open
                // state.
                NavigationDrawerFragment.this.getActivity().supportInvalidateOptionsMenu();
            }

            @Override
            public void onDrawerClosed(View drawerView) {
                super.onDrawerClosed(drawerView);
                if (!NavigationDrawerFragment.this.isAdded()) {
                    return;
                }
                NavigationDrawerFragment.this.getActivity().supportInvalidateOptionsMenu();
            }
        };
        // Posted to run after the current layout pass, so syncState reads the drawer's settled
        // state; the indicator is disabled, so the toolbar does not show the drawer icon.
        drawerLayout.post(new Runnable() {
            @Override
            public void run() {
                drawerToggle.setDrawerIndicatorEnabled(false);
                drawerToggle.syncState();
            }
        });
    }

    /**
     * Records the position, optionally closes the drawer, and forwards the position to the host;
     * onClick uses 0 for the location row and 1 for home.
     */
    public void selectItem(int position, boolean close) {
        this.selectedPosition = position;
        if (drawerLayout != null && close) {
            drawerLayout.closeDrawer(drawerView);
        }
        if (this.callbacks != null) {
            this.callbacks.onDrawerItemSelected(position);
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Binds the host as the callbacks target that selectItem uses.
        try {
            this.callbacks = (NavigationDrawerCallbacks) activity;
        } catch (ClassCastException e) {
            // Rethrows with a message naming the interface the host must implement.
            throw new ClassCastException(
                    "Activity must implement NavigationDrawerCallbacks.");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getContext is available here because onAttach has already run.
        notificationHelper = new NotificationHelper(getContext());
        this.learnedDrawer = PreferenceManager.getDefaultSharedPreferences(getActivity()).getBoolean(
                "navigation_drawer_learned", false);
        if (savedInstanceState != null) {
            // Restores the selected row after rotation or recreation, using the key written in
            // onSaveInstanceState.
            selectedPosition = savedInstanceState.getInt("selected_navigation_drawer_position");
        }
        hostActivity = (MainActivity) getActivity();
        lockSettingsListener = hostActivity;
        // Registered on the activity with a custom action; onDestroy unregisters it on the same
        // activity, so each onCreate pairs with exactly one onDestroy.
        hostActivity.registerReceiver(unlockReceiver, new IntentFilter("com.goldenheavan.liveweatherforecasting.unlock"));
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {
        super.onCreateOptionsMenu(menu, menuInflater);
    }

    /**
     * Called by the host through WeatherListener. setChecked fires LockScreenToggleListener, which
     * does nothing more unless a touch has set userTouched.
     */
    @Override
    public void setLockState(boolean isLocked, String source) {
        lockScreenToggle.setChecked(isLocked);
        settingsSource = source;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        // Lets the drawer toggle consume its own menu item before the default handling.
        if (drawerToggle.onOptionsItemSelected(menuItem)) {
            return true;
        }
        return super.onOptionsItemSelected(menuItem);
    }

    /**
     * Hides the rate, more-apps, remove-ads and weather-live rows and attaches click handling to
     * every row. Initial toggle states are set before any change listener is attached, so those
     * setChecked calls do not save or reschedule anything.
     */
    public void setupViews() {

        try {
            TextView tvVersion = (TextView) rootView.findViewById(R.id.tv_version);
            // Any failure here, such as PackageManager.NameNotFoundException, is swallowed and
            // leaves the layout's default text.
            tvVersion.setText(getResources().getString(R.string.app_version) + " " + getContext().getPackageManager().getPackageInfo(getContext().getPackageName(), 0).versionName);
        } catch (Exception e) {
        }

        // Read once; the listeners below capture this final value, so a change to KEY_REMEMBER
        // applies only when the views are set up again.
        final boolean rememberSettings = Boolean.parseBoolean(SettingsStore.getString("KEY_REMEMBER", getActivity()));

        LinearLayout llNavigation = (LinearLayout) rootView.findViewById(R.id.llNavigation);
        LinearLayout llHome = (LinearLayout) rootView.findViewById(R.id.llHome);
        LinearLayout llShare = (LinearLayout) rootView.findViewById(R.id.llShare);
        LinearLayout llRate = (LinearLayout) rootView.findViewById(R.id.llRate);
        LinearLayout llMoreApp = (LinearLayout) rootView.findViewById(R.id.llMoreApp);
        LinearLayout llNews = (LinearLayout) rootView.findViewById(R.id.llNews);
        llRate.setVisibility(View.GONE);
        llMoreApp.setVisibility(View.GONE);
        LinearLayout llLoction = (LinearLayout) rootView.findViewById(R.id.llLocation);
        LinearLayout llRemoveAds = (LinearLayout) rootView.findViewById(R.id.llRemoveAds);
        LinearLayout llWeatherLive = (LinearLayout) rootView.findViewById(R.id.llWeatherLive);
        llRemoveAds.setVisibility(View.GONE);
        llWeatherLive.setVisibility(View.GONE);
        final ToggleButton tgTemp = (ToggleButton) rootView
                .findViewById(R.id.tgTemperature);
        final ToggleButton tgDistance = (ToggleButton) rootView.findViewById(R.id.tgDistance);
        final ToggleButton tgTimeFormat = (ToggleButton) rootView
                .findViewById(R.id.tg_time_format_menu);

        lockScreenToggle = (ToggleButton) rootView.findViewById(R.id.tg_lock_screen);
        alarmToggle = (ToggleButton) rootView.findViewById(R.id.tg_alarm);
        notificationToggle = (ToggleButton) rootView.findViewById(R.id.tg_notifi_second);

        llLoction.setOnClickListener(this);
        llNavigation.setOnClickListener(this);
        llHome.setOnClickListener(this);
        llShare.setOnClickListener(this);
        llRate.setOnClickListener(this);
        llMoreApp.setOnClickListener(this);
        llRemoveAds.setOnClickListener(this);
        llWeatherLive.setOnClickListener(this);
        llNews.setOnClickListener(this);
        // Deserialized through SettingsTypeToken and read only in the else branch below.
        FeatureFlags flags = (FeatureFlags) SettingsStore.loadObject(
                "KEY_SETTINGS", new SettingsTypeToken().getType(), getContext());
        // When notificationHelper reports notifications disabled, the daily alarm toggle cannot be
        // clicked and the recurring notification toggle starts unchecked; the branch below may
        // override these states.
        if (this.notificationHelper.isEnabled()) {
            this.alarmToggle.setClickable(true);
            this.notificationToggle.setChecked(true);
        } else {
            this.alarmToggle.setClickable(false);
            this.notificationToggle.setChecked(false);
        }
        // With rememberSettings, each toggle loads its own stored key; otherwise the toggles take
        // their values from fields of the stored FeatureFlags object.
        if (rememberSettings) {
            tgTimeFormat.setChecked(Boolean.parseBoolean(SettingsStore
                    .getString("KEY_TIME_FORMAT", getActivity())));
            tgTemp.setChecked(Boolean.parseBoolean(SettingsStore.getString(
                    "KEY_TEMPERATURE", getActivity())));
            tgDistance.setChecked(Boolean.parseBoolean(SettingsStore.getString(
                    "KEY_DISTANCE", getActivity())));
            this.alarmToggle.setChecked(SettingsStore.getBoolean("KEY_NOTIFICATION", getActivity()));
            this.notificationToggle.setChecked(Boolean.parseBoolean(SettingsStore.getString("KEY_NOTIFICATION_SECOND", getActivity())));
            this.lockScreenToggle.setChecked(SettingsStore.getBoolean("KEY_LOCK_SCREEN", getActivity()));
        } else {
            tgTimeFormat.setChecked(flags.useMetric);
            tgTemp.setChecked(flags.showSunTimes);
            tgDistance.setChecked(flags.showHumidity);
            this.alarmToggle.setChecked(flags.showPressure);
            this.notificationToggle.setChecked(flags.showVisibility);
            this.lockScreenToggle.setChecked(flags.showWind);
        }

        // Temperature unit: saves the value and, if recurring notifications are on, cancels and
        // reschedules them so NotificationService runs again at once, then notifies temperature
        // observers. With rememberSettings false the change is neither saved nor broadcast.
        tgTemp.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (rememberSettings) {
                    SettingsStore.saveString("KEY_TEMPERATURE",
                            isChecked ? "true" : "false", getActivity());
                    if (notificationToggle.isChecked()) {
                        cancelNotifications();
                        scheduleNotifications();
                    }
                    WeatherBus.temperatureEvents.notifyChanged();
                }
            }
        });
        // Distance unit: saves the value and notifies distance observers only.
        tgDistance.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (rememberSettings) {
                    SettingsStore.saveString("KEY_DISTANCE",
                            isChecked ? "true" : "false", getActivity());
                    WeatherBus.distanceEvents.notifyChanged();
                }
            }
        });
        // Time format: besides saving and notifying, it refreshes widgets and, with notifications
        // on, reschedules; FLAG_CANCEL_CURRENT in scheduleNotifications replaces the existing
        // alarm, so no cancel is needed first.
        tgTimeFormat.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (rememberSettings) {
                    SettingsStore.saveString("KEY_TIME_FORMAT",
                            isChecked ? "true" : "false", getActivity());
                    WeatherBus.timeFormatEvents.notifyChanged();
                    refreshWidget();
                    if (notificationToggle.isChecked()) {
                        scheduleNotifications();
                    }
                }
            }
        });
        // The touch listener runs before the check change a tap causes, setting
        // WeatherBus.userTouched so LockScreenToggleListener can tell a user tap from setChecked
        // calls made in code.
        this.lockScreenToggle.setOnTouchListener(new LockScreenTouchListener());
        this.lockScreenToggle.setOnCheckedChangeListener(new LockScreenToggleListener());
        this.alarmToggle.setOnCheckedChangeListener(new NotificationToggleListener());
        this.notificationToggle
                .setOnCheckedChangeListener(new NotificationSecondToggleListener());
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so selectItem stops calling into an activity the fragment no longer belongs to.
        this.callbacks = null;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Uses the same key onCreate reads back.
        outState.putInt("selected_navigation_drawer_position", selectedPosition);
    }

    /**
     * Recurring notification toggle. While notifications are reported disabled, it only shows a
     * hint and saves nothing, and the toggle keeps its new state. Otherwise it schedules or
     * cancels NotificationService and saves KEY_NOTIFICATION_SECOND as a boolean.
     */
    class NotificationSecondToggleListener implements CompoundButton.OnCheckedChangeListener {
        NotificationSecondToggleListener() {
        }

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            if (!NavigationDrawerFragment.this.notificationHelper.isEnabled()) {
                Toast.makeText(NavigationDrawerFragment.this.getActivity(), R.string.txt_enable_notification, Toast.LENGTH_LONG).show();
            } else if (isChecked) {
                NavigationDrawerFragment.this.scheduleNotifications();
                SettingsStore.saveBoolean("KEY_NOTIFICATION_SECOND", true, NavigationDrawerFragment.this.getActivity());
            } else {
                NavigationDrawerFragment.this.cancelNotifications();
                SettingsStore.saveBoolean("KEY_NOTIFICATION_SECOND", false, NavigationDrawerFragment.this.getActivity());
            }
        }
    }

    /**
     * Daily alarm toggle: the same disabled check returns early. Otherwise it schedules or cancels
     * the three alarms and saves KEY_NOTIFICATION as the string "true" or "false", the form
     * parseBoolean reads back elsewhere.
     */
    class NotificationToggleListener implements CompoundButton.OnCheckedChangeListener {
        NotificationToggleListener() {
        }

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            if (!NavigationDrawerFragment.this.notificationHelper.isEnabled()) {
                Toast.makeText(NavigationDrawerFragment.this.getActivity(), R.string.txt_enable_notification, Toast.LENGTH_LONG).show();
                return;
            }
            String notificationEnabled;
            if (isChecked) {
                NavigationDrawerFragment.this.scheduleDailyAlarms();
                notificationEnabled = "true";
            } else {
                NavigationDrawerFragment.this.cancelDailyAlarms();
                notificationEnabled = "false";
            }

            SettingsStore.saveString("KEY_NOTIFICATION", notificationEnabled, getActivity());
        }
    }

    /**
     * Acts only when userTouched is set, clearing it first so the dialog's own setChecked calls do
     * not re-enter this branch. Turning off opens the confirm dialog. Turning on needs overlay
     * permission: with it, true is saved, the host is told and the lock screen starts; without it,
     * permission is requested and the toggle stays checked with nothing saved.
     */
    class LockScreenToggleListener implements CompoundButton.OnCheckedChangeListener {


        LockScreenToggleListener() {
        }

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            if (WeatherBus.userTouched) {
                WeatherBus.userTouched = false;
                if (!isChecked) {
                    showTurnOffLockDialog();
                } else if (WeatherUtils.canDrawOverlays(getActivity())) {
                    SettingsStore.saveBoolean("KEY_LOCK_SCREEN", true, getActivity());
                    lockSettingsListener.setLockState(true, "LOCK_SETTINGS");
                    startLockScreen();
                } else {
                    WeatherUtils.requestOverlayPermission(getActivity());
                }
            }
        }
    }

    // Marks the next lock screen toggle change as made by the user
    class LockScreenTouchListener implements View.OnTouchListener {
        LockScreenTouchListener() {
        }

        /**
         * Returning false leaves the event unconsumed, so the button still handles the tap and
         * toggles.
         */
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            WeatherBus.userTouched = true;
            return false;
        }
    }

    /**
     * Location and home go through selectItem with positions 0 and 1; share, store pages and news
     * close the drawer and launch outward. Ids not listed are ignored.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.llLocation:
                closeDrawer();
                // Locks the drawer closed so it cannot be swiped open while the location screen is
                // shown.
                drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
                selectItem(0, true);

                break;
            case R.id.llHome:
                selectItem(1, true);

                closeDrawer();
                break;
            case R.id.llShare:
                closeDrawer();
                WeatherUtils.shareApp(getActivity());
                break;
            case R.id.llRate:
                closeDrawer();
                openRatePage();
                break;
            case R.id.llMoreApp:
                closeDrawer();
                openDeveloperPage();
                break;
            case R.id.llRemoveAds:
                closeDrawer();
                openRemoveAdsPage();
                break;
            case R.id.llWeatherLive:
                closeDrawer();
                openWeatherLivePage();
                break;
            case R.id.llNews:
                closeDrawer();
                startActivity(new Intent(getContext(), Activity_NewsPage.class));
                break;
        }
    }

    /**
     * Re-reads stored toggle states every time the fragment resumes. When a state actually
     * changes, the alarm and notification listeners run and reschedule or cancel; the lock screen
     * listener ignores the change because no touch preceded it.
     */
    @Override
    public void onResume() {
        super.onResume();
        this.lockScreenToggle.setChecked(SettingsStore.getBoolean("KEY_NOTIFICATION", getActivity()));
        this.alarmToggle.setChecked(Boolean.parseBoolean(SettingsStore.getString("KEY_NOTIFICATION", getActivity())));
        this.notificationToggle.setChecked(SettingsStore.getBoolean("KEY_NOTIFICATION_SECOND", getActivity()));
        this.lockScreenToggle.setChecked(SettingsStore.getBoolean("KEY_LOCK_SCREEN", getActivity()));
    }


    @Override
    public void onDestroy() {
        // Pairs with the registration in onCreate on the same activity; unregistering here keeps
        // the receiver from outliving the fragment.
        hostActivity.unregisterReceiver(unlockReceiver);
        super.onDestroy();
    }

    /**
     * Contract the host activity must implement; onDrawerItemSelected receives the position passed
     * to selectItem.
     */
    public interface NavigationDrawerCallbacks {
        void onDrawerItemSelected(int i);
    }
}
