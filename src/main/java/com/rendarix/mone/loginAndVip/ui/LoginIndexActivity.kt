/*
 * Shows the entry login screen, which offers one-tap login with the device's own number or a jump
 * to the code-login screen. `init` observes the prefetch results from `MobileLogin`. It maps each
 * result into `mMobileStatus` and redraws the number area. Clicking the one-tap button, after the
 * policy is agreed, branches on that status. When a number is ready, the SDK token is checked with
 * a signed form request, and a 200 reply hands the returned phone to `register` with type "5".
 * Failures reset the status to 0 and start a new prefetch through `clearMobileLoginCache`.
 */
package com.rendarix.mone.loginAndVip.ui

import android.content.Context
import android.content.Intent
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.netease.nis.quicklogin.listener.QuickLoginTokenListener
import com.qmuiteam.qmui.alpha.QMUIAlphaImageButton
import com.qmuiteam.qmui.widget.QMUITopBarLayout
import com.rxjava.rxlife.RxLife
import com.sdk.Unicorn.base.module.manager.SDKManager
import com.rendarix.mone.App
import com.rendarix.mone.R
import com.rendarix.mone.loginAndVip.LoginConfig
import com.rendarix.mone.loginAndVip.MD5Util
import com.rendarix.mone.loginAndVip.MobileLogin
import com.rendarix.mone.loginAndVip.model.MobileLoginCheckModel
import com.rendarix.mone.loginAndVip.ui.base.BaseLoginActivity
import com.rendarix.mone.util.click.NoFastClickUtils
import com.rendarix.mone.util.click.singleClick

import java.util.HashMap
import java.util.UUID

import org.jetbrains.anko.startActivity

import rxhttp.wrapper.param.RxHttp

class LoginIndexActivity : BaseLoginActivity() {
    override fun getContentViewId() = R.layout.login_activity_login_index

    companion object {
        @JvmStatic
        fun show(context: Context?) {
            context?.let { mContext ->
                mContext.startActivity<LoginIndexActivity>()
            }
        }
    }
    /************ 登录入口界面 ************/

    private var mMobileStatus = 0

    override fun init() {
        // Applies the fade animation to this screen's opening transition before the base setup
        // runs.
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out)
        super.init()
        findViewById<QMUITopBarLayout>(R.id.topBar).addLeftTextButton("退出", R.id.top_bar_left_text).singleClick {
            finish()
        }


