package com.rendarix.mone.activity.sign

import android.app.Activity
import android.graphics.*
import android.content.Intent
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView
import cn.hzw.doodle.DoodleView
import cn.hzw.doodle.core.IDoodleSelectableItem
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.rendarix.mone.R
import com.rendarix.mone.StubServerRule
import com.rendarix.mone.activity.sign.stack.PagingSelectView
import com.rendarix.mone.activity.sign.stack.PdfEditor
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
import org.junit.Assert.*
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
import org.robolectric.shadows.ShadowToast
import java.io.ByteArrayOutputStream
import java.io.File
import java.net.HttpURLConnection
import java.net.URL
import java.net.URLEncoder
import java.time.Duration

/** Issue 15: the page-range picker and PagingSealActivity (the seal across pages). */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class PagingSealTest {
    @get:Rule
    val stub = StubServerRule()
    private val events = ArrayList<FileEvent>()
    private lateinit var userId: String
    private lateinit var username: String
    private val colors = listOf(Color.GREEN, Color.BLUE, Color.CYAN, Color.GRAY)

    @Subscribe
    fun onFileEvent(event: FileEvent) {
        events.add(event)
    }

    @Before
    fun login() {
        username = "u" + System.nanoTime()
        val user = Gson().fromJson(api("api/doRegister", "username" to username, "pwd" to "md5").get("obj"), User::class.java)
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

    private fun until(what: String, condition: () -> Boolean) {
        val deadline = System.currentTimeMillis() + 20_000
        while (!condition()) {
            if (System.currentTimeMillis() > deadline) throw AssertionError("timed out: $what")
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            Thread.sleep(20)
        }
    }

    private fun click(view: View) {
        Thread.sleep(210)
        view.performClick()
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

    private fun dialogView(id: Int): View = ShadowDialog.getLatestDialog().findViewById(id)

    private fun png(color: Int, width: Int = 600, height: Int = 800): ByteArray = ByteArrayOutputStream().also {
        Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).apply { eraseColor(color) }.compress(Bitmap.CompressFormat.PNG, 100, it)
    }.toByteArray()

    private fun put(key: String, data: ByteArray): String {
        var done: String? = null
        OssRequest.getInstance().uploadFile(key, data, object : OssCallBack {
            override fun onSuccess() { done = "ok" }
            override fun onFailure(errorMsg: String) { done = errorMsg }
        })
        until("upload $key") { done != null }
        return key
    }

    private fun picture(url: String) = URL(url).readBytes().let { BitmapFactory.decodeByteArray(it, 0, it.size) }

    private fun isRed(pixel: Int) = Color.red(pixel) > 200 && Color.green(pixel) < 60 && Color.blue(pixel) < 60

    private fun <T> field(owner: Any, name: String): T = DoodleView::class.java.getDeclaredField(name).apply { isAccessible = true }.get(owner) as T

    /** Opens the screen for pages start..end and waits for the widened first page. */
    private fun open(model: FileModel, start: Int, end: Int): Pair<PagingSealActivity, CustomDoodleView> {
        val intent = PagingSealActivity.showIntent(RuntimeEnvironment.getApplication(), model, start, end)
        val activity = Robolectric.buildActivity(PagingSealActivity::class.java, intent).setup().get()
        var doodle: CustomDoodleView? = null
        until("pages") {
            fun find(v: View): CustomDoodleView? = v as? CustomDoodleView ?: (v as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { find(g.getChildAt(it)) } }
            doodle = find(activity.findViewById(R.id.sign_fr))
            doodle?.width ?: 0 > 0
        }
        return activity to doodle!!
    }

    private fun imageFile(): FileModel {
        val keys = colors.mapIndexed { i, color -> put("$userId/file/p$i.jpg", png(color)) }
        api("api/bsCloudFile/addCloudFile", "userId" to userId, "fileId" to keys.joinToString(","), "fileName" to "四页", "type" to "image")
        return FileModel().apply { type = "image"; fileId = keys.joinToString(","); fileName = "四页"; status = "1" }
    }

    private fun wordFile(): FileModel {
        val fileId = "$userId/file/w.docx"
        api("api/bsCloudFile/addCloudFile", "userId" to userId, "fileId" to fileId, "fileName" to "合同.docx", "type" to "word")
        val record = api("api/bsCloudFile/getUserFileList", "userId" to userId).getAsJsonObject("data").getAsJsonArray("records")[0].asJsonObject
        val pages = colors.take(3).mapIndexed { i, color ->
            mapOf("pageIdx" to "${i + 1}", "size" to 1, "slideId" to "s$i", "url" to OssRequest.getInstance().getFileUrl(put("$userId/file/w$i.jpg", png(color))).substringBefore("?"))
        }
        api("weboffice/saveImageSign", "wordToImageId" to record.get("id").asLong, "fileId" to fileId, "images" to Gson().toJson(pages))
        return FileModel().apply { type = "word"; this.fileId = fileId; fileName = "合同.docx"; id = record.get("id").asLong }
    }

    /** Adds a red stamp from the album, then drags its centre onto bitmap x. */
    private fun stampAt(activity: PagingSealActivity, doodle: CustomDoodleView, x: Float) {
        val count = doodle.itemCount
        click(activity.findViewById(R.id.qib_sign))
        click(dialogView(R.id.tv_album))
        val picker = shadowOf(activity).nextStartedActivityForResult
        val file = File(RuntimeEnvironment.getApplication().cacheDir, "red.png").apply { writeBytes(png(Color.RED, 200, 200)) }
        shadowOf(activity).receiveResult(picker.intent, Activity.RESULT_OK,
            Intent().putParcelableArrayListExtra(MediaPickerActivity.EXTRA_DATA, arrayListOf(MediaModel("red.png", file.path, file.length(), 0))))
        until("stamp") { doodle.itemCount == count + 1 }
        val stamp = field<List<*>>(doodle, "mItems").last() as IDoodleSelectableItem
        val scale = doodle.allScale
        val background = field<Bitmap>(doodle, "mBitmap")
        val fromX = (doodle.width - background.width * scale) / 2 + stamp.bounds.centerX() * scale
        val fromY = (doodle.height - background.height * scale) / 2 + stamp.bounds.centerY() * scale
        val dx = (x - stamp.bounds.centerX()) * scale
        val time = SystemClock.uptimeMillis()
        val steps = listOf(MotionEvent.ACTION_DOWN to 0f, MotionEvent.ACTION_MOVE to 0.5f, MotionEvent.ACTION_MOVE to 1f, MotionEvent.ACTION_UP to 1f)
        steps.forEachIndexed { i, (action, part) ->
            doodle.dispatchTouchEvent(MotionEvent.obtain(time, time + i * 20L, action, fromX + dx * part, fromY, 0))
        }
    }

    @Test
    fun pickerChecksTheRange() {
        val host = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        var range: Pair<Int, Int>? = null
        PagingSelectView(host, 5).addOnCallBackListener(object : PagingSelectView.OnCallBackListener {
            override fun back(start: Int, end: Int) { range = start to end }
        }).show()
        val start = dialogView(R.id.start_ed) as EditText
        val end = dialogView(R.id.end_ed) as EditText
        assertEquals("1" to "5", start.text.toString() to end.text.toString())
        for ((input, tip) in listOf(("" to "5") to "起始页或结束页不能为空", ("2" to "2") to "起始页不能等于结束页",
            ("3" to "2") to "结束页不能小于起始页", ("0" to "3") to "页码不能为0", ("1" to "2") to "不能小于三页", ("2" to "6") to "页码超出范围")) {
            start.setText(input.first)
            end.setText(input.second)
            click(dialogView(R.id.to_action))
            assertEquals(input.toString(), tip, ShadowToast.getTextOfLatestToast())
            assertNull(range)
        }
        start.setText("2")
        end.setText("4")
        click(dialogView(R.id.to_action))
        assertEquals(1 to 3, range)
        assertTrue(!ShadowDialog.getLatestDialog().isShowing)
    }

    @Test
    fun opensPagesWithTheSealStrip() {
        for (model in listOf(imageFile(), wordFile())) {
            val (_, doodle) = open(model, 0, 2)
            val page = field<Bitmap>(doodle, "mBitmap")
            // 40/210 of 600 is 114.3, two thirds of it widen the page: the cuts at 600, 638.1 and the edge
            assertEquals(676, page.width)
            assertEquals(colors[0], page.getPixel(300, 400))
            assertTrue("guide line", page.getPixel(600, 10).let { it != Color.WHITE && Color.red(it) == Color.blue(it) })
            assertEquals(Color.WHITE, page.getPixel(620, 10))
            assertTrue("dashed circle", (600 until 676).any { isRed(page.getPixel(it, 400 - 57)) || isRed(page.getPixel(it, 400 + 56)) })
        }
    }

    @Test
    fun addsStampsFromLibraryAndAlbumBehindTheGate() {
        val stampKey = put("$userId/stamp/1章.png", png(Color.RED, 100, 100))
        api("api/bsCloudFile/addCloudFile", "userId" to userId, "fileId" to stampKey, "fileName" to "章.png", "type" to "stamp")
        val (activity, doodle) = open(imageFile(), 1, 3)
        fun fromLibrary() {
            click(activity.findViewById(R.id.qib_sign))
            click(dialogView(R.id.tv_library))
            val list = dialogView(R.id.recycler_lib) as RecyclerView
            until("library") { list.childCount == 2 }
            tap(list, 1)
        }
        fromLibrary()
        until("library stamp") { doodle.itemCount == 1 }
        fromLibrary()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        assertEquals(1, doodle.itemCount)

        stampAt(activity, doodle, 300f)
        assertEquals(2, doodle.itemCount)
        click(activity.findViewById(R.id.qib_sign))
        click(dialogView(R.id.tv_album))
        assertNull(shadowOf(activity).nextStartedActivityForResult)
    }

    @Test
    fun savesImageAndWordPagesWithTheirSlices() {
        val model = imageFile()
        val (activity, doodle) = open(model, 1, 3)
        click(activity.findViewById(R.id.ic_cpl_sign))
        assertEquals("未加盖章", ShadowToast.getTextOfLatestToast())
        stampAt(activity, doodle, 638f)
        click(activity.findViewById(R.id.ic_cpl_sign))
        until("saved") { activity.isFinishing }
        assertEquals("image,word,scan,pdf", events.single().type)
        val record = api("api/bsCloudFile/getUserFileList", "userId" to userId).getAsJsonObject("data").getAsJsonArray("records")[0].asJsonObject
        assertEquals("2", record.get("status").asString)
        val pages = model.fileId.split(",").map { picture(OssRequest.getInstance().getFileUrl(it)) }
        assertEquals(colors[0], pages[0].getPixel(599, 400))
        for (i in 1..3) {
            assertTrue("page $i carries its slice", isRed(pages[i].getPixel(599, 400)))
            assertEquals(colors[i], pages[i].getPixel(10, 400))
        }

        // the album's free use is spent: the Word file is stamped by a VIP
        stub.server.grantVip(username)
        UserManager.getInstance().saveUser(UserManager.getInstance().user.apply { isVip = 1 })
        val word = wordFile()
        val (wordActivity, wordDoodle) = open(word, 0, 2)
        stampAt(wordActivity, wordDoodle, 638f)
        click(wordActivity.findViewById(R.id.ic_cpl_sign))
        until("word saved") { wordActivity.isFinishing }
        val saved = api("weboffice/getWordImageData", "userId" to userId, "cloudFileId" to word.id).getAsJsonObject("object").getAsJsonArray("imageVoList")
        for (i in 0..2) {
            val url = saved[i].asJsonObject.get("url").asString
            assertTrue(url, url.contains("cover_"))
            assertTrue(isRed(picture(url).getPixel(599, 400)))
        }
    }

    @Test
    fun pdfEditorDrawsEachSliceOnTheRightEdgeOfItsPage() {
        // PdfRenderer has no native library here, so the screen cannot open a PDF: its save step, PdfEditor, is run on its own
        val path = File(RuntimeEnvironment.getApplication().cacheDir, "a.pdf").path
        com.lowagie.text.Document(com.lowagie.text.PageSize.A4).apply {
            com.lowagie.text.pdf.PdfWriter.getInstance(this, java.io.FileOutputStream(path))
            open()
            for (i in 0 until 4) { add(com.lowagie.text.Paragraph("page $i")); newPage() }
            close()
        }
        val slices = List(3) { Bitmap.createBitmap(40, 200, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.RED) } }
        PdfEditor.addImageToPdf(path, slices, 3, 1)
        val reader = com.lowagie.text.pdf.PdfReader(path)
        assertEquals(4, reader.numberOfPages)
        val images = (1..4).map { page -> String(reader.getPageContent(page), Charsets.ISO_8859_1).contains(" Do") }
        assertEquals(listOf(false, true, true, true), images)
    }
}
