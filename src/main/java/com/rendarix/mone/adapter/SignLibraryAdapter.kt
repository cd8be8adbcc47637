/*
 * Binds the signature or stamp library grid. Position 0 is an add tile whose artwork is picked by
 * mType. Each later position shows a FileModel's name and its image on a white rounded background,
 * with the image fetched by Glide from the OssRequest URL for fileId.
 */
package com.rendarix.mone.adapter

import android.view.View
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.qmuiteam.qmui.util.QMUIDisplayHelper
import com.rendarix.mone.R
import com.rendarix.mone.entity.FileModel
import com.rendarix.mone.util.oss.OssRequest

class SignLibraryAdapter(private val mType:String): BaseQuickAdapter<FileModel, BaseViewHolder>(R.layout.item_sign_library), LoadMoreModule {
    override fun convert(holder: BaseViewHolder, item: FileModel) {
        val ivBg = holder.getView<ImageView>(R.id.iv_bg)
        val ivSign = holder.getView<ImageView>(R.id.iv_sign)
        // Both branches reset ivSign, v_bg and ivBg's background, because a holder recycled from
        // the add tile would otherwise keep its artwork on a normal row.
        if(getItemPosition(item) == 0) {
            ivSign.visibility = View.GONE
            holder.setGone(R.id.v_bg, true)
            if(mType == "sign") {
                ivBg.setBackgroundResource(R.mipmap.ic_sign_library_add_signature)
            } else {
                ivBg.setBackgroundResource(R.mipmap.ic_sign_library_add_stamp)
            }

        } else {
            ivSign.visibility = View.VISIBLE
            // Glide is asked for a 100 dp square, e.g. 300 px at a density of 3.
            Glide.with(context).load(OssRequest.getInstance().getFileUrl(item.fileId)).override(QMUIDisplayHelper.dp2px(context, 100)).into(ivSign)
            holder.setText(R.id.tv_name, item.fileName)
            holder.setGone(R.id.v_bg, false)
            ivBg.setBackgroundResource(R.drawable.shape_white_r8)
        }
    }
}
