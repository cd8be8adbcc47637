/*
 * Stamps one seal across a range of pages so that each page carries a piece of it. Pages
 * startIndex..endIndex (zero-based, inclusive) are loaded into bitmaplist from image URLs, from a
 * local PDF through PdfRenderer, or from Word page images rendered by the server. initBitmap
 * widens the first page, records cut positions in linexs and shows the result in a
 * CustomDoodleView, where the user places stamps chosen through showStampDialog. Saving hands the
 * drawn bitmap to onSaved, which cuts it at linexs, pastes slice i onto page i into saveBitmaps
 * and calls toUpdate to upload by file type. bitmaplist, linexs and the slice lists are shared
 * state, so these steps must run in that order.
 */
package com.rendarix.mone.activity.sign

import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.DashPathEffect
import android.graphics.Paint
import android.graphics.drawable.Drawable
import android.graphics.pdf.PdfRenderer
import android.os.ParcelFileDescriptor
import android.util.Log
import android.view.ViewGroup
import android.widget.RelativeLayout
import android.widget.Toast

import androidx.activity.result.ActivityResultLauncher

import cn.hzw.doodle.DoodlePen
import cn.hzw.doodle.IDoodleListener
import cn.hzw.doodle.core.IDoodle
import cn.hzw.doodle.core.IDoodleSelectableItem

import com.bumptech.glide.Glide
import com.zendarel.media.picker.model.MediaPickerParameter
import com.zendarel.media.picker.result.contract.MediaPickerContract
import com.itextpdf.text.DocumentException
import com.itextpdf.text.Image
import com.itextpdf.text.PageSize
import com.itextpdf.text.Rectangle
import com.itextpdf.text.pdf.PdfReader
import com.itextpdf.text.pdf.PdfStamper
import com.qmuiteam.qmui.util.QMUIDisplayHelper
import com.rendarix.mone.App
import com.rendarix.mone.R
import com.rendarix.mone.activity.sign.stack.PdfEditor
import com.rendarix.mone.ad.AdActivity
import com.rendarix.mone.entity.BaseModel
import com.rendarix.mone.entity.FileEvent
import com.rendarix.mone.entity.FileModel
import com.rendarix.mone.entity.ImageVo
import com.rendarix.mone.entity.WordImagesModel
import com.rendarix.mone.loginAndVip.UserManager
import com.rendarix.mone.util.FileUtils
import com.rendarix.mone.util.FuncSwitchUtils
import com.rendarix.mone.util.GsonUtil
import com.rendarix.mone.util.bottomShow
import com.rendarix.mone.util.click.singleClick
import com.rendarix.mone.util.oss.OssCallBack
import com.rendarix.mone.util.oss.OssRequest
import com.rendarix.mone.view.CustomDoodleView
import com.rendarix.mone.view.SignLibrarayDialog
import com.rendarix.mone.view.SizeTransformation

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.core.ObservableEmitter
import io.reactivex.rxjava3.core.ObservableOnSubscribe
import io.reactivex.rxjava3.schedulers.Schedulers

import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.math.BigDecimal
import java.math.RoundingMode

import kotlin.concurrent.thread

import kotlinx.android.synthetic.main.activity_pagingseal.*
import kotlinx.android.synthetic.main.dialog_sign_stamp.*

import org.greenrobot.eventbus.EventBus
import org.jetbrains.anko.margin

import rxhttp.wrapper.param.RxHttp
import rxhttp.wrapper.parse.SimpleParser

/**
 * init and getContentViewId override hooks of AdActivity.
 */
class PagingSealActivity: AdActivity() {
    private var createBitmap: Bitmap? = null
    private var mDoodleView: CustomDoodleView? = null

    /**
     * Passed in by showIntent. Its type picks the load path in initData and the upload path in
     * toUpdate, and init finishes the activity when it is absent.
     */
    var model: FileModel? = null
    lateinit var mPickerImage: ActivityResultLauncher<MediaPickerParameter>

