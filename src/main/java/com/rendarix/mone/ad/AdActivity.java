/*
 * Base for activities that gate an action behind the ad or VIP flow and may show a bottom banner.
 * showVip either hands off to AdManager, first recording this class name in the shared
 * curVideoClass, or, with ads off, routes to the login page, the VIP page, or straight to
 * adCloseCallBack for VIP users. When an ADCloseEvent arrives, only a subscriber whose class name
 * equals curVideoClass clears it and runs adCloseCallBack. On creation, a view with id bannerView,
 * if the layout has one, gets a banner no more often than WatchVideoDelay allows.
 */
package com.rendarix.mone.ad;

import android.content.Intent;
import android.os.Bundle;
import android.view.ViewGroup;

import com.rendarix.mone.R;
import com.rendarix.mone.base.BaseActivity;
import com.rendarix.mone.loginAndVip.UserManager;
import com.rendarix.mone.loginAndVip.ui.LoginIndexActivity;
import com.rendarix.mone.loginAndVip.ui.VipActivity;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 需要使用广告的Activity
 */

public abstract class AdActivity extends BaseActivity {


    public static long lastWatchVideo;
    /**
     * Shared by every subclass: 2*60*1000 = 120000 ms, so a banner requested 90 s after the last
     * one is skipped.
     */
    public static long WatchVideoDelay = 2*60*1000L; // 两次展示banner广告之间的最小间隔
    public static String curVideoClass; // 记录正在看广告的类名
    public static long lastShowBanner;

    public void showVip() {
        if (AdConfig.isShowAd && !AdConfig.adDisable) {
            // Recorded before the request so adClose can tell which class started the flow.
            curVideoClass = getClass().getName();
            AdManager.getInstance()
                    .setActivity(mActivity)
                    .showVideoAd();
        } else {
            // 检查用户是否 登录/vip 以决定跳转到登录页/vip页
            if (!UserManager.getInstance().isLogin()) {
                LoginIndexActivity.show(this);
            } else {
                if (UserManager.getInstance().isVip()) {
                    adCloseCallBack();
                } else {
                    Intent intent = new Intent(mActivity, VipActivity.class);
                    mActivity.startActivity(intent);
                }
            }
        }
    }


    /**
     * Runs after this class's ad flow closes or at once for a VIP user when ads are off; the
     * default does nothing.
     */
    protected void adCloseCallBack() {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        registerEventBus();

        // banner广告容器
        ViewGroup root = findViewById(R.id.bannerView);

        if(root != null)
            showSecondPageAd(root);

    }

    protected void showSecondPageAd(ViewGroup root){
        if(!AdConfig.isShowAd || AdConfig.adDisable){
            return;
        }
        // With isHuawei() true and vacation equal to VACATION_OFF_WORK_NOBANNERAD, no banner is
        // requested.
        boolean adEvaluating = AdConfig.isHuawei() && AdConfig.vacation == AdConfig.VACATION_OFF_WORK_NOBANNERAD;
        if (!adEvaluating && System.currentTimeMillis() - lastShowBanner >= WatchVideoDelay) {
            // Stamped before loading, so a failed load still starts a new interval.
            lastShowBanner = System.currentTimeMillis();
            AdManager.getInstance().setActivity(this).showBannerBottom(root);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void adClose(ADCloseEvent event) {
        if(this.getClass().getName().equals(curVideoClass)){
            // Cleared first, so another instance of the same class receiving this event no longer
            // matches.
            curVideoClass = null;
            adCloseCallBack();
        }
    }

}
