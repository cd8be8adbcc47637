// Stand-in for Pangle (CSJ) TTCustomController (not served): the privacy switches an app overrides;
// the defaults allow, as in the SDK.
package com.bytedance.sdk.openadsdk;

public abstract class TTCustomController {
    public boolean alist() {
        return true;
    }

    public boolean isCanUseWriteExternal() {
        return true;
    }

    public boolean isCanUsePhoneState() {
        return true;
    }

    public boolean isCanUseAndroidId() {
        return true;
    }
}
