/*
 * Exercises home's upload buttons, the cloud file tabs, the file pickers and previews, and
 * FileEditActivity in Robolectric against the StubServerRule server. Before each test, logIn
 * registers a user with a fresh name and saves it in UserManager, so each test works with a user
 * of its own. Records are set up and read with plain HttpURLConnection form posts, bypassing the
 * app's networking. waitUntil polls a condition while advancing the main looper, because the
 * uploads, list loads and deletes finish off the main thread. Row helpers lay each RecyclerView
 * out at a fixed size so its rows are bound and can be read or tapped.
 */
package com.rendarix.mone.fragment.file

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.loadmore.LoadMoreStatus
import com.github.chrisbanes.photoview.PhotoView
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.rendarix.mone.App
import com.rendarix.mone.R
import com.rendarix.mone.StubServerRule
import com.rendarix.mone.activity.MainActivity
import com.rendarix.mone.activity.edit.FileEditActivity
import com.rendarix.mone.activity.picker.BasePreviewActivity
import com.rendarix.mone.activity.picker.PickerFileActivity
import com.rendarix.mone.activity.picker.PreviewImageActivity
import com.rendarix.mone.activity.picker.PreviewPdfActivity
import com.rendarix.mone.activity.picker.PreviewWordActivity
import com.rendarix.mone.activity.sign.SignActivity
import com.rendarix.mone.adapter.FileAdapter
import com.rendarix.mone.adapter.FileEditAdapter
import com.rendarix.mone.adapter.PickerFileAdapter
import com.rendarix.mone.entity.FileEvent
import com.rendarix.mone.entity.FileModel
import com.rendarix.mone.fragment.HomeFragment
import com.rendarix.mone.loginAndVip.UserManager
import com.rendarix.mone.loginAndVip.model.User
import com.rendarix.mone.loginAndVip.ui.VipActivity
import com.rendarix.mone.loginAndVip.ui.VipDialog
import com.rendarix.mone.util.oss.OssCallBack
import com.rendarix.mone.util.oss.OssRequest
import com.zendarel.media.picker.MediaPickerActivity
import com.zendarel.media.picker.model.MediaModel
import es.voghdev.pdfviewpager.library.PDFViewPager
import java.io.File
import java.net.HttpURLConnection
import java.net.URL
import java.net.URLEncoder
import java.time.Duration
import io.reactivex.rxjava3.plugins.RxJavaPlugins
import org.apache.poi.xwpf.usermodel.XWPFDocument
import org.greenrobot.eventbus.EventBus
import org.junit.Assert.assertEquals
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

/** Home's uploads and the cloud file tabs, run against the stand-in server. */
@RunWith(RobolectricTestRunner::class)
class CloudFilesTest {
    @get:Rule
    val stub = StubServerRule()
    private lateinit var user: User
    /**
     * A getter, so it is read afresh on each use: the application's cache directory, where the
     * picker test writes its images.
     */
    private val dir get() = RuntimeEnvironment.getApplication().cacheDir

    @Before
    fun logIn() {
        // nanoTime makes each name distinct, so the new user's record list starts empty.
        val name = "u" + System.nanoTime()
        val reply = post("api/doRegister", "username" to name, "pwd" to "e10adc3949ba59abbe56e057f20f883e")
        // The registration reply's obj is taken as the user. Its id keys every object path and
        // record query below.
        user = Gson().fromJson(reply.getAsJsonObject("obj"), User::class.java)
        UserManager.getInstance().saveUser(user)
    }

    private fun post(path: String, vararg form: Pair<String, Any>): JsonObject {
        val connection = URL(stub.server.baseUrl() + "/" + path).openConnection() as HttpURLConnection
        connection.doOutput = true
        connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded")
        // Each value goes through toString and is URL-encoded, so ("pageSize" to 100, "page" to 1)
        // becomes the body pageSize=100&page=1. The reply is parsed as one JSON object.
        connection.outputStream.write(form.joinToString("&") { it.first + "=" + URLEncoder.encode(it.second.toString(), "UTF-8") }.toByteArray())
        return Gson().fromJson(connection.inputStream.reader().readText(), JsonObject::class.java)
    }

