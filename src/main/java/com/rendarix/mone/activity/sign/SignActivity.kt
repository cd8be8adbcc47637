/*
 * Lets the user place signatures, stamps and date text on the pages of a document, then save it or
 * open a preview. init registers three result launchers and wires the toolbar buttons. It then
 * builds one SignItemFragment per page on an IO thread in loadFragments, and initSign attaches
 * them to the pager on the main thread. mSignFragment follows the page shown, so every dialog
 * action lands on that page. Saving walks the fragments one at a time: onSave asks the first for
 * its data, and onItemSave asks the next until all have answered, then opens the preview or calls
 * save.
 */
package com.rendarix.mone.activity.sign

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.pdf.PdfRenderer
import android.os.ParcelFileDescriptor
import android.view.View
import android.view.ViewGroup
import android.widget.Checkable
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.viewpager.widget.ViewPager
import com.zendarel.media.picker.model.MediaPickerParameter
import com.zendarel.media.picker.result.contract.MediaPickerContract
import com.qmuiteam.qmui.alpha.QMUIAlphaImageButton
import com.qmuiteam.qmui.arch.SwipeBackLayout
import com.qmuiteam.qmui.widget.QMUITopBarLayout
import com.qmuiteam.qmui.widget.QMUIViewPager
import com.rendarix.mone.App
import com.rendarix.mone.R
import com.rendarix.mone.adapter.FragmentAdapter
import com.rendarix.mone.base.BaseFragment
import com.rendarix.mone.entity.FileEvent
import com.rendarix.mone.entity.FileModel
import com.rendarix.mone.entity.SignLibEvent
import com.rendarix.mone.fragment.sign.SignItemFragment
import com.rendarix.mone.util.FuncSwitchUtils
import com.rendarix.mone.util.ImageUtils
import com.rendarix.mone.util.bottomShow
import com.rendarix.mone.util.click.lastClickTime
import com.rendarix.mone.util.oss.OssCallBack
import com.rendarix.mone.util.oss.OssRequest
import com.rendarix.mone.view.InputDialog
import com.rendarix.mone.view.MsgDialog
import com.rendarix.mone.view.SignLibrarayDialog
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.schedulers.Schedulers
import java.io.File
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale
import org.greenrobot.eventbus.EventBus
import org.jetbrains.anko.internals.AnkoInternals

class SignActivity : BaseSignActivity(), SignItemFragment.Listener {

    companion object {
        /**
         * Opens the screen for the given file, packed as the "model" extra.
         */
        fun show(context: Context, model: FileModel) {
            AnkoInternals.internalStartActivity(
                    context, SignActivity::class.java, arrayOf("model" to model))
        }
    }

    /**
     * Status of the file as it arrived, set once in init; the cancel button in the sign dialog
     * uses it to restore mFileModel.status after edits switched it to "2".
     */
    private var mFileStatus: String = "1"

    /**
     * Which library dialog answered last, "sign" or "stamp"; adCloseCallBack reads it to pick the
     * maker screen and then clears it back to empty.
     */
    private var mSignType: String = ""

    /**
     * Page fragment currently shown; set in initSign and on every page change, so it must not be
     * used before loading has finished.
     */
    private lateinit var mSignFragment: SignItemFragment

    /**
     * True while a save was started by the preview button; onItemSave then opens the preview
     * instead of saving, and clears the flag.
     */
    private var mPreview: Boolean = false

    /**
     * 保存索引
     */
    private var mSaveIndex: Int = 0

    /**
     * 签名Fragment列表
     */
    private val mFragments: ArrayList<BaseFragment> = ArrayList()

    /**
     * Launcher for the hand-drawn signature and stamp maker screens; its callback puts the
     * returned image on the current page.
     */
    private lateinit var mTurnSign: ActivityResultLauncher<Intent>

    /**
     * Launcher for the preview screen; a successful result closes this screen as well.
     */
    private lateinit var mTurnPreview: ActivityResultLauncher<Intent>

    private lateinit var mPickerImage: ActivityResultLauncher<MediaPickerParameter>

    /**
     * Shared formatter whose pattern is switched before each format in showDateDialog; characters
     * outside A–Z and a–z, such as the prefix, print as literal text.
     */
    private val mSdf = SimpleDateFormat("示例：yyyy年M月dd日", Locale.CHINA)

    override fun getContentViewId(): Int {
        return R.layout.activity_sign
    }

