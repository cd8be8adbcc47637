/*
 * Shows the signed-in user's saved signatures or stamps for one type as a three-column grid, where
 * the first cell is an empty FileModel that acts as the "add" entry. The type arrives through
 * load() and is read in onAttach, which also registers the two result launchers. initKotlinWidget
 * builds the adapter and requests page 1. Add, rename, delete and share each call OssRequest and
 * then patch the adapter in place. A finished add activity or a matching SignLibEvent resets mPage
 * to 1 and reloads the whole list.
 */
package com.rendarix.mone.fragment.sign

import android.Manifest
import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SimpleItemAnimator

import com.zendarel.media.picker.model.MediaModel
import com.zendarel.media.picker.model.MediaPickerParameter
import com.zendarel.media.picker.result.contract.MediaPickerContract
import com.zendarel.media.picker.utils.MediaUtils
import com.zendarel.media.picker.utils.permission.MyPermissionsUtils
import com.rxjava.rxlife.RxLife
import com.rendarix.mone.App
import com.rendarix.mone.R
import com.rendarix.mone.activity.sign.MakeStampActivity
import com.rendarix.mone.activity.sign.SignatureWriteActivity
import com.rendarix.mone.ad.AdFragment
import com.rendarix.mone.adapter.SignLibraryAdapter
import com.rendarix.mone.base.BaseFragment
import com.rendarix.mone.entity.FileListModel
import com.rendarix.mone.entity.FileModel
import com.rendarix.mone.entity.SignLibEvent
import com.rendarix.mone.loginAndVip.UserManager
import com.rendarix.mone.util.ShareUtils
import com.rendarix.mone.util.bottomShow
import com.rendarix.mone.util.click.NoFastClickUtils
import com.rendarix.mone.util.click.singleClick
import com.rendarix.mone.util.oss.OssCallBack
import com.rendarix.mone.util.oss.OssRequest
import com.rendarix.mone.view.InputDialog
import com.rendarix.mone.view.MsgDialog

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

import rxhttp.wrapper.param.RxHttp
import rxhttp.wrapper.parse.SimpleParser

/**
 * Any click on a real item goes through the iv_more child view. Only position 0, the placeholder
 * cell, starts the add flow.
 */
class SignLibraryItemFragment : AdFragment() {
    private lateinit var mAdapter: SignLibraryAdapter

    private lateinit var mTurnAdd: ActivityResultLauncher<Intent>
    private lateinit var mPickerImage: ActivityResultLauncher<MediaPickerParameter>
    /**
     * Holds "sign" unless the arguments supply a type. Any other value is treated as a stamp
     * library when adding.
     */
    private var mType: String = "sign"
    /**
     * Next page to request from the server. It only rises after a response that has records, so a
     * failed request is sent again for the same page.
     */
    private var mPage = 1

    companion object {
        /**
         * Puts the type into the arguments bundle so it survives recreation. onAttach reads it
         * back.
         */
        fun load(type: String): BaseFragment {
            val fragment = SignLibraryItemFragment()
            fragment.arguments = Bundle()
            fragment.arguments?.putString("type", type)
            return fragment
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        mType = arguments?.getString("type") ?: mType
        // Launchers are registered here because registerForActivityResult has to be called before
        // the fragment reaches STARTED. mTurnAdd is shared by the signature and make-stamp
        // activities, and either one returning RESULT_OK reloads from page 1.
        mTurnAdd = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
            if (it.resultCode == Activity.RESULT_OK) {
                mPage = 1
                loadData()
            }
        }
        // A picked image is uploaded straight away as a stamp. A cancelled picker does nothing.
        mPickerImage = registerForActivityResult(MediaPickerContract()) {
            if (it.isPicker) {
                addStampImage(it.first)
            }
        }
    }

    override fun init() {
        registerEventBus()
    }

    override fun initKotlinWidget() {
        mAdapter = SignLibraryAdapter(mType)
        mAdapter.setOnItemClickListener { _, _, position ->
            if (position != 0) {
                return@setOnItemClickListener
            }
            if (NoFastClickUtils.isFastClick()) {
                return@setOnItemClickListener
            }
            // itemCount includes the placeholder at position 0, so the limit is compared against
            // the adapter's full count. Reaching it shows the VIP prompt instead of the add flow.
            if (mAdapter.itemCount >= 6) {
                showVip()
            } else {
                fragmentAdClose()
            }
        }
        mAdapter.addChildClickViewIds(R.id.iv_more)
        mAdapter.setOnItemChildClickListener { _, _, position ->
            if (NoFastClickUtils.isFastClick()) {
                return@setOnItemChildClickListener
            }
            showMoreDialog(position)
        }
        requireView().findViewById<RecyclerView>(R.id.recycler_sign_library).layoutManager =
            GridLayoutManager(mContext, 3)
        (requireView().findViewById<RecyclerView>(R.id.recycler_sign_library).itemAnimator as SimpleItemAnimator).supportsChangeAnimations = false
        requireView().findViewById<RecyclerView>(R.id.recycler_sign_library).adapter = mAdapter
        mAdapter.loadMoreModule.isEnableLoadMore = true
        // Load-more calls the same loadData. mPage already points at the next page.
        mAdapter.loadMoreModule.setOnLoadMoreListener {
            loadData()
        }
        loadData()
    }

