/*
 * Stand-in for Google Mobile Ads (not served here): a native ad view that never loads an ad and
 * takes no room.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.widget.FrameLayout;

public class NativeExpressAdView extends FrameLayout {
    public NativeExpressAdView(Context context) {
        super(context);
        // Hidden, unlike the real view.
        setVisibility(GONE);
    }

    public void setAdSize(AdSize adSize) {
    }
}
