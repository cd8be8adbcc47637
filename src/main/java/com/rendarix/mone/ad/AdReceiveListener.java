/*
 * Reports an ad outcome as one int code, AD_ERROR or AD_SHOW.
 */
package com.rendarix.mone.ad;

// 广告回调
public interface AdReceiveListener {

    // 加载广告失败
    int AD_ERROR = 1;
    // 广告展示后关闭
    int AD_SHOW = 2;

    void onReceive(int type);
}
