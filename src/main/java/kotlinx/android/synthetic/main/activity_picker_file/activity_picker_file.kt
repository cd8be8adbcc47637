// View accessors of layout activity_picker_file, in place of the kotlin-android-extensions plugin:
// one property per view id its callers use, looked up with findViewById.
package kotlinx.android.synthetic.main.activity_picker_file

import android.app.Activity
import androidx.recyclerview.widget.RecyclerView
import com.qmuiteam.qmui.alpha.QMUIAlphaTextView
import com.qmuiteam.qmui.widget.QMUITopBarLayout
import com.rendarix.mone.R
import com.rendarix.mone.view.LoadingView

val Activity.topBar: QMUITopBarLayout get() = findViewById(R.id.topBar)
val Activity.qtv_wechat: QMUIAlphaTextView get() = findViewById(R.id.qtv_wechat)
val Activity.qtv_local: QMUIAlphaTextView get() = findViewById(R.id.qtv_local)
val Activity.qtv_album: QMUIAlphaTextView get() = findViewById(R.id.qtv_album)
val Activity.recycler_file: RecyclerView get() = findViewById(R.id.recycler_file)
val Activity.loading_view: LoadingView get() = findViewById(R.id.loading_view)
