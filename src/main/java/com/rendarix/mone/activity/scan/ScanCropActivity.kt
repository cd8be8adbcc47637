/*
 * Lets the user crop the image at a path passed in the intent and writes the cropped result back
 * over that same file. init decodes the file on a worker thread and hands the bitmap to the crop
 * view. The right top-bar button runs onSure, which crops and saves off the UI thread, then
 * returns RESULT_OK with no data, so the caller reads the result from its own path.
 */
package com.rendarix.mone.activity.scan

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.BitmapFactory

import com.rendarix.mone.R
import com.rendarix.mone.base.BaseActivity
import com.rendarix.mone.util.ImageUtils
import com.rendarix.mone.util.click.singleClick

import kotlinx.android.synthetic.main.activity_scan_crop.*

import kotlin.concurrent.thread

class ScanCropActivity : BaseActivity() {

    companion object{
        fun showIntent(context: Context,path: String): Intent {
            val intent = Intent(context,ScanCropActivity::class.java)
            intent.putExtra("path",path)
            return intent
        }
    }

    private lateinit var mPath: String

    override fun getContentViewId(): Int {
        return R.layout.activity_scan_crop
    }

    override fun init() {
        // A missing extra becomes empty and closes the screen before the top bar or image are set
        // up.
        mPath = intent.getStringExtra("path")?:""
        if (mPath.isEmpty()) {
            finish()
            return
        }

        topBar.setTitle("裁剪")

        topBar.addLeftImageButton(R.mipmap.ic_scan_crop_close, R.id.top_bar_left_image).singleClick {
            finish()
        }

        topBar.addRightImageButton(R.mipmap.ic_scan_crop_sure, R.id.top_bar_right_image).singleClick {
            onSure()
        }

        showLoadingTipC()
        thread {
            val bitmap = BitmapFactory.decodeFile(mPath)
            runOnUiThread {
                dismissTip()
                crop_image_view.setImageToCrop(bitmap)
            }
        }
    }

    override fun isStatusTextBlack(): Boolean = false

    fun onSure(){
        showLoadingTipC("正在裁剪")
        thread {
            val bitmap = crop_image_view.crop()
            // This overwrites the source file, so the original image is gone once the save
            // completes.
            ImageUtils.saveBitmapJPG_AllPath(mContext, bitmap, mPath)
            runOnUiThread {
                dismissTip()
                setResult(Activity.RESULT_OK)
                finish()
            }
        }
    }
}
