/*
 * Lets the user draw a signature, choose the stroke colour and width, and return the saved PNG
 * path to the caller as an activity result. The "flag" extra picks the save route. With flag 1 the
 * bitmap is written to the cache temp path on a background thread and returned at once. Any other
 * value writes it under a random name and uploads it through OssRequest, and the path is returned
 * only after the upload succeeds. Both routes end in saveSuccess, which finishes the activity.
 */
package com.rendarix.mone.activity.sign

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.graphics.drawable.LayerDrawable
import android.view.View
import android.view.ViewGroup
import android.widget.SeekBar
import android.widget.Toast

import androidx.recyclerview.widget.LinearLayoutManager

import com.qmuiteam.qmui.arch.SwipeBackLayout
import com.rendarix.mone.App
import com.rendarix.mone.R
import com.rendarix.mone.adapter.SignatureWriteColorAdapter
import com.rendarix.mone.base.BaseActivity
import com.rendarix.mone.entity.FileModel
import com.rendarix.mone.loginAndVip.UserManager
import com.rendarix.mone.util.FileUtils
import com.rendarix.mone.util.ImageUtils
import com.rendarix.mone.util.click.NoFastClickUtils
import com.rendarix.mone.util.click.singleClick
import com.rendarix.mone.util.oss.OssCallBack
import com.rendarix.mone.util.oss.OssRequest

import kotlinx.android.synthetic.main.activity_signature_write.*

import kotlin.concurrent.thread

class SignatureWriteActivity : BaseActivity() {

    /**
     * Stays -1 only if the activity is started without a "flag" extra, because showIntent always
     * puts one.
     */
    private var mFlag = -1

    companion object {
        fun showIntent(context: Context, flag: Int = 1): Intent {
            return Intent(context, SignatureWriteActivity::class.java).apply {
                putExtra("flag", flag)
            }
        }
    }

    override fun getContentViewId(): Int {
        return R.layout.activity_signature_write
    }

    override fun init() {

        // Turns off swipe-back when the content root is a SwipeBackLayout, so that drags on the
        // canvas are not taken as a back gesture.
        if((findViewById<View>(android.R.id.content) as? ViewGroup)?.getChildAt(0) is SwipeBackLayout) ((findViewById<View>(android.R.id.content) as? ViewGroup)?.getChildAt(0) as SwipeBackLayout).setEnableSwipeBack(false)

        mFlag = intent.getIntExtra("flag", mFlag)

        qtv_cancel.singleClick { finish() }

        qtv_complete.singleClick { onComplete() }

        // The tip shows only while there is nothing to undo, for example after a reset or after
        // undoing every stroke.
        paint_view.setStepCallback { tv_tips.visibility = if (!paint_view.canUndo()) View.VISIBLE else View.GONE }

        // Returning false lets the paint view still handle the touch itself, so drawing keeps
        // working.
        paint_view.setOnTouchListener { v, event ->
            if (paint_view.canUndo()) tv_tips.visibility = View.GONE
            return@setOnTouchListener false
        }

        qtv_clear.singleClick { paint_view.reset() }

        sb_size.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {}
            override fun onStartTrackingTouch(seekBar: SeekBar?) {}
            override fun onStopTrackingTouch(seekBar: SeekBar?) {
                // The width is applied only when dragging stops, offset by 5, so progress 0 gives
                // width 5 and progress 10 gives width 15.
                paint_view.setPaintWidth(sb_size.progress + 5)
            }
        })

        val colorAdapter = SignatureWriteColorAdapter()

        colorAdapter.setOnItemClickListener { adapter, view, position ->
            if (NoFastClickUtils.isFastClick()) return@setOnItemClickListener
            updateColor(colorAdapter.getItem(position))
        }
        recycler_color.layoutManager = LinearLayoutManager(mActivity, LinearLayoutManager.HORIZONTAL, false)
        recycler_color.adapter = colorAdapter
        // The last colour in the adapter is the starting colour, so the adapter must not be empty.
        updateColor(colorAdapter.getItem(colorAdapter.itemCount - 1))

    }

    private fun updateColor(color: Int) {
        paint_view.setPaintColor(color)
        // Layer 2 of the progress drawable is tinted with SRC, which replaces its pixels with the
        // colour. The thumb uses SRC_ATOP, which keeps the thumb's own shape.
        val layerDrawable = sb_size.progressDrawable as LayerDrawable
        layerDrawable.getDrawable(2).colorFilter = PorterDuffColorFilter(color, PorterDuff.Mode.SRC)
        sb_size.thumb.colorFilter = PorterDuffColorFilter(color, PorterDuff.Mode.SRC_ATOP)
        sb_size.invalidate()
    }

    fun onComplete() {
        // An empty canvas is refused before any thread or upload starts.
        if (paint_view.isEmpty) {
            showNormalTip("您还没有签名")
            return
        }
        if (mFlag == 1) { //直接返回
            showLoadingTipC()
            thread {
                val signatureImgPath = ImageUtils.saveBitmapPNG(mContext, paint_view.bitmap, App.getContext().cacheTempPath)
                runOnUiThread {
                    dismissTip()
                    saveSuccess(signatureImgPath)
                }
            }
        } else {
            // A random name is used so that each saved signature gets its own file name.
            val fileName = FileUtils.getRandomFileName() + ".png"
            loadSignatureImage(fileName)
        }
    }

    private fun loadSignatureImage(fileName: String) {
        showLoadingTipC("正在保存签名文件")
        thread {
            val model = FileModel()
            model.type = "sign"
            model.fileName = fileName
            // Commas are removed and the timestamp is joined to the name with no separator. For
            // example, user 42, time 1000 and "a,b.png" give "42/sign/1000ab.png".
            model.fileId = "${UserManager.getInstance().userId}/sign/${System.currentTimeMillis()}" + model.fileName.replace(",", "")
            model.filePath = ImageUtils.saveBitmapPNG(mContext, paint_view.bitmap, App.getContext().cacheTempPath, fileName)
            model.size = FileUtils.getFileSize(model.filePath)

            runOnUiThread {
                // A size of zero or less counts as a failed local save, so no upload is tried.
                if (model.size <= 0) {
                    showNormalTip("保存签名失败")
                } else {
                    OssRequest.getInstance().uploadFile(model, object : OssCallBack {
                        override fun onSuccess() {
                            dismissTip()
                            Toast.makeText(this@SignatureWriteActivity, "保存成功~", Toast.LENGTH_SHORT).show()
                            saveSuccess(model.filePath)
                        }

                        override fun onFailure(msg: String) {
                            // A blank failure message falls back to the default text.
                            showNormalTip(if (msg.isEmpty()) "保存签名失败" else msg)
                        }
                    })
                }
            }
        }
    }

    /**
     * The result intent carries the path, the original flag and the type "sign", so the caller can
     * tell which route produced it.
     */
    fun saveSuccess(path: String) {
        val intent = Intent()
        intent.putExtra("path", path)
        intent.putExtra("flag", mFlag)
        intent.putExtra("type", "sign")
        setResult(Activity.RESULT_OK, intent)
        finish()
    }
}
