/*
 * Centered popup that plays an upload GIF and shows a fixed upload notice. It reuses the
 * dialog_progress layout of the download popup and differs only in the GIF and in the tv_notice
 * text set in onCreate.
 */
package com.rendarix.mone.view.dialog;

import android.content.Context;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.lxj.xpopup.core.CenterPopupView;
import com.rendarix.mone.R;

public class UpProgressView extends CenterPopupView {
    @BindView(R.id.progress_im)
    ImageView imageView;
    @BindView(R.id.tv_notice)
    TextView tv_notice;

    public UpProgressView(@NonNull Context context) {
        super(context);
    }

    @Override
    protected int getImplLayoutId() {
        return R.layout.dialog_progress;
    }


    @Override
    protected void onCreate() {
        super.onCreate();
        ButterKnife.bind(this);

        Glide.with(this)
                .asGif()
                .load(R.drawable.gif_up_loading)
                .into(imageView);

        // Replaces whatever text tv_notice has in the layout, each time the popup is created.
        tv_notice.setText("正在上传word文档，请稍后......");

    }



}
