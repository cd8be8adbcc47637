/*
 * Shows a coupon list with a countdown and reports the user's choice through `event`. Claiming
 * reports 0. Leaving reports 1, and so does the countdown running out. Every path closes the
 * dialog before calling `event`, and closing always stops the timer.
 */
package com.rendarix.mone.loginAndVip.ui

import android.app.Dialog
import android.content.Context
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.rendarix.mone.R
import com.rendarix.mone.adapter.VipBackCounpAdapter
import com.rendarix.mone.loginAndVip.model.ActivityCouponModel
import com.rendarix.mone.util.click.singleClick
import com.rendarix.mone.view.countdown.CountdownView

class VipBackCouponDialog(
        context: Context,
        time: Long,
        data: MutableList<ActivityCouponModel>,
        event: (Int) -> Unit) : Dialog(context, R.style.CustomDialog) {

    init {
        setContentView(R.layout.login_dialog_vip_back_coupon)
        val countDown = findViewById<CountdownView>(R.id.countdown)
        // Stops any timer that is already running before the new time is set, so only one
        // countdown drives the dialog.
        countDown.cancelDownTimer()
        countDown.setDownTime(time)
        countDown.setOnCountdownListener {
            dismiss()
            event(1)
        }
        countDown.startDownTimer()
        val recyclerView = findViewById<RecyclerView>(R.id.recycler_coupon)
        val adapter = VipBackCounpAdapter(data)
        recyclerView.layoutManager = LinearLayoutManager(context)
        recyclerView.adapter = adapter
        findViewById<View>(R.id.tv_receive).singleClick {
            dismiss()
            event(0)
        }
        findViewById<View>(R.id.tv_leave).singleClick {
            dismiss()
            event(1)
        }
        // Set after the content view is attached, so the dialog spans the full width and is only
        // as tall as its content.
        window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)

    }

    /**
     * Stops the countdown on every close path, including the button handlers and the countdown
     * listener. The safe cast means a missing view skips the cancel instead of throwing.
     */
    override fun dismiss() {
        val countDown = findViewById<View>(R.id.countdown) as? CountdownView
        countDown?.cancelDownTimer()
        super.dismiss()
    }
}
