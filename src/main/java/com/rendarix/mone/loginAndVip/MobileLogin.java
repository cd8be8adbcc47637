package com.rendarix.mone.loginAndVip;

import android.content.Context;
import android.telephony.TelephonyManager;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.netease.nis.quicklogin.QuickLogin;
import com.netease.nis.quicklogin.listener.QuickLoginPreMobileListener;
import com.netease.nis.quicklogin.listener.QuickLoginTokenListener;
import com.rendarix.mone.App;
import com.rendarix.mone.loginAndVip.model.MobileLoginModel;

/**
 * One-tap login with the SIM's own number, over NetEase Yidun quick login: the number is
 * prefetched (masked) for display, then onePass hands out the token the server check needs.
 */
public class MobileLogin {

    private static MobileLogin sInstance;

    private final MutableLiveData<MobileLoginModel> mPrefetchLive = new MutableLiveData<>();
    private MobileLoginModel mMobileLoginModel;

    public static synchronized MobileLogin getInstance() {
        if (sInstance == null) {
            sInstance = new MobileLogin();
        }
        return sInstance;
    }

    /** Receives each prefetch result, successful or not. */
    public LiveData<MobileLoginModel> getPrefetchLive() {
        return mPrefetchLive;
    }

    /** The last prefetch result; null until one arrives and after clearScripCache. */
    public MobileLoginModel getMobileLoginModel() {
        return mMobileLoginModel;
    }

    /** Starts the SDK and prefetches the masked number; the result goes to prefetchLive. */
    public void initQuickLogin() {
        QuickLogin quickLogin = QuickLogin.getInstance();
        quickLogin.init(App.getContext(), LoginConfig.MobileBusinessId);
        quickLogin.prefetchMobileNumber(new QuickLoginPreMobileListener() {
            @Override
            public void onGetMobileNumberSuccess(String YDToken, String mobileNumber) {
                publish(YDToken, mobileNumber, "", true);
            }

            @Override
            public void onGetMobileNumberError(String YDToken, String msg) {
                publish(YDToken, "", msg, false);
            }
        });
    }

    private void publish(String token, String mobile, String msg, boolean success) {
        MobileLoginModel model = new MobileLoginModel();
        model.setToken(token == null ? "" : token);
        model.setMobile(mobile == null ? "" : mobile);
        model.setMsg(msg == null ? "" : msg);
        model.setPrefetchResult(success);
        mMobileLoginModel = model;
        mPrefetchLive.postValue(model);
    }

    /** Which carrier authenticates the number, from the SIM's operator code (MCC+MNC). */
    public String mobileAuthentication() {
        TelephonyManager telephony = (TelephonyManager) App.getContext().getSystemService(Context.TELEPHONY_SERVICE);
        String operator = telephony == null ? "" : telephony.getSimOperator();
        switch (operator == null ? "" : operator) {
            case "46001":
            case "46006":
            case "46009":
                return "中国联通提供认证服务";
            case "46003":
            case "46005":
            case "46011":
                return "中国电信提供认证服务";
            default:
                return "中国移动提供认证服务";
        }
    }

    /** Opens the SDK's confirmation page; the listener receives the token or the failure. */
    public void onePass(QuickLoginTokenListener listener) {
        QuickLogin.getInstance().onePass(listener);
    }

    /** Closes the SDK's confirmation page. */
    public void quitActivity() {
        QuickLogin.getInstance().quitActivity();
    }

    /** Drops the prefetched number, so the next initQuickLogin fetches afresh. */
    public void clearScripCache() {
        QuickLogin.getInstance().clearScripCache(App.getContext());
        mMobileLoginModel = null;
    }
}
