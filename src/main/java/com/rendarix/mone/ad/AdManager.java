/*
 * Drives the ad library for bottom banners and full-screen video, and runs the VIP dialog flow
 * that ends in an ADCloseEvent. getInstance returns a lazily built instance held only weakly, so
 * it can be collected and rebuilt, and creates the TTAdNative loader once TTAdManagerHolder
 * reports the SDK ready. Callers set the host Activity with the fluent setActivity before each
 * show call, because a rebuilt instance starts with none. Results reach callers either as an
 * ADCloseEvent on the default EventBus or through an AdReceiveListener.
 */
package com.rendarix.mone.ad;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.DislikeInfo;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTFullScreenVideoAd;
import com.bytedance.sdk.openadsdk.TTNativeExpressAd;
import com.rendarix.mone.App;
import com.rendarix.mone.loginAndVip.UserManager;
import com.rendarix.mone.loginAndVip.ui.LoginIndexActivity;
import com.rendarix.mone.loginAndVip.ui.VipActivity;
import com.rendarix.mone.loginAndVip.ui.VipDialog;

import java.lang.ref.WeakReference;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * 广告管理工具类
 * <p>
 * 在使用时，需要先通过`setActivity`设置当前Activity
 */

public class AdManager {

    /**
     * Only a weak reference is kept, so the instance lives while some caller holds it and
     * getInstance makes a new one afterwards.
     */
    private static WeakReference<AdManager> mAdManager = new WeakReference<>(null);
    private final String TAG = AdConfig.AD_LOG_TAG;
    private Activity mActivity = null;

    private TTAdNative mTTAdNative = null;

    /**
     * If the SDK isn't ready yet the loader stays null and getInstance retries later.
     */
    private AdManager() {
        if (TTAdManagerHolder.isInitAndReady()) {
            mTTAdNative = TTAdManagerHolder.get().createAdNative(App.getContext());
        }
    }

    public AdManager setActivity(Activity activity) {
        mActivity = activity;

        return this;
    }

    public static AdManager getInstance() {
        AdManager adManager = mAdManager.get();

        if (adManager == null) {
            adManager = new AdManager();
            mAdManager = new WeakReference<>(adManager);
        }

        // Covers an instance created before SDK start finished.
        if (adManager.mTTAdNative == null && TTAdManagerHolder.isInitAndReady()) {
            adManager.mTTAdNative = TTAdManagerHolder.get().createAdNative(App.getContext());
        }

        return adManager;
    }

    public void showBannerBottom(final ViewGroup container) {
        if (!AdConfig.isShowAd || AdConfig.adDisable) {
            return;
        }

        // With no loader, banners are skipped silently.
        if (mTTAdNative == null) {
            return;
        }

        if (mActivity == null || mActivity.isFinishing())
            return;
        // Width comes in dp; at a 0.15 ratio a 360 dp screen asks for a 54 dp tall banner.
        float expressWidth = UIUtils.getScreenWidthDp(mActivity);
        float expressHeight = (float) (expressWidth * 0.15);
        //设置广告参数
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(AdConfig.getBannerCodeId())
                .setSupportDeepLink(true)   //设置是否支持DeepLink
                .setAdCount(3)  //请求广告数量为1-3条
                .setExpressViewAcceptedSize(expressWidth, expressHeight)//期望模板广告view的size,单位dp
                .build();

        mTTAdNative.loadBannerExpressAd(adSlot, new TTAdNative.NativeExpressAdListener() {

            @Override
            public void onError(int code, String message) {
                Log.d(TAG, "showBannerBottom code==" + code + ", message = " + message);
            }

            @Override
            public void onNativeExpressAdLoad(List<TTNativeExpressAd> list) {

                // Up to three ads are requested but only the first is used.
                if (list.get(0) == null) {
                    return;
                }

                TTNativeExpressAd ad = list.get(0);
                //设置轮播间隔时间为15秒
                ad.setSlideIntervalTime(15 * 1000);
                ad.setExpressInteractionListener(new TTNativeExpressAd.ExpressAdInteractionListener() {

                    @Override
                    public void onAdClicked(View view, int type) {

                    }

                    @Override
                    public void onAdShow(View view, int type) {

                    }

                    @Override
                    public void onRenderSuccess(View view, float width, float height) {
                        // Clears the container first so repeated loads replace rather than stack
                        // banners.
                        if (container != null) {
                            container.removeAllViews();
                            container.addView(view);
                        }
                    }

                    @Override
                    public void onRenderFail(View view, String msg, int code) {

                    }
                });

                DislikeInfo dislikeInfo = ad.getDislikeInfo();
                // A dislike dialog is attached only when the ad offers filter words and the
                // activity is still alive; choosing a word empties the container.
                if (dislikeInfo != null && dislikeInfo.getFilterWords() != null && !dislikeInfo.getFilterWords().isEmpty()
                        && mActivity != null && !mActivity.isFinishing()) {
                    DislikeDialog dialog = new DislikeDialog(mActivity, dislikeInfo);
                    dialog.setOnDislikeItemClick(word -> container.removeAllViews());
                    ad.setDislikeDialog(dialog);
                }
                ad.render();
            }
        });
    }



