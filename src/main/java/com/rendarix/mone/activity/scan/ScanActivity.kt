/*
 * Runs a camera document-scan screen. Camera2Helper draws the preview into textureView, takes
 * shots and reports each saved file back through onSavePictureSuccess or onSavePictureFail. A
 * horizontal snapping type list picks the mode: position 2 is single-page, and every other
 * position is multi-page. In single-page mode each shot opens ScanAdjustActivity at once. In
 * multi-page mode the paths build up in mPhotoList until the thumbnail is tapped, and a RESULT_OK
 * from the adjust screen finishes this activity.
 */
package com.rendarix.mone.activity.scan

import android.content.Intent
import android.graphics.Color

import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.view.isGone
import androidx.core.view.isVisible
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.PagerSnapHelper
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SimpleItemAnimator

import com.bumptech.glide.Glide
import com.zendarel.media.picker.utils.MediaUtils
import com.rendarix.mone.App
import com.rendarix.mone.R
import com.rendarix.mone.adapter.ScanTypeAdapter
import com.rendarix.mone.base.BaseActivity
import com.rendarix.mone.util.Camera2Helper
import com.rendarix.mone.util.FileUtils
import com.rendarix.mone.util.click.NoFastClickUtils
import com.rendarix.mone.util.click.singleClick

import kotlinx.android.synthetic.main.activity_scan.*

import java.util.LinkedList

import kotlin.concurrent.thread

class ScanActivity : BaseActivity(), Camera2Helper.SavePictureListner {

    /**
     * Camera2相机拍摄辅助类
     */
    lateinit var mCamera2Helper: Camera2Helper

    lateinit var mTypeAdapter: ScanTypeAdapter

    /**
     * Paths of multi-page shots in the order they were taken. The last one is the thumbnail;
     * recall removes it, and going back or a single-page shot clears the whole list.
     */
    val mPhotoList = LinkedList<String>()

    /**
     * Set in onStop so that onResume reopens the camera only after a stop. The first resume leaves
     * mStop false and skips openCamera.
     */
    private var mStop = false

    override fun getContentViewId(): Int {
        return R.layout.activity_scan
    }

    override fun isStatusTextBlack(): Boolean {
        return false
    }

    override fun init() {
        topBar.setTitle("文档扫描")
        val qibBack = topBar.addLeftBackImageButton()
        qibBack.setColorFilter(Color.WHITE)
        qibBack.singleClick { doOnBackPressed() }
        mCamera2Helper = Camera2Helper(this, textureView)
        mCamera2Helper.setSavePictureListner(this)
        // The crop margins need measured bar heights, which exist only after layout, so they are
        // read in a posted runnable.
        topBar.post {
            mCamera2Helper.setCropTop(topBar.height)
        }
        cl_bottom.post {
            mCamera2Helper.setCropBottom(cl_bottom.height)
        }

        //闪光灯
        val qibFlash = topBar.addRightImageButton(R.mipmap.ic_scan_flash_close, R.id.top_bar_right_image)
        qibFlash.singleClick {
            // Asks for the opposite of the current state, but the icon and selection follow the
            // isOpen value the callback reports, not the requested one.
            mCamera2Helper.flash(!qibFlash.isSelected) { isOpen ->
                qibFlash.isSelected = isOpen
                if (qibFlash.isSelected) {
                    qibFlash.setImageResource(R.mipmap.ic_scan_flash_open)
                } else {
                    qibFlash.setImageResource(R.mipmap.ic_scan_flash_close)
                }
            }
        }

        //拍照
        qib_take_phot.singleClick {
            mCamera2Helper.takePic()
        }

        //撤回
        qib_recall.isEnabled = false
        qib_recall.singleClick {
            if (!mPhotoList.isEmpty()) {
                // Deletes only the newest shot's media entry and file. showLast then refreshes the
                // thumbnail and disables recall once the list is empty.
                deletePhotos(listOf(mPhotoList.removeLast()))
            }
            showLast()
        }

        // Registered in init, before the activity is started, so it can be launched later from a
        // click or the save callback.
        mTurnAdjust = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
            if (it.resultCode == RESULT_OK) {
                finish()
            }
        }
        //预览
        qiv2_image.singleClick {
            // In single-page mode the thumbnail does nothing, because each shot has already gone
            // straight to the adjust screen.
            if (mTypeAdapter.getBaseCheckPosition() == 2) {
                return@singleClick
            }
            if (mPhotoList.isEmpty()) {
                showNormalTip("您还没有扫描文档")
            } else {
                mTurnAdjust.launch(ScanAdjustActivity.showIntent(mContext, mPhotoList.toTypedArray()))
            }
        }

