/*
 * Interstitial ad from the Facebook Audience Network SDK, built like the AdMob one. load()
 * registers test devices with AdManager, creates the interstitial for the source's ad unit id,
 * maps its loaded and error callbacks to the base class hooks and starts loading. show() needs a
 * prior load, because interstitialAd is only set there.
 */
package com.valtavo.ads.bean;

import android.content.Context;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.valtavo.ads.AdManager;
import com.valtavo.ads.config.AdSourcesBean;
import com.valtavo.ads.listener.AdLoadListener;

/**
 * Facebook插屏广告
 */
public class FacebookAd extends AdObject {
    private InterstitialAd interstitialAd;

    public FacebookAd(Context context, String adPlaceId, AdSourcesBean adSourcesBean) {
        super(context, adPlaceId, adSourcesBean);
    }

    @Override
    public void load(final AdLoadListener listener) {
        AdManager.getInstance().addFacebookTestDevices();

        interstitialAd = new InterstitialAd(context, getAdSourcesBean().getAdPlaceID());
        interstitialAd.setAdListener(new InterstitialAdListener() {
            @Override
            public void onAdLoaded(Ad ad) {
                onLoadSuccess(listener);
            }

            @Override
            public void onError(Ad ad, AdError adError) {
                // The listener receives the SDK's numeric error code. AdLoader passes that code on
                // to its own listeners when this source is the last one.
                onLoadFailed(listener, adError.getErrorCode());
            }
        });
        interstitialAd.loadAd();
    }

    @Override
    protected void show() {
        interstitialAd.show();
    }
}
