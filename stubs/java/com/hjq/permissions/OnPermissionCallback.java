package com.hjq.permissions;

import java.util.List;

// Stand-in for XXPermissions' OnPermissionCallback (not served): all tells whether every requested
// permission was granted; never, whether a denial is permanent.
public interface OnPermissionCallback {

    void onGranted(List<String> permissions, boolean all);

    default void onDenied(List<String> permissions, boolean never) {
    }
}
