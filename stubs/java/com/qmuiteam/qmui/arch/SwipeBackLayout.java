package com.qmuiteam.qmui.arch;

import android.content.Context;
import android.widget.FrameLayout;

// Stand-in for QMUI arch's SwipeBackLayout (not served): the frame that would carry the swipe-back
// gesture. This stand-in has no gesture (and QMUIActivity does not wrap content in it), so there is
// nothing for setEnableSwipeBack to turn off.
public class SwipeBackLayout extends FrameLayout {

    public SwipeBackLayout(Context context) {
        super(context);
    }

    public void setEnableSwipeBack(boolean enable) {
    }
}
