/*
 * Image preview screen: Glide draws the file at mPath into a PhotoView, and showIntent builds the
 * Intent carrying the "path" extra that BasePreviewActivity reads.
 */
package com.rendarix.mone.activity.picker

import android.content.Context
import android.content.Intent
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.github.chrisbanes.photoview.PhotoView
import com.qmuiteam.qmui.util.QMUIDisplayHelper
import com.rendarix.mone.R

class PreviewImageActivity : BasePreviewActivity() {
    override fun onPreviewFile() {
        // Both caches are skipped so that a file rewritten at the same path is read afresh. The
        // single-value override uses the screen height for both width and height, and the view's
        // current drawable serves as the placeholder.
        Glide.with(mContext).load(mPath)
            .skipMemoryCache(true)
            .diskCacheStrategy(DiskCacheStrategy.NONE)
            .override(QMUIDisplayHelper.getScreenHeight(mContext))
            .placeholder(findViewById<PhotoView>(R.id.photo_view).drawable)
            .into(findViewById<PhotoView>(R.id.photo_view))
    }

    override fun getContentViewId(): Int {
        return R.layout.activity_picker_preview_image
    }

    override fun getUploadFileType(): String {
        return "image"
    }

    companion object {
        fun showIntent(context: Context,path : String) : Intent{
            val intent = Intent(context,PreviewImageActivity::class.java)
            intent.putExtra("path",path)
            return intent
        }
    }
}
