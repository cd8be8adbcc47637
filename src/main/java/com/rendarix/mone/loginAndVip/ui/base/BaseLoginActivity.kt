/*
 * Runs the sign-in screen shared by the login activities. It sets up buttons for Huawei-account
 * sign-in, WeChat sign-in and password sign-in. Each third-party identity is sent to the app
 * server's register call, which switches to login when the account already exists. Before a
 * third-party button acts, it passes through showPolicyAgreeDialog, and the selected state of the
 * policy checkbox records whether the user has agreed. A successful register or login saves the
 * user with the hashed password, opens MainActivity, sets RESULT_OK and finishes.
 * registerForActivityResult must run before the activity reaches STARTED, so init has to be called
 * early in the lifecycle.
 */
package com.rendarix.mone.loginAndVip.ui.base

import android.app.Activity
import android.content.Intent
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts

import com.huawei.hms.common.ApiException
import com.huawei.hms.support.account.AccountAuthManager
import com.huawei.hms.support.account.request.AccountAuthParams
import com.huawei.hms.support.account.request.AccountAuthParamsHelper
import com.huawei.hms.support.account.result.AuthAccount
import com.huawei.hms.support.account.service.AccountAuthService
import com.qmuiteam.qmui.alpha.QMUIAlphaImageButton
import com.qmuiteam.qmui.util.QMUIDeviceHelper
import com.rxjava.rxlife.RxLife
import com.rendarix.mone.App
import com.rendarix.mone.R
import com.rendarix.mone.activity.MainActivity
import com.rendarix.mone.activity.PrivacyActivity
import com.rendarix.mone.base.BaseActivity
import com.rendarix.mone.loginAndVip.LoginConfig
import com.rendarix.mone.loginAndVip.MD5Util
import com.rendarix.mone.loginAndVip.UserManager
import com.rendarix.mone.loginAndVip.WechatLogin
import com.rendarix.mone.loginAndVip.model.UserConfigModel
import com.rendarix.mone.loginAndVip.model.WechatLoginModel
import com.rendarix.mone.loginAndVip.model.WechatUserInfo
import com.rendarix.mone.loginAndVip.ui.LoginPasswordActivity
import com.rendarix.mone.util.click.singleClick
import com.rendarix.mone.view.PolicyAgreeDialog
import com.tencent.mm.opensdk.openapi.WXAPIFactory

import io.reactivex.rxjava3.functions.Consumer

import rxhttp.wrapper.param.RxHttp

abstract class BaseLoginActivity : BaseActivity() {

    //华为一键登录
    private lateinit var mHuaweiLogin: ActivityResultLauncher<Intent>

    //账号登录获取登录结果
    protected lateinit var mOtherLogin: ActivityResultLauncher<Intent>

    /**
     * Each setup step looks up its own views through safe casts. A layout that lacks one of these
     * views just leaves that part unwired.
     */
    override fun init() {
        initHuaweiLogin()
        initWechatLogin()
        initOtherLogin()
        //用户协议
        initPolicy()
    }

