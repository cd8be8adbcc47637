/*
 * Checks the ad gate in Robolectric against the StubServerRule server. Each test sets the user
 * through real register and login calls, then either calls showVip on a GateHostActivity or taps
 * the home scan button. It then checks which dialog shows, which activity starts next, and how
 * many times adCloseCallBack ran. The result depends on two pieces of process-wide state,
 * AdConfig.adDisable and the user held by UserManager. So setUp and tearDown reset both, and every
 * activity built is kept in opened so tearDown can destroy it.
 */
package com.rendarix.mone.ad

import android.Manifest
import android.os.Looper
import android.view.View
import com.rendarix.mone.R
import com.rendarix.mone.StubServerRule
import com.rendarix.mone.activity.MainActivity
import com.rendarix.mone.activity.scan.ScanActivity
import com.rendarix.mone.fragment.HomeFragment
import com.rendarix.mone.loginAndVip.UserManager
import com.rendarix.mone.loginAndVip.model.UserConfigModel
import com.rendarix.mone.loginAndVip.ui.LoginIndexActivity
import com.rendarix.mone.loginAndVip.ui.VipActivity
import com.rendarix.mone.loginAndVip.ui.VipDialog
import java.time.Duration
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import rxhttp.wrapper.param.RxHttp

/** A screen behind the ad gate, as the sign screens are, counting its adCloseCallBack calls. */
class GateHostActivity : AdActivity() {
    /**
     * Counts adCloseCallBack calls. In these tests it rises only when the user is a VIP, when
     * showVip lets the caller through without a dialog or a started screen.
     */
    var closed = 0
    override fun getContentViewId() = R.layout.activity_start
    override fun init() {}
    override fun adCloseCallBack() {
        closed++
    }
}

/** The ad gate: AdActivity.showVip and AdFragment.showVip (the home page's scan button). */
@RunWith(RobolectricTestRunner::class)
class AdGateTest {
    @get:Rule
    val server = StubServerRule()
    /**
     * Holds every controller built in a test, so that tearDown can take each one through pause,
     * stop and destroy.
     */
    private val opened = ArrayList<ActivityController<*>>()

    @Before
    fun setUp() {
        UserManager.getInstance().logOut()
        // A test may set adDisable to true. It is reset here and in tearDown so one test's choice
        // never carries into the next.
        AdConfig.adDisable = false
    }

    @After
    fun tearDown() {
        AdConfig.adDisable = false
        opened.forEach { it.pause().stop().destroy() } // leaves no subscriber of the close event behind
        UserManager.getInstance().logOut()
    }

    /**
     * Runs the main-looper tasks due within the next 300 ms of fake time, so dialogs shown and
     * activities started from posted work exist before the asserts.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300))

    /** The app's double-click guards read the real clock: clicks come 250 ms apart. */
    private fun click(view: View) {
        Thread.sleep(250)
        idle()
        // performClick returns true only when a click listener ran, so this fails if the view was
        // never wired. The looper is idled before the click so leftovers from the previous click
        // run first.
        assertTrue(view.performClick())
        idle()
    }

    /**
     * Takes the next started intent off the application's shadow queue, so each call consumes one
     * entry. It returns null when nothing was started since the last call.
     */
    private fun nextStarted() = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity?.component?.className

    private fun logIn(name: String, vip: Boolean = false) {
        // The register reply is not checked, so logIn can be called again for a name registered
        // earlier. grantVip before the login makes the returned user a VIP, and the login reply's
        // obj becomes the saved user.
        RxHttp.postForm("api/doRegister").add("username", name).add("pwd", "p").asString().blockingFirst()
        if (vip) server.server.grantVip(name)
        UserManager.getInstance().saveUser(
            RxHttp.postForm("api/dologin").add("username", name).add("pwd", "p")
                .asClass(UserConfigModel::class.java).blockingFirst().obj
        )
    }

    private fun gateHost() = Robolectric.buildActivity(GateHostActivity::class.java).setup().also { opened.add(it) }.get()

    @Test
    fun adsOnVipDialogOrCallbackAtOnce() {
        // Ads on. Logged out, buy opens the login screen and the dialog closes. Logged in without
        // VIP, close starts nothing and buy opens VipActivity. As a VIP, the callback runs at
        // once.
        val host = gateHost()
        host.showVip()
        var dialog = ShadowDialog.getLatestDialog() as VipDialog
        click(dialog.findViewById(R.id.buy))
        assertEquals(LoginIndexActivity::class.java.name, nextStarted())
        assertFalse(dialog.isShowing)

        logIn("gate")
        host.showVip()
        dialog = ShadowDialog.getLatestDialog() as VipDialog
        click(dialog.findViewById(R.id.close))
        assertFalse(dialog.isShowing)
        assertNull(nextStarted())
        host.showVip()
        click(ShadowDialog.getLatestDialog().findViewById(R.id.buy))
        assertEquals(VipActivity::class.java.name, nextStarted())
        assertEquals(0, host.closed)

        // Captured before the VIP call, so assertSame can prove that showVip opened no new dialog.
        dialog = ShadowDialog.getLatestDialog() as VipDialog
        logIn("gate", vip = true)
        host.showVip()
        idle()
        assertEquals(1, host.closed)
        assertSame(dialog, ShadowDialog.getLatestDialog())
    }

    @Test
    fun adsOffLoginOrVipPageOrCallback() {
        // Ads off. No dialog is ever shown: logged out goes to the login screen, a plain user goes
        // to VipActivity, and a VIP gets the callback with nothing started.
        AdConfig.adDisable = true
        val host = gateHost()
        host.showVip()
        assertEquals(LoginIndexActivity::class.java.name, nextStarted())
        logIn("off")
        host.showVip()
        assertEquals(VipActivity::class.java.name, nextStarted())
        logIn("off", vip = true)
        host.showVip()
        assertEquals(1, host.closed)
        assertNull(nextStarted())
    }

    @Test
    fun homeScanButtonBehindTheGate() {
        // Camera and storage are granted before the activity starts, so the VIP case below can
        // reach ScanActivity.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        logIn("scan")
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().also { opened.add(it) }.get()
        idle()
        val scan = main.supportFragmentManager.fragments.first { it is HomeFragment }.requireView().findViewById<View>(R.id.iv_upload_scan)
        click(scan)
        // With ads on and a non-VIP user logged in, the scan button shows the VIP dialog instead
        // of starting a screen.
        assertTrue((ShadowDialog.getLatestDialog() as VipDialog).isShowing)
        ShadowDialog.getLatestDialog().dismiss()

        // With ads off the button goes straight to the VIP page, to scanning for a VIP, and to the
        // login screen once logged out.
        AdConfig.adDisable = true
        click(scan)
        assertEquals(VipActivity::class.java.name, nextStarted())
        logIn("scan", vip = true)
        click(scan)
        assertEquals(ScanActivity::class.java.name, nextStarted())
        UserManager.getInstance().logOut()
        click(scan)
        assertEquals(LoginIndexActivity::class.java.name, nextStarted())
    }
}
