package com.b.a;

import android.util.Log;

/**
 * 替身：外部日志库的日志类 f，这里把日志写到 android.util.Log
 */
public class f {
    private static final String TAG = "AdModule";

    public static void a(String msg) {
        Log.d(TAG, msg);
    }

    public static void c(String msg) {
        Log.i(TAG, msg);
    }

    public static void d(String msg) {
        Log.w(TAG, msg);
    }
}