    /**
     * Only its size is read: save refuses to go on until at least one stamp has been added through
     * addImage.
     */
    private val mSignData = ArrayList<IDoodleSelectableItem?>()
    /**
     * Source pages for the chosen range in page order, so index 0 is page startIndex. initData or
     * urls2Bitmap fills it off the main thread.
     */
    var bitmaplist:ArrayList<Bitmap> = ArrayList()
    /**
     * Slices of the drawn bitmap, one per cut position in linexs. The PDF path passes these, not
     * the composited pages, to PdfEditor.
     */
    var splitBitmaps:ArrayList<Bitmap> = ArrayList()
    /**
     * OSS ids of every page of an image document, indexed by absolute page number, so page
     * startIndex + i is overwritten with saveBitmaps[i].
     */
    var saveFileId:ArrayList<String> = ArrayList()
    /**
     * Cut positions in widened-bitmap pixels, with the widened bitmap's last column as the final
     * entry. initBitmap fills it once, so for n pages it holds n entries.
     */
    var linexs:ArrayList<Float> = ArrayList()
    /**
     * Page i composited with slice i by onSaved; toUpdate uploads these.
     */
    var saveBitmaps:ArrayList<Bitmap> = ArrayList()
    /**
     * Full page list of a Word document from the server. saveWord writes new URLs back into it by
     * slideId and sends the whole list.
     */
    var imageVos:ArrayList<ImageVo> = ArrayList()
    /**
     * Zero-based page indices, both inclusive. init replaces these defaults with the intent
     * extras, which fall back to 0.
     */
    var endIndex:Int = 1
    var startIndex:Int = 1


    /**
     * Reads the extras written by showIntent under the same keys. The picker launcher is
     * registered here so the album option in showStampDialog can launch it. Each picked image
     * becomes a stamp and counts one use of FuncAlbum.
     */
    override fun init() {
        model = intent.getParcelableExtra("model")
        endIndex = intent.getIntExtra("endIndex", 0)
        startIndex = intent.getIntExtra("startIndex", 0)
        // Without a model there is nothing to load or save, and later steps dereference it with
        // !!.
        if(model == null){
            finish()
            return
        }
        topBar.addLeftBackImageButton().setOnClickListener { this@PagingSealActivity.finish() }
        topBar.setTitle( model!!.fileName)
        mPickerImage =  registerForActivityResult(MediaPickerContract()) { result ->
            if (result.isPicker) {
                addImage(result.firstPath)
                FuncSwitchUtils.addUseCount("FuncAlbum")
            }
        }
        // The tip stays until a completion handler calls dismissTip or an error tip is shown.
        showLoadingTip("正在加载")
        initData(model!!,startIndex,endIndex)

        // qib_sign opens the stamp chooser; ic_cpl_sign starts the save.
        qib_sign.singleClick { this@PagingSealActivity.showStampDialog() }
        ic_cpl_sign.singleClick {
            this@PagingSealActivity.save()
        }
    }

