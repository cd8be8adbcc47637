/*
 * Checks that getDownTimeMills picks its countdown by activeType: type 1 returns newUserTime, type
 * 3 returns activityDeadline, and type 2 derives it from saleCycle.
 */
package com.rendarix.mone.loginAndVip.model

import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ActivityConfigObjModelTest {
    @Test
    fun countdownFollowsTheActivityType() {
        val model = ActivityConfigObjModel().apply { newUserTime = 5000L; activityDeadline = 7000L; saleCycle = 30 }
        model.activeType = 1
        assertEquals(5000L, model.getDownTimeMills())
        model.activeType = 3
        assertEquals(7000L, model.getDownTimeMills())
        model.activeType = 2
        // 1,800,000 is 30 × 60 × 1000, so the test expects saleCycle to be counted in minutes and
        // returned in milliseconds.
        assertEquals(1_800_000L, model.getDownTimeMills())
    }
}
