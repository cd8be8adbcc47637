/*
 * Saves an edited sign document back to cloud storage, picking one of four paths from the model's
 * type and file ids. Subclasses fill mSaveData, and mPdfPageSize for pdf, then call save() from
 * onSave(). A word file gets a new cover, pdf pages are merged into one local PDF on a worker
 * thread, and a single image replaces its file. A multi-page image uploads its edited pages one by
 * one, adds up their remote sizes, then swaps the old cloud record for the new one. mFileModelCopy
 * keeps the record as loaded so the old cloud entries can be deleted.
 */
package com.rendarix.mone.activity.sign

import android.app.Activity
import android.graphics.Color
import com.alibaba.sdk.android.oss.model.ObjectMetadata
import com.qmuiteam.qmui.widget.QMUITopBarLayout
import com.rendarix.mone.App
import com.rendarix.mone.R
import com.rendarix.mone.ad.AdActivity
import com.rendarix.mone.entity.FileEvent
import com.rendarix.mone.entity.FileModel
import com.rendarix.mone.loginAndVip.UserManager
import com.rendarix.mone.util.FileUtils
import com.rendarix.mone.util.ImageUtils
import com.rendarix.mone.util.click.singleClick
import com.rendarix.mone.util.oss.OssCallBack
import com.rendarix.mone.util.oss.OssMetadataCallBack
import com.rendarix.mone.util.oss.OssRequest
import kotlin.concurrent.thread
import kotlin.math.max
import org.greenrobot.eventbus.EventBus

abstract class BaseSignActivity : AdActivity() {
    /**
     * Cursor shared by the uploadFile and calcFileSize chains; it is set to 0 before each chain
     * starts.
     */
    private var mIndex = 0
    protected var mUpdate = false
    /**
     * Width and height of each pdf page in page order; the largest width and the largest height
     * become the output page size.
     */
    protected val mPdfPageSize = ArrayList<Pair<Int, Int>>()
    /**
     * One entry per page: whether that page was edited, and the local image path to save.
     */
    protected val mSaveData = ArrayList<Pair<Boolean, String>>()
    /**
     * Final ids of a multi-page file in page order: new keys for edited pages, old ids for
     * untouched ones.
     */
    private val mFileIds = ArrayList<String>()
    /**
     * Old ids that stay as they are and are passed to delCloudFile with the old record.
     */
    private val mExcludeData = ArrayList<String>()
    /**
     * Pairs of local path and new object key, uploaded in list order by uploadFile.
     */
    private val mFileData = ArrayList<Pair<String, String>>()

    protected lateinit var mFileModel: FileModel
    /**
     * Snapshot taken at init, so the old cloud entries can still be found after mFileModel has
     * been changed.
     */
    private lateinit var mFileModelCopy: FileModel

    override fun init() {
        // A missing model ends the screen at once, so subclasses check isFinishing after calling
        // super.init().
        val model = getParcelableExtra("model") as FileModel?
        if (model == null) {
            finish()
            return
        }

        mFileModel = model
        mFileModelCopy = mFileModel.copy()
    }

    protected fun initTopBar(topBar: QMUITopBarLayout) {
        topBar.apply {
            addLeftBackImageButton().singleClick { doOnBackPressed() }
            addRightTextButton("保存", R.id.top_bar_right_text).singleClick { onSave() }
            updateBottomSeparatorColor(Color.parseColor("#CCCCCC"))
        }
    }

    protected abstract fun onSave()

