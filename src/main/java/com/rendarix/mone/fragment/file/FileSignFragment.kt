/*
 * Lists the files already signed, marked by status "2", and mirrors changes that arrive on its
 * companion LiveData channel, while its own updates are forwarded to the all-files tab.
 */
package com.rendarix.mone.fragment.file

import androidx.lifecycle.MutableLiveData
import com.rendarix.mone.entity.FileUpdateEvent

/**
 * @description 已签字
 */
class FileSignFragment : BaseFileFragment() {

    companion object {
        /**
         * Kept in the companion, so one channel serves every instance and FileAllFragment can post
         * to it without holding this tab; each observer is dropped when its fragment's lifecycle
         * is destroyed.
         */
        val fileLiveData = MutableLiveData<FileUpdateEvent>()
    }


    override fun init() {
        super.init()
        //观察已签字刷新：1 删除，2 更新
        fileLiveData.observe(this) {
            when (it.type) {
                1 -> {
                    mAdapter.remove(it.model)
                }
                2 -> {
                    val position = mAdapter.getItemPosition(it.model)
                    if (position >= 0 && position < mAdapter.itemCount) {
                        mAdapter.setData(position, it.model)
                    }
                }
            }
        }
    }

    override fun onUpdateFile(event: FileUpdateEvent) {
        FileAllFragment.fileLiveData.postValue(event)
    }

    override fun emptyMsg(): String {
        return "暂无我已签字文件"
    }

    override val status: String get() {
        return "2"
    }

    override val type: String get() {
        return "image,word,scan,pdf"
    }

}
