/*
 * Robolectric tests drive the login screens and the user centre end to end against the HTTP stub
 * that StubServerRule provides, so the requests the screens make are answered by that stub. Most
 * steps follow one pattern: click() or a direct call starts the work, idle() and waitFor() pump
 * the main looper until a condition holds, and tip() reads the newest dialog to see what the
 * screen reported. post() talks to the stub directly, behind the UI's back, to register accounts
 * or to check a password, and signIn() uses it to seed a saved user. UserManager is a process-wide
 * singleton, so every test starts and ends logged out.
 */
package com.rendarix.mone.loginAndVip.ui

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.content.pm.PackageInfo
import android.os.Bundle
import android.os.Looper
import android.text.method.HideReturnsTransformationMethod
import android.text.method.PasswordTransformationMethod
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import com.google.gson.Gson
import com.netease.nis.quicklogin.QuickLogin
import com.rendarix.mone.R
import com.rendarix.mone.StubServerRule
import com.rendarix.mone.activity.MainActivity
import com.rendarix.mone.loginAndVip.MD5Util
import com.rendarix.mone.loginAndVip.UserManager
import com.rendarix.mone.loginAndVip.model.UserConfigModel
import com.rendarix.mone.loginAndVip.ui.base.BaseLoginActivity
import com.rendarix.mone.view.PolicyAgreeDialog
import com.rendarix.mone.wxapi.WXEntryActivity
import com.tencent.mm.opensdk.channel.MMessageActV2
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.modelmsg.SendAuth
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.net.HttpURLConnection
import java.net.URL
import java.net.URLEncoder

/**
 * The login screens (password, SMS code, one-tap, WeChat, Huawei), each ending in a saved user, and
 * the user centre: account and VIP shown, password change, log out, account deletion.
 */
@RunWith(RobolectricTestRunner::class)
class LoginJobsTest {
    /**
     * The stub server behind this rule answers both the app's requests and post(); tests also
     * reach into it directly through grantVip and smsCode.
     */
    @get:Rule
    val stub = StubServerRule()

    /**
     * Starts every test with no saved user, so isLogin stays false until a test logs in.
     */
    @Before
    fun signedOut() = UserManager.getInstance().logOut()

    @After
    fun reset() {
        // oneTapLogin and oneTapFailures change the one-tap number, so it is set back to a fixed
        // value here, before the next test runs.
        QuickLogin.setPhoneNumber("13800000000")
        UserManager.getInstance().logOut()
    }

    /**
     * Runs the tasks queued on the main looper, so posted UI work and callbacks take effect before
     * the next check.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /**
     * Polls for up to 15 seconds, sleeping 20 ms and draining the main looper each round, so both
     * real time for the stub to answer and queued UI tasks can move the condition forward; on
     * timeout the error carries the current tip, which shows what the screen reported instead.
     */
    private fun waitFor(condition: () -> Boolean) {
        val deadline = System.currentTimeMillis() + 15_000
        while (!condition()) {
            if (System.currentTimeMillis() > deadline) throw AssertionError("timed out; tip: ${tip()}")
            Thread.sleep(20)
            idle()
        }
    }

    /** Clicks as a user would: later than the app's 200 ms repeat guards. */
    private fun click(view: View) {
        // Sleeping before the click rather than after keeps back-to-back click() calls apart even
        // when nothing else runs between them; performClick returns false when no click listener
        // is attached, which fails the assertion.
        Thread.sleep(210)
        assertTrue(view.performClick())
        idle()
    }

    /**
     * Collects the text of every TextView under a view, depth first and in child order; this
     * includes EditTexts and buttons, and other leaf views add nothing.
     */
    private fun texts(view: View): List<String> = when (view) {
        is TextView -> listOf(view.text.toString())
        is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }

    /**
     * A dialog with one label reads as exactly that label, several labels are joined with a comma
     * and a space, and with no dialog or no window the result is the empty string.
     */
    private fun tip(): String = ShadowDialog.getLatestDialog()?.window?.decorView?.let { texts(it).joinToString() } ?: ""

    /**
     * The match is exact, so a tip carrying any extra text never satisfies it.
     */
    private fun waitTip(text: String) = waitFor { tip() == text }

    /** Agrees in the PolicyAgreeDialog the unticked policy box opens. */
    private fun agreePolicy() {
        // Only the newest dialog is checked, so this must run right after the click that opened
        // the policy dialog, before any tip dialog takes its place.
        val dialog: Dialog = ShadowDialog.getLatestDialog()
        assertTrue(dialog is PolicyAgreeDialog && dialog.isShowing)
        click(dialog.findViewById(R.id.tv_dialog_agree))
    }

