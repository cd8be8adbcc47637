/*
 * Exercises MainActivity, its MineFragment and PrivacyActivity under Robolectric, with users
 * registered and signed in on the server from StubServerRule. logIn registers, optionally grants
 * VIP on the server, logs in and stores the answer in UserManager, so screens read a real user.
 * Every MainActivity built by mainScreen is recorded in opened, and tearDown destroys the live
 * ones and logs out so handlers and subscriptions do not reach later tests. click sleeps 250 ms of
 * real time before each tap, while idle moves only the looper's clock.
 */
package com.rendarix.mone.activity

import android.content.Intent
import android.content.res.Resources
import android.os.Handler
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.moor.imkf.IMChatManager
import com.qmuiteam.qmui.widget.tab.QMUITabSegment
import com.rendarix.mone.App
import com.rendarix.mone.R
import com.rendarix.mone.StubServerRule
import com.rendarix.mone.ad.AdActivity
import com.rendarix.mone.ad.AdConfig
import com.rendarix.mone.ad.TTAdManagerHolder
import com.rendarix.mone.adapter.LoginMineAdapter
import com.rendarix.mone.loginAndVip.UserManager
import com.rendarix.mone.loginAndVip.model.User
import com.rendarix.mone.loginAndVip.model.UserConfigModel
import com.rendarix.mone.loginAndVip.ui.MineFragment
import com.rendarix.mone.loginAndVip.ui.UserActivity
import com.rendarix.mone.loginAndVip.ui.VipActivity
import java.io.File
import java.text.SimpleDateFormat
import java.time.Duration
import java.util.Date
import java.util.Locale
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowToast
import rxhttp.wrapper.param.RxHttp

/** The main screen (tabs, banner, temp folder), the Mine page and the privacy pages. */
@RunWith(RobolectricTestRunner::class)
class MainScreenTest {
    @get:Rule
    val server = StubServerRule()
    /**
     * Controllers from mainScreen, in build order, for tearDown.
     */
    private val opened = ArrayList<ActivityController<MainActivity>>()

    @Before
    fun setUp() {
        // Ad state is static and shared between tests, so it is reset here: lastShowBanner back to
        // 0 and ads enabled, which the first test's banner check relies on.
        AdActivity.lastShowBanner = 0
        AdConfig.adDisable = false
        TTAdManagerHolder.init(null) // LauncherActivity's part
    }

    @After
    fun tearDown() { // leaves no subscribers and nobody signed in behind
        // Skips controllers whose activity a test already destroyed.
        opened.filter { !it.get().isDestroyed }.forEach { it.pause().stop().destroy() }
        UserManager.getInstance().logOut()
    }

