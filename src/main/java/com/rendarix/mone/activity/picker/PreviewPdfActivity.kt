/*
 * PDF preview screen: a PDFViewPager for mPath is added to a frame container, and its adapter is
 * closed when the activity is destroyed.
 */
package com.rendarix.mone.activity.picker

import android.content.Context
import android.content.Intent
import android.widget.FrameLayout
import com.rendarix.mone.R
import es.voghdev.pdfviewpager.library.PDFViewPager
import es.voghdev.pdfviewpager.library.adapter.PDFPagerAdapter

class PreviewPdfActivity : BasePreviewActivity() {

    private lateinit var mPDFViewPager: PDFViewPager

    override fun onPreviewFile() {
        mPDFViewPager = PDFViewPager(mContext,mPath)
        val container = findViewById<FrameLayout>(R.id.fl_pdf_preview)
        // The pager fills the container in both directions.
        container.addView(mPDFViewPager,FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,FrameLayout.LayoutParams.MATCH_PARENT))

    }

    override fun onDestroy() {
        super.onDestroy()
        // The pager exists only if onPreviewFile ran. init returns before that when the path is
        // empty, so this check avoids touching an unset lateinit.
        if(this::mPDFViewPager.isInitialized){
            val adapter = mPDFViewPager.adapter
            if(adapter is PDFPagerAdapter){
                // Only a PDFPagerAdapter is closed; any other adapter is left alone.
                adapter.close()
            }
        }
    }

    override fun getContentViewId(): Int {
        return R.layout.activity_picker_preview_pdf
    }

    override fun getUploadFileType(): String {
        return "pdf"
    }

    companion object {
        /**
         * Puts the file under the "path" extra that BasePreviewActivity.init reads.
         */
        fun showIntent(context: Context,path :String) : Intent{
            val intent = Intent(context,PreviewPdfActivity::class.java)
            intent.putExtra("path",path)
            return intent
        }
    }
}
