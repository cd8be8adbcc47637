/*
 * Runs the home screen, where buttons start image picking, word or pdf file picking and scanning,
 * above a three-tab file list. Picked images upload one at a time through OssRequest. Each upload
 * callback advances mIndex and starts the next upload, until every image has been tried.
 * uploadOver then records one cloud file entry whose fileId joins every successful object key with
 * commas. The counters, size, index and id are shared state that the picker result resets before
 * each batch.
 */
package com.rendarix.mone.fragment

import android.content.Context
import android.widget.ImageView

import androidx.activity.result.ActivityResultLauncher

import com.zendarel.media.picker.model.MediaModel
import com.zendarel.media.picker.model.MediaPickerParameter
import com.zendarel.media.picker.result.contract.MediaPickerContract
import com.zendarel.media.picker.utils.permission.MyPermissionsUtils
import com.flyco.tablayout.SlidingTabLayout
import com.qmuiteam.qmui.widget.QMUIViewPager
import com.rendarix.mone.R
import com.rendarix.mone.ad.AdFragment
import com.rendarix.mone.activity.picker.PickerFileActivity
import com.rendarix.mone.activity.scan.ScanActivity
import com.rendarix.mone.adapter.FragmentAdapter
import com.rendarix.mone.base.BaseFragment
import com.rendarix.mone.entity.FileEvent
import com.rendarix.mone.entity.FileModel
import com.rendarix.mone.fragment.file.FileAllFragment
import com.rendarix.mone.fragment.file.FileSignFragment
import com.rendarix.mone.fragment.file.FileUnsignFragment
import com.rendarix.mone.loginAndVip.UserManager
import com.rendarix.mone.util.click.singleClick
import com.rendarix.mone.util.oss.OssCallBack
import com.rendarix.mone.util.oss.OssRequest

import org.greenrobot.eventbus.EventBus
import org.jetbrains.anko.internals.AnkoInternals

class HomeFragment : AdFragment() {

    /**
     * 成功次数
     */
    private var mSuccessCount = 0

    /**
     * 失败的次数
     */
    private var mErrorCount = 0

    /**
     * 文件大小
     */
    private var mFileSize = 0L

    /**
     * 上传文件索引
     */
    private var mIndex = 0

    /**
     * 文件Id
     */
    private var mFileId = ""

    /**
     * 文件
     */
    private lateinit var mPickerModel: ArrayList<MediaModel>

    /**
     * 拾取图像
     */
    lateinit var mPickerImage: ActivityResultLauncher<MediaPickerParameter>

