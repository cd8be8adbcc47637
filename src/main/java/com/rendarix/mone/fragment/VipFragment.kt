/*
 * Supplies the fragment_vip layout and adds no other behaviour.
 */
package com.rendarix.mone.fragment

import com.rendarix.mone.R
import com.rendarix.mone.base.BaseFragment

class VipFragment : BaseFragment() {
    override fun getLayoutId(): Int {
        return R.layout.fragment_vip
    }
}
