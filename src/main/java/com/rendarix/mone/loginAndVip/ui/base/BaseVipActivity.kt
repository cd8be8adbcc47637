/*
 * Base screen for buying a membership. It loads prices and activity settings through
 * `VipDataConfig` and hands them to subclass hooks. It keeps coupon countdown state in sync with
 * the LitePal table, keyed by `vipType`. Payment runs on a web page started for a result. A
 * successful return reloads the user, and the EventBus handlers close the loading tip and finish
 * with `RESULT_OK` once the user is a member.
 */
package com.rendarix.mone.loginAndVip.ui.base

import android.content.Intent
import android.text.TextUtils
import android.widget.Toast
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import com.rendarix.mone.R
import com.rendarix.mone.ad.AdConfig
import com.rendarix.mone.base.BaseActivity
import com.rendarix.mone.loginAndVip.UserManager
import com.rendarix.mone.loginAndVip.VipDataConfig
import com.rendarix.mone.loginAndVip.model.ActivityConfigObjModel
import com.rendarix.mone.loginAndVip.model.ActivityCouponModel
import com.rendarix.mone.loginAndVip.model.UserEvent
import com.rendarix.mone.loginAndVip.model.UserRefreshEvent
import com.rendarix.mone.loginAndVip.model.VipGoodsModel
import com.rendarix.mone.loginAndVip.ui.H5PayActivity
import com.rendarix.mone.util.EventTrackingUtils
import com.rendarix.mone.util.SharedPreferencesUtils
import com.rendarix.mone.view.MsgDialog
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.litepal.LitePal

abstract class BaseVipActivity : BaseActivity() {

    private lateinit var mActivityConfig: SharedPreferencesUtils
    private val mActivityConfigName = "ActivityConfig"
    private val mActivityStartTimeKey = "StartTime"
    /**
     * Loaded from preferences in `init` and used as the default start in `getRemainderTime`.
     */
    private var mActivityStartTime: Long = 0 //活动开始时间
    protected var mActivityType = 0  //活动类型
    /**
     * Replaced on each activity config load, then merged with the stored coupon rows in
     * `refreshCoupon`.
     */
    protected var mCouponList = arrayListOf<ActivityCouponModel>()  //不同类型优惠券数据
    /**
     * Set only through `refreshCouponUi`; it is the coupon that `deleteCurrentCoupon` invalidates.
     */
    private var mCurrentCoupon: ActivityCouponModel? = null  //当前显示优惠券ui
    /**
     * Remembered by `startH5Pay` so that `doUserEvent` can record which payment type succeeded.
     * Any value other than "wxpay" is counted as the other type.
     */
    private var mH5PayType = "wxpay"

    private lateinit var mTurnH5Pay: ActivityResultLauncher<Intent>

