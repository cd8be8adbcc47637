// View accessors of layout login_activity_login_code, in place of the kotlin-android-extensions plugin:
// one property per view id its callers use, looked up with findViewById.
package kotlinx.android.synthetic.main.login_activity_login_code

import android.app.Activity
import android.widget.EditText
import android.widget.ImageView
import com.qmuiteam.qmui.alpha.QMUIAlphaTextView
import com.qmuiteam.qmui.widget.QMUITopBarLayout
import com.rendarix.mone.R

val Activity.topBar: QMUITopBarLayout get() = findViewById(R.id.topBar)
val Activity.login_mobile: EditText get() = findViewById(R.id.login_mobile)
val Activity.login_code: EditText get() = findViewById(R.id.login_code)
val Activity.login_code_get: QMUIAlphaTextView get() = findViewById(R.id.login_code_get)
val Activity.login: QMUIAlphaTextView get() = findViewById(R.id.login)
val Activity.login_policy_agree: ImageView get() = findViewById(R.id.login_policy_agree)
