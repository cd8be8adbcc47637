/*
 * Drives VipActivity under Robolectric against the stub server and checks packages, the activity
 * countdown, coupons, payment and the back-press dialogs. Each test logs in a freshly registered
 * user in logIn. It then edits the server's VIP config through config, and relies on those edits
 * being served to pages started afterwards. Pages come from startVip, which records every
 * controller so closePages can tear them all down. Network answers are awaited with waitUntil, and
 * clicks go through click so the page's debounce never drops them. Coupon state is read back from
 * LitePal, and the activity cycle from the ActivityConfig shared preferences.
 */
package com.rendarix.mone.loginAndVip.ui

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.res.Resources
import android.graphics.Paint
import android.graphics.drawable.GradientDrawable
import android.os.Looper
import android.view.View
import android.widget.ImageView
import android.widget.RadioGroup
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.JsonObject
import com.rendarix.mone.App
import com.rendarix.mone.R
import com.rendarix.mone.StubServerRule
import com.rendarix.mone.ad.AdConfig
import com.rendarix.mone.ad.TTAdManagerHolder
import com.rendarix.mone.adapter.VipAdapter
import com.rendarix.mone.loginAndVip.MD5Util
import com.rendarix.mone.loginAndVip.UserManager
import com.rendarix.mone.loginAndVip.model.ActivityCouponModel
import com.rendarix.mone.loginAndVip.model.UserConfigModel
import com.rendarix.mone.view.ProgressWebView
import kotlinx.android.synthetic.main.login_activity_vip.*
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.litepal.LitePal
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import rxhttp.wrapper.param.RxHttp
import java.time.Duration

/** The VIP centre: packages, activity countdown, coupons, payment through the H5 page, back press. */
@RunWith(RobolectricTestRunner::class)
class VipActivityTest {
    /**
     * Supplies stub.server, which the tests stop, restart on the same port, edit and grant VIP
     * through.
     */
    @get:Rule
    val stub = StubServerRule()
    /**
     * Holds every controller built here, including the pay page's, so closePages reaches each one
     * after the test.
     */
    private val controllers = mutableListOf<ActivityController<out Activity>>()
    private lateinit var username: String

    /** Registers an account on the server and logs it in as the login screens do. */
    @Before
    fun logIn() {
        // nanoTime keeps the name unique, so registration never collides with an account made by
        // an earlier test.
        username = "vip" + System.nanoTime()
        val pwd = MD5Util.getPasswordMd5("secret")
        // blockingFirst makes registration synchronous, so the user is saved before any page
        // starts; a failed call throws here and fails the test in setup.
        val user = RxHttp.postForm("api/doRegister").add("appid", "YOUR_APP_ID").add("username", username)
            .add("pwd", pwd).add("loginType", "1").add("nickName", username)
            .asClass(UserConfigModel::class.java).blockingFirst().obj
        // The hashed password is set on the returned user before it is saved.
        user.password = pwd
        UserManager.getInstance().saveUser(user)
    }

    /** Also turns ads back on: the VIP success turns them off for the whole process. */
    @After
    fun closePages() {
        // runCatching keeps one failing teardown, such as a page that has already finished, from
        // skipping the remaining ones and the ad reset.
        controllers.forEach { runCatching { it.pause().stop().destroy() } }
        AdConfig.isShowAd = true
    }

    /**
     * Runs the tasks queued on the main looper without moving its clock forward.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    private fun waitUntil(what: String, condition: () -> Boolean) {
        // Twenty seconds of wall time. Answers arrive from other threads, so each pass idles the
        // main looper to run whatever has reached it, then sleeps 10 ms.
        val deadline = System.currentTimeMillis() + 20_000
        while (!condition()) {
            if (System.currentTimeMillis() > deadline) throw AssertionError("timed out waiting for $what")
            idle()
            Thread.sleep(10)
        }
    }

    /** The page debounces its buttons by 200 ms of wall time. */
    private fun click(view: View) {
        // Sleeping 210 ms clears the 200 ms window, so two clicks in a row are never dropped. Each
        // click costs that much real time.
        Thread.sleep(210)
        view.performClick()
        // Idling lets work posted by the click, such as a dialog or a price change, land before
        // the next assertion.
        idle()
    }

