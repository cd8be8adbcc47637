package com.rendarix.mone.activity;

import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.b.b;
import butterknife.b.c;

import com.qmuiteam.qmui.widget.QMUITopBarLayout;
import com.rendarix.mone.R;

public class SettingActivity_ViewBinding implements Unbinder {
    public SettingActivity_ViewBinding(SettingActivity activity, View view) {
        super();

        activity.topBar = c.c(view,  R.id.topbar, "field 'topBar'", QMUITopBarLayout.class);
        // The notice view is looked up once and used both for the field and for the click
        // listener.
        View noticeView = c.b(view, R.id.qib_user_notice, "field 'qib_user_notice' and method 'viewClick'");
        // Same view as noticeView, stored as an ImageView in the activity.
        activity.qib_user_notice = c.a(noticeView,R.id.qib_user_notice,"field 'qib_user_notice'", ImageView.class);
        noticeView.setOnClickListener(new b() {
            @Override
            public void a(View p) {
                activity.viewClick(p);
            }
        });

        // Feedback, policy and layoutPrivacy have no fields, only clicks. All of them go to
        // viewClick, which dispatches on the view id.
        c.b(view, R.id.feedback, "method 'viewClick'").setOnClickListener(new b() {
            @Override
            public void a(View p) {
                activity.viewClick(p);
            }
        });

        c.b(view, R.id.policy, "method 'viewClick'").setOnClickListener(new b() {
            @Override
            public void a(View p) {
                activity.viewClick(p);
            }
        });

        c.b(view, R.id.layoutPrivacy, "method 'viewClick'").setOnClickListener(new b() {
            @Override
            public void a(View p) {
                activity.viewClick(p);
            }
        });

    }

}
