package com.facebook.ads;

/**
 * 替身：Facebook Audience Network SDK 的广告接口
 */
public interface Ad {
}
