/*
 * Shows a cloud-feature screen whose "more" button opens the VIP screen. On init it posts a form
 * request for this user's feature-use count (type "3") and parses the reply as
 * MBaseModel<CloudModel>. RxLife ties the request to this fragment's lifecycle and delivers the
 * result on the main thread.
 */
package com.rendarix.mone.fragment.file

import com.rxjava.rxlife.RxLife
import com.rendarix.mone.R
import com.rendarix.mone.ad.AdFragment
import com.rendarix.mone.entity.CloudModel
import com.rendarix.mone.entity.MBaseModel
import com.rendarix.mone.loginAndVip.UserManager
import com.rendarix.mone.loginAndVip.ui.VipActivity
import com.rendarix.mone.util.click.singleClick
import kotlinx.android.synthetic.main.frag_cloud.*
import rxhttp.wrapper.param.RxHttp
import rxhttp.wrapper.parse.SimpleParser

class CloudFragment : AdFragment() {
    override fun getLayoutId(): Int {
        return R.layout.frag_cloud
    }

    override fun initKotlinWidget() {
        tv_tip.isSelected=true
        to_more_cloud.singleClick {
            VipActivity.show(mContext)
        }
    }

    override fun init() {
        // The parent AdFragment's init runs first, before the request is sent.
        super.init()
        RxHttp.postForm("featureUse/getUserCount")
                .add("appid", "YOUR_APP_ID")
                .add("userId", UserManager.getInstance().userId)
                .add("type", "3")
                .asParser(object : SimpleParser<MBaseModel<CloudModel>>() {})
                .to(RxLife.toMain(this))
                .subscribe({
                    val data = it.data
                    // The response body can carry no data, so the counts are read only when it is
                    // present.
                    if(data!=null){
                        val haveNumber = data.haveNumber
                        val remainCount = data.remainCount
                    }
                }) {

                }

    }
}
