/*
 * Base for QMUI screens that fixes the start-up order: onCreate sets the status-bar text colour,
 * plays the enter animation, runs setContentViewBefore, sets the layout from getContentViewId,
 * binds ButterKnife views and only then calls init. Activity results with request code 1025 go to
 * turnSystemPermissionBack, and every other code goes to doOnActivityResult. At most one tip
 * dialog is tracked: every show method dismisses the current one first, and error, success and
 * info tips close after TIP_DURATION through a main-looper handler. EventBus registration is
 * opt-in via registerEventBus and is undone in onDestroy.
 */
package com.rendarix.mone.base;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Parcelable;

import butterknife.ButterKnife;

import com.qmuiteam.qmui.arch.QMUIActivity;
import com.qmuiteam.qmui.util.QMUIStatusBarHelper;
import com.qmuiteam.qmui.widget.dialog.QMUITipDialog;
import com.rendarix.mone.R;

import java.io.Serializable;

import org.greenrobot.eventbus.EventBus;

public abstract class BaseActivity extends QMUIActivity {

    /**
     * Milliseconds an error, success or info tip stays up before it is dismissed automatically;
     * BaseFragment uses the same value.
     */
    public static final int TIP_DURATION = 1000;
    public Context mContext;
    protected BaseActivity mActivity;
    protected final Handler mBaseHandler = new Handler(Looper.getMainLooper());
    private QMUITipDialog mTipDialog;
    /**
     * One Runnable is kept in a field so that removeCallbacks in dismissTip cancels the exact
     * timer the show methods post; a fresh method reference on each call would not match.
     */
    private final Runnable mDismissTip = this::dismissTip;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With the default of true, light mode gives dark status-bar text; subclasses return false
        // for light text.
        if (isStatusTextBlack()) {
            QMUIStatusBarHelper.setStatusBarLightMode(this);
        } else {
            QMUIStatusBarHelper.setStatusBarDarkMode(this);
        }
        mContext = this;
        mActivity = this;
        overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
        // Hook for work that must precede setContentView, such as requesting window features; the
        // default does nothing.
        setContentViewBefore();
        setContentView(getContentViewId());
        ButterKnife.bind(this);
        // Runs after ButterKnife.bind, so a subclass's init can use its bound views.
        init();
    }

    /**
     * 将状态栏中的字体改为黑色
     */
    protected boolean isStatusTextBlack() {
        return true;
    }

    protected void setContentViewBefore() {

    }

    protected abstract int getContentViewId();

    protected abstract void init();

    /**
     * 从系统权限设置返回
     */
    protected void turnSystemPermissionBack() {
        System.out.println("BaseActivity-turnSystemPermissionBack");
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 1025: 从系统权限设置页返回的请求码
        if (requestCode == 1025) {
            turnSystemPermissionBack();
        } else {
            // Code 1025 never reaches here, so subclasses override doOnActivityResult rather than
            // onActivityResult.
            doOnActivityResult(requestCode, resultCode, data);
        }
    }

    protected void doOnActivityResult(int requestCode, int resultCode, Intent data) {
        System.out.println("doOnActivityResult-requestCode=" + requestCode + ", resultCode=" + resultCode + ", data=" + data);
    }

    protected void registerEventBus() {
        // The isRegistered check makes a second call a no-op, since EventBus throws when the same
        // subscriber registers twice.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    protected void onDestroy() {
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        super.onDestroy();
        // Also cancels any pending auto-dismiss timer, so it cannot fire after the activity is
        // destroyed.
        dismissTip();
    }

    /**
     * 过渡动画
     */
    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(R.anim.back_enter, R.anim.back_exit);
    }

    /**
     * The caller's assignment chooses T; if the stored object has another type, a
     * ClassCastException is thrown at the call site.
     */
    protected <T extends Parcelable> T getParcelableExtra(String key) {
        return getParcelableExtra(getIntent(), key);
    }

    protected <T extends Parcelable> T getParcelableExtra(Intent intent, String key) {
        if (intent == null) {
            return null;
        }
        return intent.getParcelableExtra(key);
    }

    protected Serializable getSerializableExtra(String key) {
        return getSerializableExtra(getIntent(), key);
    }

    protected Serializable getSerializableExtra(Intent intent, String key) {
        if (intent == null) {
            return null;
        }
        return intent.getSerializableExtra(key);
    }

    /**
     * The C variants create a loading tip that cannot be cancelled (cancelAble false), while the
     * showLoadingTip variants create a cancelable one.
     */
    protected void showLoadingTipC() {
        showLoadingTipC("");
    }

    public void showLoadingTipC(String tipWord) {
        showLoadingTip(false, tipWord);
    }

    protected void showLoadingTip() {
        showLoadingTip(true, "");
    }

    protected void showLoadingTip(String tipWord) {
        showLoadingTip(true, tipWord);
    }

    private void showLoadingTip(boolean cancelAble, String tipWord) {
        dismissTip();
        // Loading tips get no timer: they stay until dismissTip runs or, when cancelable, until
        // the user cancels them.
        mTipDialog = new QMUITipDialog.Builder(this).setIconType(QMUITipDialog.Builder.ICON_TYPE_LOADING).setTipWord(tipWord).create(cancelAble);
        mTipDialog.show();
    }

    public void showErrorTip(String tipWord) {
        dismissTip();
        mTipDialog = new QMUITipDialog.Builder(this).setIconType(QMUITipDialog.Builder.ICON_TYPE_FAIL).setTipWord(tipWord).create();
        mTipDialog.show();
        // Showing or dismissing another tip within those 1000 ms cancels this timer.
        mBaseHandler.postDelayed(mDismissTip, TIP_DURATION);
    }

    protected void showSuccessTip(String tipWord) {
        dismissTip();
        mTipDialog = new QMUITipDialog.Builder(this).setIconType(QMUITipDialog.Builder.ICON_TYPE_SUCCESS).setTipWord(tipWord).create();
        mTipDialog.show();
        mBaseHandler.postDelayed(mDismissTip, TIP_DURATION);
    }

    public void showNormalTip(String tipWord) {
        dismissTip();
        mTipDialog = new QMUITipDialog.Builder(this).setIconType(QMUITipDialog.Builder.ICON_TYPE_INFO).setTipWord(tipWord).create();
        mTipDialog.show();
        mBaseHandler.postDelayed(mDismissTip, TIP_DURATION);
    }

    /**
     * Works when no tip is showing, always clears the reference and cancels a pending timer.
     */
    public void dismissTip() {
        mBaseHandler.removeCallbacks(mDismissTip);
        if (null != mTipDialog && mTipDialog.isShowing()) {
            mTipDialog.dismiss();
        }
        mTipDialog = null;
    }
}
