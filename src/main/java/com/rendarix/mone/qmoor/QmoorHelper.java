/*
 * Wraps a customer-service chat SDK as a lazily created singleton, whose constructor sets the
 * KfStartHelper request base and a custom image loader. initSdk first sends user and device
 * details as extra parameters, then starts the chat with the access ID and the user's name and id
 * from UserManager. getUnReadCount asks the service for the unread count only when a user is
 * logged in.
 */
package com.rendarix.mone.qmoor;

import android.os.Build;

import com.m7.imkfsdk.KfStartHelper;
import com.moor.imkf.IMChatManager;
import com.moor.imkf.requesturl.RequestUrl;
import com.rendarix.mone.App;
import com.rendarix.mone.R;
import com.rendarix.mone.loginAndVip.UserManager;
import com.rendarix.mone.loginAndVip.model.User;

import org.json.JSONException;
import org.json.JSONObject;

public class QmoorHelper {
    private final String accessId = "YOUR_QMOOR_ACCESS_ID";

    /**
     * Holder is loaded only on the first getInstance call, so the single instance is created
     * lazily and once, with class initialisation keeping that thread-safe.
     */
    private static class Holder {
        private static final QmoorHelper INSTANCE = new QmoorHelper();
    }

    private KfStartHelper mHelper;

    public static QmoorHelper getInstance() {
        return Holder.INSTANCE;
    }

    private QmoorHelper() {
        initKfHelper();
    }

    private void initKfHelper() {
        this.mHelper = KfStartHelper.getInstance();

        RequestUrl.setRequestBasic(RequestUrl.TENCENT_REQUEST);

        //自定义图片加载
        mHelper.setImageLoader(new GlideImageLoader());
    }

    public void initSdk() {
        // setOtherParams reads UserManager.getUser() and its fields, so a user object must exist
        // before initSdk is called.
        setOtherParams();
        mHelper.initSdkChat(accessId, UserManager.getInstance().getName(), UserManager.getInstance().getUserId());
    }

    public void getUnReadCount(IMChatManager.HttpUnReadListen listen) {
        if (!UserManager.getInstance().isLogin()) {
            // A logged-out caller gets no callback at all; the listener is never invoked.
            return;
        }
        IMChatManager.getInstance().getMsgUnReadCountFromService(accessId, UserManager.getInstance().getName(), UserManager.getInstance().getUserId(), listen);
    }

    private void setOtherParams() {

        try {
            User user = UserManager.getInstance().getUser();
            JSONObject params = new JSONObject();
            params.put("包名", "com.rendarix.mone");
            params.put("App版本", "v3.0.0");
            params.put("App名称", App.getContext().getString(R.string.app_name));
            params.put("公司", App.getContext().getString(R.string.companyname));
            params.put("渠道", App.getContext().getString(R.string.channel));

            params.put("手机型号", Build.MODEL);
            params.put("手机类型", Build.BRAND);
            params.put("手机系统版本", Build.VERSION.RELEASE);
            params.put("AndroidSDK", Build.VERSION.SDK_INT);

            params.put("用户ID", user.id);
            params.put("用户名", user.username);
            params.put("用户昵称", user.nickName);
            params.put("会员用户", UserManager.getInstance().isVip() ? "是" : "不是");

            params.put("用户登录方式", getLoginType(user.loginType));

            IMChatManager.getInstance().setUserOtherParams("", params, false, null);
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * Maps loginType codes "1" to "6" to the labels listed on User.loginType; any other string
     * gives the unknown label.
     */
    private String getLoginType(String type) {
        switch (type) {
            case "1":
                return "账号登录";
            case "2":
                return "微信登录";
            case "3":
                return "QQ登录";
            case "4":
                return "华为账号登录";
            case "5":
                return "手机号登录";
            case "6":
                return "验证码登录";
            default:
                return "未知";
        }
    }
}
