package com.rendarix.mone.loginAndVip.ui

import android.app.Activity
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import com.google.gson.Gson
import com.rendarix.mone.R
import com.rendarix.mone.StubServerRule
import com.rendarix.mone.activity.MainActivity
import com.rendarix.mone.loginAndVip.MD5Util
import com.rendarix.mone.loginAndVip.UserManager
import com.rendarix.mone.loginAndVip.model.UserConfigModel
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
import java.net.HttpURLConnection
import java.net.URL
import java.net.URLEncoder

/** The user centre: account and VIP shown, password change, log out, account deletion. */
@RunWith(RobolectricTestRunner::class)
class UserCentreJobsTest {
    @get:Rule
    val stub = StubServerRule()

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    private fun waitFor(condition: () -> Boolean) {
        val deadline = System.currentTimeMillis() + 15_000
        while (!condition()) {
            if (System.currentTimeMillis() > deadline) throw AssertionError("timed out; tip: ${tip()}")
            Thread.sleep(20)
            idle()
        }
    }

    private fun click(view: View) {
        Thread.sleep(210)
        assertTrue(view.performClick())
        idle()
    }

    private fun texts(view: View): List<String> = when (view) {
        is TextView -> listOf(view.text.toString())
        is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }

    private fun tip(): String = ShadowDialog.getLatestDialog()?.window?.decorView?.let { texts(it).joinToString() } ?: ""

    private fun post(path: String, vararg form: Pair<String, String>): UserConfigModel {
        val connection = URL(stub.server.baseUrl() + "/" + path).openConnection() as HttpURLConnection
        connection.doOutput = true
        connection.outputStream.use { out -> out.write(form.joinToString("&") { "${it.first}=${URLEncoder.encode(it.second, "UTF-8")}" }.toByteArray()) }
        return Gson().fromJson(connection.inputStream.use { String(it.readBytes()) }, UserConfigModel::class.java)
    }

    private fun login(username: String, password: String) =
        post("api/dologin", "username" to username, "pwd" to MD5Util.getPasswordMd5(password)).code

    /** Registers on the server and signs in as the login screens do: the saved user keeps the MD5. */
    private fun signIn(username: String, password: String, loginType: String, vip: Boolean) {
        post("api/doRegister", "username" to username, "pwd" to MD5Util.getPasswordMd5(password), "loginType" to loginType)
        if (vip) stub.server.grantVip(username)
        val user = post("api/dologin", "username" to username, "pwd" to MD5Util.getPasswordMd5(password)).obj
        user.password = MD5Util.getPasswordMd5(password)
        UserManager.getInstance().saveUser(user)
    }

    private fun text(activity: Activity, id: Int) = activity.findViewById<TextView>(id).text.toString()

    @Test
    fun accountShownAndPasswordChanged() {
        signIn("bob", "old-pass", "1", vip = true)
        val user = Robolectric.buildActivity(UserActivity::class.java).setup().get()
        assertEquals("bob", text(user, R.id.username))
        assertEquals("已开通会员", text(user, R.id.vipState))
        assertEquals(UserManager.getInstance().userVip, text(user, R.id.vipType))
        assertEquals("长期", text(user, R.id.vipAvailableDays))
        val change = user.findViewById<View>(R.id.changePassword)
        assertEquals(View.VISIBLE, change.visibility)

        click(change)
        val intent = shadowOf(user).nextStartedActivity
        assertEquals(ChangePasswordActivity::class.java.name, intent.component?.className)
        val screen = Robolectric.buildActivity(ChangePasswordActivity::class.java, intent).setup().get()
        fun submit(old: String, new: String, confirm: String) {
            screen.findViewById<EditText>(R.id.et_old_password).setText(old)
            screen.findViewById<EditText>(R.id.et_new_password).setText(new)
            screen.findViewById<EditText>(R.id.et_confirm_password).setText(confirm)
            click(screen.findViewById(R.id.tv_change_password))
        }
        submit("bad-pass", "new-pass", "new-pass")
        assertEquals("原密码错误", tip())
        submit("old-pass", "new-pass", "other-pass")
        assertEquals("两次输入的新密码不一致", tip())
        submit("old-pass", "new-pass", "new-pass")
        waitFor { screen.isFinishing }
        assertEquals("密码修改成功", ShadowToast.getTextOfLatestToast())
        assertEquals(MD5Util.getPasswordMd5("new-pass"), UserManager.getInstance().user.password)
        assertEquals(200, login("bob", "new-pass"))
        assertEquals(3, login("bob", "old-pass"))
    }

    @Test
    fun mineToUserCentreAndLogOut() {
        signIn("13600002222", "13600002222", "5", vip = false)
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val mine = main.supportFragmentManager.fragments.first { it is MineFragment }.requireView()
        assertEquals("13600002222", mine.findViewById<TextView>(R.id.tv_personal).text.toString())
        click(mine.findViewById(R.id.cl_personal))
        val intent = shadowOf(main).nextStartedActivityForResult.intent
        val user = Robolectric.buildActivity(UserActivity::class.java, intent).setup().get()
        assertEquals(View.GONE, user.findViewById<View>(R.id.changePassword).visibility)
        assertFalse(text(user, R.id.vipState) == "已开通会员")

        click(user.findViewById(R.id.loginOut))
        assertFalse(UserManager.getInstance().isLogin)
        assertEquals("退出登录成功", ShadowToast.getTextOfLatestToast())
        assertTrue(user.isFinishing)
        shadowOf(main).receiveResult(intent, shadowOf(user).resultCode, null)
        assertEquals(LoginIndexActivity::class.java.name, shadowOf(main).nextStartedActivity.component?.className)
        assertTrue(main.isFinishing)
    }

    @Test
    fun deleteAccount() {
        signIn("carol", "pass-1", "1", vip = false)
        val user = Robolectric.buildActivity(UserActivity::class.java).setup().get()
        click(user.findViewById(R.id.delAccount))
        click(ShadowDialog.getLatestDialog().findViewById(R.id.tv_positive))
        waitFor { user.isFinishing }
        assertEquals("注销成功", ShadowToast.getTextOfLatestToast())
        assertFalse(UserManager.getInstance().isLogin)
        assertEquals(2, login("carol", "pass-1"))
    }
}
