// View accessors of layout activity_picker_preview_word, in place of the kotlin-android-extensions plugin:
// one property per view id its callers use, looked up with findViewById.
package kotlinx.android.synthetic.main.activity_picker_preview_word

import android.app.Activity
import android.webkit.WebView
import com.rendarix.mone.R

val Activity.webView: WebView get() = findViewById(R.id.webView)
