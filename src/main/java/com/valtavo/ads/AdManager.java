/*
 * Manages ad placements and the ads loaded for them across the whole process. Placement rules come
 * from a JSON config kept in SPUtils, loaded ads are held in an in-memory cache list, and AdLoader
 * instances fetch new ads. On first run, init stores the passed config. loadConfig and
 * loadCachedConfig refresh it, and loadAds then goes through the enabled placements that allow
 * caching and starts a loader wherever no usable ad exists. Each show path (launch, start page,
 * unlock, menu, VPN connect) first asks isPlaceEnabled, then takes a cached ad by the placement's
 * priority mode, and otherwise loads one on the spot and shows it from the loader callback.
 */
package com.valtavo.ads;

import android.support.v4.content.ContextCompat;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.b.a.f;
import com.blankj.utilcode.constant.TimeConstants;
import com.blankj.utilcode.util.AppUtils;
import com.blankj.utilcode.util.NetworkUtils;
import com.blankj.utilcode.util.SPUtils;
import com.blankj.utilcode.util.TimeUtils;
import com.blankj.utilcode.util.Utils;
import com.facebook.ads.AdSettings;
import com.google.android.gms.ads.AdRequest;
import com.valtavo.ads.listener.AdLoadListener;
import com.valtavo.ads.bean.AdObject;
import com.valtavo.ads.bean.ContentAdsBean;
import com.valtavo.ads.bean.ContentAdsConfig;
import com.valtavo.ads.bean.FamilyAdsConfig;
import com.valtavo.ads.stats.AdStatistics;
import com.valtavo.ads.config.AdPlaceBean;
import com.valtavo.ads.config.AdsConfigBean;
import com.valtavo.ads.event.AdEventTracker;
import com.valtavo.ads.dialog.RemindDialog;
import com.valtavo.ads.util.AppInstallInfo;
import com.valtavo.ads.service.AdIntentService;
import com.valtavo.base.BaseApplication;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

/**
 * 广告模块核心管理接口，请使用此类的公有方法操作广告模块
 */
public class AdManager {
    /**
     * Volatile so that the double-checked locking in getInstance hands other threads a fully
     * constructed instance.
     */
    private static volatile AdManager instance;
    /**
     * Set only by init. isDebugMode ORs it with a stored flag, so either source turns debug
     * behaviour on.
     */
    private boolean debugMode;
    private ContentAdsConfig contentAdsConfig;
    private FamilyAdsConfig familyAdsConfig;
    private AdsConfigBean adsConfig;

    private boolean adsEnabled;                 // 是否启用广告
    /**
     * Stays 0 until init supplies a value, and only getMaxCacheCount reads it here.
     */
    private int maxCacheCount = 0;
    /**
     * Resolved from a color resource when the singleton is built, so getBlockBgColor has a value
     * even before init replaces it.
     */
    private int adBlockBgColor = ContextCompat.getColor(Utils.getApp(), R.color.ad_color_block_bg);
    private boolean showingContentAd;           // 是否正在显示内容广告
    /**
     * A comma-separated list that getTestDeviceIds splits. Each entry is registered with an
     * AdRequest.Builder, and only in debug mode.
     */
    public String testDeviceIds= "A28CE1E093F4EE1E1C9ED0C65345EA01,71BBBB569C7F5AA83BD4BBE7ED11FC9B,20DCC670C56D50EEE6FA913E6308EB23,4623BDA1C9AD38A6404B76A7952A741E,1D92862D62FC21C4F9E45BFE242F4F6F," +
            "04BB409E552B0D633113574A917AD7B8";
    /**
     * Uses the same comma-separated format, read by getFacebookTestDeviceIds and registered with
     * AdSettings only in debug mode.
     */
    public String facebookTestDeviceIds= "85ed90483f3078ef8e27635f217b7b1a";
    /**
     * One cache shared by all placements, in insertion order. Lookups scan it linearly, and that
     * order decides whether a lookup returns the first or the last matching ad.
     */
    private List<AdObject> cachedAds = new ArrayList<>();
    /**
     * Holds loaders added through addLoader. findLoaderByPlace returns the first one with a
     * matching place id, and releaseFinishedLoaders drops the ones that report finished.
     */
    private List<AdLoader> loaders = new ArrayList<>();

    private AdManager() {
    }

    /**
     * The outer null test skips the lock once the instance exists. The inner test stops two
     * threads that both saw null from each building an instance.
     */
    public static AdManager getInstance() {
        if (instance == null) {
            synchronized (AdManager.class) {
                if (instance == null) {
                    instance = new AdManager();
                }
            }
        }
        return instance;
    }

    /**
     * Reads true when key_show_ads was never written, so ads stay on until setAdsEnabled(false)
     * stores otherwise.
     */
    public static boolean isAdsEnabled() {
        return SPUtils.getInstance().getBoolean("key_show_ads", true);
    }

    /**
     * True while BaseApplication's app count is above zero.
     */
    public static boolean isAppInForeground() {
        return BaseApplication.getAppCount() > 0;
    }

    /**
     * 拼接广告缓存队列信息
     */
    private void dumpAdCache() {
        // Each ad's toString is wrapped in newlines so the entries stay separated. An empty cache
        // passes just the prefix text to f.a.
        StringBuilder sb = new StringBuilder();
        for (AdObject ad : cachedAds) {
            sb.append("\n");
            sb.append(ad.toString());
            sb.append("\n");
        }
        f.a("缓存广告队列：" + sb);
    }

