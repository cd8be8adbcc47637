package com.rendarix.mone.activity.sign

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import cn.hzw.doodle.DoodleText
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.qmuiteam.qmui.widget.QMUIViewPager
import com.rendarix.mone.R
import com.rendarix.mone.StubServerRule
import com.rendarix.mone.adapter.FragmentAdapter
import com.rendarix.mone.entity.FileEvent
import com.rendarix.mone.entity.FileModel
import com.rendarix.mone.loginAndVip.UserManager
import com.rendarix.mone.loginAndVip.model.User
import com.rendarix.mone.util.oss.OssCallBack
import com.rendarix.mone.util.oss.OssRequest
import com.rendarix.mone.view.CustomDoodleView
import com.zendarel.media.picker.MediaPickerActivity
import com.zendarel.media.picker.model.MediaModel
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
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
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import java.io.ByteArrayOutputStream
import java.io.File
import java.net.HttpURLConnection
import java.net.URL
import java.net.URLEncoder
import java.time.Duration

/** Issue 14, jobs 1–5: SignActivity opens a file's pages, takes signatures, stamps and dates, renames, previews and saves. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class SignFileTest {
    @get:Rule
    val stub = StubServerRule()
    private val events = ArrayList<FileEvent>()
    private lateinit var userId: String

    @Subscribe
    fun onFileEvent(event: FileEvent) {
        events.add(event)
    }

    @Before
    fun login() {
        val name = "u" + System.nanoTime()
        val user = Gson().fromJson(api("api/doRegister", "username" to name, "pwd" to "md5").get("obj"), User::class.java)
        UserManager.getInstance().saveUser(user)
        userId = user.id
        RuntimeEnvironment.getApplication().getSharedPreferences("FunSwitchConfig", 0).edit().clear().commit()
        EventBus.getDefault().register(this)
    }

    @After
    fun unregister() = EventBus.getDefault().unregister(this)

    private fun api(path: String, vararg params: Pair<String, Any>): JsonObject {
        val connection = URL(stub.server.baseUrl() + "/" + path).openConnection() as HttpURLConnection
        connection.doOutput = true
        connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded")
        connection.outputStream.write(params.joinToString("&") { it.first + "=" + URLEncoder.encode(it.second.toString(), "UTF-8") }.toByteArray())
        return Gson().fromJson(connection.inputStream.reader().readText(), JsonObject::class.java)
    }

    private fun record(fileId: String): JsonObject? = api("api/bsCloudFile/getUserFileList", "userId" to userId, "pageSize" to 50)
        .getAsJsonObject("data").getAsJsonArray("records").map { it.asJsonObject }.firstOrNull { it.get("fileId").asString == fileId }

    private fun until(what: String, condition: () -> Boolean) {
        val deadline = System.currentTimeMillis() + 20_000
        while (!condition()) {
            if (System.currentTimeMillis() > deadline) throw AssertionError("timed out: $what")
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            Thread.sleep(20)
        }
    }

    private fun png(color: Int): ByteArray = ByteArrayOutputStream().also {
        Bitmap.createBitmap(600, 900, Bitmap.Config.ARGB_8888).apply { eraseColor(color) }.compress(Bitmap.CompressFormat.PNG, 100, it)
    }.toByteArray()

    /** Puts an object into the stand-in OSS and returns its key. */
    private fun put(key: String, data: ByteArray): String {
        var done: String? = null
        OssRequest.getInstance().uploadFile(key, data, object : OssCallBack {
            override fun onSuccess() { done = "ok" }
            override fun onFailure(errorMsg: String) { done = errorMsg }
        })
        until("upload $key") { done != null }
        assertEquals("ok", done)
        return key
    }

    private fun exists(key: String) = OssRequest.getInstance().existFile(key)

    private fun open(model: FileModel): SignActivity {
        api("api/bsCloudFile/addCloudFile", "userId" to userId, "fileId" to model.fileId, "fileName" to model.fileName,
            "type" to model.type, "status" to model.status, "coverFileId" to model.coverFileId)
        val intent = Intent(RuntimeEnvironment.getApplication(), SignActivity::class.java).putExtra("model", model)
        val activity = Robolectric.buildActivity(SignActivity::class.java, intent).setup().get()
        until("pages") { activity.findViewById<View>(R.id.tv_index).visibility == View.VISIBLE && doodle(activity, 0) != null }
        return activity
    }

    private fun model(type: String, fileId: String, cover: String = "") = FileModel().apply {
        this.type = type; this.fileId = fileId; coverFileId = cover; fileName = "合同.jpg"; status = "1"
    }

    private fun doodle(activity: SignActivity, page: Int): CustomDoodleView? {
        val fragment = (activity.findViewById<QMUIViewPager>(R.id.qvp_sign).adapter as FragmentAdapter?)?.getItem(page)
        return fragment?.view?.findViewById<FrameLayout>(R.id.fl_sign)?.getChildAt(0) as CustomDoodleView?
    }

    /** The colour at the centre of the page as the doodle view draws it. */
    private fun shownColor(view: View): Int {
        val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
        view.draw(Canvas(bitmap))
        return bitmap.getPixel(view.width / 2, view.height / 2)
    }

    private fun click(activity: Activity, id: Int) {
        Thread.sleep(210)
        activity.findViewById<View>(id).performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    private fun dialogClick(id: Int) {
        Thread.sleep(210)
        ShadowDialog.getLatestDialog().findViewById<View>(id).performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    /** Taps a list row through the adapter's listener: BRVAH's own click binding calls getBindingAdapterPosition, which the served recyclerview 1.1.0 lacks. */
    private fun tap(list: RecyclerView, position: Int, child: Int = 0) {
        Thread.sleep(210)
        val adapter = list.adapter as com.chad.library.adapter.base.BaseQuickAdapter<*, *>
        val row = list.findViewHolderForAdapterPosition(position)!!.itemView
        if (child == 0) adapter.getOnItemClickListener()!!.onItemClick(adapter, row, position)
        else adapter.getOnItemChildClickListener()!!.onItemChildClick(adapter, row.findViewById(child), position)
        shadowOf(Looper.getMainLooper()).idle()
    }

    private fun texts(dialog: Dialog): List<String> {
        val found = ArrayList<String>()
        fun walk(view: View) {
            if (view is TextView) found.add(view.text.toString())
            if (view is ViewGroup) for (i in 0 until view.childCount) walk(view.getChildAt(i))
        }
        walk(dialog.window!!.decorView)
        return found
    }

    private fun index(activity: Activity) = activity.findViewById<TextView>(R.id.tv_index).text.toString()

    @Test
    fun opensImagePagesAndWordCoverAndTurnsPages() {
        val keys = listOf(Color.RED, Color.GREEN, Color.BLUE).mapIndexed { i, color -> put("$userId/file/p$i.jpg", png(color)) }
        val activity = open(model("image", keys.joinToString(",")))
        assertEquals("1/3", index(activity))
        assertFalse(activity.findViewById<View>(R.id.qib_pre).isEnabled)
        assertTrue(activity.findViewById<View>(R.id.qib_next).isEnabled)
        assertEquals(Color.RED, shownColor(doodle(activity, 0)!!))
        click(activity, R.id.qib_next)
        assertEquals("2/3", index(activity))
        until("page 2") { doodle(activity, 1)?.width ?: 0 > 0 }
        assertEquals(Color.GREEN, shownColor(doodle(activity, 1)!!))
        click(activity, R.id.qib_next)
        assertEquals("3/3", index(activity))
        assertFalse(activity.findViewById<View>(R.id.qib_next).isEnabled)
        click(activity, R.id.qib_pre)
        assertEquals("2/3", index(activity))
        assertTrue(activity.findViewById<View>(R.id.qib_pre).isEnabled && activity.findViewById<View>(R.id.qib_next).isEnabled)

        val word = open(model("word", "$userId/file/a.docx", put("$userId/file/cover.jpg", png(Color.YELLOW))))
        assertEquals("1/1", index(word))
        assertEquals(View.GONE, word.findViewById<View>(R.id.qib_next).visibility)
        assertEquals(Color.YELLOW, shownColor(doodle(word, 0)!!))
    }

    @Test
    fun addsSignaturesStampAndDateMovesAndCancels() {
        val sign = put("$userId/sign/1s.png", png(Color.BLACK))
        api("api/bsCloudFile/addCloudFile", "userId" to userId, "fileId" to sign, "fileName" to "s.png", "type" to "sign")
        val activity = open(model("image", put("$userId/file/one.jpg", png(Color.WHITE))))
        val doodle = doodle(activity, 0)!!
        fun fromLibrary() {
            click(activity, R.id.qib_sign)
            dialogClick(R.id.iv_library)
            val list = ShadowDialog.getLatestDialog().findViewById<RecyclerView>(R.id.recycler_lib)
            until("library") { list.childCount == 2 }
            tap(list, 1)
        }
        fromLibrary()
        until("library signature") { doodle.itemCount == 1 }
        fromLibrary() // the free use is spent: the gate, no second signature
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        assertEquals(1, doodle.itemCount)

        click(activity, R.id.qib_sign)
        dialogClick(R.id.iv_write)
        val write = shadowOf(activity).nextStartedActivityForResult
        assertEquals(SignatureWriteActivity::class.java.name, write.intent.component!!.className)
        assertEquals(1, write.intent.getIntExtra("flag", 0))
        val written = File(RuntimeEnvironment.getApplication().cacheDir, "w.png").apply { writeBytes(png(Color.BLUE)) }
        shadowOf(activity).receiveResult(write.intent, Activity.RESULT_OK, Intent().putExtra("path", written.path).putExtra("flag", 1))
        until("written signature") { doodle.itemCount == 2 }

        click(activity, R.id.qib_sign)
        dialogClick(R.id.iv_cancel)
        assertEquals(0, doodle.itemCount)

        click(activity, R.id.qib_stamp)
        dialogClick(R.id.tv_album)
        val picker = shadowOf(activity).nextStartedActivityForResult
        assertEquals(MediaPickerActivity::class.java.name, picker.intent.component!!.className)
        shadowOf(activity).receiveResult(picker.intent, Activity.RESULT_OK,
            Intent().putParcelableArrayListExtra(MediaPickerActivity.EXTRA_DATA, arrayListOf(MediaModel("w.png", written.path, written.length(), 0))))
        until("album stamp") { doodle.itemCount == 1 }

        click(activity, R.id.qib_date)
        dialogClick(R.id.ll_date_ymd_)
        assertEquals(2, doodle.itemCount)
        val date = (cn.hzw.doodle.DoodleView::class.java.getDeclaredField("mItems").apply { isAccessible = true }.get(doodle) as List<*>).last()
        assertTrue(date is DoodleText)
        date as DoodleText
        val bounds = date.bounds
        // drag the date by 50 view pixels to the right: it follows the finger
        val scale = doodle.allScale
        val x = (doodle.width - 600 * scale) / 2 + bounds.centerX() * scale
        val y = (doodle.height - 900 * scale) / 2 + bounds.centerY() * scale
        val start = date.location.x
        val time = SystemClock.uptimeMillis()
        for ((action, dx) in listOf(MotionEvent.ACTION_DOWN to 0f, MotionEvent.ACTION_MOVE to 25f, MotionEvent.ACTION_MOVE to 50f, MotionEvent.ACTION_UP to 50f)) {
            doodle.dispatchTouchEvent(MotionEvent.obtain(time, time + 10, action, x + dx, y, 0))
        }
        assertEquals(start + 50 / scale, date.location.x, 1f)
    }

    @Test
    fun renamesAndAsksBeforeLeaving() {
        val activity = open(model("image", put("$userId/file/r.jpg", png(Color.WHITE))))
        click(activity, R.id.top_bar_right_text)
        assertTrue(texts(ShadowDialog.getLatestDialog()).contains("未修改，无需保存"))

        click(activity, R.id.qib_rename)
        ShadowDialog.getLatestDialog().findViewById<EditText>(R.id.et_content).setText("新合同")
        dialogClick(R.id.tv_positive)
        until("rename") { activity.findViewById<TextView>(R.id.tv_title).text == "新合同" }
        assertEquals("新合同", record("$userId/file/r.jpg")!!.get("fileName").asString)
        assertEquals("image,word,scan,pdf", events.single().type)

        activity.onBackPressed()
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(texts(ShadowDialog.getLatestDialog()).contains("退出提醒"))
        assertFalse(activity.isFinishing)
        dialogClick(R.id.tv_positive)
        assertTrue(activity.isFinishing)
    }

    @Test
    fun savesChangedImagePagesUnderNewKeys() {
        val keys = listOf(Color.RED, Color.GREEN, Color.BLUE).mapIndexed { i, color -> put("$userId/file/s$i.jpg", png(color)) }
        val activity = open(model("image", keys.joinToString(",")))
        click(activity, R.id.qib_next)
        until("page 2") { doodle(activity, 1)?.width ?: 0 > 0 }
        click(activity, R.id.qib_date)
        dialogClick(R.id.ll_date_num)
        click(activity, R.id.top_bar_right_text)
        until("saved") { activity.isFinishing }
        assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode)
        val saved = api("api/bsCloudFile/getUserFileList", "userId" to userId).getAsJsonObject("data").getAsJsonArray("records").single().asJsonObject
        val ids = saved.get("fileId").asString.split(",")
        assertEquals(listOf(keys[0], keys[2]), listOf(ids[0], ids[2]))
        assertTrue(ids[1], ids[1].matches(Regex("$userId/file/\\d+\\(1\\)_合同.jpg")))
        assertFalse(exists(keys[1]))
        assertTrue(exists(ids[1]))
        assertEquals(png(Color.RED).size * 1L + png(Color.BLUE).size + URL(OssRequest.getInstance().getFileUrl(ids[1])).readBytes().size, saved.get("size").asLong)
        assertEquals("image,word,scan,pdf", events.single().type)
    }

    @Test
    fun previewsWithWatermarkAndSavesWordCover() {
        val cover = put("$userId/file/c.jpg", png(Color.WHITE))
        val activity = open(model("word", "$userId/file/b.docx", cover))
        click(activity, R.id.qib_date)
        dialogClick(R.id.ll_date_ymd)
        click(activity, R.id.qib_preview)
        until("preview") { shadowOf(activity).peekNextStartedActivityForResult() != null }
        val started = shadowOf(activity).nextStartedActivityForResult
        val preview = Robolectric.buildActivity(SignPreviewActivity::class.java, started.intent).setup().get()
        val pager = preview.findViewById<QMUIViewPager>(R.id.qvp_sign_preview)
        until("preview page") { (pager.findViewById<android.widget.ImageView>(R.id.photo_view)?.drawable) is android.graphics.drawable.BitmapDrawable }
        val shown = (pager.findViewById<android.widget.ImageView>(R.id.photo_view).drawable as android.graphics.drawable.BitmapDrawable).bitmap
        // the date sits mid-page; the top rows of the white page show only the watermark's grey
        val top = (0 until shown.width step 2).flatMap { x -> (0 until shown.height / 6).map { y -> shown.getPixel(x, y) } }
        assertTrue("no watermark on the page", top.any { Color.red(it) < 240 })

        click(preview, R.id.top_bar_right_text)
        until("saved") { preview.isFinishing }
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, null)
        assertTrue(activity.isFinishing)
        val newCover = record("$userId/file/b.docx")!!.get("coverFileId").asString
        assertTrue(newCover, newCover.matches(Regex("$userId/file/\\d+cover_合同.jpg")))
        assertTrue(exists(newCover))
        until("old cover deleted") { !exists(cover) }
    }
}