    override fun onAttach(context: Context) {
        super.onAttach(context)

        // Registration is done in onAttach because AndroidX accepts result callbacks only while
        // the fragment is still being created, before any click can launch the picker.
        mPickerImage = registerForActivityResult(MediaPickerContract()) {
            if (it.isPicker) {
                // Resetting every counter here keeps a new batch from adding to the totals of the
                // previous one; a cancelled pick leaves them untouched.
                mIndex = 0
                mFileId = ""
                mFileSize = 0L
                mErrorCount = 0
                mSuccessCount = 0
                // This must be set before uploadImage runs, since that method reads the lateinit
                // list by mIndex.
                mPickerModel = it.data
                showLoadingTipC("正在上传图片")
                uploadImage()
            }
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_home
    }

    override fun initKotlinWidget() {
        view!!.findViewById<ImageView>(R.id.iv_upload_image).singleClick {
            mPickerImage.launch(MediaPickerParameter().max(9))
        }

        view!!.findViewById<ImageView>(R.id.iv_upload_word).singleClick {
            PickerFileActivity.show(mContext, "word")
        }

        view!!.findViewById<ImageView>(R.id.iv_upload_pdf).singleClick {
            PickerFileActivity.show(mContext, "pdf")
        }

        view!!.findViewById<ImageView>(R.id.iv_upload_scan).singleClick {
            // The scanner is not opened here; fragmentAdClose starts it.
            showVip()
        }

        view!!.findViewById<QMUIViewPager>(R.id.qvp_file).adapter = FragmentAdapter(
            childFragmentManager,
            arrayListOf<BaseFragment>(FileAllFragment(), FileUnsignFragment(), FileSignFragment()),
            arrayListOf("我的文件", "待签字", "我已签字")
        )
        // The limit counts pages on each side of the current one, so with three tabs all three
        // fragments stay alive while switching.
        view!!.findViewById<QMUIViewPager>(R.id.qvp_file).offscreenPageLimit = 3
        view!!.findViewById<SlidingTabLayout>(R.id.stl_file_type).setViewPager(view!!.findViewById<QMUIViewPager>(R.id.qvp_file))
    }

    override fun fragmentAdClose() {
        super.fragmentAdClose()
        // 广告关闭后申请权限并进入扫描页面
        mBaseHandler.post {
            // The scan activity starts only from the granted-permission listener, so it opens only
            // once both camera and storage permissions are held.
            MyPermissionsUtils.requestPermissionsTurn(
                this,
                "用于拍摄扫描以及保存文档图片",
                object : MyPermissionsUtils.HavePermissionListener {
                    override fun havePermission() {
                        AnkoInternals.internalStartActivity(requireActivity(), ScanActivity::class.java, emptyArray())
                    }
                },
                "android.permission.CAMERA", "android.permission.WRITE_EXTERNAL_STORAGE"
            )
        }
    }

    /**
     * 上传图片
     */
    private fun uploadImage() {
        val path = mPickerModel[mIndex].path
        val uid = UserManager.getInstance().userId.toString()
        // For example, uid 42 and path /sdcard/a,b.jpg at time 1000 give 42/file/1000_ab.jpg.
        // Commas are stripped because fileId joins keys with commas, and a comma inside a name
        // would split one key into two.
        val objectKey = uid + "/file/" + System.currentTimeMillis() + "_" + path.substring(path.lastIndexOf("/") + 1).replace(",", "")

        OssRequest.getInstance().uploadFile(objectKey, path, object : OssCallBack {
            override fun onSuccess() {
                // The first key is stored alone and later keys are appended, so two successes give
                // k1,k2.
                if (mFileId.isEmpty()) {
                    mFileId = objectKey
                } else {
                    mFileId += "," + objectKey
                }
                // Only successful files add their size, so the recorded size excludes failed
                // images.
                mFileSize += mPickerModel[mIndex].size
                mSuccessCount += 1
                // Both callbacks advance the index, so a failed image is skipped, and the next
                // upload starts only from a callback, which keeps uploads sequential and in picker
                // order.
                mIndex++
                if (mPickerModel.size > mIndex) {
                    uploadImage()
                } else {
                    uploadOver()
                }
            }

            override fun onFailure(msg: String) {
                mErrorCount += 1
                mIndex++
                if (mPickerModel.size > mIndex) {
                    uploadImage()
                } else {
                    uploadOver()
                }
            }
        })
    }

    /**
     * 上传完成
     */
    private fun uploadOver() {
        // With no file uploaded there is nothing to record.
        if (mSuccessCount == 0) {
            showNormalTip("上传图片失败")
            return
        }
        val fileModel = FileModel().apply {
            status = "1"
            fileName = "上传图片${System.currentTimeMillis()}"
            type = "image"
            size = mFileSize
            fileId = mFileId
        }
        OssRequest.getInstance().addCloudFile(fileModel, object : OssCallBack {
            override fun onSuccess() {
                // For example, three picked images with one failure show 2个上传成功，1个上传失败.
                if (mErrorCount == 0) {
                    showSuccessTip("上传完成")
                } else {
                    showNormalTip("上传完成，${mSuccessCount}个上传成功，${mErrorCount}个上传失败")
                }
                // The refresh event is posted only after the cloud record has been added.
                EventBus.getDefault().post(FileEvent("image,word,scan,pdf", "1"))
            }

            override fun onFailure(msg: String) {
                // An empty server message falls back to the generic failure text.
                showNormalTip(msg.ifEmpty { "上传图片失败" })
            }
        })
    }
}
