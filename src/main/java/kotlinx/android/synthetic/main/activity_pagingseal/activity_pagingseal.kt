// View accessors of layout activity_pagingseal, in place of the kotlin-android-extensions plugin:
// one property per view id its callers use, looked up with findViewById.
package kotlinx.android.synthetic.main.activity_pagingseal

import android.app.Activity
import android.widget.FrameLayout
import com.qmuiteam.qmui.alpha.QMUIAlphaImageButton
import com.qmuiteam.qmui.widget.QMUITopBarLayout
import com.rendarix.mone.R

val Activity.topBar: QMUITopBarLayout get() = findViewById(R.id.topBar)
val Activity.qib_sign: QMUIAlphaImageButton get() = findViewById(R.id.qib_sign)
val Activity.ic_cpl_sign: QMUIAlphaImageButton get() = findViewById(R.id.ic_cpl_sign)
val Activity.sign_fr: FrameLayout get() = findViewById(R.id.sign_fr)
