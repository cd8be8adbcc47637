/*
 * Binds MainActivity's pager, tab segment, banner container and sign button to the views with
 * matching ids under the root, and clears those fields again on unbind.
 */
package com.rendarix.mone;

import android.view.View;
import android.widget.FrameLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.qmuiteam.qmui.alpha.QMUIAlphaImageButton;
import com.qmuiteam.qmui.widget.QMUIViewPager;
import com.qmuiteam.qmui.widget.tab.QMUITabSegment;

public class MainActivity_ViewBinding implements Unbinder {
    private MainActivity target;


    public MainActivity_ViewBinding(MainActivity mainActivity,View root) {
        super();
        target = mainActivity;

        // Each lookup throws when the id is missing or the view has another type, with the quoted
        // field name in the message.
        mainActivity.viewPager = Utils.findRequiredViewAsType(root, R.id.pager, "field 'viewPager'", QMUIViewPager.class);
        mainActivity.tabSegment = Utils.findRequiredViewAsType(root, R.id.tabs, "field 'tabSegment'", QMUITabSegment.class);
        mainActivity.bannerView = Utils.findRequiredViewAsType(root, R.id.bannerView, "field 'bannerView'", FrameLayout.class);
        mainActivity.sign = Utils.findRequiredViewAsType(root, R.id.sign, "field 'sign'", QMUIAlphaImageButton.class);
    }

    @Override
    public void unbind() {
        // Target is nulled at the end, so a second unbind throws here.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        target.viewPager = null;
        target.tabSegment = null;
        target.bannerView = null;
        target.sign = null;
        target = null;
    }
}
