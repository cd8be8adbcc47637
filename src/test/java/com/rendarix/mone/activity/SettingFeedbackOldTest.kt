/*
 * Checks SettingActivity's personalised-ads toggle and links, and FeedbackActivity's form checks,
 * under Robolectric with the server from StubServerRule running. Results are read from the toggle
 * drawable's resource id, the started intents and the latest dialog's texts.
 */
package com.rendarix.mone.activity

import android.app.Dialog
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import com.rendarix.mone.R
import com.rendarix.mone.StubServerRule
import com.rendarix.mone.ad.TTAdManagerHolder
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

/** The other version's SettingActivity and FeedbackActivity, each started by its own intent. */
@RunWith(RobolectricTestRunner::class)
class SettingFeedbackOldTest {
    /**
     * Gives each test a fresh server and the properties pointing at it.
     */
    @get:Rule
    val stub = StubServerRule()

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    private fun texts(view: View): List<String> = when (view) {
        is TextView -> listOf(view.text.toString())
        is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }

    /**
     * Texts of the most recent dialog; fails with a cast or null error if none was shown.
     */
    private fun latestTip(): List<String> = texts((ShadowDialog.getLatestDialog() as Dialog).window!!.decorView)

    @Test
    fun noticeToggleFeedbackAndPolicyPages() {
        val activity = Robolectric.buildActivity(SettingActivity::class.java).setup().get()
        val notice = activity.findViewById<ImageView>(R.id.qib_user_notice)
        // This build's channel is not vivo, so the toggle is hidden; a tap still flips it.
        assertEquals("vivo" == activity.getString(R.string.channel), notice.visibility == View.VISIBLE)
        // Starts on, with the open icon; each tap flips both state and icon, and turning it off
        // shows a toast.
        assertTrue(TTAdManagerHolder.getNoticeState())
        assertEquals(R.mipmap.icon_set_notice_open, shadowOf(notice.drawable).createdFromResId)
        notice.performClick(); idle()
        assertFalse(TTAdManagerHolder.getNoticeState())
        assertEquals(R.mipmap.icon_set_notice_close, shadowOf(notice.drawable).createdFromResId)
        assertEquals("个性化推荐已关闭", ShadowToast.getTextOfLatestToast())
        notice.performClick(); idle()
        assertTrue(TTAdManagerHolder.getNoticeState())
        assertEquals(R.mipmap.icon_set_notice_open, shadowOf(notice.drawable).createdFromResId)

        activity.findViewById<View>(R.id.feedback).performClick(); idle()
        // The feedback entry opens FeedbackActivity.
        assertEquals(FeedbackActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
        // Each link opens PrivacyActivity with its own type extra, policy with 1 and layoutPrivacy
        // with 0; the -1 default marks a missing extra.
        for ((id, type) in listOf(R.id.policy to 1, R.id.layoutPrivacy to 0)) {
            activity.findViewById<View>(id).performClick(); idle()
            val next = shadowOf(activity).nextStartedActivity
            assertEquals(PrivacyActivity::class.java.name, next.component!!.className)
            assertEquals(type, next.getIntExtra("type", -1))
        }
    }

    @Test
    fun feedbackNeedsPhoneAndContent() {
        val activity = Robolectric.buildActivity(FeedbackActivity::class.java).setup().get()
        val content = activity.findViewById<EditText>(R.id.etContent)
        val submit = activity.findViewById<View>(R.id.btnSubmit)
        // Content alone is refused with a tip and the screen stays open.
        content.setText("签字很好用")
        submit.performClick(); idle()
        assertTrue(latestTip().contains("请先填写意见或者联系方式"))
        assertFalse(activity.isFinishing)

        // With a phone number added the submit succeeds, the content field is cleared and the
        // screen finishes.
        activity.findViewById<EditText>(R.id.etphonenum).setText("13800000000")
        submit.performClick(); idle()
        assertTrue(latestTip().contains("提交成功"))
        assertEquals("", content.text.toString())
        assertTrue(activity.isFinishing)
    }
}
