// Stand-in for Pangle (CSJ) TTAdSdk (not served): the SDK entry point. init keeps the config and
// succeeds; start makes the SDK ready once it has been initialised.
package com.bytedance.sdk.openadsdk;

import android.content.Context;

public final class TTAdSdk {

    public interface Callback {
        void success();

        void fail(int code, String message);
    }

    private static TTAdConfig config;
    private static volatile boolean ready;
    private static final TTAdManager adManager = new TTAdManager();

    private TTAdSdk() {
    }

    public static boolean init(Context context, TTAdConfig adConfig) {
        config = adConfig;
        return true;
    }

    public static boolean isSdkReady() {
        return ready;
    }

    public static void start(Callback callback) {
        if (config == null) {
            if (callback != null) callback.fail(4000, "TTAdSdk.init has not been called");
            return;
        }
        ready = true;
        if (callback != null) callback.success();
    }

    public static TTAdManager getAdManager() {
        return adManager;
    }

    /** Takes over the new personalisation data; the other settings stay as init gave them. */
    public static void updateAdConfig(TTAdConfig adConfig) {
        if (config != null) config.data = adConfig.data;
    }
}
