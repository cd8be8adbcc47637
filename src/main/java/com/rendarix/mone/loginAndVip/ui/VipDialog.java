/*
 * Gates VIP features: showVipDialog calls the listener's isVip right away for a VIP user, and
 * otherwise shows a dialog that cannot be cancelled. Its buy button opens VipActivity when the
 * user is logged in, or the login screen when not, then dismisses the dialog; the close button
 * only dismisses it. Both buttons ignore taps that NoFastClickUtils reports as too fast.
 */
package com.rendarix.mone.loginAndVip.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.rendarix.mone.R;
import com.rendarix.mone.loginAndVip.UserManager;
import com.rendarix.mone.util.click.NoFastClickUtils;

public class VipDialog extends Dialog {

    public VipDialog(Context context) {
        super(context, R.style.CustomDialog);
    }
    public static void showVipDialog(Context context,VipDialogListener listener){
        if (UserManager.getInstance().isVip()) {
            listener.isVip();
        } else {
            VipDialog vipDialog = new VipDialog(context);
            vipDialog.show();
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.login_dialog_vip);
        // Both calls are needed so that neither an outside touch nor the back key closes the
        // dialog; within this class only the two buttons dismiss it.
        setCanceledOnTouchOutside(false);
        setCancelable(false);
        initEvent();
    }

    private void initEvent() {
        findViewById(R.id.buy).setOnClickListener(view -> {
            if (NoFastClickUtils.isFastClick()) {
                return;
            }
            if (UserManager.getInstance().isLogin()) {
                getContext().startActivity(new Intent(getContext(), VipActivity.class));
            } else {
                LoginIndexActivity.show(getContext());
            }
            dismiss();
        });
        findViewById(R.id.close).setOnClickListener(view -> {
            if (NoFastClickUtils.isFastClick()) {
                return;
            }
            this.dismiss();
        });
    }
}
