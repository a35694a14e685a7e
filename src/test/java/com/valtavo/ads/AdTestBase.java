/*
 * Shared base for the Robolectric ad tests. Each test uses the AdManager singleton that the
 * application created at startup. After each test, resetStatics clears that singleton, the
 * foreground Activity count and the cached SPUtils instances, so nothing carries into the next
 * test's application. The helpers build config JSON, switch the stored config, run main-looper
 * messages, bring an Activity to the foreground and count log lines containing a text.
 */
package com.valtavo.ads;

import android.app.Activity;
import android.os.Looper;

import com.blankj.utilcode.util.SPUtils;
import com.valtavo.base.BaseApplication;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Field;
import java.util.Map;

import static org.robolectric.Shadows.shadowOf;

/**
 * 测试基类：Robolectric 已按清单创建 BaseApplication，广告模块已用内置配置启动
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AdTestBase {
    protected AdManager manager;

    @Before
    public void setUp() {
        manager = AdManager.getInstance();
    }

    /**
     * Robolectric 在一次运行中保留静态状态：清除单例，下一个测试的应用重新创建它们
     */
    @After
    public void resetStatics() throws Exception {
        setStatic(AdManager.class, "instance", null);
        // A test that calls foreground() leaves its Activity started. Without this reset, the next
        // test would begin with the app counted as in the foreground.
        setStatic(BaseApplication.class, "appCount", 0);
        Field map = SPUtils.class.getDeclaredField("SP_UTILS_MAP");
        map.setAccessible(true);
        ((Map<?, ?>) map.get(null)).clear();
    }

    protected static void setStatic(Class<?> type, String name, Object value) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    /**
     * 运行主线程上等待的消息，如替身广告SDK的加载结果
     */
    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static void foreground() {
        // setup() drives a new Activity through start and resume, which raises BaseApplication's
        // count so the app counts as in the foreground.
        Robolectric.buildActivity(Activity.class).setup();
    }

    protected void useConfig(String adsConfig) {
        SPUtils.getInstance().put("key_ads_config_2", adsConfig);
        // The config is read back from preferences, the same path AdIntentService triggers after a
        // download.
        manager.loadCachedConfig();
    }

    /**
     * @return 单个广告位的配置json，sources 为 "平台:广告单元id:权重"
     */
    protected static String place(String id, int status, int priorMode, int cacheMode, String... sources) {
        StringBuilder sb = new StringBuilder("{\"adPlaceID\":\"" + id + "\",\"adStatus\":" + status
                + ",\"priorMode\":" + priorMode + ",\"cacheMode\":" + cacheMode + ",\"interval\":1800,\"adSources\":[");
        for (int i = 0; i < sources.length; i++) {
            // The -1 limit keeps empty parts, so "admob::1" yields an empty ad unit id, which the
            // tests use to make a source fail.
            String[] parts = sources[i].split(":", -1);
            sb.append(i == 0 ? "" : ",").append("{\"platform\":\"").append(parts[0]).append("\",\"adPlaceID\":\"")
                    .append(parts[1]).append("\",\"weight\":").append(parts[2]).append("}");
        }
        return sb.append("]}").toString();
    }

    protected static String config(String... places) {
        return "{\"ads\":[" + String.join(",", places) + "]}";
    }

    protected static int logCount(String text) {
        int count = 0;
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            if (item.msg.contains(text)) {
                count++;
            }
        }
        return count;
    }
}
