/*
 * Fills each row of a file-editing list from a FileModel: a logo, a selected or unselected mark
 * taken from item.select, the name, the update time joined with a readable size, and a divider
 * line. Implementing LoadMoreModule lets the list load more items.
 */
package com.rendarix.mone.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.module.BaseLoadMoreModule
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.rendarix.mone.R
import com.rendarix.mone.entity.FileModel
import com.rendarix.mone.util.FileUtils

class FileEditAdapter : BaseQuickAdapter<FileModel, BaseViewHolder>(R.layout.item_file_edit), LoadMoreModule {
    override fun convert(holder: BaseViewHolder, item: FileModel) {
        // Every type branch sets the same logo resource.
        when (item.type) {
            "word" -> {
                holder.setImageResource(R.id.iv_logo, R.mipmap.ic_file_item_normal)
            }
            "pdf" -> {
                holder.setImageResource(R.id.iv_logo, R.mipmap.ic_file_item_normal)

            }
            else -> {
                holder.setImageResource(R.id.iv_logo, R.mipmap.ic_file_item_normal)
            }
        }
        if (item.select) {
            holder.setImageResource(R.id.iv_more, R.mipmap.ic_file_edit_select)
        } else {
            holder.setImageResource(R.id.iv_more, R.mipmap.ic_file_edit_un_select)
        }
        holder.setText(R.id.tv_name, item.fileName)
        holder.setText(R.id.tv_time, item.updateTime + "  " + FileUtils.convertFileSize(item.size))
        // The position is found by looking the item up in the adapter's data, and every row except
        // the last shows the divider, so with three items rows 0 and 1 show it.
        if (getItemPosition(item) != itemCount - 1) {
            holder.setVisible(R.id.v_line, true)
        } else {
            holder.setVisible(R.id.v_line, false)
        }
    }
}