    /**
     * Fills bitmaplist with pages startIndex..endIndex according to the document type, then builds
     * the doodle canvas from the first page once loading completes. A type that matches no branch
     * does nothing, so the loading tip is never dismissed.
     */
    fun initData(model: FileModel,startIndex:Int,endIndex:Int){
        when (model.type) {
            "image" -> {
                val list = ArrayList<String>()
                // A comma-separated fileId holds one id per page. saveFileId keeps the ids in the
                // same order so the upload can address pages by index.
                if (model.fileId.contains(",")) {
                    model.fileId.split(",").forEach {
                        list.add(OssRequest.getInstance().getFileUrl(it))
                        saveFileId.add(it)
                    }
                } else {
                    list.add(OssRequest.getInstance().getFileUrl(model.fileId))
                    saveFileId.add(model.fileId)
                }
                urls2Bitmap(list,startIndex,endIndex)
            }
            "pdf" -> {
                // Rendering runs on an io thread. Any exception thrown here, including openPage
                // with an index past the last page, goes to the error callback.
                Observable.create(ObservableOnSubscribe<String> { e ->
                    val descriptor = ParcelFileDescriptor.open(
                        File(model.filePath),
                        ParcelFileDescriptor.MODE_READ_ONLY
                    )
                    if (descriptor != null) {
                        val renderer = PdfRenderer(descriptor)

                        try {
                        // PdfRenderer pages are zero-based, matching startIndex and endIndex. Only
                        // one page may be open at a time, so each page is closed before the next
                        // one opens.
                        for (j in startIndex until endIndex+1) {
                            val page = renderer.openPage(j)
                            var bitmap = Bitmap.createBitmap(
                                page.width, page.height, Bitmap.Config.ARGB_8888
                            )

                            val canvas = Canvas(bitmap)
                            // PdfRenderer draws only the page content, so the white fill gives
                            // pages without their own background an opaque one.
                            canvas.drawColor(Color.WHITE)
                            canvas.drawBitmap(bitmap, 0f, 0f, null)

                            page.render(
                                bitmap, null, null,
                                PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY
                            )
                            page.close()

                            bitmaplist.add(bitmap)

                        }
                        } finally {
                            descriptor.close()
                            renderer.close()
                        }
                    }

                    // One dummy item signals the end; the real result is bitmaplist, which the
                    // completion handler reads.
                    e.onNext("")
                    e.onComplete()
                }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                    .subscribe({
                    }, {
                        showErrorTip("加载失败")
                    }, {
                        dismissTip()
                        Log.e("bitmaplist","" + bitmaplist.size)
                        // Only the first page becomes the doodle canvas. pageCount decides how
                        // many cuts initBitmap makes: startIndex 2 and endIndex 4 give 3.
                        if (bitmaplist.isNotEmpty()) {
                            bitmaplist[0]?.let { bitmap ->
                                var pageCount =endIndex - startIndex+ 1
                                initDoodleView(initBitmap(bitmap, pageCount))
                            }
                        } else {
                            showErrorTip("加载失败")
                        }

                    })
            }

            "word" -> {
                // The server returns the Word document as page images. The whole list is kept in
                // imageVos for saveWord, and wordToImageId identifies that conversion when saving.
                RxHttp.postForm("weboffice/getWordImageData")
                    .add("userId", UserManager.getInstance().getUserId())
                    .add("cloudFileId", model.id)
                    .add("appid", "YOUR_APP_ID")
                    .asClass(WordImagesModel::class.java)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe({ t: WordImagesModel ->
                        if (t.code == 200) {
                            imageVos =t.`object`.imageVoList as ArrayList<ImageVo>
                            model.wordToImageId = t.`object`.id
                            val list = ArrayList<String>()
                            imageVos.forEach {
                                list.add(it.url)
                            }

                            // urls2Bitmap picks the range out of the full list, so the indices
                            // stay absolute.
                            urls2Bitmap(list,startIndex,endIndex)
                        } else {
                            showErrorTip("加载失败")
                        }

                    }, {
                        showErrorTip("加载失败")
                    })

            }
        }
    }

    /**
     * Downloads urlList[startIndex..endIndex] into bitmaplist. concatArray subscribes to each task
     * only after the previous one completes, so bitmaplist keeps page order. An invalid range,
     * such as endIndex at or past the list size, leaves newList empty; the chain then completes at
     * once and the load-failure tip shows.
     */
    fun urls2Bitmap(urlList: ArrayList<String>, startIndex: Int, endIndex: Int){

        var newList = ArrayList<String>()
        // Example: 5 URLs with startIndex 1 and endIndex 3 give subList(1, 4), which holds the
        // pages at 1, 2 and 3.
        if (startIndex <= endIndex && urlList.size > endIndex) {
            newList.addAll(urlList.subList(startIndex, endIndex+1))
        }

        val taskList:ArrayList<Observable<String>> = ArrayList()
        newList.forEach {
            var url = it
            Log.e("fileId", "create:$url")
            taskList.add(
                Observable.create(ObservableOnSubscribe<String> { e ->
                    // This runs on an io thread, where Glide's into() is refused: wait for the load
                    val resource = Glide.with(mContext).asBitmap().load(url).submit().get()
                    Log.e("fileId", "onComplete:$url")
                    // The emitted text is ignored. The bitmap is added before onComplete, so it is
                    // in place when the next task or the completion handler runs.
                    e.onNext("下一个")
                    bitmaplist.add(resource)
                    e.onComplete()
                })
            )

        }

        // A failed download ends the whole chain through the error callback. Pages already loaded
        // stay in bitmaplist.
        Observable.concatArray(*taskList.toTypedArray()).subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread()).subscribe({
            }, {
                showErrorTip("加载失败")
            }, {
                dismissTip()
                if (bitmaplist.isNotEmpty()) {
                    bitmaplist[0]?.let { bitmap ->
                        var pageCount = endIndex -startIndex+ 1
                        initDoodleView(initBitmap(bitmap, pageCount))
                    }
                } else {
                    showErrorTip("加载失败")
                }

                Log.e("taskList", "trans bitmap finish")
            })
    }

