package com.welbevex.liveweatherchanel.weather;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.SeekBar;

/**
 * Slide to unlock: the listener is told when the thumb is let go at the end; short of it, the
 * thumb goes back to the start.
 */
public class UnlockBar extends SeekBar implements SeekBar.OnSeekBarChangeListener {
    private OnUnlockListener unlockListener;

    public interface OnUnlockListener {
        void onUnlock();
    }

    public UnlockBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        // A maximum of 100 makes progress a percentage; only exactly 100 unlocks.
        setMax(100);
        setOnSeekBarChangeListener(this);
    }

    public void reset() {
        setProgress(0);
    }

    public void setOnUnlockListener(OnUnlockListener listener) {
        unlockListener = listener;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // Checked on release only, so sliding to the end and back does not unlock; with no
        // listener, the bar resets even at the end.
        if (getProgress() >= getMax() && unlockListener != null) {
            unlockListener.onUnlock();
        } else {
            reset();
        }
    }
}
