/*
 * Fragment counterpart of AdActivity: showVip runs the same ad, login and VIP routing from the
 * host activity, and fragmentAdClose fires when an ADCloseEvent arrives while
 * AdActivity.curVideoClass names this fragment's class. Sharing that one static with activities
 * means only the latest requester gets the callback.
 */
package com.rendarix.mone.ad;

import android.content.Intent;
import android.os.Bundle;

import com.rendarix.mone.base.BaseFragment;
import com.rendarix.mone.loginAndVip.UserManager;
import com.rendarix.mone.loginAndVip.ui.LoginIndexActivity;
import com.rendarix.mone.loginAndVip.ui.VipActivity;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public abstract class AdFragment extends BaseFragment {

    public void showVip() {
        if (AdConfig.isShowAd && !AdConfig.adDisable) {
            // Overwrites any pending marker set by an activity or another fragment.
            AdActivity.curVideoClass = getClass().getName();
            AdManager.getInstance()
                    .setActivity(getActivity())
                    .showVideoAd();
        } else {
            // 检查用户是否 登录/vip 以决定跳转到登录页/vip页
            if (!UserManager.getInstance().isLogin()) {
                LoginIndexActivity.show(getActivity());
            } else {
                if (UserManager.getInstance().isVip()) {
                    fragmentAdClose();
                } else {
                    Intent intent = new Intent(getActivity(), VipActivity.class);
                    startActivity(intent);
                }
            }
        }
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        registerEventBus();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void adClose(ADCloseEvent event) {
        if(this.getClass().getName().equals(AdActivity.curVideoClass)){
            // Cleared before the callback so other instances of the same class skip this event.
            AdActivity.curVideoClass = null;
            fragmentAdClose();
        }
    }

    /**
     * Runs after this fragment's ad flow closes, or at once for a VIP user when ads are off; the
     * default does nothing.
     */
    protected void fragmentAdClose() {

    }
}
