/*
 * Password login screen: the login button is enabled only while both the account and the password
 * fields hold non-blank text. A toggle switches the password between hidden and visible. Tapping
 * login, after the policy is agreed, passes the raw field values to the base `login` with type
 * "1".
 */
package com.rendarix.mone.loginAndVip.ui

import android.text.Editable
import android.text.TextWatcher
import android.text.method.HideReturnsTransformationMethod
import android.text.method.PasswordTransformationMethod
import android.view.View
import android.widget.EditText
import android.widget.ImageView

import com.qmuiteam.qmui.alpha.QMUIAlphaImageButton
import com.qmuiteam.qmui.alpha.QMUIAlphaTextView
import com.qmuiteam.qmui.widget.QMUITopBarLayout
import com.rendarix.mone.R
import com.rendarix.mone.loginAndVip.ui.base.BaseLoginActivity
import com.rendarix.mone.util.click.NoFastClickUtils
import com.rendarix.mone.util.click.singleClick

class LoginPasswordActivity : BaseLoginActivity() {
    override fun getContentViewId() = R.layout.login_activity_login_password

    /************ 登录输入界面 ************/

    override fun init() {
        super.init()
        // The close icon in the top bar just finishes this screen.
        findViewById<QMUITopBarLayout>(R.id.topBar).addLeftImageButton(R.mipmap.login_close, R.id.top_bar_left_image).singleClick {
            finish()
        }

        //是否可用
        findViewById<QMUIAlphaTextView>(R.id.login).isEnabled = false
        // Both watchers compute the same check over both fields, so either edit updates the
        // button; for example, account "  " with password "x" trims to length 0 and keeps it
        // disabled.
        findViewById<EditText>(R.id.login_account).addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                findViewById<QMUIAlphaTextView>(R.id.login).isEnabled = findViewById<EditText>(R.id.login_account).text.toString()
                        .trim().length > 0 && findViewById<EditText>(R.id.login_password).text.toString()
                        .trim().length > 0
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
        })
        findViewById<EditText>(R.id.login_password).addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                findViewById<QMUIAlphaTextView>(R.id.login).isEnabled = findViewById<EditText>(R.id.login_account).text.toString()
                        .trim().length > 0 && findViewById<EditText>(R.id.login_password).text.toString()
                        .trim().length > 0
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
        })
    }

    fun loginPasswordBtnClick(v: View) {
        if (NoFastClickUtils.isFastClick()) return

        when (v) {
            findViewById<QMUIAlphaImageButton>(R.id.login_password_op) -> {
                //显示密码
                findViewById<QMUIAlphaImageButton>(R.id.login_password_op).isSelected = !findViewById<QMUIAlphaImageButton>(R.id.login_password_op).isSelected
                // Selected means visible: `HideReturnsTransformationMethod` shows the plain text,
                // while `PasswordTransformationMethod` masks it.
                if (findViewById<QMUIAlphaImageButton>(R.id.login_password_op).isSelected) {
                    findViewById<QMUIAlphaImageButton>(R.id.login_password_op).setImageResource(R.mipmap.login_password_show)
                    findViewById<EditText>(R.id.login_password).transformationMethod = HideReturnsTransformationMethod.getInstance()
                } else {
                    findViewById<QMUIAlphaImageButton>(R.id.login_password_op).setImageResource(R.mipmap.login_password_hide)
                    findViewById<EditText>(R.id.login_password).transformationMethod = PasswordTransformationMethod.getInstance()
                }

                // Changing the transformation method can move the cursor, so it is put back at the
                // end of the password.
                findViewById<EditText>(R.id.login_password).setSelection(findViewById<EditText>(R.id.login_password).length())
            }

            findViewById<QMUIAlphaTextView>(R.id.login) -> {
                showPolicyAgreeDialog(findViewById<ImageView>(R.id.login_policy_agree)) {
                    loginPassword()
                }
            }
        }
    }

    private fun loginPassword() {
        val account = findViewById<EditText>(R.id.login_account).text.toString()
        // These checks use the untrimmed text, so they only catch truly empty fields;
        // whitespace-only input passes to `login`.
        if (account.isEmpty()) {
            showNormalTip("请输入账号")
            return
        }

        val password = findViewById<EditText>(R.id.login_password).text.toString()
        if (password.isEmpty()) {
            showNormalTip("请输入密码")
            return
        }

        // The loading tip is shown before `login`, which is expected to dismiss it when the
        // request ends.
        showLoadingTip("正在登录")
        // Type "1" marks an account-and-password login for the shared base `login`.
        login(account, password, "1")
    }

    /************ 登录输入界面 ************/
}
