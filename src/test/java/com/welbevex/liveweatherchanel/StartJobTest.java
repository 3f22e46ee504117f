/*
 * Drives the first-run path under Robolectric. A click on the start screen's button must start the
 * settings screen. Three toggles and Done on that screen must write the unit and notification
 * choices to the default shared preferences, schedule three daily alarms and start MainActivity. A
 * second settings screen built afterwards must pass straight on to MainActivity. Robolectric's
 * shadows record the started intents and the alarms, so each step is checked by popping the next
 * recorded intent rather than by real navigation.
 */
package com.welbevex.liveweatherchanel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.welbevex.liveweatherchanel.activities.Activity_Setting;
import com.welbevex.liveweatherchanel.activities.Start_Activity;
import com.welbevex.liveweatherchanel.storage.SettingsStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/** Start → settings → Done saves the choices, sets the alarms and opens the forecasts. */
@RunWith(RobolectricTestRunner.class)
public class StartJobTest {

    @Test
    public void startOpensSettingsWhoseDoneSavesChoicesSetsAlarmsAndOpensMain() {
        Application app = RuntimeEnvironment.getApplication();
        // setup() runs the activity through create, start and resume, so the button's click
        // handler is attached before the click.
        ActivityController<Start_Activity> start = Robolectric.buildActivity(Start_Activity.class).setup();
        start.get().findViewById(R.id.btn_start).performClick();
        // getNextStartedActivity pops the oldest intent the shadow recorded; the settings screen
        // is then built from that same intent, as Android would launch it.
        Intent toSettings = shadowOf(app).getNextStartedActivity();
        assertEquals(Activity_Setting.class.getName(), toSettings.getComponent().getClassName());

        ActivityController<Activity_Setting> settings = Robolectric.buildActivity(Activity_Setting.class, toSettings).setup();
        Activity_Setting screen = settings.get();
        assertNull("nothing saved yet: the settings stay open", shadowOf(app).getNextStartedActivity());
        // Each toggle flips one choice from its default. After these three clicks, temperature,
        // time format and notification read "true", while distance, which is never clicked, reads
        // "false".
        screen.findViewById(R.id.tgTemperature_setting).performClick();
        screen.findViewById(R.id.tg_format_time_setting).performClick();
        screen.findViewById(R.id.tgNotifi_settings).performClick();
        screen.findViewById(R.id.tvDone).performClick();

        assertEquals(MainActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertTrue(screen.isFinishing());
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
        // The choices are stored as the strings "true" and "false", not as booleans, so they are
        // read back with getString.
        assertEquals("true", prefs.getString("KEY_TEMPERATURE", null));
        assertEquals("false", prefs.getString("KEY_DISTANCE", null));
        assertEquals("true", prefs.getString("KEY_TIME_FORMAT", null));
        assertEquals("true", prefs.getString("KEY_NOTIFICATION", null));
        assertEquals("true", prefs.getString("KEY_REMEMBER", null));
        assertTrue(prefs.contains("KEY_SETTINGS"));
        assertFalse(SettingsStore.getBoolean("KEY_LOCK_SCREEN", app));
        assertFalse(SettingsStore.getBoolean("KEY_NOTIFICATION_SECOND", app));
        assertTrue(SettingsStore.getBoolean("KEY_CURRENT_LOCATION", app));

        // the daily notification: alarms at 6:00, 12:00 and 18:00, repeating daily
        List<Integer> hours = new ArrayList<>();
        // Every alarm on the shadow AlarmManager must repeat daily. Each trigger time is turned
        // into an HHMM number in the default time zone, e.g. 18:00 gives 18 * 100 + 0 = 1800.
        for (ScheduledAlarm alarm : shadowOf(app.getSystemService(AlarmManager.class)).getScheduledAlarms()) {
            assertEquals(AlarmManager.INTERVAL_DAY, alarm.getIntervalMs());
            Calendar at = Calendar.getInstance();
            at.setTimeInMillis(alarm.getTriggerAtMs());
            hours.add(at.get(Calendar.HOUR_OF_DAY) * 100 + at.get(Calendar.MINUTE));
        }
        // A null comparator sorts in natural order, so the check doesn't depend on the order the
        // alarms were set in; an extra or a missing alarm still fails the equality.
        hours.sort(null);
        assertEquals(List.of(600, 1200, 1800), hours);
        settings.pause().stop().destroy();

        // once saved, the settings screen goes straight on to the forecasts
        ActivityController<Activity_Setting> again = Robolectric.buildActivity(Activity_Setting.class).setup();
        // This screen is built without any intent, so the forward to MainActivity can only come
        // from what the first Done saved.
        assertEquals(MainActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertTrue(again.get().isFinishing());
        again.pause().stop().destroy();
        // The start screen is destroyed last because its controller has been alive since the first
        // step.
        start.pause().stop().destroy();
    }
}
