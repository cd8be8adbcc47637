/*
 * Coupon record stored through LitePal, with a countdown and a VIP label from VipConfig;
 * couponStatus takes the STATUS_ constants.
 */
package com.rendarix.mone.loginAndVip.model

import com.rendarix.mone.loginAndVip.VipConfig

import org.litepal.crud.LitePalSupport

class ActivityCouponModel:LitePalSupport() {
    var id = 0L
    var cDown = 0L
    var price: String = ""
    var retUrl: String = ""
    var retContent: String = ""
    var vipType: String = ""
    var couponStatus = 0
    var couponStartTime = 0L

    fun getDownTimeMills(): Long {
        // cDown is read as minutes, so 5 gives 300,000 ms.
        return cDown * 60 * 1000
    }

    fun getVipValueByValue(): String {
        return VipConfig.getVipLableByValue(vipType)
    }

    companion object {
        const val STATUS_NOT_RECEIVER = 0//优惠券未领取
        const val STATUS_RECEIVED = 1//优惠券已领取
        const val STATUS_EXPIRED = 2//优惠券过期
    }
}
