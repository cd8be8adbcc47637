package com.rendarix.mone.loginAndVip.ui;

/**
 * Callback that VipDialog.showVipDialog invokes when the current user is already VIP.
 */
public interface VipDialogListener {
    void isVip();
}
