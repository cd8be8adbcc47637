package com.lxj.xpopup.core;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.Window;
import android.widget.FrameLayout;

// Stand-in for XPopup's BasePopupView (not served): a popup is a view shown in a Dialog. The first
// show() inflates getImplLayoutId() into the view, then calls onCreate() (so a subclass's fields,
// set after super(context), are in place and its views can be bound there); dismiss() closes it.
public abstract class BasePopupView extends FrameLayout {
    private final int gravity;
    private final int width;
    private final int height;
    private Dialog dialog;

    /**
     * gravity, width and height place the popup in the window.
     */
    protected BasePopupView(Context context, int gravity, int width, int height) {
        super(context);
        this.gravity = gravity;
        this.width = width;
        this.height = height;
    }

    protected abstract int getImplLayoutId();

    protected void onCreate() {
    }

    public BasePopupView show() {
        if (dialog == null) {
            LayoutInflater.from(getContext()).inflate(getImplLayoutId(), this, true);
            dialog = new Dialog(getContext());
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(this);
            Window window = dialog.getWindow();
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            window.setGravity(gravity);
            window.setLayout(width, height);
            onCreate();
        }
        dialog.show();
        return this;
    }

    public void dismiss() {
        if (dialog != null) {
            dialog.dismiss();
        }
    }
}
