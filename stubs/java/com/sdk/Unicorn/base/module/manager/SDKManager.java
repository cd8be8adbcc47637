// Stand-in for the China Unicom carrier SDK's SDKManager bundled in NetEase quick login (not served):
// releaseConnect drops the carrier connection; the stand-in holds none.
package com.sdk.Unicorn.base.module.manager;

import android.content.Context;

public class SDKManager {
    public static void releaseConnect(Context context) {
    }
}
