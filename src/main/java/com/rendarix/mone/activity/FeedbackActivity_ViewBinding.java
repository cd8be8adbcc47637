/*
 * Wires FeedbackActivity to its layout. Three fields are filled from views by id, and submit
 * clicks go to onViewClick, which picks the action by view id. unbind clears the three fields.
 */
package com.rendarix.mone.activity;

import android.view.View;
import android.widget.EditText;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.qmuiteam.qmui.widget.QMUITopBarLayout;
import com.rendarix.mone.R;

public class FeedbackActivity_ViewBinding implements Unbinder {
    private FeedbackActivity target;

    public FeedbackActivity_ViewBinding(FeedbackActivity activity, View view) {
        super();
        target = activity;


        activity.topBar = Utils.findRequiredViewAsType(view,  R.id.topbar, "field 'topBar'", QMUITopBarLayout.class);
        activity.etContent = Utils.findRequiredViewAsType(view, R.id.etContent, "field 'etContent'", EditText.class);
        activity.etphonenum = Utils.findRequiredViewAsType(view, R.id.etphonenum, "field 'etphonenum'", EditText.class);

        // The debouncing listener drops a tap that follows an accepted one before the main thread
        // re-enables it, so a fast double tap submits once.
        Utils.findRequiredView(view, R.id.btnSubmit, "method 'onViewClick'").setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p) {
                activity.onViewClick(p);
            }
        });
    }

    @Override
    public void unbind() {
        // After the first unbind target is null, so a second call throws.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        target.topBar = null;
        target.etContent = null;
        target.etphonenum = null;
        target = null;
    }
}
