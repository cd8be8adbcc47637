package com.rendarix.mone.loginAndVip

/**
 * Names of the membership types; the server's productKey of a package is the user's vipType
 * once bought.
 */
object VipConfig {

    private val labels = mapOf(
        "0" to "永久会员",
        "1" to "月度会员",
        "2" to "年度会员",
    )

    /** An unknown or missing type reads as plain "会员". */
    @JvmStatic
    fun getVipLableByValue(vipType: String?): String = labels[vipType] ?: "会员"
}
