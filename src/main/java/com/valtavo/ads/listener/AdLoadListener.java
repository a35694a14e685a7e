/*
 * Callbacks for one load: start, failure with an error code, or the loaded ad.
 */
package com.valtavo.ads.listener;

import com.valtavo.ads.bean.AdObject;

/**
 * 广告加载监听
 */
public interface AdLoadListener {
    void onStart();

    void onFailed(int errorCode);

    void onLoaded(AdObject adObject);
}
