/*
 * Controls how a permission request is shown and how its results reach the caller's callback.
 * launchPermissionRequest starts the request at once and shows an explanatory popup after a short
 * delay when the screen is in portrait and no special permission blocks it. Otherwise it first
 * shows a modal dialog that the user must confirm. A permanent denial opens a dialog that leads to
 * the system settings, and it repeats until settings report a grant or the user cancels.
 * mRequestFlag, set at launch and cleared in finishPermissionRequest, keeps the delayed popup from
 * appearing after the request has ended.
 */
package com.zendarel.media.picker.utils.permission

import android.annotation.SuppressLint
import android.app.Activity
import android.content.res.Configuration
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.PopupWindow
import android.widget.TextView
import android.widget.Toast
import com.zendarel.media.picker.R
import com.hjq.permissions.IPermissionInterceptor
import com.hjq.permissions.OnPermissionCallback
import com.hjq.permissions.OnPermissionPageCallback
import com.hjq.permissions.Permission
import com.hjq.permissions.PermissionFragment
import com.hjq.permissions.XXPermissions
import com.qmuiteam.qmui.widget.dialog.QMUIDialog

/**
 * 权限拦截
 */
class PermissionInterceptor constructor(private val mTitle: String, private val mContent: String) : IPermissionInterceptor {
    /**
     * Built on first show and reused afterwards, so every access checks isInitialized first.
     */
    private lateinit var mPermissionPopup: PopupWindow
    /**
     * True between launch and finish; the delayed popup runnable reads it.
     */
    private var mRequestFlag = false
    /**
     * Bound to the main looper so the popup is always shown on the UI thread.
     */
    private val mHandler: Handler = Handler(Looper.getMainLooper())

