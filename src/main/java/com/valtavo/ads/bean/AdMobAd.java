/*
 * Interstitial ad from the Google Mobile Ads SDK. load() creates the interstitial for the source's
 * ad unit id and routes the SDK's loaded and failed callbacks to the base class hooks, which set
 * the ad's state and notify the listener. It then requests an ad with AdManager's test devices
 * added to the request builder. show() uses the interstitial created in load(), so load() must run
 * first or interstitialAd is still null.
 */
package com.valtavo.ads.bean;

import android.content.Context;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.valtavo.ads.AdManager;
import com.valtavo.ads.config.AdSourcesBean;
import com.valtavo.ads.listener.AdLoadListener;

/**
 * AdMob插屏广告
 */
public class AdMobAd extends AdObject {
    private InterstitialAd interstitialAd;

    public AdMobAd(Context context, String adPlaceId, AdSourcesBean adSourcesBean) {
        super(context, adPlaceId, adSourcesBean);
    }

    @Override
    public void load(final AdLoadListener listener) {
        interstitialAd = new InterstitialAd(context);
        interstitialAd.setAdUnitId(getAdSourcesBean().getAdPlaceID());
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                onLoadSuccess(listener);
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                onLoadFailed(listener, errorCode);
            }
        });

        AdRequest.Builder builder = new AdRequest.Builder();
        AdManager.getInstance().addTestDevices(builder);
        interstitialAd.loadAd(builder.build());
    }

    @Override
    protected void show() {
        interstitialAd.show();
    }
}
