package com.welbevex.liveweatherchanel.weather;

import android.view.View;

/**
 * A touch that starts on a list row, with the row's position.
 */
public interface ItemClickListener {
    /**
     * DailyForecastAdapter calls this on every touch event, not once per tap.
     */
    void onItemTouch(View view, int position);
}
