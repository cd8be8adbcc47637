// View accessors of layout activity_scan, in place of the kotlin-android-extensions plugin:
// one property per view id its callers use, looked up with findViewById.
package kotlinx.android.synthetic.main.activity_scan

import android.app.Activity
import android.view.TextureView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import com.qmuiteam.qmui.alpha.QMUIAlphaImageButton
import com.qmuiteam.qmui.widget.QMUIRadiusImageView2
import com.qmuiteam.qmui.widget.QMUITopBarLayout
import com.rendarix.mone.R

val Activity.topBar: QMUITopBarLayout get() = findViewById(R.id.topBar)
val Activity.textureView: TextureView get() = findViewById(R.id.textureView)
val Activity.cl_bottom: ConstraintLayout get() = findViewById(R.id.cl_bottom)
val Activity.recycler_type: RecyclerView get() = findViewById(R.id.recycler_type)
val Activity.qib_take_phot: QMUIAlphaImageButton get() = findViewById(R.id.qib_take_phot)
val Activity.qiv2_image: QMUIRadiusImageView2 get() = findViewById(R.id.qiv2_image)
val Activity.tv_num: TextView get() = findViewById(R.id.tv_num)
val Activity.qib_recall: QMUIAlphaImageButton get() = findViewById(R.id.qib_recall)
