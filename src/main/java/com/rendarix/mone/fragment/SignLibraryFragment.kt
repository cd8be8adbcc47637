/*
 * Shows two SignLibraryItemFragment pages, loaded with "sign" and "stamp", in a view pager with
 * matching titles.
 */
package com.rendarix.mone.fragment

import com.flyco.tablayout.SlidingTabLayout
import com.qmuiteam.qmui.widget.QMUIViewPager
import com.rendarix.mone.R
import com.rendarix.mone.adapter.FragmentAdapter
import com.rendarix.mone.base.BaseFragment
import com.rendarix.mone.fragment.sign.SignLibraryItemFragment

/**
 * 签字库页面
 */
class SignLibraryFragment : BaseFragment() {
    override fun getLayoutId(): Int {
        return R.layout.fragment_sign_library
    }

    override fun initKotlinWidget() {
        view!!.findViewById<QMUIViewPager>(R.id.qvp_sign_library).adapter = FragmentAdapter(
            childFragmentManager,
            arrayListOf<BaseFragment>(SignLibraryItemFragment.load("sign"), SignLibraryItemFragment.load("stamp")),
            arrayListOf("签名库", "签章库")
        )
        // The tabs are bound after the adapter is set, so they can take their titles from it.
        view!!.findViewById<SlidingTabLayout>(R.id.stl_sign_type).setViewPager(view!!.findViewById<QMUIViewPager>(R.id.qvp_sign_library))
    }
}
