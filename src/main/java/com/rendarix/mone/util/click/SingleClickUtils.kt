/*
 * Click extensions that drop repeat taps arriving within a given interval, 200 ms by default. The
 * last accepted click time is stored as a view tag under a fixed key, so the throttle is kept per
 * view and is shared by both forms.
 */
package com.rendarix.mone.util.click

import android.view.View
import android.widget.Checkable

/**
 * @param block    扩展点击 并设置点击间隔 默认200
 */
inline fun <T : View> T.singleClick(time: Long = 200, crossinline block: T.() -> Unit) {
    setOnClickListener(object : View.OnClickListener {
        override fun onClick(v: View) {
            val currentTime = System.currentTimeMillis()
            // Checkable views skip the interval check so every toggle is delivered, but the time
            // is still recorded. With the 200 ms default, taps at 1000 and 1150 leave a gap of 150
            // and the second is dropped, while a tap at 1250 (gap 250) runs.
            if (currentTime - lastClickTime > time || this@singleClick is Checkable) {
                lastClickTime = currentTime
                block()
            }
        }
    })
}

/**
 * @param onClickListener    扩展点击 并设置点击间隔 默认200
 */

inline fun <T : View> T.singleClick(onClickListener: View.OnClickListener, time: Long = 200) {
    setOnClickListener {
        val currentTime = System.currentTimeMillis()
        if (currentTime - lastClickTime > time || this is Checkable) {
            lastClickTime = currentTime
            onClickListener.onClick(this)
        }
    }
}

/** 上次点击时间 */
var <T : View> T.lastClickTime: Long
    set(value) = setTag(1766613352, value)
    get() = getTag(1766613352) as? Long ?: 0
