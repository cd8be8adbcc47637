/*
 * Initializes and starts the ad SDK and reports readiness to AdManager. init builds a config from
 * AdConfig's app id and the stored personalized-ad preference, calls TTAdSdk.init until one call
 * succeeds, then starts the SDK, or reports success at once if it is already ready. The
 * personalized-ad flag lives in the "ADNotice" shared preferences and is pushed to the SDK
 * whenever updateNotice changes it.
 */
package com.rendarix.mone.ad;

import android.content.Context;

import com.bytedance.sdk.openadsdk.TTAdConfig;
import com.bytedance.sdk.openadsdk.TTAdManager;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTCustomController;
import com.rendarix.mone.App;
import com.rendarix.mone.R;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 完成CSJ广告的初始化
 */

public class TTAdManagerHolder {

    /**
     * Set only when TTAdSdk.init returns true, so a failed init is retried on the next init call.
     */
    private static boolean mInit = false;

    /**
     * Requires both a successful init and a finished SDK start.
     */
    public static boolean isInitAndReady(){
        return mInit && TTAdSdk.isSdkReady();
    }

    public static TTAdManager get(){
        return TTAdSdk.getAdManager();
    }

    public static void init(TTAdSdk.Callback callback){
        doInit(callback);
    }

    // 穿山甲sdk的初始化操作
    private static void doInit(TTAdSdk.Callback callback){
        if (!mInit) {
            mInit = TTAdSdk.init(App.getContext(), buildConfig());
        }
        doStart(callback);
    }

    private static void doStart(final TTAdSdk.Callback initCallback){
        // When already ready, start is skipped and the callback fires synchronously.
        if (TTAdSdk.isSdkReady()) {
            if (initCallback != null) {
                initCallback.success();
            }
        } else {
            // Forwards the start result to the caller's callback, which may be null.
            TTAdSdk.start(new TTAdSdk.Callback() {
                @Override
                public void success() {
                    if (initCallback != null) {
                        initCallback.success();
                    }
                }

                @Override
                public void fail(int code, String message) {
                    if (initCallback != null) {
                        initCallback.fail(code, message);
                    }
                }
            });
        }
    }

    /**
     * The custom controller answers false to every query it overrides.
     */
    private static TTAdConfig buildConfig(){
        return new TTAdConfig.Builder()
                .appId(AdConfig.getAdAppId())
                .directDownloadNetworkType()
                .data(getData(getNoticeState()))
                .useTextureView(true) //使用TextureView控件播放视频,默认为SurfaceView,当有SurfaceView冲突的场景，可以使用TextureView
                .allowShowNotify(true) //是否允许sdk展示通知栏提示
                .debug(false) //测试阶段打开，可以通过日志排查问题
                .supportMultiProcess(false)//是否支持多进程，true支持
                .customController(new TTCustomController() {
                    @Override
                    public boolean alist() {
                        return false;
                    }

                    @Override
                    public boolean isCanUseWriteExternal() {
                        return false;
                    }

                    @Override
                    public boolean isCanUsePhoneState() {
                        return false;
                    }

                    @Override
                    public boolean isCanUseAndroidId() {
                        return false;
                    }
                })
                .build();
    }


    /**
     * Persisted first so a later buildConfig reads the new value; the pushed config carries only
     * the data field.
     */
    public static void updateNotice(boolean isOpen) {
        App.getContext().getSharedPreferences("ADNotice",Context.MODE_PRIVATE)
                .edit().putBoolean("isOpen",isOpen).apply();
        TTAdConfig config = new TTAdConfig.Builder()
                .data(getData(isOpen))
                .build();
        TTAdSdk.updateAdConfig(config);

    }

    /**
     * Returns true when the preference was never written.
     */
    public static boolean getNoticeState() {
        return App.getContext().getSharedPreferences("ADNotice",Context.MODE_PRIVATE)
                .getBoolean("isOpen",true);
    }

    /**
     * For true this yields [{"name":"personal_ads_type","value":"1"}]; for false the value is "0".
     */
    private static String getData(boolean isOpen){

        try {
            JSONArray data = new JSONArray();
            JSONObject personal_ads_type = new JSONObject();
            personal_ads_type.put("name", "personal_ads_type");
            personal_ads_type.put("value", isOpen ? "1" : "0");
            data.put(personal_ads_type);

            return data.toString();
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * True only for three channel values listed here; every other channel gives false.
     */
    public static Boolean opNoticeState() {
        String channel = App.getContext().getString(R.string.channel);
        return "vivo".equals(channel) || "xiaomi".equals(channel) || "baidu".equals(channel);
    }
}
