// View accessors of layout activity_scan_adjust, in place of the kotlin-android-extensions plugin:
// one property per view id its callers use, looked up with findViewById.
package kotlinx.android.synthetic.main.activity_scan_adjust

import android.app.Activity
import android.widget.TextView
import com.github.chrisbanes.photoview.PhotoView
import com.qmuiteam.qmui.alpha.QMUIAlphaImageButton
import com.qmuiteam.qmui.widget.QMUITopBarLayout
import com.rendarix.mone.R

val Activity.topBar: QMUITopBarLayout get() = findViewById(R.id.topBar)
val Activity.photo_view: PhotoView get() = findViewById(R.id.photo_view)
val Activity.tv_index: TextView get() = findViewById(R.id.tv_index)
val Activity.qib_pre: QMUIAlphaImageButton get() = findViewById(R.id.qib_pre)
val Activity.qib_left: QMUIAlphaImageButton get() = findViewById(R.id.qib_left)
val Activity.qib_crop: QMUIAlphaImageButton get() = findViewById(R.id.qib_crop)
val Activity.qib_hd: QMUIAlphaImageButton get() = findViewById(R.id.qib_hd)
val Activity.qib_right: QMUIAlphaImageButton get() = findViewById(R.id.qib_right)
val Activity.qib_next: QMUIAlphaImageButton get() = findViewById(R.id.qib_next)
