/*
 * Connects SettingActivity to its layout. The top bar and notice switch are stored in fields. The
 * switch and the feedback, policy and privacy rows each get a listener that calls viewClick with
 * the tapped view. Every listener is debounced, so a tap that follows an accepted one too closely
 * is dropped. unbind clears only the two fields.
 */
package com.rendarix.mone.activity;

import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.qmuiteam.qmui.widget.QMUITopBarLayout;
import com.rendarix.mone.R;

public class SettingActivity_ViewBinding implements Unbinder {
    private SettingActivity target;

    public SettingActivity_ViewBinding(SettingActivity activity, View view) {
        super();
        target = activity;

        activity.topBar = Utils.findRequiredViewAsType(view,  R.id.topbar, "field 'topBar'", QMUITopBarLayout.class);
        // The notice view is looked up once and used twice, as the qib_user_notice field and as a
        // click source. The message names both uses, so a missing id reports them together.
        View noticeView = Utils.findRequiredView(view, R.id.qib_user_notice, "field 'qib_user_notice' and method 'viewClick'");
        // castView throws if the view is not an ImageView.
        activity.qib_user_notice = Utils.castView(noticeView,R.id.qib_user_notice,"field 'qib_user_notice'", ImageView.class);
        noticeView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p) {
                activity.viewClick(p);
            }
        });

        Utils.findRequiredView(view, R.id.feedback, "method 'viewClick'").setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p) {
                activity.viewClick(p);
            }
        });

        Utils.findRequiredView(view, R.id.policy, "method 'viewClick'").setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p) {
                activity.viewClick(p);
            }
        });

        Utils.findRequiredView(view, R.id.layoutPrivacy, "method 'viewClick'").setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p) {
                activity.viewClick(p);
            }
        });

    }

    @Override
    public void unbind() {
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        target.topBar = null;
        target.qib_user_notice = null;
        target = null;
    }
}
