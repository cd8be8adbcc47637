/*
 * Binds file list rows from a FileModel. Each row gets an icon picked by type, the file name, the
 * upload time, a size formatted by FileUtils.convertFileSize and a signing status label.
 */
package com.rendarix.mone.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.rendarix.mone.R
import com.rendarix.mone.entity.FileModel
import com.rendarix.mone.util.FileUtils

class FileAdapter() : BaseQuickAdapter<FileModel, BaseViewHolder>(R.layout.item_file ), LoadMoreModule {
    override fun convert(holder: BaseViewHolder, item: FileModel) {
        // Only "word" and "pdf" get their own icons; any other type, null included, falls back to
        // the image icon.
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
        holder.setText(R.id.tv_name, item.fileName)
        holder.setText(R.id.tv_time, "上传日期：${item.updateTime}")
        holder.setText(R.id.tv_size, "文件大小：${FileUtils.convertFileSize(item.size)}")
        // Status "2" shows the signed label; every other value, null included, shows the pending
        // label.
        holder.setText(R.id.tv_status, if ("2" == item.status) "我已签字" else "待签字")
        // Hides the divider on the last data row; with 5 items, only position 4 has no line.
        holder.setVisible(R.id.v_line, getItemPosition(item) != data.size - 1)
    }
}
