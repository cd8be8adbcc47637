/*
 * Maps the app's channel string resource to a numeric channel id.
 */
package com.rendarix.mone.loginAndVip.model

import com.rendarix.mone.App
import com.rendarix.mone.R

object ChannelIdConfig {

    private val values = hashMapOf(
        "huawei" to 8,
        "vivo" to 9,
        "xiaomi" to 11,
        "oppo" to 12,
        "tecent" to 13,
        "wandoujia" to 14,
        "three" to 15,
        "baidu" to 16,
        "meizu" to 17,
    )


    /**
     * Returns null when the channel string is not one of the map's keys.
     */
    @JvmStatic
    fun getValue() = values[App.getContext().getString(R.string.channel)]

}
