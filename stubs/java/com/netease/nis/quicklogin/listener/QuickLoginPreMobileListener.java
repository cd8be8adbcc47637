// Stand-in for NetEase Yidun quick login's QuickLoginPreMobileListener (not served): the answer to a
// number prefetch, with the masked number of this phone.
package com.netease.nis.quicklogin.listener;

public interface QuickLoginPreMobileListener {
    void onGetMobileNumberSuccess(String YDToken, String mobileNumber);

    void onGetMobileNumberError(String YDToken, String msg);
}