    /**
     * `registerForActivityResult` must run here, before the activity is started, or launching the
     * payment page will fail.
     */
    override fun init() {
        registerEventBus()
        mActivityConfig = SharedPreferencesUtils(mContext, mActivityConfigName)
        mActivityStartTime = mActivityConfig.getValue(mActivityStartTimeKey, 0L)

        //接受web页请求结果,验证支付情况
        mTurnH5Pay =
                registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
                    // A cancelled or failed page does nothing. On success the user is reloaded,
                    // and the loading tip stays up until `UserRefreshEvent` arrives.
                    if (it.resultCode != RESULT_OK) return@registerForActivityResult
                    showLoadingTipC()
                    UserManager.getInstance().initUser()
                }
    }

    /**
     * 查询vip价格
     */
    protected open fun queryVipPriceByKey(refresh: Boolean = true) {
        showLoadingTipC()
        VipDataConfig.loadVipData(refresh) { isSuc, vipData ->
            dismissTip()
            if (isSuc) {
                refreshVipUi(vipData)
            } else {
                showRetryDialog()
            }
        }
    }

    private fun showRetryDialog() {
        MsgDialog(mContext, "提示", "会员数据加载失败", positiveText = "重试") {
            // A callback value of 0 closes the screen; any other value starts the price load
            // again.
            if (it == 0) {
                finish()
            } else {
                queryVipPriceByKey(true)
            }
        }.show()
    }

    protected abstract fun refreshVipUi(data: List<VipGoodsModel>)

    protected open fun queryActivityConfig(refresh: Boolean = true) {
        VipDataConfig.loadActivityData(refresh) {
            // The type is stored before `refreshActivityUi` runs, so the subclass can read it
            // there. The list is replaced before `refreshCoupon`, because the merge writes into
            // `mCouponList`.
            mActivityType = it.obj.activeType
            refreshActivityUi(it.obj)
            mCouponList = it.couponList
            refreshCoupon()
        }
    }

    protected abstract fun refreshActivityUi(model: ActivityConfigObjModel)

    //刷新优惠券显示
    private fun refreshCoupon() {
        //1.处理过期优惠券
        val dbCouponList = LitePal.findAll(ActivityCouponModel::class.java)
        dbCouponList?.forEach {
            // A row whose start is 0 always counts as expired here, since the elapsed time equals
            // the whole current time.
            if (System.currentTimeMillis() - it.couponStartTime >= it.getDownTimeMills()) {
                it.couponStatus = 2
                it.couponStartTime = 0
                it.saveOrUpdate("viptype=?", it.vipType)
            }
        }
        // Removes rows that are expired or were never started, so the merge below only copies
        // running coupons.
        LitePal.deleteAll(ActivityCouponModel::class.java, "couponStatus=? or couponStartTime=0", "2")
        //2.合并数据库数据和本地数据
        LitePal.findAll(ActivityCouponModel::class.java)?.let {
            mCouponList.forEach { model ->
                it.forEach { dbModel ->
                    if (model.vipType == dbModel.vipType) {
                        model.couponStatus = dbModel.couponStatus
                        model.couponStartTime = dbModel.couponStartTime
                    }
                }
            }
        }
        refreshVipCoupon()
    }

    protected abstract fun refreshVipCoupon()

    /**
     * Subclasses must call super so that `mCurrentCoupon` follows the coupon on screen.
     */
    protected open fun refreshCouponUi(couponModel: ActivityCouponModel?, model: VipGoodsModel) {
        mCurrentCoupon = couponModel
    }

    //领取优惠券
    protected open fun receiverCoupon() {
        showSuccessTip("优惠券已领取")
        //更新列表数据状态
        mCouponList.forEach {
            // Restarts only coupons that are expired, never started (start at or below 1000 ms),
            // or past their countdown. Coupons still running keep their original start time.
            if (it.couponStatus == 2 || it.couponStartTime <= 1000 || System.currentTimeMillis() - it.couponStartTime >= it.getDownTimeMills()) {
                it.couponStatus = 1
                it.couponStartTime = System.currentTimeMillis()
                it.saveOrUpdate("viptype=?", it.vipType)
            }
        }
        refreshVipCoupon()
    }

    //使当前优惠券失效
    protected open fun deleteCurrentCoupon() {
        // With no current coupon, these three steps are skipped and only the refresh runs.
        mCurrentCoupon?.couponStatus = 2
        mCurrentCoupon?.couponStartTime = 0
        mCurrentCoupon?.saveOrUpdate("viptype=?", mCurrentCoupon!!.vipType)
        refreshVipCoupon()
    }

    //活动剩余时间，活动结束  1-刷新一轮活动时间  其他-活动下线
    protected fun getRemainderTime(totalTime: Long, startTime: Long = mActivityStartTime, timeType: Int = 1): Long {
        val time = System.currentTimeMillis() - startTime
        if (time < totalTime) return totalTime - time
        if (timeType == 1) {
            mActivityConfig.putValue(mActivityStartTimeKey, System.currentTimeMillis())
            return totalTime
        } else {
            deleteCurrentCoupon()
        }
        return 0
    }

    //生成订单号
    private fun getOutTradeNo(): String {
        // `Math.random() * 9 + 1` lies in [1, 10), so the number is 1000 to 9999. For example, 0.5
        // gives 5.5 * 1000 = 5500.
        val randomNum = (((Math.random() * 9 + 1) * 1000).toInt())
        return System.currentTimeMillis().toString() + "_" + randomNum + "_" + getString(R.string.channel)
    }

    /**
     *  Payment type string: alipay or wxpay
     */
    protected fun startH5Pay(price: String, type: String = "wxpay", model: VipGoodsModel) {
        mH5PayType = type
        val name = model.name + "-" + getString(R.string.app_name)
        // Empty counts are sent as "0", so the query never carries an empty value.
        val accNum = if (TextUtils.isEmpty(model.accNum)) "0" else model.accNum
        val cardDayNum = if (TextUtils.isEmpty(model.cardDayNum)) "0" else model.cardDayNum
        val cloudSpaceNum = if (TextUtils.isEmpty(model.cloudSpaceNum)) "0" else model.cloudSpaceNum
        val user = UserManager.getInstance().user
        val url =
                "http://pay.example/m/orderApi/view?code=" + getOutTradeNo() +
                        "&amount=" + price + "&name=" + name + "&remark=" + name +
                        "&appid=YOUR_APP_ID&vipType=" + model.productKey + "&accNum=" + accNum +
                        "&vipTimes=" + cardDayNum + "&cloudSpaceNum=" + cloudSpaceNum + "&type=" + mH5PayType +
                        "&username=" + user.username + "&userid=" + user.id
        // The result comes back to the launcher registered in `init`.
        mTurnH5Pay.launch(H5PayActivity.showIntent(mContext, url, mH5PayType))
    }

    //用户数据刷新完成，关闭加载提示
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun doUserRefreshEvent(event: UserRefreshEvent) {
        dismissTip()
    }

    //用户信息更新后检查会员状态
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun doUserEvent(event: UserEvent) {
        // Runs on every user update, but acts only when the user is now a member. It records the
        // success by payment type, turns ads off, and finishes with `RESULT_OK` for the caller.
        if (UserManager.getInstance().isVip) {
            if ("wxpay" == mH5PayType) {
                EventTrackingUtils.setTalkingDataEvent("vip-WeChatpay-success")
            } else {
                EventTrackingUtils.setTalkingDataEvent("vip-Alipay-success")
            }
            Toast.makeText(this, "会员开通成功", Toast.LENGTH_SHORT).show()
            AdConfig.isShowAd = false
            setResult(RESULT_OK)
            finish()
        }
    }
}
