package com.rendarix.mone.activity;

import android.view.View;
import android.widget.EditText;

import butterknife.Unbinder;
import butterknife.b.b;
import butterknife.b.c;

import com.qmuiteam.qmui.widget.QMUITopBarLayout;
import com.rendarix.mone.R;

public class FeedbackActivity_ViewBinding implements Unbinder {
    /**
     * Binds the three fields of FeedbackActivity by id.
     */
    public FeedbackActivity_ViewBinding(FeedbackActivity activity, View view) {
        super();


        activity.topBar = c.c(view,  R.id.topbar, "field 'topBar'", QMUITopBarLayout.class);
        activity.etContent = c.c(view, R.id.etContent, "field 'etContent'", EditText.class);
        activity.etphonenum = c.c(view, R.id.etphonenum, "field 'etphonenum'", EditText.class);

        // The submit button has no field, only a click route. onViewClick switches on the id, so
        // this id must stay btnSubmit.
        c.b(view, R.id.btnSubmit, "method 'onViewClick'").setOnClickListener(new b() {
            @Override
            public void a(View p) {
                activity.onViewClick(p);
            }
        });
    }

}
