package com.valtavo.ads.bean;

/**
 * 产品族广告配置，以json保存和读取
 */
public class FamilyAdsConfig {
}
