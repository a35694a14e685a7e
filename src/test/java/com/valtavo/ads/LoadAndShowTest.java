/*
 * Tests loading, caching, selecting and showing ads through AdManager and AdLoader. Each test
 * starts either from the built-in config the application loads at startup or from a config swapped
 * in with useConfig. Load results only arrive once idle() runs main-looper messages, so every
 * assertion on a loaded ad comes after an idle call.
 */
package com.valtavo.ads;

import android.app.Dialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.blankj.utilcode.util.SPUtils;
import com.google.android.gms.ads.AdRequest;
import com.valtavo.ads.bean.AdMobAd;
import com.valtavo.ads.bean.AdObject;
import com.valtavo.ads.config.AdSourcesBean;
import com.valtavo.ads.dialog.RemindDialog;
import com.valtavo.ads.listener.AdLoadListener;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class LoadAndShowTest extends AdTestBase {

    /**
     * 记录加载器通知的监听
     */
    private static class Recorder implements AdLoadListener {
        final List<String> events = new ArrayList<>();
        AdObject loaded;

        public void onStart() {
            events.add("start");
        }

        public void onFailed(int errorCode) {
            events.add("failed " + errorCode);
        }

        public void onLoaded(AdObject adObject) {
            events.add("loaded");
            loaded = adObject;
        }
    }

    /**
     * @return 通过AdMob替身加载成功并缓存的广告
     */
    private AdObject cacheLoadedAd(String place, String unitId, int weight) {
        // Builds an AdMob ad whose source has no platform set, loads it, runs the main looper so
        // the result lands, and caches it by hand without an AdLoader.
        AdSourcesBean source = new AdSourcesBean();
        source.setAdPlaceID(unitId);
        source.setWeight(weight);
        AdObject ad = new AdMobAd(RuntimeEnvironment.getApplication(), place, source);
        Recorder recorder = new Recorder();
        ad.load(recorder);
        idle();
        manager.cacheAd(ad);
        return ad;
    }

    @Test
    public void loadAdsCachesEnabledCacheablePlacesOnlyOnline() {
        // Running startup's pending loads fills the cache for the built-in places; vpn_caidan is
        // not among the preloaded ones.
        idle();
        assertTrue(manager.findAdByPlace("vpn_conn").isAdAvailable());
        assertTrue(manager.findAdByPlace("vpn_unlock2").isAdAvailable());
        assertNull(manager.findAdByPlace("vpn_caidan"));
        assertTrue(logCount("缓存广告队列：\nvpn_conn") > 0);

        useConfig(config(place("vpn_a", 1, 0, 1, "admob:a:1"), place("vpn_b", 0, 0, 1, "admob:b:1"),
                place("vpn_c", 1, 0, 0, "admob:c:1")));
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = cm.getActiveNetworkInfo();
        // With no active network, loadAds leaves vpn_a empty. Restoring the network info below
        // makes the same call load it.
        shadowOf(cm).setActiveNetworkInfo(null);
        manager.loadAds();
        idle();
        assertNull(manager.findAdByPlace("vpn_a"));

        shadowOf(cm).setActiveNetworkInfo(online);
        manager.loadAds();
        idle();
        assertTrue(manager.findAdByPlace("vpn_a").isAdAvailable());
        // vpn_b has status 0 and vpn_c has cache mode 0, so neither is loaded even when online.
        assertNull(manager.findAdByPlace("vpn_b"));
        assertNull(manager.findAdByPlace("vpn_c"));
    }

    @Test
    public void loaderFallsToNextSourceAndFailsWhenAllFail() {
        // vpn_a's first source has an empty AdMob unit id and fails, so the loader falls through
        // to its Facebook source. Both of vpn_b's sources have empty ids and both fail.
        useConfig(config(place("vpn_a", 1, 0, 1, "admob::1", "facebook:fb-a:1"), place("vpn_b", 1, 0, 1, "admob::1", "facebook::1")));
        Recorder recorder = new Recorder();
        AdLoader loader = new AdLoader(RuntimeEnvironment.getApplication(), manager.getAdPlaceBean("vpn_a")).addListener(recorder);
        loader.start();
        // The loading flag and the loader registration already hold when start returns, before any
        // result arrives.
        assertTrue(manager.getAdPlaceBean("vpn_a").isLoading());
        assertSame(loader, manager.findLoaderByPlace("vpn_a"));
        idle();
        assertEquals(Arrays.asList("start", "loaded"), recorder.events);
        assertEquals("fb-a", recorder.loaded.getAdSourcesBean().getAdPlaceID());
        assertSame(recorder.loaded, manager.findAdBySourcePlace("fb-a"));
        // One failed source before the success leaves retryCount at 1.
        assertEquals(1, loader.getRetryCount());
        assertTrue(loader.isFinished());
        assertFalse(manager.getAdPlaceBean("vpn_a").isLoading());

        Recorder failing = new Recorder();
        AdLoader failed = new AdLoader(RuntimeEnvironment.getApplication(), manager.getAdPlaceBean("vpn_b")).addListener(failing);
        failed.start();
        idle();
        // Only one failure reaches the listener, carrying the code of the last source tried. The
        // first source's failure only moves the loader on.
        assertEquals(Arrays.asList("start", "failed 1001"), failing.events);
        // Two failed sources leave retryCount at 2, past the end of the list, so getSourcesBean
        // returns null.
        assertEquals(2, failed.getRetryCount());
        assertNull(failed.getSourcesBean());
        assertNull(manager.findAdByPlace("vpn_b"));
    }

    @Test
    public void loadAdsDropsFailedAdsAndReleasesFinishedLoaders() {
        idle();
        AdObject ad = manager.findAdByPlace("vpn_conn");
        AdLoader finished = manager.findLoaderByPlace("vpn_conn");
        assertTrue(finished.isFinished());
        // Marking the cached ad failed makes it unavailable. loadAds is then expected to drop it
        // and replace the finished loader with a new one.
        ad.isLoadFailed = true;

        manager.loadAds();
        // The new loader is registered synchronously, while its ad only appears after idle.
        assertNotSame(finished, manager.findLoaderByPlace("vpn_conn"));
        idle();
        assertNotSame(ad, manager.findAdByPlace("vpn_conn"));
        assertTrue(manager.findAdByPlace("vpn_conn").isAdAvailable());
    }

    @Test
    public void priorModesPickCachedAds() {
        useConfig(config(place("vpn_a", 1, 0, 1, "admob:a:1"), place("vpn_b", 1, 1, 1, "admob:b:1")));
        AdObject first = cacheLoadedAd("vpn_a", "a1", 1);
        AdObject last = cacheLoadedAd("vpn_a", "a2", 1);
        // Priority mode 0 returns the later of the two cached available ads. Once that one is
        // marked failed, the earlier one is returned.
        assertSame(last, manager.getAvailableAd("vpn_a"));
        last.isLoadFailed = true;
        assertSame(first, manager.getAvailableAd("vpn_a"));

        // 按权重调用：权重为0的广告不会被选中
        AdObject never = cacheLoadedAd("vpn_b", "b0", 0);
        // Priority mode 1 with only a zero-weight ad gives a total weight of 0, so no ad is
        // picked.
        assertNull(manager.getAvailableAd("vpn_b"));
        AdObject weighted = cacheLoadedAd("vpn_b", "b1", 3);
        // With weights 0 and 3, every draw lands on the weighted ad, so all twenty tries return
        // it.
        for (int i = 0; i < 20; i++) {
            assertSame(weighted, manager.getAvailableAd("vpn_b"));
        }
        // The zero-weight ad is never shown, so it stays available.
        assertTrue(never.isAdAvailable());
    }

    @Test
    public void showCachedAdShowsRemindsAndReloads() {
        idle();
        AdObject ad = manager.findAdByPlace("vpn_conn");
        // false skips the remind dialog. The shown ad leaves the cache at once, and a reload
        // refills it after idle.
        manager.showCachedAd("vpn_conn", false);
        assertFalse(ad.isAdAvailable());
        assertNull(ShadowDialog.getLatestDialog());
        assertNull(manager.findAdByPlace("vpn_conn"));

        idle();
        AdObject reloaded = manager.findAdByPlace("vpn_conn");
        assertTrue(reloaded.isAdAvailable());
        manager.showCachedAd("vpn_conn", true);
        assertFalse(reloaded.isAdAvailable());
        Dialog dialog = ShadowDialog.getLatestDialog();
        // true shows a RemindDialog after the ad.
        assertTrue(dialog instanceof RemindDialog && dialog.isShowing());

        // An unknown place shows nothing, leaving exactly the one dialog from before.
        manager.showCachedAd("vpn_unknown", true);
        assertEquals(1, ShadowDialog.getShownDialogs().size());
    }

    @Test
    public void testDevicesAddedInDebugModeOnly() {
        // Outside debug mode, neither call adds a test device.
        manager.addTestDevices(new AdRequest.Builder());
        manager.addFacebookTestDevices();
        assertEquals(0, logCount("addTestDevice"));

        // The stored debug flag turns test devices on. Preloading these two places is expected to
        // log one entry per id from getTestDeviceIds plus one more, with the listed id logged
        // once.
        SPUtils.getInstance().put("key_enable_ads_debug_mode", true);
        manager.preloadAd("vpn_caidan");
        manager.preloadAd("vpn_startpage");
        assertEquals(manager.getTestDeviceIds().size() + 1, logCount("addTestDevice"));
        assertEquals(1, logCount("addTestDevice 85e87927925db298aabd605aa2eff7a7"));
    }
}