    override fun fragmentAdClose() {
        super.fragmentAdClose()
        // The add flow is posted to the handler so that it runs after the super call has finished.
        mBaseHandler.post {
            if (mType == "sign") {
                //手写签名
                mTurnAdd.launch(Intent(mContext, SignatureWriteActivity::class.java))
            } else {
                //添加签章
                showAddStampDialog()
            }
        }
    }

    private fun showAddStampDialog() {
        val dialog = Dialog(mContext, R.style.CustomDialog)
        dialog.setContentView(R.layout.dialog_sign_library_add_stamp)
        //相册中选择
        dialog.findViewById<TextView>(R.id.tv_album).singleClick {
            dialog.dismiss()
            mPickerImage.launch(MediaPickerParameter())
        }
        //制作签章
        dialog.findViewById<TextView>(R.id.tv_make).singleClick {
            dialog.dismiss()
            mTurnAdd.launch(Intent(mContext, MakeStampActivity::class.java))
        }
        //关闭
        dialog.findViewById<ImageView>(R.id.iv_close).singleClick {
            dialog.dismiss()
        }
        dialog.show()
    }

    private fun addStampImage(mediaModel: MediaModel) {
        val fileModel = FileModel().apply {
            this.type = "stamp"
            this.fileName = mediaModel.name
            // Builds the remote key as userId + "/stamp/" + current millis + file name without
            // commas. For user "u1", time 123 and name "a,b.png" the key is "u1/stamp/123ab.png".
            this.fileId =
                UserManager.getInstance().userId + "/stamp/" + System.currentTimeMillis() + this.fileName.replace(
                    ",",
                    ""
                )
            this.filePath = mediaModel.path
            this.size = mediaModel.size
        }
        showLoadingTipC()
        OssRequest.getInstance().uploadFile(fileModel, object : OssCallBack {
            // The new stamp is appended locally rather than reloading, so mPage stays unchanged.
            override fun onSuccess() {
                dismissTip()
                mAdapter.addData(fileModel)
            }

            override fun onFailure(msg: String) {
                // The loading tip is replaced by the message. An empty message falls back to the
                // default failure text.
                showNormalTip(msg.ifEmpty { "添加签章失败" })
            }
        })
    }

    private fun resetPage() {
        // Called on a failed or non-200 response. The page only rises on success, so it is kept,
        // and loadMoreComplete() clears the loading state so load-more can try that page again.
        mAdapter.loadMoreModule.loadMoreComplete()
    }

    private fun loadData() {
        RxHttp.postForm("api/bsCloudFile/getUserFileList")
            .add("appid", "YOUR_APP_ID").add("userId", UserManager.getInstance().userId)
            .add("type", mType).add("pageSize", 30).add("page", mPage)
            .asParser(object : SimpleParser<FileListModel>() {})
            .to(RxLife.toMain<FileListModel>(this))
            .subscribe({
                if (it.code == 200) {
                    // Page 1 rebuilds the list from scratch, always starting with the placeholder.
                    // For example, 30 records give 31 items and mPage becomes 2.
                    if (mPage == 1) {
                        val list = ArrayList<FileModel>()
                        list.add(FileModel())
                        if (it.data.records.isNotEmpty()) {
                            list.addAll(it.data.records)
                            mPage++
                        }
                        mAdapter.setNewInstance(list)
                        // A list of size 1 means only the placeholder is present.
                        // loadMoreEnd(true) stops paging and hides the end footer.
                        if (list.size == 1) {
                            mAdapter.loadMoreModule.loadMoreEnd(true)
                        } else {
                            mAdapter.loadMoreModule.loadMoreComplete()
                        }
                    } else {
                        // Later pages append. An empty page ends paging without moving mPage.
                        if (it.data.records.isEmpty()) {
                            mAdapter.loadMoreModule.loadMoreEnd(true)
                        } else {
                            mAdapter.addData(it.data.records)
                            mPage++
                            mAdapter.loadMoreModule.loadMoreComplete()
                        }
                    }
                } else {
                    resetPage()
                }
            }, {
                resetPage()
            })
    }

