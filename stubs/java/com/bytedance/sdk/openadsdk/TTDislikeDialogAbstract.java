// Stand-in for Pangle (CSJ) TTDislikeDialogAbstract (not served): the base of an app's own dislike
// dialog. It shows the subclass's layout with the subclass's layout params (when not null). The SDK
// watches the TTDislikeListViews named by getTTDislikeListViewIds() to report the choice; the
// stand-in reports nothing.
package com.bytedance.sdk.openadsdk;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

public abstract class TTDislikeDialogAbstract extends Dialog {

    public TTDislikeDialogAbstract(Context context) {
        super(context);
    }

    public TTDislikeDialogAbstract(Context context, int theme) {
        super(context, theme);
    }

    public abstract int getLayoutId();

    public abstract int[] getTTDislikeListViewIds();

    public abstract ViewGroup.LayoutParams getLayoutParams();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View content = getLayoutInflater().inflate(getLayoutId(), null);
        ViewGroup.LayoutParams params = getLayoutParams();
        if (params != null) setContentView(content, params);
        else setContentView(content);
    }
}