    /**
     * Builds the stamping canvas: the page widened on the right by a margin that holds one strip
     * per later page, grey lines at each cut, and a dashed red circle where a seal of width
     * sealWidth sits against the right edge. sealWidth is 40/210 of the page width and smallWidth
     * is a seventh of it. Cuts are appended to linexs, so a second call would add them again.
     */
    fun initBitmap(bitmap: Bitmap, size: Int): Bitmap {

        var width = bitmap.width
        var height = bitmap.height
        // Worked numbers for a 1050-pixel page: sealWidth = 0.1905 × 1050 = 200.025, smallWidth =
        // 28.575, spacingAvg = 171.45, spacingSmall = 142.875.
        var sealWidth = BigDecimal(40).divide(BigDecimal(210), 4, RoundingMode.HALF_UP)
            .multiply(BigDecimal(width))
        var smallWidth = sealWidth.divide(BigDecimal(7), 4, RoundingMode.HALF_UP)

        var spacingAvg = sealWidth.subtract(smallWidth) ?: BigDecimal(0)
        var spacingSmall = spacingAvg.subtract(smallWidth) ?: BigDecimal(0)
        // Two pages leave size − 2 = 0 narrow bands to divide among, so they take the even bands.
        var spacingSmallD = if (size == 2) smallWidth else
            spacingSmall.divide(BigDecimal(size).minus(BigDecimal(2)), 2, RoundingMode.HALF_UP)
                ?: BigDecimal(0)
        // Strips are narrowed only when an even share of spacingSmall falls below smallWidth. At
        // 1050 pixels, 7 pages give 142.875 / 5 = 28.58, which is not below 28.575, so the else
        // branch runs; 8 pages give 23.81 and take this branch. A single page also lands here,
        // because dividing by 1 − 2 gives a negative share, and its loop adds no cut.
        if (spacingSmallD.toFloat() < smallWidth.toFloat()) {
            spacingSmall = spacingSmallD
            var i = 1
            // This branch keeps spacingAvg at sealWidth − smallWidth, so the margin does not
            // depend on the page count. For 8 pages the cuts fall at 1050, 1073.81, … 1192.86 and
            // the widened bitmap is 1050 + 171 = 1221 wide.
            while (i < size) {
                var xPos = width + spacingSmall.multiply(BigDecimal(i - 1)).toFloat()
                linexs.add(xPos)
                i += 1
            }
        } else {
            // Even split: each strip is sealWidth / size wide and the margin holds size − 1 of
            // them. For 2 pages at 1050 pixels, spacingAvgD = 100.0125, the margin is 100 pixels
            // and the one inner cut sits at 1050.
            var spacingAvgD = sealWidth.divide(BigDecimal(size), 4, RoundingMode.HALF_UP)
            spacingAvg = spacingAvgD.multiply(BigDecimal(size.minus(1)))
            var i = 1
            while (i < size) {
                System.out.println("small:$i")
                var xPos = width + spacingAvgD.multiply(BigDecimal(i - 1)).toFloat()
                linexs.add(xPos)
                i += 1
            }
        }


        // toInt drops the fraction of the margin, so 171.45 becomes 171.
        var widenedBitmap =
            Bitmap.createBitmap(width + spacingAvg.toInt(), height, Bitmap.Config.ARGB_8888)

        val canvas = Canvas(widenedBitmap)
        canvas.drawColor(Color.WHITE)
        canvas.drawBitmap(bitmap, 0f, 0f, null)

        // The final cut closes the last strip at the right edge, which gives size cuts for size
        // pages.
        linexs.add((widenedBitmap.width - 1).toFloat())

        var paint = Paint()
            .apply {
                color = Color.parseColor("#cdcdcd")
                strokeWidth = 1f
            }
        linexs.forEach {
            canvas.drawLine(it, 0f, it, height.toFloat(), paint)
        }


        // 定义虚线样式
        var dashPaint = Paint().apply {
            isAntiAlias = true
            strokeWidth = 2f
            style = Paint.Style.STROKE
            color = Color.RED
            pathEffect =
                DashPathEffect(floatArrayOf(5f, 3f), 0f)
        }
        // The centre works out to width + spacingAvg − sealWidth / 2 − 2, so the circle's right
        // edge lies about 2 pixels inside the margin's end. For 2 pages at 1050 pixels: 1050 +
        // 100.01 − 100.0125 − 2 ≈ 1048 with radius ≈ 100, so the circle straddles the page edge.
        canvas.drawCircle(
            width + sealWidth.divide(BigDecimal(2), 2, RoundingMode.HALF_UP)
                .toFloat() - sealWidth.subtract(spacingAvg).toFloat() - 2,
            (height / 2).toFloat(),
            sealWidth.divide(BigDecimal(2)).toFloat(),
            dashPaint
        )

        return widenedBitmap
    }

