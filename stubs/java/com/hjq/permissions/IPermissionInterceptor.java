package com.hjq.permissions;

import android.app.Activity;

import java.util.List;

// Stand-in for XXPermissions' IPermissionInterceptor (not served): the steps of a request, which the
// app's interceptor implements. launchPermissionRequest starts the request (normally through
// PermissionFragment.launch); the result comes to grantedPermissionRequest and
// deniedPermissionRequest, then finishPermissionRequest (skipRequest when everything was granted
// already and nothing was asked).
public interface IPermissionInterceptor {

    void launchPermissionRequest(Activity activity, List<String> allPermissions, OnPermissionCallback callback);

    void grantedPermissionRequest(Activity activity, List<String> allPermissions, List<String> grantedPermissions,
                                  boolean all, OnPermissionCallback callback);

    void deniedPermissionRequest(Activity activity, List<String> allPermissions, List<String> deniedPermissions,
                                 boolean never, OnPermissionCallback callback);

    void finishPermissionRequest(Activity activity, List<String> allPermissions, boolean skipRequest,
                                 OnPermissionCallback callback);
}
