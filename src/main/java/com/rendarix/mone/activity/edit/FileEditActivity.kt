/*
 * Shows the user's cloud files in a paged list where rows can be marked, then deletes the marked
 * files remotely after the user confirms. init wires the top bar, buttons and adapter, then
 * requests the first page; loadData appends each further page as the list scrolls, keeping
 * fileList and mPage in step. fileList is shared state: the select flags that row taps set decide
 * what delete removes. delete turns every marked file into one OSS delete call, merges those
 * calls, and on completion posts a FileEvent on EventBus.
 */
package com.rendarix.mone.activity.edit

import android.content.Context
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SimpleItemAnimator
import com.qmuiteam.qmui.widget.QMUITopBarLayout
import com.rxjava.rxlife.RxLife
import com.rendarix.mone.R
import com.rendarix.mone.ad.AdActivity
import com.rendarix.mone.adapter.FileEditAdapter
import com.rendarix.mone.entity.FileEvent
import com.rendarix.mone.entity.FileListModel
import com.rendarix.mone.entity.FileModel
import com.rendarix.mone.loginAndVip.UserManager
import com.rendarix.mone.util.click.singleClick
import com.rendarix.mone.util.oss.OssCallBack
import com.rendarix.mone.util.oss.OssRequest
import com.rendarix.mone.view.MsgDialog
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.core.ObservableSource
import io.reactivex.rxjava3.schedulers.Schedulers
import org.greenrobot.eventbus.EventBus
import org.jetbrains.anko.startActivity
import rxhttp.wrapper.param.RxHttp
import rxhttp.wrapper.parse.SimpleParser

class FileEditActivity : AdActivity() {

    companion object {
        /**
         * Starts this screen from any Context through Anko's startActivity helper, with no extras.
         */
        fun show(context: Context) {
            context.startActivity<FileEditActivity>()
        }
    }

    override fun getContentViewId(): Int {
        return R.layout.activity_file_edit
    }

    protected lateinit var mAdapter: FileEditAdapter

    /**
     * Next page number to request; starts at 1 and advances only after a page with records
     * arrives.
     */
    private var mPage: Int = 1

    /**
     * Holds every loaded record across pages; each item's select flag, toggled from the row's more
     * button, marks it for delete.
     */
    var fileList: ArrayList<FileModel> = ArrayList()

    override fun init() {
        fileList.clear()
        findViewById<QMUITopBarLayout>(R.id.topBar).addLeftBackImageButton().singleClick {
            doOnBackPressed()
        }
        findViewById<QMUITopBarLayout>(R.id.topBar).setTitle("文件编辑")

        findViewById<TextView>(R.id.tv_to_cloud).singleClick {
            showNormalTip("此功能暂未开放")
        }
        findViewById<TextView>(R.id.tv_to_delete).singleClick {
            // This guard means at least one source always reaches mergeArrayDelayError.
            if (fileList.any { it.select }) {
                delete()
            } else {
                showNormalTip("请选择您需要删除的文件")
            }
        }

        mAdapter = FileEditAdapter()
        mAdapter.addChildClickViewIds(R.id.iv_more)
        // Tapping the iv_more view flips that row's select flag and redraws the whole list to show
        // the change.
        mAdapter.setOnItemChildClickListener { _, _, position ->
            val item = mAdapter.getItem(position)
            item.select = !item.select
            mAdapter.notifyDataSetChanged()
        }
        mAdapter.setOnItemClickListener { _, _, position ->
            val item = mAdapter.getItem(position)
        }
        findViewById<RecyclerView>(R.id.recycler_file).layoutManager = LinearLayoutManager(mContext)
        (findViewById<RecyclerView>(R.id.recycler_file).itemAnimator as SimpleItemAnimator).supportsChangeAnimations =
            false
        findViewById<RecyclerView>(R.id.recycler_file).adapter = mAdapter

        mAdapter.setEmptyView(getEmptyView())
        mAdapter.loadMoreModule.isEnableLoadMore = true
        // Load-more requests the page held in mPage, so it depends on the previous successful
        // reply having advanced it.
        mAdapter.loadMoreModule.setOnLoadMoreListener {
            loadData()
        }
        loadData()
    }

