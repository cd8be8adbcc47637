package com.rendarix.mone;

import android.view.View;
import android.widget.FrameLayout;

import butterknife.Unbinder;
import butterknife.b.c;

import com.qmuiteam.qmui.alpha.QMUIAlphaImageButton;
import com.qmuiteam.qmui.widget.QMUIViewPager;
import com.qmuiteam.qmui.widget.tab.QMUITabSegment;

public class MainActivity_ViewBinding implements Unbinder {

    public MainActivity_ViewBinding(MainActivity mainActivity,View root) {
        super();

        mainActivity.viewPager = c.c(root, R.id.pager, "field 'viewPager'", QMUIViewPager.class);
        mainActivity.tabSegment = c.c(root, R.id.tabs, "field 'tabSegment'", QMUITabSegment.class);
        mainActivity.bannerView = c.c(root, R.id.bannerView, "field 'bannerView'", FrameLayout.class);
        mainActivity.sign = c.c(root, R.id.sign, "field 'sign'", QMUIAlphaImageButton.class);
    }

}
