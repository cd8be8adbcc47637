// Stand-in for TalkingData's TalkingDataSDK (not served): analytics; the stand-in reports nothing.
package com.tendcloud.tenddata;

import android.content.Context;

import java.util.Map;

public final class TalkingDataSDK {
    private TalkingDataSDK() {
    }

    public static void init(Context context, String appId, String channel, String custom) {
    }

    /**
     * Installs no crash handler in this stub, unlike TalkingData, which reports uncaught
     * exceptions when given true.
     */
    public static void setReportUncaughtExceptions(boolean report) {
    }

    public static void setConfigurationDisable(int options) {
    }

    public static void onEvent(Context context, String eventId, Map<String, Object> params, Map<String, Object> values) {
    }

    public static void onPageBegin(Context context, String pageName) {
    }

    public static void onPageEnd(Context context, String pageName) {
    }
}