    /**
     * Advances the looper clock by millis, 300 by default, running the tasks due within it.
     */
    private fun idle(millis: Long = 300) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis))

    /** The app's double-click guards read the real clock: clicks come 250 ms apart. */
    private fun click(view: View) {
        Thread.sleep(250)
        idle()
        assertTrue(view.performClick())
        idle()
    }

    /**
     * Each call consumes one intent from the application's queue, so a check after a click sees
     * only that click's start.
     */
    private fun nextStarted() = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity

    /**
     * The register answer is not checked; only the login answer's obj becomes the stored and
     * returned user.
     */
    private fun logIn(name: String, vip: Boolean = false): User {
        RxHttp.postForm("api/doRegister").add("username", name).add("pwd", "p").asString().blockingFirst()
        if (vip) server.server.grantVip(name)
        val user = RxHttp.postForm("api/dologin").add("username", name).add("pwd", "p")
            .asClass(UserConfigModel::class.java).blockingFirst().obj
        UserManager.getInstance().saveUser(user)
        return user
    }

    /**
     * Each call builds a new MainActivity, so a test calling it twice gets two screens, both
     * handled by tearDown.
     */
    private fun mainScreen() = Robolectric.buildActivity(MainActivity::class.java).setup().also { opened.add(it); idle() }

    /**
     * Throws NoSuchElementException if no MineFragment has been added.
     */
    private fun mine(main: MainActivity): View =
        main.supportFragmentManager.fragments.first { it is MineFragment }.requireView()

    /**
     * Scrolling, then idling 50 ms for layout, gives rows below the fold a holder; otherwise the
     * !! fails.
     */
    private fun mineItem(page: View, position: Int): View {
        val list = page.findViewById<RecyclerView>(R.id.recycler_mine)
        list.scrollToPosition(position)
        idle(50)
        return list.findViewHolderForAdapterPosition(position)!!.itemView
    }

    @Test
    fun tabsVipTabBannerAndTempFolder() {
        logIn("main")
        val controller = mainScreen()
        val main = controller.get()
        val tabs = main.findViewById<QMUITabSegment>(R.id.tabs)
        assertEquals(listOf("首页", "签字库", "会员", "我的"), (0 until tabs.tabCount).map { tabs.getTab(it).text.toString() })
        val banner = main.findViewById<ViewGroup>(R.id.bannerView)
        // A non-VIP user gets one banner view.
        assertEquals(1, banner.childCount)

        tabs.selectTab(3)
        idle()
        // Selecting the VIP tab opens VipActivity rather than staying there; 600 ms later the
        // pager is back on the Mine page at index 3.
        tabs.selectTab(2)
        idle()
        assertEquals(VipActivity::class.java.name, nextStarted()?.component?.className)
        idle(600)
        assertEquals(3, main.findViewById<ViewPager>(R.id.pager).currentItem)

        // Bought VIP: the refreshed user's banner goes when the screen comes back.
        server.server.grantVip("main")
        // initUser refreshes the user from the server asynchronously, so the loop idles in 50 ms
        // steps for up to 10 s (10_000_000_000 ns) until isVip flips.
        UserManager.getInstance().initUser()
        val deadline = System.nanoTime() + 10_000_000_000
        while (!UserManager.getInstance().isVip && System.nanoTime() < deadline) idle(50)
        // The banner is re-checked on resume, so pause then resume removes it.
        controller.pause().resume()
        assertEquals(0, banner.childCount)

        // A file put in the temp folder must be deleted when the main screen is destroyed.
        val temp = File(App.getContext().cacheTempPath, "page.png").apply { writeText("x") }
        controller.pause().stop().destroy()
        assertFalse(temp.exists())
    }

    @Test
    fun minePage() {
        // VIP is granted before login, so the page shows a permanent membership.
        logIn("mine", vip = true)
        val controller = mainScreen()
        val page = mine(controller.get())
        assertEquals("mine", page.findViewById<TextView>(R.id.tv_personal).text)
        assertEquals("永久会员", page.findViewById<TextView>(R.id.tv_vip).text)
        assertEquals("永久有效", page.findViewById<TextView>(R.id.tv_tip).text)
        // The user header and the VIP header each open their own screen.
        click(page.findViewById(R.id.cl_personal))
        assertEquals(UserActivity::class.java.name, nextStarted()?.component?.className)
        click(page.findViewById(R.id.cl_vip))
        assertEquals(VipActivity::class.java.name, nextStarted()?.component?.className)

        assertEquals(5, page.findViewById<RecyclerView>(R.id.recycler_mine).adapter!!.itemCount) // no ads switch here
        // Item 1 opens the about screen, built here from that intent.
        click(mineItem(page, 1))
        val about = Robolectric.buildActivity(AboutUsActivity::class.java, nextStarted()).setup().get()
        assertEquals("V3.0.0", about.findViewById<TextView>(R.id.tv_app_version).text)
        assertEquals("客服QQ: 123456789", about.findViewById<TextView>(R.id.tv_customer_service).text)

        // The unread badge polls every 3 s once the online service has been opened.
        IMChatManager.unreadCount = 5
        // The badge is read before the service has been opened.
        val badge = mineItem(page, 2).findViewById<TextView>(R.id.tv_item)
        // A full poll period passes, yet the badge stays hidden because polling has not started.
        idle(3100)
        assertEquals(View.GONE, badge.visibility)
        // Opening the service at item 2 starts the poll, and the next round shows the count 5;
        // rows are looked up again since a rebound holder may be another view.
        click(mineItem(page, 2))
        idle(3100)
        assertEquals(View.VISIBLE, mineItem(page, 2).findViewById<TextView>(R.id.tv_item).visibility)
        assertEquals("5", mineItem(page, 2).findViewById<TextView>(R.id.tv_item).text)
        // Reset so later tests see no unread messages.
        IMChatManager.unreadCount = 0

        // Items 3 and 4 open the same screen with type 0 and 1.
        click(mineItem(page, 3))
        assertEquals(0, nextStarted()!!.getIntExtra("type", -1))
        click(mineItem(page, 4))
        assertEquals(1, nextStarted()!!.getIntExtra("type", -1))

        // the unread-count loop ends with the page
        val fragment = controller.get().supportFragmentManager.fragments.first { it is MineFragment }
        // Reads the private handler by reflection; a pending message with what 258 is the loop's
        // next round, and destroying the screen must remove it.
        val loop = MineFragment::class.java.getDeclaredField("mHandler").apply { isAccessible = true }.get(fragment) as Handler
        assertTrue(loop.hasMessages(258))
        controller.pause().stop().destroy()
        assertFalse(loop.hasMessages(258))
    }

    @Test
    fun vipExpiryOnTheMinePage() {
        // vipType "1" with vipDay "30" makes the page show an end date; saving again stores the
        // changed user.
        val user = logIn("term").apply { isVip = 1; vipType = "1"; vipDay = "30" }
        UserManager.getInstance().saveUser(user)
        // 30 * 86_400_000 is 2_592_000_000 ms, beyond Int range, so the L keeps the sum Long; the
        // date is formatted yyyy-MM-dd.
        val date = SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(Date(System.currentTimeMillis() + 30 * 86_400_000L))
        assertEquals("到期时间：$date", mine(mainScreen().get()).findViewById<TextView>(R.id.tv_tip).text)
        // With 0 days left the page reports an expired membership; a new main screen reads the
        // changed user.
        UserManager.getInstance().saveUser(user.apply { vipDay = "0" })
        assertEquals("会员已过期", mine(mainScreen().get()).findViewById<TextView>(R.id.tv_tip).text)
    }

    @Test
    fun personalisedAdsSwitchOnTheChannelsNamed() {
        // A vivo build: the app reads its channel through App.getContext().
        val app = RuntimeEnvironment.getApplication()
        // Only getString(Int) for R.string.channel answers vivo; every other lookup goes to the
        // real resources.
        val vivo = object : Resources(app.assets, app.resources.displayMetrics, app.resources.configuration) {
            override fun getString(id: Int) = if (id == R.string.channel) "vivo" else super.getString(id)
        }
        // App.context becomes this object, whose base is the real application and whose resources
        // are the vivo ones.
        App.context = object : App() {
            init { attachBaseContext(app) }
            override fun getResources() = vivo
        }
        logIn("ads")
        val page = mine(mainScreen().get())
        val adapter = page.findViewById<RecyclerView>(R.id.recycler_mine).adapter as LoginMineAdapter
        // On this channel the list gains a sixth item at index 5, the personalised-ads switch,
        // held as its icon's resource id.
        assertEquals(R.mipmap.icon_set_notice_open, adapter.getItem(5))
        click(mineItem(page, 5))
        // TTAdManagerHolder keeps the state, so it is checked there as well as on the icon.
        assertFalse(TTAdManagerHolder.getNoticeState())
        assertEquals(R.mipmap.icon_set_notice_close, adapter.getItem(5))
        assertEquals("个性化推荐已关闭", ShadowToast.getTextOfLatestToast())
        click(mineItem(page, 5))
        assertTrue(TTAdManagerHolder.getNoticeState())
        assertEquals(R.mipmap.icon_set_notice_open, adapter.getItem(5))
    }

    /**
     * Polls up to 10 s for the first loaded URL, since the choice between the server page and the
     * bundled asset is made asynchronously.
     */
    private fun privacyPage(type: Int): WebView {
        val intent = Intent(RuntimeEnvironment.getApplication(), PrivacyActivity::class.java).putExtra("type", type)
        val page = Robolectric.buildActivity(PrivacyActivity::class.java, intent).setup().get()
        val deadline = System.nanoTime() + 10_000_000_000
        val web = page.findViewById<WebView>(R.id.webView)
        while (shadowOf(web).lastLoadedUrl == null && System.nanoTime() < deadline) idle(50)
        // Robolectric's WebView loads nothing, so onPageFinished is called by hand with that URL.
        shadowOf(web).webViewClient.onPageFinished(web, shadowOf(web).lastLoadedUrl) // the browser's part
        return web
    }

    @Test
    fun privacyPolicyAndUserAgreement() {
        var web = privacyPage(PrivacyActivity.ShowPolicy)
        // The server page's URL carries the package name as umengid.
        assertTrue(shadowOf(web).lastLoadedUrl.endsWith("/m/privacy.html?umengid=com.rendarix.mone"))
        assertNull(shadowOf(web).lastEvaluatedJavascript) // the server's page is complete

        // The property stays changed until the rule's after, so the user-agreement page below also
        // runs without the server.
        System.setProperty("stubs.server", "http://127.0.0.1:9") // the server cannot be reached
        web = privacyPage(PrivacyActivity.ShowPolicy)
        // With the server unreachable, the bundled asset loads and a setVipContent(...) call runs
        // on it.
        assertEquals("file:///android_asset/privacy_policy.html", shadowOf(web).lastLoadedUrl)
        assertTrue(shadowOf(web).lastEvaluatedJavascript.startsWith("setVipContent("))

        // The user agreement loads its asset; the server is unreachable here, so only that case is
        // covered.
        web = privacyPage(PrivacyActivity.ShowUserAgreement)
        assertEquals("file:///android_asset/user_agreement.html", shadowOf(web).lastLoadedUrl)
        assertTrue(shadowOf(web).lastEvaluatedJavascript.startsWith("setVipContent("))
    }
}
