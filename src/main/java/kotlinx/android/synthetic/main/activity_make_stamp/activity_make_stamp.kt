// View accessors of layout activity_make_stamp, in place of the kotlin-android-extensions plugin:
// one property per view id its callers use, looked up with findViewById.
package kotlinx.android.synthetic.main.activity_make_stamp

import android.app.Activity
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.SeekBar
import android.widget.Switch
import com.flyco.tablayout.CommonTabLayout
import com.qmuiteam.qmui.widget.QMUITopBarLayout
import com.rendarix.mone.R
import com.rendarix.mone.view.StampView

/**
 * topBar is also declared for other layouts; the import decides which declaration a caller gets,
 * and each one searches the current activity for R.id.topBar.
 */
val Activity.topBar: QMUITopBarLayout get() = findViewById(R.id.topBar)
/**
 * Every read calls findViewById again and nothing is cached, so code that reads a view often may
 * keep it in a local.
 */
val Activity.stamp_view: StampView get() = findViewById(R.id.stamp_view)
val Activity.ctl_stamp_op: CommonTabLayout get() = findViewById(R.id.ctl_stamp_op)
/**
 * The declared type is cast onto the found view: if the layout gives cl_whole another class, the
 * read throws ClassCastException.
 */
val Activity.cl_whole: LinearLayout get() = findViewById(R.id.cl_whole)
val Activity.cl_title: LinearLayout get() = findViewById(R.id.cl_title)
val Activity.iv_color: ImageView get() = findViewById(R.id.iv_color)
val Activity.sb_frame_width: SeekBar get() = findViewById(R.id.sb_frame_width)
val Activity.sb_alpha: SeekBar get() = findViewById(R.id.sb_alpha)
val Activity.switch_show_star: Switch get() = findViewById(R.id.switch_show_star)
val Activity.et_content: EditText get() = findViewById(R.id.et_content)
/**
 * sb_size is also declared for activity_signature_write on the same receiver, so importing both
 * packages makes the name ambiguous.
 */
val Activity.sb_size: SeekBar get() = findViewById(R.id.sb_size)
val Activity.sb_margin: SeekBar get() = findViewById(R.id.sb_margin)
val Activity.sb_span: SeekBar get() = findViewById(R.id.sb_span)
val Activity.switch_show: Switch get() = findViewById(R.id.switch_show)
