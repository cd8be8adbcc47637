/*
 * Each cell shows only the style's title, and cells follow the order of the given list.
 */
package com.rendarix.mone.adapter;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.rendarix.mone.R;
import com.rendarix.mone.entity.ArtSignModel;

import java.util.List;

/**
 * The art-signature styles of MoreActivity's grid, one title per cell.
 */
public class ArtAdapter extends BaseQuickAdapter<ArtSignModel, BaseViewHolder> {

    public ArtAdapter(List<ArtSignModel> data) {
        super(R.layout.item_art_sign, data);
    }

    @Override
    protected void convert(BaseViewHolder holder, ArtSignModel item) {
        holder.setText(R.id.tv_item, item.getTitle());
        // Every bind hides v_item again, so a reused holder never shows it.
        holder.setGone(R.id.v_item, true);
    }
}
