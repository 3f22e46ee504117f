/*
 * Makes three separate activity-level checks. The news page loads the URL from its "url" extra
 * into its WebView. The drawer's share item opens a chooser wrapping a send intent aimed at an
 * installed share app. The app's uncaught-exception handler logs a device report and then hands
 * the error to the handler that was in place before it. The share and crash tests start
 * MainActivity with the test proxy running and settings saved, and pending requests are cancelled
 * after each test.
 */
package com.welbevex.liveweatherchanel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.util.Log;
import android.webkit.WebView;

import com.welbevex.liveweatherchanel.activities.Activity_NewsPage;
import com.welbevex.liveweatherchanel.weather.ShareInfo;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

/** News page, sharing the app, crash report. */
@RunWith(RobolectricTestRunner.class)
public class NewsShareCrashJobsTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @After
    public void cancelPendingRequests() {
        JobChecks.cancelPendingRequests();
    }

    @Test
    public void newsPageLoadsItsUrl() {
        // The shadow WebView records the last URL it was asked to load, so no page is fetched.
        Intent open = new Intent(app, Activity_NewsPage.class).putExtra("url", "https://news.example/weather/today");
        ActivityController<Activity_NewsPage> news = Robolectric.buildActivity(Activity_NewsPage.class, open).setup();

        WebView page = news.get().findViewById(R.id.newswebview);
        assertEquals("https://news.example/weather/today", shadowOf(page).getLastLoadedUrl());
        news.pause().stop().destroy();
    }

    @Test
    public void drawersShareOffersTheInstalledShareAppTheShareText() {
        // Registers a fake activity for text/plain ACTION_SEND with the package manager; the share
        // code picks it, so the wrapped intent targets that package.
        ResolveInfo twitter = new ResolveInfo();
        twitter.activityInfo = new ActivityInfo();
        twitter.activityInfo.packageName = "com.twitter.android";
        twitter.activityInfo.name = "com.twitter.composer.ComposerActivity";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_SEND).setType("text/plain"), twitter);
        TestSupport.proxy();
        TestSupport.saveSettings(app, false, true, false);
        ActivityController<MainActivity> home = Robolectric.buildActivity(MainActivity.class).setup();

        home.get().findViewById(R.id.llShare).performClick();

        // Robolectric records the chooser instead of showing it, and the real send intent sits in
        // its EXTRA_INTENT.
        Intent chooser = shadowOf(home.get()).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("com.twitter.android", share.getPackage());
        assertEquals(ShareInfo.shareText, share.getStringExtra(Intent.EXTRA_TEXT));
        home.pause().stop().destroy();
    }

    @Test
    public void uncaughtExceptionIsLoggedWithTheDeviceAndPassedOn() {
        Thread.UncaughtExceptionHandler original = Thread.getDefaultUncaughtExceptionHandler();
        List<Throwable> passedOn = new ArrayList<>();
        // Installed before MainActivity starts, so the app's handler captures this one as the
        // handler it passes errors on to.
        Thread.setDefaultUncaughtExceptionHandler((thread, error) -> passedOn.add(error));
        try {
            TestSupport.proxy();
            TestSupport.saveSettings(app, false, true, false);
            ActivityController<MainActivity> home = Robolectric.buildActivity(MainActivity.class).setup();
            IllegalStateException crash = new IllegalStateException("weather went wrong");

            // Calls whichever default handler is current now, which after setup is the app's, not
            // the collecting lambda.
            Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), crash);

            // Finds the first error-level log under the DebugLog tag that mentions the crash
            // message; "none" makes a failed assertion show that nothing was logged.
            String report = ShadowLog.getLogsForTag("DebugLog").stream().filter(item -> item.type == Log.ERROR)
                    .map(item -> item.msg).filter(msg -> msg.contains("weather went wrong")).findFirst().orElse("none");
            assertTrue(report, report.contains("Package: " + app.getPackageName()));
            assertTrue(report, report.contains("Android Version:"));
            assertTrue(report, report.contains("java.lang.IllegalStateException: weather went wrong"));
            // The report carries the stack trace, whose frames name this test method.
            assertTrue(report, report.contains("at " + getClass().getName() + ".uncaughtExceptionIsLoggedWithTheDeviceAndPassedOn"));
            // The same exception object reaches the earlier handler, and only once.
            assertEquals(List.of(crash), passedOn);
            home.pause().stop().destroy();
        } finally {
            // Restores the process-wide handler so later tests are not affected.
            Thread.setDefaultUncaughtExceptionHandler(original);
        }
    }
}