    /**
     * Wraps the widened page in a CustomDoodleView inside a RelativeLayout with a 15-pixel margin
     * on each side and adds it to sign_fr. A save continues in the listener: onSaved composes the
     * pages and hands off to toUpdate.
     */
    private fun initDoodleView(resource: Bitmap) {
        mDoodleView = CustomDoodleView(mContext,resource , object : IDoodleListener{
            override fun onSaved(doodle: IDoodle, doodleBitmap: Bitmap, callback: Runnable) {
                System.out.println("onSaved")
                Log.e("onSaved","" + doodleBitmap.width)

                // Slicing and compositing run on a plain background thread; runOnUiThread brings
                // the work back to the UI thread.
                thread {
                    // The cuts are positions in the widened bitmap, so doodleBitmap must be at
                    // least as wide as linexs reaches, or splitBitmap throws.
                    splitBitmaps = splitBitmap(doodleBitmap,linexs)

                    // Slices are paired with pages by index. When the counts differ, no page is
                    // added to saveBitmaps. It is emptied first, so a save after a failed one holds
                    // only the newly stamped pages.
                    saveBitmaps.clear()
                    if (bitmaplist.size == splitBitmaps.size) {
                        var i = 0
                        while (i < bitmaplist.size) {
                            overlayBitmapRightCenter(bitmaplist[i], splitBitmaps[i])?.let { saveBitmaps.add(it) }
                            i++
                        }

                    }

                    // saveBitmaps is complete here, because the thread fills it before posting
                    // this block, so toUpdate can read it.
                    runOnUiThread {
                        callback.run()

                        showLoadingTip("正在处理")
                        toUpdate()
                    }

                }

            }

            override fun onReady(doodle: IDoodle) {
                mDoodleView?.setPen(DoodlePen.BITMAP)
                mDoodleView?.setEditMode(true)
            }

        })
        var doodleParams = RelativeLayout.LayoutParams(
            ViewGroup.LayoutParams.WRAP_CONTENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )

        doodleParams.margin = 15
        var relativeLayout = RelativeLayout(this)
        doodleParams?.let {
            relativeLayout.addView(mDoodleView, it)
        }


        sign_fr.addView(relativeLayout)
    }

    /**
     * Draws overlay flush with the right edge and centred vertically. For a 1000×1400 page and a
     * 66×1200 slice, the offset is (934, 100). Returns null if either bitmap is null.
     */
    fun overlayBitmapRightCenter(base: Bitmap?, overlay: Bitmap?): Bitmap? {
        if (base == null || overlay == null) return null
        val result = Bitmap.createBitmap(base.width, base.height, base.config)
        val canvas = Canvas(result)
        canvas.drawBitmap(base, 0f, 0f, null)

        // 计算居中偏移量
        val left = base.width - overlay.width
        val top = (base.height - overlay.height) / 2

        canvas.drawBitmap(overlay, left.toFloat(), top.toFloat(), null)
        return result
    }