    /**
     * 加载广告位的缓存广告，如果当前广告位已经有缓存广告或正在加载则直接返回
     */
    private void loadPlaceAd(AdPlaceBean adPlaceBean) {
        // 已有可用缓存广告时不再加载
        if (hasAvailableAd(adPlaceBean)) {
            f.c("已有缓存广告 adType = "
                    + adPlaceBean.getAdPlaceID());
            dumpAdCache();
        } else {
            // Checked only when no available ad exists. It keeps a second AdLoader from starting
            // for a placement whose load is still in flight.
            if (adPlaceBean.isLoading()) {
                f.c("有正在加载中的广告..."
                        + " adPlace = " + adPlaceBean.getAdPlaceID()
                        + " isLoading = " + adPlaceBean.isLoading()
                        + " toString = " + adPlaceBean);
            } else {
                f.c("开始顺序加载缓存广告 adPlace = "
                        + adPlaceBean.getAdPlaceID());
                // No listener is attached, so nothing in this method receives the loaded ad.
                new AdLoader(Utils.getApp(), adPlaceBean).start();
            }
        }
    }

    /**
     * 是否有可用的广告
     *
     * @param adPlaceBean {@link AdPlaceBean}
     * @return true / 有可用的广告
     */
    private boolean hasAvailableAd(AdPlaceBean adPlaceBean) {
        // Returns on the first ad that is non-null, available and belongs to this placement. An
        // empty cache gives false.
        for (AdObject ad : cachedAds) {
            if (ad != null && ad.isAdAvailable() && ad.getAdPlaceId().equals(adPlaceBean.getAdPlaceID())) {
                return true;
            }
        }

        return false;
    }

    /**
     * 查找本地缓存广告，找出最后一个有效的缓存广告返回
     *
     * @return {@link AdObject} 如果当前没有缓存返回null
     */
    private AdObject findCachedAd(AdPlaceBean adPlaceBean) {
        // 查找缓存中有效的广告
        AdObject result = null;
        // The loop does not stop at a match, so the last available ad of the placement wins. For
        // example, cache [A1, B1, A2] with both A ads available returns A2.
        for (AdObject ad : cachedAds) {
            // 广告对象有效且广告状态可用
            if (ad != null && TextUtils.isEmpty(ad.getAdPlaceId()) == false && ad.getAdPlaceId().equals(adPlaceBean.getAdPlaceID()) && ad.isAdAvailable()) {
                result = ad;
            }
        }

        return result;
    }

    /**
     * 按广告位的优先级模式选择一个可用广告
     *
     * @param adPlaceBean 广告位配置
     */
    private AdObject pickAd(AdPlaceBean adPlaceBean) {
        // 读取对应广告位的可用广告
        List<AdObject> sources = new ArrayList<>();
        // Collects only the available ads of this placement, keeping cache order.
        for (AdObject ad : cachedAds) {
            if (ad.getAdPlaceId().equals(adPlaceBean.getAdPlaceID())) {
                if (ad.isAdAvailable()) {
                    sources.add(ad);
                }
            }
        }

        // Mode 0 returns the first collected ad, the opposite end from findCachedAd. Any other
        // mode hands the list to WeightedAdSelector. An empty list gives null.
        if (sources.isEmpty() == false && adPlaceBean != null) {
            // 选择调用优先级
            if (adPlaceBean.getPriorMode() == 0) {
                // 按顺序取第一个广告返回
                return sources.get(0);
            } else {
                // 按权重调用
                return new WeightedAdSelector(sources).select();
            }
        }

        return null;
    }

    /**
     * 加载启动广告，加载成功且App在前台时展示
     */
    private void preloadLaunchAd(AdPlaceBean adPlaceBean) {
        // No isLoading check is made here, so a new AdLoader starts every time this is called for
        // an enabled placement.
        if (isPlaceEnabled(adPlaceBean.getAdPlaceID())) {
            // 加载并展示广告
            AdLoader loader = new AdLoader(Utils.getApp(), adPlaceBean);
            loader.addListener(new AdLoadListener() {
                @Override
                public void onStart() {

                }

                @Override
                public void onFailed(int errorCode) {
                    // Clearing the timestamp makes shouldShowLaunchAd read 0 next time and return
                    // true, so a failed load does not use up the show interval.
                    SPUtils.getInstance().remove("last_show_launch_ad_time");
                }

                @Override
                public void onLoaded(AdObject adObject) {
                    // The ad is shown only if the app is still in the foreground when loading
                    // ends. Otherwise it is not shown here and the timestamp stays unchanged, so
                    // the interval does not restart.
                    if (BaseApplication.isAppForeground()) {
                        adObject.showAd();
                        SPUtils.getInstance().put("last_show_launch_ad_time", System.currentTimeMillis());
                    }
                }
            }).start();
        }
    }

