package com.welbevex.liveweatherchanel.weather;

/**
 * What the lock screen's pages ask of the lock screen itself.
 */
public interface UnlockController {
    void onPageStartTouch();

    void stopAndDestroy();
}
