/*
 * Previews a Word file by converting it to a cached HTML file on a worker thread and showing that
 * file in a WebView, then uploads it with a cover image taken from the WebView. The WebViewClient
 * writes each zoom change into shared scale fields, and onUploadFile reads them. If the zoom is
 * outside 2 to 4, it sets mCover and rezooms, and the next scale callback runs loadCover.
 * loadCover saves the WebView as a JPG, fills the cover fields of mFileModel and calls uploadFile.
 * A failed upload clears mCover and restores the previous zoom.
 */
package com.rendarix.mone.activity.picker

import android.content.Context
import android.content.Intent
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient

import com.zendarel.word.html.WordToHtml
import com.rendarix.mone.App
import com.rendarix.mone.R
import com.rendarix.mone.loginAndVip.UserManager
import com.rendarix.mone.util.ImageUtils
import com.rendarix.mone.view.MsgDialog

import kotlinx.android.synthetic.main.activity_picker_preview_word.*

import kotlin.concurrent.thread

/**
 * 预览word文件
 * 1、使用WordToHtml生成缓存html文件
 * 2、使用webView加载文件
 */
class PreviewWordActivity : BasePreviewActivity() {

    companion object{
        fun showIntent(context: Context,path:String): Intent {
            val intent = Intent(context,PreviewWordActivity::class.java)
            intent.putExtra("path",path)
            return intent
        }
    }

    //webView的默认尺寸 绘制封面时的判断依据
    private var mDefaultScale: Float = 0f
    private var mOldScale: Float = 0f
    /**
     * Starts at 0 because mDefaultScale is still 0 here, so an upload before any zoom callback
     * takes the rezoom branch.
     */
    private var mNewScale = mDefaultScale
    private var mCover: Boolean =false//标注 加载封面

    private var mHtmlPath = ""

    override fun setContentViewBefore() {
        // Runs before the content view creates the WebView, so the WebView can draw content
        // outside the visible area when it is captured as a bitmap.
        WebView.enableSlowWholeDocumentDraw()
    }

    override fun init() {
        super.init()

        val webSettings: WebSettings = webView.settings
        webSettings.allowFileAccess = true

        webSettings.useWideViewPort = true//设置此属性，可任意比例缩放。
        webSettings.loadWithOverviewMode = true // 缩放至屏幕的大小
        webSettings.builtInZoomControls = true // 设置内置的缩放控件。
        webSettings.displayZoomControls = false // 隐藏原生的缩放控件
        webSettings.setSupportZoom(true) // 支持缩放

        webView.webViewClient = object : WebViewClient(){
            override fun onScaleChanged(view: WebView, oldScale: Float, newScale: Float) {
                super.onScaleChanged(view, oldScale, newScale)
                // The first reported scale becomes the baseline that loadCover divides by, and
                // later callbacks never change it.
                if (mDefaultScale == 0f){
                    mDefaultScale = newScale
                }
                mOldScale = oldScale
                mNewScale = newScale

                // onUploadFile sets this flag while it waits for its zoom change, and while it is
                // set, each scale change captures the cover and starts the upload.
                if (mCover){
                    loadCover()
                }
            }
        }

    }


    override fun onPreviewFile() {
        //通过WordToHtml生成html文件 然后通过WebView加载
        showLoadingTipC()
        thread {
            mHtmlPath = WordToHtml.toHtml(mPath)
            runOnUiThread {
                dismissTip()
                // An empty path from the converter is treated as a failed conversion.
                if (mHtmlPath.isEmpty()) {
                    showNormalTip("加载失败，暂不支持此预览文件\n请检查文件是否有特殊格式")
                } else {
                    webView.loadUrl("file://$mHtmlPath")
                }
            }
        }
    }

    override fun getContentViewId(): Int {
        return R.layout.activity_picker_preview_word
    }

    override fun getUploadFileType(): String {
        return "word"
    }

    override fun onUploadFile() {
        if (mHtmlPath.isNotEmpty()){
            //缩放比例不在2~4之间时，先调整缩放，待缩放变化后再生成封面
            if (mNewScale < 2 || mNewScale > 4) {
                mCover = true
                // 200 means 200 percent, and the upload goes on from onScaleChanged once the
                // WebView reports the new scale.
                webView.setInitialScale(200)
            } else {
                loadCover()
            }
        }else{
            // No cover can be made without an HTML preview, so the upload only goes ahead when the
            // dialog reports index 1.
            MsgDialog(mContext,"提示","文件预览失败，上传后暂不能签名，确定继续上传吗？"){ selIndex ->
                if (selIndex == 1) {
                    uploadFile()
                }
            }.show()
        }
    }

    //生成封面图片
    private fun loadCover(){
        //生成图片的宽高
        var width = if (mDefaultScale == mNewScale )  webView.width else (webView.width * mNewScale/mDefaultScale + 0.5).toInt()
        // contentHeight is in CSS pixels, so it is multiplied by the current zoom: 3000 at zoom
        // 2.5 gives 7500. The width above scales the view width by the zoom relative to the
        // baseline and rounds it: width 1000, baseline 1.0 and zoom 2.5 give 2500.
        var height = (webView.contentHeight * mNewScale + 0.5).toInt()

        showLoadingTipC()
        thread {
            mFileModel.coverPath = ImageUtils.saveBitmapJPG(
                mContext,
                ImageUtils.getWebViewBitmap(webView, width, height),
                App.getContext().getCacheTempPath()
            )

            // A name without a dot is kept whole.
            val fileNameNoSuffix = mFileModel.fileName.replace(",", "").substringBeforeLast(".")//去后缀
            // The remote id joins the user id, the current time in milliseconds and the trimmed
            // name, so report.docx becomes <userId>/file/<millis>cover_report.jpg.
            mFileModel.coverFileId = UserManager.getInstance().getUserId() + "/file/" + System.currentTimeMillis() + "cover_" + fileNameNoSuffix + ".jpg"

            runOnUiThread {
                uploadFile()
            }
        }
    }

    override fun onUploadFileFailure() {
        super.onUploadFileFailure()
        //上传失败，还原setInitialScale
        mCover = false
        // mOldScale is a factor such as 1.5, while setInitialScale takes a percentage, so it is
        // multiplied by 100 to give 150.
        webView.setInitialScale((mOldScale * 100).toInt())
    }

}
