/*
 * Application entry point. It initialises the utility library, counts started Activities to tell
 * whether the app is in the foreground, and starts the ad module. The ad module is started by
 * initialising AdManager with the debug flag and the bundled raw config, then loading the config
 * and loading ads. The tests start an Activity when an ad must show in the foreground, which
 * raises this count.
 */
package com.valtavo.base;

import android.app.Activity;
import android.app.Application;
import android.content.pm.ApplicationInfo;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;

import com.blankj.utilcode.util.ResourceUtils;
import com.blankj.utilcode.util.Utils;
import com.valtavo.ads.AdManager;
import com.valtavo.ads.R;

/**
 * 应用入口，初始化工具库及广告模块
 */
public class BaseApplication extends Application {
    /**
     * Raised in onActivityStarted and lowered in onActivityStopped, so it is above zero while at
     * least one Activity is between start and stop. It is static, so it outlives one instance, and
     * the tests reset it by reflection.
     */
    private static int appCount = 0;            // 已启动且未停止的Activity数量

    public static int getAppCount() {
        return appCount;
    }

    public static boolean isAppForeground() {
        return appCount > 0;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Utils.init(this);

        // 统计前台Activity数量
        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            @Override
            public void onActivityStarted(Activity activity) {
                appCount++;
            }

            @Override
            public void onActivityStopped(Activity activity) {
                appCount--;
            }

            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            }

            @Override
            public void onActivityResumed(Activity activity) {
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
            }
        });

        // 初始化广告模块，加载广告配置及缓存广告
        boolean debugMode = (getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
        AdManager.getInstance().init(debugMode, ResourceUtils.readRaw2String(R.raw.ads_config), 3,
                ContextCompat.getColor(this, R.color.ad_color_block_bg));
        AdManager.getInstance().loadConfig();
        AdManager.getInstance().loadAds();
    }
}
