/*
 * Binds VIP plan rows on top of the checked-position adapter and highlights the row whose index
 * matches the checked one. The constructor sets that index to 0, so the first plan starts out
 * selected.
 */
package com.rendarix.mone.adapter;

import android.text.TextUtils;
import android.widget.TextView;

import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.rendarix.mone.R;
import com.rendarix.mone.loginAndVip.model.VipGoodsModel;

public class VipAdapter extends BaseCheckPositionAdapter<VipGoodsModel, BaseViewHolder> {
    public VipAdapter() {
        super(R.layout.login_item_vip);
        baseCheckPosition = 0;
    }

    @Override
    protected void convert(BaseViewHolder holder, VipGoodsModel item) {
        holder.setVisible(R.id.vipSubscript, !TextUtils.isEmpty(item.paperWork));
        holder.setText(R.id.vipSubscript, item.paperWork);
        // Selection uses the item's index in the data list, compared against the checked position.
        holder.getView(R.id.vipLayout).setSelected(baseCheckPosition == getItemPosition(item));
        holder.setText(R.id.vipName, item.getName());
        holder.setText(R.id.vipPrice, item.productPrice);
        TextView vipOriginalPrice = holder.getView(R.id.vipOriginalPrice);
        if (!TextUtils.isEmpty(item.productOriginalPrice)) {
            // The original price is drawn struck through, with a fixed label before the amount.
            vipOriginalPrice.getPaint().setStrikeThruText(true);
            vipOriginalPrice.setText("原价¥" + item.productOriginalPrice);
        } else {
            vipOriginalPrice.setText("");
        }
    }
}
