/*
 * Renders a strip of scan mode labels in which the row at baseCheckPosition gets white, larger
 * text and a select marker.
 */
package com.rendarix.mone.adapter

import android.graphics.Color
import android.widget.TextView
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.qmuiteam.qmui.util.QMUIDisplayHelper
import com.rendarix.mone.R

/**
 * Two empty strings pad each side of the two real labels, which sit at positions 2 and 3.
 */
class ScanTypeAdapter(): BaseCheckPositionAdapter<String, BaseViewHolder>(R.layout.item_scan_type, arrayListOf("", "", "单张拍摄", "连续拍摄", "", "")) {
    override fun convert(holder: BaseViewHolder, item: String) {
        val tvType = holder.getView<TextView>(R.id.tv_type)
        tvType.text = item
        if(getItemPosition(item) == baseCheckPosition) {
            tvType.setTextColor(Color.WHITE)
            tvType.textSize = 14f
            // Padding slots never show the marker even when checked, because their text is empty.
            holder.setVisible(R.id.qiv2_select, item.isNotEmpty())
        } else {
            tvType.setTextColor(Color.parseColor("#CECECE"))
            tvType.textSize = 12f
            holder.setVisible(R.id.qiv2_select, false)
        }
        val layoutParams = tvType.layoutParams
        // Each cell is one fifth of the screen width, e.g. 216 px on a 1080 px wide screen.
        layoutParams.width = QMUIDisplayHelper.getScreenWidth(context)/5
        tvType.layoutParams = layoutParams

    }
}
