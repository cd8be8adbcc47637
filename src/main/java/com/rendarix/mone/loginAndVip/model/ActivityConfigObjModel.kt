/*
 * Activity display settings, plus a countdown length chosen by activity type.
 */
package com.rendarix.mone.loginAndVip.model

class ActivityConfigObjModel {
    var activeName:String = "限时特惠"
    var imageUrl:String? = null
    var backgroundUrl:String = ""
    var saleBanner:String = ""
    var activeType:Int = 0
    var saleCycle:Int = 0
    var newUserTime: Long = 0L
    var activityDeadline: Long = 0L

    /**
     * Type 1 uses newUserTime and type 3 uses activityDeadline; other types treat saleCycle as
     * minutes, so 30 gives 1,800,000 ms.
     */
    fun getDownTimeMills(): Long {
        return when (activeType) {
            1 -> {
                newUserTime
            }
            3 -> {
                activityDeadline
            }
            else -> {
                saleCycle * 60 * 1000L
            }
        }
    }
}
