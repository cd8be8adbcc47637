// Stand-in for Huawei HMS Account's AccountAuthManager (not served). Silent sign-in always fails
// (status 2002, the user has not authorised yet). The sign-in intent has no screen behind it: it
// already carries a stand-in account in its extras, so delivering it back as the activity result
// makes parseAuthResultFromIntent succeed; a missing result fails with status 2012 (cancelled).
package com.huawei.hms.support.account;

import android.app.Activity;
import android.content.Intent;

import com.huawei.hmf.tasks.Task;
import com.huawei.hms.common.ApiException;
import com.huawei.hms.support.account.request.AccountAuthParams;
import com.huawei.hms.support.account.result.AuthAccount;
import com.huawei.hms.support.account.service.AccountAuthService;

public final class AccountAuthManager {
    private static final String EXTRA_DISPLAY_NAME = "stub.huawei.displayName";
    private static final String EXTRA_OPEN_ID = "stub.huawei.openId";

    private AccountAuthManager() {
    }

    public static AccountAuthService getService(Activity activity, AccountAuthParams params) {
        return new AccountAuthService() {
            @Override
            public Task<AuthAccount> silentSignIn() {
                return new Task<>(null, new ApiException(2002, "sign in auth required"));
            }

            @Override
            public Intent getSignInIntent() {
                return new Intent().putExtra(EXTRA_DISPLAY_NAME, "华为用户").putExtra(EXTRA_OPEN_ID, "stub-huawei-open-id");
            }
        };
    }

    public static Task<AuthAccount> parseAuthResultFromIntent(Intent data) {
        if (data == null || data.getStringExtra(EXTRA_OPEN_ID) == null) {
            return new Task<>(null, new ApiException(2012, "sign in cancelled"));
        }
        return new Task<>(new AuthAccount(data.getStringExtra(EXTRA_DISPLAY_NAME), data.getStringExtra(EXTRA_OPEN_ID)), null);
    }
}
