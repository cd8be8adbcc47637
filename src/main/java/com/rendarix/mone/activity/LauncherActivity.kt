package com.rendarix.mone.activity

import com.orhanobut.hawk.Hawk
import com.rendarix.mone.R
import com.rendarix.mone.activity.launch.Launch2Activity
import com.rendarix.mone.ad.AdConfig
import com.rendarix.mone.ad.TTAdManagerHolder
import com.rendarix.mone.base.BaseActivity

/**
 * Opened by StartActivity once the user has agreed to the privacy terms: starts the ad SDK,
 * which may only run after consent, then shows the guide on the first launch ("havesplash" not
 * yet stored) or the home screen afterwards, and closes.
 */
class LauncherActivity : BaseActivity() {

    override fun getContentViewId() = R.layout.activity_start

    override fun init() {
        if (AdConfig.isShowAd && !AdConfig.adDisable) {
            TTAdManagerHolder.init(null)
        }
        if (Hawk.get("havesplash", false)) {
            MainActivity.show(this)
        } else {
            Launch2Activity.show(this)
        }
        finish()
    }
}
