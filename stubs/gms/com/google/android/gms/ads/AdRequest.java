/*
 * Stand-in for Google Mobile Ads (not served here): a request that carries nothing. No ad is ever
 * loaded or shown.
 */
package com.google.android.gms.ads;

public final class AdRequest {

    private AdRequest() {
    }

    public static final class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
