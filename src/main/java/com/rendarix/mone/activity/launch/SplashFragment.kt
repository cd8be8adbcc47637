package com.rendarix.mone.activity.launch

import android.widget.ImageView
import android.widget.LinearLayout
import androidx.core.os.bundleOf
import com.rendarix.mone.R
import com.rendarix.mone.base.BaseFragment

/**
 * res is drawn into image_im and bg becomes the background of bg_ll. Both travel in the
 * arguments, so a fragment the system re-creates (through the no-argument constructor) keeps them.
 */
class SplashFragment() : BaseFragment() {
    constructor(res: Int, bg: Int) : this() {
        arguments = bundleOf("res" to res, "bg" to bg)
    }

    override fun initKotlinWidget() {
        super.initKotlinWidget()
        view!!.findViewById<LinearLayout>(R.id.bg_ll).setBackgroundResource(requireArguments().getInt("bg"))
        view!!.findViewById<ImageView>(R.id.image_im).setImageResource(requireArguments().getInt("res"))

    }

    override fun getLayoutId(): Int {
        return R.layout.frag_splash
    }
}
