package com.rendarix.mone.util;

import android.app.Activity;

import com.zendarel.media.picker.utils.permission.MyPermissionsUtils;

/**
 * Asks for permissions through the app's permission flow; the callback runs only when all are
 * granted.
 */
public final class PermissionHelper {

    private PermissionHelper() {
    }

    public static void requestPermission(Activity activity, PermissionCallback callback, String... permissions) {
        MyPermissionsUtils.requestPermissionsTurn(activity, "用于保存图片到相册", new MyPermissionsUtils.HavePermissionListener() {
            @Override
            public void havePermission() {
                callback.onGranted();
            }

            @Override
            public void noPermission() {
            }
        }, permissions);
    }

    public interface PermissionCallback {
        void onGranted();
    }
}
