// View accessors of layout activity_signature_write, in place of the kotlin-android-extensions plugin:
// one property per view id its callers use, looked up with findViewById.
package kotlinx.android.synthetic.main.activity_signature_write

import android.app.Activity
import android.widget.SeekBar
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.qmuiteam.qmui.alpha.QMUIAlphaTextView
import com.rendarix.mone.R
import com.rendarix.mone.view.PaintView

val Activity.qtv_cancel: QMUIAlphaTextView get() = findViewById(R.id.qtv_cancel)
val Activity.qtv_clear: QMUIAlphaTextView get() = findViewById(R.id.qtv_clear)
val Activity.qtv_complete: QMUIAlphaTextView get() = findViewById(R.id.qtv_complete)
val Activity.paint_view: PaintView get() = findViewById(R.id.paint_view)
val Activity.tv_tips: TextView get() = findViewById(R.id.tv_tips)
val Activity.sb_size: SeekBar get() = findViewById(R.id.sb_size)
val Activity.recycler_color: RecyclerView get() = findViewById(R.id.recycler_color)
