/*
 * The SDK's base dialog takes its layout, list id and size from the three overrides below, while
 * onCreate fills that list from the filter words captured when the dialog is built. A tapped row
 * maps back to its FilterWord by position, so the shown names and mWords must keep the same order.
 * The listener is optional and can be set any time before a tap.
 */
package com.rendarix.mone.ad;

import android.app.Activity;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.bytedance.sdk.openadsdk.DislikeInfo;
import com.bytedance.sdk.openadsdk.FilterWord;
import com.bytedance.sdk.openadsdk.TTDislikeDialogAbstract;
import com.bytedance.sdk.openadsdk.dislike.TTDislikeListView;
import com.rendarix.mone.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The banner's own "not interested" dialog: lists the ad's reasons (filter words); picking one
 * closes the dialog and tells the listener, which removes the banner.
 */
public class DislikeDialog extends TTDislikeDialogAbstract {

    private final List<FilterWord> mWords;
    private OnDislikeItemClick mOnDislikeItemClick;

    public DislikeDialog(Activity activity, DislikeInfo dislikeInfo) {
        super(activity);
        // A null filter-word list becomes an empty one, so onCreate shows an empty list instead of
        // failing.
        mWords = dislikeInfo.getFilterWords() != null ? dislikeInfo.getFilterWords() : new ArrayList<>();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Names are added in mWords order, so one list position indexes both.
        List<String> names = new ArrayList<>();
        for (FilterWord word : mWords) {
            names.add(word.getName());
        }
        TTDislikeListView listView = findViewById(R.id.lv_dislike);
        listView.setAdapter(new ArrayAdapter<>(getContext(), android.R.layout.simple_list_item_1, names));
        listView.setOnItemClickListener((parent, view, position, id) -> {
            // The dialog closes before the listener runs, and closes even when no listener is set.
            dismiss();
            if (mOnDislikeItemClick != null) {
                mOnDislikeItemClick.onItemClick(mWords.get(position));
            }
        });
    }

    @Override
    public int getLayoutId() {
        return R.layout.dialog_dislike;
    }

    @Override
    public int[] getTTDislikeListViewIds() {
        // This is the same id that onCreate looks up and fills.
        return new int[]{R.id.lv_dislike};
    }

    @Override
    public ViewGroup.LayoutParams getLayoutParams() {
        // Full screen width, and only as tall as its rows.
        return new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    public void setOnDislikeItemClick(OnDislikeItemClick onDislikeItemClick) {
        mOnDislikeItemClick = onDislikeItemClick;
    }

    public interface OnDislikeItemClick {
        void onItemClick(FilterWord filterWord);
    }
}
