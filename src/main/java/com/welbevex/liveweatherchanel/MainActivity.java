/*
 * The home screen of the weather app. It shows one pager page per place, followed by one trailing
 * entry that placeAdEntry adds, along with a navigation drawer, a toolbar, banner and interstitial
 * ads, and a lock-screen toggle. The place list comes from WeatherStore, optionally headed by the
 * saved current location under "KEY_OBJECT_ADDRESS". Replies from network location detection,
 * broadcast receivers, permission answers and results from other screens all meet in the shared
 * addressList field. Each time it changes it is rebuilt and handed to setupPager, which creates a
 * fresh adapter. Settings flags in SettingsStore decide whether the current location is shown and
 * whether the lock-screen service runs.
 */
package com.welbevex.liveweatherchanel;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.Toolbar;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.welbevex.liveweatherchanel.activities.Activity_Setting;
import com.welbevex.liveweatherchanel.activities.MyLocationActivity;
import com.welbevex.liveweatherchanel.activities.Start_Activity;
import com.welbevex.liveweatherchanel.fragments.NavigationDrawerFragment;
import com.welbevex.liveweatherchanel.util.AppUtils;
import com.welbevex.liveweatherchanel.util.Logger;
import com.welbevex.liveweatherchanel.network.BaseApplication;
import com.welbevex.liveweatherchanel.service.LocationService;
import com.welbevex.liveweatherchanel.service.PhoneStateReceiver;
import com.welbevex.liveweatherchanel.service.ServiceLockScreen;
import com.welbevex.liveweatherchanel.storage.SettingsStore;
import com.welbevex.liveweatherchanel.storage.WeatherStore;
import com.welbevex.liveweatherchanel.util2.LockScreenManager;
import com.welbevex.liveweatherchanel.util2.WeatherUtils;
import com.welbevex.liveweatherchanel.weather.CirclePageIndicator;
import com.welbevex.liveweatherchanel.weather.ClickListener;
import com.welbevex.liveweatherchanel.weather.WeatherBus;
import com.welbevex.liveweatherchanel.widgets.WidgetsProvider;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.gson.Gson;

import java.lang.reflect.Type;
import java.util.ArrayList;

/**
 * Acts as its own WeatherListener and drawer callback, and receives request replies through the
 * onSuccess, onError and onErrorResponse overrides that it forwards to the base class.
 */
