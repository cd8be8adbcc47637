/*
 * Passes each intent that starts or re-enters this activity to the SDK's handleIntent, which calls
 * onReq or onResp. Both callbacks finish the activity. An intent the SDK cannot handle finishes it
 * at once.
 */
package com.rendarix.mone.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.rendarix.mone.loginAndVip.LoginConfig;
import com.rendarix.mone.loginAndVip.WechatLogin;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * The screen WeChat returns to (its SDK requires this name, <package>.wxapi.WXEntryActivity):
 * passes the sign-in response to WechatLogin and closes at once.
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

    private IWXAPI mApi;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mApi = WXAPIFactory.createWXAPI(this, LoginConfig.WeChatAppId, false);
        if (!mApi.handleIntent(getIntent(), this)) {
            finish();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent keeps getIntent in step with the newest delivery.
        setIntent(intent);
        if (!mApi.handleIntent(intent, this)) {
            finish();
        }
    }

    @Override
    public void onReq(BaseReq req) {
        // Incoming requests are not served; the activity only closes.
        finish();
    }

    @Override
    public void onResp(BaseResp resp) {
        // The response is handed to the login code before finishing, because this screen shows
        // nothing of its own.
        WechatLogin.onResp(resp);
        finish();
    }
}
