/*
 * Kotlin extensions that reduce Android listener boilerplate to a single lambda and style a dialog
 * as a bottom sheet. The SeekBar and ViewPager helpers forward only progress changes and page
 * selections, and leave the other callbacks empty.
 */
package com.rendarix.mone.util

import android.app.Dialog
import android.view.Gravity
import android.widget.LinearLayout
import android.widget.SeekBar
import androidx.viewpager.widget.ViewPager
import com.rendarix.mone.R

fun SeekBar.seekBarChange(block: (seekBar: SeekBar, progress: Int, fromUser: Boolean) -> Unit) {
    // setOnSeekBarChangeListener replaces any earlier listener, so calling this twice keeps only
    // the last block.
    setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
        override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
            block(seekBar, progress, fromUser)
        }

        override fun onStartTrackingTouch(seekBar: SeekBar) {
        }

        override fun onStopTrackingTouch(seekBar: SeekBar) {
        }
    })
}

fun ViewPager.pageChange(block: (position: Int) -> Unit) {
    // addOnPageChangeListener adds a listener rather than replacing one, so each call registers
    // another block that runs on every page selection.
    addOnPageChangeListener(object : ViewPager.OnPageChangeListener {

        override fun onPageScrollStateChanged(state: Int) {
        }

        override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
        }

        override fun onPageSelected(position: Int) {
            block(position)
        }
    })
}

/**
 * The window is anchored to the bottom, stretched to full width and given the bottom animation
 * before show. Pass false to apply these settings without showing the dialog.
 */
fun Dialog.bottomShow(show:Boolean = true) {
    window?.setGravity(Gravity.BOTTOM)
    window?.setWindowAnimations(R.style.DialogAnimBottom)
    window?.setLayout(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT)
    if(show) show()
}
