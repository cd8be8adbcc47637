/*
 * Asks the user to confirm leaving. Only the leave button calls `event`; the purchase button just
 * closes the dialog so the user stays.
 */
package com.rendarix.mone.loginAndVip.ui

import android.app.Dialog
import android.content.Context
import android.view.View
import com.rendarix.mone.R
import com.rendarix.mone.util.click.singleClick

class VipBackDialog(context: Context, event: () -> Unit) : Dialog(context, R.style.CustomDialog) {
    init {
        setContentView(R.layout.login_dialog_vip_back)
        findViewById<View>(R.id.purchase).singleClick {
            dismiss()
        }
        findViewById<View>(R.id.leave).singleClick {
            dismiss()
            event()
        }
    }
}
