/*
 * Reports whether notifications are enabled for this app.
 */
package com.welbevex.liveweatherchanel.util2;

import android.content.Context;
import android.support.v4.app.NotificationManagerCompat;

/**
 * Tells whether the app may post notifications.
 */
public class NotificationHelper {
    private Context context;

    public NotificationHelper(Context context) {
        this.context = context;
    }

    public boolean isEnabled() {
        // Asked anew on each call, so it follows the user's current setting.
        return NotificationManagerCompat.from(context).areNotificationsEnabled();
    }
}
