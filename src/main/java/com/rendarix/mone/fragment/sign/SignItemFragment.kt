/*
 * Shows one page image in a doodle canvas where signatures, other images and text can be placed,
 * then hands the result to a Listener. The page bitmap is fetched from the "url" argument, and
 * only when it arrives is the CustomDoodleView built and added to fl_sign, so addImage, addText
 * and clearSign act on nothing before then. loadSaveData ends the flow, reporting either a newly
 * written JPG or the untouched url.
 */
package com.rendarix.mone.fragment.sign

import android.content.Context
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.widget.FrameLayout

import cn.hzw.doodle.DoodlePen
import cn.hzw.doodle.IDoodleListener
import cn.hzw.doodle.core.IDoodle
import cn.hzw.doodle.core.IDoodleSelectableItem

import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition
import com.qmuiteam.qmui.util.QMUIDisplayHelper
import com.rendarix.mone.App
import com.rendarix.mone.R
import com.rendarix.mone.ad.AdFragment
import com.rendarix.mone.base.BaseFragment
import com.rendarix.mone.util.FuncSwitchUtils
import com.rendarix.mone.util.ImageUtils
import com.rendarix.mone.view.CustomDoodleView
import com.rendarix.mone.view.SizeTransformation

import kotlin.concurrent.thread

/**
 * @description 签字 - Item
 */
class SignItemFragment : AdFragment() {

    /**
     * Set in onAttach from the arguments that load writes; an absent argument gives an empty
     * string.
     */
    private lateinit var mImageUrl: String
    var mListener: Listener? = null
    private var mDoodleView: CustomDoodleView? = null
    /**
     * Holds only items added with isSign true, so clearSign removes signatures and leaves other
     * placed images and text.
     */
    private val mSignData = ArrayList<IDoodleSelectableItem?>()


    override fun onAttach(context: Context) {
        super.onAttach(context)
        mImageUrl = arguments?.getString("url") ?: ""
    }

    override fun initKotlinWidget() {
        // The size given to SizeTransformation is 1000 times densityDpi divided by 72 in integer
        // arithmetic: 480 dpi gives 6 and so 6000, while 160 dpi gives 2 and so 2000.
        Glide.with(this)
            .asBitmap()
            .load(mImageUrl)
            .transform(
                SizeTransformation(
                    (1000L * (resources.displayMetrics.densityDpi / 72))
                )
            ).into(object : CustomTarget<Bitmap?>() {
                override fun onResourceReady(
                    resource: Bitmap,
                    transition: Transition<in Bitmap?>?
                ) {
                    initDoodleView(resource)
                }

                override fun onLoadCleared(placeholder: Drawable?) {}

            })
    }

    private fun initDoodleView(resource: Bitmap) {
        mDoodleView = CustomDoodleView(
            mContext,
            resource,
            object : IDoodleListener {
                override fun onSaved(doodle: IDoodle, doodleBitmap: Bitmap, callback: Runnable) {
                    println("onSaved")
                    // Writes the JPG off the main thread, then runs the doodle callback and the
                    // listener back on the UI thread. If the fragment is detached by then, the
                    // screen is gone and nothing is run.
                    thread {
                        val file = ImageUtils.saveBitmapJPG(
                            mContext, doodleBitmap, App.getContext().cacheTempPath
                        )
                        activity?.runOnUiThread {
                            callback.run()
                            mListener?.onItemSave(Pair(true, file))
                        }
                    }
                }

                override fun onReady(doodle: IDoodle) {
                    mDoodleView?.setPen(DoodlePen.BITMAP)
                    mDoodleView?.setEditMode(true)
                }

            }
        )
        // The canvas goes into fl_sign of this fragment's own layout, so this needs the view to
        // exist.
        requireView().findViewById<FrameLayout>(R.id.fl_sign).addView(mDoodleView)
    }

    fun clearSign() {
        for (item in mSignData) {
            mDoodleView?.removeItem(item)
        }
        mSignData.clear()
    }

    fun addImage(image: String, isSign: Boolean = false) {
        // The item is kept for clearSign only when isSign is true; other images stay on the
        // canvas.
        Glide.with(mContext)
            .asBitmap()
            .load(image)
            .transform(SizeTransformation(QMUIDisplayHelper.getScreenWidth(mContext).toLong()))
            .into(object : CustomTarget<Bitmap?>() {
                override fun onResourceReady(
                    resource: Bitmap,
                    transition: Transition<in Bitmap?>?
                ) {
                    val item = mDoodleView?.createDoodleBitmap(resource)
                    if (isSign) {
                        mSignData.add(item)
                    }
                }

                override fun onLoadCleared(placeholder: Drawable?) {}

            })
    }

    fun addText(text: String) {
        // Each use of the FuncDate switch is counted after the text is placed; when canUse
        // refuses, showVip runs instead and nothing is added.
        if (FuncSwitchUtils.canUse("FuncDate")) {
            mDoodleView?.createDoodleText(text)
            FuncSwitchUtils.addUseCount("FuncDate")
        } else {
            showVip()
        }
    }

    fun loadSaveData() {
        // An itemCount above zero means something was placed, so save runs and the path arrives
        // later through onSaved. Otherwise the listener at once gets false with the original url
        // and no file is written.
        if (mDoodleView != null && mDoodleView!!.itemCount > 0) {
            mDoodleView?.save()
        } else {
            // Covers a call before onAttach, when the lateinit field is still unset.
            if (!this::mImageUrl.isInitialized) {
                mImageUrl = arguments?.getString("url") ?: ""
            }
            mListener?.onItemSave(Pair(false, mImageUrl))
        }
    }

    fun setListener(listener: Listener): BaseFragment {
        mListener = listener
        return this
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_sign_item
    }


    interface Listener {
        /**
         * first is true when a new JPG was written and second is its path; false pairs with the
         * page url unchanged.
         */
        fun onItemSave(data: Pair<Boolean, String>)
    }


    companion object {

        /**
         * Sets the arguments before the fragment is attached so onAttach can read the url; the
         * listener is stored on the instance, not in the bundle.
         */
        fun load(url: String, listener: Listener): BaseFragment {
            val fragment = SignItemFragment()
            fragment.arguments = Bundle()
            fragment.requireArguments().putString("url", url)
            fragment.setListener(listener)
            return fragment
        }
    }
}
