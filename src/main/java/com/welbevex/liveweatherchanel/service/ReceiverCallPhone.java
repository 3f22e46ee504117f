/*
 * Stops the LockScreen service on phone-state broadcasts whose state is ringing, idle or off-hook.
 */
package com.welbevex.liveweatherchanel.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;

public class ReceiverCallPhone extends BroadcastReceiver {

   @Override
    public void onReceive(Context context, Intent intent) {
        // EXTRA_STATE is read and compared three times, and each of the three states leads to the
        // same stop.
        if (intent.getStringExtra(TelephonyManager.EXTRA_STATE).equals(TelephonyManager.EXTRA_STATE_RINGING) ||
                intent.getStringExtra(TelephonyManager.EXTRA_STATE).equals(TelephonyManager.EXTRA_STATE_IDLE)   ||
                intent.getStringExtra(TelephonyManager.EXTRA_STATE).equals(TelephonyManager.EXTRA_STATE_OFFHOOK) ){
            try{
                Intent local = new Intent(context,LockScreen.class);
                context.stopService(local);
            } catch (Exception e) {

                e.printStackTrace();
            }
        }
    }
}
