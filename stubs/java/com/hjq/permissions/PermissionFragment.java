package com.hjq.permissions;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

// Stand-in for XXPermissions' PermissionFragment (not served): asks the platform for the permissions
// not yet granted (Activity.requestPermissions) and, on the next main-loop turn, reports the grant
// state the platform then holds (under Robolectric: the permissions the test granted) to the
// interceptor: denied ones (never when the activity would show no rationale for one of them), then
// granted ones, then the finish.
public final class PermissionFragment {
    private static final int REQUEST_CODE = 1024;

    private PermissionFragment() {
    }

    public static void launch(Activity activity, ArrayList<String> permissions, IPermissionInterceptor interceptor,
                              OnPermissionCallback callback) {
        List<String> asked = XXPermissions.getDenied(activity, permissions);
        activity.requestPermissions(asked.toArray(new String[0]), REQUEST_CODE);
        new Handler(Looper.getMainLooper()).post(() -> {
            List<String> granted = new ArrayList<>(permissions);
            List<String> denied = XXPermissions.getDenied(activity, permissions);
            granted.removeAll(denied);
            if (denied.isEmpty()) {
                interceptor.grantedPermissionRequest(activity, permissions, granted, true, callback);
            } else {
                boolean never = false;
                for (String permission : denied) {
                    never |= !activity.shouldShowRequestPermissionRationale(permission);
                }
                interceptor.deniedPermissionRequest(activity, permissions, denied, never, callback);
                if (!granted.isEmpty()) {
                    interceptor.grantedPermissionRequest(activity, permissions, granted, false, callback);
                }
            }
            interceptor.finishPermissionRequest(activity, permissions, false, callback);
        });
    }
}
