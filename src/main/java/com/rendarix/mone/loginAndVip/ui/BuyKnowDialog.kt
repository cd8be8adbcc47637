package com.rendarix.mone.loginAndVip.ui

import android.app.Dialog
import android.content.Context
import android.view.View
import com.rendarix.mone.R
import com.rendarix.mone.activity.PrivacyActivity
import com.rendarix.mone.util.click.singleClick

/**
 * The purchase notes, shown before paying while the notes box is unticked. Agreeing closes the
 * dialog and runs event (which goes on to pay); cancelling only closes it.
 */
class BuyKnowDialog(context: Context, event: () -> Unit) : Dialog(context, R.style.CustomDialog) {
    init {
        setContentView(R.layout.login_dialog_buy_know)
        findViewById<View>(R.id.tv_buy_know_detail).singleClick {
            PrivacyActivity.showRule(context, PrivacyActivity.VIPRULE)
        }
        findViewById<View>(R.id.tv_buy_know_cancel).singleClick {
            dismiss()
        }
        findViewById<View>(R.id.tv_buy_know_agree).singleClick {
            dismiss()
            event()
        }
    }
}
