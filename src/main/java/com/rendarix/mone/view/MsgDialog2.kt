/*
 * A fixed-width dialog with two buttons. The constructor fills in the title, message, gravity,
 * button labels and backgrounds. It reports the choice through event, with 0 for the negative
 * button and 1 for the positive one. Back presses and outside touches cannot close it, so only the
 * buttons dismiss it.
 */
package com.rendarix.mone.view

import android.content.Context
import android.app.Dialog
import android.view.Gravity
import android.view.ViewGroup
import com.qmuiteam.qmui.util.QMUIDisplayHelper
import com.rendarix.mone.R
import com.rendarix.mone.util.click.singleClick
import kotlinx.android.synthetic.main.dialog_msg2.*

class MsgDialog2(context: Context, title: String, message: String,
                 negativeText: String = "取消",
                 positiveText: String = "确定",
                 messageGravity:Int = Gravity.CENTER,
                 negativeBg:Int = R.drawable.btn_dialog_msg_negative,
                 positiveBg:Int = R.drawable.btn_dialog_msg_positive,
                 event: (Int) -> Unit) : Dialog(context, R.style.CustomDialog) {

    init {
        setCancelable(false)
        setCanceledOnTouchOutside(false)
        // The content view must be set before the synthetic views below are looked up in the
        // dialog.
        setContentView(R.layout.dialog_msg2)

        tv_title.text = title
        tv_message.text = message
        tv_message.gravity = messageGravity

        tv_negative.text = negativeText
        tv_negative.setBackgroundResource(negativeBg)
        tv_negative.singleClick {
            // The dialog is dismissed before the callback runs, so the callback works with an
            // already-closing dialog.
            dismiss()
            event.invoke(0)
        }

        tv_positive.text = positiveText
        tv_positive.setBackgroundResource(positiveBg)
        tv_positive.singleClick {
            dismiss()
            event.invoke(1)
        }

        // The width is fixed at 260dp converted to pixels, and the height wraps the content.
        window?.setLayout(QMUIDisplayHelper.dp2px(context, 260), ViewGroup.LayoutParams.WRAP_CONTENT)
    }

}