public class MainActivity extends com.welbevex.liveweatherchanel.activities.BaseActivity
		implements ActivityCompat.OnRequestPermissionsResultCallback,
		NavigationDrawerFragment.NavigationDrawerCallbacks, com.welbevex.liveweatherchanel.weather.WeatherListener {
	/**
	 * Cleared first thing in onDestroy. onSuccess and onError skip their pager and dialog work
	 * once it is false, so replies that arrive after the screen is gone leave the views alone.
	 */
	public volatile boolean active = true;
	/**
	 * Set through setWeatherListener. The lock-layout click, the lock-off dialog and the 1102
	 * result branch all call setLockState on it directly, so it must be set before those paths
	 * run.
	 */
	private com.welbevex.liveweatherchanel.weather.WeatherListener weatherListener;
	private Toolbar toolbar;
	/**
	 * Looked up from the fragment manager in initViews. UnlockReceiver calls onResume on it when
	 * the unlock broadcast arrives, so the drawer re-reads its state.
	 */
	public static NavigationDrawerFragment navigationDrawer;
	private ViewPager pager;
	private com.welbevex.liveweatherchanel.adapter.LocationPagerAdapter pagerAdapter;
	private ProgressDialog progressDialog;
	/**
	 * hasWidget and widgetLocation come from the launching intent. While hasWidget is true, every
	 * pager rebuild tries to reopen the page named by widgetLocation. Tapping the location icon
	 * clears it, so later rebuilds stop jumping back to that place.
	 */
	private boolean hasCurrentLocation, hasWidget;
	/**
	 * Reloaded from "KEY_OBJECT_ADDRESS" in onActivityResult. A null value there, while the
	 * current-location flag is set, means detection has to run again.
	 */
	private com.welbevex.liveweatherchanel.model.place.SavedPlace currentAddress = new com.welbevex.liveweatherchanel.model.place.SavedPlace();
	/**
	 * The list handed to LocationPagerAdapter and PageChangeListener. Each rebuild clears it or
	 * replaces it, refills it from the stores, and ends with placeAdEntry, so its last element is
	 * always the trailing entry that method places.
	 */
	private ArrayList<com.welbevex.liveweatherchanel.model.place.SavedPlace> addressList = new ArrayList<>();
	private TextView titleText, lockText;
	private String title;
	/**
	 * Assigned in onCreate so other classes can reach the running screen through getInstance.
	 */
	public static MainActivity instance;
    private String widgetLocation;
	private ImageView locationImage, backgroundImage, giftImage, lockImage;
	private CirclePageIndicator indicator;
	private LinearLayout locationLayout, titleLayout,lockLayout;
	private RelativeLayout optionHomeLayout;
	private ConnectivityManager connectivityManager;
	private AlertDialog locationDialog;
	private com.welbevex.liveweatherchanel.weather.paging.PageChangeListener pageChangeListener;
    private AdView adView;
	/**
	 * Stays 0 until setBackgroundId is called. applyBackground treats 0 as "no custom background"
	 * and falls back to bg1.
	 */
	private int backgroundResId;
	/**
	 * These five receivers are registered in onCreate and unregistered in onDestroy. Only the
	 * phone-state pair is wrapped in a try, because its registration may already have failed and
	 * been logged.
	 */
	private BroadcastReceiver locationReceiver = new LocationServiceReceiver();
	private BroadcastReceiver connectivityReceiver = new ConnectivityReceiver();
	private BroadcastReceiver localeReceiver = new LocaleChangedReceiver();
    private BroadcastReceiver unlockReceiver = new UnlockReceiver();
    private BroadcastReceiver phoneStateReceiver = new PhoneStateReceiver();
    /**
     * A cache of the "KEY_LOCK_SCREEN" setting. It is re-read from SettingsStore before each use,
     * so the stored value is the one that counts.
     */
    private boolean lockScreenEnabled = false;

	private InterstitialAd interstitialAd;
	/**
	 * Read once in onCreate. The stored flag is cleared the first time the GPS dialog is shown,
	 * but this field keeps the value it had at start-up for the lifetime of this instance.
	 */
	private boolean firstSettings = false;
	public com.welbevex.liveweatherchanel.fragments.DailyWeatherFragment listFragment;
	public com.welbevex.liveweatherchanel.fragments.HourlyWeatherFragment detailFragment;
	/**
	 * Static so that it outlives the instance whose LocaleChangedReceiver set it. The next
	 * onRestoreInstanceState reads it and resets it.
	 */
	public static volatile boolean needsRestart = false;
	private int pageIndex = 0;

	/**
	 * Order matters here. Receivers are registered and location work starts before the views
	 * exist, updateLockService runs next, and then initViews finds the views. Anything that
	 * touches backgroundImage or adView has to come after initViews and findViewById.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(null);
		setContentView(R.layout.activity_home);
		AppUtils.installCrashHandler(this);
		// Sends the GPS-settings dialog only on the first run. onCreate and the 115 permission
		// branch both clear the stored flag right before showing it.
		firstSettings = SettingsStore.getBoolean("KEY_FIRT_SETTINGS", this);
		registerReceiver(connectivityReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
		registerReceiver(localeReceiver, new IntentFilter(Intent.ACTION_LOCALE_CHANGED));
		// The location and unlock broadcasts use action strings defined by the app.
		// LocationServiceReceiver and UnlockReceiver react to them.
		registerReceiver(locationReceiver, new IntentFilter("com.droidteam.weather.location.service"));
		registerReceiver(unlockReceiver, new IntentFilter("com.goldenheavan.liveweatherforecasting.unlock"));
		registerPhoneStateReceiver();
		// Without a network, neither the location service nor the permission request starts here.
		// ConnectivityReceiver picks the work up once a connection appears.
		boolean isNetworkConnected = WeatherUtils.isNetworkConnected(this);
		if (isNetworkConnected) {
			try {
				if (hasLocationPermission()) {
					try {
						startService(new Intent(this, LocationService.class));
						// Shows the dialog only when GPS is off and this is the first settings
						// run. The stored flag is written false before the dialog opens, so later
						// launches skip it even if the dialog fails to show.
						if (!isGpsEnabled() && firstSettings) {
							try {
								SettingsStore.saveBoolean("KEY_FIRT_SETTINGS", false, getContext());
								showGpsSettingsDialog();
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				} else {
					// Request code 115 sends the answer to the matching case in
					// onRequestPermissionsResult, which starts the location service once
					// permission is granted.
					requestLocationPermission();
				}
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
		// Starts or stops the lock-screen service to match the stored setting on every creation,
		// before any lock control is drawn.
		updateLockService();
		instance = this;
		connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		// connectivityManager must be assigned before initViews, because view click handlers that
		// initViews installs can reach openWifiSettings, which reads it.
		initViews();
		// This can only run after initViews, because backgroundImage is looked up there and is
		// null before then.
		WeatherUtils.loadImage(this, R.drawable.bg1, backgroundImage);

        adView = (AdView) findViewById(R.id.ad_view);
        // The banner is requested only when a network is active or connecting. Otherwise its view
        // is collapsed, so it takes no layout space.
        if(isNetworkAvailable()){
            try{
                loadAdRequest();
            }catch (Exception e){
                e.printStackTrace();
            }
        }else{
            adView.setVisibility(View.GONE);
        }
		interstitialAd = new InterstitialAd(this);
		interstitialAd.setAdUnitId(getString(R.string.ad_id_interstitial));
		// When the interstitial is closed, the settings screen opens.
		interstitialAd.setAdListener(new AdListener() {
			@Override
			public void onAdClosed() {
				openSettingsActivity();
			}
		});
		// The interstitial is requested up front so it is ready when shown. Its close listener
		// then opens the settings screen.
		loadInterstitial();
	}

    /**
     * Builds a default AdRequest and loads it into the banner view found in onCreate.
     */
    private void loadAdRequest() {
		AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);
    }

	/**
	 * Registration errors are logged instead of thrown, so the rest of onCreate still runs.
	 * onDestroy wraps the matching unregister in a try for the same case.
	 */
	private void registerPhoneStateReceiver(){
		try {
			IntentFilter intentFilter = new IntentFilter(TelephonyManager.ACTION_PHONE_STATE_CHANGED);
			registerReceiver(phoneStateReceiver,intentFilter);
		}catch (Exception e){
			Logger.logException(e);
		}
	}

	/**
	 * The dialog cannot be dismissed by tapping outside it. The settings button opens the system
	 * location settings with request code 116, which onActivityResult handles, and cancel just
	 * closes the dialog.
	 */
	private void showGpsSettingsDialog() {
		AlertDialog.Builder alertBuilder = new AlertDialog.Builder(this);
		alertBuilder.setTitle(R.string.title_gps_settings);
		alertBuilder.setMessage(R.string.msg_gps_settings);
		alertBuilder.setPositiveButton(R.string.button_settings, new GpsSettingsListener());
		alertBuilder.setNegativeButton(R.string.button_cancel, new CancelListener());
		alertBuilder.setCancelable(false);
		alertBuilder.show();
	}

	/**
	 * Checks fine location only. Coarse location alone counts as not granted.
	 */
	private boolean hasLocationPermission() {
		return ContextCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED;
	}

	/**
	 * Uses request code 115, the same code openWifiSettings uses for its activity result. The
	 * permission answer and the activity result arrive through different callbacks.
	 */
	private void requestLocationPermission() {
		ActivityCompat.requestPermissions(this, new String[] { android.Manifest.permission.ACCESS_FINE_LOCATION }, 115);
	}

    /**
     * Reads "KEY_LOCK_SCREEN" and starts or stops ServiceLockScreen to match, so the service state
     * follows the stored setting.
     */
    private void updateLockService(){
        boolean state = SettingsStore.getBoolean("KEY_LOCK_SCREEN",this);
        if(state){
            startLockService();
        }else{
            stopLockService();
        }
    }

    /**
     * The service is started on every call. The LockScreenManager start runs only when it reports
     * itself disabled, so a repeated call does not start it twice.
     */
    private void startLockService() {
		startService(new Intent(this, ServiceLockScreen.class));
        if(!LockScreenManager.getInstance().isEnabled(getContext())){
            try {
                LockScreenManager.getInstance().start(getContext());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void stopLockService(){
        stopService(new Intent(this, ServiceLockScreen.class));
    }

	/**
	 * Called from initViews before the pager is found. It fills addressList from WeatherStore and
	 * adds the trailing entry, leaving a list for setupPager to use. Offline, it shows the network
	 * dialog and stops there. With a network and the current-location flag set, it starts
	 * detection, whose reply later rebuilds the list with the current place first.
	 */
	private void refreshLocations() {
		addressList.clear();
        hasCurrentLocation = SettingsStore.getBoolean("KEY_CURRENT_LOCATION", this);
        // When the store returns null or an empty list, addressList ends up holding only the entry
        // placeAdEntry adds.
        if(WeatherStore.getWeatherList(this) != null && WeatherStore.getWeatherList(this).size() != 0){
			addressList.addAll(WeatherStore.getWeatherList(this));
        }
		placeAdEntry(addressList);
		boolean isNetworkConnected = WeatherUtils.isNetworkConnected(this);
		if (!isNetworkConnected) {
			try {
				showNetworkSettingsDialog();
			} catch (Exception e) {
				e.printStackTrace();
			}

            return;
		}
		// When the current location is off, the stored places are all there is, and no detection
		// request is made.
		if (!hasCurrentLocation){
            return;
        }
		try {
			fetchCurrentLocation(true);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * The dialog is kept in locationDialog so that ConnectivityReceiver and the 115 result branch
	 * can dismiss it once a network appears. Each call builds a new dialog and overwrites that
	 * reference.
	 */
	private void showNetworkSettingsDialog() {
		AlertDialog.Builder alertBuilder = new AlertDialog.Builder(this);
		alertBuilder.setTitle(R.string.network);
		alertBuilder.setMessage(R.string.msg_network_setttings);
		alertBuilder.setPositiveButton(R.string.button_settings, new NetworkSettingsListener());
		alertBuilder.setNegativeButton(R.string.button_cancel, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
                try {
                    dialog.dismiss();
                }catch (Exception e){
                    e.printStackTrace();
                }
			}
		});
		alertBuilder.setCancelable(false);
		locationDialog = alertBuilder.create();
		locationDialog.show();
	}

	/**
	 * Builds a new adapter over addressList each time and rewires the indicator and page listener
	 * to it, so callers only need to refill the list and call this method. The indicator radius is
	 * 5 dp converted to pixels: at density 2.0 that gives 10 px.
	 */
	private void setupPager() {
		try {
			pagerAdapter = new com.welbevex.liveweatherchanel.adapter.LocationPagerAdapter(
					getSupportFragmentManager(), addressList);
			pager.setAdapter(pagerAdapter);
			indicator.setViewPager(pager);
			float density = getResources().getDisplayMetrics().density;
			indicator.setRadius(5 * density);
			pageChangeListener = new com.welbevex.liveweatherchanel.weather.paging.PageChangeListener(pager, pagerAdapter,
					addressList);
			indicator.setOnPageChangeListener(pageChangeListener);
			// Opens the second page when there are at least two entries. For example, [current
			// place, Paris, trailing entry] starts on Paris.
			if (addressList.size() >= 2) {
				pager.setCurrentItem(1);
			}
		} catch (Exception e) {
		}
	}

	/**
	 * The widget extras are read before the pager is built, so selectPageByName can use them right
	 * after setupPager.
	 */
	private void initViews() {
        Intent intent = getIntent();
        widgetLocation = intent.getStringExtra("KEY_LOCATION_WIDGET");
        hasWidget =intent.getBooleanExtra("KEY_HAS_WIDGET",false);
		refreshLocations();
		boolean showLocation = SettingsStore.getBoolean("KEY_CURRENT_LOCATION", this);
		// The pager and indicator are looked up before setupPager, which writes to both. The other
		// views are looked up afterwards because setupPager does not use them.
		pager = (ViewPager) findViewById(R.id.pager);
		indicator = (CirclePageIndicator) findViewById(R.id.indicatorHome);
		setupPager();
		if(hasWidget){
            try{
                selectPageByName(widgetLocation);
            }catch (Exception e){
                e.printStackTrace();
            }
        }
		locationLayout = (LinearLayout) findViewById(R.id.llLocation);
		DrawerLayout drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
		View drawerView = findViewById(R.id.navigation_drawer);
        optionHomeLayout = (RelativeLayout) findViewById(R.id.rl_option_home);
		titleLayout = (LinearLayout) findViewById(R.id.llTitleToolbar);
		backgroundImage = (ImageView) findViewById(R.id.ivHome);
		locationImage = (ImageView) findViewById(R.id.ivLocation);
        giftImage = (ImageView) findViewById(R.id.iv_gift_home);
        lockImage = (ImageView) findViewById(R.id.iv_lock_home);
        lockLayout = (LinearLayout) findViewById(R.id.ll_lock_home);
        lockText = (TextView) findViewById(R.id.tv_lock_home);
		toolbar = (Toolbar) findViewById(R.id.toolbar);
		assert toolbar != null;
		toolbar.setNavigationIcon(R.drawable.ic_menu);
		titleText = (TextView) toolbar.findViewById(R.id.tvTitle);
		// Holds a placeholder title until setToolbarTitle replaces it. The text is marked
		// selected, which a marquee-style TextView needs in order to scroll.
		titleText.setText(getString(R.string.txt_advertisement));
		titleText.setSelected(true);
        giftImage.setVisibility(View.GONE);
		navigationDrawer = (NavigationDrawerFragment) getSupportFragmentManager().findFragmentById(R.id.navigation_drawer);
		DisplayMetrics displayMetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
		int pxScreenWidth = displayMetrics.widthPixels;
		assert drawerView != null;
		// The drawer takes 80% of the screen width in integer pixels. For example, 1080 * 8 / 10 =
		// 864 px.
		drawerView.getLayoutParams().width = pxScreenWidth * 8 / 10;
        try{
            if (showLocation)
                locationImage.setVisibility(View.VISIBLE);
            else
                locationImage.setVisibility(View.GONE);
        }catch (Exception e){
            e.printStackTrace();
        }
		// The drawer fragment is set up with the toolbar before the toolbar becomes the action
		// bar. The action bar title is then hidden so only the custom titleText shows.
		navigationDrawer.setUp(R.id.navigation_drawer, drawerLayout, toolbar);
		setSupportActionBar(toolbar);
		assert getSupportActionBar() != null;
		getSupportActionBar().setDisplayShowTitleEnabled(false);
		getSupportActionBar().setDisplayHomeAsUpEnabled(false);
		// While the drawer is open the pager stops taking clicks, and it takes them again once the
		// drawer closes.
		drawerLayout.addDrawerListener(new android.support.v4.widget.DrawerLayout.DrawerListener() {
			@Override
			public void onDrawerOpened(View drawerView) {
				pager.setClickable(false);
			}
			@Override
			public void onDrawerClosed(View drawerView) {
				pager.setClickable(true);
			}
			@Override
			public void onDrawerStateChanged(int newState) {
			}
			@Override
			public void onDrawerSlide(View drawerView, float slideOffset) {
			}
		});
		// The navigation icon either pops fragments or toggles the drawer, through
		// onBackNavigation.
		toolbar.setNavigationOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
                try{
                    onBackNavigation();
                }catch (OutOfMemoryError e) {
                    e.printStackTrace();
                }catch (ArrayIndexOutOfBoundsException e) {
                    e.printStackTrace();
                }catch (ActivityNotFoundException e) {
                    e.printStackTrace();
                }catch (Resources.NotFoundException e) {
                    e.printStackTrace();
                }catch (NullPointerException e) {
                    e.printStackTrace();
                }catch (StackOverflowError e) {
                    e.printStackTrace();
                }catch (IllegalArgumentException e) {
                    e.printStackTrace();
                }
			}
		});
		// Taps are ignored while the drawer is open. Otherwise the place-management screen opens
		// with request code 110, and its result rebuilds the pager in onActivityResult.
		titleLayout.setOnClickListener(new ClickListener() {
			@Override
			public void onViewClick(View view) {
				if (NavigationDrawerFragment.drawerLayout.isDrawerOpen(Gravity.START))
					return;
                try{
                    boolean isNetworkConnected = WeatherUtils.isNetworkConnected(MainActivity.this);
                    if (isNetworkConnected) {
                        try {
                            startActivityForResult(new Intent(MainActivity.this, MyLocationActivity.class), 110);
                            // The drawer stays locked closed while the location screen is in front;
                            // onBackNavigation unlocks it.
                            NavigationDrawerFragment.drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
                            return;
                        } catch (OutOfMemoryError e) {
                            e.printStackTrace();
                        }catch (ArrayIndexOutOfBoundsException e) {
                            e.printStackTrace();
                        }catch (ActivityNotFoundException e) {
                            e.printStackTrace();
                        }catch (Resources.NotFoundException e) {
                            e.printStackTrace();
                        }catch (NullPointerException e) {
                            e.printStackTrace();
                        }catch (StackOverflowError e) {
                            e.printStackTrace();
                        }catch (IllegalArgumentException e) {
                            e.printStackTrace();
                        }
                    }
                    // a failed start falls through to the network dialog as well
                    showNetworkSettingsDialog();
                }catch (Exception e){
                    e.printStackTrace();
                }

			}
		});
		assert locationLayout != null;
        try{
            // Tapping the location icon clears hasWidget and then goes through the same checks as
            // start-up: network, then permission, then GPS. With all three in place it shows the
            // detecting dialog, which LocationServiceReceiver or a detection reply later
            // dismisses.
            locationImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    hasWidget = false;
                    if (WeatherUtils.isNetworkConnected(MainActivity.this)) {
                        boolean permissionGranted = hasLocationPermission();
                        if (!permissionGranted) {
                            try {
                                requestLocationPermission();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } else {
                            startService(new Intent(MainActivity.this, LocationService.class));
                            boolean gpsEnabled = isGpsEnabled();
                            if (!gpsEnabled) {
                                showGpsSettingsDialog();
                            } else {
                                try {
                                    showProgress(getString(R.string.alert_detecting_data));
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
                    } else {
                        try {
                            showNetworkSettingsDialog();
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
            });
            // Opens the Wi-Fi settings only while offline. When connected, the tap does nothing.
            giftImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    boolean isNetworkConnected = WeatherUtils.isNetworkConnected(getContext());
                    if(!isNetworkConnected){
                        openWifiSettings();
                    }
                }
            });
            // Reads the stored lock setting at tap time. When it is on, a confirmation dialog
            // offers to turn it off. When it is off, the lock is enabled only if the app may draw
            // overlays; otherwise the overlay permission request is sent instead.
            lockLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    lockScreenEnabled = SettingsStore.getBoolean("KEY_LOCK_SCREEN",getContext());
                    WeatherBus.isClick = false;
                    if (lockScreenEnabled){
                        try {
                            showLockOffDialog();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }else {
                        if (WeatherUtils.canDrawOverlays(MainActivity.this)){
                            try {
                                // The setting is saved before the service starts, so
                                // updateLockService and UnlockReceiver see the new state.
                                SettingsStore.saveBoolean("KEY_LOCK_SCREEN",true,getContext());
                                lockImage.setImageResource(R.drawable.ic_lock_home);
                                weatherListener.setLockState(true, "LOCK_HOME");
                                Toast.makeText(getContext(), R.string.msg_lock_screen_on, Toast.LENGTH_LONG).show();
                                startLockService();
                            }catch (Resources.NotFoundException e){
                                e.printStackTrace();
                            }
                        }else {
                            WeatherUtils.requestOverlayPermission(MainActivity.this);
                        }
                    }
                }
            });
            // Brings the lock icon in line with the stored setting once the listeners are in
            // place.
            updateLockIcon();
        }catch (OutOfMemoryError e){
            e.printStackTrace();
        }catch (ArrayIndexOutOfBoundsException e){
            e.printStackTrace();
        }catch (ActivityNotFoundException e){
            e.printStackTrace();
        }catch (Resources.NotFoundException e){
            e.printStackTrace();
        }catch (NullPointerException e){
            e.printStackTrace();
        }catch (StackOverflowError e){
            e.printStackTrace();
        }catch (IllegalArgumentException e){
            e.printStackTrace();
        }
	}

	/**
	 * Turning the lock off saves false, swaps the icon, tells weatherListener and stops the
	 * service. "Keep" changes nothing. The dialog is not cancelable, so one of the two buttons
	 * must be chosen.
	 */
	private void showLockOffDialog() {
		AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
		alertDialog.setMessage(R.string.txt_off_lock_screen);
		alertDialog.setPositiveButton(getString(R.string.txt_turn_off), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialogInterface, int i) {
				SettingsStore.saveBoolean("KEY_LOCK_SCREEN",false,getContext());
				lockImage.setImageResource(R.drawable.ic_unlock_home);
				weatherListener.setLockState(false, "LOCK_HOME");
				stopLockService();
			}
		});
		alertDialog.setNegativeButton(getString(R.string.txt_keep), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialogInterface, int i) {

			}
		});
		alertDialog.setCancelable(false);
		alertDialog.show();
	}

	/**
	 * Re-reads the stored lock setting and picks the locked or unlocked icon. onResume calls it so
	 * the icon follows changes made while the screen was away.
	 */
	private void updateLockIcon() {
		lockScreenEnabled = SettingsStore.getBoolean("KEY_LOCK_SCREEN",getContext());
		if (lockScreenEnabled){
			lockImage.setImageResource(R.drawable.ic_lock_home);
		}else {
			lockImage.setImageResource(R.drawable.ic_unlock_home);
		}
	}

	/**
	 * Appends the stored places to whatever addressList already holds; it does not clear it.
	 * onActivityResult clears the list, or seeds it with the current place, before calling this.
	 * Each query is queued with HomeWeatherFragment.addPendingLocations. The pager is not rebuilt
	 * here; the caller runs setupPager afterwards.
	 */
	private void reloadAddressList() {
		if (WeatherStore.getWeatherList(this) != null) {
			addressList.addAll(WeatherStore.getWeatherList(this));
		}
		for (int i = 0; i < addressList.size(); i++) {
			com.welbevex.liveweatherchanel.fragments.HomeWeatherFragment.addPendingLocations(new String[] { addressList.get(i).getQuery() });
		}
		placeAdEntry(addressList);
	}

	/**
	 * Sends an explicit broadcast addressed to WidgetsProvider, so only that receiver gets the
	 * update action.
	 */
	private void sendWidgetUpdate() {
		Intent mIntent = new Intent(this, WidgetsProvider.class);
		mIntent.setAction("tohsoft.com.widgetsexample.intent.action.ACTION_UPDATE");
		sendBroadcast(mIntent);
	}

	/**
	 * The reference is set to null after dismissal, so the next showProgress builds a new dialog
	 * instead of reusing a dismissed one.
	 */
	private void dismissProgress() {
		try {
			if (progressDialog != null) {
				if (progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
				progressDialog = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * A rebuild that leaves out the current place: it clears the list, reloads the stored places,
	 * queues their queries, adds the trailing entry and rebuilds the pager. Detection replies use
	 * it when no usable address arrives.
	 */
	private void refreshPager() {
        try{
            dismissProgress();
            addressList.clear();
            if (WeatherStore.getWeatherList(this) != null) {
                addressList.addAll(WeatherStore.getWeatherList(this));
            }
            for (int i = 0; i < addressList.size(); i++) {
                com.welbevex.liveweatherchanel.fragments.HomeWeatherFragment
                        .addPendingLocations(new String[] { addressList.get(i).getQuery() });
            }
            placeAdEntry(addressList);
            setupPager();
        }catch (Exception e){
        }
	}

	/**
	 * Pops every back-stack entry in one call, including the first, leaving only what was shown
	 * before the first stacked fragment.
	 */
	private void popFragment() {
		FragmentManager fragmentManager = getSupportFragmentManager();
		if (fragmentManager.getBackStackEntryCount() > 0) {
			// pops everything down to and including the first back stack entry
			fragmentManager.popBackStack(fragmentManager.getBackStackEntryAt(0).getId(), FragmentManager.POP_BACK_STACK_INCLUSIVE);
		}
	}

	/**
	 * The location icon is shown only when the current-location setting is on; otherwise it is
	 * hidden. The title layout is always enabled again.
	 */
	private void updateLocationButton() {
		titleLayout.setEnabled(true);
		if (SettingsStore.getBoolean("KEY_CURRENT_LOCATION", this)) {
			locationImage.setEnabled(true);
			locationImage.setVisibility(View.VISIBLE);
		} else {
			locationImage.setVisibility(View.GONE);
		}
	}

	/**
	 * Moves the first entry whose isFavorite() is true to the end of the list, or appends a new
	 * labelled SavedPlace when none is found. For example, [A, F, B] becomes [A, B, F] and [A, B]
	 * becomes [A, B, new]. Only the first match moves. A null argument is replaced by a local
	 * list, so the caller's reference still stays null.
	 */
	private void placeAdEntry(ArrayList<com.welbevex.liveweatherchanel.model.place.SavedPlace> list) {
        if( list == null){
            try{
                list = new ArrayList<>();
            }catch (Exception e){
                Logger.logException(e);
                return;
            }
        }

        com.welbevex.liveweatherchanel.model.place.SavedPlace adEntry = null;
        for (int i = 0; i < list.size(); i++) {
            com.welbevex.liveweatherchanel.model.place.SavedPlace entry = list.get(i);
            if (entry.isFavorite()) {
                adEntry = entry;
                list.remove(i);
                break;
            }
        }
        if (adEntry != null) {
            list.add(adEntry);
        } else {
            list.add(new com.welbevex.liveweatherchanel.model.place.SavedPlace(getString(R.string.txt_advertisement), true));
        }
	}
    /**
     * Builds a dialog only when none is showing, so a second call while one is up keeps the first
     * message. The stock content is replaced by dialog_location, and the message is written into
     * its text view. The dialog cannot be cancelled by the back key or a touch outside, so it
     * closes only through dismissProgress.
     */
    private void showProgress(String msg) {
        try{
            if (progressDialog == null || !progressDialog.isShowing()) {

                progressDialog = ProgressDialog.show(this, "", msg);
                progressDialog.setContentView(R.layout.dialog_location);
                ((TextView) progressDialog.findViewById(R.id.tv_Loadding_Location)).setText(msg);
                progressDialog.setCancelable(false);
                progressDialog.setCanceledOnTouchOutside(false);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
	}
	/**
	 * addressList is the pager's own list, so a match at list position i opens pager page i.
	 */
	private void selectPageByName(String placeName) {
		// The pager is null until initViews looks it up, so early calls do nothing.
		if (pager == null) {
			return;
		}
        try {
            for (int i = 0; i < addressList.size(); i++) {
                com.welbevex.liveweatherchanel.model.place.SavedPlace address = addressList.get(i);
                // The comparison ignores case and the first match wins. A null placeName matches
                // nothing, so the current page stays.
                if (address.getQuery().equalsIgnoreCase(placeName)) {
                    pager.setCurrentItem(i);
                    return;
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }
	}

	/**
	 * Detection runs through LocationDetector. onSuccess and onError handle CURRENT_LOCATION_IP
	 * replies by dismissing the progress dialog and rebuilding the pager.
	 */
	private void fetchCurrentLocation(boolean showProgress) {
        if(showProgress) {
            try {
                showProgress(getString(R.string.alert_detecting_data));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        boolean isNetworkConnected = WeatherUtils.isNetworkConnected(this);
        try {
            if (isNetworkConnected) {
                com.welbevex.liveweatherchanel.network.LocationDetector detector = new com.welbevex.liveweatherchanel.network.LocationDetector(this);
                detector.detectLocation(getContext());
            } else {
                // With no network the request is not sent, so the progress dialog that was just
                // shown is closed here.
                dismissProgress();
            }
        }catch (Exception e){
            e.printStackTrace();
        }
	}

	/**
	 * Returns null on malformed JSON.
	 */
	private com.welbevex.liveweatherchanel.model.GeoLocation parseAddress(final String response) {
		com.welbevex.liveweatherchanel.model.GeoLocation address = null;
        try {
            Gson gson = new Gson();
            // The reply is first parsed into a generic JsonObject and then mapped into
            // GeoLocation. A failure at either step is printed and leaves the result null.
            com.google.gson.JsonObject obj = gson.fromJson(response, com.google.gson.JsonObject.class);
            address = gson.fromJson(obj, new com.google.gson.reflect.TypeToken<com.welbevex.liveweatherchanel.model.GeoLocation>() {
            }.getType());
        }catch (Exception e){
            e.printStackTrace();

        }
		return address;
	}

	/**
	 * Returns the instance assigned in onCreate when one exists.
	 */
	public static MainActivity getInstance() {
        if(instance == null){
            try {
                instance = new MainActivity();
            }catch (Exception e){
                e.printStackTrace();
            }

        }
		return instance;
	}

	/**
	 * Does nothing while an ad is already loaded or loading, so repeated calls do not stack
	 * requests.
	 */
	private void loadInterstitial(){
	   if(interstitialAd.isLoaded() || interstitialAd.isLoading()){
           return;
       }
		AdRequest adRequest = new AdRequest.Builder().build();
		interstitialAd.loadAd(adRequest);
	}

	/**
	 * CLEAR_TOP brings back an existing settings screen from the back stack and removes the
	 * activities above it, instead of opening a second copy.
	 */
	private void openSettingsActivity() {
		try {
			Intent intent = new Intent(this, Activity_Setting.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
    public void setToolbarIcon(Drawable drawable){
        toolbar.setNavigationIcon(drawable);
    }

	/**
	 * Replaces the container contents. With addBackStack true, the change can be undone by back
	 * navigation. Otherwise every stacked entry is popped before the commit, so the new fragment
	 * becomes the base.
	 */
	public void showFragment(Fragment fragment, Boolean addBackStack) {
       try {
           FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
           transaction.replace(R.id.container, fragment);
           if (addBackStack) {
               transaction.addToBackStack(null);
           } else
               popFragment();
           transaction.commit();
       }catch (Exception e){
       }
    }

	/**
	 * Closes any progress dialog after the base class has handled the error, so a failed request
	 * does not leave the screen blocked.
	 */
	@Override
	public void onErrorResponse(VolleyError error) {
		super.onErrorResponse(error);
		dismissProgress();
	}

	/**
	 * Only a failed current-location lookup is handled here, and only while active. The pager is
	 * rebuilt from stored places alone.
	 */
	@Override
	public void onError(com.welbevex.liveweatherchanel.network.RequestType requestType, int code, String message) {
		super.onError(requestType, code, message);
		if (requestType.equals(com.welbevex.liveweatherchanel.network.RequestType.CURRENT_LOCATION_IP)) {
			if (active) {
				dismissProgress();
				refreshPager();
			}
		}
	}

	/**
	 * A current-location reply puts the current place at index 0, followed by the stored places
	 * and the trailing entry, and then rebuilds the pager. Other request types only reach the base
	 * class.
	 */
	@Override
	public void onSuccess(com.welbevex.liveweatherchanel.network.RequestType requestType, String response) {
		super.onSuccess(requestType, response);
		if (requestType.equals(com.welbevex.liveweatherchanel.network.RequestType.CURRENT_LOCATION_IP)) {
			if (active) {
				locationImage.setVisibility(View.VISIBLE);
				com.welbevex.liveweatherchanel.model.GeoLocation address = parseAddress(response);
				com.welbevex.liveweatherchanel.model.place.SavedPlace savedAddress = (com.welbevex.liveweatherchanel.model.place.SavedPlace) SettingsStore.loadObject("KEY_OBJECT_ADDRESS",
						new com.google.gson.reflect.TypeToken<com.welbevex.liveweatherchanel.model.place.SavedPlace>() {
						}.getType(), getContext());
				// A place saved earlier takes priority. The reply is turned into a new saved place
				// only when nothing is stored yet.
				if (savedAddress == null) {
					// A reply that does not parse is handled as a failed lookup.
					if (address == null) {
						refreshPager();
						return;
					}
					savedAddress = new com.welbevex.liveweatherchanel.model.place.SavedPlace();
					// The query joins name and country with a comma, for example "Lyon,France".
					// selectPageByName later matches page names against that same string.
					savedAddress.setQuery(address.getName() + "," + address.getCountry());
					com.welbevex.liveweatherchanel.model.place.Coordinates coordinate = new com.welbevex.liveweatherchanel.model.place.Coordinates(
							address.getLatitude(), address.getLongitude());
					com.welbevex.liveweatherchanel.model.place.PlaceLocation location = new com.welbevex.liveweatherchanel.model.place.PlaceLocation(coordinate);
					savedAddress.setLocation(location);
					SettingsStore.saveObject(savedAddress, "KEY_OBJECT_ADDRESS", getContext());
					// Detection that succeeds also switches the current-location setting on, so
					// later rebuilds include this place.
					SettingsStore.saveBoolean("KEY_CURRENT_LOCATION", true, this);
				}
				addressList.clear();
				// The list is cleared first, so the current place always sits at index 0 ahead of
				// the stored places.
				addressList.add(0, savedAddress);
				if (WeatherStore.getWeatherList(this) != null) {
					addressList.addAll(WeatherStore.getWeatherList(this));
				}
				for (int i = 0; i < addressList.size(); i++) {
					com.welbevex.liveweatherchanel.fragments.HomeWeatherFragment.addPendingLocations(new String[] { addressList.get(i)
							.getQuery() });
				}
				placeAdEntry(addressList);
				dismissProgress();
				setupPager();
				// The widget page is selected only after setupPager, because the new adapter would
				// otherwise reset the selection.
				if(hasWidget){
                    selectPageByName(widgetLocation);
                }
			}
		}
	}

	public void setWeatherListener(com.welbevex.liveweatherchanel.weather.WeatherListener listener) {
		this.weatherListener = listener;
	}
    /**
     * The title is also kept in the title field, so onBackNavigation can restore it after a
     * fragment changes the text.
     */
    public void setToolbarTitle(String titleText){
		this.titleText.setText(titleText);
		this.title = titleText;
    }
	/**
	 * Sets the clickability of both the location layout and the title layout to the argument.
	 */
	public void setLocationClickable(boolean b) {
		locationLayout.setClickable(b);
		titleLayout.setClickable(b);
	}

	/**
	 * Only swaps the lock icon. The source argument is not used here.
	 */
	@Override
	public void setLockState(boolean on, String source) {
		if (on) {
			lockImage.setImageResource(R.drawable.ic_lock_home);
		} else {
			lockImage.setImageResource(R.drawable.ic_unlock_home);
		}
	}

    /**
     * Changes the title text and hides the location icon. The saved title field is left alone, so
     * onBackNavigation restores the earlier title.
     */
    public void showTitleOnly(String title){
		titleText.setText(title);
        locationImage.setVisibility(View.GONE);
    }
	/**
	 * Uses bg1 when asked for the default or when no custom id has been set. For example,
	 * applyBackground(false) with backgroundResId 0 still uses bg1.
	 */
	public void applyBackground(boolean defaultBg){
		backgroundImage.setBackgroundResource((defaultBg || backgroundResId == 0) ? R.drawable.bg1 : backgroundResId);
	}
    /**
     * Leaves only the background visible by hiding the pager, the location icon and the option
     * layout. onBackNavigation shows the pager and options again.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    public void showBackgroundOnly(int resId){
        backgroundImage.setBackgroundResource(resId);
        locationImage.setVisibility(View.GONE);
        pager.setVisibility(View.GONE);
        optionHomeLayout.setVisibility(View.GONE);
    }
	/**
	 * Inverts its argument: passing false makes both layouts clickable, and passing true makes
	 * them unclickable.
	 */
	public void setLocationLayoutClickable(boolean b) {
		locationLayout.setClickable(!b);
		titleLayout.setClickable(!b);
	}
    /**
     * Sets the image content of backgroundImage, while applyBackground and onBackNavigation set
     * its background layer instead.
     */
    public void setBackgroundId(int resId){
        backgroundResId = resId;
        backgroundImage.setImageResource(resId);
    }

	/**
	 * Position 0 opens place management with code 110 and locks the drawer closed, or shows the
	 * network dialog when offline. Position 1 jumps to the second page. Any other position does
	 * nothing.
	 */
	@Override
	public void onDrawerItemSelected(int position) {
		switch (position) {
			case 0:
				boolean isNetworkConnected = WeatherUtils.isNetworkConnected(this);
				if (isNetworkConnected) {
					Intent intent = new Intent(this, MyLocationActivity.class);
					startActivityForResult(intent, 110);
					NavigationDrawerFragment.drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
				} else {
					showNetworkSettingsDialog();
				}
				break;
			case 1:
				pager.setCurrentItem(1);
				break;
		}
	}
    /**
     * Counts a network that is still connecting as available. Only the banner decision in onCreate
     * uses this check; the other paths use WeatherUtils.isNetworkConnected.
     */
    public boolean isNetworkAvailable(){
        ConnectivityManager connectivityManager = (ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE);
        return connectivityManager.getActiveNetworkInfo() != null
                && connectivityManager.getActiveNetworkInfo().isConnectedOrConnecting();
    }
	/**
	 * Checks the GPS provider only. Network-based location being on does not count.
	 */
	public boolean isGpsEnabled() {
		LocationManager locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);
		return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
	}

	/**
	 * Returns true when the Wi-Fi settings were opened, which happens only without a connected
	 * network. On return, the 115 branch of onActivityResult re-checks the network and reloads
	 * places.
	 */
	public boolean openWifiSettings() {
		NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();


		if (networkInfo == null || !networkInfo.isConnected()) {
			startActivityForResult(new Intent(Settings.ACTION_WIFI_SETTINGS), 115);
			return true;
		}
		return false;
	}

	/**
	 * Each branch is keyed by request code, and several can run for one result because these are
	 * separate ifs. The result is then forwarded to every attached fragment.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		boolean hasCurrentLocation = SettingsStore.getBoolean("KEY_CURRENT_LOCATION", this);
		// Code 115 means the user is back from Wi-Fi settings. If a network is now present, the
		// stale network dialog is closed, permission and GPS are re-checked, and the places are
		// either detected or reloaded.
		if (requestCode == 115) {
			Type type = new com.google.gson.reflect.TypeToken<com.welbevex.liveweatherchanel.model.place.SavedPlace>() {
			}.getType();
			currentAddress = (com.welbevex.liveweatherchanel.model.place.SavedPlace) SettingsStore.loadObject("KEY_OBJECT_ADDRESS", type, this);
			boolean isNetworkConnected = WeatherUtils.isNetworkConnected(this);
			if (isNetworkConnected) {
				if (locationDialog != null && locationDialog.isShowing()) {
					locationDialog.dismiss();
				}
				boolean permissionGranted = hasLocationPermission();
				if (permissionGranted) {
					boolean isGpsEnabled = isGpsEnabled();
					if (!isGpsEnabled && firstSettings) {
						showGpsSettingsDialog();
					}
				} else {
					requestLocationPermission();
				}
				// Detection is needed only when the current location is on and no address has been
				// saved. Otherwise the saved address and the stored places are enough.
				if (currentAddress == null && hasCurrentLocation) {
					fetchCurrentLocation(true);
				} else {
					refreshAddressList();
				}
			} else {
				showNetworkSettingsDialog();
			}
		}
		// Code 110 is the place-management screen. One extra marks that the list changed; the
		// other names a place to jump to.
		if (resultCode == RESULT_OK && requestCode == 110) {
			if (data.hasExtra("KEY_ADDRESS_LIST_BE_CHANGED")) {
				boolean isNetworkConnected = WeatherUtils.isNetworkConnected(this);
				if (hasCurrentLocation && isNetworkConnected) {
					locationImage.setVisibility(View.VISIBLE);
					Type type = new com.google.gson.reflect.TypeToken<com.welbevex.liveweatherchanel.model.place.SavedPlace>() {
					}.getType();
					currentAddress = (com.welbevex.liveweatherchanel.model.place.SavedPlace) SettingsStore.loadObject("KEY_OBJECT_ADDRESS", type, this);
					if (currentAddress == null) {
						fetchCurrentLocation(true);
					} else {
						// The list is seeded with the current place so that reloadAddressList
						// appends the stored places after it.
						addressList.clear();
						addressList.add(currentAddress);
						reloadAddressList();
					}
				} else {
					locationImage.setVisibility(View.GONE);
					addressList.clear();
					reloadAddressList();
				}
				// Widgets are told to refresh before the pager is rebuilt from the new list.
				sendWidgetUpdate();
				setupPager();
			}
			// This runs after any rebuild above, so the jump lands on a page of the new adapter.
			if (data.hasExtra("KEY_FORMATTED_ADDRESS")) {
				String address = data.getStringExtra("KEY_FORMATTED_ADDRESS");
				selectPageByName(address);
			}
		}
		// Code 116 is the return from location settings. Detection starts only if GPS was actually
		// turned on.
		if (requestCode == 116) {
			if (isGpsEnabled()) {
				showProgress(getString(R.string.alert_detecting_data));
				startService(new Intent(this, LocationService.class));
			}
		}
		// On return from the overlay-permission request, the lock is enabled the same way as a
		// direct tap when drawing is now allowed. Otherwise the listener is told the lock is off.
		// Either way the icon is then synced to the stored setting.
		if(requestCode == 1102){
			if (WeatherUtils.canDrawOverlays(MainActivity.this)){
				SettingsStore.saveBoolean("KEY_LOCK_SCREEN",true,getContext());
				lockImage.setImageResource(R.drawable.ic_lock_home);
				weatherListener.setLockState(true, "LOCK_HOME");
				Toast.makeText(getContext(), R.string.msg_lock_screen_on, Toast.LENGTH_LONG).show();
				startLockService();
			}else {
				weatherListener.setLockState(false, "LOCK_HOME");
			}
			updateLockIcon();
		}
		// Every non-null fragment gets the result whatever its request code, so each fragment has
		// to check the codes itself.
		for (Fragment fragment : getSupportFragmentManager().getFragments()) {
			if (fragment != null) {
				fragment.onActivityResult(requestCode, resultCode, data);
			}
		}
	}

	/**
	 * After the default back handling, the start screen is opened with CLEAR_TOP and this activity
	 * finishes.
	 */
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		try {
			Intent intent = new Intent(getApplicationContext(), Start_Activity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			finish();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}


	/**
	 * active is cleared before anything else, so replies that arrive during teardown skip their UI
	 * work.
	 */
	@Override
	protected void onDestroy() {
		active = false;
		unregisterReceiver(locationReceiver);
		unregisterReceiver(localeReceiver);
		unregisterReceiver(connectivityReceiver);
		unregisterReceiver(unlockReceiver);
		try {
			unregisterReceiver(phoneStateReceiver);
		} catch (Exception e) {
			Logger.logException(e);
		}
		super.onDestroy();
	}

	/**
	 * Marks the app inactive on pause. onResume marks it active again.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		BaseApplication.deactivate();
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		switch (requestCode) {
			case 115:
				// An empty result array means the request was interrupted, and it is treated as a
				// denial.
				boolean granted = grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED;
				if (granted) {
					try {
						boolean isGpsEnabled = isGpsEnabled();
						// Same first-run rule as onCreate: the stored flag is cleared and the GPS
						// dialog shown. Otherwise the detecting dialog appears. The location
						// service starts in both cases.
						if (!isGpsEnabled && firstSettings) {
							try {
								SettingsStore.saveBoolean("KEY_FIRT_SETTINGS", false, getContext());
								showGpsSettingsDialog();
							} catch (Exception e) {
								e.printStackTrace();
							}
						} else {
							try {
								showProgress(getString(R.string.alert_detecting_data));
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
						startService(new Intent(this, LocationService.class));
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				break;
			case 1010:
				// Code 1010 only shows a toast when phone-state permission is denied. A grant
				// needs no action here.
				if (!((grantResults.length > 0) && (grantResults[0] == PackageManager.PERMISSION_GRANTED))) {
					try {
						AppUtils.showToast(this,getString(R.string.lbl_alert_phone_state_permission_denied));
					}catch (Exception e){
						e.printStackTrace();
					}
				}
				break;
		}
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		// Set by the locale receiver of the instance this one replaces; the activity restarts in a
		// fresh task so resources load in the new locale.
		if (needsRestart) {
			needsRestart = false;
			Intent intent = new Intent(this, MainActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
			startActivity(intent);
			finish();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		BaseApplication.activate();
		updateLockIcon();
	}

	@Override
	protected void onStop() {
		// The keyboard is hidden before the activity stops, so it does not stay up over the next
		// screen.
		WeatherUtils.toggleKeyboard(this, false);
		super.onStop();
	}

	public ViewPager getPager() {
		return pager;
	}

	/**
	 * Builds a new list in the order saved current place, stored places, trailing entry, then
	 * replaces the addressList field and rebuilds the pager over it. The current place is added
	 * only when the setting is on and an address is saved.
	 */
	public void refreshAddressList() {
		ArrayList<com.welbevex.liveweatherchanel.model.place.SavedPlace> addressList = new ArrayList<>();
		com.welbevex.liveweatherchanel.model.place.SavedPlace savedAddress = (com.welbevex.liveweatherchanel.model.place.SavedPlace) SettingsStore.loadObject("KEY_OBJECT_ADDRESS",
				new com.google.gson.reflect.TypeToken<com.welbevex.liveweatherchanel.model.place.SavedPlace>() {
				}.getType(), getContext());
		hasCurrentLocation = SettingsStore.getBoolean("KEY_CURRENT_LOCATION", this);
		// While the current-location flag is set but nothing is saved yet, there is no page for it.
		if (hasCurrentLocation && savedAddress != null) {
			try{
				addressList.add(savedAddress);
			}catch (Exception e){
				e.printStackTrace();
			}

		}
		if (WeatherStore.getWeatherList(this) != null && WeatherStore.getWeatherList(this).size() != 0) {
			addressList.addAll(WeatherStore.getWeatherList(this));
			placeAdEntry(addressList);
		} else {
			try {
				placeAdEntry(addressList);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		for (int i = 0; i < addressList.size(); i++) {
			com.welbevex.liveweatherchanel.fragments.HomeWeatherFragment.addPendingLocations(new String[] { addressList.get(i).getQuery() });
		}
		if (addressList != null) {
            try {
                this.addressList = addressList;
                setupPager();
                if(hasWidget){
                    selectPageByName(widgetLocation);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

	}

	public TextView getTitleText(){
		return titleText;
	}

	/**
	 * synchronized, so concurrent calls run one at a time. It only opens the start screen.
	 */
	@Override
	public synchronized void finishOnce() {
		openStartActivity();
	}

	/**
	 * Offline with an empty stored list, it shows a toast and stays. Offline with a null list, the
	 * guard does not match, so the start screen opens.
	 */
	public void openStartActivity() {

    try {
        boolean isNetworkConnected = WeatherUtils.isNetworkConnected(this);
        if(!isNetworkConnected && WeatherStore.getWeatherList(getContext()) != null
				&& WeatherStore.getWeatherList(getContext())
				.size() == 0){
			Toast.makeText(getContext(),R.string.txt_detele_back,Toast.LENGTH_LONG).show();
		}else {
			startActivity(new Intent(this, Start_Activity.class));
		}
    }catch (Exception e){
        e.printStackTrace();
    }
    }
	/**
	 * Uses the same offline guard as openStartActivity. With fragments stacked, it pops one and
	 * restores the home views, and fully restores the toolbar and drawer when at most one entry
	 * remains. With none stacked, it toggles the drawer.
	 */
	public void onBackNavigation(){
        try{
            boolean isNetworkConnected = WeatherUtils.isNetworkConnected(this);
            if(!isNetworkConnected && WeatherStore.getWeatherList(getContext()) != null
                && WeatherStore.getWeatherList(getContext()).size() == 0) {
                Toast.makeText(getContext(), R.string.txt_detele_back, Toast.LENGTH_LONG).show();
            }else {


                if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
                    boolean isDetailMode = WeatherBus.isDetailMode;
                    boolean isLocating = WeatherBus.isPopup;
                    // getBackStackEntryCount() is read again after the pop, so "greater than 1" means more than one
                    // fragment is still stacked.
                    getSupportFragmentManager().popBackStack();// pop last fragment
                    pager.setVisibility(View.VISIBLE);
                    optionHomeLayout.setVisibility(View.VISIBLE);
                    backgroundImage.setBackgroundResource(backgroundResId);
                    WeatherUtils.toggleKeyboard(this,false);
                    if (getSupportFragmentManager().getBackStackEntryCount() > 1) {
                        setToolbarIcon(getResources().getDrawable(R.drawable.ic_back));

                    } else {
                        // Unlocks the drawer that the place-management paths locked closed, and
                        // restores the background, menu icon, location button and saved title.
                        NavigationDrawerFragment.drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);

                        applyBackground(false);

                        setToolbarIcon(getResources().getDrawable(R.drawable.ic_menu));

                        updateLocationButton();

                        setToolbarTitle(title);

                        setLocationLayoutClickable(false);

                        optionHomeLayout.setVisibility(View.VISIBLE);


                    }
                } else {

                        if (NavigationDrawerFragment.drawerLayout.isDrawerOpen(Gravity.START)) {
                            NavigationDrawerFragment.drawerLayout.closeDrawer(NavigationDrawerFragment.drawerView);
                        } else {
                            NavigationDrawerFragment.drawerLayout.openDrawer(NavigationDrawerFragment.drawerView);

                        }
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }
	}
	/**
	 * Opens place management with code 110 and locks the drawer closed, as the title click and
	 * drawer item 0 also do.
	 */
	public void openMyLocation(){
		startActivityForResult(new Intent(this, MyLocationActivity.class), 110);
		NavigationDrawerFragment.drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
	}
	/**
	 * Opens the Wi-Fi settings, which happens only when disconnected, and then closes the dialog.
	 */
	class NetworkSettingsListener implements DialogInterface.OnClickListener {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			openWifiSettings();
			dialog.dismiss();
		}
	}

	/**
	 * The dialog is closed before the location settings open, and code 116 lets onActivityResult
	 * start detection if GPS was turned on.
	 */
	class GpsSettingsListener implements DialogInterface.OnClickListener {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			dialog.dismiss();
			startActivityForResult(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS), 116);
		}
	}

	class CancelListener implements DialogInterface.OnClickListener {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			dialog.dismiss();
		}
	}

	/**
	 * Because the connectivity broadcast is sticky, registering it in onCreate usually delivers
	 * the current state soon after. When connected, it closes the network dialog and then detects
	 * or reloads places using the same rule as the 115 result. When offline, it closes any
	 * progress dialog and shows a toast.
	 */
	class ConnectivityReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			boolean connected = false;
			try {
				connected = WeatherUtils.isNetworkConnected(MainActivity.this);
			} catch (Exception e) {
				connected = false;
			}
			if (connected) {
				try {
					if (locationDialog != null && locationDialog.isShowing()) {
						locationDialog.dismiss();
					}
					Type type = new com.google.gson.reflect.TypeToken<com.welbevex.liveweatherchanel.model.place.SavedPlace>() {
					}.getType();
					boolean hasCurrentLocation = SettingsStore.getBoolean("KEY_CURRENT_LOCATION", MainActivity.this);
					com.welbevex.liveweatherchanel.model.place.SavedPlace currentAddress = (com.welbevex.liveweatherchanel.model.place.SavedPlace) SettingsStore.loadObject("KEY_OBJECT_ADDRESS", type, MainActivity.this);
					if (currentAddress == null && hasCurrentLocation) {
						fetchCurrentLocation(true);
					} else {
						refreshAddressList();
					}
				} catch (Exception e) {

				}
			} else {
				dismissProgress();
				Toast.makeText(getContext(), getContext().getString(R.string.network), Toast.LENGTH_LONG).show();
			}
		}
	}

	/**
	 * Runs when the location service reports back. It closes the progress dialog, moves to page 1
	 * when the current list has two or more entries, then rebuilds the list through
	 * refreshAddressList.
	 */
	class LocationServiceReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			dismissProgress();
            if (pager != null && addressList.size() >= 2) {
                pager.setCurrentItem(1);
            }
			refreshAddressList();
		}
	}

	/**
	 * Only sets the restart flag. The restart itself happens in onRestoreInstanceState, after the
	 * system recreates the activity.
	 */
	class LocaleChangedReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			needsRestart = true;
		}
	}
    /**
     * Syncs the lock icon to the stored setting when the unlock broadcast arrives, and calls
     * onResume on the drawer fragment so it re-reads its state.
     */
    class UnlockReceiver extends BroadcastReceiver{
        @Override
        public void onReceive(Context context, Intent intent) {
            boolean isLock = SettingsStore.getBoolean("KEY_LOCK_SCREEN",context);
			try{
				if (isLock){
					lockImage.setImageResource(R.drawable.ic_lock_home);
				}else {
					lockImage.setImageResource(R.drawable.ic_unlock_home);
				}
				}catch (Exception e){
					e.printStackTrace();
				}
			if (navigationDrawer != null ){
				try {
					navigationDrawer.onResume();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
        }
    }
}
