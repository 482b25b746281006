/*
 * Holds SDK settings in static fields shared by the whole process: the secret key used to sign
 * feedback requests, a debug flag and the feedback server base address.
 */
package com.xiaomi.ggsdk;

import android.support.annotation.Keep;

@Keep
public class MiGlobalGameSdk {
    public static boolean sDebug = false;
    public static String sSecretKey;
    /**
     * Base address of the feedback server that FeedbackActivity.postFeedback posts to.
     */
    public static String sFeedbackServer = "https://api.accelerator.intl.miui.com";

    /**
     * Throws until an init overload has stored a non-null key.
     */
    public static String getSecretKey() {
        if (sSecretKey != null) {
            return sSecretKey;
        }
        throw new RuntimeException("please call MiGlobalGameSdk.init() first");
    }

    /**
     * Leaves sDebug at its current value.
     */
    public static void init(String secretKey) {
        sSecretKey = secretKey;
    }

    public static void init(String secretKey, boolean debug) {
        sSecretKey = secretKey;
        sDebug = debug;
    }

    public static boolean isDebug() {
        return sDebug;
    }
}
