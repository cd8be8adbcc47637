package com.rendarix.mone.activity.launch

import android.widget.ImageView
import android.widget.LinearLayout
import com.rendarix.mone.R
import com.rendarix.mone.base.BaseFragment

/**
 * res is drawn into image_im and bg becomes the background of bg_ll.
 */
class SplashFragment(val res: Int, val bg: Int) : BaseFragment() {
    override fun initKotlinWidget() {
        super.initKotlinWidget()
        view!!.findViewById<LinearLayout>(R.id.bg_ll).setBackgroundResource(bg)
        view!!.findViewById<ImageView>(R.id.image_im).setImageResource(res)

    }

    override fun getLayoutId(): Int {
        return R.layout.frag_splash
    }
}
