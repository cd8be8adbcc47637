/*
 * Runs the document-scan flow under Robolectric with native graphics, so bitmaps are really
 * decoded, cropped and compressed. With no camera, shots are JPEG bytes from jpeg fed straight
 * into SavePictureTask with the activity's camera helper; pages are files in the app's image
 * folder. ScanActivity collects shots and hands their paths to ScanAdjustActivity in the photoList
 * extra; the adjust screen rotates, crops through ScanCropActivity, enhances with a token cached
 * in SharedPreferences, and uploads. Server effects are checked by plain HTTP posts, and app waits
 * use waitFor.
 */
package com.rendarix.mone.activity.scan

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.os.Looper
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.google.gson.Gson
import com.rendarix.mone.App
import com.rendarix.mone.R
import com.rendarix.mone.StubServerRule
import com.rendarix.mone.activity.MainActivity
import com.rendarix.mone.ad.AdConfig
import com.rendarix.mone.entity.FileEvent
import com.rendarix.mone.loginAndVip.UserManager
import com.rendarix.mone.loginAndVip.model.User
import com.rendarix.mone.loginAndVip.ui.VipDialog
import com.rendarix.mone.util.SavePictureTask
import com.rendarix.mone.util.oss.OssRequest
import kotlinx.android.synthetic.main.activity_scan.recycler_type
import me.pqpo.smartcropper.view.CropImageView
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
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
import kotlin.concurrent.thread

