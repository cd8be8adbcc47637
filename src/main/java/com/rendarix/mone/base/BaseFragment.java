/*
 * Fragment version of BaseActivity, built on QMUIFragment: onCreateView caches the activity and
 * context, inflates getLayoutId, binds ButterKnife to the root view and calls init before
 * returning it, and onViewCreated then calls initKotlinWidget once per instance. Result routing,
 * opt-in EventBus registration and single-tip handling work as in BaseActivity and reuse its
 * TIP_DURATION, with tip dialogs built from the cached mContext.
 */
package com.rendarix.mone.base;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;

import butterknife.ButterKnife;

import com.qmuiteam.qmui.arch.QMUIFragment;
import com.qmuiteam.qmui.widget.dialog.QMUITipDialog;

import org.greenrobot.eventbus.EventBus;

public abstract class BaseFragment extends QMUIFragment {

    protected Activity mActivity;
    public Context mContext;
    private QMUITipDialog mTipDialog;
    private final Runnable mDismissTip = this::dismissTip;

    /**
     * True until the first onViewCreated; it is never reset, so a later onViewCreated on the same
     * instance skips initKotlinWidget.
     */
    private boolean mIsFirst = true;
    protected final Handler mBaseHandler = new Handler(Looper.getMainLooper());

    @Override
    protected View onCreateView() {
        mActivity = getActivity();
        mContext = getContext();
        // Inflated without a parent, so the root is returned unattached to the caller of
        // onCreateView.
        View rootView = LayoutInflater.from(mActivity).inflate(getLayoutId(), null);
        ButterKnife.bind(this, rootView);
        // init runs after binding and before onViewCreated, so it always precedes
        // initKotlinWidget.
        init();
        return rootView;
    }

    @Override
    protected void onViewCreated(View view) {
        super.onViewCreated(view);
        if (mIsFirst) {
            initKotlinWidget();
            mIsFirst = false;
        }
    }

    protected abstract int getLayoutId();

    /**
     * Optional hook here, unlike BaseActivity, where init is abstract.
     */
    protected void init() {

    }

    protected void initKotlinWidget() {
    }

    /**
     * 从系统权限设置页返回
     */
    protected void turnSystemPermissionBack() {
        System.out.println("BaseFragment-turnSystemPermissionBack");
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 1025: 从系统权限设置页返回的请求码
        if (requestCode == 1025) {
            turnSystemPermissionBack();
        } else {
            // Code 1025 is handled above, so subclasses override doOnActivityResult for every
            // other result.
            doOnActivityResult(requestCode, resultCode, data);
        }
    }

    protected void doOnActivityResult(int requestCode, int resultCode, Intent data) {
        System.out.println("doOnActivityResult-requestCode=" + requestCode + ", resultCode=" + resultCode + ", data=" + data);
    }

    protected void registerEventBus() {
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    public void onDestroy() {
        // Unregisters only fragments that registered, so fragments that never called
        // registerEventBus are unaffected.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        super.onDestroy();
        // Closes an open tip and cancels its pending auto-dismiss timer.
        dismissTip();
    }

    protected void showLoadingTipC() {
        showLoadingTipC("");
    }

    protected void showLoadingTipC(String tipWord) {
        showLoadingTip(false, tipWord);
    }

    protected void showLoadingTip() {
        showLoadingTip(true, "");
    }

    /**
     * This is protected here, so subclasses may pass cancelAble directly; loading tips get no
     * auto-dismiss timer.
     */
    protected void showLoadingTip(boolean cancelAble, String tipWord) {
        dismissTip();
        // Uses the mContext set in onCreateView, so tips should be shown only after the view has
        // been created.
        mTipDialog = new QMUITipDialog.Builder(mContext).setIconType(QMUITipDialog.Builder.ICON_TYPE_LOADING).setTipWord(tipWord).create(cancelAble);
        mTipDialog.show();
    }

    protected void showErrorTip(String tipWord) {
        dismissTip();
        mTipDialog = new QMUITipDialog.Builder(mContext).setIconType(QMUITipDialog.Builder.ICON_TYPE_FAIL).setTipWord(tipWord).create();
        mTipDialog.show();
        // Closes after BaseActivity.TIP_DURATION (1000 ms) unless another tip is shown or dismissed
        // in that time.
        mBaseHandler.postDelayed(mDismissTip, BaseActivity.TIP_DURATION);
    }

    protected void showSuccessTip(String tipWord) {
        dismissTip();
        mTipDialog = new QMUITipDialog.Builder(mContext).setIconType(QMUITipDialog.Builder.ICON_TYPE_SUCCESS).setTipWord(tipWord).create();
        mTipDialog.show();
        mBaseHandler.postDelayed(mDismissTip, BaseActivity.TIP_DURATION);
    }

    public void showNormalTip(String tipWord) {
        dismissTip();
        mTipDialog = new QMUITipDialog.Builder(mContext).setIconType(QMUITipDialog.Builder.ICON_TYPE_INFO).setTipWord(tipWord).create();
        mTipDialog.show();
        mBaseHandler.postDelayed(mDismissTip, BaseActivity.TIP_DURATION);
    }

    public void dismissTip() {
        // Cancels first, so a timer posted for an earlier tip cannot close the one shown next.
        mBaseHandler.removeCallbacks(mDismissTip);
        if (null != mTipDialog && mTipDialog.isShowing()) {
            mTipDialog.dismiss();
        }
        mTipDialog = null;
    }
}
