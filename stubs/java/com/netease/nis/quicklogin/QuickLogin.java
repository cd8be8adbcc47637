// Stand-in for NetEase Yidun quick login's QuickLogin (not served). There is no carrier and no
// authorisation screen: "this phone's number" is a setting of the stand-in (setPhoneNumber, default
// 13800000000; empty means no number can be had). A prefetch answers the masked number; a one-pass
// issues a random Yidun token and access code, both bound to the number in an in-memory registry,
// which the stand-in server's one-click check reads through phoneForToken. Listeners are answered
// at once, on the calling thread.
package com.netease.nis.quicklogin;

import android.content.Context;

import com.netease.nis.quicklogin.listener.QuickLoginPreMobileListener;
import com.netease.nis.quicklogin.listener.QuickLoginTokenListener;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class QuickLogin {
    private static final QuickLogin INSTANCE = new QuickLogin();
    private static final Map<String, String> PHONE_BY_TOKEN = new ConcurrentHashMap<>();
    private static volatile String phoneNumber = "13800000000";

    private String businessId;
    /** The Yidun token of the last prefetch, used again by onePass until clearScripCache. */
    private String prefetchToken;

    public static QuickLogin getInstance() {
        return INSTANCE;
    }

    /** Stand-in only: the number this phone has; null or empty makes prefetch and one-pass fail. */
    public static void setPhoneNumber(String phone) {
        phoneNumber = phone;
    }

    /** Stand-in only: the number a one-pass token or access code was issued for, or null. */
    public static String phoneForToken(String token) {
        return token == null ? null : PHONE_BY_TOKEN.get(token);
    }

    public void init(Context context, String businessId) {
        this.businessId = businessId;
    }

    public void prefetchMobileNumber(QuickLoginPreMobileListener listener) {
        prefetchToken = newToken();
        String error = error();
        if (error != null) {
            listener.onGetMobileNumberError(prefetchToken, error);
        } else {
            String phone = phoneNumber;
            listener.onGetMobileNumberSuccess(prefetchToken, phone.length() > 7 ? phone.substring(0, 3) + "****" + phone.substring(7) : phone);
        }
    }

    public void onePass(QuickLoginTokenListener listener) {
        String token = prefetchToken != null ? prefetchToken : newToken();
        String error = error();
        if (error != null) {
            listener.onGetTokenError(token, error);
            return;
        }
        String accessCode = newToken();
        PHONE_BY_TOKEN.put(token, phoneNumber);
        PHONE_BY_TOKEN.put(accessCode, phoneNumber);
        listener.onGetTokenSuccess(token, accessCode);
    }

    /** Closes the authorisation screen; the stand-in has none. */
    public void quitActivity() {
    }

    public void clearScripCache(Context context) {
        prefetchToken = null;
    }

    private String error() {
        if (businessId == null || businessId.isEmpty()) return "businessId 未设置";
        String phone = phoneNumber;
        return phone == null || phone.isEmpty() ? "未获取到本机号码" : null;
    }

    private static String newToken() {
        return UUID.randomUUID().toString().replace("-", "");
    }
}
