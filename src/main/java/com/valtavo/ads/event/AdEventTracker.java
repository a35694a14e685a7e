/*
 * Passes each named event to f.c with a prefix that tells start events from log events.
 */
package com.valtavo.ads.event;

import com.b.a.f;

/**
 * 广告事件记录
 */
public class AdEventTracker {

    public static void start(String name) {
        f.c("AdEventTracker start " + name);
    }

    public static void log(String name) {
        f.c("AdEventTracker log " + name);
    }
}
