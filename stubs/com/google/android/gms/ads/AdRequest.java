package com.google.android.gms.ads;

import android.util.Log;

/**
 * 替身：Google Mobile Ads SDK 的广告请求，只有广告模块调用的成员
 */
public class AdRequest {

    public static class Builder {

        /**
         * Only logs here; the SDK's builder keeps the id for the built request.
         */
        public Builder addTestDevice(String deviceId) {
            Log.d("Ads", "addTestDevice " + deviceId);
            return this;
        }

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