    /**
     * Does nothing without a live activity. With ads enabled it opens VipDialog with adClose as
     * its callback; with isShowAd on but adDisable set it sends users to login or the VIP page;
     * with isShowAd off it posts ADCloseEvent at once.
     */
    public void showVideoAd() {
        if (mActivity == null || mActivity.isFinishing())
            return;

        if (!AdConfig.isShowAd || AdConfig.adDisable) {
            if (AdConfig.isShowAd) {
                if (!UserManager.getInstance().isLogin()) {
                    LoginIndexActivity.show(mActivity);
                } else {
                    Intent intent = new Intent(mActivity, VipActivity.class);
                    mActivity.startActivity(intent);
                }
            } else {
                adClose();
            }
            return;
        }

        VipDialog.showVipDialog(mActivity, this::adClose);
    }

    private void adClose(){
        // AdActivity and AdFragment subscribers match this against curVideoClass.
        EventBus.getDefault().post(new ADCloseEvent());
    }


    /**
     * Loads a full-screen video from the dialog placement and reports AD_ERROR when there is no
     * loader or loading fails, AD_SHOW once the ad is closed. The listener is called without a
     * null check, and mActivity hosts the ad, so setActivity must come first.
     */
    public void viewingAdReceiveCoupons(final AdReceiveListener listener) {
        if (mTTAdNative == null) {
            listener.onReceive(AdReceiveListener.AD_ERROR);
            return;
        }

        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(AdConfig.getDialogCodeId())
                .setExpressViewAcceptedSize(500, 500)
                .setSupportDeepLink(true)
                .setOrientation(1) // 竖屏
                .build();

        mTTAdNative.loadFullScreenVideoAd(adSlot, new TTAdNative.FullScreenVideoAdListener() {
            @Override
            public void onError(int code, String message) {
                Log.i(AdConfig.AD_LOG_TAG, "插屏广告，" +code + " : " + message);
                listener.onReceive(AdReceiveListener.AD_ERROR);
            }

            @Override
            public void onFullScreenVideoAdLoad(TTFullScreenVideoAd ttFullScreenVideoAd) {
                ttFullScreenVideoAd.setFullScreenVideoAdInteractionListener(
                        new TTFullScreenVideoAd.FullScreenVideoAdInteractionListener() {


                            @Override
                            public void onAdShow() {
                                Log.d(AdConfig.AD_LOG_TAG, "Callback --> " + "插屏广告" + " show");
                            }

                            @Override
                            public void onAdVideoBarClick() {
                                Log.d(AdConfig.AD_LOG_TAG, "Callback --> " + "插屏广告" + " bar click");
                            }

                            @Override
                            public void onAdClose() {
                                Log.d(AdConfig.AD_LOG_TAG, "Callback --> " + "插屏广告" + " close");
                                listener.onReceive(AdReceiveListener.AD_SHOW);
                            }

                            @Override
                            public void onVideoComplete() {
                                Log.d(AdConfig.AD_LOG_TAG, "Callback --> " + "插屏广告" + " complete");
                            }

                            @Override
                            public void onSkippedVideo() {
                                Log.d(AdConfig.AD_LOG_TAG, "Callback --> " + "插屏广告" + " skipped");
                            }
                        });
                // Shown as soon as it loads, on whatever activity was set last.
                ttFullScreenVideoAd.showFullScreenVideoAd(mActivity);
            }

            @Override
            public void onFullScreenVideoCached() {
            }

            @Override
            public void onFullScreenVideoCached(TTFullScreenVideoAd ttFullScreenVideoAd){
            }
        });
    }

}
