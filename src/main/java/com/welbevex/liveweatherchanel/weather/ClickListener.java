package com.welbevex.liveweatherchanel.weather;

import android.view.View;

/**
 * A click listener whose subclasses only write onViewClick.
 */
public abstract class ClickListener implements View.OnClickListener {
    @Override
    public void onClick(View view) {
        // Forwards every click unchanged.
        onViewClick(view);
    }

    public abstract void onViewClick(View view);
}
