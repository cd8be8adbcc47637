/*
 * Shows a list of scanned photo paths one at a time so the user can page through them and enhance,
 * crop or rotate each image in place on disk, then uploads them all and registers one cloud
 * record. Paging only moves mIndex, and onPreviewFile redraws from the file path, so every edit
 * rewrites the file at mPhotos[mIndex] and then calls onPreviewFile. Upload walks mPhotos through
 * mUploadIndex, each callback starting the next upload, and after the last photo uploadOver sends
 * the joined keys, total size and counts.
 */
package com.rendarix.mone.activity.scan

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.text.TextUtils
import android.view.View
import androidx.activity.result.ActivityResultCallback
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.qmuiteam.qmui.util.QMUIDisplayHelper
import com.rendarix.mone.R
import com.rendarix.mone.base.BaseActivity
import com.rendarix.mone.baidu.BaiduApi
import com.rendarix.mone.baidu.BaiduApiCallback
import com.rendarix.mone.baidu.entity.BaiduApiModel
import com.rendarix.mone.entity.FileEvent
import com.rendarix.mone.entity.FileModel
import com.rendarix.mone.loginAndVip.UserManager
import com.rendarix.mone.util.FileUtils
import com.rendarix.mone.util.ImageUtils
import com.rendarix.mone.util.click.singleClick
import com.rendarix.mone.util.oss.OssCallBack
import com.rendarix.mone.util.oss.OssRequest
import kotlinx.android.synthetic.main.activity_scan_adjust.*
import kotlin.concurrent.thread
import org.greenrobot.eventbus.EventBus

class ScanAdjustActivity : BaseActivity() {

    /**
     * Paths taken from the intent; edits overwrite these files, and the array itself is never
     * reassigned after init.
     */
    lateinit var mPhotos: Array<String>

    private var mIndex = 0

    /**
     * Pages already enhanced; onPreviewFile hides the enhance button for them.
     */
    private val mHdIndexSet = HashSet<Int>()

    override fun getContentViewId(): Int {
        return R.layout.activity_scan_adjust
    }

    override fun init() {
        val photos = intent.getStringArrayExtra("photoList")
        // Returning here stops init from touching views or the lateinit mPhotos when no paths were
        // passed.
        if (photos.isNullOrEmpty()) {
            finish()
            return
        } else {
            mPhotos = photos
        }
        topBar.setTitle("预览")
        topBar.addLeftBackImageButton().singleClick {
            doOnBackPressed()
        }

        topBar.addRightTextButton("上传", R.id.top_bar_right_text).singleClick {
            // Resets all upload state, so a second press starts again from the first photo with no
            // keys and zero counts.
            mUploadIndex = 0
            mFileId = ""
            mFileSize = 0
            mErrorCount = 0
            mSuccessCount = 0
            showLoadingTipC("正在上传图片")
            uploadImage()
        }
        onPreviewFile()

        initClick()
    }

    private fun onPreviewFile() {
        // Caching is skipped because crop, rotate and enhance rewrite the same path, and a cached
        // copy would show the old picture; the current drawable stays visible as placeholder while
        // reloading.
        Glide
            .with(mContext)
            .load(mPhotos[mIndex])
            .skipMemoryCache(true)
            .diskCacheStrategy(DiskCacheStrategy.NONE)
            .override(QMUIDisplayHelper.getScreenHeight(mContext))
            .placeholder(photo_view.drawable)
            .into(photo_view)
        tv_index.text = "${mIndex + 1}/${mPhotos.size}"
        // These flags keep mIndex within 0 until size-1, since the previous and next handlers
        // change it without checks; with one photo both buttons are disabled.
        qib_pre.isEnabled = mIndex > 0
        qib_next.isEnabled = mIndex < (mPhotos.size - 1)
        qib_hd.visibility = if (mHdIndexSet.contains(mIndex)) View.GONE else View.VISIBLE
    }

    private fun initClick() {

        qib_hd.singleClick {
            showLoadingTipC("画面增强中")
            BaiduApi.imageDefinitionEnhance(mPhotos[mIndex], resultCallback)
        }

        qib_pre.singleClick {
            mIndex -= 1
            onPreviewFile()
        }

        qib_next.singleClick {
            mIndex += 1
            onPreviewFile()
        }

        // On RESULT_OK only the preview is reloaded from the same path; the returned intent is not
        // read.
        mTurnCrop = registerForActivityResult(ActivityResultContracts.StartActivityForResult(), ActivityResultCallback {
            if (it.resultCode == Activity.RESULT_OK) {
                onPreviewFile()
            }
        })
        qib_crop.singleClick {
            mTurnCrop.launch(ScanCropActivity.showIntent(mContext, mPhotos[mIndex]))
        }

        qib_left.singleClick {
            rotate(-90)
        }

        qib_right.singleClick {
            rotate(90)
        }

    }

