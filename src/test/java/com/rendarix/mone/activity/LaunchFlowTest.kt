/*
 * Walks a cold start through the activities under Robolectric: StartActivity's privacy dialog,
 * LauncherActivity, the Launch2Activity guide, then login or the main screen. follow plays the
 * system's part: it takes the next intent the application asked to start, checks its target class
 * and builds that activity from it. Consent and the guide's havesplash flag are stored, so the
 * first test's second half shows that a later start with a user signed in skips both. setUp logs
 * out first so no earlier user leaks in.
 */
package com.rendarix.mone.activity

import android.app.Activity
import android.os.Looper
import android.text.Spanned
import android.text.style.ClickableSpan
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.viewpager.widget.ViewPager
import com.orhanobut.hawk.Hawk
import com.rendarix.mone.R
import com.rendarix.mone.StubServerRule
import com.rendarix.mone.activity.launch.Launch2Activity
import com.rendarix.mone.loginAndVip.UserManager
import com.rendarix.mone.loginAndVip.model.UserConfigModel
import com.rendarix.mone.loginAndVip.ui.LoginIndexActivity
import com.rendarix.mone.view.PrivacyDialog
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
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

/** Cold start: StartActivity, the privacy dialog, LauncherActivity, the guide, then login or home. */
@RunWith(RobolectricTestRunner::class)
class LaunchFlowTest {
    @get:Rule
    val server = StubServerRule()

    @Before
    fun setUp() {
        // Clears any stored user so both tests start signed out.
        UserManager.getInstance().logOut()
    }

    /**
     * Advances the main looper's clock 300 ms, running every task due within that time, delayed
     * ones included.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300))

    /** The app's double-click guards read the real clock: clicks come 250 ms apart. */
    private fun click(view: View) {
        Thread.sleep(250)
        idle()
        assertTrue(view.performClick())
        idle()
    }

    /** The system's part: starts the activity the app asked for, which must be [type]. */
    private fun <T : Activity> follow(type: Class<T>): ActivityController<T> {
        // Consumes one queued intent; a null intent or one for another class fails the assertion.
        val intent = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
        assertEquals(type.name, intent?.component?.className)
        return Robolectric.buildActivity(type, intent).setup().also { idle() }
    }

    private fun coldStart(): StartActivity = Robolectric.buildActivity(StartActivity::class.java).setup().get().also { idle() }

    @Test
    fun firstRunAgreeGuideToLoginThenLaterRunGoesStraightOn() {
        // The controller is kept so the lifecycle can be driven by hand while the policy page
        // covers the screen.
        val controller = Robolectric.buildActivity(StartActivity::class.java).setup().also { idle() }
        val start = controller.get()
        val dialog = ShadowDialog.getLatestDialog() as PrivacyDialog
        assertTrue(dialog.isShowing)

        // Reading the privacy policy from the dialog and coming back leaves that one dialog.
        val message = dialog.findViewById<TextView>(R.id.message)
        (message.text as Spanned).getSpans(0, 8, ClickableSpan::class.java).single().onClick(message)
        // Pausing and stopping StartActivity, running the policy page through its whole life, then
        // restarting is the order the system uses for going there and back.
        controller.pause().stop()
        follow(PrivacyActivity::class.java).pause().stop().destroy()
        controller.restart().resume().also { idle() }
        // Exactly this dialog is showing: coming back must not show a second PrivacyDialog.
        assertEquals(listOf(dialog), ShadowDialog.getShownDialogs().filter { it is PrivacyDialog && it.isShowing })
        click(dialog.findViewById(R.id.positive))
        // Agreeing finishes StartActivity and hands on to LauncherActivity, which must finish at
        // once after starting the guide.
        assertTrue(start.isFinishing)
        assertTrue(follow(LauncherActivity::class.java).get().isFinishing)

        // The guide survives being re-created (rotation) with its pictures.
        val guide = follow(Launch2Activity::class.java).recreate().get()
        val pager = guide.findViewById<ViewPager>(R.id.splash_container)
        // The first page's picture is still set after recreate.
        assertNotNull(pager.getChildAt(0).findViewById<ImageView>(R.id.image_im).drawable)
        click(guide.findViewById(R.id.jump_next_but))
        click(guide.findViewById(R.id.jump_next_but))
        // Two taps reach page 2; the third tap, on the last page, finishes the guide.
        assertEquals(2, pager.currentItem)
        click(guide.findViewById(R.id.jump_next_but))
        assertTrue(guide.isFinishing)
        // The guide's completion flag, read on later starts.
        assertTrue(Hawk.get("havesplash", false))
        follow(LoginIndexActivity::class.java)

        // Consent and the guide are stored: a later run, logged in, goes straight to the main screen.
        RxHttp.postForm("api/doRegister").add("username", "launch").add("pwd", "p").asString().blockingFirst()
        // The user comes from registering and logging in on the server, so UserManager holds a
        // real answer.
        UserManager.getInstance().saveUser(
            RxHttp.postForm("api/dologin").add("username", "launch").add("pwd", "p")
                .asClass(UserConfigModel::class.java).blockingFirst().obj
        )
        assertTrue(coldStart().isFinishing)
        // The shown-dialog count is still 1 from the first run, so this run showed no new
        // PrivacyDialog.
        assertEquals(1, ShadowDialog.getShownDialogs().count { it is PrivacyDialog })
        follow(LauncherActivity::class.java)
        follow(MainActivity::class.java).pause().stop().destroy() // leaves no subscribers behind
        // Keeps the stored user from reaching later tests.
        UserManager.getInstance().logOut()
    }

    @Test
    fun disagreeClosesAndSkipLeavesTheGuide() {
        val start = coldStart()
        // Declining finishes StartActivity without starting anything.
        click(ShadowDialog.getLatestDialog().findViewById(R.id.negtive))
        assertTrue(start.isFinishing)
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity)

        // The guide is built directly; jump_rl sets the same flag as the last page and goes to
        // login as that page does.
        val guide = Robolectric.buildActivity(Launch2Activity::class.java).setup().get()
        click(guide.findViewById(R.id.jump_rl))
        assertTrue(guide.isFinishing)
        assertTrue(Hawk.get("havesplash", false))
        follow(LoginIndexActivity::class.java)
    }
}
