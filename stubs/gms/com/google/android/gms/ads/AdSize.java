/*
 * Stand-in for Google Mobile Ads (not served here): an ad's size, which nothing shows.
 */
package com.google.android.gms.ads;

public final class AdSize {
    /**
     * Ignores both sizes, unlike the real AdSize.
     */
    public AdSize(int width, int height) {
    }
}
