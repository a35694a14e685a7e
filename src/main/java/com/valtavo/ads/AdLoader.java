/*
 * Loads one ad place by trying its configured sources in list order until one of them loads.
 * start() marks the place as loading, notifies listeners and calls loadSource, which takes the
 * source at index retryCount. Each failure callback raises retryCount and calls loadSource again,
 * so retryCount is also the number of sources that have failed. Success, or running out of
 * sources, calls finish(), which clears the place's loading flag. It then either caches the ad
 * with AdManager and reports onLoaded, or reports onFailed with the last error code. The
 * constructor registers the loader with AdManager, so building one has a side effect.
 */
package com.valtavo.ads;

import android.content.Context;

import com.b.a.f;
import com.valtavo.ads.bean.AdMobAd;
import com.valtavo.ads.bean.AdObject;
import com.valtavo.ads.bean.FacebookAd;
import com.valtavo.ads.config.AdPlaceBean;
import com.valtavo.ads.config.AdSourcesBean;
import com.valtavo.ads.listener.AdLoadListener;

import java.util.ArrayList;
import java.util.List;

/**
 * 广告加载器，按顺序加载广告位的广告源，直到一个广告源加载成功
 */
public class AdLoader {
    private Context context;
    private AdPlaceBean adPlaceBean;
    private List<AdLoadListener> listeners = new ArrayList<>();
    private int retryCount;                     // 已加载失败的广告源数量
    private boolean finished;                   // 是否已加载结束

    public AdLoader(Context context, AdPlaceBean adPlaceBean) {
        this.context = context;
        this.adPlaceBean = adPlaceBean;

        // 注册到广告管理器
        AdManager.getInstance().addLoader(this);
    }

    public AdLoader addListener(AdLoadListener listener) {
        listeners.add(listener);
        return this;
    }

    /**
     * 开始加载，加载期间广告位标记为加载中
     */
    public void start() {
        adPlaceBean.setLoading(true);
        // Iterating a copy lets a listener add listeners or call release() from inside its
        // callback without breaking the loop. The same applies to the other notify loops.
        for (AdLoadListener listener : new ArrayList<>(listeners)) {
            listener.onStart();
        }
        // Zero is the code reported only if the place has no usable source at all, because
        // getSourcesBean then returns null on the first call.
        loadSource(0);
    }

    /**
     * 加载当前广告源，全部广告源失败时通知加载失败
     */
    private void loadSource(int errorCode) {
        AdSourcesBean sourcesBean = getSourcesBean();
        // Null covers both a missing source list and retryCount having run past the end. For
        // example, two sources that both fail leave retryCount at 2 with a list size of 2.
        if (sourcesBean == null) {
            finish();
            f.d("广告源全部加载失败 adPlace = " + getPlaceId() + " errorCode = " + errorCode);
            for (AdLoadListener listener : new ArrayList<>(listeners)) {
                listener.onFailed(errorCode);
            }
            return;
        }

        AdObject adObject;
        // Any platform other than exactly "facebook", including null, is loaded through AdMob.
        if ("facebook".equals(sourcesBean.getPlatform())) {
            adObject = new FacebookAd(context, getPlaceId(), sourcesBean);
        } else {
            adObject = new AdMobAd(context, getPlaceId(), sourcesBean);
        }
        adObject.load(new AdLoadListener() {
            @Override
            public void onStart() {

            }

            @Override
            public void onFailed(int errorCode) {
                // 加载下一个广告源
                retryCount++;
                loadSource(errorCode);
            }

            @Override
            public void onLoaded(AdObject ad) {
                // finish() runs before caching and notifying, so listeners already see
                // isFinished() as true and the place as no longer loading.
                finish();
                AdManager.getInstance().cacheAd(ad);
                for (AdLoadListener listener : new ArrayList<>(listeners)) {
                    listener.onLoaded(ad);
                }
            }
        });
    }

    private void finish() {
        finished = true;
        adPlaceBean.setLoading(false);
    }

    /**
     * @return 正在加载的广告源，全部失败后返回null
     */
    public AdSourcesBean getSourcesBean() {
        List<AdSourcesBean> sources = adPlaceBean.getAdSources();
        if (sources == null || retryCount >= sources.size()) {
            return null;
        }
        return sources.get(retryCount);
    }

    public String getPlaceId() {
        return adPlaceBean.getAdPlaceID();
    }

    public int getRetryCount() {
        return retryCount;
    }

    public boolean isFinished() {
        return finished;
    }

    /**
     * 释放监听的引用
     */
    public void release() {
        listeners.clear();
    }
}
