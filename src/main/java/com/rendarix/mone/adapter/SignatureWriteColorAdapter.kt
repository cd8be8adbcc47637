/*
 * Shows each color int from Params.signColor as the background of a swatch view, with no selection
 * state.
 */
package com.rendarix.mone.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.rendarix.mone.R
import com.rendarix.mone.entity.Params

class SignatureWriteColorAdapter : BaseQuickAdapter<Int, BaseViewHolder>(R.layout.item_signature_write_color, Params.signColor) {

    override fun convert(holder: BaseViewHolder, item: Int) {
        holder.setBackgroundColor(R.id.qiv2_color, item)
    }
}
