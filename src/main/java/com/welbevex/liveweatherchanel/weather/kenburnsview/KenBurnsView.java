/*
 * Shows its image cropped to fill the view. Each time the view is attached to a window, the image
 * scales from 1x to 1.2x over 20 seconds, and detaching cancels that animation.
 */
package com.welbevex.liveweatherchanel.weather.kenburnsview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * The lock screen's background: its image zooms in slowly while it is shown.
 */
public class KenBurnsView extends ImageView {

    public KenBurnsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.CENTER_CROP);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Resetting to 1 first makes every attach start the zoom from the unscaled size, whatever
        // scale a cancelled run left behind.
        setScaleX(1f);
        setScaleY(1f);
        animate().scaleX(1.2f).scaleY(1.2f).setDuration(20000).start();
    }

    @Override
    protected void onDetachedFromWindow() {
        animate().cancel();
        super.onDetachedFromWindow();
    }
}
