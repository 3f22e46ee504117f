/*
 * Runs the two notification services once each as intent services and reads what they post through
 * Robolectric's notification manager shadow. AlarmService posts id 1100 for the first saved place.
 * NotificationService posts id 1122, flagged no-clear, for the current location while its setting
 * is on, and removes it once the setting is off. Expected temperatures come from
 * JobChecks.summary, computed both before and after each run, and either value is accepted.
 * Pending requests are cancelled after each test.
 */
package com.welbevex.liveweatherchanel;

import static com.welbevex.liveweatherchanel.JobChecks.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.view.View;
import android.widget.FrameLayout;

import com.welbevex.liveweatherchanel.service.AlarmService;
import com.welbevex.liveweatherchanel.service.NotificationService;
import com.welbevex.liveweatherchanel.storage.SettingsStore;
import com.welbevex.liveweatherchanel.storage.WeatherStore;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;

import java.util.List;

/** The daily notification (1100) and the ongoing one (1122). */
@RunWith(RobolectricTestRunner.class)
public class NotificationJobsTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * JUnit makes a fresh instance per test, so this shadow is looked up for that test's
     * application.
     */
    private final ShadowNotificationManager notifications = shadowOf(app.getSystemService(NotificationManager.class));

    @After
    public void cancelPendingRequests() {
        JobChecks.cancelPendingRequests();
    }

    @Test
    public void alarmPostsTheFirstSavedPlacesTemperature() {
        TestSupport.saveSettings(app, true, false, false);
        // Tokyo is added first, so it is the place the daily notification names; Cairo, added
        // later, must not appear.
        WeatherStore.addWeather(app, TestSupport.place("Tokyo, Tokyo, Japan", 35.6762, 139.6503));
        WeatherStore.addWeather(app, TestSupport.place("Cairo, Cairo Governorate, Egypt", 30.0444, 31.2357));
        // Expected text as it reads before the service runs; the one computed after the run is
        // accepted as well.
        String before = JobChecks.summary(app, JobChecks.now(35.6762, 139.6503), false);

        // Builds the service and runs handleIntent directly on the test thread; the notification
        // may be posted later, hence the wait.
        Robolectric.buildIntentService(AlarmService.class, new Intent(app, AlarmService.class)).create().handleIntent();
        TestSupport.waitFor("notification 1100", () -> notifications.getNotification(1100) != null);

        Notification daily = notifications.getNotification(1100);
        assertEquals("Tokyo, Tokyo, Japan", daily.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        String after = JobChecks.summary(app, JobChecks.now(35.6762, 139.6503), false);
        JobChecks.assertOneOf(List.of(before, after), daily.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // Only the daily notification is posted.
        assertEquals(1, notifications.size());
    }

    @Test
    public void ongoingNotificationShowsTheCurrentLocationAndGoesWhenSwitchedOff() {
        TestSupport.saveSettings(app, true, false, false);
        // Both this setting and the current-location switch are turned on; Toronto is stored as
        // the current address and Mumbai only as a saved place.
        SettingsStore.saveBoolean("KEY_NOTIFICATION_SECOND", true, app);
        SettingsStore.saveBoolean("KEY_CURRENT_LOCATION", true, app);
        SettingsStore.saveObject(TestSupport.place("Toronto, Ontario, Canada", 43.6532, -79.3832), "KEY_OBJECT_ADDRESS", app);
        WeatherStore.addWeather(app, TestSupport.place("Mumbai, Maharashtra, India", 19.076, 72.8777));
        String before = JobChecks.summary(app, JobChecks.now(43.6532, -79.3832), true);

        Robolectric.buildIntentService(NotificationService.class, new Intent(app, NotificationService.class)).create().handleIntent();
        TestSupport.waitFor("notification 1122", () -> notifications.getNotification(1122) != null);

        Notification ongoing = notifications.getNotification(1122);
        // A set FLAG_NO_CLEAR bit means the notification is not removed when the user clears all
        // notifications.
        assertNotEquals(0, ongoing.flags & Notification.FLAG_NO_CLEAR);
        // The custom RemoteViews are inflated into a throwaway FrameLayout so their text views can
        // be read.
        View content = ongoing.contentView.apply(app, new FrameLayout(app));
        assertEquals("Toronto, Ontario, Canada", text(content, R.id.tv_address_second));
        String after = JobChecks.summary(app, JobChecks.now(43.6532, -79.3832), true);
        JobChecks.assertOneOf(List.of(before, after), text(content, R.id.tv_temperature_second));
        // The system time is shown as two-digit hours and minutes.
        assertTrue(text(content, R.id.tv_time_system).matches("\\d\\d:\\d\\d"));

        // Switched off, the next run takes it away.
        SettingsStore.saveBoolean("KEY_NOTIFICATION_SECOND", false, app);
        // A fresh service run reads the switched-off setting and removes the notification.
        Robolectric.buildIntentService(NotificationService.class, new Intent(app, NotificationService.class)).create().handleIntent();
        TestSupport.waitFor("notification 1122 to go", () -> notifications.getNotification(1122) == null);
    }
}
