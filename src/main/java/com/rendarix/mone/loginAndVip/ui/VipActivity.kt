/*
 * Runs the membership purchase screen. It lists VIP products in a horizontal list, shows a timed
 * promotion with a coupon for each product, and starts an H5 payment for the selected product.
 * init wires the views and then triggers the price and promotion queries in BaseVipActivity, which
 * call back into refreshVipUi, refreshActivityUi and the coupon refresh methods. The product
 * selected in mAdapter is the shared state read by checkVip, refreshVipCoupon and openVip. The
 * payable amount travels from refreshCouponUi to openVip through the text of totalPrice. A
 * non-member who tries to leave sees either a coupon dialog or a generic retention dialog.
 */
package com.rendarix.mone.loginAndVip.ui

import android.content.Context
import android.graphics.Color
import android.graphics.Paint
import android.graphics.drawable.Drawable
import android.text.TextUtils
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.SimpleItemAnimator
import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition
import com.rendarix.mone.R
import com.rendarix.mone.activity.PrivacyActivity
import com.rendarix.mone.ad.AdConfig
import com.rendarix.mone.ad.AdManager
import com.rendarix.mone.ad.AdReceiveListener
import com.rendarix.mone.adapter.VipAdapter
import com.rendarix.mone.loginAndVip.UserManager
import com.rendarix.mone.loginAndVip.model.ActivityConfigObjModel
import com.rendarix.mone.loginAndVip.model.ActivityCouponModel
import com.rendarix.mone.loginAndVip.model.VipGoodsModel
import com.rendarix.mone.loginAndVip.ui.base.BaseVipActivity
import com.rendarix.mone.util.click.NoFastClickUtils
import com.rendarix.mone.util.click.singleClick
import com.rendarix.mone.view.countdown.CountdownView
import kotlinx.android.synthetic.main.login_activity_vip.*
import java.math.BigDecimal
import java.math.RoundingMode
import org.jetbrains.anko.startActivity
import org.litepal.LitePal

class VipActivity : BaseVipActivity() {
    /**
     * Created in initVipAdapter, which init runs before either query, so the refresh callbacks can
     * already use it.
     */
    private lateinit var mAdapter: VipAdapter

    override fun getContentViewId() = R.layout.login_activity_vip

    override fun init() {
        super.init()

        topBar.setTitle("会员中心")
        val backButton = topBar.addLeftBackImageButton()
        backButton.setColorFilter(Color.WHITE)
        backButton.singleClick {
            doOnBackPressed()
        }

        // Adds the strike-through flag while keeping the paint's existing flags, so the original
        // price renders crossed out.
        originPrice.paint.run { flags = flags or Paint.STRIKE_THRU_TEXT_FLAG }

        initVipAdapter()

        //查询会员配置数据
        queryVipPriceByKey()

        //查询活动配置
        queryActivityConfig()
    }

    private fun initVipAdapter() {
        mAdapter = VipAdapter()
        // Reselection work runs only when updateCheckPosition returns true for the tapped
        // position.
        mAdapter.setOnItemClickListener { _, _, position ->
            if (mAdapter.updateCheckPosition(position)) {
                checkVip()
            }
        }
        vipConfig.layoutManager = LinearLayoutManager(mContext, LinearLayoutManager.HORIZONTAL, false)
        (vipConfig.itemAnimator as SimpleItemAnimator).supportsChangeAnimations = false
        vipConfig.adapter = mAdapter
    }

    /**
     * 选择会员
     */
    private fun checkVip() {
        // Does nothing until a product is selected; otherwise the coupon and both price labels
        // follow the new selection.
        val checkData = mAdapter.checkData() ?: return
        refreshVipCoupon(checkData)
        if (TextUtils.isEmpty(checkData.productOriginalPrice)) {
            originPrice.text = ""
        } else {
            originPrice.text = "原价¥${checkData.productOriginalPrice}"
        }
    }

    override fun refreshVipUi(data: List<VipGoodsModel>) {
        mAdapter.setNewInstance(data.toMutableList())

        //设置默认选中项
        var i = 0
        var showCheck = true
        // Every product flagged isSelect "1" is checked in turn, so with several flags the last
        // one stays selected. When none is flagged, checkVip runs once on whatever the adapter
        // reports as checked.
        data.forEach { vipGoodsModel: VipGoodsModel ->
            if ("1" == vipGoodsModel.isSelect) {
                mAdapter.updateCheckPosition(i)
                vipConfig.scrollToPosition(i)
                checkVip()
                showCheck = false
            }
            i++
        }
        if (showCheck) {
            checkVip()
        }
    }