    /**
     * Loads a stamp from a path or URL and adds it to the doodle view as a bitmap item. The item
     * is recorded in mSignData so that save knows a stamp is present. A failed load reaches
     * neither callback shown here, so nothing is added.
     */
    fun addImage(image: String) {
        Glide.with(mContext).asBitmap()
            .load(image)
            .transform(SizeTransformation(QMUIDisplayHelper.getScreenWidth(mContext).toLong()))
            .into(object : com.bumptech.glide.request.target.CustomTarget<Bitmap>() {
                override fun onResourceReady(
                    resource: Bitmap,
                    transition: com.bumptech.glide.request.transition.Transition<in Bitmap>?
                ) {
                    mSignData.add(mDoodleView?.createDoodleBitmap(resource))
                }

                override fun onLoadCleared(placeholder: Drawable?) {}
            })
    }


    /**
     * The toast appears when nothing has been stamped yet. Otherwise the work goes on only through
     * the listener's onSaved, which is the sole caller of toUpdate.
     */
    fun save() {
        if (mSignData.size > 0) {
            mDoodleView!!.saveNoBg()
        } else {
            Toast.makeText(this, "未加盖章", Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * Uploads the composited pages by document type. On success it posts a FileEvent, returns
     * RESULT_OK and finishes; on error the activity stays open with an error tip.
     */
    fun toUpdate(){
        when(model!!.type){
            "image" -> {

                // Image: each page overwrites its own OSS object, then addCloudFile records the
                // file with status 2. concatArray runs these in order, so the record is sent only
                // after every upload has succeeded.
                val taskList: ArrayList<Observable<String>> = ArrayList()
                // saveBitmaps only holds the pages from startIndex to endIndex
                for (i in 0 until saveBitmaps.size) {
                    taskList.add(Observable.create(ObservableOnSubscribe<String> { e ->
                        val stream = ByteArrayOutputStream()
                        saveBitmaps[i].compress(Bitmap.CompressFormat.PNG, 100, stream)
                        OssRequest.getInstance()
                            .uploadFile(
                                saveFileId[startIndex + i],
                                stream.toByteArray(),
                                object : OssCallBack {
                                    override fun onSuccess() {
                                        e.onNext("下一个")
                                        e.onComplete()

                                    }

                                    override fun onFailure(errorStr: String?) {
                                        // An upload failure errors the whole chain, so later pages
                                        // and the record request are skipped.
                                        e.onError(Throwable(errorStr))
                                    }
                                })

                    }))
                }
                RxHttp.postForm("api/bsCloudFile/addCloudFile")
                    .add("appid", "YOUR_APP_ID")
                    .add("userId", UserManager
                        .getInstance()
                        .getUserId())
                    .add("size", model!!.size)
                    .add("type", model!!.type)
                    .add("status", "2")
                    .add("fileId", model!!.fileId)
                    .add("fileName", model!!.fileName)
                    .add("coverFileId", model!!.coverFileId)
                    .asParser(object : SimpleParser<String>() {})
                    .let { taskList.add(it) }
                Observable.concatArray(*taskList.toTypedArray()).subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread()).subscribe({
                    }, { e ->
                        showErrorTip("处理失败")
                    }, {
                        dismissTip()
                        EventBus.getDefault().post(FileEvent("image,word,scan,pdf"))
                        setResult(RESULT_OK)
                        finish()
                        Log.e("taskList", "up bitmap finish")
                    })
            }
            "word" -> {

                // Word: copies of the chosen ImageVos carry the composited bitmaps. saveBitmaps[i
                // − startIndex] lines up with imageVos[i] because both follow page order. The
                // originals in imageVos keep their URLs until saveWord updates them.
                var list = ArrayList<ImageVo>()
                for (i in startIndex until endIndex+1) {
                    var imageVo = imageVos[i]
                    var newVo = ImageVo(
                        imageVo.pageIdx, imageVo.size,
                        imageVo.slideId, imageVo.url
                    )
                    newVo.bitmap = saveBitmaps[i-startIndex]
                    list.add( newVo)
                }

                saveWord(list,imageVos)
            }
            "pdf" -> {
                // PDF: PdfEditor edits the file at filePath with the slices. The model then gets
                // the new file size and status 2 before the model itself is uploaded. The work
                // runs on an io thread, and an exception from the edit goes to the error callback.
                Observable.create(ObservableOnSubscribe<String> { e ->
                    var width = 0
                    var height = 0
                    saveBitmaps.forEach {
                        width = Math.max(width,it.width)
                        height = Math.max(it.height,height)
                    }

                    // The slices, not saveBitmaps, are passed here, with endIndex before
                    // startIndex.
                    PdfEditor.addImageToPdf(model!!.filePath,splitBitmaps,endIndex,startIndex)

                    model?.let {
                        it.size =  FileUtils.getFileSize(it.filePath)
                        it.status = "2"
                        OssRequest.getInstance()
                            .uploadFile(
                                it,
                                object : OssCallBack {
                                    override fun onSuccess() {
                                        e.onNext("")
                                        e.onComplete()

                                    }

                                    override fun onFailure(errorStr: String) {
                                        e.onError(Throwable(errorStr))
                                    }
                                })
                    }
                })
                    .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                    .subscribe({
                    }, { e ->
                        showErrorTip("处理失败")
                        Log.e("taskList", "up bitmap finish" + e.message)
                    }, {
                        dismissTip()
                        EventBus.getDefault().post(FileEvent("image,word,scan,pdf"))
                        setResult(RESULT_OK)
                        finish()
                        Log.e("taskList", "up bitmap finish")
                    })
            }
        }

    }


    /**
     * Uploads each stamped page as a new OSS object, one after another, and sets its url. After
     * all uploads succeed, the new URLs are copied into the full page list by slideId and the
     * whole list is posted to saveImageSign with wordToImageId and fileId. If any upload fails,
     * the chain stops with a tip and nothing is posted.
     */
    fun saveWord(wordImages: List<ImageVo>, oldWordImages: List<ImageVo>) {
        val obList: java.util.ArrayList<Observable<ImageVo>> = java.util.ArrayList()
        for (imageVo in wordImages) {
            obList.add(
                Observable.just(imageVo)
                    .flatMap { vo: ImageVo ->
                        Observable.create { e: ObservableEmitter<ImageVo> ->
                            vo.fileId = UserManager.getInstance()
                                .getUserId() + "/file/" + System.currentTimeMillis() + "cover_" + model!!.fileName.replace(
                                ",",
                                ""
                            ) + ".jpg"
                            val stream = ByteArrayOutputStream()
                            vo.bitmap!!.compress(Bitmap.CompressFormat.PNG, 100, stream)
                            OssRequest.getInstance()
                                .uploadFile(vo.fileId, stream.toByteArray(), object : OssCallBack {
                                    override fun onSuccess() {
                                        val fileUrl = OssRequest.getInstance().getFileUrl(vo.fileId)
                                        vo.url = fileUrl
                                        e.onNext(vo)
                                        e.onComplete()
                                    }

                                    override fun onFailure(errorStr: String?) {
                                        e.onError(Throwable("上传失败"))
                                    }
                                })
                        }
                    }
            )
        }
        Observable.concatArray(*obList.toTypedArray())
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ t: ImageVo? -> }, { throwable: Throwable? -> showNormalTip("保存失败1") }, {
                // Matching is by slideId. A slideId that appears in several old entries updates
                // all of them, and one missing from the old list changes nothing.
                for (imageVo in wordImages) {
                    for (oldImageVo in oldWordImages) {
                        if (oldImageVo.slideId == imageVo.slideId) {
                            oldImageVo.url = imageVo.url
                        }
                    }
                }
                val wordData = GsonUtil.gsonString(oldWordImages)
                Log.e("word-data-change", wordData)
                RxHttp.postForm("weboffice/saveImageSign")
                    .add("wordToImageId", model!!.wordToImageId)
                    .add("images", wordData)
                    .add("fileId", model!!.fileId)
                    .asClass(BaseModel::class.java).subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe({ t: BaseModel ->
                        if (t.code == 200) {
                            dismissTip()
                            EventBus.getDefault().post(FileEvent("image,word,scan,pdf"))
                            setResult(RESULT_OK)
                            finish()
                        } else {
                            showNormalTip("保存失败")
                        }
                    }, { throwable: Throwable? ->
                        showNormalTip("保存失败")
                    })
            })
    }