    /**
     * A getter, read again on each use. Tests edit the returned object before startVip so the next
     * page loads the change.
     */
    private val config: JsonObject get() = stub.server.vipConfig()
    /**
     * In the default config, goods(2) is the flagged package (key 0, price 128), and goods(0) is
     * the one chosen when none is flagged (key 1, price 18), as the first test shows.
     */
    private fun goods(index: Int) = config.getAsJsonArray("goods")[index].asJsonObject
    /**
     * The first entry of couponList, the coupon the coupon row claims.
     */
    private fun coupon() = config.getAsJsonArray("couponList")[0].asJsonObject

    private fun startVip(waitForData: Boolean = true): VipActivity {
        // setup() takes the page through create, start, resume and visible before it is returned.
        val controller = Robolectric.buildActivity(VipActivity::class.java).setup()
        controllers += controller
        val page = controller.get()
        // the layout's title reads 限时活动： until the activity config has been applied
        if (waitForData) waitUntil("packages and activity") {
            (page.vipConfig.adapter?.itemCount ?: 0) > 0 && page.activityTitle.text.toString() != "限时活动："
        }
        return page
    }

    /**
     * Reads the chosen package from the list's adapter; the cast throws if the adapter is not a
     * VipAdapter.
     */
    private fun VipActivity.checked() = (vipConfig.adapter as VipAdapter).checkData()
    /**
     * Only a showing dialog counts, so one dismissed earlier reads as null; the pay test relies on
     * this to see the refresh dialog close.
     */
    private fun latestDialog(): Dialog? = ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }
    /**
     * The tests read couponStatus from these records: 1 after a claim, 2 once the coupon has run
     * out.
     */
    private fun storedCoupons() = LitePal.findAll(ActivityCouponModel::class.java)

    @Test
    fun loadChecksTheFlaggedPackageAndStrikesTheOriginalPrice() {
        val page = startVip()
        assertEquals(3, page.vipConfig.adapter!!.itemCount)
        assertEquals("0", page.checked()!!.productKey)
        assertEquals("128", page.totalPrice.text.toString())
        assertEquals("原价¥398", page.originPrice.text.toString())
        assertTrue(page.originPrice.paintFlags and Paint.STRIKE_THRU_TEXT_FLAG != 0)
        // Background fill colour of a row, used to tell the chosen row 2 apart from the unchosen
        // row 0; getChildAt needs the rows laid out, which setup has done.
        val fill = { row: Int -> (page.vipConfig.getChildAt(row).findViewById<View>(R.id.vipLayout).background.current as GradientDrawable).color!!.defaultColor }
        assertNotEquals(fill(0), fill(2))

        // no package flagged: the first one stays chosen
        goods(2).addProperty("isSelect", "0")
        // A new page reads the edited config, so the first package is chosen instead.
        val second = startVip()
        assertEquals("1", second.checked()!!.productKey)
        assertEquals("18", second.totalPrice.text.toString())
        assertEquals("原价¥30", second.originPrice.text.toString())
    }

    @Test
    fun failedLoadOffersRetryOrLeave() {
        // The port is kept so the server can come back at the same address the app calls.
        val port = stub.server.port()
        stub.server.stop()
        // With the server down no data ever arrives, so waiting for it would only time out.
        val cancelled = startVip(waitForData = false)
        // The retry dialog is recognised by its positive button being present.
        waitUntil("retry dialog") { latestDialog()?.findViewById<View>(R.id.tv_positive) != null }
        click(latestDialog()!!.findViewById(R.id.tv_negative))
        assertTrue(cancelled.isFinishing)

        val retried = startVip(waitForData = false)
        waitUntil("retry dialog") { latestDialog()?.findViewById<View>(R.id.tv_positive) != null }
        assertEquals("会员数据加载失败", latestDialog()!!.findViewById<android.widget.TextView>(R.id.tv_message).text.toString())
        // The server is back before retry is tapped, so the repeated request succeeds and three
        // packages load.
        stub.server.start(port)
        click(latestDialog()!!.findViewById(R.id.tv_positive))
        waitUntil("packages after retry") { (retried.vipConfig.adapter?.itemCount ?: 0) == 3 }
        assertEquals("128", retried.totalPrice.text.toString())
        assertFalse(retried.isFinishing)
    }

    @Test
    fun activityConfigSetsTitleCountdownAndCouponRow() {
        val page = startVip()
        assertEquals("限时特惠：", page.activityTitle.text.toString())
        // No StartTime is stored yet, so the cycle starts full: the default cycle is 30 minutes.
        assertTrue(page.activityCountdownView.currentMills in 29 * 60_000L..30 * 60_000L)
        assertEquals(View.VISIBLE, page.viewCoupon.visibility)
        // Loading stores the cycle's start time, which the following page loads measure against.
        val started = page.getSharedPreferences("ActivityConfig", Context.MODE_PRIVATE).getLong("StartTime", 0)
        assertTrue(System.currentTimeMillis() - started < 60_000)

        // ten minutes into the cycle, twenty are left; a cycle that has run out starts again
        val prefs = page.getSharedPreferences("ActivityConfig", Context.MODE_PRIVATE)
        // commit writes synchronously, so the next page reads it. Started ten minutes ago in a
        // 30-minute cycle: 30 − 10 = 20 minutes left.
        prefs.edit().putLong("StartTime", System.currentTimeMillis() - 10 * 60_000L).commit()
        val left = startVip().activityCountdownView.currentMills
        assertTrue("$left", left in 19 * 60_000L..20 * 60_000L)
        // Forty minutes is past the 30-minute cycle, so a full cycle starts again and StartTime is
        // reset to now.
        prefs.edit().putLong("StartTime", System.currentTimeMillis() - 40 * 60_000L).commit()
        assertTrue(startVip().activityCountdownView.currentMills in 29 * 60_000L..30 * 60_000L)
        assertTrue(System.currentTimeMillis() - prefs.getLong("StartTime", 0) < 60_000)

        // type 3: the deadline counts down, no coupon row, the banner starts payment
        config.getAsJsonObject("activity").addProperty("activeType", 3)
        // A deadline of 3,600,000 ms is 60 minutes, hence the 59 to 60 minute bounds below.
        config.getAsJsonObject("activity").addProperty("activityDeadline", 3_600_000L)
        // Clearing the preferences drops the StartTime written by the cycle checks above.
        prefs.edit().clear().commit()
        val type3 = startVip()
        assertTrue(type3.activityCountdownView.currentMills in 59 * 60_000L..60 * 60_000L)
        assertEquals(View.GONE, type3.viewCoupon.visibility)
        // The banner opens the purchase notes, the same first step the open button takes in the
        // pay test.
        click(type3.activityBanner)
        assertTrue(latestDialog() is BuyKnowDialog)

        // a countdown started again replaces the running one, which never finishes
        var finishes = 0
        type3.activityCountdownView.setOnCountdownListener { finishes++ }
        type3.activityCountdownView.setDownTime(2000)
        type3.activityCountdownView.startDownTimer()
        // The second start replaces the first; if both kept running, the listener would fire
        // twice.
        type3.activityCountdownView.startDownTimer()
        // Moves the looper clock 3 s, past the 2 s countdown.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3))
        assertEquals(1, finishes)
    }

    @Test
    fun claimedCouponLowersThePriceUntilItRunsOut() {
        // Sets up the ad holder before the page starts, since on this channel claiming the coupon
        // goes through an ad.
        TTAdManagerHolder.init(null)
        // Together with the next two lines, this makes goods(0) (key 1) the chosen package at
        // price 30.
        goods(0).addProperty("productPrice", "30")
        goods(0).addProperty("isSelect", "1")
        goods(2).addProperty("isSelect", "0")
        // vipType 1 matches the chosen package's key, so the coupon applies to it.
        coupon().addProperty("vipType", "1")
        // 30 − 10.5 = 19.5 once claimed.
        coupon().addProperty("price", "10.5")
        coupon().addProperty("retContent", "月度会员立减券")
        // cDown is in minutes: a one-minute coupon, hence the 59 to 60 second countdown after the
        // claim.
        coupon().addProperty("cDown", 1)
        config.getAsJsonObject("activity").addProperty("saleCycle", 60)
        val page = startVip()
        assertEquals("看广告领优惠劵，最高享0元购", page.couponDesc.text.toString())
        assertEquals("30", page.totalPrice.text.toString())

        click(page.viewCoupon)
        assertEquals("月度会员立减券", page.couponName.text.toString())
        assertEquals("月度会员优惠券立减10.5", page.couponDesc.text.toString())
        assertEquals("19.5", page.totalPrice.text.toString())
        assertTrue(page.couponCountdownView.currentMills in 59_000L..60_000L)
        assertEquals(listOf(1), storedCoupons().map { it.couponStatus })

        // Advancing the clock a minute lets the coupon run out: the price returns to 30, the
        // subscript hides and the record turns to status 2.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1))
        assertEquals("30", page.totalPrice.text.toString())
        assertEquals(View.GONE, page.openVipSubscriptLayout.visibility)
        assertEquals(listOf(2), storedCoupons().map { it.couponStatus })

        // a Huawei build (the channel read through App.getContext()): no ad, the coupon is granted at once
        val app = App.getContext()
        // Returns "huawei" for R.string.channel only; every other string comes from the real
        // resources.
        val huawei = object : Resources(app.assets, app.resources.displayMetrics, app.resources.configuration) {
            override fun getString(id: Int) = if (id == R.string.channel) "huawei" else super.getString(id)
        }
        // An App based on the real context but with those resources, so code that reads the
        // channel through App.getContext() sees huawei.
        App.context = object : App() {
            init { attachBaseContext(app) }
            override fun getResources() = huawei
        }
        val onHuawei = startVip()
        assertEquals("点击领取优惠券", onHuawei.couponDesc.text.toString())
        click(onHuawei.viewCoupon)
        assertEquals("19.5", onHuawei.totalPrice.text.toString())
        // Still one stored record, back at status 1 after the immediate grant.
        assertEquals(listOf(1), storedCoupons().map { it.couponStatus })
    }

    @Test
    fun expiredCouponsGiveTheFullPrice() {
        // a coupon claimed 31 minutes ago (30 minutes long) is deleted when the page loads
        ActivityCouponModel().apply {
            // vipType 0 matches the flagged 128 package, and cDown 30 makes the coupon 30 minutes
            // long.
            vipType = "0"; price = "20"; cDown = 30; couponStatus = 1
            couponStartTime = System.currentTimeMillis() - 31 * 60_000L
        }.saveOrUpdate("viptype=?", "0")
        val page = startVip()
        assertTrue(storedCoupons().isEmpty())
        assertEquals("128", page.totalPrice.text.toString())

        // a coupon found expired as it is shown is dropped, and the full price stays
        coupon().addProperty("cDown", 0)
        val next = startVip()
        click(next.viewCoupon)
        assertEquals("128", next.totalPrice.text.toString())
        assertEquals(View.GONE, next.openVipSubscriptLayout.visibility)
    }

    @Test
    fun payGoesThroughTheNotesAndThePayPageAndOnlyTheServerGrantsVip() {
        val page = startVip()
        // The box starts unticked, so the open button shows the notes instead of paying.
        assertFalse(page.buyKnowCheck.isChecked)
        click(page.openVip)
        val notes = latestDialog() as BuyKnowDialog
        // Nothing is started until the notes are agreed to.
        assertNull(shadowOf(page).peekNextStartedActivity())
        click(notes.findViewById(R.id.tv_buy_know_agree))
        assertTrue(page.buyKnowCheck.isChecked)
        // Started for result, so the pay page's answer returns to this page through receiveResult.
        val payIntent = shadowOf(page).nextStartedActivityForResult.intent
        assertEquals(H5PayActivity::class.java.name, payIntent.component!!.className)
        val url = payIntent.getStringExtra("url")!!
        // The URL carries the price, the chosen key as vipType, the default way wxpay, and the
        // user.
        for (part in listOf("amount=128", "vipType=0", "type=wxpay", "username=$username")) assertTrue(url, url.contains(part))

        // The pay page is built from the same intent, so it loads exactly that URL.
        val payController = Robolectric.buildActivity(H5PayActivity::class.java, payIntent).setup()
        controllers += payController
        val payPage = payController.get()
        assertEquals(url, shadowOf(payPage.findViewById<ProgressWebView>(R.id.webView)).lastLoadedUrl)
        // Going back from the pay page sets RESULT_OK rather than cancelling.
        payPage.onBackPressed()
        assertEquals(Activity.RESULT_OK, shadowOf(payPage).resultCode)

        // back from the pay page, still not VIP on the server: the page stays
        shadowOf(page).receiveResult(payIntent, Activity.RESULT_OK, null)
        // The refresh dialog closing marks the end of the check; the user is still not VIP, so the
        // page stays.
        waitUntil("user refresh") { latestDialog() == null }
        assertFalse(UserManager.getInstance().isVip)
        assertFalse(page.isFinishing)

        // Once the server has granted VIP, the next result ends in success: a toast, ads off,
        // RESULT_OK and the page finishing.
        stub.server.grantVip(username)
        shadowOf(page).receiveResult(payIntent, Activity.RESULT_OK, null)
        waitUntil("VIP success") { page.isFinishing }
        assertEquals("会员开通成功", ShadowToast.getTextOfLatestToast())
        assertFalse(AdConfig.isShowAd)
        assertEquals(Activity.RESULT_OK, shadowOf(page).resultCode)
    }

    @Test
    fun membersAreRefusedExceptForKey7AndTheChosenWayIsPaid() {
        stub.server.grantVip(username)
        // initUser refreshes the user asynchronously, hence the wait for isVip.
        UserManager.getInstance().initUser()
        waitUntil("VIP login") { UserManager.getInstance().isVip }
        val page = startVip()
        // Ticking the box first sends the click straight to payment; for a member on key 0 nothing
        // is started.
        click(page.buyKnowCheck)
        click(page.openVip)
        assertNull(shadowOf(page).peekNextStartedActivity())

        goods(2).addProperty("isSelect", "0")
        // Adds a flagged key 7 package at price 6, which a member may still buy.
        config.getAsJsonArray("goods").add(JsonObject().apply {
            addProperty("productName", "云空间加量包"); addProperty("productPrice", "6"); addProperty("productKey", "7"); addProperty("isSelect", "1")
        })
        val extra = startVip()
        assertEquals("6", extra.totalPrice.text.toString())
        click(extra.buyKnowCheck)
        // The group's second child switches the pay way to alipay.
        click((extra.payWayWechat.parent as RadioGroup).getChildAt(1))
        click(extra.openVip)
        val url = shadowOf(extra).nextStartedActivity.getStringExtra("url")!!
        for (part in listOf("amount=6", "vipType=7", "type=alipay")) assertTrue(url, url.contains(part))
    }

    @Test
    fun backPressOffersTheCouponsThenStayOrLeave() {
        val page = startVip()
        // A non-member going back gets the coupon offer instead of leaving.
        page.onBackPressed()
        val offer = latestDialog() as VipBackCouponDialog
        val coupons = offer.findViewById<RecyclerView>(R.id.recycler_coupon)
        // Waits until the first coupon row's image has loaded, so the offer is complete before it
        // is claimed.
        waitUntil("coupon image") { coupons.getChildAt(0)?.findViewById<ImageView>(R.id.iv_coupon)?.drawable != null }
        // Receiving keeps the page and applies the coupon to the 128 package: 128 − 20 = 108, and
        // the coupon is stored.
        click(offer.findViewById(R.id.tv_receive))
        assertFalse(page.isFinishing)
        assertEquals("108", page.totalPrice.text.toString())
        assertEquals(1, storedCoupons().size)

        // With a coupon held, back shows VipBackDialog; purchase keeps the page and leave finishes
        // it.
        page.onBackPressed()
        click((latestDialog() as VipBackDialog).findViewById(R.id.purchase))
        assertFalse(page.isFinishing)
        page.onBackPressed()
        click((latestDialog() as VipBackDialog).findViewById(R.id.leave))
        assertTrue(page.isFinishing)
    }

    @Test
    fun backPressLeavesOnLeaveOnTimeoutAndForMembers() {
        val left = startVip()
        left.onBackPressed()
        click((latestDialog() as VipBackCouponDialog).findViewById(R.id.tv_leave))
        assertTrue(left.isFinishing)

        // the offer lasts as long as the activity's countdown
        config.getAsJsonObject("activity").addProperty("saleCycle", 1)
        val waited = startVip()
        waited.onBackPressed()
        assertTrue(latestDialog() is VipBackCouponDialog)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1))
        assertTrue(waited.isFinishing)
        assertTrue(storedCoupons().isEmpty())

        stub.server.grantVip(username)
        UserManager.getInstance().initUser()
        waitUntil("VIP login") { UserManager.getInstance().isVip }
        val member = startVip()
        // A member going back leaves at once, with no dialog.
        member.onBackPressed()
        assertTrue(member.isFinishing)
    }
}