    override fun refreshActivityUi(model: ActivityConfigObjModel) {
        activityTitle.text = "${model.activeName}："

        //初始化活动倒计时
        activityCountdownView.cancelDownTimer()
        // The countdown starts from the promotion's remaining time. When it reaches zero, both
        // queries run again so prices and promotion are reloaded.
        val remainderTime = getRemainderTime(model.getDownTimeMills())
        activityCountdownView.setDownTime(remainderTime)
        activityCountdownView.setOnCountdownListener {
            queryVipPriceByKey()
            queryActivityConfig()
        }
        activityCountdownView.startDownTimer()

        // Using the current drawable as placeholder and error keeps the previous image visible
        // while loading and when the URL fails.
        Glide.with(mContext)
            .load(model.backgroundUrl)
            .placeholder(vipBg.drawable)
            .error(vipBg.drawable)
            .into(vipBg)

        Glide.with(mContext)
            .load(model.saleBanner)
            .placeholder(activityBanner.drawable)
            .error(activityBanner.drawable)
            .into(activityBanner)

        //这里默认背景
        countdownLayout.setBackgroundResource(R.mipmap.login_vip_countdown_bg)
        // The default background set above is replaced only once imageUrl loads, so a failed load
        // keeps the default; onLoadCleared leaves the background as it is.
        Glide.with(mContext)
            .load(model.imageUrl)
            .into(object : CustomTarget<Drawable>() {
                override fun onResourceReady(resource: Drawable, transition: Transition<in Drawable>?) {
                    countdownLayout.background = resource
                }

                override fun onLoadCleared(placeholder: Drawable?) {

                }
            })

        // Activity type 3 hides the coupon entry; in that mode vipBtnClick opens payment from the
        // banner instead.
        viewCoupon.visibility = if (mActivityType == 3) {
            View.GONE
        } else {
            View.VISIBLE
        }
    }

    override fun refreshVipCoupon() {
        val checkData = mAdapter.checkData() ?: return
        refreshVipCoupon(checkData)
    }

    /*
        刷新优惠券
     */
    private fun refreshVipCoupon(model: VipGoodsModel) {
        // The last coupon whose vipType equals the product's productKey wins. If none matches,
        // null is passed on, which shows the no-coupon state.
        var couponModel: ActivityCouponModel? = null
        for (activityCouponModel in mCouponList) {
            if (model.productKey == activityCouponModel.vipType) {
                couponModel = activityCouponModel
            }
        }
        refreshCouponUi(couponModel, model)
    }

    override fun refreshCouponUi(couponModel: ActivityCouponModel?, model: VipGoodsModel) {
        super.refreshCouponUi(couponModel, model)

        if (couponModel == null) {
            couponDesc.text = "${model.name}暂无优惠券"
            viewCoupon.isEnabled = false
            setCouponOverdue(model)
            return
        }

        // Status 1 means the coupon is held: the subscript, countdown and discounted price are
        // shown, and the coupon button is disabled.
        if (couponModel.couponStatus == 1) {//领取了优惠券
            openVipSubscriptLayout.visibility = View.VISIBLE
            couponName.text = couponModel.retContent

            //初始化优惠券倒计时
            couponCountdownView.cancelDownTimer()
            val remainderTime = getRemainderTime(
                couponModel.getDownTimeMills(), couponModel.couponStartTime,
                2
            )
            if (remainderTime == 0L) return // expired: deleteCurrentCoupon has shown the full price
            couponCountdownView.setDownTime(remainderTime)
            // When the coupon countdown ends the coupon is deleted, and deleteCurrentCoupon then
            // re-runs refreshVipCoupon so the price display is rebuilt.
            couponCountdownView.setOnCountdownListener {
                //删除当前优惠券
                deleteCurrentCoupon()
            }
            couponCountdownView.startDownTimer()
            couponDesc.text = "${couponModel.getVipValueByValue()}优惠券立减${couponModel.price}"
            totalPrice.text = try {
                // Example: productPrice "30" minus price "10" gives 20.0, which rounds to 20.00
                // and prints "20". "19.9" minus "5" prints "14.9". A non-numeric price yields "0",
                // which openVip then refuses to pay.
                val priceDouble = model.productPrice.toDouble() - couponModel.price.toDouble()
                BigDecimal(priceDouble).setScale(2, RoundingMode.HALF_UP).stripTrailingZeros().toPlainString()
            } catch (e: Exception) {
                e.printStackTrace()
                "0"
            }
            viewCoupon.isEnabled = false
        } else {
            // Without a held coupon the button stays enabled so the coupon can be claimed, and the
            // full price is shown.
            if (AdConfig.isHuawei()) {
                couponDesc.text = "点击领取优惠券"
            } else {
                couponDesc.text = "看广告领优惠劵，最高享0元购"
            }
            viewCoupon.isEnabled = true
            setCouponOverdue(model)
        }
    }