    protected fun save() {
        // Cleared so a repeated save does not build on the lists of an earlier attempt.
        mFileIds.clear()
        mFileData.clear()
        mExcludeData.clear()

        // Only the pdf and single-image branches set filePath again.
        mFileModel.filePath = ""
        //去掉文件名中的逗号
        var name = mFileModel.fileName.replace(",", "")
        //去掉文件后缀
        if (name.contains(".")) {
            // Only the last suffix is removed, so "a,b.v1.jpg" becomes "ab.v1".
            name = name.substring(0, name.lastIndexOf("."))
        }

        if (mFileModel.type == "word") {
            // Only a new cover key and path are set here; the old cover object is deleted with no
            // callback before the model itself is uploaded.
            mFileModel.coverFileId =
                UserManager.getInstance().userId + "/file/" + System.currentTimeMillis() + "cover_$name.jpg"
            mFileModel.coverPath = mSaveData[0].second
            OssRequest.getInstance().deleteFile(mFileModelCopy.coverFileId, null)
            updateFile()
        } else if (mFileModel.type == "pdf") {
            thread {
                val images = ArrayList<String>()
                var width = 0
                var height = 0
                // The loop runs over mPdfPageSize, so mSaveData needs at least that many entries;
                // pages of 600x800 and 800x600 give an 800x800 PDF.
                for (i in mPdfPageSize.indices) {
                    images.add(mSaveData[i].second)
                    width = max(width, mPdfPageSize[i].first)
                    height = max(height, mPdfPageSize[i].second)
                }

                val savePath = ImageUtils.savePDF(
                    images,
                    App.getContext().cacheTempPath,
                    "${System.currentTimeMillis()}.pdf",
                    width,
                    height
                )
                // An empty path means the PDF was not written; the cloud copy is kept.
                if (savePath.isEmpty()) {
                    runOnUiThread { showNormalTip("保存失败") }
                    return@thread
                }
                mFileModel.filePath = savePath
                mFileModel.size = FileUtils.getFileSize(mFileModel.filePath)
                mFileModel.fileId =
                    UserManager.getInstance().userId + "/file/" + System.currentTimeMillis() + "_$name.pdf"

                // The cloud calls and their tips run back on the main thread.
                runOnUiThread { saveFile() }
            }
        } else {
            // A comma in fileId marks a multi-page image file; mSaveData is read at the same
            // position as each id.
            if (mFileModel.fileId.contains(",")) {
                val fileIds = mFileModel.fileId.split(",")

                for (index in fileIds.indices) {
                    if (mSaveData[index].first) {
                        // A page at index 2 gets a key ending in "(2)_name.jpg", so pages keyed
                        // within the same millisecond still differ.
                        val fileId =
                            UserManager.getInstance().userId +
                                    "/file/" +
                                    System.currentTimeMillis() + "($index)_$name.jpg"
                        mFileData.add(Pair(mSaveData[index].second, fileId))
                        mFileIds.add(fileId)
                    } else {
                        mExcludeData.add(fileIds[index])
                        mFileIds.add(fileIds[index])
                    }
                }

                // Rejoins the ids in page order; ids a,b,c with only b edited give a,newB,c.
                mFileModel.fileId = mFileIds[0]
                for (index in 1 until mFileIds.size) {
                    mFileModel.fileId += "," + mFileIds[index]
                }

                mIndex = 0
                // uploadFile reads mFileData[0] first, so at least one page must be marked as
                // edited.
                uploadFile()
            } else {
                mFileModel.filePath = mSaveData[0].second
                mFileModel.size = FileUtils.getFileSize(mFileModel.filePath)
                mFileModel.fileId =
                    UserManager.getInstance().userId + "/file/" + System.currentTimeMillis() + "_$name.jpg"
                saveFile()
            }
        }
    }

    /**
     * Each upload starts from the success callback of the one before, so uploads run one at a
     * time; a failure shows its message and stops the chain.
     */
    private fun uploadFile() {
        val data = mFileData[mIndex]
        OssRequest.getInstance().uploadFile(data.second, data.first, object : OssCallBack {
            override fun onSuccess() {
                mIndex++
                if (mFileData.size > mIndex) {
                    uploadFile()
                } else {
                    mIndex = 0
                    // Reset because calcFileSize adds each remote length to it.
                    mFileModel.size = 0L
                    calcFileSize()
                }
            }

            override fun onFailure(msg: String) {
                showNormalTip(msg)
            }
        })
    }

    /**
     * Adds the remote content length of every id in mFileIds, one request at a time; a failed
     * lookup adds nothing but moves on, so addFile runs after the last id either way.
     */
    private fun calcFileSize() {
        OssRequest.getInstance().getFileMetadata(
            mFileIds[mIndex],
            object : OssMetadataCallBack {
                override fun onSuccess(metadata: ObjectMetadata) {
                    mFileModel.size += metadata.contentLength

                    mIndex++
                    if (mFileIds.size > mIndex) {
                        calcFileSize()
                    } else {
                        addFile()
                    }
                }

                override fun onFailure(msg: String) {
                    mIndex++
                    if (mFileIds.size > mIndex) {
                        calcFileSize()
                    } else {
                        addFile()
                    }
                }
            })
    }

    /**
     * The new record is added only after the old one has been deleted, leaving out the ids in
     * mExcludeData.
     */
    private fun addFile() {
        OssRequest.getInstance()
            .delCloudFile(mFileModelCopy, mExcludeData, object : OssCallBack {
                override fun onSuccess() {
                    OssRequest.getInstance().addCloudFile(mFileModel, object : OssCallBack {
                        override fun onSuccess() {
                            dismissTip()
                            EventBus.getDefault().post(
                                FileEvent("image,word,scan,pdf")
                            )

                            setResult(Activity.RESULT_OK)
                            finish()
                        }

                        override fun onFailure(msg: String) {
                            showNormalTip(if (msg.isEmpty()) "保存失败" else msg)
                        }
                    })
                }

                override fun onFailure(msg: String) {
                    showNormalTip(if (msg.isEmpty()) "保存失败" else msg)
                }
            })
    }

    /**
     * For pdf and single-image saves the old cloud entry is deleted first, then updateFile uploads
     * the new model.
     */
    private fun saveFile() {
        OssRequest.getInstance()
            .delCloudFile(mFileModelCopy, mExcludeData, object : OssCallBack {
                override fun onSuccess() {
                    updateFile()
                }

                override fun onFailure(msg: String) {
                    showNormalTip(if (msg.isEmpty()) "保存失败" else msg)
                }
            })
    }

    /**
     * Last step of the word, pdf and single-image paths; on success it posts a FileEvent naming
     * these types, sets RESULT_OK and closes.
     */
    private fun updateFile() {
        OssRequest.getInstance().uploadFile(mFileModel, object : OssCallBack {
            override fun onSuccess() {
                dismissTip()
                EventBus.getDefault().post(
                    FileEvent("image,word,scan,pdf")
                )

                setResult(Activity.RESULT_OK)
                finish()
            }

            override fun onFailure(msg: String) {
                showNormalTip(if (msg.isEmpty()) "保存失败" else msg)
            }
        })
    }
}
