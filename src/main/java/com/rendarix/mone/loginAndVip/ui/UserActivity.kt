/*
 * Shows the signed-in user's account screen and handles its actions. It fills the name fields,
 * shows the change-password row only for one login type and fills membership details only for
 * members. userBtnClick works out which button was tapped by comparing the tapped view with the
 * layout's views. It can open password change, log out, or delete the account after a confirmation
 * dialog and a form POST. Both logout and a confirmed deletion clear the session through
 * UserManager, return RESULT_OK to the caller and close the screen.
 */
package com.rendarix.mone.loginAndVip.ui

import android.app.Activity
import android.text.TextUtils
import android.view.Gravity
import android.view.View
import android.widget.Checkable
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import com.qmuiteam.qmui.alpha.QMUIAlphaTextView
import com.qmuiteam.qmui.widget.QMUITopBarLayout
import com.rxjava.rxlife.RxLife
import com.rendarix.mone.R
import com.rendarix.mone.base.BaseActivity
import com.rendarix.mone.loginAndVip.UserManager
import com.rendarix.mone.loginAndVip.model.UserConfigModel
import com.rendarix.mone.util.click.NoFastClickUtils
import com.rendarix.mone.util.click.lastClickTime
import com.rendarix.mone.view.MsgDialog

import org.jetbrains.anko.startActivity

import rxhttp.wrapper.param.RxHttp

class UserActivity : BaseActivity() {

    override fun init() {
        findViewById<QMUITopBarLayout>(R.id.topBar).setTitle("个人中心")
        val view: View = findViewById<QMUITopBarLayout>(R.id.topBar).addLeftBackImageButton()
        // Ignores repeated taps within 200 ms, using the click time stored on the view
        view.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                val currentTimeMillis = System.currentTimeMillis()
                if (currentTimeMillis - view.lastClickTime > 200L || view is Checkable)
                    run {
                        view.lastClickTime = currentTimeMillis
                        finish()
                    }
            }
        })
        updateUserInfo()
        // Membership rows are filled only for members; for anyone else they keep what the layout
        // defines.
        if (UserManager.getInstance().isVip) {
            updateVipInfo()
        }
    }


    private fun updateUserInfo() {
        findViewById<TextView>(R.id.username).text = UserManager.getInstance().name
        // This copies the text just set on username, so it must run after that line; both fields
        // then show the same name.
        findViewById<TextView>(R.id.nick).text = findViewById<TextView>(R.id.username).text
        // Only login type "1" shows the row; any other value, including null, hides it.
        if ("1" == UserManager.getInstance().getUser().loginType) {
            findViewById<RelativeLayout>(R.id.changePassword).visibility = View.VISIBLE
        } else {
            findViewById<RelativeLayout>(R.id.changePassword).visibility = View.GONE
        }
    }

    private fun updateVipInfo() {
        findViewById<TextView>(R.id.vipState).text = "已开通会员"
        findViewById<TextView>(R.id.vipType).text = UserManager.getInstance().userVip

        val user = UserManager.getInstance().user
        // Type "0" shows a fixed label instead of a day count. Otherwise the row is shown only
        // when vipDay is non-empty; if it is empty, the row's visibility is left as the layout
        // sets it.
        if ("0" == user.vipType) {
            findViewById<RelativeLayout>(R.id.limitDayLayout).visibility = View.VISIBLE
            findViewById<TextView>(R.id.vipAvailableDays).text = "长期"
        } else if (!TextUtils.isEmpty(user.vipDay)) {
            findViewById<RelativeLayout>(R.id.limitDayLayout).visibility = View.VISIBLE
            findViewById<TextView>(R.id.vipAvailableDays).text = user.vipDay
        }
    }

    fun userBtnClick(view: View) {
        if (NoFastClickUtils.isFastClick()) return
        if (view == findViewById<RelativeLayout>(R.id.changePassword)) {
            startActivity<ChangePasswordActivity>()
        } else if (view == findViewById<QMUIAlphaTextView>(R.id.loginOut)) {
            UserManager.getInstance().logOut()
            Toast.makeText(this, "退出登录成功", Toast.LENGTH_SHORT).show()
            setResult(Activity.RESULT_OK)
            finish()
        }else if (view == findViewById<QMUIAlphaTextView>(R.id.delAccount)) {
            showDelAccountDialog()
        }
    }


    private fun showDelAccountDialog() {

        MsgDialog(
            mContext,
            "提示",
            "1.注销账号不是退出登录，注销后不可恢复。\n2.当您选择注销账号时，您的所有私有数据包括会员权益、将被不可恢复\n3.因您注销账号造成的会员权益损失，由用户个人承担。",
            positiveText = "注销",
            messageGravity = Gravity.START,
            positiveBg = R.drawable.btn_dialog_msg_positive_red
        ) { result ->
            if (result == 1) {
                // Only a dialog result of 1 starts deletion; any other result just closes the
                // dialog.
                delAccount()
            }
        }.show()
    }

    private fun delAccount(){
        showLoadingTip()
        // Sends the stored username and password and parses the reply as UserConfigModel.
        // RxLife.toMain delivers callbacks on the main thread, bound to this activity's lifecycle.
        RxHttp.postForm("api/delAccount")
            .add("username",UserManager.getInstance().getUser().username)
            .add("appid","YOUR_APP_ID")
            .add("password", UserManager.getInstance().getUser().password)
            .asClass(UserConfigModel::class.java)
            .to(RxLife.toMain(this))
            .subscribe({

                // Both the success and error paths hide the loading tip first, so it never stays
                // on screen.
                dismissTip()

                // Only code 200 counts as success, so the local logout happens only after the
                // server confirms; any other code keeps the session and shows a retry message.
                if(it.code == 200){
                    UserManager.getInstance().logOut()
                    Toast.makeText(this, "注销成功", Toast.LENGTH_SHORT).show()
                    setResult(Activity.RESULT_OK)
                    finish()
                }else{
                    showNormalTip("注销失败，请重试")
                }

            }, {
                dismissTip()
                showNormalTip("注销失败，请重试")
            })
    }

    override fun getContentViewId(): Int {
        return R.layout.login_activity_user
    }
}
