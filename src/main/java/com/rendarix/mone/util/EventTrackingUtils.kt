/*
 * Wraps the TalkingData SDK for app-wide event and page tracking, always passing the application
 * context. Each method first checks the app id and returns without calling the SDK when it is
 * empty. The SDK is initialised only in init, which also turns on uncaught-exception reporting.
 */
package com.rendarix.mone.util

import com.rendarix.mone.App
import com.rendarix.mone.R
import com.rendarix.mone.loginAndVip.UserManager
import com.tendcloud.tenddata.TalkingDataSDK

object EventTrackingUtils {

    private const val id = ""

    @JvmStatic
    fun init() {
        if (id.isEmpty()) return
        // The channel passed to the SDK is read from the channel string resource.
        TalkingDataSDK.init(App.getContext(), id, App.getContext().getString(R.string.channel), "")
        TalkingDataSDK.setReportUncaughtExceptions(true)
        TalkingDataSDK.setConfigurationDisable(15)
    }

    @JvmStatic
    fun setTalkingDataEvent(vipEventName: String, normalEventName: String) {
        if (id.isEmpty()) return
        // VIP state is read at the moment of the call, so the same call site logs vipEventName for
        // VIP users and normalEventName for everyone else.
        TalkingDataSDK.onEvent(App.getContext(), if (UserManager.getInstance().isVip()) vipEventName else normalEventName, null, null)
    }

    @JvmStatic
    fun setTalkingDataEvent(eventName: String) {
        if (id.isEmpty()) return
        TalkingDataSDK.onEvent(App.getContext(), eventName, null, null)
    }

    @JvmStatic
    fun setTalkingDataPageBegin(pageName: String) {
        if (id.isEmpty()) return
        TalkingDataSDK.onPageBegin(App.getContext(), pageName)
    }

    @JvmStatic
    fun setTalkingDataPageEnd(pageName: String) {
        if (id.isEmpty()) return
        TalkingDataSDK.onPageEnd(App.getContext(), pageName)
    }

}
