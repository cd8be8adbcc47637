/*
 * Fills in the about screen: a top bar whose back button closes the activity, a fixed version
 * label, and customer-service text that is shown only when LoginConfig.ShowQQ is set.
 */
package com.rendarix.mone.activity

import android.view.View
import com.rendarix.mone.R
import com.rendarix.mone.base.BaseActivity
import com.rendarix.mone.loginAndVip.LoginConfig
import com.rendarix.mone.util.click.singleClick
import kotlinx.android.synthetic.main.activity_about_us.*

class AboutUsActivity : BaseActivity() {

    override fun getContentViewId(): Int {
        return R.layout.activity_about_us
    }

    override fun init() {
        topBar.setTitle("关于我们")
        val backButton = topBar.addLeftBackImageButton()
        backButton.singleClick {
            finish()
        }

        tv_app_version.text = "V3.0.0"

        // When the flag is off, both text views are set to GONE rather than INVISIBLE, so they
        // take up no layout space.
        if (LoginConfig.ShowQQ) {
            tv_customer_service.visibility = View.VISIBLE
            tv_service_des.visibility = View.VISIBLE
            tv_customer_service.text = "客服QQ: " + LoginConfig.ServiceQQ
            tv_service_des.text = "客服工作时间：工作日9:00-12:00,14:00-18:00。\n非工作日或者节假日时间可以qq留言，客服小姐姐看到消息后会第一时间为您解决处理哦！"
        } else {
            tv_customer_service.visibility = View.GONE
            tv_service_des.visibility = View.GONE
        }
    }

}
