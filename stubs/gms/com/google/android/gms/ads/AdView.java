/*
 * Stand-in for Google Mobile Ads (not served here): a banner that never loads an ad and takes no
 * room.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class AdView extends FrameLayout {

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Hidden, unlike the real, visible AdView.
        setVisibility(GONE);
    }

    public void loadAd(AdRequest request) {
    }
}
