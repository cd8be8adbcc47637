/*
 * Runs a phone-number login that uses an SMS verification code, with a 60-second resend countdown.
 * Requesting a code posts a signed form to an SMS endpoint, then keeps the returned code, the
 * number and the send time in fields and in the "LoginCodeW" preferences. init reloads those
 * values, so a countdown that is still running resumes when the screen is reopened. Logging in
 * compares the typed code and number with the stored ones before calling register.
 */
package com.rendarix.mone.loginAndVip.ui

import android.annotation.SuppressLint
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.text.Editable
import android.text.TextWatcher
import android.view.View

import com.rxjava.rxlife.RxLife
import com.rendarix.mone.R
import com.rendarix.mone.loginAndVip.MD5Util
import com.rendarix.mone.loginAndVip.model.CodeLoginModel
import com.rendarix.mone.loginAndVip.ui.base.BaseLoginActivity
import com.rendarix.mone.util.SharedPreferencesUtils
import com.rendarix.mone.util.click.NoFastClickUtils
import com.rendarix.mone.util.click.singleClick

import io.reactivex.rxjava3.functions.Consumer

import kotlin.random.Random

import kotlinx.android.synthetic.main.login_activity_login_code.*

import rxhttp.wrapper.param.RxHttp

class LoginCodeActivity : BaseLoginActivity() {
    /**
     * Wall-clock millis when the last code was sent; 0 means no countdown is running.
     */
    private var mTime: Long = 0L
    private var mMobile: String = ""
    private var mCode: String = ""
    private lateinit var mSpUtils: SharedPreferencesUtils
    /**
     * Countdown driver: each message 101 recomputes the remaining seconds from mTime, so the label
     * stays right even if ticks arrive late.
     */
    private val mCountDownHandler = @SuppressLint("HandlerLeak")
    object : Handler(Looper.getMainLooper()){
        //开启计时器
        fun start(){
            // 950 ms is a little under a second, so the label is refreshed at least once for each
            // whole second.
            sendEmptyMessageDelayed(101, 950)
        }
        //停止计时器
        fun stop(){
            removeMessages(101)
        }
        override fun handleMessage(msg: Message) {
            // Example: sent 12,300 ms ago gives 12, so the label shows "48 S".
            val time = (System.currentTimeMillis() - mTime)/1000
            println("time=$time")
            if(time >= 60){ //倒计时结束
                // Resetting to 0 marks the countdown as over. The stored preference value is left
                // as it is, and init treats it as expired because it is 60 s or more old.
                mTime = 0
                login_code_get.isEnabled = true
                login_code_get.text = "获取验证码"
            }else{
                login_code_get.text = "${60-time} S"
                start()//一秒刷新一次
            }
        }
    }

    override fun getContentViewId(): Int {
        return R.layout.login_activity_login_code
    }

    override fun init() {
        super.init()
        //回退键
        topBar.addLeftImageButton(R.mipmap.login_close, R.id.top_bar_left_image).singleClick {
            finish()
        }
        //读取存储的数据
        mSpUtils = SharedPreferencesUtils(this, "LoginCodeW")
        // Values saved by getCode; an empty or zero default means no code was requested before.
        mMobile = mSpUtils.getValue("mobile", "")
        mTime = mSpUtils.getValue("time", 0L)
        mCode = mSpUtils.getValue("code", "")
        login_mobile.setText(mMobile)
        val time = (System.currentTimeMillis() - mTime)/1000
        // Example: a code sent 20 s ago shows "40 S" and the countdown resumes; a code sent 60 s
        // or more ago leaves the button enabled.
        if(mTime != 0L && time < 60){ //获取过验证码
            login_code_get.text = "${60-time} S"
            login_code_get.isEnabled = false //按钮禁止点击
            mCountDownHandler.start()//开启计时器
        }
        // Login stays disabled until both fields hold non-blank text; both watchers apply the same
        // rule.
        login.isEnabled = false
        login_mobile.addTextChangedListener(object :TextWatcher{
            override fun afterTextChanged(s: Editable?) {
                login.isEnabled = login_mobile.text.toString().trim().isNotEmpty() && login_code.text.toString().trim().isNotEmpty()
            }

            override fun beforeTextChanged(
                s: CharSequence?,
                start: Int,
                count: Int,
                after: Int
            ) {
            }

            override fun onTextChanged(
                s: CharSequence?,
                start: Int,
                before: Int,
                count: Int
            ) {

            }
        })
        login_code.addTextChangedListener(object :TextWatcher{
            override fun afterTextChanged(s: Editable?) {
                login.isEnabled = login_mobile.text.toString().trim().isNotEmpty() && login_code.text.toString().trim().isNotEmpty()
            }

            override fun beforeTextChanged(
                s: CharSequence?,
                start: Int,
                count: Int,
                after: Int
            ) {
            }

            override fun onTextChanged(
                s: CharSequence?,
                start: Int,
                before: Int,
                count: Int
            ) {

            }
        })
    }

