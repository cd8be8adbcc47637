/*
 * Displays one saved page in a zoomable PhotoView with WatermarkTransformation applied by Glide;
 * the page path comes from the "path" argument that load stores.
 */
package com.rendarix.mone.fragment.sign

import android.os.Bundle
import com.bumptech.glide.Glide
import com.github.chrisbanes.photoview.PhotoView
import com.qmuiteam.qmui.util.QMUIDisplayHelper
import com.rendarix.mone.R
import com.rendarix.mone.base.BaseFragment
import com.rendarix.mone.view.WatermarkTransformation

/**
 * @description 预览 - 带有水印
 */
class SignPreviewItemFragment : BaseFragment() {

    override fun initKotlinWidget() {
        val path = arguments?.getString("path")
        // A missing or empty path leaves the PhotoView blank and starts no request.
        if (path.isNullOrEmpty())
            return
        // Glide's override with one number requests that size for both width and height, here the
        // screen height.
        Glide.with(mContext)
            .asBitmap()
            .load(path)
            .transform(WatermarkTransformation())
            .override(QMUIDisplayHelper.getScreenHeight(mContext))
            .into(requireView().findViewById<PhotoView>(R.id.photo_view))
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_sign_preview_item
    }

    companion object {

        fun load(path: String): BaseFragment {
            val fragment = SignPreviewItemFragment()
            fragment.arguments = Bundle()
            fragment.requireArguments().putString("path", path)
            return fragment
        }
    }
}
