/*
 * Lists all files and keeps its adapter in step with the two signing tabs, which share events
 * through static LiveData channels. This tab listens on its own channel and forwards its own
 * updates to one of theirs.
 */
package com.rendarix.mone.fragment.file

import androidx.lifecycle.MutableLiveData
import com.rendarix.mone.entity.FileUpdateEvent

class FileAllFragment : BaseFileFragment() {

    companion object {
        val fileLiveData = MutableLiveData<FileUpdateEvent>()
    }

    override fun init() {
        super.init()
        //观察文件刷新：1 删除，2 更新
        fileLiveData.observe(this) {
            when (it.type) {
                1 -> {
                    mAdapter.remove(it.model)
                }
                2 -> {
                    val position = mAdapter.getItemPosition(it.model)
                    // Only a position inside 0 until itemCount is replaced; any other value leaves
                    // the list unchanged.
                    if (position >= 0 && position < mAdapter.itemCount) {
                        mAdapter.setData(position, it.model)
                    }
                }
            }
        }
    }

    override fun onUpdateFile(event: FileUpdateEvent) {
        // Status "1" is routed to the unsigned tab; every other status value goes to the signed
        // tab.
        if (event.model.status == "1") {
            FileUnsignFragment.fileLiveData.postValue(event)
        } else {
            FileSignFragment.fileLiveData.postValue(event)
        }
    }

    override fun emptyMsg(): String {
        return "暂无文件"
    }

    override val type: String get() {
        return "image,word,scan,pdf"
    }

}