    /**
     * 设置优惠券过期
     */
    private fun setCouponOverdue(model: VipGoodsModel) {
        openVipSubscriptLayout.visibility = View.GONE
        //展示后 暂停倒计时
        couponCountdownView.cancelDownTimer()
        // The full product price becomes the payable amount that openVip reads.
        totalPrice.text = model.productPrice
    }

    override fun deleteCurrentCoupon() {
        super.deleteCurrentCoupon()
        refreshVipCoupon()
    }

    /**
     * Shared click handler; it dispatches by comparing the clicked view with the synthetic view
     * references.
     */
    fun vipBtnClick(view: View) {
        //防止多次点击
        if (NoFastClickUtils.isFastClick()) {
            return
        }
        when (view) {
            activityBanner -> {
                if (mActivityType == 3) {
                    doOpenVip()
                }
            }
            viewCoupon -> {
                // Huawei builds grant the coupon directly. Elsewhere an ad is requested first, and
                // receiverCoupon runs whether the ad plays or fails.
                if (AdConfig.isHuawei()) {
                    showSuccessTip("优惠券已领取")
                    receiverCoupon()
                } else {
                    //先请求广告
                    AdManager
                        .getInstance()
                        .setActivity(mActivity)
                        .viewingAdReceiveCoupons { adState: Int ->
                            if (adState == AdReceiveListener.AD_ERROR) {
                                // AD_ERROR means no ad was available; the coupon is granted in both
                                // cases.
                                showSuccessTip("暂无广告可观看，优惠券已发放")
                            } else {
                                showSuccessTip("优惠券已领取")
                            }
                            receiverCoupon()
                        }
                }
            }
            openVip -> {
                doOpenVip()
            }
            buyKnow -> {
                PrivacyActivity.showRule(mContext, PrivacyActivity.VIPRULE)
            }
        }
    }

    /**
     * 启动支付
     */
    private fun doOpenVip() {
        // Payment proceeds only once the purchase notice is accepted; confirming BuyKnowDialog
        // ticks the box and then pays.
        if (buyKnowCheck.isChecked) {
            openVip()
        } else {
            BuyKnowDialog(mContext) {
                buyKnowCheck.isChecked = true
                openVip()
            }.show()
        }
    }

    /**
     * 订购
     */
    private fun openVip() {
        //获取当前充值项
        val model = mAdapter.checkData()
        if (model == null) {
            showErrorTip("会员数据加载失败")
            return
        }
        // Existing members may still buy the product whose productKey is "7"; any other product is
        // refused.
        if (UserManager.getInstance().isVip && !TextUtils.equals(model.productKey, "7")) {
            showNormalTip("您已经是会员了")
            return
        }
        // The amount paid is the displayed totalPrice, so it must already include any coupon. An
        // empty value or "0" is treated as failed loading.
        val string = totalPrice.text.toString()

        if (TextUtils.isEmpty(string) || TextUtils.equals("0", string)) {
            showErrorTip("会员数据加载失败")
            return
        }

        // WeChat uses startH5Pay's default pay way; otherwise "alipay" is passed.
        if (payWayWechat.isChecked) {
            startH5Pay(string, model = model)
        } else {
            startH5Pay(string, "alipay", model)
        }
    }

    override fun doOnBackPressed() {
        // Members leave without any dialog.
        if (UserManager.getInstance().isVip) {
            super.doOnBackPressed()
            return
        }
        val totalCount = LitePal.count(ActivityCouponModel::class.java)
        // Counts stored coupons with couponStatus 2 or couponStartTime 0.
        val validCount = LitePal.where("couponStatus=? or couponStartTime=0", "2")
            .count(ActivityCouponModel::class.java)
        // The coupon dialog needs coupons in memory and either no stored coupons or at least one
        // such coupon. It receives the activity countdown's remaining milliseconds. Result 1
        // leaves the screen; any other result claims the coupon and stays.
        if (mCouponList.isNotEmpty() && (totalCount <= 0 || validCount > 0)) {
            //展示优惠券弹窗
            val activityConfigCountdownTime = activityCountdownView.currentMills
            VipBackCouponDialog(mContext, activityConfigCountdownTime, mCouponList) {
                if (it == 1) {
                    super.doOnBackPressed()
                } else {
                    receiverCoupon()
                }
            }.show()
        } else {
            //展示通用弹窗
            VipBackDialog(mContext) {
                super.doOnBackPressed()
            }.show()
        }

    }

    override fun onDestroy() {
        // Stops the activity countdown timer before the activity is torn down.
        if (activityCountdownView != null) {
            activityCountdownView.cancelDownTimer()
        }
        super.onDestroy()
    }

    companion object {
        /**
         * Starts the screen from any Context and can be called from Java as a static method.
         */
        @JvmStatic
        fun show(context: Context) {
            context.startActivity<VipActivity>()
        }
    }
}