    private fun showMoreDialog(position: Int) {
        // The item is captured now, so the dialog actions operate on it even if positions shift
        // later.
        val fileModel = mAdapter.getItem(position)
        val dialog = Dialog(mContext, R.style.CustomDialog)
        dialog.setContentView(R.layout.dialog_sign_library_more)
        dialog.findViewById<ImageView>(R.id.iv_rename).singleClick {
            dialog.dismiss()
            rename(fileModel, position)
        }
        dialog.findViewById<ImageView>(R.id.iv_share).singleClick {
            dialog.dismiss()
            share(fileModel)
        }
        dialog.findViewById<ImageView>(R.id.iv_delete).singleClick {
            dialog.dismiss()
            delete(fileModel)
        }
        dialog.bottomShow()
    }

    private fun rename(fileModel: FileModel, position: Int) {
        // The input starts prefilled with the current name.
        val dialog = InputDialog(mContext, "重命名", fileModel.fileName, fileModel.fileName) { dialog, value ->
            if (value.isEmpty()) {
                Toast.makeText(requireActivity(), "请输入文件名！", Toast.LENGTH_SHORT).show()
            } else if (value == fileModel.fileName) {
                dialog.dismiss()
            } else {
                dialog.dismiss()
                showLoadingTipC()
                OssRequest.getInstance().renameFile(fileModel, value, object : OssCallBack {
                    override fun onSuccess() {
                        dismissTip()
                        // The local model is updated only after the server confirms the rename.
                        // The cell at the captured position is then redrawn.
                        fileModel.fileName = value
                        mAdapter.notifyItemChanged(position)
                    }

                    override fun onFailure(msg: String) {
                        showNormalTip(msg)
                    }
                })
            }
        }
        dialog.show()
    }

    private fun share(fileModel: FileModel) {
        // Writing to the download folder needs storage permission, so the download runs only
        // inside havePermission.
        MyPermissionsUtils.requestPermissionsTurn(
            this,
            "用于保存文件到手机以便分享",
            object : MyPermissionsUtils.HavePermissionListener {
                override fun havePermission() {
                    showLoadingTipC()
                    // The extension is taken from the remote key, starting at its last dot. With
                    // key ".../x.png" and name "Sig" the file is saved as "Sig.png". A name such
                    // as "Sig.PNG" already ends with it when case is ignored, so it is kept as is.
                    var suffix = fileModel.fileId.substring(fileModel.fileId.lastIndexOf("."))
                    val filePath: String = if (fileModel.fileName.endsWith(suffix, true)) {
                        App.getContext().downloadPath + "/" + fileModel.fileName
                    } else {
                        App.getContext().downloadPath + "/" + fileModel.fileName + suffix
                    }
                    OssRequest.getInstance()
                        .dowloadFile(fileModel.fileId, filePath, object : OssCallBack {
                            override fun onSuccess() {
                                dismissTip()
                                // The media store is refreshed before sharing so the downloaded
                                // file is visible to other apps.
                                MediaUtils.refreshSystemMedia(mContext, filePath)
                                ShareUtils.sharePicture(mContext, filePath)
                            }

                            override fun onFailure(msg: String) {
                                showNormalTip(msg)
                            }
                        })
                }
            },
            Manifest.permission.WRITE_EXTERNAL_STORAGE
        )
    }

    private fun delete(fileModel: FileModel) {
        MsgDialog(
            mContext,
            title = "提示",
            message = "您确定删除此签名文件吗？",
            positiveBg = R.drawable.btn_dialog_msg_positive_red,
        ) {
            // The remote delete runs only when the dialog callback passes 1. Any other value just
            // closes the dialog.
            if (it == 1) {
                showLoadingTipC()
                OssRequest.getInstance().delCloudFile(fileModel, object : OssCallBack {
                    override fun onSuccess() {
                        dismissTip()
                        // Removes the item by object rather than position, so earlier list changes
                        // do not shift the target.
                        mAdapter.remove(fileModel)
                    }

                    override fun onFailure(msg: String) {
                        showNormalTip(msg)
                    }
                })
            }
        }.show()
    }


    /**
     * Delivered on the main thread through the subscription set up in init(). Events for the other
     * library type are ignored, so each tab reloads only its own list.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun doSignLibEvent(event: SignLibEvent) {
        if (mType == event.type) {
            mPage = 1
            loadData()
        }
    }


    override fun getLayoutId() = R.layout.fragment_sign_library_item
}
