/*
 * Starts the app under Robolectric and prints what the ad module ends up holding. The single test
 * first drains every service the application start requested, running each through handleIntent so
 * the config download happens synchronously. It then runs pending main-looper messages so the
 * posted config reload and ad loads complete. Finally it prints the server URL and, for each
 * place, its settings, whether it is enabled and its cached ad. main runs the test through
 * JUnitCore and turns the result into the exit code.
 */
package com.valtavo.ads;

import android.content.Intent;
import android.os.Looper;

import com.valtavo.ads.config.AdPlaceBean;
import com.valtavo.ads.service.AdIntentService;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.robolectric.Shadows.shadowOf;

/**
 * 启动应用：Robolectric 按清单创建 BaseApplication，这里只补上宿主的工作(运行应用启动的服务、
 * 运行主线程消息)，然后打印广告模块持有的广告位和缓存的广告。不是测试，mvn test 不运行它。
 */
@RunWith(RobolectricTestRunner.class)
public class AppRunner {

    public static void main(String[] args) {
        System.setProperty("robolectric.usePreinstrumentedJars", "false");
        System.exit(JUnitCore.runClasses(AppRunner.class).wasSuccessful() ? 0 : 1);
    }

    @Test
    public void run() {
        Intent intent;
        while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            Robolectric.buildIntentService(AdIntentService.class, intent).create().handleIntent();
        }
        shadowOf(Looper.getMainLooper()).idle();

        AdManager manager = AdManager.getInstance();
        System.out.println("audience server: " + manager.getServerUrl());
        for (AdPlaceBean place : manager.getAdsConfig().getAds()) {
            System.out.println("place " + place.getAdPlaceID() + " status = " + place.getAdStatus()
                    + " cacheMode = " + place.getCacheMode() + " priorMode = " + place.getPriorMode()
                    + " enabled = " + manager.isPlaceEnabled(place.getAdPlaceID())
                    + " cached = " + manager.findAdByPlace(place.getAdPlaceID()));
        }
    }
}
