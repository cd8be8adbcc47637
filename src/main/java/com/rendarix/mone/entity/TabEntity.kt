package com.rendarix.mone.entity

import com.flyco.tablayout.listener.CustomTabEntity

/**
 * A text-only tab of a Flyco tab layout.
 */
class TabEntity(private val title: String) : CustomTabEntity {
    override fun getTabTitle() = title
    override fun getTabSelectedIcon() = 0
    override fun getTabUnselectedIcon() = 0
}
