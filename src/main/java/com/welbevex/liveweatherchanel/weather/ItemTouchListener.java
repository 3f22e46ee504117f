package com.welbevex.liveweatherchanel.weather;

import android.view.View;

/**
 * A click on a row or button of a list or page.
 */
public interface ItemTouchListener {
    /**
     * DailyForecastAdapter always passes false here.
     */
    void onClick(View view, boolean isLongClick);
}
