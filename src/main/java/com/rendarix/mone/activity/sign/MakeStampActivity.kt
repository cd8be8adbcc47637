/*
 * Builds a seal-stamp editor screen: a tab bar switches between one panel of overall stamp
 * settings and one panel of title settings, and every control writes its value straight into
 * stamp_view. The three title tabs share one set of title controls, so selecting a title tab first
 * copies that title's current values from stamp_view into the controls. Later edits are routed
 * back to that title by reading ctl_stamp_op.currentTab. Saving asks for a file name, renders
 * stamp_view to a PNG in the cache on a worker thread, uploads it through OssRequest, and returns
 * the local path to the caller as the activity result.
 */
package com.rendarix.mone.activity.sign

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.ImageView
import android.widget.SeekBar
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SimpleItemAnimator
import com.flyco.tablayout.listener.OnTabSelectListener
import com.rendarix.mone.App
import com.rendarix.mone.R
import com.rendarix.mone.adapter.StampColorAdapter
import com.rendarix.mone.base.BaseActivity
import com.rendarix.mone.entity.FileModel
import com.rendarix.mone.entity.TabEntity
import com.rendarix.mone.loginAndVip.UserManager
import com.rendarix.mone.util.FileUtils
import com.rendarix.mone.util.ImageUtils
import com.rendarix.mone.util.bottomShow
import com.rendarix.mone.util.click.NoFastClickUtils
import com.rendarix.mone.util.click.singleClick
import com.rendarix.mone.util.oss.OssCallBack
import com.rendarix.mone.util.oss.OssRequest
import com.rendarix.mone.view.InputDialog
import kotlinx.android.synthetic.main.activity_make_stamp.*
import org.jetbrains.anko.find
import org.jetbrains.anko.toast
import kotlin.concurrent.thread

/**
 * The activity keeps no copy of the stamp settings beyond what stamp_view holds, so stamp_view is
 * the only source of truth for every value shown in the controls.
 */
class MakeStampActivity: BaseActivity() {

    /**
     * Created on the first colour click and reused afterwards; being lateinit, it is only touched
     * after the isInitialized check in showColorDialog.
     */
    private lateinit var mColorDialog: Dialog

    override fun getContentViewId(): Int {
        return R.layout.activity_make_stamp
    }

    override fun init() {
        topBar.setTitle("制作签章")
        topBar.addLeftBackImageButton().singleClick {
            finish()
        }
        topBar.addRightTextButton("保存", R.id.top_bar_right_text).singleClick {
            onSave()
        }

        // Tab positions matter to the code: 0 shows the overall panel, 1 maps to the top title, 2
        // to the bottom title and 3 to the centre title. Each when block below uses that same
        // mapping, so reordering these entries breaks the routing.
        ctl_stamp_op.setTabData(arrayListOf(TabEntity("通用"), TabEntity("主标题"), TabEntity("副标题"), TabEntity("小标题")))
        ctl_stamp_op.setOnTabSelectListener(object : OnTabSelectListener {

            override fun onTabSelect(position: Int) {
                // INVISIBLE rather than GONE keeps both panels laid out, so switching tabs does
                // not shift the surrounding layout.
                if (position == 0) {
                    cl_whole.visibility = View.VISIBLE
                    cl_title.visibility = View.INVISIBLE

                } else {
                    cl_whole.visibility = View.INVISIBLE
                    cl_title.visibility = View.VISIBLE
                    // Reloading the shared controls is required; without it the controls would
                    // still show the previous title's values. Setting the switch programmatically
                    // fires its listener, which writes back the value just read.
                    when (position) {
                        1 -> loadTitleTop()
                        2 -> loadTitleBottom()
                        3 -> loadTitleCentre()
                    }
                }
            }

            override fun onTabReselect(position: Int) {

            }
        })

        initWhole()

        initTitle()
    }

    // ---------- 整体 ----------
    private fun initWhole() {
        iv_color.singleClick {
            showColorDialog()
        }
        // No fromUser check here, unlike the title seek bars, so programmatic progress changes
        // also reach stamp_view.
        sb_frame_width.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                stamp_view.setBigOvalWidth(progress)
            }

            override fun onStartTrackingTouch(seekBar: SeekBar?) {

            }

