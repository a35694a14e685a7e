/*
 * List of recommended apps. The tests expect getUninstalledContentAd to return the earliest entry
 * not yet installed, so list order matters.
 */
package com.valtavo.ads.bean;

import java.util.List;

/**
 * 内容广告配置
 */
public class ContentAdsConfig {
    private List<ContentAdsBean> adsList;       // 按顺序推荐的应用

    public List<ContentAdsBean> getAdsList() {
        return adsList;
    }

    public void setAdsList(List<ContentAdsBean> adsList) {
        this.adsList = adsList;
    }
}
