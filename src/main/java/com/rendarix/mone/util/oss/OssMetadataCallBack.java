/*
 * Delivers object metadata from a head request, or a failure message.
 */
package com.rendarix.mone.util.oss;

import com.alibaba.sdk.android.oss.model.ObjectMetadata;

public interface OssMetadataCallBack {
    void onSuccess(ObjectMetadata metadata);
    void onFailure(String errorMsg);
}
