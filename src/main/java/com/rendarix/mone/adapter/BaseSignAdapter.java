package com.rendarix.mone.adapter;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;

import java.util.List;

/**
 * A list with one selected row; subclasses draw the row at selectedPosition as selected.
 */
public abstract class BaseSignAdapter<T, VH extends BaseViewHolder> extends BaseQuickAdapter<T, VH> {
    protected int selectedPosition;

    public BaseSignAdapter(int layoutResId, List<T> data) {
        super(layoutResId, data);
    }

    /**
     * Selects position and redraws the old and new rows; false when it was selected already.
     */
    public boolean select(int position) {
        if (position == selectedPosition) {
            return false;
        }
        int previous = selectedPosition;
        selectedPosition = position;
        notifyItemChanged(previous);
        notifyItemChanged(position);
        return true;
    }
}
