package com.welbevex.liveweatherchanel.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;

/**
 * Runs while the lock screen is switched on. The screen-on broadcast only reaches receivers
 * registered in code, so this keeps ReceiverLockScreen registered for it.
 */
public class ServiceLockScreen extends Service {
    private BroadcastReceiver screenOnReceiver = new ReceiverLockScreen();

    @Override
    public void onCreate() {
        super.onCreate();
        // Registered once per service instance; later startService calls do not register it again.
        registerReceiver(screenOnReceiver, new IntentFilter(Intent.ACTION_SCREEN_ON));
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The system recreates the service after killing it, and onCreate registers the receiver
        // again.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        // Pairs with the registration in onCreate so the receiver does not outlive the service.
        unregisterReceiver(screenOnReceiver);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
