/*
 * Shows the Params.signColor colors as tinted swatches, with a check on the row whose position
 * matches baseCheckPosition.
 */
package com.rendarix.mone.adapter

import android.widget.ImageView
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.rendarix.mone.R
import com.rendarix.mone.entity.Params

class StampColorAdapter : BaseCheckPositionAdapter<Int, BaseViewHolder>(R.layout.item_stamp_color, Params.signColor){
    init {
        // The first color starts out checked.
        baseCheckPosition = 0
    }
    override fun convert(holder: BaseViewHolder, item: Int) {
        holder.getView<ImageView>(R.id.iv_color).setColorFilter(item)
        // The check is only updated here, so moving it needs baseCheckPosition changed and the
        // rows bound again.
        holder.setVisible(R.id.iv_check, getItemPosition(item) == baseCheckPosition)

    }
}
