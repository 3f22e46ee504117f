package com.welbevex.liveweatherchanel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;

import com.welbevex.liveweatherchanel.model.place.SavedPlace;
import com.welbevex.liveweatherchanel.service.FetchAddressIntentService;
import com.welbevex.liveweatherchanel.service.LocationService;
import com.welbevex.liveweatherchanel.storage.SettingsStore;
import com.welbevex.liveweatherchanel.storage.WeatherStore;
import com.welbevex.liveweatherchanel.util2.AddressRepository;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;

/**
 * The home screen starts LocationService; its fix is named through the proxy's reverse
 * geocoding, saved, announced, and the home screen puts that place first.
 */
@RunWith(RobolectricTestRunner.class)
public class CurrentLocationJobTest {

    @After
    public void cancelPendingRequests() {
        JobChecks.cancelPendingRequests();
    }

    @Test
    public void fixIsNamedSavedAndAnnounced() {
        TestSupport.proxy();
        Application app = RuntimeEnvironment.getApplication();
        // Both location permissions, so LocationService may read the last known GPS fix.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationManager locationManager = app.getSystemService(LocationManager.class);
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(51.5072);
        fix.setLongitude(-0.1276);
        fix.setTime(System.currentTimeMillis());
        shadowOf(locationManager).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);

        // The home screen shows an earlier fix first and a saved place after it.
        TestSupport.saveSettings(app, false, true, false);
        // An earlier fix saved and switched on, so the test can watch the new one replace it as
        // the first page.
        SettingsStore.saveBoolean("KEY_CURRENT_LOCATION", true, app);
        SettingsStore.saveObject(TestSupport.place("Earlier fix", 35.6762, 139.6503), "KEY_OBJECT_ADDRESS", app);
        WeatherStore.addWeather(app, TestSupport.place("Berlin, Berlin, Germany", 52.52, 13.405));
        ActivityController<MainActivity> home = Robolectric.buildActivity(MainActivity.class).setup();
        // Once the IP detection answers, the saved current location is the first page.
        TestSupport.waitFor("the earlier fix first", () -> HomeScreen.pages(home.get()).indexOf("Earlier fix") == 0);

        // Robolectric only records starts; the service is created and run from the intent the app
        // recorded.
        ServiceController<LocationService> service = Robolectric.buildService(LocationService.class,
                JobChecks.nextStartedService(LocationService.class)).create().startCommand(0, 1);
        // LocationService asks FetchAddressIntentService to name the fix; its recorded start is
        // run by hand below.
        Intent fetch = JobChecks.nextStartedService(FetchAddressIntentService.class);
        // Robolectric's Geocoder finds nothing and nothing is kept yet: the service answers code 1,
        // so LocationService asks the proxy's reverse geocoding.
        Robolectric.buildIntentService(FetchAddressIntentService.class, fetch).create().handleIntent();
        TestSupport.waitFor("the home screen's first page", () -> HomeScreen.pages(home.get()).indexOf("London, England, United Kingdom") == 0);

        // The named fix replaces the earlier one under the same key.
        SavedPlace saved = (SavedPlace) SettingsStore.loadObject("KEY_OBJECT_ADDRESS", SavedPlace.class, app);
        assertEquals("London, England, United Kingdom", saved.getQuery());
        assertEquals(51.5072, saved.getLocation().getCoordinates().getLatitude(), 1e-9);
        assertEquals(-0.1276, saved.getLocation().getCoordinates().getLongitude(), 1e-9);
        // The name is kept, so the next fix at that spot is named without the network.
        assertNotNull(AddressRepository.findAddress(app, "51.5072", "-0.1276"));
        service.destroy();
        home.pause().stop().destroy();
    }
}
