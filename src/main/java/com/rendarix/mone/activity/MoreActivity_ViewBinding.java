package com.rendarix.mone.activity;

import android.view.View;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.b.c;

import com.qmuiteam.qmui.widget.QMUITopBarLayout;
import com.rendarix.mone.R;

public class MoreActivity_ViewBinding implements Unbinder {
    /**
     * Binds the list, top bar and banner only. MoreActivity sets its own listeners in initView.
     */
    public MoreActivity_ViewBinding(MoreActivity activity, View view) {
        super();

        activity.list1= c.c(view, R.id.list, "field 'list1'", RecyclerView.class);
        activity.topBar = c.c(view, R.id.topbar, "field 'topBar'", QMUITopBarLayout.class);
        activity.bannerView=c.c(view,R.id.bannerView,"field 'bannerView'",FrameLayout.class);
    }

}
