/*
 * Reports an asynchronous result: onSuccess with the value, or onFail with a message.
 */
package com.rendarix.mone.baidu;

public interface BaiduApiCallback<T> {
    void onSuccess(T t);
    void onFail(String errorMsg);
}