    /**
     * 初始化华为登录
     */
    private fun initHuaweiLogin() {
        // This is null when the layout has no checkbox. showPolicyAgreeDialog then shows the
        // dialog on every attempt.
        val loginPolicyAgree = findViewById<View>(R.id.login_policy_agree) as? ImageView
        //华为登录
        val huaweiButton = findViewById<View>(R.id.login_huawei) as? QMUIAlphaImageButton ?: return
        huaweiButton.run {
            // Both conditions must hold for the button to show. For example, a Huawei phone
            // running a build whose channel string is not "huawei" keeps the button hidden.
            visibility = if ("huawei" == getString(R.string.channel) && QMUIDeviceHelper.isHuawei()) {
                View.VISIBLE
            } else {
                View.GONE
            }
            singleClick {
                //需要用户同意协议
                showPolicyAgreeDialog(loginPolicyAgree) {
                    huaweiLogin()
                }
            }
        }

        // Receives the interactive sign-in screen that huaweiLogin launches after silent sign-in
        // fails. A result with no data intent is ignored without any tip.
        mHuaweiLogin = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
            if (result.data == null) {
                return@registerForActivityResult
            }
            val authAccountTask = AccountAuthManager.parseAuthResultFromIntent(result.data)
            if (authAccountTask.isSuccessful) {
                // The sign-in is successful, and the user's ID information and authorization code are obtained.
                huaweiLoginSuccess(authAccountTask.result)
            } else {
                // The sign-in failed.
                val statusCode = (authAccountTask.exception as ApiException).statusCode
                // LoginConfig turns the status code into text, which is shown on a second line
                // under the failure title.
                showNormalTip("华为账号登录失败\n${LoginConfig.getHuaweiLoginStatuMsg(statusCode)}")
            }
        }
    }

    fun huaweiLogin() {
        // Uses the default auth parameters. Silent sign-in can then succeed with no UI when the
        // account has already authorized the app.
        val authParams: AccountAuthParams = AccountAuthParamsHelper(AccountAuthParams.DEFAULT_AUTH_REQUEST_PARAM).createParams()
        val authService: AccountAuthService = AccountAuthManager.getService(this, authParams)
        val task = authService.silentSignIn()
        // Check whether silent sign-in is successful.
        task.addOnSuccessListener { authAccount ->
            huaweiLoginSuccess(authAccount)
        }
        // Only an ApiException opens the interactive screen. Any other error ends the attempt with
        // a plain tip.
        task.addOnFailureListener { e ->
            // If silent sign-in fails, call getSignInIntent() to initiate the sign-in screen.
            if (e is ApiException) {
                // Obtain the sign-in screen.
                val signInIntent = authService.signInIntent
                // Display the account login screen.
                signInIntent.putExtra("intent.extra.isfullscreen", true)
                mHuaweiLogin.launch(signInIntent)
            } else {
                showNormalTip("华为账号登录失败")
            }
        }
    }

    private fun huaweiLoginSuccess(authAccount: AuthAccount) {
        showLoadingTip("正在登录")
        // The Huawei openId is sent as both username and password. "4" is the loginType this file
        // sends for the Huawei path, while the WeChat path sends "2".
        register(authAccount.displayName, authAccount.openId, authAccount.openId, "4")
    }

    private fun initWechatLogin() {
        val loginPolicyAgree = findViewById<View>(R.id.login_policy_agree) as? ImageView
        //微信登录
        (findViewById<View>(R.id.login_wechat) as? QMUIAlphaImageButton)?.run {
            singleClick {
                //需要用户同意协议
                showPolicyAgreeDialog(loginPolicyAgree) {
                    wechatLogin()
                }
            }
            // With an empty app id, the button is hidden, but its click handler was already set
            // above. A non-empty id registers the app with WeChat before any sign-in request is
            // made.
            if (LoginConfig.WeChatAppId.isEmpty()) {
                visibility = View.GONE
            } else {
                //初始化跳转微信登录
                val api = WXAPIFactory.createWXAPI(this@BaseLoginActivity, LoginConfig.WeChatAppId, false)
                // 将应用的appId注册到微信
                api.registerApp(LoginConfig.WeChatAppId)
            }
        }
    }

    fun wechatLogin() {
        // init runs on each click, before getInstance(). The success callback passes the returned
        // authorization code on to the token exchange.
        WechatLogin.init(this, LoginConfig.WeChatAppId)
        WechatLogin.getInstance().wechatLogin(object : WechatLogin.WechatLoginResultCallBack {
            override fun onSuccess(code: String) {
                getLoginMsgFromWx(code)
            }

            override fun onError() {
                showNormalTip("登录失败")
            }

            override fun onCancel() {
                showNormalTip("用户取消")
            }
        })
    }

    private fun getLoginMsgFromWx(code: String) {
        showLoadingTip("正在登录")
        // Exchanges the authorization code for an access token and openid at WeChat's OAuth2
        // endpoint. The app id, secret and code are filled into the query string.
        val url = String.format("https://api.weixin.qq.com/sns/oauth2/access_token?appid=%s&secret=%s&code=%s&grant_type=authorization_code", LoginConfig.WeChatAppId, LoginConfig.WechatAppSecret, code)
        // RxLife.toMain delivers results on the main thread and ties the request to this
        // activity's lifecycle.
        RxHttp.get(url).asClass(WechatLoginModel::class.java).to(RxLife.toMain(this)).subscribe(Consumer {
            //登录成功，通知接口进行登录操作
            getLoginNickname(it.openid, it.access_token!!)
        }, Consumer<Throwable> {
            dismissTip()
            showNormalTip("登录失败，请重试")
        })
    }


    private fun getLoginNickname(openId: String, accessToken: String) {
        // This is the second request: it fetches the user profile with the token. The profile's
        // nickname becomes the account's nickName.
        val url = String.format("https://api.weixin.qq.com/sns/userinfo?access_token=%s&openid=%s&lang=zh_CN", accessToken, openId)
        //获取name昵称
        RxHttp.get(url).asClass(WechatUserInfo::class.java).to(RxLife.toMain(this)).subscribe(Consumer {
            // This endpoint can answer with an errcode in the body instead of an HTTP error. A
            // non-empty errcode is therefore treated as a failure; otherwise the openid serves as
            // both username and password.
            if (it.errcode != null && it.errcode.isNotEmpty()) {
                dismissTip()
                showNormalTip("登录失败，请重试")
            } else {
                //注册微信登录
                register(it.nickname, it.openid, it.openid, "2")
            }
        }, Consumer<Throwable> {
            dismissTip()
            showNormalTip("登录失败，请重试")
        })
    }

    private fun initOtherLogin() {
        // RESULT_OK from the password screen means sign-in already finished there. This activity
        // then passes RESULT_OK up and closes, and any other result leaves it open.
        mOtherLogin = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
            if (result.resultCode == Activity.RESULT_OK) {
                setResult(Activity.RESULT_OK)
                finish()
            }
        }
        //账号登录
        (findViewById<View>(R.id.login_pwd) as? QMUIAlphaImageButton)?.singleClick {
            // Password sign-in does not go through the policy dialog.
            mOtherLogin.launch(Intent(mContext, LoginPasswordActivity::class.java))
        }
    }

    private fun initPolicy() {
        // Without the checkbox, the early return also leaves the privacy and agreement links
        // unwired.
        val loginPolicyAgree = findViewById<View>(R.id.login_policy_agree) as? ImageView ?: return
        //隐私协议
        (findViewById<View>(R.id.login_privacy_policy) as? TextView)?.singleClick {
            PrivacyActivity.showRule(mContext, PrivacyActivity.ShowPolicy)
        }
        //用户协议
        (findViewById<View>(R.id.login_user_agreement) as? TextView)?.singleClick {
            PrivacyActivity.showRule(mContext, PrivacyActivity.ShowUserAgreement)
        }
        //用户协议
        (findViewById<View>(R.id.login_policy) as? LinearLayout)?.singleClick {
            // Tapping the row toggles the selected state, which holds the consent. The icon is
            // swapped to match.
            loginPolicyAgree.isSelected = !loginPolicyAgree.isSelected
            if (loginPolicyAgree.isSelected) {
                loginPolicyAgree.setImageResource(R.mipmap.login_checkbox_sel)
            } else {
                loginPolicyAgree.setImageResource(R.mipmap.login_checkbox_nor)
            }
        }
    }

    /**
     * 展示同意协议的弹框
     */
    protected fun showPolicyAgreeDialog(loginPolicyAgree: ImageView?, event: () -> Unit = {}) {
        // With no checkbox, event runs only from the dialog's confirm callback, and this happens
        // on every attempt.
        if (loginPolicyAgree == null) {
            PolicyAgreeDialog(mContext, { event() }).show()
            return
        }
        // Agreeing in the dialog also ticks the checkbox. Later taps then skip the dialog and run
        // event straight away.
        if (!loginPolicyAgree.isSelected) {
            PolicyAgreeDialog(mContext, {
                loginPolicyAgree.isSelected = true
                loginPolicyAgree.setImageResource(R.mipmap.login_checkbox_sel)
                event()
            }).show()
            return
        }
        event()
    }

    /**
     * Tries to create the account first. Code 200 means a fresh registration. Code 1 means the
     * account exists, and the plain password goes to login, which hashes it itself. Any other code
     * shows the server message, or a generic network tip when the message is empty.
     */
    protected fun register(nickName: String, username: String, password: String, loginType: String) {
        // The password is hashed before sending. The same hash replaces the password on the saved
        // user object.
        val passwordMd5 = MD5Util.getPasswordMd5(password)
        RxHttp.postForm("api/doRegister").add("appid", "YOUR_APP_ID")
                .add("username", username)
                .add("pwd", passwordMd5)
                .add("loginType", loginType)
                .add("nickName", nickName)
                .add("appname", getString(R.string.app_name))
                .add("packageName", App.getContext().packageName)
                .asClass(UserConfigModel::class.java).to(RxLife.toMain(this))
                .subscribe(Consumer {
                    if (it.code == 200) {
                        dismissTip()
                        //注册成功，直接进入登录操作
                        Toast.makeText(this, "登录成功", Toast.LENGTH_SHORT).show()
                        it.obj.apply {
                            // The saved user keeps the hashed password, not the plain one.
                            this.password = passwordMd5
                        }.also { userInfo ->
                            UserManager.getInstance().saveUser(userInfo)
                        }
                        MainActivity.show(mContext)
                        setResult(Activity.RESULT_OK)
                        finish()
                    } else if (it.code == 1) {
                        //已经注册过，直接调登录接口
                        login(username, password, loginType)
                    } else {
                        // The loading tip is dismissed only in the final branches. The code-1 path
                        // keeps it showing until login answers.
                        dismissTip()
                        if (TextUtils.isEmpty(it.msg)) {
                            showNormalTip("网络异常，请重试！")
                        } else {
                            showNormalTip(it.msg)
                        }
                    }
                }, Consumer {
                    dismissTip()
                    showNormalTip("网络异常，请重试！")
                })
    }

    protected fun login(name: String, password: String, loginType: String) {
        val passwordMd5 = MD5Util.getPasswordMd5(password)
        RxHttp.postForm("api/dologin").add("appid", "YOUR_APP_ID")
                .add("username", name)
                .add("pwd", passwordMd5)
                .add("loginType", loginType)
                .add("appname", getString(R.string.app_name))
                .add("packageName", App.getContext().packageName)
                .asClass(UserConfigModel::class.java).to(RxLife.toMain(this))
                .subscribe(Consumer {
                    // Unlike register, login dismisses the loading tip before checking the code,
                    // because every branch here ends the attempt.
                    dismissTip()
                    if (it.code == 200) {
                        Toast.makeText(this, "登录成功", Toast.LENGTH_SHORT).show()
                        it.obj.apply {
                            this.password = passwordMd5
                        }.also { userInfo ->
                            UserManager.getInstance().saveUser(userInfo)
                        }
                        // MainActivity is opened and RESULT_OK is set before finish. A caller that
                        // started this screen for a result therefore also learns of the success.
                        MainActivity.show(mContext)
                        setResult(Activity.RESULT_OK)
                        finish()
                    } else if (TextUtils.isEmpty(it.msg)) {
                        showNormalTip("网络异常，请重试！")
                    } else {
                        showNormalTip(it.msg)
                    }
                }, Consumer {
                    dismissTip()
                    // A transport or parsing error shows a shorter tip than the network tip that
                    // register uses.
                    showNormalTip("登录失败")
                })

    }

}
