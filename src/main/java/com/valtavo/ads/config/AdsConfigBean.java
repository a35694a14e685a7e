/*
 * Top level of the ads config JSON: one object whose "ads" array holds the places, as the test
 * helper config() builds it.
 */
package com.valtavo.ads.config;

import java.util.List;

/**
 * 广告配置，由fastjson从广告配置json解析
 */
public class AdsConfigBean {
    private List<AdPlaceBean> ads;              // 广告位配置列表

    public List<AdPlaceBean> getAds() {
        return ads;
    }

    public void setAds(List<AdPlaceBean> ads) {
        this.ads = ads;
    }
}
