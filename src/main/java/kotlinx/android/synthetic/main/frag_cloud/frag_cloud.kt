// View accessors of layout frag_cloud, in place of the kotlin-android-extensions plugin:
// one property per view id its callers use, looked up with findViewById.
package kotlinx.android.synthetic.main.frag_cloud

import android.widget.TextView
import androidx.fragment.app.Fragment
import com.qmuiteam.qmui.widget.roundwidget.QMUIRoundButton
import com.rendarix.mone.R

val Fragment.tv_tip: TextView get() = requireView().findViewById(R.id.tv_tip)
val Fragment.to_more_cloud: QMUIRoundButton get() = requireView().findViewById(R.id.to_more_cloud)
