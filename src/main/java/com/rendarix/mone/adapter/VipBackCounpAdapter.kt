/*
 * Binds coupon rows: Glide loads each ActivityCouponModel's retUrl image, and the separator line
 * is hidden under the last row.
 */
package com.rendarix.mone.adapter

import android.widget.ImageView
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.rendarix.mone.R
import com.rendarix.mone.loginAndVip.model.ActivityCouponModel

class VipBackCounpAdapter(data: MutableList<ActivityCouponModel>)
       :BaseQuickAdapter<ActivityCouponModel, BaseViewHolder>(R.layout.login_item_vip_back_coupon, data) {
    override fun convert(holder: BaseViewHolder, item: ActivityCouponModel) {
        Glide.with(context).load(item.retUrl).into(holder.getView<ImageView>(R.id.iv_coupon))
        // With a single coupon, that row is also the last one, so no line shows.
        holder.setGone(R.id.iv_line, getItemPosition(item) == itemCount - 1)
    }
}
