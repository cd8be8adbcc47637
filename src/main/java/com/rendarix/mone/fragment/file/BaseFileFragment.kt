/*
 * Shows the user's cloud files of one type, and optionally one status, as a list that loads 20
 * records a page with load-more. Tapping a row opens signing: PDFs are first downloaded to a cache
 * path unless a file of the expected size is already there. A per-row menu offers sign, export,
 * rename and delete. Export, downloadFile and dowloadOver share the mExport* fields, which each
 * export resets before downloading its files one by one. A matching FileEvent sets the page back
 * to 1 and reloads; subclasses supply type, the empty text and onUpdateFile.
 */
package com.rendarix.mone.fragment.file

import android.Manifest
import android.app.Dialog
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SimpleItemAnimator
import com.zendarel.media.picker.utils.MediaUtils
import com.zendarel.media.picker.utils.permission.MyPermissionsUtils
import com.rxjava.rxlife.RxLife
import com.rendarix.mone.App
import com.rendarix.mone.R
import com.rendarix.mone.activity.sign.SignActivity
import com.rendarix.mone.ad.AdFragment
import com.rendarix.mone.adapter.FileAdapter
import com.rendarix.mone.entity.FileEvent
import com.rendarix.mone.entity.FileListModel
import com.rendarix.mone.entity.FileModel
import com.rendarix.mone.entity.FileUpdateEvent
import com.rendarix.mone.loginAndVip.UserManager
import com.rendarix.mone.util.FileUtils
import com.rendarix.mone.util.FuncSwitchUtils
import com.rendarix.mone.util.bottomShow
import com.rendarix.mone.util.click.singleClick
import com.rendarix.mone.util.oss.OssCallBack
import com.rendarix.mone.util.oss.OssRequest
import com.rendarix.mone.view.InputDialog
import com.rendarix.mone.view.MsgDialog
import java.io.File
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import rxhttp.wrapper.param.RxHttp
import rxhttp.wrapper.parse.SimpleParser

abstract class BaseFileFragment : AdFragment() {

    /**
     * Sent as the request's type, and an event must carry the same type for doFileEvent to reload.
     */
    protected abstract val type: String
    /**
     * Sent as the request's status; while it is empty, doFileEvent accepts events of any status
     * for this type.
     */
    open val status: String = ""

    protected lateinit var mAdapter: FileAdapter

    /**
     * Next page to request; it starts at 1 and advances only after a non-empty page arrives.
     */
    private var mPage = 1

    override fun getLayoutId(): Int {
        return R.layout.fragment_file_item
    }

    override fun init() {
        registerEventBus()
    }

    override fun initKotlinWidget() {
        mAdapter = FileAdapter()
        // Tapping the row's iv_more opens the action menu, while tapping anywhere else on the row
        // starts signing.
        mAdapter.addChildClickViewIds(R.id.iv_more)
        mAdapter.setOnItemChildClickListener { adapter, view, position ->
            showMore(position)
        }
        mAdapter.setOnItemClickListener { adapter, view, position ->
            sign(mAdapter.getItem(position))
        }
        requireView().findViewById<RecyclerView>(R.id.recycler_file).layoutManager = LinearLayoutManager(mContext)
        (requireView().findViewById<RecyclerView>(R.id.recycler_file).itemAnimator as SimpleItemAnimator).supportsChangeAnimations = false
        requireView().findViewById<RecyclerView>(R.id.recycler_file).adapter = mAdapter
        mAdapter.setEmptyView(getEmptyView())
        mAdapter.loadMoreModule.isEnableLoadMore = true
        mAdapter.loadMoreModule.setOnLoadMoreListener {
            loadData()
        }

        // The first request uses page 1, so its records replace whatever the adapter holds.
        loadData()
    }

    private fun getEmptyView(): View {
        // The view is inflated against the RecyclerView without attaching it, so it gets that
        // parent's layout params.
        val empty = LayoutInflater.from(mContext).inflate(R.layout.item_file_empty, requireView().findViewById(R.id.recycler_file), false)
        empty.findViewById<TextView>(R.id.tv_msg).text = emptyMsg()
        return empty
    }

    protected abstract fun emptyMsg(): String

    private fun loadData() {
        RxHttp.postForm("api/bsCloudFile/getUserFileList")
            .add("appid", "YOUR_APP_ID")
            .add("userId", UserManager.getInstance().userId)
            .add("status", status)
            .add("type", type)
            .add("pageSize", 20)
            .add("page", mPage)
            .asParser(object : SimpleParser<FileListModel>() {})
            .to(RxLife.toMain(this))
            .subscribe({
                // A reply whose code is not 200 is handled like a network error.
                if (it.code == 200) {
                    // Page 1 replaces the list, which lets a reload after a FileEvent drop the old
                    // rows; later pages append.
                    if (mPage == 1) {
                        mAdapter.setNewInstance(it.data.records)
                    } else {
                        mAdapter.addData(it.data.records)
                    }

                    // An empty page ends load-more without advancing mPage. For example, if pages
                    // 1 and 2 return records and page 3 is empty, mPage stays at 3. A short page
                    // of 5 records still advances the page, so one more request is needed to reach
                    // the end.
                    if (it.data.records.isEmpty()) {
                        mAdapter.loadMoreModule.loadMoreEnd()
                    } else {
                        mPage++
                        mAdapter.loadMoreModule.loadMoreComplete()
                    }
                } else {
                    resetPage()
                }
            }, {
                resetPage()
            })
    }

