/*
 * init wires the back button and the submit button; changePassword reads the three fields, checks
 * them locally, then posts to api/changePassword. The local checks run in a fixed order, and only
 * the first failing one is shown as a tip. The request is tied to this activity through
 * RxLife.toMain, so its result arrives on the main thread. UserManager changes only when the
 * server answers with code 200.
 */
package com.rendarix.mone.loginAndVip.ui

import android.widget.EditText
import android.widget.TextView
import android.widget.Toast
import com.qmuiteam.qmui.widget.QMUITopBarLayout
import com.rendarix.mone.R
import com.rendarix.mone.base.BaseActivity
import com.rendarix.mone.loginAndVip.MD5Util
import com.rendarix.mone.loginAndVip.UserManager
import com.rendarix.mone.loginAndVip.model.UserConfigModel
import com.rendarix.mone.util.click.singleClick
import com.rxjava.rxlife.RxLife
import rxhttp.wrapper.param.RxHttp

/**
 * Password change for account users (login type 1). The old password is checked against the
 * stored MD5 first; the server gets both passwords as MD5, and on success the stored MD5 is
 * replaced so later refreshes log in with the new one.
 */
class ChangePasswordActivity : BaseActivity() {

    override fun getContentViewId() = R.layout.login_activity_change_password

    override fun init() {
        val topBar = findViewById<QMUITopBarLayout>(R.id.topBar)
        topBar.setTitle("修改密码")
        topBar.addLeftBackImageButton().singleClick { finish() }
        findViewById<TextView>(R.id.tv_change_password).singleClick { changePassword() }
    }

    private fun changePassword() {
        val oldPassword = findViewById<EditText>(R.id.et_old_password).text.toString().trim()
        val newPassword = findViewById<EditText>(R.id.et_new_password).text.toString().trim()
        val confirmPassword = findViewById<EditText>(R.id.et_confirm_password).text.toString().trim()
        // When nobody is signed in, the method returns with no tip.
        val user = UserManager.getInstance().user ?: return
        // The fields are trimmed first, so " abc " counts as "abc". Example: with the right old
        // password "abc" and "abc" typed twice as the new one, the first five checks pass and the
        // last shows "新密码不能与原密码相同".
        val error = when {
            oldPassword.isEmpty() -> "请输入原密码"
            newPassword.isEmpty() -> "请输入新密码"
            confirmPassword.isEmpty() -> "请再次输入新密码"
            MD5Util.getPasswordMd5(oldPassword) != user.password -> "原密码错误"
            newPassword != confirmPassword -> "两次输入的新密码不一致"
            newPassword == oldPassword -> "新密码不能与原密码相同"
            else -> null
        }
        if (error != null) {
            showNormalTip(error)
            return
        }
        val newPasswordMd5 = MD5Util.getPasswordMd5(newPassword)
        showLoadingTip("正在修改")
        // pwd is the stored MD5, which the typed old password was just checked against; newPwd is
        // the MD5 of the new password.
        RxHttp.postForm("api/changePassword")
            .add("username", user.username)
            .add("pwd", user.password)
            .add("newPwd", newPasswordMd5)
            .asClass(UserConfigModel::class.java)
            .to(RxLife.toMain(this))
            .subscribe({
                dismissTip()
                if (it.code == 200) {
                    // This changes the same User that UserManager holds. saveUser then stores it
                    // and posts UserEvent, so initUser later logs in with the new MD5.
                    user.password = newPasswordMd5
                    UserManager.getInstance().saveUser(user)
                    Toast.makeText(this, "密码修改成功", Toast.LENGTH_SHORT).show()
                    finish()
                } else {
                    // The server's message is shown when it has one; an empty one falls back to a
                    // generic retry tip.
                    showNormalTip(if (it.msg.isNullOrEmpty()) "修改失败，请重试" else it.msg)
                }
            }, {
                // On any error the stored password stays as it was, and the loading tip is
                // replaced by a network tip.
                dismissTip()
                showNormalTip("网络异常，请重试！")
            })
    }
}