    /**
     * Sends a form-encoded POST to the stub, URL-encoding each value but not the keys, and parses
     * the reply as UserConfigModel; setting doOutput makes HttpURLConnection send a POST, and an
     * HTTP error status would throw here instead of returning a model.
     */
    private fun post(path: String, vararg form: Pair<String, String>): UserConfigModel {
        val connection = URL(stub.server.baseUrl() + "/" + path).openConnection() as HttpURLConnection
        connection.doOutput = true
        connection.outputStream.use { out -> out.write(form.joinToString("&") { "${it.first}=${URLEncoder.encode(it.second, "UTF-8")}" }.toByteArray()) }
        return Gson().fromJson(connection.inputStream.use { String(it.readBytes()) }, UserConfigModel::class.java)
    }

    /**
     * Returns only the reply's code, so a password can be checked on the server without touching
     * the saved user; 200 is the success value seen in accountShownAndPasswordChanged.
     */
    private fun login(username: String, password: String) =
        post("api/dologin", "username" to username, "pwd" to MD5Util.getPasswordMd5(password)).code

    /** Registers on the server and signs in as the login screens do: the saved user keeps the MD5. */
    private fun signIn(username: String, password: String, loginType: String, vip: Boolean) {
        // The register reply is not checked.
        post("api/doRegister", "username" to username, "pwd" to MD5Util.getPasswordMd5(password), "loginType" to loginType)
        // VIP is granted before dologin, so the user that gets saved is the one fetched after the
        // grant.
        if (vip) stub.server.grantVip(username)
        // The user is taken from obj; a reply without it fails on the next line.
        val user = post("api/dologin", "username" to username, "pwd" to MD5Util.getPasswordMd5(password)).obj
        user.password = MD5Util.getPasswordMd5(password)
        UserManager.getInstance().saveUser(user)
    }

