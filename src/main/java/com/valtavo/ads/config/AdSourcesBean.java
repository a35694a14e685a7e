/*
 * One source of a place: the platform, its ad unit id and a weight. AdLoader tries sources in list
 * order, while WeightedAdSelector uses the weight and never picks an ad whose weight is zero.
 */
package com.valtavo.ads.config;

/**
 * 广告源配置：广告平台及其广告单元id
 */
public class AdSourcesBean {
    private String adPlaceID;                   // 广告平台的广告单元id
    private String platform;                    // 广告平台，admob / facebook
    private int weight;                         // 按权重调用时的权重

    public String getAdPlaceID() {
        return adPlaceID;
    }

    public void setAdPlaceID(String adPlaceID) {
        this.adPlaceID = adPlaceID;
    }

    public String getPlatform() {
        return platform;
    }

    public void setPlatform(String platform) {
        this.platform = platform;
    }

    public int getWeight() {
        return weight;
    }

    public void setWeight(int weight) {
        this.weight = weight;
    }
}
