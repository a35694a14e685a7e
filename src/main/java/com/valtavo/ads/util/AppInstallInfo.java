/*
 * Looks up when a package was first installed. It returns 0 for a package the package manager does
 * not know, so callers can treat 0 as not installed.
 */
package com.valtavo.ads.util;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * 应用安装信息
 */
public class AppInstallInfo {

    /**
     * @return 应用首次安装时间，未安装时返回0
     */
    public static long queryInstallTime(Context context, String packageName) {
        try {
            return context.getPackageManager().getPackageInfo(packageName, 0).firstInstallTime;
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }
}
