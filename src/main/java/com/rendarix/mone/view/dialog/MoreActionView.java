/*
 * Bottom sheet of actions for one FileModel. onCreate shows the two phone-download rows only when
 * the model's status is "2" and its type is "word". Each tapped action is turned into a numeric
 * code for the caller's OnSelectCallBack, and then the sheet dismisses itself. The model is read
 * only in onCreate, and the callback may be null, in which case taps just close the sheet.
 */
package com.rendarix.mone.view.dialog;

import android.content.Context;
import android.view.View;

import androidx.annotation.NonNull;

import butterknife.ButterKnife;
import butterknife.OnClick;

import com.lxj.xpopup.core.BottomPopupView;
import com.rendarix.mone.R;
import com.rendarix.mone.entity.FileModel;

public class MoreActionView extends BottomPopupView {
    private FileModel model;
    private OnSelectCallBack onSelectCallBack;

    public MoreActionView(@NonNull Context context, FileModel model, OnSelectCallBack onSelectCallBack) {
        super(context);
        this.onSelectCallBack = onSelectCallBack;
        this.model = model;
    }

    @Override
    protected int getImplLayoutId() {
        return R.layout.dialog_more_action;
    }

    @Override
    protected void onCreate() {
        super.onCreate();
        ButterKnife.bind(this);
        // Every other combination hides both rows; for example, status "2" with type "pdf" hides
        // them just as any status other than "2" does. Because the literal is compared first, a
        // null status or type falls into the hidden branch.
        if ("2".equals(model.getStatus())) {
            if ("word".equals(model.getType())) {
                findViewById(R.id.ll_to_down_phone).setVisibility(VISIBLE);
                findViewById(R.id.l_word_to_phone).setVisibility(VISIBLE);

            } else {
                findViewById(R.id.ll_to_down_phone).setVisibility(GONE);
                findViewById(R.id.l_word_to_phone).setVisibility(GONE);
            }
        } else {
            findViewById(R.id.ll_to_down_phone).setVisibility(GONE);
            findViewById(R.id.l_word_to_phone).setVisibility(GONE);
        }
    }

    /**
     * Codes sent: sign 1, cloud 2, phone 3, share 4, down-to-phone 5, rename 6, delete 7. iv_close
     * matches no case and only dismisses.
     */
    @OnClick({R.id.iv_close, R.id.iv_to_phone, R.id.iv_to_sign, R.id.rl_to_share, R.id.iv_to_cloud,R.id.ll_to_down_phone, R.id.rl_to_rename, R.id.rl_to_delete})
    public void OnClick(View view) {
        switch (view.getId()) {
            case R.id.iv_to_sign:
                if (onSelectCallBack != null) {
                    onSelectCallBack.call(1);
                }
                break;
            case R.id.iv_to_cloud:
                if (onSelectCallBack != null) {
                    onSelectCallBack.call(2);
                }
                break;
            case R.id.iv_to_phone:
                if (onSelectCallBack != null) {
                    onSelectCallBack.call(3);
                }
                break;
            case R.id.rl_to_share:
                if (onSelectCallBack != null) {
                    onSelectCallBack.call(4);
                }
                break;
            case R.id.ll_to_down_phone:
                if (onSelectCallBack != null) {
                    onSelectCallBack.call(5);
                }
                break;
            case R.id.rl_to_rename:
                if (onSelectCallBack != null) {
                    onSelectCallBack.call(6);
                }
                break;
            case R.id.rl_to_delete:
                if (onSelectCallBack != null) {
                    onSelectCallBack.call(7);
                }
                break;
        }
        // Runs for every bound view, so the sheet closes once the callback has returned, whatever
        // the callback did.
        dismiss();
    }

    /**
     * Receives the action code chosen in OnClick.
     */
    public interface OnSelectCallBack {
        void call(int type);
    }
}
