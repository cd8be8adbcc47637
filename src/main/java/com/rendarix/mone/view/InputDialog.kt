/*
 * A non-cancellable text-input dialog built from dialog_input. It has a title, prefilled content,
 * a hint and two buttons whose labels and backgrounds can be overridden. The negative button only
 * dismisses the dialog. The positive button passes the dialog and the current text to event and
 * leaves dismissing to the caller.
 */
package com.rendarix.mone.view

import android.app.Dialog
import android.content.Context
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import com.qmuiteam.qmui.util.QMUIDisplayHelper
import com.rendarix.mone.R
import com.rendarix.mone.util.click.singleClick

class InputDialog(context: Context,
                  title: String,
                  hint: String = "请输入...",
                  content: String = "",
                  negativeText: String = "取消",
                  positiveText: String = "确定",
                  negativeBg: Int = R.drawable.btn_dialog_msg_negative,
                  positiveBg: Int = R.drawable.btn_dialog_msg_positive,
                  event: (dialog: Dialog, text: String) -> Unit)
    : Dialog(context, R.style.CustomDialog) {
    init {
        // Back presses and outside taps are both disabled, so the buttons are the only way to
        // close the dialog from the UI.
        setCancelable(false)
        setCanceledOnTouchOutside(false)
        setContentView(R.layout.dialog_input)
        findViewById<TextView>(R.id.tv_title).text = title
        val etContent = findViewById<EditText>(R.id.et_content).apply {
            setText(content)
            this.hint = hint
        }
        findViewById<TextView>(R.id.tv_negative).apply {
            text = negativeText
            setBackgroundResource(negativeBg)
            singleClick {
                dismiss()
            }
        }
        findViewById<TextView>(R.id.tv_positive).apply {
            text = positiveText
            setBackgroundResource(positiveBg)
            singleClick {
                // The dialog is not dismissed here, so the caller can check the text and keep the
                // dialog open. event must call dismiss on the given dialog to close it.
                event(this@InputDialog, etContent.text.toString())
            }
        }

        // The width is fixed at 260 dp, converted to pixels for the screen density, and the height
        // wraps the content.
        window?.setLayout(QMUIDisplayHelper.dp2px(context, 260), ViewGroup.LayoutParams.WRAP_CONTENT)
    }
}
