package com.valtavo.ads.stats;

import com.b.a.f;
import com.valtavo.ads.config.AdSourcesBean;

/**
 * 广告位展示统计
 */
public class AdStatistics {

    /**
     * 记录统计事件
     *
     * @param placeId 广告位id
     * @param state   0 / 本地没有广告，1 / 缓存广告不可用，2 / 展示广告
     * @param count   加载次数，-1 / 加载器已结束
     * @param source  相关的广告源
     */
    public static void record(String placeId, int state, int count, AdSourcesBean source) {
        // source must not be null; it is dereferenced here. Tests match this text by substring, so
        // keep its format.
        f.c("AdStatistics placeId = " + placeId + " state = " + state + " count = " + count
                + " source = " + source.getAdPlaceID());
    }
}
