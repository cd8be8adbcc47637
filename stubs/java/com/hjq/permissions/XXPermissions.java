/*
 * Imitates the XXPermissions request builder, checking every grant through
 * ContextCompat.checkSelfPermission and handing the request to the interceptor.
 */
package com.hjq.permissions;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

// Stand-in for XXPermissions (not served): with(activity or fragment).permission(array)
// .interceptor(interceptor).request(callback). Grant checks go through the platform
// (ContextCompat.checkSelfPermission), so under Robolectric the permissions the test granted decide.
// A request whose permissions are all granted already goes straight to the interceptor's granted and
// finish steps; otherwise the interceptor launches it (PermissionFragment.launch).
public final class XXPermissions {
    private static final List<String> SPECIAL = Arrays.asList(Permission.MANAGE_EXTERNAL_STORAGE,
            "android.permission.REQUEST_INSTALL_PACKAGES", "android.permission.SYSTEM_ALERT_WINDOW",
            "android.permission.WRITE_SETTINGS", "android.permission.ACCESS_NOTIFICATION_POLICY",
            "android.permission.PACKAGE_USAGE_STATS", "android.permission.SCHEDULE_EXACT_ALARM");

    private final Activity activity;
    private final List<String> permissions = new ArrayList<>();
    private IPermissionInterceptor interceptor;

    private XXPermissions(Activity activity) {
        this.activity = activity;
    }

    public static XXPermissions with(Activity activity) {
        return new XXPermissions(activity);
    }

    public static XXPermissions with(Fragment fragment) {
        return new XXPermissions(fragment.requireActivity());
    }

    public XXPermissions permission(String[] permissions) {
        for (String permission : permissions) {
            if (!this.permissions.contains(permission)) {
                this.permissions.add(permission);
            }
        }
        return this;
    }

    public XXPermissions interceptor(IPermissionInterceptor interceptor) {
        this.interceptor = interceptor;
        return this;
    }

    /**
     * Unlike the library, which falls back to a default interceptor when none is set, this stub
     * needs interceptor() called before request().
     */
    public void request(OnPermissionCallback callback) {
        List<String> all = new ArrayList<>(permissions);
        if (getDenied(activity, all).isEmpty()) {
            interceptor.grantedPermissionRequest(activity, all, all, true, callback);
            interceptor.finishPermissionRequest(activity, all, true, callback);
        } else {
            interceptor.launchPermissionRequest(activity, all, callback);
        }
    }

    public static boolean isGranted(Context context, String permission) {
        // Special permissions such as MANAGE_EXTERNAL_STORAGE are checked here through
        // checkSelfPermission as well, while the library checks each of them with its own platform
        // call.
        return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }

    public static List<String> getDenied(Context context, List<String> permissions) {
        List<String> denied = new ArrayList<>();
        for (String permission : permissions) {
            if (!isGranted(context, permission)) {
                denied.add(permission);
            }
        }
        return denied;
    }

    /**
     * Whether the permission is granted on a settings page rather than in the request dialog.
     */
    public static boolean isSpecial(String permission) {
        return SPECIAL.contains(permission);
    }

    /**
     * Opens the app's settings page; when the activity resumes (the user came back), callback hears
     * whether all the permissions are granted now.
     */
    public static void startPermissionActivity(Activity activity, List<String> permissions, OnPermissionPageCallback callback) {
        Application application = activity.getApplication();
        application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityResumed(Activity resumed) {
                if (resumed == activity) {
                    application.unregisterActivityLifecycleCallbacks(this);
                    if (getDenied(activity, permissions).isEmpty()) {
                        callback.onGranted();
                    } else {
                        callback.onDenied();
                    }
                }
            }

            @Override
            public void onActivityDestroyed(Activity destroyed) {
                if (destroyed == activity) {
                    application.unregisterActivityLifecycleCallbacks(this);
                }
            }

            @Override
            public void onActivityCreated(Activity created, Bundle savedInstanceState) {
            }

            @Override
            public void onActivityStarted(Activity started) {
            }

            @Override
            public void onActivityPaused(Activity paused) {
            }

            @Override
            public void onActivityStopped(Activity stopped) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity saved, Bundle outState) {
            }
        });
        // Always opens the app details page, whereas the library opens a settings page chosen for
        // the given permissions.
        activity.startActivity(new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.fromParts("package", activity.getPackageName(), null)));
    }
}