    private fun resetPage() {
        // The page number only advances after a non-empty page arrives, so a failed request keeps
        // it and asks for the same page again; loadMoreComplete lets load-more fire again.
        mAdapter.loadMoreModule.loadMoreComplete()
    }

    internal fun sign(model: FileModel) {
        // Only PDFs need a local copy before signing; word files without a coverFileId are
        // refused.
        if (model.type == "pdf") {
            pdfSign(model)
        } else {
            if (model.type == "word" && model.coverFileId.isEmpty()) {
                showNormalTip("此文档暂不可签名")
            } else {
                SignActivity.show(mContext, model)
            }
        }
    }

    // The type keeps its dot: "abc.pdf" gives ".pdf"; a fileId without a dot gives "".
    private fun fileType(fileId: String) = if (fileId.contains(".")) fileId.substring(fileId.lastIndexOf(".")) else ""

    private fun pdfSign(model: FileModel) {
        // The extension comes from fileId, not fileName. With fileId "abc.pdf", a fileName of
        // "Contract" becomes "Contract.pdf", while "Report.PDF" is kept as is because the case is
        // ignored.
        val fileType = fileType(model.fileId)
        if (model.fileName.endsWith(fileType, true)) {
            model.filePath = App.getContext().cacheSignPath + "/" + localName(model.fileName)
        } else {
            model.filePath = App.getContext().cacheSignPath + "/" + localName(model.fileName + fileType)
        }
        val file = File(model.filePath)
        // A cached file is reused only when its size equals model.size; otherwise it is downloaded
        // again to the same path.
        if (file.exists() && FileUtils.getFileSize(file) == model.size) {
            SignActivity.show(mContext, model)
        } else {
            showLoadingTipC()
            OssRequest.getInstance().dowloadFile(model.fileId, model.filePath, object : OssCallBack {
                override fun onSuccess() {
                    dismissTip()
                    SignActivity.show(mContext, model)
                }

                override fun onFailure(msg: String) {
                    // Failure messages containing "下载" are replaced by a generic open-failed text;
                    // any other message is shown as it is.
                    showNormalTip(if (msg.contains("下载")) "打开失败" else msg)
                }
            })
        }
    }

    /**
     * Slashes and backslashes become underscores so the name stays a single path segment. A bare
     * "." or ".." becomes "_" or "__".
     */
    private fun localName(name: String): String {
        val single = name.replace('/', '_').replace('\\', '_')
        return if (single == "." || single == "..") single.replace('.', '_') else single
    }

    private fun showMore(position: Int) {
        val model = mAdapter.getItem(position)
        val dialog = Dialog(mContext, R.style.CustomDialog)
        dialog.setContentView(R.layout.dialog_file_more)
        dialog.findViewById<TextView>(R.id.tv_title).text = model.fileName
        val ivSign = dialog.findViewById<ImageView>(R.id.iv_sign)
        ivSign.singleClick {
            dialog.dismiss()
            sign(model)
        }
        val ivExport = dialog.findViewById<ImageView>(R.id.iv_export)
        ivExport.singleClick {
            dialog.dismiss()
            // Exporting is allowed only while FuncSwitchUtils.canUse grants it; otherwise the VIP
            // prompt is shown.
            if (FuncSwitchUtils.canUse("FuncSave")) {
                export(model)
            } else {
                showVip()
            }
        }
        val ivRename = dialog.findViewById<ImageView>(R.id.iv_rename)
        ivRename.singleClick {
            dialog.dismiss()
            // The position is passed so that a successful rename can refresh just that row.
            rename(model, position)
        }
        val ivDelete = dialog.findViewById<ImageView>(R.id.iv_delete)
        ivDelete.singleClick {
            dialog.dismiss()
            delete(model)
        }
        dialog.bottomShow()
    }

    internal fun export(model: FileModel) {
        MyPermissionsUtils.requestPermissionsTurn(this, "用于导出文件至手机", object : MyPermissionsUtils.HavePermissionListener {
            override fun havePermission() {
                showLoadingTipC()
                // The shared export state is cleared on every export, so counts from an earlier
                // run do not leak in.
                mExportIndex = 0
                mExportErrorCount = 0
                mExportSuccessCount = 0
                mExportFileIds.clear()
                // fileId may hold several comma-separated ids, each downloaded in turn; a cover
                // file, if present, is added last.
                if (model.fileId.contains(",")) {
                    mExportFileIds.addAll(model.fileId.split(","))
                } else {
                    mExportFileIds.add(model.fileId)
                }
                if (model.coverFileId.isNotEmpty()) {
                    mExportFileIds.add(model.coverFileId)
                }
                mExportFileName = model.fileName
                downloadFile()
            }
        }, Manifest.permission.WRITE_EXTERNAL_STORAGE)
    }