    /**
     * Writes a copy of srcPdfPath to destPdfPath, or to a timestamped file under the app's cache
     * temp path when destPdfPath is null, with imagebitmap drawn over one page. pageNumber is
     * iText's 1-based page number. The bitmap is JPEG-encoded, scaled to fit an A4 box of 595 ×
     * 842 points with its ratio kept, and placed at the bottom-left corner, which is PDF's origin.
     * imagebitmap must not be null.
     */
    @Throws(IOException::class, DocumentException::class)
    fun addImageToPdf(srcPdfPath:String?, destPdfPath:String?, imagebitmap: Bitmap?,pageNumber:Int){

        val reader = PdfReader(srcPdfPath);

        var newFilePath = destPdfPath ?: (App.getContext().getCacheTempPath() + "/" + System.currentTimeMillis()+ ".pdf")
        val stamper = PdfStamper(reader, FileOutputStream(File(newFilePath)));
        val cb = stamper.getOverContent(pageNumber);
        var pageSize = Rectangle(PageSize.A4.width, PageSize.A4.height)

        val stream = ByteArrayOutputStream()
        imagebitmap!!.compress(Bitmap.CompressFormat.JPEG, 100, stream)
        val image = Image.getInstance(stream.toByteArray());
        image.scaleToFit(pageSize.width,pageSize.height);
        image.setAbsolutePosition(0f, 0f);

        // 将图片添加到PDF中
        cb.addImage(image);
        // Closing the stamper writes the new file; the reader is closed after it.
        stamper.close();
        reader.close();
    }

