/*
 * Accepts broadcasts and does nothing with them, since onReceive is empty.
 */
package com.welbevex.liveweatherchanel.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class ReceiverLocationChanged extends BroadcastReceiver {


    @Override
    public void onReceive(Context context, Intent intent) {

    }
}