        initType()

    }

    lateinit var mTurnAdjust: ActivityResultLauncher<Intent>

    private fun initType() {
        val layoutManager = LinearLayoutManager(this@ScanActivity, LinearLayoutManager.HORIZONTAL, false)
        recycler_type.layoutManager = layoutManager
        mTypeAdapter = ScanTypeAdapter()
        mTypeAdapter.setOnItemClickListener { _, _, position ->
            if (!NoFastClickUtils.isFastClick()) {
                // Items whose value is empty are never selected by a click.
                if (mTypeAdapter.getItem(position).isNotEmpty()) {
                    selectType(position)
                }
            }
        }
        recycler_type.adapter = mTypeAdapter
        val pagerSnapHelper = PagerSnapHelper()
        pagerSnapHelper.attachToRecyclerView(recycler_type)
        (recycler_type.itemAnimator as SimpleItemAnimator).supportsChangeAnimations = false
        recycler_type.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {//如果滚动结束了!
                    // The checked item is taken as two past the first visible one. For example,
                    // first visible 3 checks 5.
                    val checkPosition = layoutManager.findFirstVisibleItemPosition() + 2
                    mTypeAdapter.updateCheckPosition(checkPosition)
                    selectType(checkPosition)
                }
            }
        })
        // Selects single-page mode after the list has laid out.
        recycler_type.post {
            selectType(2)
        }

        qib_recall.isVisible = false
    }

    internal fun selectType(position: Int) {
        mTypeAdapter.updateCheckPosition(position)
        // Position 2 scrolls back to the start; any other position scrolls two items further on,
        // for example 4 scrolls to 6.
        if (position == 2) {//单页扫描
            recycler_type.scrollToPosition(0)
            qib_recall.isVisible = false

        } else {//多页扫描
            recycler_type.scrollToPosition(position + 2)
            qib_recall.isVisible = true

        }
    }

    override fun onSavePictureFail() {
        showErrorTip("拍摄异常")
    }

    override fun onSavePictureSuccess(path: String) {
        if (mTypeAdapter.getBaseCheckPosition() == 2) {//单页扫描
            // Discards any earlier multi-page shots and their files. The list therefore stays
            // empty, so showLast resets the thumbnail.
            clearPhotoList()
            mTurnAdjust.launch(ScanAdjustActivity.showIntent(mContext, arrayOf(path)))
        } else {//多页扫描
            mPhotoList.addLast(path)
        }
        showLast()
    }

    /**
     * Empties the list at once, then deletes its photos.
     */
    private fun clearPhotoList() {
        // Copies the list before clearing it, so the deleting thread works on its own snapshot
        // while the list is emptied at once.
        val paths = mPhotoList.toList()
        mPhotoList.clear()
        deletePhotos(paths)
    }

    /**
     * Deletes both the media entry and the file for each path off the main thread.
     */
    private fun deletePhotos(paths: List<String>) {
        // Each call starts a new background thread.
        thread {
            paths.forEach { path ->
                MediaUtils.deleteImage(App.getContext(), path)
                FileUtils.deleteFile(path)
            }
        }
    }

    internal fun showLast() {
        if (mPhotoList.isEmpty()) {
            qiv2_image.setImageResource(R.mipmap.ic_scan_image)
            qib_recall.isEnabled = false
            tv_num.isGone = true
        } else {
            qib_recall.isEnabled = true
            Glide.with(mContext).load(mPhotoList.last()).into(qiv2_image)
            val size = mPhotoList.size
            // Caps the badge text, so 120 photos shows "99+".
            tv_num.text = if (size > 99) "99+" else size.toString()
            tv_num.isVisible = true
        }
    }

    /**
     * 停止后再次回到页面时重新打开相机
     */
    override fun onStop() {
        super.onStop()
        mStop = true
    }

    override fun onResume() {
        super.onResume()
        if (mStop) {
            mCamera2Helper.openCamera()
            mStop = false
        }
    }

    override fun doOnBackPressed() {
        // Leaving by back discards every pending multi-page shot and its file first.
        clearPhotoList()
        super.doOnBackPressed()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Frees the camera and then its helper thread once the activity is destroyed.
        mCamera2Helper.releaseCamera()
        mCamera2Helper.releaseThread()
    }
}
