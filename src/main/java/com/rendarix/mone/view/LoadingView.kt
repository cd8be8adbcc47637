/*
 * A full-size overlay that switches one centered column (spinner, message and button) between four
 * states: loading, a plain tip, missing permission with a grant button, and hidden. Every visible
 * state goes through show, which sets all three children at once, so no child from the previous
 * state is left showing.
 */
package com.rendarix.mone.view

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.widget.Button
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView

/**
 * 状态视图：加载中、提示文字、缺少权限（带授权按钮）或隐藏。开始时显示加载中。
 */
class LoadingView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : FrameLayout(context, attrs) {

    private val mProgress = ProgressBar(context)
    private val mMessage = TextView(context).apply {
        setTextColor(Color.parseColor("#999999"))
        setTextSize(TypedValue.COMPLEX_UNIT_SP, 14f)
        gravity = Gravity.CENTER
    }
    private val mButton = Button(context).apply { text = "去授权" }

    init {
        isClickable = true // 挡住下面的列表
        addView(LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            gravity = Gravity.CENTER_HORIZONTAL
            addView(mProgress)
            addView(mMessage)
            addView(mButton)
        }, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER))
        // Starts in the loading state, so a caller only needs to hide it or switch it.
        showLoading()
    }

    fun showLoading() = show(true, "", false)

    fun showTip(tip: String) = show(false, tip, false)

    fun showNoPermission() = show(false, "需要文件访问权限才能查看手机里的文件", true)

    /**
     * GONE removes the overlay from layout, so it neither takes space nor blocks touches.
     */
    fun hide() {
        visibility = View.GONE
    }

    /** The "grant" button's action. */
    fun setBtnClickListener(listener: () -> Unit) {
        mButton.setOnClickListener { listener() }
    }

    private fun show(progress: Boolean, message: String, button: Boolean) {
        visibility = View.VISIBLE
        mProgress.visibility = if (progress) View.VISIBLE else View.GONE
        mMessage.text = message
        // An empty message hides the text view. showLoading passes an empty string, so only the
        // spinner shows.
        mMessage.visibility = if (message.isEmpty()) View.GONE else View.VISIBLE
        mButton.visibility = if (button) View.VISIBLE else View.GONE
    }
}
