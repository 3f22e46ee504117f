/*
 * Checks the lock screen overlay. The first test turns the lock screen on from the drawer toggle
 * and runs the service that toggle starts. It then sends screen-on broadcasts with a forecast
 * saved 2 and then 10 minutes ago: the newer one is shown as saved and the unlock bar removes the
 * overlay windows, the older one is refreshed through the proxy, and a ringing call stops the
 * overlay service. The second test creates the overlay without the overlay permission and expects
 * the permission screen for this package and the service to stop itself.
 */
package com.welbevex.liveweatherchanel;

import static com.welbevex.liveweatherchanel.JobChecks.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ToggleButton;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.welbevex.liveweatherchanel.model.weather.WeatherData;
import com.welbevex.liveweatherchanel.service.LockScreen;
import com.welbevex.liveweatherchanel.service.ReceiverCallPhone;
import com.welbevex.liveweatherchanel.service.ServiceLockScreen;
import com.welbevex.liveweatherchanel.storage.SettingsStore;
import com.welbevex.liveweatherchanel.storage.WeatherStore;
import com.welbevex.liveweatherchanel.weather.UnlockBar;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.util.List;

/** The lock screen overlay, and the missing overlay permission. */
@RunWith(RobolectricTestRunner.class)
public class LockScreenJobTest {
    private static final String SYDNEY = "Sydney, New South Wales, Australia";
    private final Application app = RuntimeEnvironment.getApplication();

    @After
    public void resetOverlayPermissionAndRequests() {
        // Robolectric keeps the overlay permission in static state, so each test turns it off
        // again. Pending requests are cancelled so that no answer reaches the next test.
        ShadowSettings.setCanDrawOverlays(false);
        JobChecks.cancelPendingRequests();
    }

    @Test
    public void switchedOnItComesUpOnScreenOnAndUnlockingOrACallClosesIt() {
        TestSupport.proxy();
        // The °F setting makes the planted 200 show as 200.
        TestSupport.saveSettings(app, true, false, false);
        ShadowSettings.setCanDrawOverlays(true);
        WeatherStore.addWeather(app, TestSupport.place(SYDNEY, -33.8688, 151.2093));

        // Switched on in the drawer.
        ActivityController<MainActivity> home = Robolectric.buildActivity(MainActivity.class).setup();
        ToggleButton toggle = home.get().findViewById(R.id.tg_lock_screen);
        toggle.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        toggle.performClick();
        assertTrue(SettingsStore.getBoolean("KEY_LOCK_SCREEN", app));
        // Robolectric only records the start, so the service is built from that intent and driven
        // by hand.
        ServiceController<ServiceLockScreen> lockService = Robolectric.buildService(ServiceLockScreen.class,
                JobChecks.nextStartedService(ServiceLockScreen.class)).create().startCommand(0, 1);
        home.pause().stop().destroy();

        // The screen turns on with a forecast saved 2 minutes ago: it is shown as it is.
        int windows = windows().getViews().size();
        long savedAt = saveForecast(2);
        ServiceController<LockScreen> firstOverlay = screenOn();
        View first = overlay();
        assertEquals(SYDNEY, text(first, R.id.tv_address_lock));
        // Seeing the planted 200 means the 2-minute-old forecast was shown without a refresh, and
        // the unchanged lastUpdated below confirms nothing new was saved.
        assertEquals("200", text(first, R.id.tv_temperature_lock));
        assertTrue(text(first, R.id.tv_time_hour_lock).matches("\\d\\d:\\d\\d"));
        assertEquals(savedAt, savedForecast().getLastUpdated());
        // Sliding the unlock bar to the end closes it.
        UnlockBar bar = first.findViewById(R.id.iv_unlock);
        // Setting the progress to its maximum and then ending the touch stands for a full slide of
        // the bar.
        bar.setProgress(bar.getMax());
        bar.onStopTrackingTouch(bar);
        assertNull(overlay());
        // The count matches the one from before, so every window the overlay added has been
        // removed.
        assertEquals("both overlay windows are gone", windows, windows().getViews().size());
        assertTrue(shadowOf(firstOverlay.get()).isStoppedBySelf());

        // Ten minutes on, the next screen-on refreshes it through the proxy.
        long agedAt = saveForecast(10);
        // The proxy's weather moves with the clock, so the value is read before and after the
        // refresh and either one is accepted.
        String before = JobChecks.degrees(JobChecks.now(-33.8688, 151.2093).getCurrent().getFeelsLike(), true);
        ServiceController<LockScreen> secondOverlay = screenOn();
        // A lastUpdated later than the planted time shows that the refresh saved a new forecast.
        TestSupport.waitFor("the lock screen's refresh", () -> savedForecast().getLastUpdated() > agedAt);
        View second = overlay();
        String after = JobChecks.degrees(JobChecks.now(-33.8688, 151.2093).getCurrent().getFeelsLike(), true);
        JobChecks.assertOneOf(List.of(before, after), text(second, R.id.tv_temperature_lock));
        assertEquals(SYDNEY, text(second, R.id.tv_address_lock));

        // A call rings: the overlay service is stopped.
        while (shadowOf(app).getNextStoppedService() != null) {
            // drop the stops made before
        }
        // A ringing phone-state broadcast, delivered straight to the receiver.
        new ReceiverCallPhone().onReceive(app, new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED)
                .putExtra(TelephonyManager.EXTRA_STATE, TelephonyManager.EXTRA_STATE_RINGING));
        assertEquals(LockScreen.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        secondOverlay.destroy();
        lockService.destroy();
    }

