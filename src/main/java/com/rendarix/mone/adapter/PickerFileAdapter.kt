/*
 * Binds file picker rows from PickerFileModel, choosing the icon by type and showing the name,
 * time and size exactly as given.
 */
package com.rendarix.mone.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.rendarix.mone.R
import com.rendarix.mone.entity.PickerFileModel

class PickerFileAdapter() : BaseQuickAdapter<PickerFileModel, BaseViewHolder>(R.layout.item_picker_file), LoadMoreModule {
    override fun convert(holder: BaseViewHolder, item: PickerFileModel) {
        when (item.type) {
            "word" -> {
                holder.setImageResource(R.id.iv_logo, R.mipmap.ic_file_item_word)
            }
            "pdf" -> {
                holder.setImageResource(R.id.iv_logo, R.mipmap.ic_file_item_pdf)
            }
            else -> {
                holder.setImageResource(R.id.iv_logo, R.mipmap.ic_file_item_image)
            }
        }
        // Time and size are set as ready-made strings; FileAdapter, by contrast, formats a raw
        // size.
        holder.setText(R.id.tv_name, item.name)
        holder.setText(R.id.tv_time, item.time)
        holder.setText(R.id.tv_size, item.size)
        // Compared against itemCount rather than the data size, so the divider is hidden on
        // whichever row is last in the adapter's count.
        holder.setVisible(R.id.v_line, getItemPosition(item) != itemCount - 1)
    }
}
