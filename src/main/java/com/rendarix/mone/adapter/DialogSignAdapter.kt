/*
 * Binds the sign-picker dialog grid, where position 0 always becomes an add tile and every later
 * position shows a FileModel's image and name. The image URL comes from OssRequest for the item's
 * fileId and is loaded into iv_sign by Glide.
 */
package com.rendarix.mone.adapter

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.rendarix.mone.R
import com.rendarix.mone.entity.FileModel
import com.rendarix.mone.util.oss.OssRequest

class DialogSignAdapter(private val mType:String): BaseQuickAdapter<FileModel, BaseViewHolder>(R.layout.item_dialog_sign), LoadMoreModule {
    override fun convert(holder: BaseViewHolder, item: FileModel) {
        val ivBg = holder.getView<ImageView>(R.id.iv_bg)
        val tvName = holder.getView<TextView>(R.id.tv_name)
        val ivSign = holder.getView<ImageView>(R.id.iv_sign)
        // The first row ignores its item's data. Visibility is set in both branches because a
        // recycled holder keeps whatever the last row it showed left behind.
        if(getItemPosition(item) == 0) {
            tvName.visibility = View.GONE
            ivSign.visibility = View.GONE
            // Only the exact string "sign" picks the signature artwork; any other mType gets the
            // stamp artwork.
            if(mType == "sign") {
                ivBg.setBackgroundResource(R.mipmap.ic_sign_library_add_signature)
            } else {
                ivBg.setBackgroundResource(R.mipmap.ic_sign_library_add_stamp)
            }

        } else {
            tvName.visibility = View.VISIBLE
            ivSign.visibility = View.VISIBLE
            Glide.with(context).load(OssRequest.getInstance().getFileUrl(item.fileId)).into(holder.getView(R.id.iv_sign))
            holder.setText(R.id.tv_name, item.fileName)
        }
    }
}
