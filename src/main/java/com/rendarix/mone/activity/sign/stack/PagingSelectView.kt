/*
 * Bottom popup that asks for a start and end page, prefilled with 1 and size, and checks them
 * before passing a zero-based range on. The caller sets the listener with addOnCallBackListener,
 * which returns the view for chaining, before the popup is shown; with no listener, a valid range
 * is dropped silently. Each rejected entry shows a short toast and leaves the popup open.
 */
package com.rendarix.mone.activity.sign.stack

import android.content.Context
import android.view.View
import android.widget.EditText
import android.widget.Toast
import com.lxj.xpopup.core.BottomPopupView
import com.rendarix.mone.R
import com.rendarix.mone.util.click.singleClick

class PagingSelectView(val content: Context, var size: Int) : BottomPopupView(content) {

    private var onCallBackListener: OnCallBackListener? = null
    fun addOnCallBackListener(onCallBackListener: OnCallBackListener): PagingSelectView {
        this.onCallBackListener = onCallBackListener
        return this
    }

    override fun onCreate() {
        super.onCreate()
        var startEd = findViewById<EditText>(R.id.start_ed)
        var endEd = findViewById<EditText>(R.id.end_ed)
        startEd.setText("1")
        endEd.setText(size.toString())
        var toAction = findViewById<View>(R.id.to_action)
        toAction.singleClick {
            var endText = endEd.text.toString()
            var startText = startEd.text.toString()
            // The checks run in order, so the first rule that fails decides the toast.
            if (startText.isNullOrEmpty() || endText.isNullOrEmpty()) {
                Toast.makeText(content, "起始页或结束页不能为空", Toast.LENGTH_SHORT).show()
            } else if (endText.toInt() == startText.toInt()) {
                Toast.makeText(content, "起始页不能等于结束页", Toast.LENGTH_SHORT).show()
            } else if (endText.toInt() < startText.toInt()) {
                Toast.makeText(content, "结束页不能小于起始页", Toast.LENGTH_SHORT).show()
            } else if (endText.toInt() != 0 && startText.toInt() != 0) {
                // The count is inclusive: start 2 and end 4 give 3 pages, the least allowed.
                var pageCount = endText.toInt() - startText.toInt() + 1
                if (pageCount < 3) {
                    Toast.makeText(content, "不能小于三页", Toast.LENGTH_SHORT).show()
                } else if (endText.toInt() > size || startText.toInt() > size - 1) {
                    Toast.makeText(content, "页码超出范围", Toast.LENGTH_SHORT).show()
                } else {
                    // The popup closes before the listener runs. For example, pages 1 to 5 as
                    // typed reach the listener as 0 and 4.
                    dismiss()
                    // page numbers are passed on zero-based
                    onCallBackListener?.back(startText.toInt() - 1, endText.toInt() - 1)
                }
            } else {
                Toast.makeText(content, "页码不能为0", Toast.LENGTH_SHORT).show()
            }
        }

    }

    override fun getImplLayoutId(): Int {
        return R.layout.pop_paging
    }

    interface OnCallBackListener {
        fun back(start: Int, end: Int)
    }
}
