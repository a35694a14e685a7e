package com.google.android.gms.ads;

/**
 * 替身：Google Mobile Ads SDK 的广告监听
 */
public abstract class AdListener {

    /**
     * Only load callbacks; the SDK class also has opened, closed and clicked ones.
     */
    public void onAdLoaded() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }
}
