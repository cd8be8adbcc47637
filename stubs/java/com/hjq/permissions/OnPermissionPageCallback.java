package com.hjq.permissions;

// Stand-in for XXPermissions' OnPermissionPageCallback (not served): the answer on return from the
// app's settings page.
public interface OnPermissionPageCallback {

    void onGranted();

    void onDenied();
}
