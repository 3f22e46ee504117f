/*
 * Closes the lock screen through WeatherUtils.stopLockScreen while a call is ringing or off-hook.
 * The idle state is only logged.
 */
package com.welbevex.liveweatherchanel.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;

import com.welbevex.liveweatherchanel.util.Logger;
import com.welbevex.liveweatherchanel.util2.WeatherUtils;

public class PhoneStateReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        Logger.logObject("PhoneStateReceiver");
        // Takes the live call state from TelephonyManager rather than the intent, so every
        // broadcast is judged by the state at delivery time.
        int type = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getCallState();
        switch (type){
            case TelephonyManager.CALL_STATE_RINGING:
                Logger.logObject("CALL_STATE_RINGING");
                WeatherUtils.stopLockScreen(context);
                break;
            case TelephonyManager.CALL_STATE_IDLE:
                Logger.logObject("CALL_STATE_IDLE");
                break;
            case TelephonyManager.CALL_STATE_OFFHOOK:
                Logger.logObject("CALL_STATE_OFFHOOK");
                WeatherUtils.stopLockScreen(context);
                break;
        }

    }
}
