package com.facebook.ads;

/**
 * 替身：Facebook Audience Network SDK 的插屏广告监听
 */
public interface InterstitialAdListener {
    /**
     * Only two callbacks; the SDK listener also has display, dismiss and click ones.
     */
    void onAdLoaded(Ad ad);

    void onError(Ad ad, AdError adError);
}
