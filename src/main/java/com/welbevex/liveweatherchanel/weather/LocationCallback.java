package com.welbevex.liveweatherchanel.weather;

import android.view.View;

/**
 * A click or long click on a row of a place list.
 */
public interface LocationCallback {
    /**
     * The position indexes the list the adapter was given; in MyLocationActivity a long click
     * removes the place.
     */
    void onClick(View view, int position, boolean isLongClick);
}
