// View accessors of layout login_activity_vip, in place of the kotlin-android-extensions plugin:
// one property per view id its callers use, looked up with findViewById.
package kotlinx.android.synthetic.main.login_activity_vip

import android.app.Activity
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.qmuiteam.qmui.widget.QMUITopBarLayout
import com.qmuiteam.qmui.widget.roundwidget.QMUIRoundButton
import com.rendarix.mone.R
import com.rendarix.mone.view.countdown.CountdownView

/**
 * Because the receiver is any Activity, these accessors compile in activities with other layouts
 * too; there, findViewById finds only ids that the current view tree actually contains.
 */
val Activity.topBar: QMUITopBarLayout get() = findViewById(R.id.topBar)
val Activity.vipBg: ImageView get() = findViewById(R.id.vipBg)
val Activity.activityBanner: ImageView get() = findViewById(R.id.activityBanner)
val Activity.countdownLayout: LinearLayout get() = findViewById(R.id.countdownLayout)
val Activity.activityTitle: TextView get() = findViewById(R.id.activityTitle)
/**
 * activityCountdownView and couponCountdownView share the CountdownView type but use separate ids,
 * so each resolves to its own view.
 */
val Activity.activityCountdownView: CountdownView get() = findViewById(R.id.activityCountdownView)
val Activity.vipConfig: RecyclerView get() = findViewById(R.id.vipConfig)
val Activity.viewCoupon: RelativeLayout get() = findViewById(R.id.viewCoupon)
val Activity.couponDesc: TextView get() = findViewById(R.id.couponDesc)
val Activity.openVipSubscriptLayout: LinearLayout get() = findViewById(R.id.openVipSubscriptLayout)
val Activity.couponName: TextView get() = findViewById(R.id.couponName)
/**
 * Each read is a fresh lookup plus a cast to the declared type, so holding the returned view
 * avoids repeating the tree search.
 */
val Activity.couponCountdownView: CountdownView get() = findViewById(R.id.couponCountdownView)
val Activity.payWayWechat: RadioButton get() = findViewById(R.id.payWayWechat)
/**
 * buyKnowCheck and buyKnow are different ids: the checked state lives on the CheckBox, while
 * buyKnow is a plain TextView.
 */
val Activity.buyKnowCheck: CheckBox get() = findViewById(R.id.buyKnowCheck)
val Activity.buyKnow: TextView get() = findViewById(R.id.buyKnow)
val Activity.totalPrice: TextView get() = findViewById(R.id.totalPrice)
val Activity.originPrice: TextView get() = findViewById(R.id.originPrice)
/**
 * openVip is cast to QMUIRoundButton on every read; a layout that declares another class under
 * this id makes the read throw ClassCastException.
 */
val Activity.openVip: QMUIRoundButton get() = findViewById(R.id.openVip)
