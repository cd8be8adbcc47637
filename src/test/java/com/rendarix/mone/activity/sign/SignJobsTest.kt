/*
 * Robolectric tests that drive the signing screens against the HTTP stub server from
 * StubServerRule. Before each test a fresh user is registered and subscribed to EventBus. Tests
 * upload solid-colour PNG pages through OssRequest, add cloud-file records with form posts, then
 * launch activities and fragments and drive them with guarded clicks, synthetic touch streams and
 * faked activity results. Asynchronous work is awaited with until, which advances the paused main
 * looper while real threads run. Results are checked through the stub's record list, pictures
 * fetched back from storage, reflected DoodleView internals and the FileEvents collected by
 * onFileEvent.
 */
package com.rendarix.mone.activity.sign

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.graphics.*
import android.graphics.drawable.BitmapDrawable
import android.net.Uri
import android.os.Environment
import android.os.Looper
import android.os.SystemClock
import android.view.*
import android.widget.*
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView
import cn.hzw.doodle.DoodleBitmap
import cn.hzw.doodle.DoodleText
import cn.hzw.doodle.DoodleView
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.qmuiteam.qmui.util.QMUIDisplayHelper
import com.qmuiteam.qmui.widget.QMUIViewPager
import com.rendarix.mone.R
import com.rendarix.mone.StubServerRule
import com.rendarix.mone.adapter.FragmentAdapter
import com.rendarix.mone.entity.FileEvent
import com.rendarix.mone.entity.FileModel
import com.rendarix.mone.fragment.SignLibraryFragment
import com.rendarix.mone.fragment.sign.SignLibraryItemFragment
import com.rendarix.mone.adapter.SignLibraryAdapter
import com.rendarix.mone.loginAndVip.UserManager
import com.rendarix.mone.loginAndVip.model.User
import com.rendarix.mone.loginAndVip.ui.VipDialog
import com.rendarix.mone.util.oss.OssCallBack
import com.rendarix.mone.util.oss.OssRequest
import com.rendarix.mone.view.CustomDoodleView
import com.rendarix.mone.view.PaintView
import com.rendarix.mone.view.StampView
import com.rendarix.mone.view.SignLibrarayDialog
import com.rendarix.mone.adapter.DialogSignAdapter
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
import org.robolectric.shadows.ShadowMediaScannerConnection
import org.robolectric.shadows.ShadowEnvironment
import cn.hzw.doodle.core.IDoodleSelectableItem
import com.rendarix.mone.activity.sign.stack.PagingSelectView
import com.rendarix.mone.activity.sign.stack.PdfEditor
import org.robolectric.shadows.ShadowToast
import java.io.ByteArrayOutputStream
import java.io.File
import java.net.HttpURLConnection
import java.net.URL
import java.net.URLEncoder
import java.time.Duration

