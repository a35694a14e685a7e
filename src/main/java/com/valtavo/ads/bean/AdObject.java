/*
 * Base for one ad from one source of one place. Subclasses implement load and show and report
 * results through onLoadSuccess and onLoadFailed, which set the state flags and then forward to
 * the listener. showAd marks the ad shown, shows it on its platform and removes it from
 * AdManager's cache. isAdAvailable combines the flags, so an ad counts as usable only after it has
 * loaded, while it has not been shown and has not failed.
 */
package com.valtavo.ads.bean;

import android.content.Context;

import com.b.a.f;
import com.valtavo.ads.AdManager;
import com.valtavo.ads.config.AdSourcesBean;
import com.valtavo.ads.listener.AdLoadListener;

/**
 * 广告对象，每个广告平台一个子类
 */
public abstract class AdObject {
    protected Context context;
    private String adPlaceId;                   // 所属广告位id
    private AdSourcesBean adSourcesBean;        // 广告源配置
    private long cacheTime;                     // 缓存时间
    private boolean loaded;                     // 是否加载成功
    private boolean shown;                      // 是否已经展示
    /**
     * Public, and the tests set it directly to make a cached ad unavailable without going through
     * a load.
     */
    public boolean isLoadFailed;                // 是否加载失败

    public AdObject(Context context, String adPlaceId, AdSourcesBean adSourcesBean) {
        this.context = context;
        this.adPlaceId = adPlaceId;
        this.adSourcesBean = adSourcesBean;
    }

    /**
     * 开始加载广告，通过监听返回加载结果
     */
    public abstract void load(AdLoadListener listener);

    /**
     * 通过广告平台展示广告
     */
    protected abstract void show();

    protected void onLoadSuccess(AdLoadListener listener) {
        loaded = true;
        listener.onLoaded(this);
    }

    protected void onLoadFailed(AdLoadListener listener, int errorCode) {
        isLoadFailed = true;
        listener.onFailed(errorCode);
    }

    /**
     * 展示广告，展示后的广告从缓存中移除
     */
    public void showAd() {
        f.c("展示广告 " + this);
        // shown is set before the platform call and the cache removal, so the ad already reports
        // unavailable even if show() throws.
        shown = true;
        show();
        AdManager.getInstance().removeCachedAd(this);
    }

    /**
     * @return true / 已加载成功且未展示
     */
    public boolean isAdAvailable() {
        return loaded && shown == false && isLoadFailed == false;
    }

    public String getAdPlaceId() {
        return adPlaceId;
    }

    public AdSourcesBean getAdSourcesBean() {
        return adSourcesBean;
    }

    public void setCacheTime(long cacheTime) {
        this.cacheTime = cacheTime;
    }

    @Override
    public String toString() {
        return adPlaceId + " " + adSourcesBean.getPlatform() + ":" + adSourcesBean.getAdPlaceID()
                + " available = " + isAdAvailable() + " cacheTime = " + cacheTime;
    }
}