    private val resultCallback: BaiduApiCallback<BaiduApiModel> = object : BaiduApiCallback<BaiduApiModel> {
        override fun onSuccess(model: BaiduApiModel) {
            thread {
                // The decoded bitmap comes from model.image, or from model.result when image is
                // empty.
                val bitmap = if (TextUtils.isEmpty(model.image)) {
                    ImageUtils.toBitmap(model.result)
                } else {
                    ImageUtils.toBitmap(model.image)
                }
                // Decoding and saving run on a worker thread, overwriting the current page's file;
                // the preview is refreshed on the UI thread afterwards.
                ImageUtils.saveBitmapJPG_AllPath(mContext, bitmap, mPhotos[mIndex])
                mHdIndexSet.add(mIndex)
                runOnUiThread {
                    dismissTip()
                    onPreviewFile()
                }
            }
        }

        // The index is not added to mHdIndexSet, so the enhance button stays visible for another
        // try.
        override fun onFail(msg: String) {
            runOnUiThread {
                showErrorTip(msg)
            }
        }
    }

    /**
     * Called with -90 for left and 90 for right; the file is rewritten off the UI thread before
     * the preview reloads.
     */
    private fun rotate(degree: Int) {
        showLoadingTipC()
        thread {
            ImageUtils.rotateToPath(mPhotos[mIndex], degree)
            runOnUiThread {
                dismissTip()
                onPreviewFile()
            }
        }
    }

    private lateinit var mTurnCrop: ActivityResultLauncher<Intent>

    private var mUploadIndex = 0
    /**
     * Comma-separated object keys of the successful uploads, for example "k1,k2".
     */
    private var mFileId = ""
    /**
     * Sum of the sizes of successfully uploaded files.
     */
    private var mFileSize: Long = 0
    private var mErrorCount = 0
    private var mSuccessCount = 0
    private fun uploadImage() {
        val filePath = mPhotos[mUploadIndex]

        val userId = UserManager.getInstance().userId.toString()
        val date = System.currentTimeMillis()
        val filename = filePath.substring(filePath.lastIndexOf("/") + 1)
        // Commas are stripped because mFileId joins keys with commas; for user 12 and "/x/a,b.jpg"
        // the key is "12/file/<millis>_ab.jpg".
        val objectKey = "$userId/file/${date}_${filename.replace(",", "")}"

        OssRequest.getInstance().uploadFile(objectKey, filePath, object : OssCallBack {
            override fun onSuccess() {
                if (mFileId.isEmpty()) {
                    mFileId = objectKey
                } else {
                    mFileId += ",$objectKey"
                }
                // Read before mUploadIndex advances, so it is the size of the file just uploaded.
                mFileSize += FileUtils.getFileSize(mPhotos[mUploadIndex])
                mSuccessCount++
                mUploadIndex++
                when {

                    mPhotos.size > mUploadIndex -> {
                        uploadImage()
                    }
                    else -> {
                        uploadOver()
                    }
                }
            }

            // A failure is only counted, and the batch moves on; uploadOver still runs even if
            // every photo failed.
            override fun onFailure(msg: String) {
                mErrorCount++
                mUploadIndex++
                when {
                    mPhotos.size > mUploadIndex -> {
                        uploadImage()
                    }
                    else -> {
                        uploadOver()
                    }
                }
            }

        })
    }

    /**
     * Runs once after the last upload callback and creates one "scan" record that covers all
     * uploaded keys.
     */
    private fun uploadOver() {
        val fileModel = FileModel()
        fileModel.status = "1"
        fileModel.fileName = "文档扫描" + System.currentTimeMillis()
        fileModel.type = "scan"
        fileModel.size = mFileSize
        fileModel.fileId = mFileId
        OssRequest.getInstance().addCloudFile(fileModel, object : OssCallBack {
            override fun onSuccess() {
                if (mErrorCount == 0) {
                    showSuccessTip("上传完成")
                } else {
                    showNormalTip("上传完成，${mSuccessCount}个上传成功，${mErrorCount}个上传失败")
                }
                // Posts a FileEvent with this type list and status "1" on the default EventBus
                // before closing with RESULT_OK.
                EventBus.getDefault().post(FileEvent("image,word,scan,pdf", "1"))
                setResult(Activity.RESULT_OK)
                finish()
            }

            override fun onFailure(msg: String) {
                // On failure the screen stays open, showing the server message or a default one.
                showNormalTip(if (msg.isEmpty()) "上传扫描文档失败" else msg)
            }

        })
    }

    companion object {
        /**
         * Stores the paths under "photoList", the key init reads.
         */
        fun showIntent(context: Context, photoList: Array<String>): Intent {
            val intent = Intent(context, ScanAdjustActivity::class.java)
            intent.putExtra("photoList", photoList)
            return intent
        }
    }

}