        //移动一键登录相关
        refreshMobileLoginUi()
        // Registered before `initQuickLogin` starts prefetching, so the result reaches this
        // screen; null values are skipped and do not change the status.
        MobileLogin.getInstance().prefetchLive.observe(this) {
            it ?: return@observe

            mMobileStatus = if (it.isPrefetchResult) 1 else 2
            refreshMobileLoginUi()
        }
        MobileLogin.getInstance().initQuickLogin()
    }

    private fun refreshMobileLoginUi() {
        // The one-tap button stays disabled until a non-empty number is cached; otherwise the
        // number row shows a waiting text and the authentication label is blanked.
        if (MobileLogin.getInstance().mobileLoginModel == null || MobileLogin.getInstance().mobileLoginModel!!.mobile.isEmpty()) {
            findViewById<QMUIAlphaImageButton>(R.id.login_mobile).isEnabled = false
            findViewById<TextView>(R.id.tv_mobile).text = "正在获取本机号码…"
            findViewById<TextView>(R.id.tv_mobile_authentication).text = ""
        } else {
            findViewById<QMUIAlphaImageButton>(R.id.login_mobile).isEnabled = true
            findViewById<TextView>(R.id.tv_mobile).text = MobileLogin.getInstance().mobileLoginModel!!.mobile
            findViewById<TextView>(R.id.tv_mobile_authentication).text = MobileLogin.getInstance().mobileAuthentication()
        }
    }

    fun loginIndexBtnClick(v: View) {
        // Drops rapid repeat clicks so the policy dialog or the login flow is not started twice.
        if (NoFastClickUtils.isFastClick()) return

        when (v) {
            findViewById<QMUIAlphaImageButton>(R.id.login_mobile) -> {
                showPolicyAgreeDialog(findViewById<ImageView>(R.id.login_policy_agree)) {
                    //本机号码一键登录
                    mobileLoginCheck()
                }
            }

            findViewById<QMUIAlphaImageButton>(R.id.login_other) -> {
                //其他方式登录
                mOtherLogin.launch(Intent(mContext, LoginCodeActivity::class.java))
            }
        }
    }

    // region 移动一键登录

    private fun mobileLoginCheck() {
        // For example, a tap while status is 1 starts the token flow, while a tap at status 0 only
        // shows a wait tip.
        when (mMobileStatus) {
            0 -> {
                showNormalTip("正在获取本机号码, 请稍后")
            }

            1 -> {
                showLoadingTip("正在登录")
                //一键登录
                mobileLogin()
            }

            2 -> {
                // Shows the SDK's own failure message when there is one, else a fixed hint about
                // mobile data.
                var msg = MobileLogin.getInstance().mobileLoginModel!!.msg
                msg = if (msg.isEmpty()) "获取本机号码失败\n请检查移动数据是否开启" else msg
                showNormalTip(msg)
                // Resetting here lets the next tap wait for a fresh prefetch instead of reusing
                // the failed result.
                clearMobileLoginCache()
            }
        }
    }

    private fun mobileLogin() {
        MobileLogin.getInstance().onePass(object : QuickLoginTokenListener {
            override fun onGetTokenSuccess(YDToken: String, accessCode: String) {
                println("MobileLogin: onGetTokenSuccess")
                // The SDK page is closed and its connection released before the server check,
                // since only the token and access code are still needed.
                MobileLogin.getInstance().quitActivity()
                SDKManager.releaseConnect(App.getContext())

                getRealPhone(YDToken, accessCode)
            }

            override fun onGetTokenError(YDToken: String, msg: String) {
                println("MobileLogin: onGetTokenError: $msg")

                dismissTip()
                MobileLogin.getInstance().quitActivity()
                //本机号码获取失败
                val tip = if (!msg.isEmpty()) msg else "登陆失败"
                showNormalTip(tip)
                clearMobileLoginCache()
            }

            // Cancelling keeps the status and cache unchanged, so the user can tap again without a
            // new prefetch.
            override fun onCancelGetToken() {
                // 取消本机号码获取
                dismissTip()
                showNormalTip("取消本机号码一键登录")
            }
        })
    }

    private fun clearMobileLoginCache() {
        mMobileStatus = 0

        // Order matters: the old connection and cached number are dropped before `initQuickLogin`
        // prefetches again, and its result moves the status off 0 through the observer.
        SDKManager.releaseConnect(App.getContext())
        MobileLogin.getInstance().clearScripCache()
        MobileLogin.getInstance().initQuickLogin()
    }

    /**
     * Builds the form for the server-side one-tap check; all fields except the signature go into
     * `map` so they can be signed together.
     */
    private fun getRealPhone(token: String, accessCode: String) {
        val map = HashMap<String, String>()
        map["token"] = token
        map["accessToken"] = accessCode

        val secretId = "YOUR_SECRET_ID"
        val businessId = LoginConfig.MobileBusinessId
        map["secretId"] = secretId // 产品密钥ID
        map["businessId"] = businessId // 业务ID
        map["version"] = "v1" // 固定值"v1"
        // The millisecond timestamp and the dash-free random UUID nonce make each signed request
        // unique.
        map["timestamp"] = System.currentTimeMillis().toString() // 当前时间戳, Unix毫秒时间戳
        val uuid = UUID.randomUUID().toString().replace("-", "")
        map["nonce"] = uuid
        // The signature is computed over `map` before it is added, so it covers every other field
        // but not itself; `RxLife.toMain` delivers the reply on the main thread and ties it to
        // this activity's lifecycle.
        RxHttp.postForm("https://ye.dun.163.com/v1/oneclick/check")
            .addAll(map)
            .add("signature", MD5Util.genSignature("YOUR_SECRET_KEY", map))
            .asClass(MobileLoginCheckModel::class.java)
            .to(RxLife.toMain(this))
            .subscribe({
                // On success the verified phone is passed as all three of the first arguments of
                // `register`, with login type "5".
                if (it.code == 200) {
                    register(it.data.phone, it.data.phone, it.data.phone, "5")
                } else {
                    dismissTip()
                    clearMobileLoginCache()
                    println("${it.code}, ${it.msg}")
                    showNormalTip("登录失败，请重试")
                }
            }) {
                // A network error only shows a tip; unlike the non-200 branch, it keeps the status
                // and cached number.
                dismissTip()
                showNormalTip("网络异常，请重试！")
            }
    }

    // endregion
    /************ 登录入口界面 ************/
}
