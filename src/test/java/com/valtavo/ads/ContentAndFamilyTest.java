/*
 * Checks that content and family ad configs are stored through AdManager and read back, including
 * after the singleton is recreated.
 */
package com.valtavo.ads;

import android.content.pm.PackageInfo;

import com.alibaba.fastjson.JSON;
import com.valtavo.ads.bean.ContentAdsConfig;
import com.valtavo.ads.bean.FamilyAdsConfig;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class ContentAndFamilyTest extends AdTestBase {

    /**
     * Registers a package with the shadow package manager, so the module sees it as installed.
     */
    private static void install(String packageName) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
    }

    @Test
    public void uninstalledContentAdComesFromStoredConfig() {
        install("com.example.one");
        manager.saveContentConfig(JSON.parseObject("{\"adsList\":[{\"packageName\":\"com.example.one\"},"
                + "{\"packageName\":\"com.example.two\"},{\"packageName\":\"com.example.three\"}]}", ContentAdsConfig.class));
        // Saving null afterwards leaves the earlier config readable, as the size check below
        // asserts.
        manager.saveContentConfig(null);

        assertEquals(3, manager.getContentAdsConfig().getAdsList().size());
        // com.example.one is installed, so the first uninstalled entry in list order is two.
        assertEquals("com.example.two", manager.getUninstalledContentAd().getPackageName());
        install("com.example.two");
        install("com.example.three");
        assertNull(manager.getUninstalledContentAd());
    }

    @Test
    public void familyConfigComesBackAfterRestart() throws Exception {
        assertNull(manager.getFamilyAdsConfig());
        manager.saveFamilyConfig(new FamilyAdsConfig());
        // Clearing the singleton makes getInstance build a new manager, which has to read the
        // family config back from storage.
        setStatic(AdManager.class, "instance", null);
        assertNotNull(AdManager.getInstance().getFamilyAdsConfig());
    }
}
