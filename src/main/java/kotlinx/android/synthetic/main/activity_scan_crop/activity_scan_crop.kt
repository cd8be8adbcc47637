// View accessors of layout activity_scan_crop, in place of the kotlin-android-extensions plugin:
// one property per view id its callers use, looked up with findViewById.
package kotlinx.android.synthetic.main.activity_scan_crop

import android.app.Activity
import com.qmuiteam.qmui.widget.QMUITopBarLayout
import com.rendarix.mone.R
import me.pqpo.smartcropper.view.CropImageView

val Activity.topBar: QMUITopBarLayout get() = findViewById(R.id.topBar)
val Activity.crop_image_view: CropImageView get() = findViewById(R.id.crop_image_view)