    /**
     * 保存广告配置信息到缓存
     *
     * @param adsConfig 广告配置信息字符串
     */
    private void saveAdsConfig(String adsConfig) {
        // Stores the raw string without parsing it, so a malformed value only shows up when
        // getAdsConfig or loadCachedConfig parse it later. The in-memory adsConfig is not replaced
        // here.
        try {
            // 保存广告配置数据
            SPUtils.getInstance().put("key_ads_config_2", adsConfig);

            // 重置缓存时间
            SPUtils.getInstance().put("key_ads_config_cache_time_2", -1L);

            // 保存安装信息
            saveInstallInfo("local_ads_config");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 保存广告参数名及安装信息
     */
    private void saveInstallInfo(String paramName) {
        // Records which source the config came from (saveAdsConfig passes "local_ads_config"),
        // stores the install time, and marks the config as not loaded from the network.
        SPUtils.getInstance().put("key_ad_param_name_2", paramName);
        SPUtils.getInstance().put("key_load_ads_install_time_2", getInstallTime());
        // The span is measured from now back to the install time, and the negation turns it into
        // the number of days elapsed since install.
        SPUtils.getInstance().put("key_load_ads_install_days_2", -TimeUtils.getTimeSpanByNow(getInstallTime(), TimeConstants.DAY));
        SPUtils.getInstance().put("key_load_ads_from_network_2", false);
    }

    /**
     * 移除加载失败的缓存广告
     */
    private void removeFailedAds() {
        // The iterator's remove lets entries be dropped while walking the shared list. Every ad
        // with isLoadFailed set is removed.
        Iterator<AdObject> ite = cachedAds.iterator();
        while (ite.hasNext()) {
            AdObject ad = ite.next();
            if (ad.isLoadFailed == true) {
                ite.remove();
            }
        }
    }

    /**
     * Registers every test id with the builder only when isDebugMode is true. Otherwise the
     * builder is left exactly as given.
     */
    public void addTestDevices(AdRequest.Builder builder) {
        if (AdManager.getInstance().isDebugMode()) {
            for (String deviceId : getTestDeviceIds()) {
                builder.addTestDevice(deviceId);
            }
        }
    }

    /**
     * 添加广告加载器对象
     */
    public void addLoader(AdLoader loader) {
        // There is no duplicate check, so a loader added twice appears twice and findLoaderByPlace
        // still returns the first one.
        if (loaders != null) {
            loaders.add(loader);
        }
    }

    /**
     * 缓存广告
     */
    public void cacheAd(AdObject adObject) {
        // indexOf relies on AdObject.equals, so an ad already in the cache is neither added again
        // nor re-stamped. Null is ignored.
        if (adObject != null && cachedAds.indexOf(adObject) == -1) {
            // 记录缓存时间
            adObject.setCacheTime(System.currentTimeMillis());

            // 缓存广告
            cachedAds.add(adObject);
            dumpAdCache();
        }
    }

    /**
     * 保存内容广告配置信息
     */
    public void saveContentConfig(ContentAdsConfig contentAdsConfig) {
        // A null config still clears the in-memory field but leaves the stored JSON, so the next
        // getContentAdsConfig call parses the stored copy back.
        if (contentAdsConfig != null) {
            SPUtils.getInstance().put("key_content_ads_config_2", JSON.toJSONString(contentAdsConfig));
        }
        this.contentAdsConfig = contentAdsConfig;
    }

    /**
     * 保存产品族配置信息
     */
    public void saveFamilyConfig(FamilyAdsConfig familyAdsConfig) {
        // Unlike saveContentConfig, a null argument changes nothing: neither the stored JSON nor
        // the in-memory field is touched.
        if (familyAdsConfig != null) {
            SPUtils.getInstance().put("key_product_family_config_2", JSON.toJSONString(familyAdsConfig));

            // 缓存到内存中
            this.familyAdsConfig = familyAdsConfig;
        }
    }

    /**
     * 获取并展示缓存广告，按需在展示后弹出提示
     */
    public void showCachedAd(String adPlace, boolean useToast) {
        // 广告位是否启用
        AdPlaceBean adPlaceBean = getAdPlaceBean(adPlace);
        // isPlaceEnabled returns false for an unknown place, so adPlaceBean is non-null past this
        // return.
        if (isPlaceEnabled(adPlace) == false) {
            return;
        }

        // Mode 1 picks through pickAd directly. Every other mode goes through getAvailableAd,
        // which returns the last available cached ad for mode 0 and null for unknown modes, so
        // nothing is shown in that case.
        if (adPlaceBean.getPriorMode() == 1) {
            AdObject adObject = pickAd(adPlaceBean);
            f.a("getCacheAdSourceByWeight = " + adObject);
            if (adObject != null) {
                adObject.showAd();

                // 展示提示
                try {
                    // The reminder dialog comes after showAd. An exception while building or
                    // showing it is caught, so it does not propagate once the ad is already on
                    // screen.
                    if (useToast) {
                        new RemindDialog(Utils.getApp(), R.string.ad_connect_int_ad_remind).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } else {
            AdObject ad = getAvailableAd(adPlaceBean.getAdPlaceID());
            if (ad != null) {
                ad.showAd();

                // 展示提示
                try {
                    if (useToast) {
                        new RemindDialog(Utils.getApp(), R.string.ad_connect_int_ad_remind).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * 设置是否启用广告
     */
    public void setAdsEnabled(boolean adsEnabled) {
        // Persists the flag so that the static isAdsEnabled, which isPlaceEnabled reads, sees the
        // change.
        this.adsEnabled = adsEnabled;
        SPUtils.getInstance().put("key_show_ads", adsEnabled);
    }

    /**
     * 初始化广告模块
     *
     * @param debugMode      是否是调试模式
     * @param adsConfig      本地广告配置json数据
     * @param maxCacheCount  最大缓存数量
     * @param adBlockBgColor 广告块背景色
     */
    public void init(boolean debugMode, String adsConfig, int maxCacheCount, int adBlockBgColor) {
        // An empty config string is rejected with a RuntimeException before any field is set.
        if (TextUtils.isEmpty(adsConfig)) {
            throw new RuntimeException("You should pass all need arguments.");
        }

        // 初始化配置信息
        this.debugMode = debugMode;
        this.maxCacheCount = maxCacheCount;
        this.adBlockBgColor = adBlockBgColor;

        // 第一次启动时保存传入的本地广告配置
        if (SPUtils.getInstance().getBoolean("key_first_init_2", true)) {
            f.c("第一次运行，初始化广告配置数据");
            // 填补默认配置信息
            saveAdsConfig(adsConfig);

            // key_first_init_2 defaults to true, so only the first init seeds the stored config.
            // After this write, later calls keep whatever config was saved since, even if their
            // adsConfig argument differs.
            SPUtils.getInstance().put("key_first_init_2", false);
        }
    }

    /**
     * 判定广告位是否可用
     */
    public boolean isPlaceEnabled(String place) {
        // VIP用户不展示广告
        if (isVip()) {
            return false;
        }

        // 未启用广告时直接返回不显示
        if (isAdsEnabled() == false) {
            return false;
        }

        // Reached only for non-VIP users with ads switched on. An unknown place or an adStatus of
        // 0 disables the placement, and any other status enables it.
        AdPlaceBean adPlaceBean = getAdPlaceBean(place);
        if (adPlaceBean != null) {
            return (adPlaceBean.getAdStatus() != 0);
        }

        return false;
    }

    /**
     * 查找指定广告位的广告对象
     *
     * @param place 根据广告位查找广告对象
     * @return 广告对象 / null
     */
    public AdObject findAdByPlace(String place) {
        AdObject ad = null;
        AdPlaceBean adPlaceBean = getAdPlaceBean(place);
        // An available ad for the place is returned first; otherwise the last cached one, which
        // callers test with isAdAvailable themselves.
        for (AdObject cachedAd : cachedAds) {
            // 广告对象有效且属于该广告位
            if (cachedAd != null && (ad == null || ad.isAdAvailable() == false)) {
                // For example, with [X unavailable, Y available, Z available] for this place, X is
                // held, Y replaces it, and Z is skipped because Y is available, so Y is returned.
                if (cachedAd.getAdPlaceId().equals(adPlaceBean.getAdPlaceID())) {
                    ad = cachedAd;
                }
            }
        }

        return ad;
    }

    /**
     * 获取audience服务地址
     */
    public String getServerUrl() {
        // Read from the string resource audience_server_url on every call.
        return Utils.getApp().getString(R.string.audience_server_url);
    }

    /**
     * 移除加载器
     */
    public void removeLoader(AdLoader loader) {
        if (loaders != null) {
            loaders.remove(loader);
        }
    }

    /**
     * 移除指定缓存广告
     */
    public void removeCachedAd(AdObject adObject) {
        // 从缓存中移除
        int i = cachedAds.indexOf(adObject);
        // Only an ad found by equals is removed. loadAds then runs over all placements, refilling
        // any cacheable placement that now lacks an available ad.
        if (i != -1) {
            cachedAds.remove(i);

            dumpAdCache();

            // 重新加载广告
            loadAds();
        }
    }

    /**
     * 设置是否正在显示内容广告
     *
     * @param showingContentAd true / 正在显示
     */
    public void setShowingContentAd(boolean showingContentAd) {
        f.c("showingContentAd = " + showingContentAd);
        this.showingContentAd = showingContentAd;
    }

    public int getMaxCacheCount() {
        return maxCacheCount;
    }

    /**
     * 根据广告位场景获取一个可用的广告对象
     *
     * @param adPlace 广告位场景
     * @return 可用的广告对象
     */
    public AdObject getAvailableAd(String adPlace) {
        // An empty or unknown place yields null.
        AdPlaceBean adPlaceBean = getAdPlaceBean(adPlace);
        if (adPlaceBean == null) {
            return null;
        }

        // Mode 0 uses findCachedAd (the last available ad) and mode 1 uses pickAd (weighted). Any
        // other value returns null.
        int priorMode = adPlaceBean.getPriorMode();
        if (priorMode == 0) {
            // 按顺序优先调用
            return findCachedAd(adPlaceBean);
        } else if (priorMode == 1) {
            // 按广告权重比重调用广告
            return pickAd(adPlaceBean);
        }

        return null;
    }

    /**
     * 展示VPN连接广告位的广告，没有可用广告时开始加载
     *
     * @param useToast true / 展示广告后弹出提示
     */
    public void handleVpnConnect(boolean useToast) {
        if (AdManager.getInstance().isPlaceEnabled("vpn_conn")) {

            // 获取广告位信息
            AdPlaceBean placeBean = AdManager.getInstance().getAdPlaceBean("vpn_conn");

            // 检测缓存是否有广告
            AdObject ad = AdManager.getInstance().findAdByPlace("vpn_conn");
            // A cached but unavailable ad and a missing ad are handled in separate branches, so
            // each records its own AdStatistics codes before a load may start.
            if (ad != null) {
                // 展示广告
                if (ad.isAdAvailable()) {
                    // showCachedAd re-checks the placement and picks by priority mode, so the ad
                    // it shows can differ from the one tested here. The statistic still records
                    // this ad's source bean.
                    AdManager.getInstance().showCachedAd("vpn_conn", useToast);

                    // 统计广告展示事件
                    AdStatistics.record(placeBean.getAdPlaceID(), 2, 0, ad.getAdSourcesBean());
                } else {
                    // 统计缓存广告不可用事件
                    AdStatistics.record(placeBean.getAdPlaceID(), 1, 1, ad.getAdSourcesBean());

                    // 开始加载广告，如果是正在加载中的广告，那么什么都不做
                    if (placeBean.isLoading() == false) {
                        new AdLoader(Utils.getApp(), placeBean)
                                .start();
                    }
                }
            } else {
                // 统计本地没有广告事件
                AdStatistics.record(placeBean.getAdPlaceID(), 0, 1, placeBean.getAdSources().get(0));

                // 开始加载广告，如果是正在加载中的广告，那么什么都不做
                if (placeBean.isLoading() == false) {
                    new AdLoader(Utils.getApp(), placeBean)
                            .start();
                }

                // The lookup comes after a load may have started. If a loader is registered for
                // the place, a finished one is recorded with -1 and a running one with its retry
                // count plus one. With no registered loader, nothing is recorded.
                AdLoader loader = AdManager.getInstance().findLoaderByPlace(placeBean.getAdPlaceID());
                if (loader != null) {
                    if (loader.isFinished()) {
                        // 加载器已结束
                        AdStatistics.record(placeBean.getAdPlaceID(), 0, -1, placeBean.getAdSources().get(0));
                    } else {
                        // 命中等待中的广告加载
                        AdStatistics.record(placeBean.getAdPlaceID(), 0, loader.getRetryCount() + 1, loader.getSourcesBean());
                    }
                }
            }
        }
    }

    /**
     * 根据广告源广告位信息查找广告对象
     *
     * @param adPlaceId 广告位id
     * @return 广告对象
     */
    public AdObject findAdBySourcePlace(String adPlaceId) {
        // An empty id returns null without scanning.
        if (TextUtils.isEmpty(adPlaceId)) {
            return null;
        }

        AdObject adObject = null;
        for (AdObject ad : cachedAds) {
            // Matches on the source bean's place id, not on the ad's own placement. The loop does
            // not break, so the last available match is returned.
            if (adPlaceId.equals(ad.getAdSourcesBean().getAdPlaceID()) && ad.isAdAvailable()) {
                adObject = ad;
            }
        }

        return adObject;
    }

    /**
     * 是否为VIP用户，VIP用户不需要广告
     */
    public boolean isVip() {
        // A missing key reads as false, so users are treated as non-VIP by default.
        return SPUtils.getInstance().getBoolean("is_vip");
    }

    /**
     * 根据广告位id获取对应的配置
     */
    public AdPlaceBean getAdPlaceBean(String adPlace) {
        AdPlaceBean adPlaceBean = null;

        if (TextUtils.isEmpty(adPlace)) {
            return null;
        }

        // getAdsConfig may parse the stored JSON on first use, so this lookup can trigger that
        // lazy load.
        if (getAdsConfig() == null || getAdsConfig().getAds() == null) {
            return null;
        }

        // 根据广告场景获取广告位配置信息
        for (AdPlaceBean placeBean : getAdsConfig().getAds()) {
            // The first placement with a matching id wins, and later duplicates are ignored.
            if (placeBean.getAdPlaceID().equals(adPlace)) {
                adPlaceBean = placeBean;
                break;
            }
        }

        return adPlaceBean;
    }

    /**
     * @return 是否是广告调试模式
     */
    public boolean isDebugMode() {
        // The stored flag defaults to false. Either flag being true turns debug on, so init(false,
        // ...) cannot switch off a stored debug flag.
        boolean storedDebugMode = SPUtils.getInstance().getBoolean("key_enable_ads_debug_mode");
        return (debugMode || storedDebugMode);
    }

    /**
     * 根据广告位获取对应的加载器
     *
     * @param adPlaceID 广告位id
     * @return 广告加载器对象
     */
    public AdLoader findLoaderByPlace(String adPlaceID) {
        // Returns the first match, finished or not. Finished loaders stay findable until
        // releaseFinishedLoaders removes them.
        for (AdLoader loader : loaders) {
            if (loader != null && TextUtils.equals(loader.getPlaceId(), adPlaceID)) {
                return loader;
            }
        }

        return null;
    }

    /**
     * 预加载指定广告位的广告到缓存中
     *
     * @param adPlaceId 广告位id
     */
    public void preloadAd(String adPlaceId) {
        if (isPlaceEnabled(adPlaceId) == false) {
            return;
        }

        AdPlaceBean adPlaceBean = getAdPlaceBean(adPlaceId);
        // A load starts only when getAvailableAd finds nothing, and isLoading is not consulted.
        // Exceptions while constructing or starting the loader are caught and printed.
        AdObject ad = getInstance().getAvailableAd(adPlaceId);
        if (ad == null) {
            try {
                AdLoader loader = new AdLoader(Utils.getApp(), adPlaceBean);
                loader.start();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 返回APP安装时间
     */
    public long getInstallTime() {
        // Looks up this app's own package through AppInstallInfo, and saveInstallInfo stores the
        // result.
        return AppInstallInfo.queryInstallTime(Utils.getApp(), Utils.getApp().getPackageName());
    }

    /**
     * 加载广告配置
     */
    public void loadConfig() {
        // In debug mode the stored config is written back through saveAdsConfig, which only resets
        // the cache time and the install info, and nothing is fetched. Otherwise AdIntentService
        // is started, and this method does not wait for its result.
        if (isDebugMode()) {
            // 调试模式从本地读取广告配置
            String adConfig = SPUtils.getInstance().getString("key_ads_config_2");
            saveAdsConfig(adConfig);

            f.c("Debug/缓存模式，从本地加载...");
        } else {
            // 通过服务加载广告配置信息
            AdIntentService.start(Utils.getApp());
        }
    }

    /**
     * 从本地缓存加载广告配置信息
     */
    public void loadCachedConfig() {
        // 读取本地的广告配置信息
        String adsConfig = null;
        // Replaces the in-memory config whenever the stored string is non-empty, which
        // getAdsConfig does not do once its field is set. On a parse failure the old value is
        // kept.
        try {
            adsConfig = SPUtils.getInstance().getString("key_ads_config_2");
            if (TextUtils.isEmpty(adsConfig) == false) {
                this.adsConfig = JSON.parseObject(adsConfig, AdsConfigBean.class);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 获取广告配置，如果配置为空，则从本地读取广告配置
     */
    public AdsConfigBean getAdsConfig() {
        try {
            // Parses only while the field is null, so later writes to key_ads_config_2 are not
            // seen until loadCachedConfig runs. Returns null when nothing is stored or the first
            // parse fails.
            if (adsConfig == null) {
                String adsConfig = SPUtils.getInstance().getString("key_ads_config_2");
                if (TextUtils.isEmpty(adsConfig) == false) {
                    this.adsConfig = JSON.parseObject(adsConfig, AdsConfigBean.class);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return this.adsConfig;
    }

    /**
     * 根据广告位配置加载缓存广告
     */
    public void loadAds() {
        // 网络未连接，跳过
        if (NetworkUtils.isConnected() == false) {
            f.d("网络未连接不加载广告");
            return;
        }

        // 移除加载失败的广告对象
        removeFailedAds();

        // 释放资源
        releaseFinishedLoaders();

        // Failed ads and finished loaders have already been purged above, so the cache scans in
        // loadPlaceAd do not count failed entries.
        AdsConfigBean adsConfigBean = getAdsConfig();
        if (adsConfigBean != null) {
            List<AdPlaceBean> adsList = adsConfigBean.getAds();
            if (adsList == null) {
                return;
            }

            // An empty placement list, like a null one, ends the pass with nothing loaded.
            if (adsList.isEmpty()) {
                return;
            }

            // 根据广告位配置开始调用加载广告
            for (AdPlaceBean adPlaceBean : adsList) {
                // 不缓存广告, 直接跳过
                if (adPlaceBean.getCacheMode() == 0) {
                    // Placements with cacheMode 0 are not preloaded here. They rely on the
                    // on-demand loads in the show methods and preloadAd.
                    continue;
                }

                // 判断广告位是否被关闭
                if (isPlaceEnabled(adPlaceBean.getAdPlaceID()) == false) {
                    continue;
                }

                // 根据广告位配置加载缓存广告
                loadPlaceAd(adPlaceBean);
            }
        } else {
            f.d("远程配置信息为空，不加载广告...");
        }
    }

    /**
     * 释放完成的加载器对象
     */
    public void releaseFinishedLoaders() {
        // release runs before the iterator removes the loader, so its resources are freed before
        // this list drops the reference.
        if (loaders != null) {
            Iterator<AdLoader> ite = loaders.iterator();
            while (ite.hasNext()) {
                AdLoader loader = ite.next();
                if (loader.isFinished() == true) {
                    // 释放资源并从数组中移除引用
                    loader.release();
                    ite.remove();
                }
            }
        }
    }

    /**
     * @return 广告块背景色
     */
    public int getBlockBgColor() {
        return adBlockBgColor;
    }

    /**
     * 获取下一个未安装广告
     */
    public ContentAdsBean getUninstalledContentAd() {
        ContentAdsBean adsBean = null;

        ContentAdsConfig config = getContentAdsConfig();
        if (config != null) {
            try {
                // Returns the first configured content ad whose package is not installed. It
                // returns null when the config is missing, every package is installed, or an
                // exception such as a null ads list is thrown before a match.
                for (ContentAdsBean bean : config.getAdsList()) {
                    if (AppUtils.isAppInstalled(bean.getPackageName()) == false) {
                        adsBean = bean;
                        break;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return adsBean;
    }

    /**
     * 获取内容广告配置
     */
    public ContentAdsConfig getContentAdsConfig() {
        // Parsed once from the stored JSON and then kept. If parsing fails, the field stays null,
        // so the next call tries again.
        if (contentAdsConfig == null) {
            try {
                String str = SPUtils.getInstance().getString("key_content_ads_config_2");
                if (TextUtils.isEmpty(str) == false) {

                    contentAdsConfig = JSON.parseObject(str, ContentAdsConfig.class);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return contentAdsConfig;
    }

    /**
     * 获取产品族广告配置
     */
    public FamilyAdsConfig getFamilyAdsConfig() {
        // Follows the same lazy pattern as getContentAdsConfig, backed by
        // key_product_family_config_2.
        if (familyAdsConfig == null) {
            try {
                String str = SPUtils.getInstance().getString("key_product_family_config_2");
                if (TextUtils.isEmpty(str) == false) {
                    familyAdsConfig = JSON.parseObject(str, FamilyAdsConfig.class);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return familyAdsConfig;
    }

    /**
     * google广告测试机ID
     */
    public List<String> getTestDeviceIds() {
        // Builds a new list on each call, so callers can change it without touching the stored
        // string.
        List<String> deviceIds = new ArrayList<>();
        try {
            deviceIds.addAll(Arrays.asList(testDeviceIds.split(",")));
        } catch (Exception e) {
            e.printStackTrace();
        }

        return deviceIds;
    }

    /**
     * facebook广告测试机ID
     */
    public List<String> getFacebookTestDeviceIds() {
        List<String> deviceIds = new ArrayList<>();
        try {
            deviceIds.addAll(Arrays.asList(facebookTestDeviceIds.split(",")));
        } catch (Exception e) {
            e.printStackTrace();
        }

        return deviceIds;
    }

    public void addFacebookTestDevices() {
        // Debug-only, like addTestDevices, but registers the ids globally through AdSettings
        // instead of on a request builder.
        if (AdManager.getInstance().isDebugMode()) {
            for (String deviceId : getFacebookTestDeviceIds()) {
                AdSettings.addTestDevice(deviceId);
            }
        }
    }

    /**
     * 显示启动页广告
     */
    public void showStartPageAd() {
        if (AdManager.getInstance().isPlaceEnabled("vpn_startpage")) {

            // 获取广告位信息
            AdPlaceBean placeBean = AdManager.getInstance().getAdPlaceBean("vpn_startpage");

            // Started before the cache lookup, so the show and load events logged below come after
            // a start call.
            AdEventTracker.start("_vpn_startpage");

            // 检测缓存是否有广告
            AdObject ad = AdManager.getInstance().getAvailableAd("vpn_startpage");
            if (ad != null) {
                // 展示广告
                ad.showAd();

                AdEventTracker.log("vpn_startpage_show_cache");
            } else {
                // While a load for the placement is in flight, this call neither loads nor shows
                // anything.
                if (!placeBean.isLoading()) {
                    AdLoader loader = new AdLoader(Utils.getApp(), placeBean);
                    loader.addListener(new AdLoadListener() {
                        @Override
                        public void onStart() {
                            AdEventTracker.log("vpn_startpage_load_start");
                        }

                        @Override
                        public void onFailed(int errorCode) {
                            AdEventTracker.log("vpn_startpage_load_failed");
                        }

                        @Override
                        public void onLoaded(AdObject ad) {
                            // A freshly loaded ad is shown only if the app is still in the
                            // foreground. The success event is logged only in that case.
                            if (AdManager.isAppInForeground()) {
                                ad.showAd();
                                AdEventTracker.log("vpn_startpage_load_success_show");
                            }
                        }
                    }).start();
                }
            }
        }
    }

    /**
     * 显示解锁广告
     */
    public void showUnlockAd() {
        if (AdManager.getInstance().isPlaceEnabled("vpn_unlock2")) {

            // 获取广告位信息
            AdPlaceBean placeBean = AdManager.getInstance().getAdPlaceBean("vpn_unlock2");

            // 累加解锁次数
            long times = SPUtils.getInstance().getLong("key_unlock_count_2", 0) + 1;
            // The counter rises on every call that passes the enabled check, whether or not an ad
            // ends up shown.
            SPUtils.getInstance().put("key_unlock_count_2", times);

            f.c("unlockCount = " + times + " showInterval = " + placeBean.getShowInterval());

            // 判定解锁次数并展示广告，间隔为0时每次都展示
            if (placeBean.getShowInterval() > 0 && times % placeBean.getShowInterval() != 0) {
                return;
            }

            // Only every showInterval-th unlock reaches this line. With an interval of 3, counts 1
            // and 2 return early and count 3 passes because 3 % 3 == 0. The > 0 test avoids a
            // modulo by zero and lets every unlock through when the interval is 0.
            AdEventTracker.start("vpn_unlock2");

            // 检测缓存是否有广告
            AdObject ad = AdManager.getInstance().getAvailableAd("vpn_unlock2");
            if (ad != null) {
                // 展示广告
                ad.showAd();
            } else {
                // 即时加载广告
                if (!placeBean.isLoading()) {
                    f.c("开始顺序加载解锁广告...");

                    AdLoader loader = new AdLoader(Utils.getApp(), placeBean);
                    loader.addListener(new AdLoadListener() {
                        @Override
                        public void onStart() {

                        }

                        @Override
                        public void onFailed(int errorCode) {

                        }

                        @Override
                        public void onLoaded(AdObject ad) {
                            // Shown as soon as it loads, with no foreground check, unlike the
                            // start-page and menu loaders.
                            ad.showAd();
                        }
                    }).start();
                }
            }
        }
    }

    /**
     * 显示彩蛋广告
     */
    public void showMenuAd() {
        if (AdManager.getInstance().isPlaceEnabled("vpn_caidan")) {
            // 获取广告位信息
            AdPlaceBean placeBean = AdManager.getInstance().getAdPlaceBean("vpn_caidan");

            // 检测缓存是否有广告
            AdObject ad = AdManager.getInstance().getAvailableAd("vpn_caidan");
            if (ad != null) {
                // 展示广告
                ad.showAd();
            } else {
                // 即时加载广告
                if (!placeBean.isLoading()) {
                    f.c("即时加载彩蛋广告...");

                    AdLoader loader = new AdLoader(Utils.getApp(), placeBean);
                    loader.addListener(new AdLoadListener() {
                        @Override
                        public void onStart() {

                        }

                        @Override
                        public void onFailed(int errorCode) {
                            f.c("即时彩蛋广告加载失败，无可用广告展示");
                        }

                        @Override
                        public void onLoaded(AdObject ad) {
                            f.c("即时彩蛋广告加载成功...");

                            // Shown only if the app is still in the foreground when loading
                            // finishes. Otherwise the loaded ad is not shown here.
                            if (AdManager.isAppInForeground()) {
                                // 展示广告
                                ad.showAd();
                            }
                        }
                    }).start();
                }
            }
        }
    }

    /**
     * 开屏广告是否应该展示
     */
    public boolean shouldShowLaunchAd() {
        // A disabled placement returns false straight away. Otherwise isPlaceEnabled guarantees
        // the placement exists, so adPlaceBean is non-null below.
        if (AdManager.getInstance().isPlaceEnabled("vpn_qidong")) {
            AdPlaceBean adPlaceBean = AdManager.getInstance().getAdPlaceBean("vpn_qidong");

            try {
                long lastShowLaunchAdTime = SPUtils.getInstance().getLong("last_show_launch_ad_time", 0L);
                // A timestamp that was never set reads 0 and is replaced by now, so the span is
                // zero. The negated span gives the seconds elapsed since the last show.
                long sinceLastShow = -TimeUtils.getTimeSpanByNow(lastShowLaunchAdTime == 0 ? System.currentTimeMillis() : lastShowLaunchAdTime, TimeConstants.SEC);
                long requestInterval = adPlaceBean.getInterval();

                // For example, with an interval of 60, a last show 90 seconds ago gives 90 >= 60
                // and returns true, while one 30 seconds ago returns false. A stored value of 0
                // returns true regardless of the interval.
                if (lastShowLaunchAdTime == 0 || sinceLastShow >= requestInterval) {
                    return true;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return false;
    }

    /**
     * 展示开屏广告，缓存中没有可用广告时加载启动广告
     */
    public void loadLaunchAd() {
        // 开屏广告未启用，直接返回
        if (AdManager.getInstance().isPlaceEnabled("vpn_qidong") == false) {
            return;
        }

        try {
            // 获取广告位信息
            AdPlaceBean placeBean = AdManager.getInstance().getAdPlaceBean("vpn_qidong");

            // 未到达显示间隔时不展示广告
            if (shouldShowLaunchAd() == false) {
                return;
            }

            // 检测缓存是否有广告
            AdObject ad = AdManager.getInstance().findAdByPlace("vpn_qidong");
            // findAdByPlace can return an unavailable ad. Only an available one is shown, and that
            // branch returns before preloadLaunchAd. Every other path falls through to a fresh
            // load.
            if (ad != null) {
                // 展示广告
                if (ad.isAdAvailable()) {
                    f.c("从缓存加载启动广告... adType = " + ad.getAdPlaceId());

                    // The timestamp is written right after showing, so shouldShowLaunchAd measures
                    // the next interval from this moment.
                    ad.showAd();

                    // 记录显示广告时间
                    SPUtils.getInstance().put("last_show_launch_ad_time", System.currentTimeMillis());

                    // 统计广告展示事件
                    AdStatistics.record(placeBean.getAdPlaceID(), 2, 0, ad.getAdSourcesBean());
                    return;
                } else {
                    // 统计缓存广告不可用事件
                    AdStatistics.record(placeBean.getAdPlaceID(), 1, 1, ad.getAdSourcesBean());
                }
            } else {
                // Reached only when no ad is cached for the place at all. Statistics are recorded
                // only if a loader is registered for it.
                AdLoader loader = AdManager.getInstance().findLoaderByPlace(placeBean.getAdPlaceID());
                if (loader != null) {
                    if (loader.isFinished()) {
                        // 加载器已结束
                        AdStatistics.record(placeBean.getAdPlaceID(), 0, -1, placeBean.getAdSources().get(0));
                    } else {
                        // 命中等待中的广告加载
                        AdStatistics.record(placeBean.getAdPlaceID(), 0, loader.getRetryCount() + 1, loader.getSourcesBean());
                    }
                }
            }

            // 加载启动广告
            preloadLaunchAd(placeBean);
        } catch (Exception e) {
            // An exception anywhere in the flow, including from statistics or from starting the
            // loader, is printed and the launch ad is skipped for this call.
            e.printStackTrace();
        }
    }
}
