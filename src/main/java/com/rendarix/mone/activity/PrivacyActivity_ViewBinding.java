/*
 * Sets PrivacyActivity's webView and topBar to what c.c returns for the webView and topbar ids
 * under the given view; no reference to the activity is kept.
 */
package com.rendarix.mone.activity;

import android.view.View;
import android.webkit.WebView;

import butterknife.Unbinder;
import butterknife.b.c;

import com.qmuiteam.qmui.widget.QMUITopBarLayout;
import com.rendarix.mone.R;

public class PrivacyActivity_ViewBinding implements Unbinder {

    public PrivacyActivity_ViewBinding(PrivacyActivity activity, View view) {
        super();

        activity.webView  = c.c(view, R.id.webView, "field 'webView'", WebView.class);
        activity.topBar  = c.c(view, R.id.topbar, "field 'topBar'", QMUITopBarLayout.class);

    }

}
