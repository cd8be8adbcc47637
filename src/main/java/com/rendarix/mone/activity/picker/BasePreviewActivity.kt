/*
 * Base for screens that preview one local file and upload it. init reads the "path" extra, wires
 * the top bar's back and upload buttons, and lets the subclass render the file. It then builds the
 * FileModel that uploadFile sends through OssRequest. Subclasses supply the type string and the
 * preview, and may override onUploadFile and onUploadFileFailure.
 */
package com.rendarix.mone.activity.picker

import android.app.Activity
import android.graphics.Color
import android.view.View
import com.qmuiteam.qmui.widget.QMUITopBarLayout
import com.rendarix.mone.R
import com.rendarix.mone.base.BaseActivity
import com.rendarix.mone.entity.FileEvent
import com.rendarix.mone.entity.FileModel
import com.rendarix.mone.loginAndVip.UserManager
import com.rendarix.mone.util.FileUtils
import com.rendarix.mone.util.click.singleClick
import com.rendarix.mone.util.oss.OssCallBack
import com.rendarix.mone.util.oss.OssRequest
import org.greenrobot.eventbus.EventBus

abstract class BasePreviewActivity : BaseActivity() {

    protected lateinit var mPath : String
    protected lateinit var mFileModel: FileModel

    override fun init() {
        mPath = intent.getStringExtra("path") ?: ""
        // Without a path there is nothing to show, so the screen closes before the top bar,
        // preview or model are set up.
        if(mPath.isEmpty()){
            finish()
            return
        }
        (findViewById<View>(R.id.topBar) as? QMUITopBarLayout)?.let {
            it.addLeftBackImageButton().singleClick {
                finish()
            }

            it.addRightTextButton("上传", R.id.top_bar_right_text).singleClick {
                onUploadFile()
            }
            it.updateBottomSeparatorColor(Color.parseColor("#CCCCCC"))
        }

        onPreviewFile()

        mFileModel = FileModel().apply {
            status = "1"
            filePath = mPath
            // Takes the text after the last slash: "/sdcard/doc/a.pdf" gives "a.pdf". With no
            // slash, lastIndexOf is -1 and the whole path is kept.
            fileName = mPath.substring(mPath.lastIndexOf("/") + 1)
            type = getUploadFileType()
            size = FileUtils.getFileSize(mPath)
        }
    }

    protected open fun onUploadFile(){
        uploadFile()
    }

    protected fun uploadFile(){
        // The key is user id, "/file/", current millis, "_" and the name with commas dropped. For
        // example, user 42, time 1000 and "a,b.pdf" give "42/file/1000_ab.pdf".
        mFileModel.fileId = UserManager.getInstance().getUserId() + "/file/" + System.currentTimeMillis() + "_" + mFileModel.fileName.replace(",","")
        showLoadingTipC()
        OssRequest.getInstance().uploadFile(mFileModel,object : OssCallBack{
            override fun onSuccess() {
                dismissTip()
                // Tells subscribers that the file lists changed, then returns RESULT_OK to the
                // caller and closes.
                EventBus.getDefault().post(FileEvent("image,word,scan,pdf","1"))
                setResult(Activity.RESULT_OK)
                finish()
            }

            override fun onFailure(msg: String) {
                showNormalTip(msg.ifEmpty { "上传失败" })
                onUploadFileFailure()
            }
        })
    }

    protected open fun onUploadFileFailure(){

    }

    /**
     * 上传文件类型
     */
    protected abstract fun getUploadFileType() : String

    /**
     * 预览文件
     */
    protected abstract fun onPreviewFile()
}
