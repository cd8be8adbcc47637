// View accessors of layout dialog_msg2, in place of the kotlin-android-extensions plugin:
// one property per view id its callers use, looked up with findViewById.
package kotlinx.android.synthetic.main.dialog_msg2

import android.app.Dialog
import android.widget.TextView
import com.rendarix.mone.R

val Dialog.tv_title: TextView get() = findViewById(R.id.tv_title)
val Dialog.tv_message: TextView get() = findViewById(R.id.tv_message)
val Dialog.tv_negative: TextView get() = findViewById(R.id.tv_negative)
val Dialog.tv_positive: TextView get() = findViewById(R.id.tv_positive)
