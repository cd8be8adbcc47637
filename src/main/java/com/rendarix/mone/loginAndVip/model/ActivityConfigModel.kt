/*
 * Server reply for the activity query: status code, message, config and coupon list.
 */
package com.rendarix.mone.loginAndVip.model

class ActivityConfigModel {
    var code = 0
    var msg: String = ""
    var obj: ActivityConfigObjModel = ActivityConfigObjModel()
    var couponList: ArrayList<ActivityCouponModel> = arrayListOf()
}
