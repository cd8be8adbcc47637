package com.rendarix.mone.loginAndVip;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.rendarix.mone.App;
import com.rendarix.mone.R;
import com.rendarix.mone.loginAndVip.model.User;
import com.rendarix.mone.loginAndVip.model.UserConfigModel;
import com.rendarix.mone.loginAndVip.model.UserEvent;
import com.rendarix.mone.loginAndVip.model.UserRefreshEvent;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;

import org.greenrobot.eventbus.EventBus;

import rxhttp.wrapper.param.RxHttp;

/**
 * The signed-in user. It is kept as JSON in SharedPreferences, so a login survives restarts.
 * Every change posts a UserEvent; a refresh from the server posts UserRefreshEvent when it ends.
 */
public class UserManager {

    private static final String PREFS_NAME = "UserManager";
    private static final String KEY_USER = "user";

    private static UserManager sInstance;

    private final SharedPreferences mPreferences;
    private final Gson mGson = new Gson();
    private User mUser;

    private UserManager() {
        mPreferences = App.getContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        String json = mPreferences.getString(KEY_USER, null);
        if (json != null) {
            mUser = mGson.fromJson(json, User.class);
        }
    }

    public static synchronized UserManager getInstance() {
        if (sInstance == null) {
            sInstance = new UserManager();
        }
        return sInstance;
    }

    public boolean isLogin() {
        return mUser != null;
    }

    /** The server marks members with isVip 1. */
    public boolean isVip() {
        return mUser != null && mUser.isVip == 1;
    }

    /** Null when nobody is signed in. */
    public User getUser() {
        return mUser;
    }

    /** The user's id, which also names the user's folder in cloud storage; "" when signed out. */
    public String getUserId() {
        return mUser == null || mUser.id == null ? "" : mUser.id;
    }

    /** The nickname, or the account name when there is none. */
    public String getName() {
        if (mUser == null) {
            return "";
        }
        return TextUtils.isEmpty(mUser.nickName) ? mUser.username : mUser.nickName;
    }

    /** The label of the user's membership type, such as "永久会员". */
    public String getUserVip() {
        return mUser == null ? "" : VipConfig.getVipLableByValue(mUser.vipType);
    }

    /** Stores the user (its password field holds the MD5 sent at login) and announces it. */
    public void saveUser(User user) {
        mUser = user;
        mPreferences.edit().putString(KEY_USER, mGson.toJson(user)).apply();
        EventBus.getDefault().post(new UserEvent());
    }

    public void logOut() {
        mUser = null;
        mPreferences.edit().remove(KEY_USER).apply();
        EventBus.getDefault().post(new UserEvent());
    }

    /**
     * Fetches the user again, for instance after a payment, by logging in once more with the
     * stored account and password MD5. A success saves the fresh user (posting UserEvent); either
     * way UserRefreshEvent follows.
     */
    public void initUser() {
        final User user = mUser;
        if (user == null) {
            EventBus.getDefault().post(new UserRefreshEvent());
            return;
        }
        RxHttp.postForm("api/dologin").add("appid", "YOUR_APP_ID")
                .add("username", user.username)
                .add("pwd", user.password)
                .add("loginType", user.loginType)
                .add("appname", App.getContext().getString(R.string.app_name))
                .add("packageName", App.getContext().getPackageName())
                .asClass(UserConfigModel.class)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(model -> {
                    if (model.getCode() == 200 && model.getObj() != null) {
                        User fresh = model.getObj();
                        fresh.password = user.password;
                        saveUser(fresh);
                    }
                    EventBus.getDefault().post(new UserRefreshEvent());
                }, error -> EventBus.getDefault().post(new UserRefreshEvent()));
    }
}
