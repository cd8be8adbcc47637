/*
 * Lets the user pick a Word, PDF or image file from one of several storage locations and opens the
 * tapped file in the matching preview screen, finishing when that preview returns RESULT_OK. The
 * "type" extra sets mPickerType, which drives the title, the visible tabs, how data is loaded and
 * which preview is launched. Images come page by page from MediaUtils using mPageIndex, while Word
 * and PDF files come from a recursive walk of mFileLocation that delivers the whole list at once.
 * Loading starts once MANAGE_EXTERNAL_STORAGE is granted: at startup, from the permission
 * listener, or on return from system settings.
 */
package com.rendarix.mone.activity.picker

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.view.View
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.SimpleItemAnimator
import com.zendarel.media.picker.utils.MediaUtils
import com.zendarel.media.picker.utils.permission.MyPermissionsUtils
import com.hjq.permissions.XXPermissions
import com.rendarix.mone.App
import com.rendarix.mone.R
import com.rendarix.mone.adapter.PickerFileAdapter
import com.rendarix.mone.base.BaseActivity
import com.rendarix.mone.entity.PickerFileModel
import com.rendarix.mone.util.FileUtils
import com.rendarix.mone.util.click.NoFastClickUtils
import com.rendarix.mone.util.click.singleClick
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlin.concurrent.thread
import kotlinx.android.synthetic.main.activity_picker_file.*
import org.jetbrains.anko.internals.AnkoInternals

/**
 * 文件类选择处理，包括word\pdf\图片(图片使用的是公共库的图片加载，只是做了展示路径的处理)
 */
class PickerFileActivity : BaseActivity(){
    private lateinit var mAdapter:PickerFileAdapter
    /**
     * Zero-based image page; 0 makes a result replace the list (or show the empty tip), higher
     * values append. Load-more increments it and every location tab resets it.
     */
    private var mPageIndex=0
    private lateinit var mTurnPreview:ActivityResultLauncher<Intent>//跳转预览页面
    private var mPickerType="image" //选择类型(image、word、pdf)
    /**
     * Scratch buffer filled by the recursive walk and also used as the lock that serializes walks.
     */
    private val mFileList= arrayListOf<File>()
    /**
     * Root folder currently listed; replaced by the location tabs before each reload.
     */
    private var mFileLocation= App.context.locationPath
    private val mSdf= SimpleDateFormat("修改日期：yyyy-MM-dd  HH:mm", Locale.CHINA)

    companion object{
        /**
         * @param type 传入选择界面时的类型(image、word、pdf)
         */
        fun show(context: Context,type:String) {
            // The value is sent as the "type" extra that init reads back.
            AnkoInternals.internalStartActivity(context, PickerFileActivity::class.java,
                arrayOf("type" to type)
            )
        }
    }

    override fun getContentViewId(): Int {
        return R.layout.activity_picker_file
    }

    override fun init(){
        // Without the extra, the default "image" stays in effect.
        intent.getStringExtra("type")?.let {
            mPickerType=it
        }

        this.topBar.addLeftBackImageButton().apply {
            singleClick {
                finish()
            }
        }.also { topBar.updateBottomSeparatorColor(Color.parseColor("#CCCCCC")) }

        initUi()
        initUpdateLocation()

        // Registered during init, before any item click can launch it; a result other than
        // RESULT_OK keeps the picker open.
        mTurnPreview=
            registerForActivityResult(ActivityResultContracts.StartActivityForResult()
            ) { result->
                if (result.resultCode==Activity.RESULT_OK){//返回success时，关闭选择界面
                    finish()
                }
            }

        mAdapter= PickerFileAdapter()
        mAdapter.setOnItemClickListener { _, _, position ->
            val filePath=mAdapter.getItem(position).path
            // A type outside the three handled values launches nothing on click.
            when(mPickerType){
                "word"->{
                    mTurnPreview.launch(PreviewWordActivity.showIntent(mContext, filePath))
                }
                "pdf"->{
                    mTurnPreview.launch(PreviewPdfActivity.showIntent(mContext,filePath))
                }
                "image"->{
                    mTurnPreview.launch(PreviewImageActivity.showIntent(mContext, filePath))
                }
            }
        }
        recycler_file.layoutManager= LinearLayoutManager(mContext)
        (recycler_file.itemAnimator as SimpleItemAnimator).supportsChangeAnimations = false
        recycler_file.adapter=mAdapter
        mAdapter.loadMoreModule.isEnableLoadMore=true
        // Only image loading uses the page index; the file walk ignores it.
        mAdapter.loadMoreModule.setOnLoadMoreListener {
            ++mPageIndex
            loadData()
        }

        if (hasPermission()){
            loadData()
        }else{
            // Until permission is granted, the button requests it with a usage text; rapid repeat
            // taps are ignored.
            loading_view.showNoPermission()
            loading_view.setBtnClickListener {
                if (NoFastClickUtils.isFastClick()) {
                    return@setBtnClickListener
                }

                MyPermissionsUtils.requestPermissionsTurn(this,"用于访问手机word/pdf/图片文件",object :
                    MyPermissionsUtils.HavePermissionListener {
                    override fun havePermission() {
                        loading_view.showLoading()
                        loadData()
                    }
                },"android.permission.MANAGE_EXTERNAL_STORAGE")
            }
        }
    }

    private fun initUi() {
        // The else branch covers "image" and any unrecognized type, and only that branch shows the
        // album tab.
        when(mPickerType){
            "word"-> {
                topBar.setTitle("选择Word")
                qtv_local.text = "本地Word"
                qtv_album.visibility= View.INVISIBLE
            }
            "pdf"-> {
                topBar.setTitle("选择PDF")
                qtv_local.text = "本地PDF"
                qtv_album.visibility= View.INVISIBLE
            }
            else->{
                topBar.setTitle("选择图片")
                qtv_local.text= "本地图片"
                qtv_album.visibility= View.VISIBLE
            }
        }
    }

