/*
 * Full-screen chooser with three options: tapping option_one, option_two or option_three passes 1,
 * 2 or 3 to the caller's OnSelectCallBack. Every tap, including on the close icon and the rl_root
 * background, dismisses the popup.
 */
package com.rendarix.mone.view.dialog;

import android.content.Context;
import android.view.View;

import androidx.annotation.NonNull;

import butterknife.ButterKnife;
import butterknife.OnClick;

import com.lxj.xpopup.impl.FullScreenPopupView;
import com.rendarix.mone.R;

public class UpLoadSelectView extends FullScreenPopupView {
    private OnSelectCallBack onSelectCallBack;

    public UpLoadSelectView(@NonNull Context context, OnSelectCallBack onSelectCallBack) {
        super(context);
        this.onSelectCallBack = onSelectCallBack;
    }

    @Override
    protected int getImplLayoutId() {
        return R.layout.dialog_file_select;
    }

    @Override
    protected void onCreate() {
        super.onCreate();
        ButterKnife.bind(this);
    }


    @OnClick({R.id.iv_close_select_file, R.id.option_two, R.id.option_one, R.id.option_three, R.id.rl_root})
    public void OnClick(View view) {
        // Codes follow the option number rather than the order of the cases, and the callback is
        // skipped when it is null.
        switch (view.getId()) {
            case R.id.option_two:
                if (onSelectCallBack != null) {
                    onSelectCallBack.call(2);
                }
                break;
            case R.id.option_three:
                if (onSelectCallBack != null) {
                    onSelectCallBack.call(3);
                }
                break;
            case R.id.option_one:
                if (onSelectCallBack != null) {
                    onSelectCallBack.call(1);
                }
                break;
            // iv_close_select_file and rl_root land here and only close the popup.
            default:
                dismiss();
                break;
        }
        dismiss();
    }

    /**
     * Receives the chosen option code, 1 to 3.
     */
    public interface OnSelectCallBack {
        void call(int type);
    }
}
