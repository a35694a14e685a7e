/*
 * Tests the per-place show flows in AdManager against the built-in config: VPN connect, start
 * page, unlock, menu and launch ads. Each test checks what is logged, shown or cached. Tests bring
 * an Activity to the foreground where an ad may only show in the foreground, and run main-looper
 * messages so loads finish.
 */
package com.valtavo.ads;

import com.blankj.utilcode.util.SPUtils;
import com.valtavo.ads.bean.AdObject;
import com.valtavo.ads.dialog.RemindDialog;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.*;

public class PlaceAdsTest extends AdTestBase {

    @Test
    public void vpnConnectShowsCachedAdOrStartsLoading() {
        // 没有缓存广告：记录本地无广告及命中的加载器
        manager.handleVpnConnect(true);
        // Two matching statistics lines are expected for this single call.
        assertEquals(2, logCount("placeId = vpn_conn state = 0 count = 1"));
        assertNull(ShadowDialog.getLatestDialog());

        idle();
        AdObject ad = manager.findAdByPlace("vpn_conn");
        manager.handleVpnConnect(true);
        assertFalse(ad.isAdAvailable());
        assertTrue(ShadowDialog.getLatestDialog() instanceof RemindDialog);
        // Showing the cached ad records state 2 with a count of 0 and brings up the remind dialog.
        assertEquals(1, logCount("placeId = vpn_conn state = 2 count = 0"));
    }

    @Test
    public void startPageAdLoadsOnDemandAndShowsInForeground() {
        // In the background the start page ad loads on demand but is not shown, so it stays cached
        // and available.
        manager.showStartPageAd();
        idle();
        assertEquals(1, logCount("vpn_startpage_load_start"));
        assertEquals(0, logCount("vpn_startpage_load_success_show"));
        AdObject cached = manager.findAdByPlace("vpn_startpage");
        assertTrue(cached.isAdAvailable());

        foreground();
        // In the foreground a cached ad is shown at once. The next call has nothing cached, so it
        // loads and then shows after idle.
        manager.showStartPageAd();
        assertEquals(1, logCount("vpn_startpage_show_cache"));
        assertFalse(cached.isAdAvailable());
        manager.showStartPageAd();
        idle();
        assertEquals(1, logCount("vpn_startpage_load_success_show"));
    }

    @Test
    public void unlockAdShowsOnEveryNthUnlock() {
        idle();
        AdObject ad = manager.getAvailableAd("vpn_unlock2");
        manager.showUnlockAd();
        manager.showUnlockAd();
        assertTrue(ad.isAdAvailable());
        // The ad is shown only on the third unlock, and the unlock count is kept in preferences.
        manager.showUnlockAd();
        assertFalse(ad.isAdAvailable());
        assertEquals(3L, SPUtils.getInstance().getLong("key_unlock_count_2"));

        idle();
        AdObject next = manager.getAvailableAd("vpn_unlock2");
        // After the reload the counter keeps going, so the next single unlock shows nothing.
        manager.showUnlockAd();
        assertTrue(next.isAdAvailable());

        // 间隔为0：每次解锁都展示
        manager.getAdPlaceBean("vpn_unlock2").setShowInterval(0);
        manager.showUnlockAd();
        assertFalse(next.isAdAvailable());
    }

    @Test
    public void menuAdLoadsAndShowsInForeground() {
        // A background call loads but shows nothing. In the foreground the first call shows the
        // cached ad, and the next one shows a freshly loaded ad after idle.
        manager.showMenuAd();
        idle();
        assertEquals(0, logCount("展示广告 vpn_caidan"));

        foreground();
        manager.showMenuAd();
        assertEquals(1, logCount("展示广告 vpn_caidan"));
        manager.showMenuAd();
        idle();
        assertEquals(2, logCount("展示广告 vpn_caidan"));
    }

    @Test
    public void launchAdFollowsInterval() {
        assertTrue(manager.shouldShowLaunchAd());
        // The tests expect a last show one hour ago to allow a launch ad, and one a minute ago not
        // to.
        SPUtils.getInstance().put("last_show_launch_ad_time", System.currentTimeMillis() - 3600 * 1000L);
        assertTrue(manager.shouldShowLaunchAd());
        SPUtils.getInstance().put("last_show_launch_ad_time", System.currentTimeMillis() - 60 * 1000L);
        assertFalse(manager.shouldShowLaunchAd());

        // 间隔已到：展示缓存广告并记录展示时间
        idle();
        AdObject ad = manager.findAdByPlace("vpn_qidong");
        SPUtils.getInstance().put("last_show_launch_ad_time", System.currentTimeMillis() - 3600 * 1000L);
        // With the interval passed, loadLaunchAd shows the cached ad and stores a new show time,
        // so the launch ad is not due again right away.
        manager.loadLaunchAd();
        assertFalse(ad.isAdAvailable());
        assertFalse(manager.shouldShowLaunchAd());
    }

    @Test
    public void freshLaunchAdIsNotShownInBackground() {
        // A fresh load in the background shows nothing and leaves the launch ad due.
        manager.loadLaunchAd();
        idle();
        assertEquals(0, logCount("展示广告 vpn_qidong"));
        assertTrue(manager.shouldShowLaunchAd());
    }

    @Test
    public void freshLaunchAdShowsInForeground() {
        foreground();
        // In the foreground the freshly loaded ad is shown and the show time is stored.
        manager.loadLaunchAd();
        idle();
        assertEquals(1, logCount("展示广告 vpn_qidong"));
        assertFalse(manager.shouldShowLaunchAd());
    }

    @Test
    public void failedLaunchAdLoadClearsTime() {
        // The empty AdMob unit id makes the load fail, after which the stored show time is
        // expected back at 0.
        useConfig(config(place("vpn_qidong", 1, 0, 1, "admob::1")));
        SPUtils.getInstance().put("last_show_launch_ad_time", System.currentTimeMillis() - 3600 * 1000L);
        manager.loadLaunchAd();
        idle();
        assertEquals(0L, SPUtils.getInstance().getLong("last_show_launch_ad_time", 0L));
    }
}
