package com.rendarix.mone.loginAndVip;

import android.content.Context;

import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * WeChat sign-in: asks WeChat for an authorisation code (scope snsapi_userinfo). WeChat answers
 * through WXEntryActivity, which hands the response back here for the waiting callback.
 */
public class WechatLogin {

    private static WechatLogin sInstance;

    private final IWXAPI mApi;
    private WechatLoginResultCallBack mCallBack;

    private WechatLogin(Context context, String appId) {
        mApi = WXAPIFactory.createWXAPI(context.getApplicationContext(), appId, false);
        mApi.registerApp(appId);
    }

    public static void init(Context context, String appId) {
        if (sInstance == null) {
            sInstance = new WechatLogin(context, appId);
        }
    }

    public static WechatLogin getInstance() {
        return sInstance;
    }

    /** Opens WeChat's authorisation page; if WeChat cannot be reached the callback gets onError. */
    public void wechatLogin(WechatLoginResultCallBack callBack) {
        mCallBack = callBack;
        SendAuth.Req req = new SendAuth.Req();
        req.scope = "snsapi_userinfo";
        req.state = "login_" + System.currentTimeMillis();
        if (!mApi.sendReq(req)) {
            mCallBack = null;
            callBack.onError();
        }
    }

    /** Called by WXEntryActivity with WeChat's answer; the callback is used once. */
    public static void onResp(BaseResp resp) {
        if (sInstance == null || sInstance.mCallBack == null || !(resp instanceof SendAuth.Resp)) {
            return;
        }
        WechatLoginResultCallBack callBack = sInstance.mCallBack;
        sInstance.mCallBack = null;
        if (resp.errCode == BaseResp.ErrCode.ERR_OK) {
            callBack.onSuccess(((SendAuth.Resp) resp).code);
        } else if (resp.errCode == BaseResp.ErrCode.ERR_USER_CANCEL) {
            callBack.onCancel();
        } else {
            callBack.onError();
        }
    }

    public interface WechatLoginResultCallBack {
        void onSuccess(String code);

        void onError();

        void onCancel();
    }
}