    override fun init() {
        super.init()
        // super.init() finishes the screen when the "model" extra is missing
        if (isFinishing) return
        // Snapshot taken before any edit changes mFileModel.status.
        mFileStatus = mFileModel.status

        mTurnSign = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
            if (it.resultCode == Activity.RESULT_OK) {
                val path = it.data?.getStringExtra("path")
                // An absent or empty path means nothing was made, so the page and the status stay
                // as they were.
                if (!path.isNullOrEmpty()) {
                    //保存到model
                    mSignFragment.addImage(path, true)
                    mFileModel.status = "2"

                    //签名或手绘次数
                    FuncSwitchUtils.addUseCount("FuncSignAdd")

                    // Defaults to -1 when the extra is absent, so only a result carrying flag 2
                    // posts the event; adCloseCallBack passes 2 to
                    // SignatureWriteActivity.showIntent.
                    val flag = it.data?.getIntExtra("flag", -1)
                    val type = it.data?.getStringExtra("type")
                    //flag为2的签名或印章，发送签名库事件
                    if (flag == 2 && listOf("sign", "stamp").contains(type)) {
                        // type cannot be null here because it matched the list, so toString yields
                        // "sign" or "stamp".
                        EventBus.getDefault().post(SignLibEvent(type.toString()))
                    }
                }
            }
        }

