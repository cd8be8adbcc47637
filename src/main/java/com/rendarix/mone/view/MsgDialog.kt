/*
 * A non-cancellable two-button message dialog built from dialog_msg, with configurable labels,
 * backgrounds and message alignment. Each button dismisses the dialog first and then reports the
 * choice to event: 0 for negative and 1 for positive. The caller therefore never has to close it.
 */
package com.rendarix.mone.view

import android.app.Dialog
import android.content.Context
import android.view.Gravity
import android.view.ViewGroup
import android.widget.TextView
import com.qmuiteam.qmui.util.QMUIDisplayHelper
import com.rendarix.mone.R
import com.rendarix.mone.util.click.singleClick

class MsgDialog(context: Context,
                title: String,
                message: String,
                negativeText: String = "取消",
                positiveText: String = "确定",
                messageGravity: Int = Gravity.CENTER,
                negativeBg: Int = R.drawable.btn_dialog_msg_negative,
                positiveBg: Int = R.drawable.btn_dialog_msg_positive,
                event: (which: Int) -> Unit)
    : Dialog(context, R.style.CustomDialog) {
    init {
        // Back presses and outside taps cannot close the dialog, so a user's choice always reaches
        // event. The only exception is a dismiss made in code.
        setCancelable(false)
        setCanceledOnTouchOutside(false)
        setContentView(R.layout.dialog_msg)
        findViewById<TextView>(R.id.tv_title).text = title
        findViewById<TextView>(R.id.tv_message).apply {
            text = message
            // The default is Gravity.CENTER; a caller can pass Gravity.START to left-align long
            // text.
            gravity = messageGravity
        }
        findViewById<TextView>(R.id.tv_negative).apply {
            text = negativeText
            setBackgroundResource(negativeBg)
            singleClick {
                dismiss()
                event(0)
            }
        }
        findViewById<TextView>(R.id.tv_positive).apply {
            text = positiveText
            setBackgroundResource(positiveBg)
            singleClick {
                dismiss()
                event(1)
            }
        }

        // The width is fixed at 260 dp, converted to pixels for the screen density, and the height
        // wraps the message.
        window?.setLayout(QMUIDisplayHelper.dp2px(context, 260), ViewGroup.LayoutParams.WRAP_CONTENT)
    }
}
