/*
 * Shows each popup over a FeedbackActivity page and checks what it reports. The file-action and
 * upload-choice popups call their listener with an index per button. The progress popups only have
 * to show. The word-download notice prices the order, charges members less, and needs the
 * purchase-notes box ticked before it pays. click taps a view inside a popup and idles the main
 * looper, so the popup's reaction runs before the next check.
 */
package com.rendarix.mone.view.dialog

import android.os.Looper
import android.view.View
import android.widget.CheckBox
import android.widget.TextView
import com.google.gson.Gson
import com.google.gson.JsonParser
import com.rendarix.mone.R
import com.rendarix.mone.StubServerRule
import com.rendarix.mone.activity.FeedbackActivity
import com.rendarix.mone.entity.Data
import com.rendarix.mone.entity.FileModel
import com.rendarix.mone.entity.WordDownOrderModel
import com.rendarix.mone.loginAndVip.UserManager
import com.rendarix.mone.loginAndVip.model.User
import com.rendarix.mone.loginAndVip.ui.BuyKnowDialog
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
import rxhttp.wrapper.param.RxHttp

/** The other version's popups on the XPopup stand-in, hosted by a screen of the app. */
@RunWith(RobolectricTestRunner::class)
class OldPopupsTest {
    @get:Rule
    val stub = StubServerRule()

    /**
     * The page only hosts the popups.
     */
    private fun host() = Robolectric.buildActivity(FeedbackActivity::class.java).setup().get()

    private fun click(popup: View, id: Int) {
        popup.findViewById<View>(id).performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun actionPopupsCallBackTheirIndex() {
        val host = host()
        val codes = mutableListOf<Int>()
        // Status "2" with type word shows the download-to-phone row; the pdf popup below hides it.
        val more = MoreActionView(host, FileModel().apply { status = "2"; type = "word" }) { codes += it }.show()
        assertEquals(View.VISIBLE, more.findViewById<View>(R.id.ll_to_down_phone).visibility)
        // Eight taps; close adds no code, so the listener receives 1 to 7 in order and the popup
        // is dismissed.
        listOf(R.id.iv_to_sign, R.id.iv_to_cloud, R.id.iv_to_phone, R.id.rl_to_share, R.id.ll_to_down_phone,
            R.id.rl_to_rename, R.id.rl_to_delete, R.id.iv_close).forEach { click(more, it) }
        assertEquals((1..7).toList(), codes)
        assertFalse(ShadowDialog.getLatestDialog().isShowing)
        // A null listener is accepted.
        val pdf = MoreActionView(host, FileModel().apply { status = "2"; type = "pdf" }, null).show()
        assertEquals(View.GONE, pdf.findViewById<View>(R.id.ll_to_down_phone).visibility)

        val picks = mutableListOf<Int>()
        val select = UpLoadSelectView(host) { picks += it }.show()
        // The root and close taps add nothing, leaving only the three options' indexes.
        listOf(R.id.option_one, R.id.option_two, R.id.option_three, R.id.rl_root, R.id.iv_close_select_file).forEach { click(select, it) }
        assertEquals(listOf(1, 2, 3), picks)

        val up = UpProgressView(host).show()
        assertTrue(ShadowDialog.getLatestDialog().isShowing)
        assertEquals("正在上传word文档，请稍后......", up.findViewById<TextView>(R.id.tv_notice).text.toString())
        val down = DownProgressView(host).show()
        assertTrue(ShadowDialog.getLatestDialog().isShowing)
        assertTrue(down.findViewById<View>(R.id.progress_im) != null)
    }

    @Test
    fun wordDownPricesPagesAndAsksBuyKnow() {
        // Logged out, so the notice uses non-member prices.
        UserManager.getInstance().logOut()
        val host = host()
        // Twelve pages: at 1.00 a page a non-member pays 12.00, and at 0.50 a member pays 6.00.
        val order = WordDownOrderModel(Data("", "", "", "", "", "0.50", "1.00", "", 0, "", ""), 12)
        val pays = mutableListOf<String>()
        val normal = WordDownNoticeView(host, order) { price, way -> pays += "$price $way" }.show()
        assertEquals("12.00", normal.findViewById<TextView>(R.id.tv_price_all).text.toString())
        // The box is unticked: BuyKnowDialog asks first; agreeing ticks it and pays.
        click(normal, R.id.bt_to_buy)
        // Nothing is paid while the box is unticked.
        assertTrue(pays.isEmpty())
        val buyKnow = ShadowDialog.getLatestDialog() as BuyKnowDialog
        buyKnow.findViewById<View>(R.id.tv_buy_know_agree).performClick()
        assertTrue(normal.findViewById<CheckBox>(R.id.bt_buy_know).isChecked)
        // The default pay way is wxpay.
        assertEquals(listOf("12.00 wxpay"), pays)

        RxHttp.postForm("api/doRegister").add("username", "w16").add("pwd", "p").asString().blockingFirst()
        // VIP is granted before login, so the user parsed from the login answer is already a
        // member.
        stub.server.grantVip("w16")
        val login = RxHttp.postForm("api/dologin").add("username", "w16").add("pwd", "p").asString().blockingFirst()
        // The login answer's obj is parsed into the User that is saved.
        UserManager.getInstance().saveUser(Gson().fromJson(JsonParser.parseString(login).asJsonObject["obj"], User::class.java))
        val member = WordDownNoticeView(host, order) { price, way -> pays += "$price $way" }.show()
        assertEquals("6.00", member.findViewById<TextView>(R.id.total_price).text.toString())
        // Ticking the box by hand makes the buy button pay without the notes dialog.
        member.findViewById<CheckBox>(R.id.bt_buy_know).isChecked = true
        Thread.sleep(250) // NoFastClickUtils drops a second tap within 200 ms
        click(member, R.id.bt_to_buy)
        assertEquals("6.00 wxpay", pays.last())
        // Paying dismisses the notice.
        assertFalse(ShadowDialog.getLatestDialog().isShowing)
    }
}
