// View accessors of layout activity_main, in place of the kotlin-android-extensions plugin:
// one property per view id its callers use, looked up with findViewById.
package kotlinx.android.synthetic.main.activity_main

import android.app.Activity
import android.widget.FrameLayout
import com.qmuiteam.qmui.widget.QMUIViewPager
import com.qmuiteam.qmui.widget.tab.QMUITabSegment
import com.rendarix.mone.R

val Activity.pager: QMUIViewPager get() = findViewById(R.id.pager)
val Activity.tabs: QMUITabSegment get() = findViewById(R.id.tabs)
val Activity.bannerView: FrameLayout get() = findViewById(R.id.bannerView)
