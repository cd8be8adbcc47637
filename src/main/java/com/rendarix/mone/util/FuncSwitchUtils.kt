/*
 * Gates features for non-VIP users by counting uses per feature in the FunSwitchConfig
 * preferences. canUse checks the allowance and addUseCount records a use. VIP users bypass both. A
 * stored Switch flag of true refuses free use and stops any further counting.
 */
package com.rendarix.mone.util

import com.rendarix.mone.App
import com.rendarix.mone.loginAndVip.UserManager

object FuncSwitchUtils {

    private const val spName = "FunSwitchConfig"

    private const val spNetSwitch = "Switch"
    private const val spUseCount = "UseCount"
    private const val freeUseCount = 1

    const val FuncSign = "FuncSign"
    const val FuncSignAdd = "FuncSignAdd"
    const val FuncStamp = "FuncStamp"
    const val FuncDate = "FuncDate"
    const val FuncAlbum = "FuncAlbum"
    const val FuncSave = "FuncSave"

    @JvmStatic
    fun canUse(funName: String): Boolean {
        if (UserManager.getInstance().isVip()) return true
        val spUtils = initSpUtils()
        val switch = spUtils.getValue(spNetSwitch, false)
        val curUseCount = spUtils.getValue(spUseCount + funName, 0)
        // Free use needs the switch off and fewer than freeUseCount recorded uses. With the limit
        // of 1, a feature that has never been used reads 0 and passes. After one addUseCount it
        // reads 1 and is refused.
        return !switch && curUseCount < freeUseCount
    }

    @JvmStatic
    fun addUseCount(funName: String) {
        if (UserManager.getInstance().isVip()) return
        val spUtils = initSpUtils()
        val switch = spUtils.getValue(spNetSwitch, false)
        if (!switch) {
            // Counts are keyed per feature, for example UseCountFuncSign, so each feature has its
            // own allowance.
            spUtils.putValue(spUseCount + funName, spUtils.getValue(spUseCount + funName, 0) + 1)
        }
    }

    private fun initSpUtils(): SharedPreferencesUtils = SharedPreferencesUtils(App.getContext(), spName)
}
