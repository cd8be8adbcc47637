// Stand-in for Huawei HMS Account's AccountAuthParams (not served): what a sign-in asks for; the
// stand-in only knows the default request.
package com.huawei.hms.support.account.request;

public class AccountAuthParams {
    public static final AccountAuthParams DEFAULT_AUTH_REQUEST_PARAM = new AccountAuthParams();

    AccountAuthParams() {
    }
}