/**
 * Signing a file (SignActivity, SignPreviewActivity), writing a signature, making a stamp, the sign library tab;
 * the page-range picker and the seal across pages (PagingSealActivity).
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class SignJobsTest {
    /**
     * Supplies stub.server, which the helpers use for its base URL, VIP grants and stopping or
     * restarting it on a fixed port.
     */
    @get:Rule
    val stub = StubServerRule()
    /**
     * Every FileEvent posted while this instance is registered is appended here; save and rename
     * tests expect exactly one.
     */
    private val events = ArrayList<FileEvent>()
    /**
     * Set by login from the registered user; it prefixes every storage key and record query, so
     * tests never see each other's files.
     */
    private lateinit var userId: String
    private lateinit var username: String
    /**
     * Page colours: imageFile uses all four and wordFile the first three, and page-pixel checks
     * index into this list by page number.
     */
    private val colors = listOf(Color.GREEN, Color.BLUE, Color.CYAN, Color.GRAY)
    private val app get() = RuntimeEnvironment.getApplication()

    @Subscribe
    fun onFileEvent(event: FileEvent) = events.add(event)

    /**
     * Registers before EventBus subscription, so userId and the saved user exist before any event
     * could arrive.
     */
    @Before
    fun login() {
        // nanoTime makes each test's username unique, so VIP grants and records from one test
        // never reach another.
        username = "u" + System.nanoTime()
        // The registration reply carries the user under "obj"; it is saved as the app's logged-in
        // user.
        val user = Gson().fromJson(api("api/doRegister", "username" to username, "pwd" to "md5").get("obj"), User::class.java)
        UserManager.getInstance().saveUser(user)
        userId = user.id
        // commit writes synchronously, so the FunSwitchConfig file is empty before any screen
        // reads it.
        app.getSharedPreferences("FunSwitchConfig", 0).edit().clear().commit()
        EventBus.getDefault().register(this)
    }

    /**
     * Unsubscribing keeps EventBus from holding this test instance and feeding it later tests'
     * events.
     */
    @After
    fun unregister() = EventBus.getDefault().unregister(this)

    /**
     * Sends one POST per call: setting doOutput makes HttpURLConnection post, and only values are
     * URL-encoded, so ("pageSize" to 50, "type" to "image") becomes pageSize=50&type=image.
     * Reading inputStream completes the exchange, and the whole reply body is parsed as a JSON
     * object.
     */
    private fun api(path: String, vararg params: Pair<String, Any>): JsonObject {
        val connection = URL(stub.server.baseUrl() + "/" + path).openConnection() as HttpURLConnection
        connection.doOutput = true
        connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded")
        connection.outputStream.write(params.joinToString("&") { it.first + "=" + URLEncoder.encode(it.second.toString(), "UTF-8") }.toByteArray())
        return Gson().fromJson(connection.inputStream.reader().readText(), JsonObject::class.java)
    }

    /**
     * Page size 50 is above the record count most tests create; returns the objects under
     * data.records.
     */
    private fun records(type: String = "") = api("api/bsCloudFile/getUserFileList", "userId" to userId, "type" to type, "pageSize" to 50)
        .getAsJsonObject("data").getAsJsonArray("records").map { it.asJsonObject }

    /**
     * Creates the record with status 1 and the given cover, mirroring the FileModel that open
     * builds.
     */
    private fun addRecord(fileId: String, type: String, name: String = "合同.jpg", cover: String = "") =
        api("api/bsCloudFile/addCloudFile", "userId" to userId, "fileId" to fileId, "fileName" to name, "type" to type, "status" to 1, "coverFileId" to cover)

    /**
     * Polls condition until it holds or 20 seconds of wall-clock time pass, then fails with the
     * given label.
     */
    private fun until(what: String, condition: () -> Boolean) {
        val deadline = System.currentTimeMillis() + 20_000
        while (!condition()) {
            if (System.currentTimeMillis() > deadline) throw AssertionError("timed out: $what")
            // idleFor moves Robolectric's clock on 100 ms and runs what falls due, so delayed
            // posts fire; the real sleep gives network and upload threads time to finish.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            Thread.sleep(20)
        }
    }

    /** The app's next API request meets a closed connection; the ones after it reach the server again. */
    private fun failOnce() {
        // Port 0 picks a free port; the 20-second accept timeout lets the thread end when no
        // request ever comes.
        val dead = java.net.ServerSocket(0).apply { soTimeout = 20_000 }
        System.setProperty("stubs.server", "http://127.0.0.1:${dead.localPort}")
        kotlin.concurrent.thread(isDaemon = true) {
            // The first accepted connection is closed at once without a reply, and within that
            // block the property is pointed back at the real server, so later requests succeed.
            // Further connections are also closed until the accept timeout throws, which
            // runCatching absorbs, and use then closes the socket.
            dead.use { runCatching { while (true) it.accept().use { System.setProperty("stubs.server", stub.server.baseUrl()) } } }
        }
    }

    /**
     * Encodes a single-colour PNG, 600 by 900 unless told otherwise; PNG is lossless, so the
     * quality argument has no effect and equal inputs give equal byte counts.
     */
    private fun png(color: Int, width: Int = 600, height: Int = 900): ByteArray = ByteArrayOutputStream().also {
        Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).apply { eraseColor(color) }.compress(Bitmap.CompressFormat.PNG, 100, it)
    }.toByteArray()

    /**
     * Uploads bytes under key and blocks until OssRequest calls back with either outcome, then
     * returns the key so calls can be nested inside addRecord or lists.
     */
    private fun put(key: String, data: ByteArray): String {
        var done: String? = null
        OssRequest.getInstance().uploadFile(key, data, object : OssCallBack {
            override fun onSuccess() { done = "ok" }
            override fun onFailure(errorMsg: String) { done = errorMsg }
        })
        // The callback may arrive later on another thread or a looper task, so the result is
        // polled rather than read straight away.
        until("upload $key") { done != null }
        return key
    }

    private fun exists(key: String) = OssRequest.getInstance().existFile(key)

    /**
     * Fetches the stored object through the URL OssRequest gives for it and decodes it to a
     * Bitmap.
     */
    private fun picture(fileId: String) = URL(OssRequest.getInstance().getFileUrl(fileId)).readBytes().let { BitmapFactory.decodeByteArray(it, 0, it.size) }

    /**
     * Adds the record, then opens SignActivity with a matching FileModel, waiting until the page
     * counter is shown and page 0 has its doodle view.
     */
    private fun open(type: String, fileId: String, cover: String = ""): SignActivity {
        addRecord(fileId, type, cover = cover)
        val model = FileModel().apply { this.type = type; this.fileId = fileId; coverFileId = cover; fileName = "合同.jpg"; status = "1" }
        // setup drives the activity through create, start and resume, so its views exist on
        // return.
        val activity = Robolectric.buildActivity(SignActivity::class.java, Intent(app, SignActivity::class.java).putExtra("model", model)).setup().get()
        until("pages") { activity.findViewById<View>(R.id.tv_index).visibility == View.VISIBLE && doodle(activity, 0) != null }
        return activity
    }

    /**
     * Returns null while the pager's fragment for page has not created its view or fl_sign holds
     * no child yet, which until loops rely on.
     */
    private fun doodle(activity: SignActivity, page: Int): CustomDoodleView? {
        val fragment = (activity.findViewById<QMUIViewPager>(R.id.qvp_sign).adapter as FragmentAdapter?)?.getItem(page)
        return fragment?.view?.findViewById<FrameLayout>(R.id.fl_sign)?.getChildAt(0) as CustomDoodleView?
    }

    /**
     * The field is looked up on DoodleView itself, so this reaches its private fields (mItems,
     * mBitmap) on a CustomDoodleView; the cast is unchecked, so asking for the wrong T fails only
     * where the value is used.
     */
    private fun <T> field(owner: Any, name: String): T = DoodleView::class.java.getDeclaredField(name).apply { isAccessible = true }.get(owner) as T

    /**
     * Renders the view into a fresh bitmap; the view must be laid out, since Bitmap.createBitmap
     * rejects a zero width.
     */
    private fun shownColor(view: View): Int {
        val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
        view.draw(Canvas(bitmap))
        // Only the centre pixel is read, which shows the page colour while nothing is drawn over
        // the middle.
        return bitmap.getPixel(view.width / 2, view.height / 2)
    }

    /** After the app's 200 ms double-click guards. */
    private fun click(view: View) {
        Thread.sleep(210)
        view.performClick()
        // Runs every main-looper task now due, so the click's dialog or started activity is in
        // place before the next line.
        shadowOf(Looper.getMainLooper()).idle()
    }

    private fun click(activity: Activity, id: Int) = click(activity.findViewById<View>(id))

    /**
     * Always reads the most recently shown dialog, so calls must come after the dialog they target
     * has opened.
     */
    private fun dialogView(id: Int): View = ShadowDialog.getLatestDialog().findViewById(id)

    /** Taps a row, or one of its child views, after the 200 ms fast-click guards. */
    private fun tap(list: RecyclerView, position: Int, child: Int = 0) {
        Thread.sleep(210)
        // Holds only for rows already laid out: the !! throws if position has no view holder yet.
        val row = list.findViewHolderForAdapterPosition(position)!!.itemView
        (if (child == 0) row else row.findViewById(child)).performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    /**
     * Searches the latest dialog's view tree depth-first for a TextView whose text equals text
     * exactly.
     */
    private fun tipShown(text: String): Boolean {
        fun has(view: View): Boolean = view is TextView && view.text.toString() == text ||
            view is ViewGroup && (0 until view.childCount).any { has(view.getChildAt(it)) }
        return has(ShadowDialog.getLatestDialog().window!!.decorView)
    }

    private fun index(activity: Activity) = activity.findViewById<TextView>(R.id.tv_index).text.toString()

    private fun enabled(activity: Activity, id: Int) = activity.findViewById<View>(id).isEnabled

    /**
     * Sends one gesture sharing a down time, events 20 ms apart: the first point is DOWN, the last
     * UP, the rest MOVE. Two equal points make a tap; a single point sends only DOWN.
     */
    private fun touch(view: View, points: List<PointF>) {
        val time = SystemClock.uptimeMillis()
        points.forEachIndexed { i, p ->
            val action = if (i == 0) MotionEvent.ACTION_DOWN else if (i == points.size - 1) MotionEvent.ACTION_UP else MotionEvent.ACTION_MOVE
            view.dispatchTouchEvent(MotionEvent.obtain(time, time + i * 20L, action, p.x, p.y, 0))
        }
    }

    @Test
    fun opensImagePagesAndTurnsThem() {
        // Without a "model" extra the activity is expected to finish during setup.
        assertTrue("no model: the screen closes", Robolectric.buildActivity(SignActivity::class.java).setup().get().isFinishing)
        // The PDF's filePath names a cache file that was never written, which the test expects to
        // end in the load-failure tip.
        val missing = FileModel().apply { type = "pdf"; fileId = "$userId/file/x.pdf"; filePath = File(app.cacheDir, "x.pdf").path; fileName = "x.pdf" }
        Robolectric.buildActivity(SignActivity::class.java, Intent(app, SignActivity::class.java).putExtra("model", missing)).setup()
        until("a PDF gone from its folder fails to load") { tipShown("加载失败") }
        // Three single-colour pages in red, green and blue; joining their keys with commas forms
        // one multi-page image file id.
        val keys = listOf(Color.RED, Color.GREEN, Color.BLUE).mapIndexed { i, color -> put("$userId/file/p$i.jpg", png(color)) }
        val activity = open("image", keys.joinToString(","))
        assertEquals("1/3", index(activity))
        // On page 1 of 3 the previous button is expected disabled.
        assertFalse(enabled(activity, R.id.qib_pre))
        assertEquals(Color.RED, shownColor(doodle(activity, 0)!!))
        click(activity, R.id.qib_next)
        assertEquals("2/3", index(activity))
        // The second page's fragment is laid out only after the pager moves, so its doodle may be
        // missing or zero-wide at first.
        until("page 2") { doodle(activity, 1)?.width ?: 0 > 0 }
        assertEquals(Color.GREEN, shownColor(doodle(activity, 1)!!))
        click(activity, R.id.qib_next)
        assertEquals("3/3", index(activity))
        assertFalse(enabled(activity, R.id.qib_next))
        click(activity, R.id.qib_pre)
        assertEquals("2/3", index(activity))
        assertTrue(enabled(activity, R.id.qib_pre) && enabled(activity, R.id.qib_next))
    }

    @Test
    fun addsSignaturesStampAndDateMovesAndCancels() {
        // A black library signature, so the dialog's list has one record after its first row.
        addRecord(put("$userId/sign/1s.png", png(Color.BLACK)), "sign", "s.png")
        val activity = open("image", put("$userId/file/one.jpg", png(Color.WHITE)))
        val doodle = doodle(activity, 0)!!
        // Opens the signature menu, picks the library, waits for two rows and taps row 1, the
        // record; row 0 is the add tile, as the dialog test in libraryTabLoadsTheNextPage counts
        // it.
        fun fromLibrary() {
            click(activity, R.id.qib_sign)
            click(dialogView(R.id.iv_library))
            val list = dialogView(R.id.recycler_lib) as RecyclerView
            until("library") { list.childCount == 2 }
            tap(list, 1)
        }
        fromLibrary()
        until("library signature") { doodle.itemCount == 1 }
        fromLibrary() // the free use is spent: the VIP gate, no second signature
        // Two seconds of looper time let any late item load finish, so the count check below
        // cannot pass just by being early.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        assertEquals(1, doodle.itemCount)
        assertTrue(ShadowDialog.getLatestDialog() is VipDialog)

        click(activity, R.id.qib_sign)
        // Writing a signature starts SignatureWriteActivity for a result with flag 1; the result
        // is faked with a cache PNG path.
        click(dialogView(R.id.iv_write))
        val write = shadowOf(activity).nextStartedActivityForResult
        assertEquals(SignatureWriteActivity::class.java.name, write.intent.component!!.className)
        assertEquals(1, write.intent.getIntExtra("flag", 0))
        val written = File(app.cacheDir, "w.png").apply { writeBytes(png(Color.BLUE)) }
        // The result carries the written file's path and flag 1 back, which the test expects to
        // add a second doodle item.
        shadowOf(activity).receiveResult(write.intent, Activity.RESULT_OK, Intent().putExtra("path", written.path).putExtra("flag", 1))
        until("written signature") { doodle.itemCount == 2 }
        click(activity, R.id.qib_sign)
        // Cancel is expected to remove every item, the library signature included.
        click(dialogView(R.id.iv_cancel))
        assertEquals(0, doodle.itemCount)

        click(activity, R.id.qib_stamp)
        click(dialogView(R.id.tv_album))
        val picker = shadowOf(activity).nextStartedActivityForResult
        assertEquals(MediaPickerActivity::class.java.name, picker.intent.component!!.className)
        // Fakes the media picker's answer with one MediaModel for the blue PNG written above.
        shadowOf(activity).receiveResult(picker.intent, Activity.RESULT_OK,
            Intent().putParcelableArrayListExtra(MediaPickerActivity.EXTRA_DATA, arrayListOf(MediaModel("w.png", written.path, written.length(), 0))))
        until("album stamp") { doodle.itemCount == 1 }

        click(activity, R.id.qib_date)
        click(dialogView(R.id.ll_date_ymd_))
        val date = field<List<*>>(doodle, "mItems").last() as DoodleText // dragged 50 view pixels right, it follows
        val scale = doodle.allScale
        // Maps the date's bitmap centre to view pixels: the 600 by 900 page is scaled by allScale
        // and centred, so with a 1080-wide view and scale 1.2 the left margin is (1080 - 720) / 2
        // = 180 and bitmap x 100 lands at 300.
        val x = (doodle.width - 600 * scale) / 2 + date.bounds.centerX() * scale
        val y = (doodle.height - 900 * scale) / 2 + date.bounds.centerY() * scale
        val start = date.location.x
        // Starts on the date's centre and ends 50 view pixels right; the repeated last point is
        // the UP.
        touch(doodle, listOf(PointF(x, y), PointF(x + 25, y), PointF(x + 50, y), PointF(x + 50, y)))
        // A 50-pixel drag moves the location by 50 / allScale bitmap units, 41.7 at scale 1.2,
        // within one unit.
        assertEquals(start + 50 / scale, date.location.x, 1f)

        // a second finger spread from 340 to 510 pixels away scales it by half again, about its centre
        val size = date.size
        // Centre x is kept to check that the pinch scales about the middle rather than an edge.
        val centre = date.bounds.centerX()
        // Two finger pointers with ids 0 and 1, shared by every event of the pinch.
        val fingers = Array(2) { MotionEvent.PointerProperties().apply { id = it; toolType = MotionEvent.TOOL_TYPE_FINGER } }
        // Shifting 1 by ACTION_POINTER_INDEX_SHIFT encodes pointer index 1, so the POINTER_DOWN
        // and POINTER_UP below refer to the second finger.
        val second = 1 shl MotionEvent.ACTION_POINTER_INDEX_SHIFT
        val time = SystemClock.uptimeMillis()
        // Each pair is an action and the second finger's offset below the first, which stays at (x
        // + 50, y) where the drag left the date; an offset of 0 sends only the first finger.
        listOf(MotionEvent.ACTION_DOWN to 0f, MotionEvent.ACTION_POINTER_DOWN + second to 300f, MotionEvent.ACTION_MOVE to 340f,
            MotionEvent.ACTION_MOVE to 510f, MotionEvent.ACTION_POINTER_UP + second to 510f, MotionEvent.ACTION_UP to 0f).forEachIndexed { i, (action, spread) ->
            val coords = listOf(0f, spread).take(if (spread == 0f) 1 else 2).map { MotionEvent.PointerCoords().apply { this.x = x + 50; this.y = y + it } }
            // Builds each event with pointer count, properties and coordinates, 20 ms apart from
            // one down time.
            doodle.dispatchTouchEvent(MotionEvent.obtain(time, time + i * 20L, action, coords.size, fingers, coords.toTypedArray(), 0, 0, 1f, 1f, 0, 0, 0, 0))
        }
        // The spread grows from 340 to 510, so the size is expected to grow by 510 / 340 = 1.5.
        assertEquals(size * 1.5f, date.size, 0.01f)
        assertEquals(centre, date.bounds.centerX(), 1f)

        touch(doodle, listOf(PointF(2f, 2f), PointF(2f, 2f))) // a tap off the items deselects the date
        // With nothing selected, removal leaves the stamp and the date, so two items remain.
        doodle.removeSelectableItem()
        assertEquals(2, doodle.itemCount)
    }

    @Test
    fun renamesSavesOnlyChangesAndAsksBeforeLeaving() {
        val activity = open("image", put("$userId/file/r.jpg", png(Color.WHITE)))
        // Saving an untouched file is expected to show the no-changes tip and not finish.
        click(activity, R.id.top_bar_right_text)
        assertTrue(tipShown("未修改，无需保存"))

        // Renaming goes through the dialog's EditText and positive button; the title, the stored
        // record and one FileEvent are then checked.
        click(activity, R.id.qib_rename)
        (dialogView(R.id.et_content) as EditText).setText("新合同")
        click(dialogView(R.id.tv_positive))
        until("rename") { activity.findViewById<TextView>(R.id.tv_title).text == "新合同" }
        assertEquals("新合同", records().single().get("fileName").asString)
        // The rename is expected to post a single FileEvent whose type lists the image, word, scan
        // and pdf kinds.
        assertEquals("image,word,scan,pdf", events.single().type)

        // Back after the rename is expected to show the exit reminder and keep the activity open
        // until its positive button is pressed.
        activity.onBackPressed()
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(tipShown("退出提醒"))
        assertFalse(activity.isFinishing)
        click(dialogView(R.id.tv_positive))
        assertTrue(activity.isFinishing)
    }

    @Test
    fun savesChangedImagePagesUnderNewKeys() {
        // Three pages whose keys must survive or be replaced one by one after the save.
        val keys = listOf(Color.RED, Color.GREEN, Color.BLUE).mapIndexed { i, color -> put("$userId/file/s$i.jpg", png(color)) }
        val activity = open("image", keys.joinToString(","))
        click(activity, R.id.qib_next)
        until("page 2") { doodle(activity, 1)?.width ?: 0 > 0 }
        // Only page 2 gets a numeric date, so only its image should be written anew.
        click(activity, R.id.qib_date)
        click(dialogView(R.id.ll_date_num))
        click(activity, R.id.top_bar_right_text)
        until("saved") { activity.isFinishing }
        // A save is expected to finish the screen with RESULT_OK.
        assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode)
        val saved = records().single()
        val ids = saved.get("fileId").asString.split(",")
        // Unchanged pages keep their keys; the changed page gets a new key built from digits,
        // "(1)_" and the file name, and its old object is deleted.
        assertEquals(listOf(keys[0], keys[2]), listOf(ids[0], ids[2]))
        assertTrue(ids[1], ids[1].matches(Regex("$userId/file/\\d+\\(1\\)_合同.jpg")))
        assertFalse(exists(keys[1]))
        // The record's size is the byte sum of the three stored pages; red and blue are re-encoded
        // here, which gives the uploaded sizes because equal PNG input encodes the same, and the
        // new page's size is read back. The 1L makes the sum a Long.
        assertEquals(png(Color.RED).size * 1L + png(Color.BLUE).size + URL(OssRequest.getInstance().getFileUrl(ids[1])).readBytes().size, saved.get("size").asLong)
        assertEquals("image,word,scan,pdf", events.single().type)
    }

    @Test
    fun previewsWithWatermarkAndSavesWordCover() {
        // A Word file shows its cover image as its only page, so the page is expected white.
        val cover = put("$userId/file/c.jpg", png(Color.WHITE))
        val activity = open("word", "$userId/file/b.docx", cover)
        assertEquals("1/1", index(activity))
        assertEquals(Color.WHITE, shownColor(doodle(activity, 0)!!))
        click(activity, R.id.qib_date)
        click(dialogView(R.id.ll_date_ymd))
        // Preview is started for a result; it is then rebuilt from the captured intent, since
        // Robolectric does not launch it.
        click(activity, R.id.qib_preview)
        until("preview") { shadowOf(activity).peekNextStartedActivityForResult() != null }
        val started = shadowOf(activity).nextStartedActivityForResult
        val preview = Robolectric.buildActivity(SignPreviewActivity::class.java, started.intent).setup().get()
        // Reads the drawable of the first photo_view found inside the preview pager, null until
        // its image has loaded.
        val photo = { preview.findViewById<QMUIViewPager>(R.id.qvp_sign_preview).findViewById<ImageView>(R.id.photo_view)?.drawable as? BitmapDrawable }
        until("preview page") { photo() != null }
        // Every other column of the top sixth is scanned for a red channel below 240, which the
        // white page itself never has.
        val shown = photo()!!.bitmap
        // the date sits mid-page; the top rows of the white page show only the watermark's grey
        assertTrue("watermark", (0 until shown.width step 2).any { x -> (0 until shown.height / 6).any { Color.red(shown.getPixel(x, it)) < 240 } })

        // Saving in the preview finishes it; the RESULT_OK fed back to SignActivity is then
        // expected to finish that screen too.
        click(preview, R.id.top_bar_right_text)
        until("saved") { preview.isFinishing }
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, null)
        assertTrue(activity.isFinishing)
        val newCover = records().single().get("coverFileId").asString
        // The new cover key is built from digits, "cover_" and the file name; the old cover is
        // deleted afterwards, so that check polls.
        assertTrue(newCover, newCover.matches(Regex("$userId/file/\\d+cover_合同.jpg")))
        assertTrue(exists(newCover))
        until("old cover deleted") { !exists(cover) }
    }

    @Test
    fun writesSignatureIntoLibrary() {
        // SignatureWriteActivity opened bare: completing with an empty pad shows a tip and a
        // cleared pad reports isEmpty.
        val activity = Robolectric.buildActivity(SignatureWriteActivity::class.java).setup().get()
        val pad = activity.findViewById<PaintView>(R.id.paint_view)
        // A horizontal stroke across the middle of the pad from 20% to 80% of its width.
        val line = listOf(0.2f, 0.4f, 0.6f, 0.8f).map { PointF(it * pad.width, pad.height / 2f) }
        click(activity, R.id.qtv_complete)
        assertTrue(tipShown("您还没有签名"))
        touch(pad, line)
        click(activity, R.id.qtv_clear)
        assertTrue(pad.isEmpty)

        val size = activity.findViewById<SeekBar>(R.id.sb_size)
        size.progress = 10
        // Setting progress in code does not call onStopTrackingTouch, so the listener is called
        // directly to apply the new size.
        shadowOf(size).onSeekBarChangeListener.onStopTrackingTouch(size)
        // Row 1 of the colour list picks the palette's second colour, checked below as #2F6FF6.
        tap(activity.findViewById(R.id.recycler_color), 1)
        touch(pad, line)
        click(activity, R.id.qtv_complete)
        until("uploaded") { activity.isFinishing }
        val result = shadowOf(activity).resultIntent
        // The result intent is expected to carry flag -1 and type "sign".
        assertEquals(-1 to "sign", result.getIntExtra("flag", 0) to result.getStringExtra("type"))
        val fileId = records("sign").single().get("fileId").asString
        // The uploaded signature's key is built from the user's sign folder, digits, more
        // characters and .png.
        assertTrue(fileId.matches(Regex("$userId/sign/\\d+.+\\.png")))
        val png = picture(fileId)
        // width 10 + 5, in the palette's second colour
        assertEquals(15.0, (0 until png.height).count { png.getPixel(png.width / 2, it) == Color.parseColor("#2F6FF6") }.toDouble(), 2.0)
    }

    @Test
    fun makesStampAndUploadsIt() {
        // MakeStampActivity: colour, frame width and top text are set, letter spacing is checked,
        // then a failing and a working save follow.
        val activity = Robolectric.buildActivity(MakeStampActivity::class.java).setup().get()
        val stamp = activity.findViewById<StampView>(R.id.stamp_view)
        // Opens the colour dialog and taps row 1 of rv_common, the colour later checked as
        // blue-heavy and red-free.
        click(activity, R.id.iv_color)
        tap(dialogView(R.id.rv_common) as RecyclerView, 1)
        activity.findViewById<SeekBar>(R.id.sb_frame_width).progress = 12
        // The second child of the first group in ctl_stamp_op is expected to open the title panel
        // cl_title.
        click(((activity.findViewById<ViewGroup>(R.id.ctl_stamp_op)).getChildAt(0) as ViewGroup).getChildAt(1))
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.cl_title).visibility)
        activity.findViewById<EditText>(R.id.et_content).setText("测试科技有限公司")
        assertEquals("测试科技有限公司", stamp.textTop)
        // a 6 px letter span spreads the top line a little, every character still drawn
        fun ink() = Bitmap.createBitmap(stamp.width, stamp.height, Bitmap.Config.ARGB_8888).also { stamp.draw(Canvas(it)) }
            .let { b -> (0 until b.width).sumOf { x -> (0 until b.height).count { Color.alpha(b.getPixel(x, it)) > 128 && Color.red(b.getPixel(x, it)) < 128 } } }
        // ink counts pixels with alpha above 128 and red below 128 across the whole stamp, a
        // measure of drawn strokes in the chosen colour.
        val tight = ink()
        val span = activity.findViewById<SeekBar>(R.id.sb_span)
        // The seek bar's listener is called directly with fromUser true, as a drag would.
        shadowOf(span).onSeekBarChangeListener.onProgressChanged(span, 6, true)
        assertEquals(6, stamp.textSpanTop)
        // Wider spacing must not drop characters: the stroke count may differ by at most 1%.
        assertEquals(tight.toDouble(), ink().toDouble(), tight * 0.01)

        // A name with a slash names a folder that is not there: the save fails and nothing is scanned.
        click(activity, R.id.top_bar_right_text)
        (dialogView(R.id.et_content) as EditText).setText("公司/公章")
        // A name with a slash is expected to end in the save-failure tip, and the media scanner
        // must not have recorded any path ending in that name.
        click(dialogView(R.id.tv_positive))
        until("save failed") { tipShown("保存签章失败") }
        assertEquals(emptyList<String>(), ShadowMediaScannerConnection.getSavedPaths().filter { it.endsWith("公章.png") })

        click(activity, R.id.top_bar_right_text)
        (dialogView(R.id.et_content) as EditText).setText("公章")
        click(dialogView(R.id.tv_positive))
        // A plain name saves, uploads and finishes the screen.
        until("uploaded") { activity.isFinishing }
        val result = shadowOf(activity).resultIntent
        // The stamp result is expected to carry flag 2 and type "stamp".
        assertEquals(2 to "stamp", result.getIntExtra("flag", 0) to result.getStringExtra("type"))
        val record = records("stamp").single()
        assertEquals("公章.png", record.get("fileName").asString)
        assertTrue(record.get("fileId").asString.matches(Regex("$userId/stamp/\\d+公章.png")))
        val png = picture(record.get("fileId").asString)
        // Samples every third row and keeps pixels with alpha above 200; at least one must be
        // blue-heavy and none red-heavy.
        val pixels = (0 until png.width).flatMap { x -> (0 until png.height step 3).map { png.getPixel(x, it) } }.filter { Color.alpha(it) > 200 }
        assertTrue(pixels.any { Color.blue(it) > 200 && Color.red(it) < 100 })
        assertFalse(pixels.any { Color.red(it) > 200 && Color.blue(it) < 100 })
    }

    @Test
    fun libraryTabListsAddsRenamesSharesAndDeletes() {
        // The one real upload: a 60 by 30 signature; the four older records point at keys with no
        // stored object.
        val key = put("$userId/sign/1签名.png", png(Color.BLACK, 60, 30))
        for (i in 1..4) addRecord("$userId/sign/old$i.png", "sign", "旧$i")
        addRecord(key, "sign", "签名")
        val host = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        host.supportFragmentManager.beginTransaction().add(android.R.id.content, SignLibraryFragment()).commitNow()
        fun lists(v: View): List<RecyclerView> = if (v is RecyclerView) listOf(v) else (v as? ViewGroup)?.let { g -> (0 until g.childCount).flatMap { lists(g.getChildAt(it)) } } ?: emptyList()
        // Waits for both tabs' lists, the first holding six entries: the add tile and five
        // signature records.
        until("lists") { lists(host.window.decorView).size == 2 && lists(host.window.decorView)[0].adapter!!.itemCount == 6 }
        val (signs, stamps) = lists(host.window.decorView)

        tap(signs, 0) // six items: the add tile asks for VIP
        assertTrue(ShadowDialog.getLatestDialog() is VipDialog)
        assertNull(shadowOf(host).peekNextStartedActivityForResult())

        // Row 1's more button opens the item menu; after the rename the first record from the stub
        // carries the new name.
        tap(signs, 1, R.id.iv_more)
        click(dialogView(R.id.iv_rename))
        (dialogView(R.id.et_content) as EditText).setText("我的签名")
        click(dialogView(R.id.tv_positive))
        until("renamed") { records("sign").first().get("fileName").asString == "我的签名" }

        // Sharing is expected to need write access to shared storage, so the permission is granted
        // first.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        // as on a device, the public Download folder lies in the external storage root (Robolectric keeps them apart)
        ShadowEnvironment.setExternalStorageDirectory(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).parentFile!!.toPath())
        tap(signs, 1, R.id.iv_more)
        click(dialogView(R.id.iv_share))
        until("shared") { shadowOf(host).peekNextStartedActivity() != null }
        // Accepts either a chooser wrapping the send intent in EXTRA_INTENT or the send intent
        // itself.
        val share = shadowOf(host).nextStartedActivity.let { it.getParcelableExtra(Intent.EXTRA_INTENT) ?: it }
        assertEquals(Intent.ACTION_SEND, share.action)
        // The stream is offered through the app's FileProvider authority rather than a file path.
        assertTrue(share.getParcelableExtra<Uri>(Intent.EXTRA_STREAM).toString().startsWith("content://com.rendarix.mone.fileprovider/"))

        tap(signs, 1, R.id.iv_more)
        // Delete asks for confirmation; after it the list shrinks to five and no sign record keeps
        // the uploaded key, so row 1 was that key.
        click(dialogView(R.id.iv_delete))
        click(dialogView(R.id.tv_positive))
        until("deleted") { signs.adapter!!.itemCount == 5 }
        assertTrue(records("sign").none { it.get("fileId").asString == key })
        tap(signs, 0) // five items: a signature is written
        assertEquals(SignatureWriteActivity::class.java.name, shadowOf(host).nextStartedActivityForResult.intent.component!!.className)

        // the empty stamp tab adds from the album or the maker
        tap(stamps, 0)
        // The stamp tab's tile offers the album and the maker; the album path is fed a 50 by 50
        // red PNG through a faked picker result.
        click(dialogView(R.id.tv_album))
        val picker = shadowOf(host).nextStartedActivityForResult
        val file = File(app.cacheDir, "章.png").apply { writeBytes(png(Color.RED, 50, 50)) }
        shadowOf(host).receiveResult(picker.intent, Activity.RESULT_OK,
            Intent().putParcelableArrayListExtra(MediaPickerActivity.EXTRA_DATA, arrayListOf(MediaModel("章.png", file.path, file.length(), 0))))
        // Two entries: the add tile and the new stamp record.
        until("stamp added") { stamps.adapter!!.itemCount == 2 }
        assertEquals("章.png", records("stamp").single().get("fileName").asString)
        tap(stamps, 0)
        click(dialogView(R.id.tv_make))
        assertEquals(MakeStampActivity::class.java.name, shadowOf(host).nextStartedActivityForResult.intent.component!!.className)
    }

    @Test
    fun libraryTabLoadsTheNextPageAtTheEnd() {
        // 61 stamp records: two full pages of 30 and one page holding the last record.
        for (i in 1..61) addRecord("$userId/stamp/$i.png", "stamp", "章$i")
        val host = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        host.supportFragmentManager.beginTransaction().add(android.R.id.content, SignLibraryItemFragment.load("stamp")).commitNow()
        val list = host.findViewById<RecyclerView>(R.id.recycler_sign_library)
        val adapter = list.adapter as SignLibraryAdapter
        until("first page") { adapter.data.size == 31 } // the add tile and 30 records
        // A further second of looper time without scrolling must not load a second page.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        assertEquals(31, adapter.data.size)
        // failAt 61 is the tile plus 60 records, so the third page's first request fails; total 62
        // is the tile plus all 61 records.
        loadsOnRetryingAFailedPage(list, 61, 62)

        // The dialog pages by 10, so failAt 21 is the tile plus two pages and the fourth request
        // is the one that fails.
        val dialog = SignLibrarayDialog(host, "stamp") {}.apply { show() }.findViewById<RecyclerView>(R.id.recycler_lib)
        until("dialog's first page") { (dialog.adapter as DialogSignAdapter).data.size == 11 } // the add tile and 10 records
        loadsOnRetryingAFailedPage(dialog, 21, 62)
    }

    /** Loads on from the list's end; the request after the page that makes [failAt] items fails once, and its retry asks for the same page. */
    private fun loadsOnRetryingAFailedPage(list: RecyclerView, failAt: Int, total: Int) {
        // Both lists' adapters are taken as BaseQuickAdapter, whose data holds the tile and the
        // loaded records.
        val adapter = list.adapter as com.chad.library.adapter.base.BaseQuickAdapter<*, *>
        adapter.registerAdapterDataObserver(object : RecyclerView.AdapterDataObserver() {
            // When an insert brings the data to exactly failAt entries, the next request is made
            // to meet a closed connection.
            override fun onItemRangeInserted(positionStart: Int, itemCount: Int) { if (adapter.data.size == failAt) failOnce() }
        })
        // Each poll scrolls to the last entry so the adapter's load-more runs again after the
        // failure.
        until("all pages") { list.scrollToPosition(adapter.itemCount - 1); adapter.data.size >= total }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        // Size and distinct fileIds must both equal total: a skipped page lowers the size, and a
        // page loaded twice lowers the distinct count.
        assertEquals(total to total, adapter.data.size to adapter.data.map { (it as FileModel).fileId }.toSet().size)
    }

    /**
     * Strict red: red above 200, green and blue below 60, so grey guide lines and page colours do
     * not match.
     */
    private fun isRed(pixel: Int) = Color.red(pixel) > 200 && Color.green(pixel) < 60 && Color.blue(pixel) < 60

    /**
     * Opens PagingSealActivity for the start..end page range and returns it with the first
     * CustomDoodleView under sign_fr that has been laid out.
     */
    private fun openSeal(model: FileModel, start: Int, end: Int): Pair<PagingSealActivity, CustomDoodleView> {
        val intent = PagingSealActivity.showIntent(app, model, start, end)
        val activity = Robolectric.buildActivity(PagingSealActivity::class.java, intent).setup().get()
        var doodle: CustomDoodleView? = null
        until("pages") {
            // Depth-first search that returns the first CustomDoodleView found anywhere under v.
            fun find(v: View): CustomDoodleView? = v as? CustomDoodleView ?: (v as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { find(g.getChildAt(it)) } }
            doodle = find(activity.findViewById(R.id.sign_fr))
            doodle?.width ?: 0 > 0
        }
        return activity to doodle!!
    }

    /**
     * Four 600 by 800 pages in the colours of colors under keys p0 to p3; calling it again
     * rewrites the same keys.
     */
    private fun imageFile(): FileModel {
        val keys = colors.mapIndexed { i, color -> put("$userId/file/p$i.jpg", png(color, 600, 800)) }
        api("api/bsCloudFile/addCloudFile", "userId" to userId, "fileId" to keys.joinToString(","), "fileName" to "四页", "type" to "image")
        return FileModel().apply { type = "image"; fileId = keys.joinToString(","); fileName = "四页"; status = "1" }
    }

    /**
     * Adds a Word record, then registers three page images for it with saveImageSign.
     */
    private fun wordFile(): FileModel {
        val fileId = "$userId/file/w.docx"
        api("api/bsCloudFile/addCloudFile", "userId" to userId, "fileId" to fileId, "fileName" to "合同.docx", "type" to "word")
        // Takes the id of the first record the list returns, which becomes wordToImageId and the
        // model's id.
        val record = api("api/bsCloudFile/getUserFileList", "userId" to userId).getAsJsonObject("data").getAsJsonArray("records")[0].asJsonObject
        // Each page has a 1-based pageIdx, a slide id and the stored image URL with its query
        // string cut off.
        val pages = colors.take(3).mapIndexed { i, color ->
            mapOf("pageIdx" to "${i + 1}", "size" to 1, "slideId" to "s$i", "url" to OssRequest.getInstance().getFileUrl(put("$userId/file/w$i.jpg", png(color, 600, 800))).substringBefore("?"))
        }
        api("weboffice/saveImageSign", "wordToImageId" to record.get("id").asLong, "fileId" to fileId, "images" to Gson().toJson(pages))
        return FileModel().apply { type = "word"; this.fileId = fileId; fileName = "合同.docx"; id = record.get("id").asLong }
    }

    /** Adds a picture from the album as a stamp; returns the new item. */
    private fun fromAlbum(activity: PagingSealActivity, doodle: CustomDoodleView, file: File): IDoodleSelectableItem {
        // The item count before the pick is what the wait below compares against.
        val count = doodle.itemCount
        click(activity.findViewById(R.id.qib_sign))
        click(dialogView(R.id.tv_album))
        val picker = shadowOf(activity).nextStartedActivityForResult
        // Fakes the picker's answer with one MediaModel for file.
        shadowOf(activity).receiveResult(picker.intent, Activity.RESULT_OK,
            Intent().putParcelableArrayListExtra(MediaPickerActivity.EXTRA_DATA, arrayListOf(MediaModel(file.name, file.path, file.length(), 0))))
        until("stamp") { doodle.itemCount == count + 1 }
        // The newest doodle item is the last one in DoodleView's mItems.
        return field<List<*>>(doodle, "mItems").last() as IDoodleSelectableItem
    }

    /** Adds a red stamp from the album, then drags its centre onto bitmap x. */
    private fun stampAt(activity: PagingSealActivity, doodle: CustomDoodleView, x: Float) {
        // A 200 by 200 red stamp, large enough to span the strip cuts near bitmap x 600 to 676.
        val stamp = fromAlbum(activity, doodle, File(app.cacheDir, "red.png").apply { writeBytes(png(Color.RED, 200, 200)) })
        val scale = doodle.allScale
        val background = field<Bitmap>(doodle, "mBitmap")
        // Maps the stamp centre to view pixels with the page bitmap's size and allScale, as the
        // date drag does for 600 by 900.
        val fromX = (doodle.width - background.width * scale) / 2 + stamp.bounds.centerX() * scale
        val fromY = (doodle.height - background.height * scale) / 2 + stamp.bounds.centerY() * scale
        // The horizontal drag in view pixels: centre 100 to target 638 at scale 0.5 gives (638 -
        // 100) * 0.5 = 269.
        val dx = (x - stamp.bounds.centerX()) * scale
        val time = SystemClock.uptimeMillis()
        // Moves halfway, then all the way along x while y stays fixed, then lifts.
        val steps = listOf(MotionEvent.ACTION_DOWN to 0f, MotionEvent.ACTION_MOVE to 0.5f, MotionEvent.ACTION_MOVE to 1f, MotionEvent.ACTION_UP to 1f)
        steps.forEachIndexed { i, (action, part) ->
            doodle.dispatchTouchEvent(MotionEvent.obtain(time, time + i * 20L, action, fromX + dx * part, fromY, 0))
        }
    }

    @Test
    fun albumStampIsLimitedToTheScreenWidthOfEachOrientation() {
        // The gate is lifted both on the stub server and in the locally saved user, so album
        // stamps can be added repeatedly.
        stub.server.grantVip(username)
        UserManager.getInstance().saveUser(UserManager.getInstance().user.apply { isVip = 1 })
        // A 1000 by 500 picture, wider than the screen in either orientation, so its stamp bitmap
        // must be narrowed.
        val file = File(app.cacheDir, "wide.png").apply { writeBytes(png(Color.RED, 1000, 500)) }
        for (orientation in listOf("port", "land")) {
            // Adds an orientation qualifier, so the activity opened next gets that orientation's
            // screen size.
            RuntimeEnvironment.setQualifiers("+$orientation")
            val (activity, doodle) = openSeal(imageFile(), 1, 3)
            val stamp = fromAlbum(activity, doodle, file)
            // The stamp's bitmap is read from DoodleBitmap's private mBitmap.
            val bitmap = DoodleBitmap::class.java.getDeclaredField("mBitmap").apply { isAccessible = true }.get(stamp) as Bitmap
            // Expects the stamp bitmap's width to equal the screen width reported for that
            // orientation.
            assertEquals(orientation, QMUIDisplayHelper.getScreenWidth(activity), bitmap.width)
        }
    }

    @Test
    fun pickerChecksTheRange() {
        // The picker is shown over a plain host for a file of 5 pages.
        val host = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        var range: Pair<Int, Int>? = null
        PagingSelectView(host, 5).addOnCallBackListener(object : PagingSelectView.OnCallBackListener {
            override fun back(start: Int, end: Int) { range = start to end }
        }).show()
        val start = dialogView(R.id.start_ed) as EditText
        val end = dialogView(R.id.end_ed) as EditText
        assertEquals("1" to "5", start.text.toString() to end.text.toString())
        // Each pair breaks one rule: an empty start, equal ends, an end before the start, a zero,
        // a two-page span and an end past page 5.
        for ((input, tip) in listOf(("" to "5") to "起始页或结束页不能为空", ("2" to "2") to "起始页不能等于结束页",
            ("3" to "2") to "结束页不能小于起始页", ("0" to "3") to "页码不能为0", ("1" to "2") to "不能小于三页", ("2" to "6") to "页码超出范围")) {
            start.setText(input.first)
            end.setText(input.second)
            click(dialogView(R.id.to_action))
            assertEquals(input.toString(), tip, ShadowToast.getTextOfLatestToast())
            // No rejected input may reach the callback.
            assertNull(range)
        }
        start.setText("2")
        end.setText("4")
        click(dialogView(R.id.to_action))
        // Pages 2 to 4 as typed come back as 1 to 3, counted from zero, and the dialog closes.
        assertEquals(1 to 3, range)
        assertTrue(!ShadowDialog.getLatestDialog().isShowing)
    }

    @Test
    fun opensPagesWithTheSealStrip() {
        for (model in listOf(imageFile(), wordFile())) {
            // Range 0..2 is three pages, for both the image file and the Word file.
            val (_, doodle) = openSeal(model, 0, 2)
            val page = field<Bitmap>(doodle, "mBitmap")
            // 40/210 of 600 is 114.3, two thirds of it widen the page: the cuts at 600, 638.1 and the edge
            assertEquals(676, page.width)
            assertEquals(colors[0], page.getPixel(300, 400))
            // The grey line at the page edge has equal red and blue and is not white.
            assertTrue("guide line", page.getPixel(600, 10).let { it != Color.WHITE && Color.red(it) == Color.blue(it) })
            // x 620 lies in the strip between cuts and stays white.
            assertEquals(Color.WHITE, page.getPixel(620, 10))
            // Somewhere in the strip the dashed circle is red on row 343 or 456, about 57 above
            // and below the page centre at 400, half of 114.3.
            assertTrue("dashed circle", (600 until 676).any { isRed(page.getPixel(it, 400 - 57)) || isRed(page.getPixel(it, 400 + 56)) })
        }
        // two pages: one band, half of 114.3
        assertEquals(657, field<Bitmap>(openSeal(imageFile(), 0, 1).second, "mBitmap").width)
    }

    @Test
    fun addsStampsFromLibraryAndAlbumBehindTheGate() {
        // One stored red stamp in the library, listed as row 1 after the add tile.
        val stampKey = put("$userId/stamp/1章.png", png(Color.RED, 100, 100))
        api("api/bsCloudFile/addCloudFile", "userId" to userId, "fileId" to stampKey, "fileName" to "章.png", "type" to "stamp")
        val (activity, doodle) = openSeal(imageFile(), 1, 3)
        fun fromLibrary() {
            click(activity.findViewById(R.id.qib_sign))
            click(dialogView(R.id.tv_library))
            val list = dialogView(R.id.recycler_lib) as RecyclerView
            // The dialog list is ready when it shows the tile and the one stamp.
            until("library") { list.childCount == 2 }
            tap(list, 1)
        }
        fromLibrary()
        until("library stamp") { doodle.itemCount == 1 }
        // The second library pick is expected to be blocked, so the count stays 1 after two
        // seconds.
        fromLibrary()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        assertEquals(1, doodle.itemCount)

        // The first album pick still works, giving a second item; the second album pick starts no
        // picker.
        stampAt(activity, doodle, 300f)
        assertEquals(2, doodle.itemCount)
        click(activity.findViewById(R.id.qib_sign))
        click(dialogView(R.id.tv_album))
        assertNull(shadowOf(activity).nextStartedActivityForResult)
    }

    @Test
    fun savesImageAndWordPagesWithTheirSlices() {
        val model = imageFile()
        val (activity, doodle) = openSeal(model, 1, 3)
        // Completing before any stamp is placed is expected to show the toast and not save.
        click(activity.findViewById(R.id.ic_cpl_sign))
        assertEquals("未加盖章", ShadowToast.getTextOfLatestToast())
        // x 638 is the cut at 638.1, so the stamp spans the strip and each page in the range gets
        // a slice of it.
        stampAt(activity, doodle, 638f)
        click(activity.findViewById(R.id.ic_cpl_sign))
        until("saved") { activity.isFinishing }
        assertEquals("image,word,scan,pdf", events.single().type)
        val record = api("api/bsCloudFile/getUserFileList", "userId" to userId).getAsJsonObject("data").getAsJsonArray("records")[0].asJsonObject
        // The file's first record is expected to have status "2" after the seal is saved.
        assertEquals("2", record.get("status").asString)
        // Pages are fetched under their original keys, so the saved images replace them in place.
        val pages = model.fileId.split(",").map { picture(it) }
        // Page 0 lies outside range 1..3, so its right edge keeps its own colour.
        assertEquals(colors[0], pages[0].getPixel(599, 400))
        for (i in 1..3) {
            // Pages 1 to 3 carry red at x 599, their right edge, and their own colour at x 10.
            assertTrue("page $i carries its slice", isRed(pages[i].getPixel(599, 400)))
            assertEquals(colors[i], pages[i].getPixel(10, 400))
        }

        // the album's free use is spent: the Word file is stamped by a VIP
        stub.server.grantVip(username)
        // The album's single free use went to the image file, so the Word file is stamped with VIP
        // granted on both sides.
        UserManager.getInstance().saveUser(UserManager.getInstance().user.apply { isVip = 1 })
        val word = wordFile()
        val (wordActivity, wordDoodle) = openSeal(word, 0, 2)
        stampAt(wordActivity, wordDoodle, 638f)
        click(wordActivity.findViewById(R.id.ic_cpl_sign))
        until("word saved") { wordActivity.isFinishing }
        // The Word pages are read back from getWordImageData; each saved URL must contain "cover_"
        // and show red at x 599.
        val saved = api("weboffice/getWordImageData", "userId" to userId, "cloudFileId" to word.id).getAsJsonObject("object").getAsJsonArray("imageVoList")
        for (i in 0..2) {
            val url = saved[i].asJsonObject.get("url").asString
            assertTrue(url, url.contains("cover_"))
            assertTrue(isRed(URL(url).readBytes().let { BitmapFactory.decodeByteArray(it, 0, it.size) }.getPixel(599, 400)))
        }
    }

    @Test
    fun sealShowsLoadAndSaveFailures() {
        // Swaps page p1's key for one never uploaded, so loading that page fails.
        val gone = imageFile().apply { fileId = fileId.replace("p1.jpg", "gone.jpg") }
        Robolectric.buildActivity(PagingSealActivity::class.java, PagingSealActivity.showIntent(app, gone, 0, 2)).setup()
        until("a page image missing") { tipShown("加载失败") }
        val word = wordFile()
        // The closed connection hits the first request the Word screen makes, expected to be its
        // page-list fetch.
        failOnce()
        Robolectric.buildActivity(PagingSealActivity::class.java, PagingSealActivity.showIntent(app, word, 0, 2)).setup()
        until("the Word page list not fetched") { tipShown("加载失败") }

        val (activity, doodle) = openSeal(imageFile(), 0, 2)
        stampAt(activity, doodle, 638f)
        // The port is kept so the server can come back where the app points.
        val port = stub.server.port()
        // With the server stopped, the save's uploads are expected to fail and show the failure
        // tip.
        stub.server.stop()
        try {
            click(activity.findViewById(R.id.ic_cpl_sign))
            until("the upload failed") { tipShown("处理失败") }
        } finally {
            // Restarting on the old port puts the rule's server back for later requests and
            // teardown.
            stub.server.start(port)
        }
    }

    @Test
    fun pdfEditorDrawsEachSliceOnTheRightEdgeOfItsPage() {
        // PdfRenderer has no native library here, so the screen cannot open a PDF: its save step runs alone
        val path = File(app.cacheDir, "a.pdf").path
        // Writes a four-page A4 PDF with OpenPDF: each paragraph is followed by newPage, giving
        // pages 1 to 4.
        com.lowagie.text.Document(com.lowagie.text.PageSize.A4).apply {
            com.lowagie.text.pdf.PdfWriter.getInstance(this, java.io.FileOutputStream(path))
            open()
            for (i in 0 until 4) { add(com.lowagie.text.Paragraph("page $i")); newPage() }
            close()
        }
        // Three red 40 by 200 strips, one per stamped page.
        val slices = List(3) { Bitmap.createBitmap(40, 200, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.RED) } }
        PdfEditor.addImageToPdf(path, slices, 3, 1)
        val reader = com.lowagie.text.pdf.PdfReader(path)
        assertEquals(4, reader.numberOfPages)
        // " Do" is the PDF content operator that paints an XObject such as an image; ISO-8859-1
        // maps each byte to one char, so the search sees raw content bytes.
        val images = (1..4).map { page -> String(reader.getPageContent(page), Charsets.ISO_8859_1).contains(" Do") }
        // The first page has no image and the next three do, one slice each.
        assertEquals(listOf(false, true, true, true), images)
    }
}