    private fun loadData() {
        // Asks for 20 records of the four listed types for the current user at page mPage;
        // RxLife.toMain delivers the result on the main thread and ties the subscription to this
        // activity's lifecycle.
        RxHttp.postForm("api/bsCloudFile/getUserFileList")
            .add("appid", "YOUR_APP_ID")
            .add("userId", UserManager.getInstance().getUserId())
            .add("type", "image,word,scan,pdf")
            .add("pageSize", 20)
            .add("page", mPage)
            .asParser(object : SimpleParser<FileListModel>() {})
            .to(RxLife.toMain(this))
            .subscribe({
                Log.e("loadData", it.toString())
                if (it.code == 200) {
                    // Page 1 replaces the list and hands it to the adapter, while later pages are
                    // appended; for example, a first reply of 20 records shows 20 rows and sets
                    // mPage to 2, and a second reply of 20 makes 40.
                    if (mPage == 1) {
                        fileList.clear()
                        fileList.addAll(it.data.records)
                        mAdapter.setNewInstance(fileList)
                    } else {
                        fileList.addAll(it.data.records)
                        mAdapter.notifyDataSetChanged()
                    }
                    // An empty page ends load-more for good; a non-empty one advances mPage and
                    // re-arms the trigger.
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

    private fun getEmptyView(): View {
        // Inflated against the RecyclerView for its layout params but not attached, since the
        // adapter places it when the list is empty.
        val emptyView =
            LayoutInflater.from(mContext).inflate(
                R.layout.item_file_empty,
                findViewById<RecyclerView>(R.id.recycler_file),
                false
            )
        emptyView.findViewById<TextView>(R.id.tv_msg).text = "暂无数据"
        return emptyView
    }


    /**
     * Opens a confirmation dialog; only an event value of 1 starts the deletes.
     */
    fun delete() {
        MsgDialog(mContext, "提示", "您确定删除选中文件吗？",
            positiveBg = R.drawable.btn_dialog_msg_positive_red,
            event = {
                if (it == 1) {
                    showLoadingTipC()
                    val observableList: MutableList<ObservableSource<Int>> = ArrayList()
                    fileList.forEach {
                        if (it.select) {
                            // Each marked file becomes its own source that calls delCloudFile once
                            // subscribed; with subscribeOn(io) below, those calls start on an io
                            // thread.
                            observableList.add(Observable.just(it).flatMap {
                                Observable.create<Int> { emitter ->
                                    OssRequest.getInstance().delCloudFile(
                                        it,
                                        object : OssCallBack {
                                            override fun onSuccess() {
                                                // Rows leave the adapter one by one as each delete
                                                // succeeds, so after a partial failure the deleted
                                                // rows are already gone even though the error tip
                                                // shows.
                                                mAdapter.remove(it)
                                                emitter.onNext(1)
                                                emitter.onComplete()
                                            }

                                            override fun onFailure(msg: String) {
                                                // The callback's message is dropped, so every
                                                // failure surfaces as the same generic error.
                                                emitter.onError(Throwable("删除异常"))
                                            }
                                        })
                                }
                            })
                        }
                    }
                    // mergeArrayDelayError waits for every source, so the lists reload only when
                    // every delete succeeded, and any failure shows the error tip.
                    Observable.mergeArrayDelayError(*observableList.toTypedArray()).ignoreElements()
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe({
                            // ignoreElements drops the emitted 1s, so this runs once after all
                            // merged sources complete; it then posts a FileEvent with the same
                            // type string the list request uses.
                            dismissTip()
                            EventBus.getDefault().post(FileEvent("image,word,scan,pdf"))
                        }, {
                            dismissTip()
                            showErrorTip("删除异常")
                        })
                }
            }
        ).show()
    }

    private fun resetPage() {
        // The page number only advances after a page arrives, so a failed page is asked for
        // again; loadMoreComplete lets the load-more trigger fire again.
        mAdapter.loadMoreModule.loadMoreComplete()
    }

}
