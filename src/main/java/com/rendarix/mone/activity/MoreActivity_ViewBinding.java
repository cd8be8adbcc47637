/*
 * Assigns MoreActivity's list, topBar and bannerView from views found by id under the root, and
 * nulls the same three on unbind.
 */
package com.rendarix.mone.activity;

import android.view.View;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.qmuiteam.qmui.widget.QMUITopBarLayout;
import com.rendarix.mone.R;

public class MoreActivity_ViewBinding implements Unbinder {
    private MoreActivity target;

    /**
     * Binds the list, top bar and banner only. MoreActivity sets its own listeners in init.
     */
    public MoreActivity_ViewBinding(MoreActivity activity, View view) {
        super();
        target = activity;

        // A missing id or a view of another type makes this throw, naming the field from the
        // quoted text.
        activity.list= Utils.findRequiredViewAsType(view, R.id.list, "field 'list'", RecyclerView.class);
        activity.topBar = Utils.findRequiredViewAsType(view, R.id.topbar, "field 'topBar'", QMUITopBarLayout.class);
        activity.bannerView=Utils.findRequiredViewAsType(view,R.id.bannerView,"field 'bannerView'",FrameLayout.class);
    }

    @Override
    public void unbind() {
        // After the first unbind target is null, so a second call throws.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        target.list = null;
        target.topBar = null;
        target.bannerView = null;
        target = null;
    }
}
