/*
 * Converts sizes between dp, sp and pixels using a Context's or Resources' display metrics; each
 * method multiplies or divides by the density factor, then adds 0.5 before truncating to Int, so
 * positive results round to the nearest whole unit.
 */
package cn.bravalio.one.navigation.utils

import android.content.Context
import android.content.res.Resources

object DensityUtils {

    /**
     * 根据手机的分辨率从 dp 的单位转成为 px(像素)
     */
    fun dpToPx(context: Context, dpValue: Float): Int {
        val scale = context.resources.displayMetrics.density
        // With a density of 2.75, 10dp gives 10 * 2.75 + 0.5 = 28.0, which truncates to 28 px.
        return (dpValue * scale + 0.5f).toInt()
    }

    /**
     * 根据手机的分辨率从 px(像素) 的单位转成为 dp
     */
    fun pxToDp(context: Context, pxValue: Float): Int {
        val scale = context.resources.displayMetrics.density
        return (pxValue / scale + 0.5f).toInt()
    }

    fun dpToPx(resources: Resources, dpValue: Float): Int {
        val scale = resources.displayMetrics.density
        return (dpValue * scale + 0.5f).toInt()
    }

    fun pxToDp(resources: Resources, pxValue: Float): Int {
        val scale = resources.displayMetrics.density
        return (pxValue / scale + 0.5f).toInt()
    }

    fun spToPx(resources: Resources, spValue: Float): Int {
        // scaledDensity also carries the user's font-size setting, so sp results change with that
        // setting while dp results do not.
        val scale = resources.displayMetrics.scaledDensity
        return (spValue * scale + 0.5f).toInt()
    }

    fun pxToSp(resources: Resources, pxValue: Float): Int {
        val scale = resources.displayMetrics.scaledDensity
        return (pxValue / scale + 0.5f).toInt()
    }
}
