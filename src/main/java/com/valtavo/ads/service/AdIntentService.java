/*
 * Fetches the ads config from AdManager's server URL on the service's worker thread and stores the
 * raw text under the preferences key that the tests also use. It then posts to the main thread so
 * AdManager rereads the stored config and loads ads. Any exception in the fetch, including a
 * timeout, is caught and passed to f.d. In that case nothing is stored and no reload is posted.
 */
package com.valtavo.ads.service;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.b.a.f;
import com.blankj.utilcode.util.ConvertUtils;
import com.blankj.utilcode.util.SPUtils;
import com.valtavo.ads.AdManager;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 从audience服务加载广告配置，保存后由广告模块读取并加载广告
 */
public class AdIntentService extends IntentService {

    public AdIntentService() {
        super("AdIntentService");
    }

    public static void start(Context context) {
        context.startService(new Intent(context, AdIntentService.class));
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(AdManager.getInstance().getServerUrl()).openConnection();
            // Ten-second connect and read timeouts, so a stalled server ends in the catch block
            // instead of holding the worker thread.
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            InputStream in = connection.getInputStream();
            String adsConfig = ConvertUtils.inputStream2String(in, "UTF-8");
            connection.disconnect();

            // 保存广告配置
            SPUtils.getInstance().put("key_ads_config_2", adsConfig);
            f.c("远程广告配置加载成功");

            // 在主线程读取新配置并加载广告
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    AdManager.getInstance().loadCachedConfig();
                    AdManager.getInstance().loadAds();
                }
            });
        } catch (Exception e) {
            f.d("远程广告配置加载失败 " + e);
        }
    }
}