            override fun onStopTrackingTouch(seekBar: SeekBar?) {

            }

        })
        sb_alpha.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                stamp_view.setStampAlpha(progress)
            }

            override fun onStartTrackingTouch(seekBar: SeekBar?) {

            }

            override fun onStopTrackingTouch(seekBar: SeekBar?) {

            }

        })
        switch_show_star.setOnCheckedChangeListener { _, isChecked ->
            stamp_view.setShowStar(isChecked)
        }
    }

    private fun showColorDialog() {
        // Later calls only re-show the existing dialog, so the adapter keeps its checked position
        // between openings.
        if (::mColorDialog.isInitialized) {
            if (!mColorDialog.isShowing) {
                mColorDialog.show()
            }
            return
        }

        mColorDialog = Dialog(mContext, R.style.CustomDialog)
        mColorDialog.setContentView(R.layout.dialog_stamp_color)

        mColorDialog.find<ImageView>(R.id.iv_close).singleClick {
            mColorDialog.dismiss()
        }

        val colorAdapter = StampColorAdapter()
        // The colour is applied only when updateCheckPosition returns true; clicks rejected as too
        // fast never reach the adapter.
        colorAdapter.setOnItemClickListener { _, _, position ->
            // 防重点击
            if (NoFastClickUtils.isFastClick()) {
                return@setOnItemClickListener
            }

            // 判断是否需要更新
            if (colorAdapter.updateCheckPosition(position)) {
                stamp_view.setColor(colorAdapter.getItem(position))
            }
        }
        mColorDialog.find<RecyclerView>(R.id.rv_common).apply {
            layoutManager = LinearLayoutManager(mContext, RecyclerView.HORIZONTAL, false)
            // 防闪烁
            (itemAnimator as SimpleItemAnimator).supportsChangeAnimations = false
            adapter = colorAdapter
        }

        mColorDialog.bottomShow()
    }

    // ---------- 标题 ----------
    private fun initTitle() {
        // On tab 0 none of the when branches match, so typing there changes nothing in stamp_view.
        et_content.addTextChangedListener(object : TextWatcher {
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun afterTextChanged(s: Editable?) {
                // Reads the field rather than the callback argument; both hold the same text after
                // the edit.
                val content = et_content.text.toString()
                when (ctl_stamp_op.currentTab) {
                    1 -> stamp_view.setTextTop(content)
                    2 -> stamp_view.setTextBottom(content)
                    3 -> stamp_view.setTextCentre(content)
                }
            }

        })
        sb_size.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                // The fromUser guard stops the progress assignments in the loadTitle methods from
                // writing back into stamp_view. Only drags and touches by the user are routed to
                // the selected title.
                if (fromUser) {
                    when (ctl_stamp_op.currentTab) {
                        1 -> stamp_view.setTextSizeTop(progress)
                        2 -> stamp_view.setTextSizeBottom(progress)
                        3 -> stamp_view.setTextSizeCentre(progress)
                    }
                }
            }

            override fun onStartTrackingTouch(seekBar: SeekBar?) {

            }

            override fun onStopTrackingTouch(seekBar: SeekBar?) {

            }

        })
        sb_margin.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                if (fromUser) {
                    when (ctl_stamp_op.currentTab) {
                        1 -> stamp_view.setTextMarginTop(progress)
                        2 -> stamp_view.setTextMarginBottom(progress)
                        3 -> stamp_view.setTextMarginCentre(progress)
                    }
                }
            }

            override fun onStartTrackingTouch(seekBar: SeekBar?) {

            }

            override fun onStopTrackingTouch(seekBar: SeekBar?) {

            }

        })
        sb_span.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                if (fromUser) {
                    when (ctl_stamp_op.currentTab) {
                        1 -> stamp_view.setTextSpanTop(progress)
                        2 -> stamp_view.setTextSpanBottom(progress)
                        3 -> stamp_view.setTextSpanCentre(progress)
                    }
                }
            }

            override fun onStartTrackingTouch(seekBar: SeekBar?) {

            }

            override fun onStopTrackingTouch(seekBar: SeekBar?) {

            }
        })
        // Unlike the seek bars there is no user check, so programmatic isChecked changes also run
        // this block.
        switch_show.setOnCheckedChangeListener { _, isChecked ->
            when (ctl_stamp_op.currentTab) {
                1 -> stamp_view.setShowTitleTop(isChecked)
                2 -> stamp_view.setShowTitleBottom(isChecked)
                3 -> stamp_view.setShowTitleCentre(isChecked)
            }
        }
    }

    /**
     * Copies the top title's text, size, margin, span and visibility into the shared controls.
     * setText also fires the text watcher, which routes the text to whichever tab is current.
     */
    private fun loadTitleTop() {
        et_content.setText(stamp_view.getTextTop())
        sb_size.progress = stamp_view.getTextSizeTop()
        sb_margin.progress = stamp_view.getTextMarginTop()
        sb_span.progress = stamp_view.getTextSpanTop()
        switch_show.isChecked = stamp_view.isShowTitleTop()
    }

    private fun loadTitleCentre() {
        et_content.setText(stamp_view.getTextCentre())
        sb_size.progress = stamp_view.getTextSizeCentre()
        sb_margin.progress = stamp_view.getTextMarginCentre()
        sb_span.progress = stamp_view.getTextSpanCentre()
        switch_show.isChecked = stamp_view.isShowTitleCentre()
    }

    private fun loadTitleBottom() {
        et_content.setText(stamp_view.getTextBottom())
        sb_size.progress = stamp_view.getTextSizeBottom()
        sb_margin.progress = stamp_view.getTextMarginBottom()
        sb_span.progress = stamp_view.getTextSpanBottom()
        switch_show.isChecked = stamp_view.isShowTitleBottom()
    }

    /**
     * An empty name only shows a toast and leaves the dialog open; otherwise ".png" is appended,
     * so "seal" becomes "seal.png".
     */
    private fun onSave() {
        InputDialog(mContext, title = "文件名", hint = "请输入签章文件名") { dialog, text ->
            if (text.isEmpty()) {
                toast("请输入签章文件名！")
            } else {
                dialog.dismiss()
                loadStampImage("$text.png")
            }

        }.show()
    }

    private fun loadStampImage(fileName: String) {
        // The loading tip stays up until the upload succeeds or a failure tip replaces it.
        showLoadingTipC("正在保存签章文件")

        thread {
            val signFileModel = FileModel().apply {
                type = "stamp"
                this.fileName = fileName
                // The remote id joins user id, the word stamp, the current milliseconds and the
                // name with commas removed. For example, user "u1", time 123 and name "a,b.png"
                // give "u1/stamp/123ab.png", so repeated names still get distinct ids.
                fileId = "${UserManager.getInstance().getUserId()}/stamp/${System.currentTimeMillis()}${fileName.replace(",", "")}"
            }

            val bitmap = ImageUtils.getViewBitmap(stamp_view)
            // The local file keeps the name the user entered, so saving twice with the same name
            // targets the same cache path.
            val path = ImageUtils.saveBitmapPNG(mContext, bitmap, App.getContext().getCacheTempPath(), fileName)
            signFileModel.filePath = path
            signFileModel.size = FileUtils.getFileSize(signFileModel.filePath)
            // The result is handled on the UI thread because it shows tips and starts the upload
            // from there.
            runOnUiThread {
                // A size of zero or less is treated as a failed write, and in that case nothing is
                // uploaded.
                if (signFileModel.size <= 0) {
                    showNormalTip("保存签章失败")
                } else {
                    OssRequest.getInstance().uploadFile(signFileModel, object : OssCallBack {
                        override fun onSuccess() {
                            dismissTip()
                            toast("保存成功~")
                            // The caller receives flag 2, the local cached PNG path and the type
                            // "stamp"; the remote id is not included in the result.
                            Intent().apply {
                                putExtra("flag", 2)
                                putExtra("path", signFileModel.filePath)
                                putExtra("type", "stamp")
                            }.run { setResult(Activity.RESULT_OK, this) }
                            finish()
                        }

                        override fun onFailure(msg: String) {
                            // An empty failure message falls back to the default text, and the
                            // screen stays open so the user can retry saving.
                            showNormalTip(msg.ifEmpty { "保存签章失败" })
                        }
                    })
                }
            }
        }
    }
}
