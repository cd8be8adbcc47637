/*
 * Extends the quick adapter with one checked row index. Moving the index rebinds both the old row
 * and the new row, so a subclass can draw selection in convert. The checked item can also be read
 * or replaced in place.
 */
package com.rendarix.mone.adapter;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;

import java.util.List;

public abstract class BaseCheckPositionAdapter<T, VH extends BaseViewHolder> extends BaseQuickAdapter<T, VH> {

    /**
     * Starts at 0, the int default, so row 0 counts as checked. A negative value makes
     * updateCheckData and checkData do nothing.
     */
    protected int baseCheckPosition;

    public BaseCheckPositionAdapter(int layoutResId) {
        super(layoutResId);
    }

    public BaseCheckPositionAdapter(int layoutResId, List<T> data) {
        super(layoutResId, data);
    }

    public boolean updateCheckPosition(int position) {
        if (baseCheckPosition == position) {
            return false;
        }
        // Returns false for an index that is unchanged or past the last row, so nothing is rebound
        // and callers can skip follow-up work.
        if (position > getItemCount() - 1) {
            return false;
        }
        int previous = baseCheckPosition;
        baseCheckPosition = position;
        notifyItemChanged(previous);
        notifyItemChanged(baseCheckPosition);
        return true;
    }

    public void updateCheckData(T data) {
        if (baseCheckPosition >= 0) {
            setData(baseCheckPosition, data);
        }
    }

    public int getBaseCheckPosition() {
        return baseCheckPosition;
    }

    public T checkData() {
        if (baseCheckPosition >= 0 && baseCheckPosition < getDefItemCount()) {
            return getItem(baseCheckPosition);
        }
        return null;
    }

}