    fun loginCodeBtnClick(v: View){
        // Drops repeated taps that arrive too close together, so double taps send no duplicate
        // requests.
        if (NoFastClickUtils.isFastClick()) {
            return
        }
        // One click handler serves both buttons, which are told apart by comparing the view
        // reference.
        if(v == login_code_get){ //获取验证码
            mMobile = login_mobile.text.toString()
            if(mMobile.isEmpty()) { //判空
                showNormalTip("请输入手机号码")
            }else if(mMobile.length != 11){
                showNormalTip("手机号码有误")
            }else{
                //获取验证码
                showPolicyAgreeDialog(login_policy_agree){
                    getCode()
                }
            }
        }else if(v == login){
            showPolicyAgreeDialog(login_policy_agree){
                loginCode()
            }
        }
    }

    /**
     * 获取验证码
     */
    private fun getCode(){
        showLoadingTip("正在获取验证码")
        // nextDouble is in [0,1), so after toInt the nonce is a 6-digit number from 100000 to
        // 999999.
        val Nonce = (Random.nextDouble()*900000 + 100000).toInt().toString()
        // Current time in whole seconds, sent in a header and also used to compute the checksum.
        val CurTime = (System.currentTimeMillis() / 1000).toString()
        val CheckSum = MD5Util.getCheckSum(getString(R.string.CodeAppSecret), Nonce, CurTime)
        RxHttp.postForm("https://api.netease.im/sms/sendcode.action")
            .addHeader("AppKey", getString(R.string.CodeAppKey))
            .addHeader("Nonce", Nonce)
            .addHeader("CurTime", CurTime)
            .addHeader("CheckSum", CheckSum)
            .addHeader("Content-Type", "application/x-www-form-urlencoded;charset=utf-8")
            .add("templateid", getString(R.string.CodeTemplateId))
            .add("mobile", mMobile)
            .add("codeLen", 6)
            .asClass(CodeLoginModel::class.java)
            .to(RxLife.toMain(this))
            .subscribe (
                Consumer { data ->
                    dismissTip() //取消弹窗
                    // On 200, obj carries the code, which is kept for loginCode to compare
                    // against.
                    if(data.code == 200){
                        showSuccessTip("验证码已发送")
                        mCode = data.obj //保存验证码
                        mTime = System.currentTimeMillis() //记录时间
                        login_code_get.text = "60 S"
                        login_code_get.isEnabled = false //按钮禁止点击
                        mCountDownHandler.start()//开启计时器

                        //存入本地
                        mSpUtils.putValue("time", mTime)
                        // Persisted so a reopened screen can resume the countdown and still accept
                        // the code.
                        mSpUtils.putValue("code", mCode)
                        mSpUtils.putValue("mobile", mMobile)
                    }else{
                        // Shows desc, or msg when desc is empty.
                        showNormalTip(data.desc.ifEmpty {
                            data.msg
                        })
                    }
                }, Consumer { e ->
                    dismissTip()
                    // Any request or parse error ends here; the countdown does not start, so the
                    // user can retry at once.
                    showNormalTip("网络异常，请重试！")
                }
            )
    }

    /**
     * 验证码登录
     */
    private fun loginCode(){
        // The checks run again here because the login button is enabled on any non-blank input.
        val mobile = login_mobile.text.toString()
        if(mobile.isEmpty()) { //判空
            showNormalTip("请输入手机号码")
            return
        }else if(mobile.length != 11){
            showNormalTip("手机号码有误")
            return
        }
        val code = login_code.text.toString()
        if(code.isEmpty()) { //判空
            showNormalTip("请输入短信验证码")
            return
        }
        // mMobile is the number from the last get-code click. If the number was edited after the
        // code was requested, this check fails even when the code is right.
        if(mCode == code && mMobile == mobile){ //验证成功
            showLoadingTip("正在登录")
            register(mobile, mobile, mobile, "6")
        }else{ //验证失败
            showErrorTip("验证码错误")
        }
    }

    /**
     * Removing pending ticks stops the handler from updating views after the activity is gone.
     */
    override fun onDestroy() {
        //关闭计时器
        mCountDownHandler.stop()
        super.onDestroy()
    }
}
