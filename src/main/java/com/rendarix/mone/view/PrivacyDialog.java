/*
 * Shows a privacy consent dialog that cannot be cancelled, until the user accepts it. showPrivacy
 * reads the LuckyPrivacy preferences and shows the dialog when the stored version is not 3.0.0 or
 * the first-run flag is still set. Accepting writes both values so later checks skip the dialog,
 * while declining stores nothing. The message text is built in show, once the layout exists, with
 * coloured clickable ranges that open PrivacyActivity rules.
 */
package com.rendarix.mone.view;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.qmuiteam.qmui.alpha.QMUIAlphaImageButton;
import com.rendarix.mone.R;
import com.rendarix.mone.activity.PrivacyActivity;
import com.rendarix.mone.util.click.NoFastClickUtils;

public class PrivacyDialog extends Dialog {

    private TextView mNegtiveBtn;
    private QMUIAlphaImageButton mPositiveBtn;
    private TextView mMessageText;
    private final OnClickBottomListener onClickBottomListener;

    public PrivacyDialog(Context context, OnClickBottomListener onClickBottomListener) {
        super(context, R.style.CustomDialog);
        this.onClickBottomListener = onClickBottomListener;
    }

    /**
     * 需要时显示隐私弹框，返回是否显示
     */
    public static boolean showPrivacy(Context context, OnClickBottomListener onClickBottomListener) {
        boolean show;
        SharedPreferences sharedPreferences = context.getSharedPreferences("LuckyPrivacy", Context.MODE_PRIVATE);
        // The defaults of 1.0 and true make a fresh install show the dialog. The 3.0.0 compared
        // here must equal the value written on acceptance, or the dialog would show every time.
        String version = sharedPreferences.getString("version", "1.0");
        boolean isFirst = sharedPreferences.getBoolean("first", true);
        show = !version.equals("3.0.0") || isFirst;
        if (show) {
            PrivacyDialog privacy = new PrivacyDialog(context, onClickBottomListener);
            privacy.show();
        }
        return show;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_privacy);
        // With outside taps and back both disabled, only the two buttons close the dialog.
        setCanceledOnTouchOutside(false);
        setCancelable(false);
        initView();
        initEvent();
    }

    private void initEvent() {
        mPositiveBtn.setOnClickListener(v -> {
            if (NoFastClickUtils.isFastClick()) {
                return;
            }
            // The values are saved with apply() before the callback runs. The disk write finishes
            // asynchronously, but in-memory reads of these preferences see the new values at once.
            getContext().getSharedPreferences("LuckyPrivacy", Context.MODE_PRIVATE)
                    .edit()
                    .putBoolean("first", false)
                    .putString("version", "3.0.0")
                    .apply();
            onClickBottomListener.onPositiveClick();
            dismiss();
        });

        mNegtiveBtn.setOnClickListener(v -> {
            if (NoFastClickUtils.isFastClick()) {
                return;
            }
            // Declining records nothing, so the next showPrivacy call shows the dialog again.
            onClickBottomListener.onNegtiveClick();
            dismiss();
        });
    }

    private void refreshView() {
        SpannableStringBuilder builder = new SpannableStringBuilder();
        builder.append("(1)《隐私政策》中我们如何收集和使用您的个人信息。\n(2)《隐私政策》中我们如何共享、转让、公开披露您的个人信息。\n用户协议和隐私政策说明：\n阅读完整的《用户协议》和《隐私政策》了解详情信息内容。");
        // 隐私政策
        builder.setSpan(getClickSpan(0), 4, 8, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        builder.setSpan(getClickSpan(0), 31, 35, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        // 用户协议和隐私政策
        builder.setSpan(getClickSpan(1), 78, 82, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        builder.setSpan(getClickSpan(0), 85, 89, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        // 链接颜色
        builder.setSpan(getColorSpan(), 4, 8, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        builder.setSpan(getColorSpan(), 31, 35, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        builder.setSpan(getColorSpan(), 78, 82, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        builder.setSpan(getColorSpan(), 85, 89, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        // LinkMovementMethod is needed for taps on the ClickableSpans to reach onClick.
        mMessageText.setMovementMethod(LinkMovementMethod.getInstance());
        mMessageText.setText(builder);
    }

    private ClickableSpan getClickSpan(final int type) {
        return new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                PrivacyActivity.showRule(getContext(), type);
            }

            // Left empty so the default link styling, the link colour and underline, is not
            // applied; the colour comes from the ForegroundColorSpan instead.
            @Override
            public void updateDrawState(@NonNull TextPaint ds) {

            }
        };
    }

    private ForegroundColorSpan getColorSpan() {
        return new ForegroundColorSpan(Color.parseColor("#6295FF"));
    }

    @Override
    public void show() {
        super.show();
        // Runs after super.show(), which calls onCreate on the first show and so binds
        // mMessageText; before that, the field is null.
        refreshView();
    }

    private void initView() {
        mNegtiveBtn = findViewById(R.id.negtive);
        mPositiveBtn = findViewById(R.id.positive);
        mMessageText = findViewById(R.id.message);
    }


    public interface OnClickBottomListener {
        void onPositiveClick();

        void onNegtiveClick();
    }
}