    /**
     * Object keys follow the id/file/name layout. For an id of 7, key("a.pdf") is 7/file/a.pdf.
     */
    private fun key(name: String) = "${user.id}/file/$name"

    /** The server's records of the user, newest first. */
    private fun records() = post("api/bsCloudFile/getUserFileList", "appid" to "YOUR_APP_ID",
        "userId" to user.id, "status" to "", "type" to "image,word,scan,pdf", "pageSize" to 100, "page" to 1)
        .getAsJsonObject("data").getAsJsonArray("records").map { it.asJsonObject }

    /**
     * Writes a record straight to the server, by default a pdf with status 1, size 10 and no
     * cover. Status 1 rows show in the All and Unsigned tabs, and status 2 rows in the Signed tab.
     */
    private fun addRecord(name: String, fileId: String, status: String = "1", type: String = "pdf", size: Long = 10, cover: String = "") =
        post("api/bsCloudFile/addCloudFile", "userId" to user.id, "fileId" to fileId, "fileName" to name,
            "type" to type, "status" to status, "size" to size, "coverFileId" to cover)

    private fun waitUntil(what: String, condition: () -> Boolean) {
        // Allows 20 s of wall-clock time. Each round advances fake main-looper time by 50 ms and
        // sleeps 10 ms, so both background work and the callbacks it posts can move.
        val deadline = System.currentTimeMillis() + 20_000
        while (!condition()) {
            // On timeout, the message carries the texts of any showing dialog, which usually names
            // what the app reported instead.
            if (System.currentTimeMillis() > deadline) throw AssertionError("timed out waiting for $what " + dialogTexts())
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            Thread.sleep(10)
        }
    }

    /**
     * Collects the text of every TextView under a view, depth first in child order. Other leaf
     * views add nothing.
     */
    private fun texts(view: View): List<String> = when (view) {
        is TextView -> listOf(view.text.toString())
        is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }

    /**
     * Returns the texts of the latest dialog only while it is showing. It is empty when there is
     * no dialog, the dialog was dismissed, or it has no window.
     */
    private fun dialogTexts(): List<String> =
        ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }?.window?.decorView?.let { texts(it) } ?: emptyList()

    private fun startHome(): Pair<MainActivity, HomeFragment> {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // single() fails the test unless MainActivity holds exactly one HomeFragment.
        val home = activity.supportFragmentManager.fragments.filterIsInstance<HomeFragment>().single()
        return activity to home
    }

    /**
     * Returns the one tab fragment of type T among HomeFragment's child fragments.
     */
    private inline fun <reified T : BaseFileFragment> tab(home: HomeFragment) =
        home.childFragmentManager.fragments.filterIsInstance<T>().single()

    /**
     * measure(0, 0) passes unspecified specs. The fixed 1080 by 5000 layout then attaches enough
     * rows for childCount and findViewHolderForAdapterPosition to see them.
     */
    private fun laidOut(recycler: RecyclerView) = recycler.apply { measure(0, 0); layout(0, 0, 1080, 5000) }

    private fun rows(tab: BaseFileFragment) = laidOut(recycler(tab)).let { r -> (0 until r.childCount).flatMap { texts(r.getChildAt(it)) } }

    @Test
    fun uploadImagesFromThePicker() {
        val (activity, home) = startHome()
        // The comma is in the name on purpose. Record fileIds join keys with commas, so the
        // uploaded key must end in _ab.jpg, with the comma dropped from the name part.
        val first = File(dir, "a,b.jpg").apply { writeBytes(ByteArray(3000) { it.toByte() }) }
        val second = File(dir, "c.jpg").apply { writeBytes(ByteArray(2000) { 1 }) }
        // Never written, so its upload is the one failure of the three.
        val missing = File(dir, "gone.jpg")
        activity.findViewById<View>(R.id.iv_upload_image).performClick()
        val picker = shadowOf(activity).nextStartedActivityForResult
        assertEquals(MediaPickerActivity::class.java.name, picker.intent.component!!.className)
        assertEquals(9, picker.intent.getIntExtra(MediaPickerActivity.EXTRA_MAX, 0))
        // Each size passed is the file's length plus 999, so the record's size can be traced to
        // these values rather than to the files.
        val picked = listOf(first, missing, second).map { MediaModel(it.name, it.path, it.length() + 999, 0) }
        shadowOf(activity).receiveResult(picker.intent, Activity.RESULT_OK,
            Intent().putParcelableArrayListExtra(MediaPickerActivity.EXTRA_DATA, ArrayList(picked)))

        waitUntil("the record") { records().isNotEmpty() }
        val record = records().single()
        // A single record holds both images. Its fileId is the two keys joined by a comma, in pick
        // order.
        val keys = record["fileId"].asString.split(",")
        assertEquals(2, keys.size)
        assertTrue(keys[0], keys[0].matches(Regex(key("\\d+_ab\\.jpg"))))
        assertTrue(keys[1].endsWith("_c.jpg"))
        // 6998 is (3000 + 999) + (2000 + 999). Only the two images that uploaded are summed,
        // without the missing file's 0 + 999.
        assertEquals(listOf("image", "1", "6998"), listOf(record["type"].asString, record["status"].asString, record["size"].asString))
        assertTrue(keys.all { OssRequest.getInstance().existFile(it) })
        waitUntil("the tip") { dialogTexts().any { it.contains("2个上传成功，1个上传失败") } }
        // After the upload, both the All and Unsigned tabs reload and list the new record's name.
        waitUntil("the tabs to reload") { rows(tab<FileAllFragment>(home)).contains(record["fileName"].asString) }
        assertTrue(rows(tab<FileUnsignFragment>(home)).contains(record["fileName"].asString))

        // a batch where no image uploads makes no record and says so
        Thread.sleep(250)
        // This is clicked after a 250 ms pause so the double-click guard lets it through. The only
        // picked file is the missing one.
        activity.findViewById<View>(R.id.iv_upload_image).performClick()
        shadowOf(activity).receiveResult(shadowOf(activity).nextStartedActivityForResult.intent, Activity.RESULT_OK,
            Intent().putParcelableArrayListExtra(MediaPickerActivity.EXTRA_DATA, arrayListOf(MediaModel(missing.name, missing.path, 999, 0))))
        waitUntil("the failure") { dialogTexts().contains("上传图片失败") }
        // The failed batch leaves the record count at one.
        assertEquals(1, records().size)
    }

    private fun putObject(key: String, data: ByteArray) {
        var done = false
        // Uploads with the app's own OssRequest. onSuccess ends the wait, and onFailure throws an
        // AssertionError from the callback.
        OssRequest.getInstance().uploadFile(key, data, object : OssCallBack {
            override fun onSuccess() { done = true }
            override fun onFailure(errorMsg: String) = throw AssertionError(errorMsg)
        })
        waitUntil("the upload of $key") { done }
    }

    /**
     * The adapter's backing list. It holds every loaded page, including rows not laid out.
     */
    private fun files(tab: BaseFileFragment) = (recycler(tab).adapter as FileAdapter).data

    private fun recycler(tab: BaseFileFragment) = tab.requireView().findViewById<RecyclerView>(R.id.recycler_file)

    private fun row(recycler: RecyclerView, position: Int): View =
        laidOut(recycler.apply { scrollToPosition(position) }).findViewHolderForAdapterPosition(position)!!.itemView

    /** A tap on a row, or on its more icon. */
    private fun tap(recycler: RecyclerView, position: Int, more: Boolean = false) {
        val view = row(recycler, position)
        (if (more) view.findViewById(R.id.iv_more) else view).performClick()
    }

    private fun moreAction(tab: BaseFileFragment, position: Int, action: Int) {
        tap(recycler(tab), position, more = true)
        // Opens the row's more menu, then taps the given action in the dialog it shows.
        ShadowDialog.getLatestDialog().findViewById<View>(action).performClick()
    }

    @Test
    fun fileTabsPageAndReload() {
        // Twenty-one records fill a first page of 20 and leave one for page 2. The last created,
        // 合同20, is newest and heads the list.
        repeat(21) { addRecord("合同$it", key("$it.pdf")) }
        val (_, home) = startHome()
        val all = tab<FileAllFragment>(home)
        val signed = tab<FileSignFragment>(home)
        waitUntil("page 1") { files(all).size == 20 && files(tab<FileUnsignFragment>(home)).size == 20 }
        assertEquals("合同20", files(all)[0].fileName)
        waitUntil("the empty message") { rows(signed).contains("暂无我已签字文件") }
        // Bringing row 19, the last of page 1, into view loads page 2.
        row(recycler(all), 19)
        waitUntil("page 2") { files(all).size == 21 }
        row(recycler(all), 20)
        // After row 20, the last, the load-more module reaches End with all 21 rows.
        waitUntil("the end") { (recycler(all).adapter as FileAdapter).loadMoreModule.loadMoreStatus == LoadMoreStatus.End }
        assertEquals(21, files(all).size)

        addRecord("已签合同", key("s.pdf"), status = "2")
        // The event names the types and status 2. The Signed tab reloads to the new record, and
        // the All tab goes back to a first page of 20 headed by it. The Unsigned tab still starts
        // with 合同20.
        EventBus.getDefault().post(FileEvent("image,word,scan,pdf", "2"))
        waitUntil("the signed tab to reload") { files(signed).map { it.fileName } == listOf("已签合同") }
        waitUntil("the full list to reload") { files(all).size == 20 && files(all)[0].fileName == "已签合同" }
        assertEquals("合同20", files(tab<FileUnsignFragment>(home))[0].fileName)
    }

    @Test
    fun aFailedPageIsAskedForAgain() {
        // Forty-five records make pages of 20, 20 and 5. The loop runs the same paging check on
        // the All tab and on FileEditActivity's list.
        repeat(45) { addRecord("合同$it", key("$it.pdf")) }
        val all = tab<FileAllFragment>(startHome().second)
        val edit = Robolectric.buildActivity(FileEditActivity::class.java).setup().get()
        for ((recycler, names) in listOf(recycler(all) to { files(all).map { it.fileName } },
                edit.findViewById<RecyclerView>(R.id.recycler_file) to { edit.fileList.map { it.fileName } })) {
            val loadMore = (recycler.adapter as BaseQuickAdapter<*, *>).loadMoreModule
            waitUntil("page 1") { names().size == 20 }
            row(recycler, 20)
            waitUntil("page 2") { names().size == 40 }
            val server = System.getProperty("stubs.server")
            System.setProperty("stubs.server", "http://127.0.0.1:1")
            row(recycler, 40)
            // A failed page leaves the module at Complete, not End, so it can still ask again.
            waitUntil("the failed page 3") { loadMore.loadMoreStatus == LoadMoreStatus.Complete }
            System.setProperty("stubs.server", server)
            // With the address restored, showing row 40 again fetches page 3.
            row(recycler, 40)
            waitUntil("page 3") { loadMore.loadMoreStatus != LoadMoreStatus.Loading }
            // All 45 rows in newest-first order, 合同44 down to 合同0, with no page lost or doubled.
            assertEquals((44 downTo 0).map { "合同$it" }, names())
        }
    }

    @Test
    fun openFilesForSigning() {
        val content = ByteArray(4000) { (it % 50).toByte() }
        putObject(key("1_合同.pdf"), content)
        addRecord("合同", key("1_合同.pdf"), size = content.size.toLong())
        addRecord("报告.docx", key("2_报告.docx"), type = "word")
        // An image record of two keys, neither of which was uploaded.
        addRecord("照片", key("3_a.jpg") + "," + key("3_b.jpg"), type = "image")
        val (activity, home) = startHome()
        val all = tab<FileAllFragment>(home)
        waitUntil("the list") { files(all).size == 3 }

        // Lists are newest first, so position 2 is 合同. The tap downloads it and then starts
        // SignActivity.
        tap(recycler(all), 2)
        // peek leaves the intent queued so the next line can take it.
        waitUntil("the download") { shadowOf(activity).peekNextStartedActivity() != null }
        val sign = shadowOf(activity).nextStartedActivity
        assertEquals(SignActivity::class.java.name, sign.component!!.className)
        val model = sign.getParcelableExtra<FileModel>("model")!!
        // The download lands in cacheSignPath under the record's name plus .pdf, with the bytes
        // uploaded above.
        assertEquals(App.getContext().cacheSignPath + "/合同.pdf", model.filePath)
        assertTrue(File(model.filePath).readBytes().contentEquals(content))
        // Once the object is gone from storage, a second tap still starts SignActivity at once,
        // working from the copy already in cacheSignPath.
        OssRequest.getInstance().deleteFile(key("1_合同.pdf"), null)
        waitUntil("the object to go") { !OssRequest.getInstance().existFile(key("1_合同.pdf")) }
        Thread.sleep(250)
        tap(recycler(all), 2)
        assertEquals(SignActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)

        // Row 1 is 报告.docx. The sign action answers with a message and starts nothing.
        moreAction(all, 1, R.id.iv_sign)
        assertTrue(dialogTexts().contains("此文档暂不可签名"))
        assertEquals(null, shadowOf(activity).nextStartedActivity)
        tap(recycler(all), 0)
        // Row 0, the image record, starts a screen whose model carries 照片, even though none of its
        // images were uploaded.
        assertEquals("照片", shadowOf(activity).nextStartedActivity.getParcelableExtra<FileModel>("model")!!.fileName)
    }

    @Test
    fun exportIsFreeOnceThenBehindTheVipGate() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        val content = ByteArray(3000) { 7 }
        putObject(key("1_a.jpg"), content)
        // Only the first of the record's two keys exists in storage.
        addRecord("照片", key("1_a.jpg") + "," + key("1_b.jpg"), type = "image")
        val (_, home) = startHome()
        val all = tab<FileAllFragment>(home)
        waitUntil("the list") { files(all).size == 1 }
        val exported = File(App.getContext().downloadPath)

        // The first export works without VIP. One image exists, so one file, 照片(1).jpg, is
        // written, and the tip counts one success and one failure.
        moreAction(all, 0, R.id.iv_export)
        waitUntil("the tip") { dialogTexts().any { it.endsWith("1个导出成功，1个导出失败") } }
        assertEquals(listOf("照片(1).jpg"), exported.list()!!.toList())
        assertTrue(File(exported, "照片(1).jpg").readBytes().contentEquals(content))
        // Deleted so the later check can only pass on a new export.
        File(exported, "照片(1).jpg").delete()

        Thread.sleep(250)
        moreAction(all, 0, R.id.iv_export)
        // A second export by the same non-VIP user shows the VIP dialog. Even after 2 s of looper
        // time, nothing is written.
        assertTrue(ShadowDialog.getLatestDialog() is VipDialog)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        assertEquals(0, exported.list()!!.size)

        stub.server.grantVip(user.username)
        // The server grants VIP, and initUser refreshes the saved user until isVip turns true. The
        // third export then writes the file again.
        UserManager.getInstance().initUser()
        waitUntil("the VIP refresh") { UserManager.getInstance().isVip }
        Thread.sleep(250)
        moreAction(all, 0, R.id.iv_export)
        waitUntil("the second export") { File(exported, "照片(1).jpg").exists() }
    }

    @Test
    fun renameAndDeleteReachTheOtherTabs() {
        putObject(key("1_合同.pdf"), ByteArray(1000))
        putObject(key("1cover_合同.jpg"), ByteArray(1000))
        // The first record has a cover object, and both of its objects exist. The second record
        // has neither.
        addRecord("合同", key("1_合同.pdf"), cover = key("1cover_合同.jpg"))
        addRecord("协议", key("2_协议.pdf"))
        val (_, home) = startHome()
        val all = tab<FileAllFragment>(home)
        val unsigned = tab<FileUnsignFragment>(home)
        waitUntil("the lists") { files(all).size == 2 && files(unsigned).size == 2 }

        // Row 1 is 合同, the older record. An empty name gets a toast and keeps the input dialog
        // open.
        moreAction(all, 1, R.id.iv_rename)
        val input = ShadowDialog.getLatestDialog()
        input.findViewById<EditText>(R.id.et_content).setText("")
        input.findViewById<View>(R.id.tv_positive).performClick()
        assertEquals("请输入文件名！", ShadowToast.getTextOfLatestToast())
        assertTrue(input.isShowing)
        input.findViewById<EditText>(R.id.et_content).setText("新合同")
        Thread.sleep(250)
        input.findViewById<View>(R.id.tv_positive).performClick()
        waitUntil("the rename on the server") { records().any { it["fileName"].asString == "新合同" } }
        // The rename also reaches the Unsigned tab, not only the tab it was made in.
        waitUntil("the other tab") { files(unsigned).any { it.fileName == "新合同" } }
        assertTrue(rows(all).contains("新合同"))

        // Deleting 合同 from the Unsigned tab removes its record, both its file and cover objects,
        // and its row from the All tab as well.
        moreAction(unsigned, 1, R.id.iv_delete)
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.tv_positive).performClick()
        waitUntil("the record to go") { records().size == 1 }
        waitUntil("the objects to go") { listOf("1_合同.pdf", "1cover_合同.jpg").none { OssRequest.getInstance().existFile(key(it)) } }
        waitUntil("the row to go from both tabs") { files(unsigned).size == 1 && files(all).map { it.fileName } == listOf("协议") }

        // a rename the server refuses says why and closes the loading tip
        post("api/delAccount", "username" to user.username, "password" to user.password)
        // The account is deleted on the server first, so this rename fails with the server's
        // message. The row keeps the name 协议.
        moreAction(all, 0, R.id.iv_rename)
        ShadowDialog.getLatestDialog().apply { findViewById<EditText>(R.id.et_content).setText("新协议") }.findViewById<View>(R.id.tv_positive).performClick()
        waitUntil("the refusal") { dialogTexts().contains("用户不存在") }
        assertEquals("协议", files(all)[0].fileName)
    }

    private fun startPicker(button: Int): PickerFileActivity {
        val (activity, _) = startHome()
        activity.findViewById<View>(button).performClick()
        // Robolectric only records started intents, so the picker is built from the intent the
        // upload button started.
        return Robolectric.buildActivity(PickerFileActivity::class.java, shadowOf(activity).nextStartedActivity).setup().get()
    }

    private fun pickerNames(picker: Activity) =
        (picker.findViewById<RecyclerView>(R.id.recycler_file).adapter as PickerFileAdapter).data.map { it.name }

    /** Taps a picker row and starts the preview screen it asks for. */
    private fun <T : BasePreviewActivity> preview(picker: Activity, position: Int, screen: Class<T>): T {
        tap(picker.findViewById(R.id.recycler_file), position)
        // Previews are started for a result. The class is checked before the screen is built from
        // that same intent.
        val intent = shadowOf(picker).nextStartedActivityForResult.intent
        assertEquals(screen.name, intent.component!!.className)
        return Robolectric.buildActivity(screen, intent).setup().get()
    }

    /**
     * Writes size bytes of 1 under locationPath and sets the modified time. The picker orders its
     * list by that time, newest first.
     */
    private fun file(path: String, size: Int, modified: Long) = File(App.getContext().locationPath, path).apply {
        parentFile!!.mkdirs()
        writeBytes(ByteArray(size) { 1 })
        setLastModified(modified)
    }

    @Test
    fun uploadWordFromThePicker() {
        val docx = File(App.getContext().locationPath, "Documents/新.docx").apply { parentFile!!.mkdirs() }
        // A real docx holding the text 合同正文, so its preview can be checked for that text.
        XWPFDocument().use { document -> document.createParagraph().createRun().setText("合同正文"); docx.outputStream().use { document.write(it) } }
        docx.setLastModified(2_000_000_000_000)
        file("old.doc", 600, 1_000_000_000_000)
        // Files under .hidden and Android are left out of the Word list, and so is the pdf.
        listOf(".hidden/a.docx", "Android/b.docx", "c.pdf").forEach { file(it, 600, 1_500_000_000_000) }
        // At 100 bytes, tiny.docx is left out while the 600-byte files stay. That leaves 新.docx,
        // modified later, ahead of old.doc.
        file("tiny.docx", 100, 1_500_000_000_000)
        val picker = startPicker(R.id.iv_upload_word)
        val loading = picker.findViewById<ViewGroup>(R.id.loading_view)
        // Until the all-files permission is granted, the loading view asks for it.
        assertTrue(texts(loading).contains("需要文件访问权限才能查看手机里的文件"))
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.MANAGE_EXTERNAL_STORAGE")
        (loading.getChildAt(0) as ViewGroup).getChildAt(2).performClick()
        // Once the permission is granted, tapping the loading view's button fills the list.
        waitUntil("the Word files") { pickerNames(picker) == listOf("新.docx", "old.doc") }

        val word = preview(picker, 0, PreviewWordActivity::class.java)
        // The preview writes the document out as a local file loaded into the WebView, whose text
        // holds the docx's run.
        waitUntil("the preview") { shadowOf(word.findViewById<WebView>(R.id.webView)).lastLoadedUrl != null }
        assertTrue(File(shadowOf(word.findViewById<WebView>(R.id.webView)).lastLoadedUrl.removePrefix("file://")).readText().contains("合同正文"))

        // old.doc is only bytes of 1, so its preview fails.
        val broken = preview(picker, 1, PreviewWordActivity::class.java)
        waitUntil("the failed preview") { dialogTexts().any { it.startsWith("加载失败") } }
        // Uploading from a failed preview first asks for confirmation. Confirming uploads the file
        // and finishes the preview with RESULT_OK.
        broken.findViewById<View>(R.id.top_bar_right_text).performClick()
        assertTrue(dialogTexts().contains("文件预览失败，上传后暂不能签名，确定继续上传吗？"))
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.tv_positive).performClick()
        waitUntil("the upload") { broken.isFinishing }
        assertEquals(Activity.RESULT_OK, shadowOf(broken).resultCode)
        val record = records().single()
        // The Word record keeps the file's own name and has an empty cover id.
        assertEquals(listOf("old.doc", "word", ""), listOf(record["fileName"].asString, record["type"].asString, record["coverFileId"].asString))
        assertTrue(OssRequest.getInstance().existFile(record["fileId"].asString))
        // Handing RESULT_OK back to the picker finishes the picker too.
        shadowOf(picker).receiveResult(broken.intent, Activity.RESULT_OK, null)
        assertTrue(picker.isFinishing)
    }

    @Test
    fun uploadPdfAndImagePreviews() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.MANAGE_EXTERNAL_STORAGE")
        File(App.getContext().wechatFilePath, "合同.pdf").writeBytes(ByteArray(2048) { 37 })
        val picker = startPicker(R.id.iv_upload_pdf)
        // The qtv_wechat button switches the list to files under wechatFilePath.
        picker.findViewById<View>(R.id.qtv_wechat).performClick()
        waitUntil("the PDF files") { pickerNames(picker) == listOf("合同.pdf") }
        val viewer = preview(picker, 0, PreviewPdfActivity::class.java)
        assertTrue(viewer.findViewById<ViewGroup>(R.id.fl_pdf_preview).getChildAt(0) is PDFViewPager)
        viewer.findViewById<View>(R.id.top_bar_right_text).performClick()
        waitUntil("the upload") { viewer.isFinishing }
        val record = records().single()
        // A PDF record keeps the name with its .pdf ending, and the size is the file's 2048 bytes.
        assertEquals(listOf("合同.pdf", "pdf", "2048"), listOf(record["fileName"].asString, record["type"].asString, record["size"].asString))

        val image = File(dir, "photo.png").apply {
            outputStream().use { Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
        }
        // The image preview is opened directly from showIntent with a path, without going through
        // a picker.
        val photo = Robolectric.buildActivity(PreviewImageActivity::class.java,
            PreviewImageActivity.showIntent(RuntimeEnvironment.getApplication(), image.path)).setup().get()
        waitUntil("the picture") { photo.findViewById<PhotoView>(R.id.photo_view).drawable != null }
        photo.findViewById<View>(R.id.top_bar_right_text).performClick()
        waitUntil("the image record") { records().size == 2 }
        // Records are newest first, so the image is at index 0 ahead of the earlier PDF.
        assertEquals(listOf("photo.png", "image"), records()[0].let { listOf(it["fileName"].asString, it["type"].asString) })
    }

    @Test
    fun fileEditDeletesTheSelectedFiles() {
        listOf("甲", "乙", "丙").forEach { addRecord(it, key("$it.pdf")) }
        val edit = Robolectric.buildActivity(FileEditActivity::class.java).setup().get()
        val recycler = edit.findViewById<RecyclerView>(R.id.recycler_file)
        waitUntil("the list") { edit.fileList.size == 3 }
        // Delete with nothing selected prompts for a choice, and the cloud button reports that it
        // is not available.
        edit.findViewById<View>(R.id.tv_to_delete).performClick()
        assertTrue(dialogTexts().contains("请选择您需要删除的文件"))
        edit.findViewById<View>(R.id.tv_to_cloud).performClick()
        assertTrue(dialogTexts().contains("此功能暂未开放"))
        // Each tap on a row's icon toggles its selection. Row 0 is tapped once and row 2 three
        // times, so both end selected and only the middle row stays.
        listOf(0, 2, 2, 2).forEach { tap(recycler, it, more = true) }
        assertEquals(listOf(true, false, true), edit.fileList.map { it.select })
        Thread.sleep(250)
        edit.findViewById<View>(R.id.tv_to_delete).performClick()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.tv_positive).performClick()
        waitUntil("the deletes") { records().map { it["fileName"].asString } == listOf("乙") }
        waitUntil("the rows to go") { (recycler.adapter as FileEditAdapter).data.map { it.fileName } == listOf("乙") }

        // files deleted elsewhere meanwhile: every delete is waited for, and the failures are told
        listOf("丁", "戊").forEach { addRecord(it, key("$it.pdf")) }
        // A new edit screen lists 戊, 丁 and 乙, newest first.
        val again = Robolectric.buildActivity(FileEditActivity::class.java).setup().get()
        waitUntil("the new list") { again.fileList.size == 3 }
        // 丁 and 戊 are deleted on the server behind the screen, so two of the three deletes below
        // fail.
        listOf("丁", "戊").forEach { post("api/bsCloudFile/delCloudFile", "userId" to user.id, "fileId" to key("$it.pdf")) }
        val lost = ArrayList<Throwable>()
        // Catches errors RxJava would hand to its global handler. The check at the end requires
        // the list to stay empty, so every failed delete has to be handled in its own chain.
        RxJavaPlugins.setErrorHandler { lost += it }
        try {
            (0..2).forEach { tap(again.findViewById(R.id.recycler_file), it, more = true) }
            Thread.sleep(250)
            again.findViewById<View>(R.id.tv_to_delete).performClick()
            ShadowDialog.getLatestDialog().findViewById<View>(R.id.tv_positive).performClick()
            waitUntil("the error tip") { dialogTexts().contains("删除异常") }
            // Only 乙 is removed. 戊 and 丁 stay in the list, in that order.
            waitUntil("the deleted row to go") { again.fileList.map { it.fileName } == listOf("戊", "丁") }
            // A pause and a full looper drain give any late error time to reach the handler before
            // the check.
            Thread.sleep(300)
            shadowOf(Looper.getMainLooper()).idle()
            assertEquals(emptyList<Throwable>(), lost)
        } finally {
            // Runs even when an assert fails, restoring RxJava's default error handling for later
            // tests.
            RxJavaPlugins.setErrorHandler(null)
        }
    }

    @Test
    fun cloudFragmentOpensVip() {
        val (activity, _) = startHome()
        val cloud = CloudFragment()
        // CloudFragment is not on the home screen, so it is added over the activity's content.
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, cloud).commitNow()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        cloud.requireView().findViewById<View>(R.id.to_more_cloud).performClick()
        // The more-cloud button opens VipActivity.
        assertEquals(VipActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
    }
}
