/*
 * Mutable holder for two settings whose defaults apply until a caller assigns them.
 */
package com.rendarix.mone.entity

class SwitchSetData {
    var if_need_vip: Boolean = false
    var payReferer: String =  ""
}
