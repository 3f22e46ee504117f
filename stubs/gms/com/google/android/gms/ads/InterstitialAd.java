/*
 * Stand-in for Google Mobile Ads (not served here): a full-screen ad that is never loaded, so it
 * is never shown and its listener is never called.
 */
package com.google.android.gms.ads;

import android.content.Context;

public class InterstitialAd {
    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void setAdListener(AdListener adListener) {
    }

    public void loadAd(AdRequest request) {
    }

    public boolean isLoaded() {
        // Always false, unlike a real loaded ad.
        return false;
    }

    public boolean isLoading() {
        return false;
    }
}
