/*
 * Wraps XXPermissions requests from an Activity or a Fragment in the same way. Each overload
 * attaches a PermissionInterceptor built from the permissions' names and the stated objective,
 * then sends the result to an optional HavePermissionListener. The listener's havePermission runs
 * only when every requested permission is granted. Its noPermission has an empty default, so
 * callers can ignore denial.
 */
package com.zendarel.media.picker.utils.permission

import android.app.Activity
import androidx.fragment.app.Fragment
import com.hjq.permissions.OnPermissionCallback
import com.hjq.permissions.XXPermissions

object MyPermissionsUtils {

    @JvmStatic
    fun requestPermissionsTurn(activity: Activity, permissionObjective: String, listener: HavePermissionListener?, vararg permissions: String) {
        // The string built from the permission list becomes the interceptor's title, and
        // permissionObjective becomes its message text.
        XXPermissions.with(activity).permission(permissions).interceptor(
            PermissionInterceptor(PermissionNameConvert.getPermissionString(permissions.toMutableList()), permissionObjective)
        ).request(callback(listener))
    }

    @JvmStatic
    fun requestPermissionsTurn(fragment: Fragment, permissionObjective: String, listener: HavePermissionListener?, vararg permissions: String) {
        XXPermissions.with(fragment).permission(permissions).interceptor(
            PermissionInterceptor(PermissionNameConvert.getPermissionString(permissions.toMutableList()), permissionObjective)
        ).request(callback(listener))
    }

    private fun callback(listener: HavePermissionListener?) = object : OnPermissionCallback {
        override fun onGranted(permissions: MutableList<String>, allGranted: Boolean) {
            // A partial grant (allGranted false) calls neither listener method here. With a null
            // listener, nothing is reported at all.
            if (allGranted) {
                listener?.havePermission()
            }
        }

        // A denial, a cancelled explanation or a partial grant arrives here, not in onGranted.
        override fun onDenied(permissions: MutableList<String>, never: Boolean) {
            listener?.noPermission()
        }
    }

    interface HavePermissionListener {
        fun havePermission()

        /**
         * The empty default lets implementers override only havePermission.
         */
        fun noPermission() {

        }
    }
}