        mTurnPreview = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
            if (it.resultCode == Activity.RESULT_OK) {
                // A successful preview ends signing too, closing this screen without another save.
                finish()
            }
        }

        //图片选择器
        mPickerImage = registerForActivityResult(MediaPickerContract()) { result ->
            if (result.isPicker) {
                // A picked album image goes onto the current page and counts one use under the
                // same key that showStampDialog checks with canUse.
                mSignFragment.addImage(result.firstPath)
                mFileModel.status = "2"
                FuncSwitchUtils.addUseCount("FuncAlbum")
            }
        }

        //如果有侧滑处理，设置不可侧滑
        if ((findViewById<View>(android.R.id.content) as? ViewGroup)?.getChildAt(0) is SwipeBackLayout) {
            (findViewById<View>(android.R.id.content) as? ViewGroup)?.getChildAt(0).let {
                if (it is SwipeBackLayout) it.setEnableSwipeBack(false)
            }
        }

        findViewById<QMUITopBarLayout>(R.id.topBar).run {
            initTopBar(this)
        }
        findViewById<TextView>(R.id.tv_tip).isSelected = true
        findViewById<TextView>(R.id.tv_title).text = mFileModel.fileName

        findViewById<QMUIAlphaImageButton>(R.id.qib_rename).setOnClickListener {
            // Each button drops a second tap that comes within 200 ms of the last accepted one,
            // unless the view is Checkable; lastClickTime is read from the tapped view.
            if (System.currentTimeMillis() - it.lastClickTime > 200 || it is Checkable) {
                it.lastClickTime = System.currentTimeMillis()
                rename()
            }
        }
        //上一页
        findViewById<QMUIAlphaImageButton>(R.id.qib_pre).setOnClickListener {
            if (System.currentTimeMillis() - it.lastClickTime > 200 || it is Checkable) {
                it.lastClickTime = System.currentTimeMillis()
                // Trace with 3 pages on index 2: current is 1, the pager moves to 1, next is
                // enabled, and previous stays enabled because 0 is still in range; one more tap
                // moves to 0 and disables previous.
                val current = findViewById<QMUIViewPager>(R.id.qvp_sign).currentItem - 1
                if (current in 0 until mFragments.size) {
                    findViewById<QMUIViewPager>(R.id.qvp_sign).setCurrentItem(current, false)
                    findViewById<QMUIAlphaImageButton>(R.id.qib_next).isEnabled = true
                    findViewById<QMUIAlphaImageButton>(R.id.qib_pre).isEnabled = (current - 1) in 0 until mFragments.size
                } else {
                    findViewById<QMUIAlphaImageButton>(R.id.qib_pre).isEnabled = false
                }
            }
        }
        //下一页
        findViewById<QMUIAlphaImageButton>(R.id.qib_next).setOnClickListener {
            if (System.currentTimeMillis() - it.lastClickTime > 200 || it is Checkable) {
                it.lastClickTime = System.currentTimeMillis()
                // Trace with 3 pages on index 0: current is 1, so next stays enabled since 2 < 3;
                // one more tap moves to 2 and disables next.
                val current = findViewById<QMUIViewPager>(R.id.qvp_sign).currentItem + 1
                if (current in 0 until mFragments.size) {
                    findViewById<QMUIViewPager>(R.id.qvp_sign).setCurrentItem(current, false)
                    findViewById<QMUIAlphaImageButton>(R.id.qib_pre).isEnabled = true
                    findViewById<QMUIAlphaImageButton>(R.id.qib_next).isEnabled = (current + 1) in 0 until mFragments.size
                } else {
                    findViewById<QMUIAlphaImageButton>(R.id.qib_next).isEnabled = false
                }
            }
        }
        //签署
        findViewById<QMUIAlphaImageButton>(R.id.qib_sign).setOnClickListener {
            if (System.currentTimeMillis() - it.lastClickTime > 200 || it is Checkable) {
                it.lastClickTime = System.currentTimeMillis()
                showSignDialog()
            }
        }
        //印章
        findViewById<QMUIAlphaImageButton>(R.id.qib_stamp).setOnClickListener {
            if (System.currentTimeMillis() - it.lastClickTime > 200 || it is Checkable) {
                it.lastClickTime = System.currentTimeMillis()
                showStampDialog()
            }
        }
        //签署时间
        findViewById<QMUIAlphaImageButton>(R.id.qib_date).setOnClickListener {
            if (System.currentTimeMillis() - it.lastClickTime > 200 || it is Checkable) {
                it.lastClickTime = System.currentTimeMillis()
                showDateDialog()
            }
        }
        //预览
        findViewById<QMUIAlphaImageButton>(R.id.qib_preview).setOnClickListener {
            if (System.currentTimeMillis() - it.lastClickTime > 200 || it is Checkable) {
                it.lastClickTime = System.currentTimeMillis()
                // Set before onSave so that onItemSave opens the preview once all pages have
                // answered.
                mPreview = true
                onSave()
            }
        }

        // The loading tip covers the page build; success dismisses it, and failure shows an error
        // tip instead.
        showLoadingTipC()
        // loadFragments runs on an IO thread because PDF pages are rendered and written to disk
        // there; initSign runs afterwards on the main thread, so it sees the filled list.
        Observable.create<Int> {
            //图片列表显示
            loadFragments()
            // Only the signal matters; the subscriber ignores the value -1.
            it.onNext(-1)
            it.onComplete()
        }.subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                dismissTip()
                //签署视图加载
                initSign()
            }, {
                showErrorTip("加载失败")
            })
    }

    /**
     * 签名数据加载
     */
    private fun initSign() {
        findViewById<QMUIViewPager>(R.id.qvp_sign).apply {
            // The adapter is given mFragments itself, so the pager shows exactly the pages that
            // were loaded.
            adapter = FragmentAdapter(supportFragmentManager, mFragments)
            // Paging is left to the previous and next buttons, which keep their enabled states in
            // step with the pager.
            setSwipeable(false)
            addOnPageChangeListener(object : ViewPager.SimpleOnPageChangeListener() {
                override fun onPageSelected(position: Int) {
                    super.onPageSelected(position)
                    // Shows a 1-based counter, for example "2/5" for position 1 of five pages.
                    this@SignActivity.findViewById<TextView>(R.id.tv_index).text = "${position + 1}/${mFragments.size}"
                    mSignFragment = mFragments[position] as SignItemFragment
                }
            })
        }
        findViewById<TextView>(R.id.tv_index).visibility = View.VISIBLE
        findViewById<TextView>(R.id.tv_index).text = "1/${mFragments.size}"

        // Needs at least one page; the first page is taken as current before any page change
        // fires.
        mSignFragment = mFragments[0] as SignItemFragment
        // The previous and next buttons are only made visible when there is more than one page,
        // with previous disabled on the first page.
        if (mFragments.size > 1) {
            findViewById<QMUIAlphaImageButton>(R.id.qib_pre).run {
                visibility = View.VISIBLE
                isEnabled = false
            }
            findViewById<QMUIAlphaImageButton>(R.id.qib_next).run {
                visibility = View.VISIBLE
                isEnabled = mFragments.size > 1
            }
        }
    }

    /**
     * 加载
     */
    private fun loadFragments() {
        // Any type other than these four adds no pages.
        when (mFileModel.type) {
            "scan",
            "image" -> {
                // fileId holds one or more ids separated by commas; "a,b" yields two pages in that
                // order, each loaded from the URL OssRequest gives for its id.
                if (mFileModel.fileId.contains(",")) {
                    for (id in mFileModel.fileId.split(",")) {
                        val path = OssRequest.getInstance().getFileUrl(id)
                        mFragments.add(SignItemFragment.load(path, this))
                    }
                } else {
                    val path = OssRequest.getInstance().getFileUrl(mFileModel.fileId)
                    mFragments.add(SignItemFragment.load(path, this))
                }
            }
            "word" -> {
                // Word files show only their cover image, so they appear as a single page.
                val path = OssRequest.getInstance().getFileUrl(mFileModel.coverFileId)
                mFragments.add(SignItemFragment.load(path, this))
            }
            "pdf" -> {
                //需要分页显示的PDF路径
                val list:ArrayList<String> = ArrayList()
                // PDF pages are rendered from the local file at filePath rather than from a URL.
                val descriptor = ParcelFileDescriptor.open(File(mFileModel.filePath), ParcelFileDescriptor.MODE_READ_ONLY)
                if (descriptor != null) {
                    val renderer = PdfRenderer(descriptor)
                    try {
                    for (i in 0 until renderer.pageCount) {
                        val page = renderer.openPage(i)
                        // The scale is densityDpi / 72 in integer arithmetic, since page sizes are
                        // in points at 72 per inch: at 440 dpi the factor is 6, so a 595×842 page
                        // gives a 3570×5052 bitmap.
                        val bitmap: Bitmap = Bitmap.createBitmap(
                                this@SignActivity.resources.displayMetrics.densityDpi / 72 * page.width,
                                this@SignActivity.resources.displayMetrics.densityDpi / 72 * page.height,
                                Bitmap.Config.ARGB_8888)
                        //填充背景为白色
                        val canvas = Canvas(bitmap)
                        // The new bitmap starts transparent, so it is filled white first; JPG has
                        // no alpha channel, and unpainted areas would otherwise not come out
                        // white.
                        canvas.drawColor(Color.WHITE)
                        canvas.drawBitmap(bitmap, 0f, 0f, null)

                        page.render(bitmap, null, null, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY)
                        // Each page is written as a JPG into the cache temp folder, and its path
                        // is kept in page order.
                        list.add(ImageUtils.saveBitmapJPG(mContext, bitmap, App.getContext().getCacheTempPath()))

                        // Stores the page size in points, not the bitmap's pixel size, one entry
                        // per page in fragment order; the preview receives this list.
                        mPdfPageSize.add(Pair(page.width, page.height))

                        // Each page must be closed before the next openPage, because PdfRenderer
                        // allows only one open page at a time.
                        page.close()
                    }
                    } finally {
                        // Runs even if a page fails, releasing both the file descriptor and the
                        // renderer.
                        descriptor.close()
                        renderer.close()
                    }
                }
                // Fragments are added only after every page has rendered, so a failure partway
                // adds none for this file.
                list.forEach { path -> mFragments.add(SignItemFragment.load(path, this))}
            }
        }
    }

    override fun onSave() {
        // Resets the collected state so that a repeated save or preview starts again from page 0.
        showLoadingTipC()
        mUpdate = false
        mSaveIndex = 0
        mSaveData.clear()
        // Only the first fragment is asked here; onItemSave requests the rest one by one, so the
        // pages answer in order.
        mFragments[mSaveIndex].let {
            (it as SignItemFragment).loadSaveData()
        }
    }

    override fun onItemSave(data: Pair<Boolean, String>) {
        // mUpdate becomes true if any page reports a change and is not cleared again within one
        // pass.
        if (data.first) mUpdate = true

        mSaveData.add(data)
        // Trace with 3 pages: the answers for index 0 and 1 request pages 1 and 2; the third
        // answer makes mSaveIndex 3 and ends the pass.
        if (++mSaveIndex < mFragments.size) {
            (mFragments[mSaveIndex] as SignItemFragment).loadSaveData()
        } else if (mPreview) {
            dismissTip()
            // Hands over the answers in page order, together with the PDF page sizes and whether
            // anything changed.
            mTurnPreview.launch(SignPreviewActivity.showIntent(mContext, mFileModel, mSaveData, mPdfPageSize, mUpdate))
            mPreview = false
        } else {
            //判断是否为更新，不是更新就不需要保存了
            if (mUpdate) {
                save()
            } else {
                showNormalTip("未修改，无需保存")
            }
        }
    }

    /**
     * 重命名
     */
    private fun rename() {
        // The dialog stays open on empty input so the user can retype; an unchanged name just
        // closes it without a request.
        InputDialog(mContext, "重命名", mFileModel.fileName, mFileModel.fileName) { dialog, value ->
            if (value.isEmpty()) {
                Toast.makeText(this@SignActivity, "请输入文件名！", Toast.LENGTH_SHORT).show()
            } else if (value == mFileModel.fileName) {
                dialog.dismiss()
            } else {
                dialog.dismiss()

                showLoadingTipC()
                // The local name and the title change only on success, so a failed rename leaves
                // the old name on screen.
                OssRequest.getInstance().renameFile(mFileModel, value, object : OssCallBack {
                    override fun onSuccess() {
                        dismissTip()

                        mFileModel.fileName = value
                        findViewById<TextView>(R.id.tv_title).text = mFileModel.fileName

                        // Lets lists of these four file types refresh, tagged with the file's
                        // current status.
                        EventBus.getDefault().post(FileEvent("image,word,scan,pdf", mFileModel.status))
                    }

                    override fun onFailure(msg: String) {
                        showNormalTip(msg)
                    }
                })
            }
        }.show()
    }

    /**
     * 显示签署Dialog
     */
    private fun showSignDialog() {
        val dialog = Dialog(mContext, R.style.CustomDialog)
        dialog.setContentView(R.layout.dialog_sign)

        //显示名称
        dialog.findViewById<TextView>(R.id.tv_sign_title).text = mFileModel.fileName

        //签名库
        dialog.findViewById<ImageView>(R.id.iv_library).setOnClickListener {
            if (System.currentTimeMillis() - it.lastClickTime > 200 || it is Checkable) {
                it.lastClickTime = System.currentTimeMillis()
                dialog.dismiss()
                // mSignType is set before the branches so that an empty result, passed on to
                // adCloseCallBack, opens the signature maker; the marker result "needVip" calls
                // showVip instead.
                SignLibrarayDialog(mContext, "sign", fun(path) {
                    mSignType = "sign"
                    if (path == "needVip") {
                        showVip()
                    } else if (path.isEmpty()) {
                        adCloseCallBack()
                    } else {
                        //保存到model
                        mSignFragment.addImage(path, true)
                        mFileModel.status = "2"
                    }
                }).show()
            }
        }

        //手绘签名
        dialog.findViewById<ImageView>(R.id.iv_write).setOnClickListener {
            if (System.currentTimeMillis() - it.lastClickTime > 200 || it is Checkable) {
                it.lastClickTime = System.currentTimeMillis()
                dialog.dismiss()
                // canUse gates the hand-drawn screen; the use is counted only after a drawn image
                // comes back, in the mTurnSign callback.
                if (FuncSwitchUtils.canUse("FuncSignAdd")) {
                    mTurnSign.launch(SignatureWriteActivity.showIntent(mContext))
                } else {
                    showVip()
                }
            }
        }

        //取消签名
        dialog.findViewById<ImageView>(R.id.iv_cancel).setOnClickListener {
            if (System.currentTimeMillis() - it.lastClickTime > 200 || it is Checkable) {
                it.lastClickTime = System.currentTimeMillis()
                dialog.dismiss()

                //恢复model当前状态
                if (mFileStatus == "1") {
                    mFileModel.status = "1"
                } else {
                    mFileModel.status = "2"
                }

                // Acts only on the fragment of the page currently shown.
                mSignFragment.clearSign()
            }
        }

        dialog.bottomShow()
    }

    /**
     * 显示印章Dialog
     */
    private fun showStampDialog() {
        val dialog = Dialog(mContext, R.style.CustomDialog)
        dialog.setContentView(R.layout.dialog_sign_stamp)

        //电子印章库
        dialog.findViewById<TextView>(R.id.tv_library).setOnClickListener {
            if (System.currentTimeMillis() - it.lastClickTime > 200 || it is Checkable) {
                it.lastClickTime = System.currentTimeMillis()
                dialog.dismiss()
                // Same flow as the signature library, but tagged "stamp", so an empty result opens
                // MakeStampActivity.
                SignLibrarayDialog(mContext, "stamp", fun(path) {
                    mSignType = "stamp"
                    if (path == "needVip") {
                        showVip()
                    } else if (path.isEmpty()) {
                        adCloseCallBack()
                    } else {
                        //保存到model
                        mSignFragment.addImage(path, true)
                        mFileModel.status = "2"
                    }
                }).show()
            }
        }
        //选择图片
        dialog.findViewById<TextView>(R.id.tv_album).setOnClickListener {
            if (System.currentTimeMillis() - it.lastClickTime > 200 || it is Checkable) {
                it.lastClickTime = System.currentTimeMillis()
                dialog.dismiss()
                // canUse gates the album picker; the use is counted only once an image was
                // actually picked.
                if (FuncSwitchUtils.canUse("FuncAlbum")) {
                    mPickerImage.launch(MediaPickerParameter())
                } else {
                    showVip()
                }
            }
        }

        dialog.bottomShow()
    }

    /**
     * 广告关闭后回调，按类型打开签名或印章制作页
     */
    override fun adCloseCallBack() {
        super.adCloseCallBack()
        // Posted through mBaseHandler so the launch happens after super.adCloseCallBack has
        // returned.
        mBaseHandler.post {
            if (mSignType == "sign") {
                // Both makers go through mTurnSign, so their result is placed on the current page
                // just like a hand-drawn one.
                mTurnSign.launch(SignatureWriteActivity.showIntent(mContext, 2))
            } else if (mSignType == "stamp") {
                mTurnSign.launch(Intent(mContext, MakeStampActivity::class.java))
            }
            // Cleared after use, so a later call with no library pick launches nothing.
            mSignType = ""
        }
    }

    /**
     * 显示日期Dialog
     */
    private fun showDateDialog() {
        val dialog = Dialog(mContext, R.style.CustomDialog)
        dialog.setContentView(R.layout.dialog_sign_date)

        // One timestamp serves all four samples so they show the same day.
        val date = Calendar.getInstance().time

        //yyyy年M月dd日
        mSdf.applyPattern("示例：yyyy年M月dd日")
        dialog.findViewById<TextView>(R.id.tv_date_ymd).text = mSdf.format(date)
        //yyyyMMdd
        mSdf.applyPattern("示例：yyyyMMdd")
        dialog.findViewById<TextView>(R.id.tv_date_num).text = mSdf.format(date)
        //yyyy/MM/dd
        mSdf.applyPattern("示例：yyyy/MM/dd")
        dialog.findViewById<TextView>(R.id.tv_date_ymd_s).text = mSdf.format(date)
        //yyyy-MM-dd
        mSdf.applyPattern("示例：yyyy-MM-dd")
        dialog.findViewById<TextView>(R.id.tv_date_ymd_).text = mSdf.format(date)

        dialog.findViewById<LinearLayout>(R.id.ll_date_ymd).setOnClickListener {
            if (System.currentTimeMillis() - it.lastClickTime > 200 || it is Checkable) {
                it.lastClickTime = System.currentTimeMillis()
                dialog.dismiss()

                // The pattern is set again without the sample prefix; M prints the month without
                // padding, while dd pads the day to two digits.
                mSdf.applyPattern("yyyy年M月dd日")
                // Formats the time of the tap, not the time the dialog opened.
                mSignFragment.addText(mSdf.format(Calendar.getInstance().time))
            }
        }
        dialog.findViewById<LinearLayout>(R.id.ll_date_num).setOnClickListener {
            if (System.currentTimeMillis() - it.lastClickTime > 200 || it is Checkable) {
                it.lastClickTime = System.currentTimeMillis()
                dialog.dismiss()

                // Eight digits: year, then month, then day, each padded.
                mSdf.applyPattern("yyyyMMdd")
                mSignFragment.addText(mSdf.format(Calendar.getInstance().time))
            }
        }
        dialog.findViewById<LinearLayout>(R.id.ll_date_ymd_s).setOnClickListener {
            if (System.currentTimeMillis() - it.lastClickTime > 200 || it is Checkable) {
                it.lastClickTime = System.currentTimeMillis()
                dialog.dismiss()

                mSdf.applyPattern("yyyy/MM/dd")
                mSignFragment.addText(mSdf.format(Calendar.getInstance().time))
            }
        }
        dialog.findViewById<LinearLayout>(R.id.ll_date_ymd_).setOnClickListener {
            if (System.currentTimeMillis() - it.lastClickTime > 200 || it is Checkable) {
                it.lastClickTime = System.currentTimeMillis()
                dialog.dismiss()

                mSdf.applyPattern("yyyy-MM-dd")
                mSignFragment.addText(mSdf.format(Calendar.getInstance().time))
            }
        }

        dialog.bottomShow()
    }

    override fun doOnBackPressed() {
        // Every back press asks first, even if nothing changed; only choice 1 passes on to the
        // base behaviour.
        MsgDialog(mContext, "退出提醒", "您还未保存，确定要退出吗？") { which ->
            if (which == 1) {
                super.doOnBackPressed()
            }
        }.show()
    }
}
