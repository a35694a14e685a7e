package com.facebook.ads;

import android.util.Log;

/**
 * 替身：Facebook Audience Network SDK 的广告设置
 */
public class AdSettings {

    /**
     * This only logs; the SDK registers the hash so the device receives test ads.
     */
    public static void addTestDevice(String deviceIdHash) {
        Log.d("FBAudienceNetwork", "addTestDevice " + deviceIdHash);
    }
}