    override fun launchPermissionRequest(activity: Activity, allPermissions: MutableList<String>, callback: OnPermissionCallback?) {
        mRequestFlag = true
        // Captured before any prompt and used only if the user cancels the explanation dialog.
        val denied = XXPermissions.getDenied(activity, allPermissions)
        val decorView = activity.window.decorView as ViewGroup
        val portrait = activity.resources.configuration.orientation == Configuration.ORIENTATION_PORTRAIT
        // Landscape always takes the dialog path.
        var usePopup = portrait
        for (permission in allPermissions) {
            if (XXPermissions.isSpecial(permission)) {
                val granted = XXPermissions.isGranted(activity, permission)
                if (!granted) {
                    // Below Android 11 (R), MANAGE_EXTERNAL_STORAGE alone does not force the
                    // dialog. For example, on API 29 in portrait with only that permission
                    // ungranted, usePopup stays true.
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R && TextUtils.equals(Permission.MANAGE_EXTERNAL_STORAGE, permission)) {
                        continue
                    }
                    usePopup = false
                    // The first ungranted special permission settles it; the rest need no check.
                    break
                }
            }
        }
        if (usePopup) {
            // 执行普通权限请求
            PermissionFragment.launch(activity, ArrayList(allPermissions), this, callback)

            // 延迟显示弹窗
            mHandler.postDelayed(Runnable {
                // 验证 Activity 是否有效
                if (!mRequestFlag) {
                    return@Runnable
                }
                // A finishing or destroyed activity cannot host the popup window.
                if (activity.isFinishing || activity.isDestroyed) {
                    return@Runnable
                }
                // Runs 300 ms after the request starts, so the popup is skipped if the request
                // finished sooner.
                showPopupWindow(activity, decorView)
            }, 300)
        } else {
            // 使用对话框解释权限用途
            QMUIDialog.MessageDialogBuilder(activity).setCancelable(false).setTitle(mTitle)
                    .setMessage(mContent).addAction("取消") { dialog, index ->
                        dialog.dismiss()
                        // Cancelling reports the precomputed denied list with never=false and
                        // never launches the request.
                        callback?.onDenied(denied, false)
                    }.addAction("授权") { dialog, index ->
                        dialog.dismiss()
                        // 执行特殊权限请求
                        PermissionFragment.launch(activity, ArrayList(allPermissions), this@PermissionInterceptor, callback)
                    }.show()
        }
    }

    @SuppressLint("WrongConstant")
    override fun grantedPermissionRequest(activity: Activity, allPermissions: MutableList<String>, grantedPermissions: MutableList<String>, all: Boolean, callback: OnPermissionCallback?) {
        // Without a callback, the grant result is dropped.
        if (callback == null) {
            return
        }
        callback.onGranted(grantedPermissions, all)
    }

    @SuppressLint("WrongConstant")
    override fun deniedPermissionRequest(activity: Activity, allPermissions: MutableList<String>, deniedPermissions: MutableList<String>, never: Boolean, callback: OnPermissionCallback?) {
        // The caller hears the denial before any settings dialog opens. If the user later grants
        // access in settings, onGranted may follow this onDenied.
        callback?.onDenied(deniedPermissions, never)
        if (never) {
            // 如果权限被永久拒绝就去提示用户开启
            showPermissionSettingDialog(activity, allPermissions, deniedPermissions, callback)
            return
        }

        // A non-permanent denial only shows a toast and offers no retry.
        Toast.makeText(activity, "获取权限失败！", Toast.LENGTH_SHORT).show()
    }

    override fun finishPermissionRequest(activity: Activity, allPermissions: MutableList<String>, skipRequest: Boolean, callback: OnPermissionCallback?) {
        // Clearing the flag stops a still-pending delayed runnable from showing the popup.
        mRequestFlag = false
        dismissPopupWindow()
    }

    private fun showPopupWindow(activity: Activity, decorView: ViewGroup) {
        // Only the first show inflates the layout; later shows just rewrite the two texts.
        if (!::mPermissionPopup.isInitialized) {
            @SuppressLint("InflateParams") val contentView: View = LayoutInflater.from(activity).inflate(R.layout.media_picker_popup_permission_description, decorView, false)
            mPermissionPopup = PopupWindow(activity)
            mPermissionPopup.setContentView(contentView)
            mPermissionPopup.width = WindowManager.LayoutParams.MATCH_PARENT
            mPermissionPopup.height = ViewGroup.LayoutParams.WRAP_CONTENT
            mPermissionPopup.animationStyle = android.R.style.Animation_Dialog
            mPermissionPopup.isTouchable = true
            mPermissionPopup.isOutsideTouchable = true
            mPermissionPopup.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        }
        val titleView: TextView = mPermissionPopup.contentView.findViewById(R.id.mediaPicker_permission_title)
        titleView.text = mTitle
        val contentView: TextView = mPermissionPopup.contentView.findViewById(R.id.mediaPicker_permission_content)
        contentView.text = mContent
        // Anchored to the top of the decor view, at full width and content height.
        mPermissionPopup.showAtLocation(decorView, Gravity.TOP, 0, 0)
    }

    private fun dismissPopupWindow() {
        if (!::mPermissionPopup.isInitialized) {
            return
        }
        // Dismiss only when the popup is showing.
        if (!mPermissionPopup.isShowing) {
            return
        }
        mPermissionPopup.dismiss()
    }

    /**
     * 显示授权对话框
     */
    internal fun showPermissionSettingDialog(activity: Activity?, allPermissions: List<String>, deniedPermissions: List<String>, callback: OnPermissionCallback?) {
        // This also ends the repeat loop once the activity is gone.
        if (activity == null || activity.isFinishing || activity.isDestroyed) {
            return
        }
        QMUIDialog.MessageDialogBuilder(activity).setCancelable(false).setTitle("授权提醒")
                .setMessage("获取权限失败或已被禁止，请手动授予权限")
                .addAction("取消") { dialog, index ->
                    dialog.dismiss()
                }
                .addAction("前往授权") { dialog, index ->
                    dialog.dismiss()
                    // 跳转到应用权限界面
                    XXPermissions.startPermissionActivity(activity, deniedPermissions, object: OnPermissionPageCallback {
                        override fun onGranted() {
                            // Reports the full requested list with allGranted true, not only the
                            // previously denied permissions.
                            callback?.onGranted(allPermissions, true)
                        }

                        override fun onDenied() {
                            // 仍有未授予的权限，再次提示
                            val permissions = XXPermissions.getDenied(activity, allPermissions)
                            showPermissionSettingDialog(activity, allPermissions, permissions, callback)
                        }
                    })
                }.show()
    }
}
