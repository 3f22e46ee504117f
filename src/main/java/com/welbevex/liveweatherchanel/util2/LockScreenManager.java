/*
 * Treats the lock screen as on exactly when ServiceLockScreen is running, and starts that service.
 */
package com.welbevex.liveweatherchanel.util2;

import android.content.Context;
import android.content.Intent;

import com.welbevex.liveweatherchanel.service.ServiceLockScreen;

/**
 * Tells whether the lock screen service runs, and starts it.
 */
public class LockScreenManager {
    /**
     * Created lazily, one per process; it holds no state of its own.
     */
    private static LockScreenManager instance;

    public static synchronized LockScreenManager getInstance() {
        if (instance == null) {
            instance = new LockScreenManager();
        }
        return instance;
    }

    public boolean isEnabled(Context context) {
        return WeatherUtils.isServiceRunning(context, ServiceLockScreen.class);
    }

    public void start(Context context) {
        // Starting a service that already runs does not create a second instance.
        context.startService(new Intent(context, ServiceLockScreen.class));
    }
}
