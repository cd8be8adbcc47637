/*
 * Holds the global ad switches and ad placement ids as mutable statics read by AdActivity,
 * AdFragment, AdManager and TTAdManagerHolder. isShowAd and adDisable together gate the ad paths,
 * and vacation with the VACATION_* states tunes which ads appear. The ids are picked per channel
 * while the class loads, by checking the app's channel string resource, and can be replaced
 * through the setters.
 */
package com.rendarix.mone.ad;

import com.rendarix.mone.App;
import com.rendarix.mone.R;

public class AdConfig {


    public static final String AD_LOG_TAG = "广告TAG";

    /**
     * 广告配置状态
     */
    public static final int VACATION_WORKING = 0;
    public static final int VACATION_OFF_WORK = 1;
    public static final int VACATION_HOLIDAY = 2;


    public static final int VACATION_OFF_WORK_NOSPLASHAD = 3;
    public static final int VACATION_OFF_WORK_NOPOPAD = 4;
    public static final int VACATION_OFF_WORK_NOBANNERAD = 5;// 华为渠道下不展示banner广告

    /**
     * 是否开启广告，不开启时，不向穿山甲请求
     */
    public static boolean isShowAd = true;
    /**
     * Separate from isShowAd: ads show only when isShowAd is true and this is false.
     */
    public static boolean adDisable = false;

    public static boolean isShowSplashAd = true;

    /**
     * AdActivity compares this with VACATION_OFF_WORK_NOBANNERAD to suppress banners.
     */
    public static int vacation = VACATION_OFF_WORK;




    /**
     * 穿山甲参数（华为渠道与其他渠道分别配置）
     */
    private static String AD_APP_ID = isHuawei()?"YOUR_HUAWEI_AD_APP_ID" : "YOUR_AD_APP_ID"; // 应用ID
    private static String SplashCodeId = isHuawei()?"YOUR_HUAWEI_SPLASH_CODE_ID" : "YOUR_SPLASH_CODE_ID"; // 开屏id
    private static String VideoCodeId = isHuawei()?"YOUR_HUAWEI_VIDEO_CODE_ID" : "YOUR_VIDEO_CODE_ID"; // 激励视频id
    private static String DialogCodeId = isHuawei()?"YOUR_HUAWEI_DIALOG_CODE_ID" : "YOUR_DIALOG_CODE_ID"; // 弹窗（插屏）id
    private static String BannerCodeId = isHuawei()?"YOUR_HUAWEI_BANNER_CODE_ID" : "YOUR_BANNER_CODE_ID";  // banner位id


    public static String getAdAppId() {
        return AD_APP_ID;
    }

    public static String getSplashCodeId() {
        return SplashCodeId;
    }

    public static String getVideoCodeId() {
        return VideoCodeId;
    }

    public static String getDialogCodeId() {
        return DialogCodeId;
    }

    public static String getBannerCodeId() {
        return BannerCodeId;
    }



    /**
     * The app id only reaches the SDK while TTAdManagerHolder builds its config, which stops once
     * init succeeds, so set it before then.
     */
    public static void setAdAppId(String adAppId) {
        AD_APP_ID = adAppId;
    }

    public static void setSplashCodeId(String splashCodeId) {
        SplashCodeId = splashCodeId;
    }

    public static void setVideoCodeId(String videoCodeId) {
        VideoCodeId = videoCodeId;
    }

    public static void setDialogCodeId(String dialogCodeId) {
        DialogCodeId = dialogCodeId;
    }

    public static void setBannerCodeId(String bannerCodeId) {
        BannerCodeId = bannerCodeId;
    }

    /**
     * The id fields call this during class initialization, so App.getContext() must be available
     * before AdConfig is first touched.
     */
    public static boolean isHuawei(){
        return "huawei".equals(App.getContext().getString(R.string.channel));
    }

}
