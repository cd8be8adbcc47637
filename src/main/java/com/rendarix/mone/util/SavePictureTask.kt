/*
 * Writes the captured JPEG bytes to a new file in the app image folder, and returns the picture's
 * path through the helper's listener. If either crop margin on the helper is positive, the file is
 * decoded and cropped vertically, and the cropped picture replaces it. The task is a function
 * object, so callers run it by invoking it, off the main thread. Success and failure are both
 * reported on the UI thread, and only while the helper's activity is not finishing.
 */
package com.rendarix.mone.util

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import com.zendarel.media.picker.utils.MediaUtils
import com.qmuiteam.qmui.util.QMUIDisplayHelper
import com.rendarix.mone.App
import java.io.FileOutputStream
import java.io.IOException

/**
 * 保存照片任务
 * @param byteArray 照片数据
 * @param helper 相机帮助类
 */
internal class SavePictureTask(
        private val byteArray: ByteArray,
        private val helper: Camera2Helper

) : () -> Unit {

    override fun invoke() {
        try {
            var path = App.context.imgPath + "/" + ImageUtils.getJpgName()
            FileOutputStream(path).use { output ->
                output.write(byteArray)
                output.flush()
            }
            /* 裁剪图片 */
            if (helper.mCropTop <= 0 && helper.mCropBottom <= 0) {
                MediaUtils.refreshSystemMedia(helper.mActivity, path)
            } else {
                val originBitmap = BitmapFactory.decodeFile(path)
                /* 图片宽度与屏幕宽度的比例 */
                val scale = originBitmap.width.toFloat() / QMUIDisplayHelper.getScreenWidth(helper.mActivity)
                // Margins are in screen-width units. For example, a 3000px-wide image on a 1000px
                // screen gives scale 3, so a top margin of 50 removes 150 rows.
                val cropTopPx = (scale * helper.mCropTop).toInt()
                val cropBottomPx = (scale * helper.mCropBottom).toInt()
                // If the margins reach the full height, cropHeight is zero or less and
                // createBitmap throws, which ends in the failure callback.
                val cropHeight = originBitmap.height - cropTopPx - cropBottomPx
                val destBitmap = Bitmap.createBitmap(originBitmap, 0, cropTopPx, originBitmap.width, cropHeight, null, true)
                originBitmap.recycle()
                /* 保存到文件 */
                FileUtils.deleteFile(path)
                path = ImageUtils.saveBitmapJPG(helper.mActivity, destBitmap)
                destBitmap.recycle()
                // An empty path means the cropped picture was not written; the catch reports it.
                if (path.isEmpty()) throw IOException("cropped picture not saved")
            }
            /* 切换到主线程执行 */
            if (!helper.mActivity.isFinishing) {
                helper.mActivity.runOnUiThread {
                    helper.mSavePictureListner?.onSavePictureSuccess(path)
                }
            }
        } catch (e: Exception) {
            // Any exception, including a failed write, decode or crop, leads here.
            e.printStackTrace()
            /* 切换到主线程执行 */
            if (!helper.mActivity.isFinishing) {
                helper.mActivity.runOnUiThread {
                    helper.mSavePictureListner?.onSavePictureFail()
                }
            }
        }
    }
}
