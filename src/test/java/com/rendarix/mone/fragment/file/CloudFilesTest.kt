package com.rendarix.mone.fragment.file

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.rendarix.mone.R
import com.rendarix.mone.StubServerRule
import com.rendarix.mone.activity.MainActivity
import com.rendarix.mone.fragment.HomeFragment
import com.rendarix.mone.loginAndVip.UserManager
import com.rendarix.mone.loginAndVip.model.User
import com.rendarix.mone.util.oss.OssRequest
import com.zendarel.media.picker.MediaPickerActivity
import com.zendarel.media.picker.model.MediaModel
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
import java.io.File
import java.net.HttpURLConnection
import java.net.URL
import java.net.URLEncoder
import java.time.Duration

/** Home's uploads and the cloud file tabs, run against the stand-in server. */
@RunWith(RobolectricTestRunner::class)
class CloudFilesTest {
    @get:Rule
    val stub = StubServerRule()
    private lateinit var user: User
    private val dir get() = RuntimeEnvironment.getApplication().cacheDir

    @Before
    fun logIn() {
        val name = "u" + System.nanoTime()
        val reply = post("api/doRegister", "username" to name, "pwd" to "e10adc3949ba59abbe56e057f20f883e")
        user = Gson().fromJson(reply.getAsJsonObject("obj"), User::class.java)
        UserManager.getInstance().saveUser(user)
    }

    private fun post(path: String, vararg form: Pair<String, Any>): JsonObject {
        val connection = URL(stub.server.baseUrl() + "/" + path).openConnection() as HttpURLConnection
        connection.doOutput = true
        connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded")
        connection.outputStream.write(form.joinToString("&") { it.first + "=" + URLEncoder.encode(it.second.toString(), "UTF-8") }.toByteArray())
        return Gson().fromJson(connection.inputStream.reader().readText(), JsonObject::class.java)
    }

    /** The server's records of the user, newest first. */
    private fun records(status: String = "") = post("api/bsCloudFile/getUserFileList", "appid" to "YOUR_APP_ID",
        "userId" to user.id, "status" to status, "type" to "image,word,scan,pdf", "pageSize" to 100, "page" to 1)
        .getAsJsonObject("data").getAsJsonArray("records").map { it.asJsonObject }

    private fun addRecord(name: String, fileId: String, status: String = "1", type: String = "pdf", size: Long = 10) =
        post("api/bsCloudFile/addCloudFile", "userId" to user.id, "fileId" to fileId, "fileName" to name,
            "type" to type, "status" to status, "size" to size, "coverFileId" to "")

    private fun waitUntil(what: String, condition: () -> Boolean) {
        val deadline = System.currentTimeMillis() + 20_000
        while (!condition()) {
            if (System.currentTimeMillis() > deadline) throw AssertionError("timed out waiting for $what")
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            Thread.sleep(10)
        }
    }

    private fun texts(view: View): List<String> = when (view) {
        is TextView -> listOf(view.text.toString())
        is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }

    private fun dialogTexts(): List<String> =
        ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }?.window?.decorView?.let { texts(it) } ?: emptyList()

    private fun startHome(): Pair<MainActivity, HomeFragment> {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val home = activity.supportFragmentManager.fragments.filterIsInstance<HomeFragment>().single()
        return activity to home
    }

    private inline fun <reified T : BaseFileFragment> tab(home: HomeFragment) =
        home.childFragmentManager.fragments.filterIsInstance<T>().single()

    private fun rows(tab: BaseFileFragment): List<String> {
        val recycler = tab.requireView().findViewById<RecyclerView>(R.id.recycler_file)
        recycler.measure(0, 0)
        recycler.layout(0, 0, 1080, 5000)
        return (0 until recycler.childCount).flatMap { texts(recycler.getChildAt(it)) }
    }

    @Test
    fun uploadImagesFromThePicker() {
        val (activity, home) = startHome()
        val first = File(dir, "a,b.jpg").apply { writeBytes(ByteArray(3000) { it.toByte() }) }
        val second = File(dir, "c.jpg").apply { writeBytes(ByteArray(2000) { 1 }) }
        val missing = File(dir, "gone.jpg")
        activity.findViewById<View>(R.id.iv_upload_image).performClick()
        val picker = shadowOf(activity).nextStartedActivityForResult
        assertEquals(MediaPickerActivity::class.java.name, picker.intent.component!!.className)
        assertEquals(9, picker.intent.getIntExtra(MediaPickerActivity.EXTRA_MAX, 0))
        val picked = listOf(first, missing, second).map { MediaModel(it.name, it.path, it.length() + 999, 0) }
        shadowOf(activity).receiveResult(picker.intent, Activity.RESULT_OK,
            Intent().putParcelableArrayListExtra(MediaPickerActivity.EXTRA_DATA, ArrayList(picked)))

        waitUntil("the record") { records().isNotEmpty() }
        val record = records().single()
        val keys = record["fileId"].asString.split(",")
        assertEquals(2, keys.size)
        assertTrue(keys[0], keys[0].matches(Regex("${user.id}/file/\\d+_ab\\.jpg")))
        assertTrue(keys[1].endsWith("_c.jpg"))
        assertEquals(listOf("image", "1", "6998"), listOf(record["type"].asString, record["status"].asString, record["size"].asString))
        assertTrue(keys.all { OssRequest.getInstance().existFile(it) })
        waitUntil("the tip") { dialogTexts().any { it.contains("2个上传成功，1个上传失败") } }
        waitUntil("the tabs to reload") { rows(tab<FileAllFragment>(home)).contains(record["fileName"].asString) }
        assertTrue(rows(tab<FileUnsignFragment>(home)).contains(record["fileName"].asString))
        assertFalse(rows(tab<FileSignFragment>(home)).contains(record["fileName"].asString))
    }
}
