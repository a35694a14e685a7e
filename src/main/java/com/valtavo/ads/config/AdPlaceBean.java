/*
 * Configuration of one ad place as read from the ads JSON, plus a runtime loading flag. The JSON
 * keys match the field names: the test helper builds adPlaceID, adStatus, priorMode, cacheMode,
 * interval and adSources. The loading flag is not part of that JSON; AdLoader sets it when it
 * starts and clears it when it finishes.
 */
package com.valtavo.ads.config;

import java.util.List;

/**
 * 广告位配置
 */
public class AdPlaceBean {
    private String adPlaceID;                   // 广告位id，如 vpn_conn
    /**
     * The tests treat 1 as enabled. A place with status 0 is not loaded by loadAds.
     */
    private int adStatus;                       // 广告位状态，0 / 关闭
    private int priorMode;                      // 调用优先级，0 / 按顺序，1 / 按权重
    /**
     * A place with cache mode 0 is not preloaded by loadAds, as the tests show for a place with
     * status 1 and cache mode 0.
     */
    private int cacheMode;                      // 缓存模式，0 / 不缓存
    /**
     * With 0, the tests show the unlock ad on every unlock.
     */
    private int showInterval;                   // 每几次解锁展示一次
    private int interval;                       // 开屏广告的展示间隔(秒)
    private List<AdSourcesBean> adSources;      // 按顺序加载的广告源
    private boolean loading;                    // 是否正在加载

    public String getAdPlaceID() {
        return adPlaceID;
    }

    public void setAdPlaceID(String adPlaceID) {
        this.adPlaceID = adPlaceID;
    }

    public int getAdStatus() {
        return adStatus;
    }

    public void setAdStatus(int adStatus) {
        this.adStatus = adStatus;
    }

    public int getPriorMode() {
        return priorMode;
    }

    public void setPriorMode(int priorMode) {
        this.priorMode = priorMode;
    }

    public int getCacheMode() {
        return cacheMode;
    }

    public void setCacheMode(int cacheMode) {
        this.cacheMode = cacheMode;
    }

    public int getShowInterval() {
        return showInterval;
    }

    public void setShowInterval(int showInterval) {
        this.showInterval = showInterval;
    }

    public int getInterval() {
        return interval;
    }

    public void setInterval(int interval) {
        this.interval = interval;
    }

    public List<AdSourcesBean> getAdSources() {
        return adSources;
    }

    public void setAdSources(List<AdSourcesBean> adSources) {
        this.adSources = adSources;
    }

    public boolean isLoading() {
        return loading;
    }

    public void setLoading(boolean loading) {
        this.loading = loading;
    }
}