    @Test
    public void withoutOverlayPermissionThePermissionScreenOpensAndItStops() {
        // The permission is off by default, so create alone must open the settings screen and stop
        // the service.
        ServiceController<LockScreen> overlay = Robolectric.buildService(LockScreen.class).create();

        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, next.getAction());
        // The data names this app as package: followed by its package name.
        assertEquals("package:" + app.getPackageName(), next.getDataString());
        assertTrue(shadowOf(overlay.get()).isStoppedBySelf());
        assertNull(overlay());
    }

    /** The forecast the home screen saved for Sydney some minutes ago; 200 °F tells it from the proxy's. */
    private long saveForecast(int minutesAgo) {
        // Takes the proxy's current forecast for Sydney, sets feelsLike to 200, the city name and
        // a lastUpdated in the past, and saves it under the key the lock screen reads. For 10
        // minutes ago, lastUpdated is now minus 600,000 ms.
        JsonObject saved = JsonParser.parseString(JobChecks.body(-33.8688, 151.2093)).getAsJsonObject();
        saved.getAsJsonObject("current").addProperty("feelsLike", 200.0);
        saved.addProperty("cityName", SYDNEY);
        long savedAt = System.currentTimeMillis() - minutesAgo * 60_000L;
        saved.addProperty("lastUpdated", savedAt);
        SettingsStore.saveObject(saved, "KEY_ADD_DATABASE_WEATHER", app);
        return savedAt;
    }

    private WeatherData savedForecast() {
        return (WeatherData) SettingsStore.loadObject("KEY_ADD_DATABASE_WEATHER", WeatherData.class, app);
    }

    /** The screen turns on: ReceiverLockScreen starts LockScreen. */
    private ServiceController<LockScreen> screenOn() {
        // Idling the looper delivers the broadcast, which asks for LockScreen, and that start is
        // then built and created by hand.
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
        ShadowLooper.idleMainLooper();
        ServiceController<LockScreen> service = Robolectric.buildService(LockScreen.class, JobChecks.nextStartedService(LockScreen.class)).create();
        assertNotNull("no overlay window", overlay());
        return service;
    }

    private ShadowWindowManagerImpl windows() {
        return Shadow.extract(app.getSystemService(WindowManager.class));
    }

    /** The overlay's window among those added through the WindowManager, laid out as a frame would. */
    private View overlay() {
        // The window that holds the lock screen's pager is the overlay. Laying it out at exactly
        // 1080 by 1920 lets its views be read as they would be on a screen. Returns null once no
        // such window is left.
        for (View window : windows().getViews()) {
            if (window.findViewById(R.id.viewpager_lock_screen) != null) {
                window.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                        View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
                window.layout(0, 0, 1080, 1920);
                return window;
            }
        }
        return null;
    }
}
