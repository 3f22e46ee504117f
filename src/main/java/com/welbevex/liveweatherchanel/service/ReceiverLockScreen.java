/*
 * Decides on each broadcast whether the lock screen should appear. It first updates the call flags
 * from the live call state. It then either closes the lock screen or restarts the LockScreen
 * service. A restart needs a network connection, a screen-on or boot-completed action, no call in
 * progress and KEY_LOCK_SCREEN turned on.
 */
package com.welbevex.liveweatherchanel.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;

import com.welbevex.liveweatherchanel.storage.SettingsStore;
import com.welbevex.liveweatherchanel.util.Logger;
import com.welbevex.liveweatherchanel.util2.WeatherUtils;

public class ReceiverLockScreen extends BroadcastReceiver {

    /**
     * Set from the live call state on each broadcast; while either is true, the lock screen is
     * closed.
     */
    public volatile boolean offHook=false;
    public volatile boolean ringing=false;

    @Override
    public void onReceive(Context context, Intent intent) {

        String action = intent.getAction();
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        int state = tm.getCallState();
        switch(state) {
            case TelephonyManager.CALL_STATE_IDLE:
                Logger.logObject("CALL_STATE_IDLE");
                if (offHook){
                    offHook=false;
                }
                if(ringing){
                    ringing=false;
                }
                break;

            case TelephonyManager.CALL_STATE_OFFHOOK:
                Logger.logObject("CALL_STATE_OFFHOOK");
                //A call is dialing, active or on hold
                offHook=true;
                ringing=false;
                break;
            case TelephonyManager.CALL_STATE_RINGING:
                Logger.logObject("CALL_STATE_RINGING");
                ringing=true;
                break;

            default:
                break;
        }

        // && binds tighter than ||, so this closes the lock screen when offline, when the action
        // is neither screen-on nor boot-completed, during a call, or when KEY_LOCK_SCREEN is off.
        // For example, a screen-on broadcast with the device online, idle and the setting on skips
        // this block.
        if (!WeatherUtils.isNetworkConnected(context)
                || !action.equals(Intent.ACTION_SCREEN_ON) && !action.equals(Intent.ACTION_BOOT_COMPLETED)
                || offHook || ringing || !SettingsStore.getBoolean("KEY_LOCK_SCREEN", context)) {
            try {
                WeatherUtils.stopLockScreen(context);
                return;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        try {
            Intent lockIntent = new Intent(context,LockScreen.class);
            // Stopping first makes startService create a new instance, so onCreate rebuilds the
            // overlay and reloads the weather.
            context.stopService(lockIntent);
            lockIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            context.startService(lockIntent);

        }catch (Exception e){
            Logger.logException(e);
        }
    }
}
