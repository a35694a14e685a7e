package com.facebook.ads;

/**
 * 替身：Facebook Audience Network SDK 的广告错误
 */
public class AdError {
    private int errorCode;

    /**
     * The SDK's AdError also carries a message; this stub keeps only the code.
     */
    public AdError(int errorCode) {
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }
}