/** Document scan: entry gate, camera shots, page adjust (navigate, rotate, crop, enhance), upload. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class ScanJobsTest {
    @get:Rule
    val stub = StubServerRule()

    /**
     * Filled by onFileEvent while this object is registered with EventBus, which only the upload
     * test does.
     */
    private val events = ArrayList<FileEvent>()

    @Subscribe
    fun onFileEvent(event: FileEvent) {
        events += event
    }

    /**
     * Each round advances the looper clock 50 ms and sleeps 10 ms of real time for worker threads;
     * after 20 s it fails naming what.
     */
    private fun waitFor(what: String, done: () -> Boolean) {
        val deadline = System.currentTimeMillis() + 20_000
        while (!done()) {
            if (System.currentTimeMillis() > deadline) throw AssertionError("timed out: $what")
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            Thread.sleep(10)
        }
    }

    /** Waits out the 200 ms click guards (singleClick, NoFastClickUtils), then clicks. */
    private fun click(view: View) {
        // The guards compare real time, so the sleep must be real.
        Thread.sleep(210)
        assertTrue(view.performClick())
        shadowOf(Looper.getMainLooper()).idle()
    }

    /**
     * True when no dialog was ever shown or the latest one is closed.
     */
    private fun tipGone() = ShadowDialog.getLatestDialog()?.isShowing != true

    private fun texts(view: View): List<String> = when (view) {
        is TextView -> listOf(view.text.toString())
        is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }

    /**
     * The latest dialog's texts joined with ", "; fails if no dialog has been shown.
     */
    private fun tipText() = texts(ShadowDialog.getLatestDialog().window!!.decorView).joinToString()

    /**
     * Only values are URL-encoded, keys go as given; the body must be JSON, and an HTTP error
     * status makes inputStream throw.
     */
    private fun post(path: String, vararg form: Pair<String, String>): JSONObject {
        val connection = URL(stub.server.baseUrl() + "/" + path).openConnection() as HttpURLConnection
        connection.doOutput = true
        connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded")
        connection.outputStream.use { it.write(form.joinToString("&") { (k, v) -> "$k=${URLEncoder.encode(v, "UTF-8")}" }.toByteArray()) }
        return JSONObject(connection.inputStream.bufferedReader().readText())
    }

    /** Registers a user on the server and signs in through UserManager; returns the user id. */
    private fun logIn(vip: Boolean): String {
        // The nanoTime suffix makes a new name each call, so a second logIn in one test signs in a
        // different user.
        val name = "scan" + System.nanoTime()
        post("api/doRegister", "username" to name, "pwd" to "e10adc3949ba59abbe56e057f20f883e")
        if (vip) stub.server.grantVip(name)
        val login = post("api/dologin", "username" to name, "pwd" to "e10adc3949ba59abbe56e057f20f883e")
        // The user comes from the obj field of the login answer.
        val user = Gson().fromJson(login.getJSONObject("obj").toString(), User::class.java)
        UserManager.getInstance().saveUser(user)
        return user.id
    }

    /** A JPEG of the given size, rows by [rowColor]. */
    private fun jpeg(width: Int, height: Int, rowColor: (Int) -> Int = { Color.GREEN }, colColor: ((Int) -> Int)? = null): ByteArray {
        val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        val paint = Paint()
        // With colColor each 1-px column takes its own colour, otherwise each 1-px row does, green
        // by default; JPEG at quality 100 is still lossy, hence the colour tolerance below.
        if (colColor != null) for (x in 0 until width) canvas.drawRect(x.toFloat(), 0f, x + 1f, height.toFloat(), paint.apply { color = colColor(x) })
        else for (y in 0 until height) canvas.drawRect(0f, y.toFloat(), width.toFloat(), y + 1f, paint.apply { color = rowColor(y) })
        return ByteArrayOutputStream().also { bitmap.compress(Bitmap.CompressFormat.JPEG, 100, it) }.toByteArray()
    }

    /**
     * Writes the bytes as a page file and returns its path.
     */
    private fun page(name: String, bytes: ByteArray) = File(App.getContext().imgPath, name).apply { writeBytes(bytes) }.path

    private fun size(path: String) = BitmapFactory.decodeFile(path).let { it.width to it.height }

    /**
     * Compares red, green and blue (shifts 16, 8, 0), ignoring alpha; each must differ by less
     * than 60. Against GREEN, 0xFF3BF00A passes with red 59, while 0xFF3CF00A fails with red 60.
     */
    private fun isColor(pixel: Int, color: Int) =
        listOf(16, 8, 0).all { Math.abs((pixel shr it and 255) - (color shr it and 255)) < 60 }

    /**
     * Consumes one intent; inside generateSequence it drains every queued start until null.
     */
    private fun nextStarted(activity: Activity): Intent? = shadowOf(activity).nextStartedActivity

    @Test
    fun scanEntryPassesTheVipGateAndThePermissionsBeforeTheCamera() {
        // Ads on, so a non-VIP user meets the gate.
        AdConfig.isShowAd = true
        AdConfig.adDisable = false
        // Non-VIP: the VipDialog appears and ScanActivity is not started.
        logIn(vip = false)
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val scan = main.findViewById<View>(R.id.iv_upload_scan)
        click(scan)
        assertTrue(ShadowDialog.getLatestDialog() is VipDialog)
        assertTrue(generateSequence { nextStarted(main) }.none { it.component?.className == ScanActivity::class.java.name })

        ShadowDialog.getLatestDialog().dismiss()
        // VIP but without permissions: a tip asks for manual granting, and still no scan.
        logIn(vip = true)
        click(scan)
        waitFor("permission answer") { ShadowDialog.getLatestDialog() !is VipDialog }
        assertTrue(tipText(), tipText().contains("请手动授予权限"))
        assertTrue(generateSequence { nextStarted(main) }.none { it.component?.className == ScanActivity::class.java.name })

        ShadowDialog.getLatestDialog().dismiss()
        // With both permissions granted the same tap starts ScanActivity.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        click(scan)
        assertTrue(generateSequence { nextStarted(main) }.any { it.component?.className == ScanActivity::class.java.name })
    }

    private fun shoot(activity: ScanActivity, bytes: ByteArray) {
        // The task runs on its own thread; joining waits for the file to be written, and idling
        // delivers what it posted to the main thread.
        thread { SavePictureTask(bytes, activity.mCamera2Helper).invoke() }.join()
        shadowOf(Looper.getMainLooper()).idle()
    }

    /** Taps a mode in the mode list, after NoFastClickUtils' 200 ms. */
    private fun selectMode(activity: ScanActivity, position: Int) {
        // A real sleep past the guard window.
        Thread.sleep(250)
        activity.recycler_type.findViewHolderForAdapterPosition(position)!!.itemView.performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun shotsAreCroppedSavedAndCollectedBySingleOrContinuousMode() {
        val controller = Robolectric.buildActivity(ScanActivity::class.java).setup()
        val activity = controller.get()
        shadowOf(Looper.getMainLooper()).idle()
        val helper = activity.mCamera2Helper
        // After layout the helper's crop margins equal the bars' measured heights.
        assertEquals(activity.findViewById<View>(R.id.topBar).height, helper.mCropTop)
        assertEquals(activity.findViewById<View>(R.id.cl_bottom).height, helper.mCropBottom)
        assertTrue(helper.mCropTop > 0 && helper.mCropBottom > 0)

        // No camera here: the shutter reports a failed shot.
        click(activity.findViewById(R.id.qib_take_phot))
        assertEquals("拍摄异常", tipText())

        // Single mode: the shot, cut by the bars' share of the picture, goes to the adjust screen.
        val width = 2 * activity.resources.displayMetrics.widthPixels
        val height = 1500
        val top = (2f * helper.mCropTop).toInt()
        val bottom = (2f * helper.mCropBottom).toInt()
        shoot(activity, jpeg(width, height, { y -> if (y < top) Color.RED else if (y >= height - bottom) Color.BLUE else Color.GREEN }))
        val single = nextStarted(activity)!!
        assertEquals(ScanAdjustActivity::class.java.name, single.component!!.className)
        // Single mode sends exactly one path, saved in the image folder.
        val shot = single.getStringArrayExtra("photoList")!!.single()
        assertEquals(App.getContext().imgPath, File(shot).parent)
        assertEquals(width to height - top - bottom, size(shot))
        val saved = BitmapFactory.decodeFile(shot)
        // Green pixels 4 rows from the top and 5 from the bottom show no red or blue rows
        // survived.
        assertTrue(isColor(saved.getPixel(5, 4), Color.GREEN) && isColor(saved.getPixel(5, saved.height - 5), Color.GREEN))

        // Continuous mode: shots collect under the thumbnail with their count; undo drops the last.
        selectMode(activity, 3)
        val count = activity.findViewById<TextView>(R.id.tv_num)
        val recall = activity.findViewById<View>(R.id.qib_recall)
        repeat(3) { shoot(activity, jpeg(width, height)) }
        // Continuous shots start nothing; the count and undo button show instead.
        assertEquals(null, nextStarted(activity))
        assertEquals("3", count.text.toString())
        assertTrue(recall.isShown && recall.isEnabled)
        // Undo removes the last shot, 3 to 2.
        click(recall)
        assertEquals("2", count.text.toString())
        // Copied because mPhotoList changes later.
        val kept = activity.mPhotoList.toList()
        // The thumbnail opens adjust with the collected paths in order.
        click(activity.findViewById(R.id.qiv2_image))
        val all = nextStarted(activity)!!
        assertEquals(kept, all.getStringArrayExtra("photoList")!!.toList())

        // Back in single mode, a new shot deletes the collected ones and opens alone.
        selectMode(activity, 2)
        shoot(activity, jpeg(width, height))
        val alone = nextStarted(activity)!!.getStringArrayExtra("photoList")!!.toList()
        assertFalse(alone.single() in kept)
        assertFalse(count.isShown)
        // The earlier shots are deleted off the main thread, so this is awaited.
        waitFor("earlier shots deleted") { kept.none { File(it).exists() } && activity.mPhotoList.isEmpty() }
        assertTrue(File(alone.single()).exists())

        // Back deletes every collected shot; an upload (RESULT_OK from adjust) closes the scanner.
        selectMode(activity, 3)
        repeat(2) { shoot(activity, jpeg(width, height)) }
        val collected = activity.mPhotoList.toList()
        // The top bar's back button.
        click(activity.findViewById(com.qmuiteam.qmui.R.id.qmui_topbar_item_left_back))
        waitFor("shots deleted") { collected.none { File(it).exists() } }
        assertTrue(activity.isFinishing)

        // A second scanner tests the result path without the first one's state.
        val second = Robolectric.buildActivity(ScanActivity::class.java).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        shoot(second, jpeg(width, height))
        // Feeding RESULT_OK for the adjust screen's request closes the scanner.
        shadowOf(second).receiveResult(nextStarted(second), Activity.RESULT_OK, null)
        assertTrue(second.isFinishing)
    }

    /**
     * Builds the adjust screen from ScanAdjustActivity.showIntent with the given page paths.
     */
    private fun adjust(vararg pages: String) =
        Robolectric.buildActivity(ScanAdjustActivity::class.java, ScanAdjustActivity.showIntent(RuntimeEnvironment.getApplication(), arrayOf(*pages))).setup().get()

    @Test
    fun pagesAreBrowsedRotatedAndCropped() {
        // 40×20 with the left 20 columns red and the rest blue; the second page is 60×90 green.
        val first = page("first.jpg", jpeg(40, 20, colColor = { x -> if (x < 20) Color.RED else Color.BLUE }))
        val second = page("second.jpg", jpeg(60, 90))
        val activity = adjust(first, second)
        val index = activity.findViewById<TextView>(R.id.tv_index)
        val pre = activity.findViewById<View>(R.id.qib_pre)
        val next = activity.findViewById<View>(R.id.qib_next)
        // The index counts from 1; pre is disabled on the first page and next on the last.
        assertEquals("1/2", index.text.toString())
        assertTrue(!pre.isEnabled && next.isEnabled)
        click(next)
        assertEquals("2/2", index.text.toString())
        assertTrue(pre.isEnabled && !next.isEnabled)
        click(pre)
        assertEquals("1/2", index.text.toString())

        // Right turns clockwise: the red left half goes to the top; two left turns put it below.
        click(activity.findViewById(R.id.qib_right))
        // Rotation writes the file behind a tip dialog, so its closing marks the end.
        waitFor("rotated") { tipGone() }
        BitmapFactory.decodeFile(first).let {
            assertEquals(20 to 40, it.width to it.height)
            assertTrue(isColor(it.getPixel(10, 5), Color.RED) && isColor(it.getPixel(10, 35), Color.BLUE))
        }
        // Two left turns from there total 180°: same size, red now at the bottom.
        repeat(2) {
            click(activity.findViewById(R.id.qib_left))
            waitFor("rotated") { tipGone() }
        }
        BitmapFactory.decodeFile(first).let {
            assertEquals(20 to 40, it.width to it.height)
            assertTrue(isColor(it.getPixel(10, 5), Color.BLUE) && isColor(it.getPixel(10, 35), Color.RED))
        }

        // Crop: confirming writes the dragged area over the page, closing leaves the page alone.
        click(next)
        for (confirm in listOf(false, true)) {
            click(activity.findViewById(R.id.qib_crop))
            val intent = nextStarted(activity)!!
            // The crop screen gets the current page's path.
            assertEquals(second, intent.getStringExtra("path"))
            val crop = Robolectric.buildActivity(ScanCropActivity::class.java, intent).setup().get()
            val view = crop.findViewById<CropImageView>(R.id.crop_image_view)
            // The image must be set and the view laid out before the matrix can place the corners.
            waitFor("image to crop") { tipGone() && view.drawable != null && view.width > 0 }
            // The two top corners dragged halfway down: the lower half is kept.
            for (x in listOf(0f, 60f)) {
                // Maps image points (x, 0) and (x, 45) through the view's image matrix into view
                // coordinates; padding is added below because touches count from the view's edge.
                val points = floatArrayOf(x, 0f, x, 45f).also { view.imageMatrix.mapPoints(it) }
                // Down at the corner (index 0), then move and up at the target (index 2).
                for ((action, i) in listOf(MotionEvent.ACTION_DOWN to 0, MotionEvent.ACTION_MOVE to 2, MotionEvent.ACTION_UP to 2)) {
                    view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, points[i] + view.paddingLeft, points[i + 1] + view.paddingTop, 0))
                }
            }
            click(crop.findViewById(if (confirm) R.id.top_bar_right_image else R.id.top_bar_left_image))
            waitFor("crop screen closed") { crop.isFinishing }
            assertEquals(if (confirm) 60 to 45 else 60 to 90, size(second))
            assertEquals(if (confirm) Activity.RESULT_OK else Activity.RESULT_CANCELED, shadowOf(crop).resultCode)
        }
    }

    @Test
    fun enhanceReplacesThePageThroughTheBaiduStandIn() {
        // Four pages: 8×6, 6000×100, 40×30, and 100 bytes that are no image.
        val tiny = page("tiny.jpg", jpeg(8, 6))
        val wide = page("wide.jpg", jpeg(6000, 100))
        val plain = page("plain.jpg", jpeg(40, 30))
        val broken = page("broken.jpg", ByteArray(100) { 1 })
        val activity = adjust(tiny, wide, plain, broken)
        val hd = activity.findViewById<View>(R.id.qib_hd)
        val next = activity.findViewById<View>(R.id.qib_next)
        // The token cache lives in this preferences file under access_token and expiration_time.
        val tokens = RuntimeEnvironment.getApplication().getSharedPreferences("BaiduAiToken", Context.MODE_PRIVATE)
        fun enhance() {
            click(hd)
            // Success hides the enhance button; a failure shows a tip with a log_id.
            waitFor("enhance answer") { hd.visibility == View.GONE || "log_id" in tipText() }
        }

        // Too small: scaled up to a short side of 10 before sending; the answer replaces the page.
        enhance()
        // 8×6 scaled so the short side is 10 gives 13.3×10, stored as 13×10 once the reply
        // replaces the page.
        assertEquals(13 to 10, size(tiny))
        assertEquals(View.GONE, hd.visibility)
        val token = tokens.getString("access_token", "")!!
        assertTrue(token.isNotEmpty())

        // Too long: scaled down to 5000; the cached token serves again.
        click(next)
        assertEquals(View.VISIBLE, hd.visibility)
        enhance()
        // 6000×100 scaled to a long side of 5000 is ×5/6, so 100 becomes 83.
        assertEquals(5000 to 83, size(wide))
        // An unchanged token means none was fetched.
        assertEquals(token, tokens.getString("access_token", ""))

        // An API error is told in words (BaiduApiCode) and drops the token.
        click(next)
        // A token the server does not know, valid one more day (86_400_000 ms), so the cache uses
        // it.
        tokens.edit().putString("access_token", "24.unknown").putLong("expiration_time", System.currentTimeMillis() + 86_400_000).commit()
        enhance()
        assertTrue(tipText(), tipText().startsWith("access_token无效，token有效期为30天\nlog_id: "))
        // The error leaves the page as it was and the button visible.
        assertEquals(40 to 30, size(plain))
        assertEquals(View.VISIBLE, hd.visibility)
        // The token is kept as an empty string rather than removed, as the null default shows.
        assertEquals("", tokens.getString("access_token", null))

        // A token within 10 s of expiry is fetched anew.
        tokens.edit().putString("access_token", token).putLong("expiration_time", System.currentTimeMillis() + 5_000).commit()
        enhance()
        assertNotEquals(token, tokens.getString("access_token", ""))
        assertEquals(View.GONE, hd.visibility)

        // A page that does not decode is told, not sent.
        click(next)
        click(hd)
        // The undecodable page fails with its own tip.
        waitFor("the failure") { tipText() == "请检查图片是否有误" }
        assertEquals(View.VISIBLE, hd.visibility)
    }

    @Test
    fun uploadStoresEveryPageAsOneScanRecord() {
        // A fresh user; the uploaded files belong to this id.
        val userId = logIn(vip = false)
        val pages = listOf(page("a.jpg", jpeg(30, 40)), page("b.jpg", jpeg(50, 20)))
        // Registers onFileEvent for the upload's events.
        EventBus.getDefault().register(this)
        try {
            val activity = adjust(*pages.toTypedArray())
            click(activity.findViewById(R.id.top_bar_right_text))
            waitFor("upload done") { activity.isFinishing }
            assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode)
            // One event for the whole upload, with the combined type list and status 1.
            assertEquals(listOf("image,word,scan,pdf" to "1"), events.map { it.type to it.status })
        } finally {
            // In finally, so this object is no longer a subscriber even when an assertion fails.
            EventBus.getDefault().unregister(this)
        }
        // Asks the server for this user's scan records, page 1.
        val records = post("api/bsCloudFile/getUserFileList", "appid" to "YOUR_APP_ID", "userId" to userId, "type" to "scan", "page" to "1")
            .getJSONObject("data").getJSONArray("records")
        assertEquals(1, records.length())
        val record = records.getJSONObject(0)
        assertTrue(record.getString("fileName").startsWith("文档扫描"))
        // The record's size is the pages' byte counts summed.
        assertEquals(pages.sumOf { File(it).length() }, record.getLong("size"))
        // fileId joins the object keys with commas; the text after each key's first underscore is
        // the page's file name, in page order.
        val keys = record.getString("fileId").split(",")
        assertEquals(listOf("a.jpg", "b.jpg"), keys.map { it.substringAfter("_") })
        // Each key lies under the user's file folder and exists in storage, checked through
        // OssRequest.
        assertTrue(keys.all { it.startsWith("$userId/file/") && OssRequest.getInstance().existFile(it) })
    }
}
