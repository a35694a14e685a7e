/*
 * One recommended app, identified only by its package name.
 */
package com.valtavo.ads.bean;

/**
 * 内容广告：推荐的应用
 */
public class ContentAdsBean {
    private String packageName;                 // 应用包名

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }
}