    /**
     * Cuts bitmap into full-height vertical strips at xCoords: strip 0 spans 0 to xCoords[0], and
     * strip k spans xCoords[k−1] to xCoords[k]. Positions are truncated, so 1073.81 to 1097.62
     * gives x = 1073 and width 23. Bitmap.createBitmap throws if a strip has zero width or runs
     * past the bitmap, so xCoords must rise by at least a pixel each step and stay inside it. An
     * empty xCoords gives an empty list.
     */
    fun splitBitmap(bitmap: Bitmap, xCoords: List<Float>): ArrayList<Bitmap> {
        var subImages:ArrayList<Bitmap> = ArrayList()
        val bitmapHeight = bitmap.height
        return subImages.apply {
            xCoords.forEachIndexed { index, xCoord ->
                var startX = if(index == 0){
                    0f
                }else{
                    xCoords[index-1]
                }
                val subBitmap = Bitmap.createBitmap(
                    bitmap,
                    startX.toInt(),
                    0,
                    (xCoord - startX).toInt(),
                    bitmapHeight
                )
                subImages.add(subBitmap)
            }
        }

    }


    /**
     * Offers two stamp sources in a bottom dialog. The library dialog answers with a path, with
     * "needVip" to ask for membership, or with an empty string, which is ignored. The album needs
     * the FuncAlbum allowance, and its result arrives through mPickerImage, registered in init.
     */
    internal fun showStampDialog() {
        val dialog =  Dialog(mContext, R.style.CustomDialog)
        dialog.setContentView(R.layout.dialog_sign_stamp)
        dialog.tv_library.singleClick {
            dialog.dismiss()
                SignLibrarayDialog(mContext, "stamp") {
                    Log.e("showStampDialog", it)
                    if (it == "needVip") {
                        showVip()
                    } else if (it.isNotEmpty()) {
                        addImage(it)
                    }
                }.show()


        }
        dialog.tv_album.singleClick {
            dialog.dismiss()
            if (FuncSwitchUtils.canUse("FuncAlbum")) {
                mPickerImage.launch(MediaPickerParameter())
            } else {
                showVip()
            }
        }
        dialog.bottomShow()

    }

    override fun getContentViewId(): Int = R.layout.activity_pagingseal

        companion object {
            /**
             * Builds the intent that init reads, so the extra keys must match. startIndex and
             * endIndex are zero-based, inclusive page indices.
             */
            fun showIntent(
                context: Context,
                model: FileModel,
                startIndex: Int,
                endIndex: Int
            ): Intent {
                val intent = Intent(context, PagingSealActivity::class.java)
                intent.putExtra("model", model)
                intent.putExtra("endIndex", endIndex)
                intent.putExtra("startIndex", startIndex)
                return intent
            }
        }
    }
