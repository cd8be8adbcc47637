/*
 * Shows the user's stored files of the given type in a horizontal, paged list at the bottom of the
 * screen and reports the user's pick through the event callback. The init block sets up the
 * adapter's tap handler and load-more listener, then fetches the first page. loadData requests one
 * page per call and advances mPage only after a non-empty page arrives. The first page always
 * starts with a blank FileModel at position 0. On a tap the callback receives a file URL, an empty
 * string or "needVip", depending on the tapped entry and the function-switch check.
 */
package com.rendarix.mone.view

import android.app.Dialog
import android.content.Context
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.rendarix.mone.R
import com.rendarix.mone.adapter.DialogSignAdapter
import com.rendarix.mone.entity.FileListModel
import com.rendarix.mone.entity.FileModel
import com.rendarix.mone.loginAndVip.UserManager
import com.rendarix.mone.util.FuncSwitchUtils
import com.rendarix.mone.util.bottomShow
import com.rendarix.mone.util.click.NoFastClickUtils
import com.rendarix.mone.util.click.singleClick
import com.rendarix.mone.util.oss.OssRequest

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers

import rxhttp.wrapper.param.RxHttp
import rxhttp.wrapper.parse.SimpleParser

/**
 * type sets the title, the list type sent to the server and the usage key. A tap dismisses the
 * dialog before event is called.
 */
class SignLibrarayDialog(
    context: Context,
    private val type: String,
    event: (result: String) -> Unit
) : Dialog(context, R.style.CustomDialog) {
    private val mAdapter: DialogSignAdapter
    /**
     * The next page number to request. It starts at 1 and is incremented only when a page returned
     * records.
     */
    private var mPage = 1

    init {
        setContentView(R.layout.dialog_sign_lib)
        findViewById<TextView>(R.id.tv_title).text = if (type ==  "sign") "签字库" else "签章库"
        findViewById<ImageView>(R.id.iv_close).singleClick {
            dismiss()
        }
        mAdapter = DialogSignAdapter(type)
        mAdapter.setOnItemClickListener { _, _, position ->
            if (NoFastClickUtils.isFastClick()) return@setOnItemClickListener
            dismiss()
            // position 0 is the empty leading entry
            if (position == 0){
                // Tapping the blank entry reports "needVip" when at least one real file is listed
                // (itemCount of 2 or more). With only the blank entry it reports an empty string.
                if (mAdapter.itemCount >= 2){
                    event("needVip")
                }else{
                    event("")
                }
            }else{
                val funKey = if (type ==  "sign") "FuncSign" else "FuncStamp"
                // Choosing a file is gated by the switch for this type. A null URL is passed on as
                // an empty string, and the use count is added only after event has run.
                if (FuncSwitchUtils.canUse(funKey)){
                    val url = OssRequest.getInstance().getFileUrl(mAdapter.getItem(position).fileId)
                    event(url ?: "")
                    FuncSwitchUtils.addUseCount(funKey)
                }else{
                    event("needVip")
                }
            }
        }
        val recycler = findViewById<RecyclerView>(R.id.recycler_lib)
        recycler.layoutManager = LinearLayoutManager(context, RecyclerView.HORIZONTAL, false)
        recycler.adapter = mAdapter
        // Each load-more request calls loadData with the current mPage, so a failed page is asked
        // for again.
        mAdapter.loadMoreModule.isEnableLoadMore = true
        mAdapter.loadMoreModule.setOnLoadMoreListener {
            loadData()
        }
        loadData()
        bottomShow(false)
    }

    private fun resetPage(){
        // Keeps mPage, which only advances on success, and finishes the load-more state so another
        // scroll can retry that page.
        mAdapter.loadMoreModule.loadMoreComplete()
    }

    private fun loadData() {
        RxHttp.postForm("api/bsCloudFile/getUserFileList")
            .add("appid", "YOUR_APP_ID")
            .add("userId", UserManager.getInstance().getUserId())
            .add("type", type)
            .add("pageSize", 10)
            .add("page", mPage)
            .asParser(object : SimpleParser<FileListModel>() {})
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ resp ->
                if (resp.code == 200) {
                    // Page 1 rebuilds the list with the blank entry first. For example, 3 records
                    // give 4 items and mPage becomes 2. With no records only the blank entry
                    // remains and load-more ends.
                    if (mPage == 1){
                        val dataList = ArrayList<FileModel>()
                        dataList.add(FileModel())
                        if (resp.data.records.isNotEmpty()){
                            dataList.addAll(resp.data.records)
                            mPage++
                        }
                        mAdapter.setList(dataList)
                        if (dataList.size == 1){
                            mAdapter.loadMoreModule.loadMoreEnd(true)
                        }else{
                            mAdapter.loadMoreModule.loadMoreComplete()
                        }
                    }else{
                        // Later pages are appended. An empty page ends load-more without changing
                        // mPage.
                        if (resp.data.records.isEmpty()) {
                            mAdapter.loadMoreModule.loadMoreEnd(true)
                        } else {
                            mAdapter.addData(resp.data.records)
                            mPage++
                            mAdapter.loadMoreModule.loadMoreComplete()
                        }
                    }
                }else{
                    // A non-200 code and a request error are both handled by resetPage.
                    resetPage()
                }
            }, {
                resetPage()
            })
    }


}
