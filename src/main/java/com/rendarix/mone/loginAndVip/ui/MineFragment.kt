package com.rendarix.mone.loginAndVip.ui

import android.app.Activity
import android.content.Intent
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.text.TextUtils
import android.view.View
import android.widget.Checkable
import android.widget.TextView
import android.widget.Toast
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SimpleItemAnimator
import com.rendarix.mone.R
import com.rendarix.mone.activity.AboutUsActivity
import com.rendarix.mone.activity.PrivacyActivity
import com.rendarix.mone.ad.TTAdManagerHolder
import com.rendarix.mone.adapter.LoginMineAdapter
import com.rendarix.mone.base.BaseFragment
import com.rendarix.mone.loginAndVip.UserManager
import com.rendarix.mone.qmoor.QmoorHelper
import com.rendarix.mone.util.click.NoFastClickUtils
import com.rendarix.mone.util.click.lastClickTime
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlin.Pair
import org.jetbrains.anko.internals.AnkoInternals

class MineFragment : BaseFragment() {
    private var mCanStart = false
    private lateinit var mAdapter: LoginMineAdapter

    private lateinit var mTurnUser: ActivityResultLauncher<Intent>

    override fun getLayoutId(): Int {
        return R.layout.login_fragment_mine
    }

    override fun initKotlinWidget() {
        showUserInfo()
        mTurnUser = registerForActivityResult(
            ActivityResultContracts.StartActivityForResult()
        ) { result: ActivityResult ->
            if (result.resultCode == Activity.RESULT_OK) {
                LoginIndexActivity.show(mContext)
                mActivity.finish()
            }
        }
        requireView().findViewById<ConstraintLayout>(R.id.cl_personal).setOnClickListener { v ->
            val curClickTime = System.currentTimeMillis()
            if (curClickTime - v.lastClickTime > 200L || v is Checkable) {
                v.lastClickTime = curClickTime
                mTurnUser.launch(Intent(mContext, UserActivity::class.java))
            }
        }
        requireView().findViewById<ConstraintLayout>(R.id.cl_vip)
            .setOnClickListener { v ->
                val curClickTime = System.currentTimeMillis()

                //两次点击间隔不超过200毫秒则忽略
                if (curClickTime - v.lastClickTime > 200L
                    || v is Checkable
                ) {
                    v.lastClickTime = curClickTime

                    VipActivity.show(mContext)
                }
            }

        val dataList = arrayListOf(
            R.mipmap.login_mine_personal,
            R.mipmap.icon_set_about_us,
            R.mipmap.icon_set_online_server,
            R.mipmap.icon_set_privacy_policy,
            R.mipmap.icon_set_user_agreement
        )

        if (TTAdManagerHolder.opNoticeState()) {
            if (TTAdManagerHolder.getNoticeState()) {
                dataList.add(R.mipmap.icon_set_notice_open)
            } else {
                dataList.add(R.mipmap.icon_set_notice_close)
            }
        }
        mAdapter = LoginMineAdapter(dataList)
        mAdapter.setOnItemClickListener { adapter, view, position ->
            if (NoFastClickUtils.isFastClick()) {
                return@setOnItemClickListener
            }
            when (mAdapter.getItem(position)) {
                R.mipmap.login_mine_personal -> {
                    mTurnUser.launch(Intent(mContext, UserActivity::class.java))
                }

                R.mipmap.icon_set_about_us -> {
                    AnkoInternals.internalStartActivity(
                        requireActivity(),
                        AboutUsActivity::class.java,
                        arrayOf<Pair<String, Any?>>()
                    )
                }

                R.mipmap.icon_set_online_server -> {
                    QmoorHelper.getInstance().initSdk()
                    mCanStart = true
                }

                R.mipmap.icon_set_privacy_policy -> {
                    PrivacyActivity.showRule(activity, PrivacyActivity.ShowPolicy)
                }

                R.mipmap.icon_set_user_agreement -> {
                    PrivacyActivity.showRule(activity, PrivacyActivity.ShowUserAgreement)
                }

                R.mipmap.icon_set_notice_open, R.mipmap.icon_set_notice_close -> {
                    if (TTAdManagerHolder.getNoticeState()) {
                        mAdapter.setData(position, R.mipmap.icon_set_notice_close)
                        TTAdManagerHolder.updateNotice(false)
                        Toast.makeText(requireActivity(), "个性化推荐已关闭", Toast.LENGTH_SHORT).show()
                    } else {
                        mAdapter.setData(position, R.mipmap.icon_set_notice_open)
                        TTAdManagerHolder.updateNotice(true)
                        Toast.makeText(requireActivity(), "个性化推荐已开启", Toast.LENGTH_SHORT).show()
                    }
                }
            }
        }

        requireView().findViewById<RecyclerView>(R.id.recycler_mine).layoutManager =
            LinearLayoutManager(context)
        (requireView().findViewById<RecyclerView>(R.id.recycler_mine)
            .itemAnimator as SimpleItemAnimator).supportsChangeAnimations =
            false
        requireView().findViewById<RecyclerView>(R.id.recycler_mine).adapter =
            mAdapter
        mHandler.start()
    }

    private val mHandler = object : Handler(Looper.getMainLooper()) {
        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            if (mCanStart && this@MineFragment::mAdapter.isInitialized) {
                QmoorHelper.getInstance()
                    .getUnReadCount { unreadCount: Int? ->
                        mAdapter.updateMsgNum(unreadCount!!)
                    }
            }
            start()
        }

        fun start(): Boolean {
            return sendEmptyMessageDelayed(258, 3000L)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Ends the 3 s unread-count loop with the page.
        mHandler.removeCallbacksAndMessages(null)
    }

    private fun showUserInfo() {
        requireView().findViewById<TextView>(R.id.tv_personal).text =
            UserManager.getInstance().name

        if (UserManager.getInstance().isVip) {
            requireView().findViewById<TextView>(R.id.tv_vip).text =
                UserManager.getInstance().userVip
            val user = UserManager.getInstance().user
            if (user.vipType == "0") {
                requireView().findViewById<TextView>(R.id.tv_tip).text = "永久有效"
            } else if (!TextUtils.isEmpty(user.vipDay)) {
                try {
                    val day = user.vipDay.toLong()
                    if (day > 0) {
                        //计算需加多少，毫秒数的时间戳
                        val finalTime =
                            SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(
                                Date(System.currentTimeMillis() + day * (24 * 3600 * 1000))
                            )
                        requireView().findViewById<TextView>(R.id.tv_tip).text =
                            "到期时间：$finalTime"
                    } else {
                        requireView().findViewById<TextView>(R.id.tv_tip).text = "会员已过期"
                    }
                } catch (e: Exception) {
                    requireView().findViewById<TextView>(R.id.tv_tip).text = "账号信息异常"
                }
            }
        }
    }
}
