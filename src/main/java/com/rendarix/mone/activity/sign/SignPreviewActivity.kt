/*
 * Shows the edited pages of a sign document, one per pager page, and saves them when asked.
 * showIntent packs the model, the per-page (changed, path) pairs, the pdf page sizes and an update
 * flag into the intent. init reads the model and pages back, while the sizes are read only when a
 * save starts. A save runs only when the update flag is set; otherwise a tip is shown.
 */
package com.rendarix.mone.activity.sign

import android.content.Context
import android.content.Intent
import com.rendarix.mone.base.BaseFragment
import com.qmuiteam.qmui.widget.QMUITopBarLayout
import com.qmuiteam.qmui.widget.QMUIViewPager
import com.rendarix.mone.R
import com.rendarix.mone.adapter.FragmentAdapter
import com.rendarix.mone.entity.FileModel
import com.rendarix.mone.fragment.sign.SignPreviewItemFragment

class SignPreviewActivity : BaseSignActivity() {
    override fun getContentViewId(): Int {
        return R.layout.activity_sign_preview
    }

    override fun init() {
        super.init()
        // super.init() finishes the screen when the "model" extra is missing
        if (isFinishing) return

        // With no pages there is nothing to show or save, so the screen closes.
        loadSaveData()
        if (mSaveData.isEmpty()) {
            finish()
            return
        }

        mUpdate = intent.getBooleanExtra("update", false)
        initTopBar(findViewById<QMUITopBarLayout>(R.id.topBar))
        findViewById<QMUITopBarLayout>(R.id.topBar).setTitle("预览文件")

        val fragments = ArrayList<BaseFragment>()
        for (data in mSaveData) {
            fragments.add(SignPreviewItemFragment.load(data.second))
        }

        findViewById<QMUIViewPager>(R.id.qvp_sign_preview).adapter =
            FragmentAdapter(supportFragmentManager, fragments)
    }

    /**
     * Entries that are not Pair are skipped; a Pair whose first value is not a Boolean throws
     * ClassCastException.
     */
    private fun loadSaveData() {
        val data = getSerializableExtra("data")
        if (data is ArrayList<*>) {
            for (o in data) {
                if (o is Pair<*, *>) {
                    val changed = o.first as Boolean
                    val path = o.second.toString()

                    mSaveData.add(Pair(changed, path))
                }
            }
        }
    }

    override fun onSave() {
       if (mUpdate) {
           // The loading tip goes up before save() starts its chain, and the success paths close
           // it with dismissTip.
           showLoadingTipC()
           loadPdfPageSize()
           save()
       } else {
           showNormalTip("未修改，无需保存")
       }
    }

    private fun loadPdfPageSize() {
        // Cleared first so a second save does not append the sizes again.
        mPdfPageSize.clear()
        val data = getSerializableExtra("size")
        if (data is ArrayList<*>) {
            for (o in data) {
                if (o is Pair<*, *>) {
                    // The casts throw ClassCastException if a size is not an Int.
                    val w = o.first as Int
                    val h = o.second as Int
                    mPdfPageSize.add(Pair(w, h))
                }
            }
        }
    }

    companion object {
        /**
         * putExtra stores both lists as Serializable, which works because ArrayList and
         * kotlin.Pair are Serializable and so are Boolean, String and Int.
         */
        fun showIntent(
            context: Context,
            model: FileModel,
            data: ArrayList<Pair<Boolean, String>>,
            size: ArrayList<Pair<Int, Int>>,
            update: Boolean
        ): Intent {
            val intent = Intent(context, SignPreviewActivity::class.java)
            intent.putExtra("update", update)
            intent.putExtra("model", model)
            intent.putExtra("data", data)
            intent.putExtra("size", size)
            return intent
        }
    }
}