    /**
     * Index into mExportFileIds of the file currently being downloaded.
     */
    private var mExportIndex = 0
    private var mExportSuccessCount = 0
    private var mExportErrorCount = 0
    private lateinit var mExportFileName: String
    private val mExportFileIds = ArrayList<String>()

    // Downloads the export files one after another, numbering the names when there are several
    private fun downloadFile() {
        // Each id supplies its own extension. For fileName "Deal" with ids "a.pdf,b.pdf", the
        // saved files are "Deal(1).pdf" and "Deal(2).pdf"; for "Deal.pdf" they are "(1)Deal.pdf"
        // and "(2)Deal.pdf"; a single id gives "Deal.pdf".
        val fileType = fileType(mExportFileIds[mExportIndex])
        val savePath = if (mExportFileIds.size == 1) {
            if (mExportFileName.endsWith(fileType, true)) {
                App.getContext().downloadPath + "/" + localName(mExportFileName)
            } else {
                App.getContext().downloadPath + "/" + localName(mExportFileName + fileType)
            }
        } else {
            if (mExportFileName.endsWith(fileType, true)) {
                App.getContext().downloadPath + "/" + localName("(${mExportIndex + 1})" + mExportFileName)
            } else {
                App.getContext().downloadPath + "/" + localName(mExportFileName + "(${mExportIndex + 1})" + fileType)
            }
        }
        OssRequest.getInstance().dowloadFile(mExportFileIds[mExportIndex], savePath, object : OssCallBack {
            override fun onSuccess() {
                // The media scan makes the saved file visible to other apps.
                MediaUtils.refreshSystemMedia(mContext, savePath)
                // Success and failure both advance the index, so one failed file does not stop the
                // rest.
                mExportIndex++
                mExportSuccessCount++
                if (mExportFileIds.size > mExportIndex) {
                    downloadFile()
                } else {
                    dowloadOver()
                }
            }

            // A failure is only counted; the loading tip stays until dowloadOver shows its result.
            override fun onFailure(msg: String) {
                mExportIndex++
                mExportErrorCount++
                if (mExportFileIds.size > mExportIndex) {
                    downloadFile()
                } else {
                    dowloadOver()
                }
            }
        })
    }

    private fun dowloadOver() {
        // The plain message appears only when every id succeeded; otherwise both counts are shown.
        // The use count is added in either case.
        if (mExportSuccessCount == mExportFileIds.size) {
            showSuccessTip("文件已导出保存至下载目录")
        } else {
            showSuccessTip("文件已导出保存至下载目录\n${mExportSuccessCount}个导出成功，${mExportErrorCount}个导出失败")
        }
        FuncSwitchUtils.addUseCount("FuncSave")
    }

    internal fun rename(model: FileModel, position: Int) {
        InputDialog(mContext, "重命名", model.fileName, model.fileName) { dialog, input ->
            if (input.isEmpty()) {
                Toast.makeText(requireActivity(), "请输入文件名！", Toast.LENGTH_SHORT).show()
                return@InputDialog
            }
            // An unchanged name closes the dialog without sending a request.
            if (input == model.fileName) {
                dialog.dismiss()
                return@InputDialog
            }
            dialog.dismiss()
            showLoadingTipC()
            OssRequest.getInstance().renameFile(model, input, object : OssCallBack {
                override fun onSuccess() {
                    dismissTip()
                    // The model is updated in place, and then only its row is redrawn.
                    model.fileName = input
                    mAdapter.notifyItemChanged(position)
                    // Event type 2 marks a rename; delete passes 1.
                    onUpdateFile(FileUpdateEvent(2, model))
                }

                override fun onFailure(msg: String) {
                    showNormalTip(msg)
                }
            })
        }.show()
    }

    internal fun delete(model: FileModel) {
        MsgDialog(mContext, "提示", "您确定删除此签名文件吗？", positiveBg = R.drawable.btn_dialog_msg_positive_red) { index ->
            if (index == 1) {
                showLoadingTipC()
                OssRequest.getInstance().delCloudFile(model, object : OssCallBack {
                    override fun onSuccess() {
                        dismissTip()
                        // The row is removed by model, not by position, so it works even if the
                        // list has shifted since the menu opened.
                        mAdapter.remove(model)
                        onUpdateFile(FileUpdateEvent(1, model))
                    }

                    override fun onFailure(msg: String) {
                        showNormalTip(msg)
                    }
                })
            }
        }.show()
    }

    protected abstract fun onUpdateFile(event: FileUpdateEvent)

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun doFileEvent(event: FileEvent) {
        // The types must match, and the status matches if either side is empty or both are equal.
        // For example, a fragment with status "" reloads for every event of its type.
        if (event.type == type && (status.isEmpty() || event.status.isEmpty() || event.status == status)) {
            // Starting again from page 1 makes the reload replace the list instead of appending to
            // it.
            mPage = 1
            loadData()
        }
    }
}
