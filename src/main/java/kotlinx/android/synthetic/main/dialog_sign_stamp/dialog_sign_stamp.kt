// View accessors of layout dialog_sign_stamp, in place of the kotlin-android-extensions plugin:
// one property per view id its callers use, looked up with findViewById.
package kotlinx.android.synthetic.main.dialog_sign_stamp

import android.app.Dialog
import android.widget.TextView
import com.rendarix.mone.R

val Dialog.tv_library: TextView get() = findViewById(R.id.tv_library)
val Dialog.tv_album: TextView get() = findViewById(R.id.tv_album)
