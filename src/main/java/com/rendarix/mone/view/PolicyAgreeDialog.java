/*
 * Shows a bottom-anchored dialog asking the user to agree to the policies. The close button only
 * dismisses it, two text links open PrivacyActivity rules, and the agree button dismisses it and
 * then notifies the PolicyAgreeListener. Each click handler returns early when
 * NoFastClickUtils.isFastClick() is true.
 */
package com.rendarix.mone.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;

import com.rendarix.mone.R;
import com.rendarix.mone.activity.PrivacyActivity;
import com.rendarix.mone.util.click.NoFastClickUtils;

/**
 * 协议弹框
 */
public class PolicyAgreeDialog extends Dialog {

    private final PolicyAgreeListener mListener;

    public PolicyAgreeDialog(Context context, PolicyAgreeListener listener) {
        super(context, R.style.CustomDialog);
        mListener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.login_dialog_policy_agree);
        initView();
    }

    private void initView() {
        findViewById(R.id.iv_dialog_close).setOnClickListener(v -> {
            if (NoFastClickUtils.isFastClick()) return;
            dismiss();
        });
        findViewById(R.id.tv_dialog_privacy).setOnClickListener(v -> {
            if (NoFastClickUtils.isFastClick()) return;
            // Rule type 0 is used for the privacy link and 1 for the user link, the same codes
            // PrivacyDialog passes from its spans.
            PrivacyActivity.showRule(getContext(), 0);
        });
        findViewById(R.id.tv_dialog_user).setOnClickListener(v -> {
            if (NoFastClickUtils.isFastClick()) return;
            PrivacyActivity.showRule(getContext(), 1);
        });
        findViewById(R.id.tv_dialog_agree).setOnClickListener(v -> {
            if (NoFastClickUtils.isFastClick()) return;
            // The dialog is dismissed before callAgree runs; with a null listener, the button just
            // closes it.
            dismiss();
            if (mListener != null) {
                mListener.callAgree();
            }
        });

        // The window is configured after setContentView: full width, content height, anchored to
        // the bottom, with the DialogAnimBottom animation.
        final Window window = getWindow();
        if (window != null) {
            window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
            window.setGravity(Gravity.BOTTOM);
            window.setWindowAnimations(R.style.DialogAnimBottom);
        }
    }

    public interface PolicyAgreeListener {
        void callAgree();
    }
}
