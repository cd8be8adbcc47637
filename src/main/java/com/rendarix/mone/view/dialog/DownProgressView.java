/*
 * Centered popup that shows an animated download-progress GIF: the popup library inflates
 * dialog_progress, then onCreate binds the ImageView and has Glide play the GIF in it.
 */
package com.rendarix.mone.view.dialog;

import android.content.Context;
import android.widget.ImageView;

import androidx.annotation.NonNull;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.lxj.xpopup.core.CenterPopupView;
import com.rendarix.mone.R;

public class DownProgressView extends CenterPopupView {
    @BindView(R.id.progress_im)
    ImageView imageView;

    public DownProgressView(@NonNull Context context) {
        super(context);
    }

    @Override
    protected int getImplLayoutId() {
        return R.layout.dialog_progress;
    }


    @Override
    protected void onCreate() {
        super.onCreate();
        // Binding has to come before the Glide call, because imageView stays null until
        // ButterKnife fills it.
        ButterKnife.bind(this);

        Glide.with(this)
                .asGif()
                .load(R.drawable.gif_down_loading)
                .into(imageView);


    }


}
