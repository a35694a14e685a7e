package com.facebook.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

/**
 * 替身：Facebook Audience Network SDK 的插屏广告。不连接广告服务：
 * 广告位id不为空时在主线程通知加载成功，为空时通知错误码 1001(无广告)；show() 不展示任何内容
 */
public class InterstitialAd implements Ad {
    private String placementId;
    private InterstitialAdListener adListener;

    /**
     * The context is ignored here, while the SDK uses it to load and show the ad.
     */
    public InterstitialAd(Context context, String placementId) {
        this.placementId = placementId;
    }

    public void setAdListener(InterstitialAdListener adListener) {
        this.adListener = adListener;
    }

    public void loadAd() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (TextUtils.isEmpty(placementId)) {
                    adListener.onError(InterstitialAd.this, new AdError(1001));
                } else {
                    adListener.onAdLoaded(InterstitialAd.this);
                }
            }
        });
    }

    public void show() {
    }
}
