// Stand-in for NetEase Yidun quick login's QuickLoginTokenListener (not served): the answer to a
// one-pass login, with the Yidun token and the carrier access code that the one-click check takes.
package com.netease.nis.quicklogin.listener;

public interface QuickLoginTokenListener {
    void onGetTokenSuccess(String YDToken, String accessCode);

    void onGetTokenError(String YDToken, String msg);

    void onCancelGetToken();
}