    private fun initUpdateLocation(){
        // The WeChat tab chooses the image folder or the file folder by type. Each tab resets the
        // page to 0 so the reload replaces the list instead of appending.
        qtv_wechat.singleClick {
            mPageIndex=0
            mFileLocation=if (mPickerType=="image")App.context.wechatImgPath else App.context.wechatFilePath
            refreshData()
        }
        qtv_local.singleClick {
            mPageIndex=0
            mFileLocation=App.context.locationPath
            refreshData()
        }
        qtv_album.singleClick {
            mPageIndex=0
            mFileLocation=App.context.dcimPath
            refreshData()
        }
    }

    private fun refreshData(){
        // Clearing first keeps entries from the previous location off screen while the new one
        // loads.
        mAdapter.setNewInstance(arrayListOf())
        loading_view.showLoading()
        loadData()
    }

    private fun loadData(){
        if (mPickerType=="image"){
            loadImage()
        }else{
            loadFile()
        }
    }

    private fun loadImage(){
        // An empty page 0 shows the empty tip; an empty later page ends load-more. For example,
        // non-empty pages 0 and 1 followed by an empty page 2 give one replace, one append, then
        // the end marker.
        MediaUtils.loadImage(this,
            path = mFileLocation,
            pageIndex = mPageIndex
        ) { imageList ->
            if (imageList.isEmpty()) {
                if (mPageIndex == 0) {
                    mAdapter.setNewInstance(arrayListOf())
                    loading_view.showTip("暂无图片")
                } else {
                    mAdapter.loadMoreModule.loadMoreEnd(true)
                }
            } else {
                val dataList = ArrayList<PickerFileModel>()
                imageList.forEach {
                    dataList.add(
                        PickerFileModel().apply {
                            name = it.name
                            path = it.path
                            time = mSdf.format(Date(it.lastModifed))
                            size = "文件大小：" + it.sizeTransform
                        })
                }
                if (mPageIndex == 0) {
                    loading_view.hide()
                    mAdapter.setNewInstance(dataList)
                } else {
                    mAdapter.addData(dataList)
                    mAdapter.loadMoreModule.loadMoreComplete()
                }
            }
        }
    }

    private fun loadFile(){
        // The recursive walk runs off the main thread, and all adapter and view updates are posted
        // back to it. Walks run one at a time, since they share mFileList and mSdf, so the last
        // location tapped is posted last.
        thread { synchronized(mFileList) {
            mFileList.clear()
            loadFile(File(mFileLocation))
            // Newest files come first.
            if (mFileList.size>1)mFileList.sortByDescending { it.lastModified() }

            val dataList= arrayListOf<PickerFileModel>()
            mFileList.forEach {
                dataList.add(PickerFileModel().apply {
                    type=mPickerType
                    name=it.name
                    path=it.path
                    time=mSdf.format(Date(it.lastModified()))
                    size="文件大小："+FileUtils.convertFileSize(it.length())
                })
            }

            // The list is replaced even when empty, so the previous location's files are always
            // removed.
            runOnUiThread {
                loading_view.hide()
                mAdapter.setNewInstance(dataList)
                if (dataList.isEmpty()) {
                    if (mPickerType=="word"){
                        loading_view.showTip("暂无Word")
                    }else{
                        // Any non-Word type gets the PDF tip, since images never reach this path.
                        loading_view.showTip("暂无PDF")
                    }
                }
                // The walk returns everything at once, so load-more is ended right after the list
                // is shown.
                mAdapter.loadMoreModule.loadMoreEnd(true)
            }
        } }
    }

    /**
     * 遍历文件夹
     */
    private fun loadFile(dir: File) {
        // listFiles gives null for an unreadable directory, and that directory is then skipped
        // without error.
        dir.listFiles()?.let {
            for (item in it){
                val itemName=item.name
                // Names starting with a dot are skipped, so hidden folders are never entered.
                if (itemName.startsWith(".", ignoreCase = true))continue

                if (item.isDirectory){
                    // Matching on the path suffix skips any folder whose name ends in "Android" at
                    // any depth, for example "/storage/emulated/0/Android".
                    if (!item.absolutePath.endsWith("Android")){//过滤Android文件夹下的文件
                        loadFile(item)
                    }
                }else{
                    // Files shorter than 512 bytes are left out of both lists.
                    if (item.length()<512)continue

                    if (mPickerType=="word"&&isWord(itemName)){
                        mFileList.add(item)
                    }else if (mPickerType=="pdf"&&isPdf(itemName)){
                        mFileList.add(item)
                    }
                }
            }
        }
    }


    private fun isWord(fileName: String):Boolean{
        // The match is on the bare suffix, so "a.DOCX" passes case-insensitively, and so does any
        // name ending in "doc" even without a dot.
        return fileName.endsWith("doc", ignoreCase = true)
                ||fileName.endsWith("docx", ignoreCase = true)
    }

    private fun isPdf(fileName: String):Boolean{
        // Same bare-suffix rule: "Report.PDF" matches.
        return fileName.endsWith("pdf", ignoreCase = true)
    }

    private fun hasPermission(): Boolean {
        // Reading files under the chosen roots relies on this all-files access grant.
        return XXPermissions.isGranted(mContext, "android.permission.MANAGE_EXTERNAL_STORAGE")
    }

    override fun turnSystemPermissionBack() {
        super.turnSystemPermissionBack()
        // Reached on return from the system permission screen; if access is still missing, the
        // no-permission view stays.
        if (hasPermission()){
            loading_view.showLoading()
            loadData()
        }

    }
}
