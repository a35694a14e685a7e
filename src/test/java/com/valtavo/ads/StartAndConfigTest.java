/*
 * Robolectric tests of how the ad module gets and applies its place config: the bundled config
 * saved at startup, a remote config fetched by the queued AdIntentService from an in-process HTTP
 * server, the fallback when no server answers, debug mode in loadConfig, and the switches that
 * turn places off. runStartedService consumes the intent queued before the test body, so it works
 * once per test and only before started services are cleared.
 */
package com.valtavo.ads;

import android.content.Intent;
import android.content.pm.PackageInfo;

import com.blankj.utilcode.constant.TimeConstants;
import com.blankj.utilcode.util.SPUtils;
import com.sun.net.httpserver.HttpServer;
import com.valtavo.ads.service.AdIntentService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class StartAndConfigTest extends AdTestBase {
    /**
     * The remote test expects vpn_caidan disabled and vpn_unlock2 gone once this replaces the
     * bundled config.
     */
    private static final String SERVED = "{\"ads\":[" + place("vpn_conn", 1, 0, 1, "admob:served-conn:1") + ","
            + place("vpn_caidan", 0, 0, 0, "admob:served-caidan:1") + "]}";

    /**
     * 运行应用启动的配置服务
     */
    private String runStartedService() {
        // Takes the queued start intent off the shadow's list; with none left this is null and the
        // next line throws a NullPointerException.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(AdIntentService.class.getName(), intent.getComponent().getClassName());
        // Runs the service's intent handling on the test thread; the stored value is read only
        // after idle().
        Robolectric.buildIntentService(AdIntentService.class, intent).create().handleIntent();
        idle();
        return SPUtils.getInstance().getString("key_ads_config_2");
    }

    @Test
    public void startSetsModuleUpWithBundledConfig() {
        assertNotNull(manager.getAdPlaceBean("vpn_caidan"));
        assertEquals(3, manager.getMaxCacheCount());
        assertEquals(0xFFEEEEEE, manager.getBlockBgColor());
        String bundled = SPUtils.getInstance().getString("key_ads_config_2");

        // 内置配置只在第一次运行时保存，空配置被拒绝
        manager.init(false, config(), 3, 0);
        assertEquals(bundled, SPUtils.getInstance().getString("key_ads_config_2"));
        // fail() throws an AssertionError, which the catch of RuntimeException below does not
        // swallow.
        try {
            manager.init(false, "", 3, 0);
            fail();
        } catch (RuntimeException expected) {
        }

        // The stub SDKs report a load through a main-looper post, so the ad is available only
        // after idling.
        idle();
        assertTrue(manager.findAdByPlace("vpn_conn").isAdAvailable());
    }

    @Test
    public void remoteConfigReplacesBundledOne() throws Exception {
        URL url = new URL(manager.getServerUrl());
        assertEquals("localhost", url.getHost());
        // Binds the port from the manager's URL so the service's request reaches this server; a
        // backlog of 0 uses the system default.
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", url.getPort()), 0);
        server.createContext(url.getPath(), exchange -> {
            byte[] body = SERVED.getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        try {
            assertEquals(SERVED, runStartedService());
        } finally {
            server.stop(0);
        }
        assertFalse(manager.isPlaceEnabled("vpn_caidan"));
        assertNull(manager.getAdPlaceBean("vpn_unlock2"));
    }

    @Test
    public void unreachableServerKeepsConfig() {
        // No server listens here, so the fetch fails and the stored config must stay the bundled
        // one.
        String bundled = SPUtils.getInstance().getString("key_ads_config_2");
        assertEquals(bundled, runStartedService());
        assertTrue(manager.isPlaceEnabled("vpn_caidan"));
    }

    @Test
    public void debugModeSavesStoredConfigWithoutRequest() {
        // Drops the startup intent, so the later null check shows that loadConfig itself started
        // no fetch.
        shadowOf(RuntimeEnvironment.getApplication()).clearStartedServices();
        PackageInfo info = shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .getInternalMutablePackageInfo(RuntimeEnvironment.getApplication().getPackageName());
        // Installed 3 days and 1 second ago, so the stored install days come out as 3.
        info.firstInstallTime = System.currentTimeMillis() - 3L * TimeConstants.DAY - 1000;
        SPUtils.getInstance().put("key_ads_config_cache_time_2", 5L);
        SPUtils.getInstance().put("key_enable_ads_debug_mode", true);

        manager.loadConfig();
        assertTrue(manager.isDebugMode());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());
        assertEquals(-1L, SPUtils.getInstance().getLong("key_ads_config_cache_time_2"));
        assertEquals(info.firstInstallTime, manager.getInstallTime());
        assertEquals(3L, SPUtils.getInstance().getLong("key_load_ads_install_days_2"));
    }

    @Test
    public void placeSwitches() {
        useConfig(config(place("vpn_conn", 1, 0, 1, "admob:a:1"), place("vpn_caidan", 0, 0, 1, "admob:b:1")));
        assertTrue(manager.isPlaceEnabled("vpn_conn"));
        assertFalse(manager.isPlaceEnabled("vpn_caidan"));
        // A place missing from the config counts as disabled.
        assertFalse(manager.isPlaceEnabled("vpn_unknown"));

        // The global switch overrides an enabled place, and turning it back on restores the place.
        manager.setAdsEnabled(false);
        assertFalse(manager.isPlaceEnabled("vpn_conn"));
        manager.setAdsEnabled(true);
        assertTrue(manager.isPlaceEnabled("vpn_conn"));

        // Setting is_vip disables places even while ads are enabled.
        SPUtils.getInstance().put("is_vip", true);
        assertFalse(manager.isPlaceEnabled("vpn_conn"));
    }
}