    /** A login that ended well: the user is saved, MainActivity shown, the screen closed with RESULT_OK. */
    private fun assertLoggedIn(activity: Activity, username: String, loginType: String) {
        // Waits for the saved user before the other checks, since the login may only finish after
        // the click has returned.
        waitFor { UserManager.getInstance().isLogin }
        val user = UserManager.getInstance().user
        assertEquals(username, user.username)
        assertEquals(loginType, user.loginType)
        // nextStartedActivity takes the intent off Robolectric's queue, so a second call would see
        // the next intent, not MainActivity again.
        assertEquals(MainActivity::class.java.name, shadowOf(activity).nextStartedActivity.component?.className)
        assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode)
        assertTrue(activity.isFinishing)
    }

    /**
     * Takes LoginIndexActivity through create, start and resume, then drains the looper so that
     * work it posted while starting has already run.
     */
    private fun index() = Robolectric.buildActivity(LoginIndexActivity::class.java).setup().get().also { idle() }

    /**
     * Reads the intent the previous screen started for a result, asserts which activity it
     * targets, and builds that activity from the same intent, so any extras reach the new screen.
     */
    private inline fun <reified T : Activity> started(from: Activity): T {
        val intent = shadowOf(from).nextStartedActivityForResult.intent
        assertEquals(T::class.java.name, intent.component?.className)
        return Robolectric.buildActivity(T::class.java, intent).setup().get()
    }

    @Test
    fun passwordLogin() {
        // The account has to exist before the screen is used, because the screen only logs in;
        // registration therefore goes straight to the stub.
        post("api/doRegister", "username" to "alice", "pwd" to MD5Util.getPasswordMd5("secret1"), "loginType" to "1")
        val index = index()
        // Password login is two screens deep: the index opens the code screen, which opens the
        // password screen, each started for a result.
        click(index.findViewById(R.id.login_other))
        val codeScreen = started<LoginCodeActivity>(index)
        click(codeScreen.findViewById(R.id.login_pwd))
        val screen = started<LoginPasswordActivity>(codeScreen)
        val login = screen.findViewById<View>(R.id.login)
        val password = screen.findViewById<EditText>(R.id.login_password)
        screen.findViewById<EditText>(R.id.login_account).setText("alice")
        // Login stays disabled with only the account filled in and becomes enabled once the
        // password field has text.
        assertFalse(login.isEnabled)
        password.setText("wrong")
        assertTrue(login.isEnabled)

        // Each click on the eye toggle switches the password between shown and hidden.
        click(screen.findViewById(R.id.login_password_op))
        assertTrue(password.transformationMethod is HideReturnsTransformationMethod)
        click(screen.findViewById(R.id.login_password_op))
        assertTrue(password.transformationMethod is PasswordTransformationMethod)

        // The policy box starts unticked, so the first login click opens the policy dialog; once
        // agreed, the wrong password is rejected and nothing is saved.
        click(login)
        agreePolicy()
        waitTip("密码错误")
        assertFalse(UserManager.getInstance().isLogin)

        password.setText("secret1")
        // No policy dialog comes up this time, because the agreement from the first attempt still
        // holds.
        click(login)
        assertLoggedIn(screen, "alice", "1")
        assertEquals(MD5Util.getPasswordMd5("secret1"), UserManager.getInstance().user.password)
        // The result is handed back by hand to each earlier screen, which shows that a RESULT_OK
        // from the screen above makes the code screen, and then the index, finish as well.
        shadowOf(codeScreen).receiveResult(Intent(codeScreen, LoginPasswordActivity::class.java), Activity.RESULT_OK, null)
        assertTrue(codeScreen.isFinishing)
        shadowOf(index).receiveResult(Intent(index, LoginCodeActivity::class.java), Activity.RESULT_OK, null)
        assertTrue(index.isFinishing)
    }

    @Test
    fun smsCodeLogin() {
        val index = index()
        click(index.findViewById(R.id.login_other))
        val screen = started<LoginCodeActivity>(index)
        val mobile = screen.findViewById<EditText>(R.id.login_mobile)
        val getCode = screen.findViewById<TextView>(R.id.login_code_get)
        // The number checks run before anything else: an empty number comes first, then a 10-digit
        // number is rejected as malformed, and neither gets as far as the policy dialog.
        click(getCode)
        assertEquals("请输入手机号码", tip())
        mobile.setText("1391234567")
        click(getCode)
        assertEquals("手机号码有误", tip())

        mobile.setText("13912345678")
        click(getCode)
        agreePolicy()
        waitTip("验证码已发送")
        // Once the code is sent, the button shows 60 S and is disabled.
        assertEquals("60 S", getCode.text.toString())
        assertFalse(getCode.isEnabled)
        val code = stub.server.smsCode("13912345678")
        // A fresh code screen, built without an intent, still shows the last number and a disabled
        // button, so both outlive the activity that set them.
        val reopened = Robolectric.buildActivity(LoginCodeActivity::class.java).setup().get()
        assertEquals("13912345678", reopened.findViewById<EditText>(R.id.login_mobile).text.toString())
        assertFalse(reopened.findViewById<View>(R.id.login_code_get).isEnabled)

        val codeField = screen.findViewById<EditText>(R.id.login_code)
        // Picks six digits that differ from the real code, so the wrong-code path is taken
        // whatever code the stub issued.
        codeField.setText(if (code == "000000") "111111" else "000000")
        click(screen.findViewById(R.id.login))
        assertEquals("验证码错误", tip())
        assertTrue(tipShowsErrorIcon())
        assertFalse(UserManager.getInstance().isLogin)

        codeField.setText(code)
        click(screen.findViewById(R.id.login))
        // For SMS login, the phone number becomes the username.
        assertLoggedIn(screen, "13912345678", "6")
    }

    /** Whether the tip shows QMUI's error icon (its skin source is the error attribute). */
    private fun tipShowsErrorIcon(): Boolean =
        "src:${com.qmuiteam.qmui.R.attr.qmui_skin_support_tip_dialog_icon_error_src}" in skinValues(ShadowDialog.getLatestDialog().window!!.decorView)

    /**
     * Joins the QMUI skin tag of a view with those of all its descendants, and views without the
     * tag add nothing, so a substring search over the result finds the tag anywhere in the tree.
     */
    private fun skinValues(view: View): String = (view.getTag(com.qmuiteam.qmui.R.id.qmui_skin_value)?.toString() ?: "") +
        if (view is ViewGroup) (0 until view.childCount).joinToString { skinValues(view.getChildAt(it)) } else ""

    @Test
    fun oneTapLogin() {
        // The account is registered before the index opens, so the tap follows the
        // already-registered path described below.
        QuickLogin.setPhoneNumber("13700001111")
        post("api/doRegister", "username" to "13700001111", "pwd" to MD5Util.getPasswordMd5("13700001111"), "loginType" to "5")
        val index = index()
        // The index masks the middle four digits, so 13700001111 is shown as 137****1111.
        assertEquals("137****1111", index.findViewById<TextView>(R.id.tv_mobile).text.toString())
        assertTrue(index.findViewById<View>(R.id.login_mobile).isEnabled)
        click(index.findViewById(R.id.login_mobile))
        agreePolicy()
        // already registered (doRegister code 1): the same number logs in through api/dologin
        assertLoggedIn(index, "13700001111", "5")
    }

    @Test
    fun oneTapFailures() {
        val index = index()
        QuickLogin.setPhoneNumber("")
        // Ticking the policy box first lets the one-tap click go ahead without the policy dialog.
        click(index.findViewById(R.id.login_policy))
        click(index.findViewById(R.id.login_mobile))
        waitTip("未获取到本机号码")
        // The extra idle lets the failure of the second fetch settle before the checks below.
        idle()
        // the failed token cleared the cache and fetched again, which failed too: no number to offer
        assertFalse(index.findViewById<View>(R.id.login_mobile).isEnabled)
        assertEquals("正在获取本机号码…", index.findViewById<TextView>(R.id.tv_mobile).text.toString())
        assertFalse(UserManager.getInstance().isLogin)
    }

    /** WeChat answers as its SDK channel does: a message intent to this app's WXEntryActivity. */
    private fun wechatAnswers(errCode: Int, code: String?) {
        val application = RuntimeEnvironment.getApplication()
        val bundle = Bundle()
        // The response goes into the bundle through the SDK's own toBundle, together with the
        // token key, and is then sent through MMessageActV2 to this app's package.
        SendAuth.Resp().apply { this.errCode = errCode; this.code = code }.toBundle(bundle)
        bundle.putString("wx_token_key", "com.tencent.mm.openapi.token")
        MMessageActV2.send(application, MMessageActV2.Args().apply {
            targetPkgName = application.packageName
            this.bundle = bundle
            content = "auth"
        })
        val intent = shadowOf(application).nextStartedActivity
        assertEquals(WXEntryActivity::class.java.name, intent.component?.className)
        // WXEntryActivity finishes during setup, so it handles the message without staying on
        // screen; the idle afterwards runs what it posted.
        assertTrue(Robolectric.buildActivity(WXEntryActivity::class.java, intent).setup().get().isFinishing)
        idle()
    }

    @Test
    fun wechatLogin() {
        // Installed before the index opens, so the visibility check below finds WeChat present.
        shadowOf(RuntimeEnvironment.getApplication().packageManager).installPackage(PackageInfo().apply { packageName = "com.tencent.mm" })
        val index = index()
        val button = index.findViewById<View>(R.id.login_wechat)
        assertEquals(View.VISIBLE, button.visibility)
        click(button)
        agreePolicy()
        // The auth request leaves the app as an activity aimed at the WeChat package.
        val request = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
        assertEquals("com.tencent.mm", request.component?.packageName)
        // A cancel and a denial each show their own tip, and the button can be clicked again
        // afterwards.
        wechatAnswers(BaseResp.ErrCode.ERR_USER_CANCEL, null)
        assertEquals("用户取消", tip())
        click(button)
        wechatAnswers(BaseResp.ErrCode.ERR_AUTH_DENIED, null)
        assertEquals("登录失败", tip())

        click(button)
        wechatAnswers(BaseResp.ErrCode.ERR_OK, "wx-code-1")
        // The nickname and username come from the stub's WeChat reply, so only their prefixes are
        // checked.
        waitFor { UserManager.getInstance().isLogin }
        assertTrue(UserManager.getInstance().user.nickName.startsWith("微信用户"))
        assertLoggedIn(index, UserManager.getInstance().user.username, "2")
        assertTrue(UserManager.getInstance().user.username.startsWith("o"))
    }

    @Test
    fun huaweiLogin() {
        val index = index()
        // the channel is not huawei here, so the button stays hidden; the sign-in itself still runs
        assertEquals(View.GONE, index.findViewById<View>(R.id.login_huawei).visibility)
        (index as BaseLoginActivity).huaweiLogin()
        // The sign-in intent is kept so it can be passed back later as the data of the successful
        // result.
        val signIn = shadowOf(index).nextStartedActivityForResult.intent
        // A cancelled result shows a two-line tip: a title line, then the reason.
        shadowOf(index).receiveResult(signIn, Activity.RESULT_CANCELED, Intent())
        assertEquals("华为账号登录失败\n用户取消登录", tip())

        index.huaweiLogin()
        // On the second run, the earlier sign-in intent serves as the result data, and the stub
        // supplies the fixed open id checked next.
        shadowOf(index).receiveResult(shadowOf(index).nextStartedActivityForResult.intent, Activity.RESULT_OK, signIn)
        assertLoggedIn(index, "stub-huawei-open-id", "4")
        assertEquals("华为用户", UserManager.getInstance().user.nickName)
    }

    private fun text(activity: Activity, id: Int) = activity.findViewById<TextView>(id).text.toString()

    @Test
    fun accountShownAndPasswordChanged() {
        signIn("bob", "old-pass", "1", vip = true)
        val user = Robolectric.buildActivity(UserActivity::class.java).setup().get()
        assertEquals("bob", text(user, R.id.username))
        assertEquals("已开通会员", text(user, R.id.vipState))
        assertEquals(UserManager.getInstance().userVip, text(user, R.id.vipType))
        // With VIP granted and no end date shown, the remaining days read as long-term.
        assertEquals("长期", text(user, R.id.vipAvailableDays))
        val change = user.findViewById<View>(R.id.changePassword)
        // The change-password entry is visible for this user but hidden for the phone-number user
        // in mineToUserCentreAndLogOut.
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
        // The wrong old password is reported even though both new entries match, a mismatch is
        // reported next, and only the third submit goes through.
        submit("bad-pass", "new-pass", "new-pass")
        assertEquals("原密码错误", tip())
        submit("old-pass", "new-pass", "other-pass")
        assertEquals("两次输入的新密码不一致", tip())
        submit("old-pass", "new-pass", "new-pass")
        waitFor { screen.isFinishing }
        assertEquals("密码修改成功", ShadowToast.getTextOfLatestToast())
        // Success updates both the saved MD5 and the server, which now answers 200 for new-pass
        // and 3 for old-pass.
        assertEquals(MD5Util.getPasswordMd5("new-pass"), UserManager.getInstance().user.password)
        assertEquals(200, login("bob", "new-pass"))
        assertEquals(3, login("bob", "old-pass"))
    }

    @Test
    fun mineToUserCentreAndLogOut() {
        signIn("13600002222", "13600002222", "5", vip = false)
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // The fragment is looked up among MainActivity's fragments, and requireView fails if its
        // view has not been created yet.
        val mine = main.supportFragmentManager.fragments.first { it is MineFragment }.requireView()
        assertEquals("13600002222", mine.findViewById<TextView>(R.id.tv_personal).text.toString())
        click(mine.findViewById(R.id.cl_personal))
        val intent = shadowOf(main).nextStartedActivityForResult.intent
        val user = Robolectric.buildActivity(UserActivity::class.java, intent).setup().get()
        // For this user, change password is hidden and VIP is not shown as active.
        assertEquals(View.GONE, user.findViewById<View>(R.id.changePassword).visibility)
        assertFalse(text(user, R.id.vipState) == "已开通会员")

        click(user.findViewById(R.id.loginOut))
        assertFalse(UserManager.getInstance().isLogin)
        assertEquals("退出登录成功", ShadowToast.getTextOfLatestToast())
        assertTrue(user.isFinishing)
        // The log-out result is handed back to main, which then opens the login index and
        // finishes.
        shadowOf(main).receiveResult(intent, shadowOf(user).resultCode, null)
        assertEquals(LoginIndexActivity::class.java.name, shadowOf(main).nextStartedActivity.component?.className)
        assertTrue(main.isFinishing)
    }

    @Test
    fun deleteAccount() {
        signIn("carol", "pass-1", "1", vip = false)
        val user = Robolectric.buildActivity(UserActivity::class.java).setup().get()
        click(user.findViewById(R.id.delAccount))
        // Deleting asks for confirmation first, and tv_positive confirms it in the newest dialog.
        click(ShadowDialog.getLatestDialog().findViewById(R.id.tv_positive))
        waitFor { user.isFinishing }
        assertEquals("注销成功", ShadowToast.getTextOfLatestToast())
        assertFalse(UserManager.getInstance().isLogin)
        // Afterwards the server answers this account with code 2, not the 3 that a wrong password
        // gets in accountShownAndPasswordChanged.
        assertEquals(2, login("carol", "pass-1"))
    }
}
