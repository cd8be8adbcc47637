/*
 * Robolectric test of MainActivity run with a StubServerRule. It checks that the pager and the tab
 * bar each have three entries, that tapping the middle tab leaves the pager on page 0 while the
 * third tab moves it, and that the sign button opens SignatureWriteActivity only for a VIP member.
 * The member is made by registering, granting VIP on the stub server and logging in through
 * RxHttp, and the returned user is stored with UserManager.
 */
package com.rendarix.mone

import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import com.google.gson.Gson
import com.google.gson.JsonParser
import com.qmuiteam.qmui.widget.QMUIViewPager
import com.qmuiteam.qmui.widget.tab.QMUITabView
import com.rendarix.mone.activity.sign.SignatureWriteActivity
import com.rendarix.mone.loginAndVip.UserManager
import com.rendarix.mone.loginAndVip.model.User
import com.rendarix.mone.loginAndVip.ui.VipDialog
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import rxhttp.wrapper.param.RxHttp
import java.time.Duration

/** The other version's main screen (com.rendarix.mone.MainActivity), started by its own intent. */
@RunWith(RobolectricTestRunner::class)
class OldMainActivityTest {
    @get:Rule
    val stub = StubServerRule()

    /**
     * Walks the view tree depth first and collects every QMUITabView in child order, so tabs[1] is
     * the middle tab.
     */
    private fun tabViews(view: View): List<View> = when {
        view is QMUITabView -> listOf(view)
        view is ViewGroup -> (0 until view.childCount).flatMap { tabViews(view.getChildAt(it)) }
        else -> emptyList()
    }

    /** A finger tap: QMUITabView takes clicks through its gesture detector, not performClick. */
    private fun tap(view: View) {
        // Down and up both land at 1,1 inside the view, 50 ms apart; idling the main looper for
        // 500 ms then lets the click work that was posted run.
        val time = SystemClock.uptimeMillis()
        view.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, 1f, 1f, 0))
        view.dispatchTouchEvent(MotionEvent.obtain(time, time + 50, MotionEvent.ACTION_UP, 1f, 1f, 0))
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500))
    }

    @Test
    fun threePagesMiddleTabConsumedSignThroughTheGate() {
        // Logging out first makes the first sign tap take the non-member path, whatever state an
        // earlier test left behind.
        UserManager.getInstance().logOut()
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val pager = activity.findViewById<QMUIViewPager>(R.id.pager)
        assertEquals(3, pager.adapter!!.count)
        val tabs = tabViews(activity.findViewById(R.id.tabs))
        assertEquals(3, tabs.size)

        tap(tabs[1])
        assertEquals(0, pager.currentItem)
        tap(tabs[2])
        assertEquals(2, pager.currentItem)

        // Not a member: the gate shows the VIP dialog and the writing page stays closed.
        val sign = activity.findViewById<View>(R.id.sign)
        assertTrue(sign.isShown)
        tap(sign)
        assertTrue(ShadowDialog.getLatestDialog() is VipDialog)
        // A null nextStartedActivity shows that the refused tap started nothing.
        assertNull(shadowOf(activity).nextStartedActivity)

        // A member passes the gate: the writing page opens.
        RxHttp.postForm("api/doRegister").add("username", "m16").add("pwd", "p").asString().blockingFirst()
        stub.server.grantVip("m16")
        val login = RxHttp.postForm("api/dologin").add("username", "m16").add("pwd", "p").asString().blockingFirst()
        // The login response's obj field is parsed as a User and saved, so the second tap happens
        // as a logged-in VIP user.
        UserManager.getInstance().saveUser(Gson().fromJson(JsonParser.parseString(login).asJsonObject["obj"], User::class.java))
        tap(sign)
        assertEquals(SignatureWriteActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
    }
}
