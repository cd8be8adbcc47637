/*
 * Reports an asynchronous storage operation's outcome: success, or a failure message.
 */
package com.rendarix.mone.util.oss;

public interface OssCallBack {
    void onSuccess();
    void onFailure(String errorMsg);
}
