/*
 * Drives the art-signature screens under Robolectric against the server that StubServerRule
 * starts: the style grid's hand-off, name checks, image generation, restyling, saving and a failed
 * generation. HTTP work runs on other threads, so tests poll with await, which idles the main
 * looper and sleeps briefly until a condition holds or 20 s pass. Dialog contents are read through
 * texts, which flattens a view tree into its TextView strings. The last test points the app at its
 * own local generator for that run only.
 */
package com.rendarix.mone.activity

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.graphics.drawable.BitmapDrawable
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.rendarix.mone.App
import com.rendarix.mone.R
import com.rendarix.mone.StubServerRule
import com.rendarix.mone.entity.ArtSignModel
import com.sun.net.httpserver.HttpServer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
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
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.net.InetSocketAddress

/** MoreActivity's style grid and SignatureArtActivity against the server's art-signature stand-in. */
@RunWith(RobolectricTestRunner::class)
class ArtSignatureOldTest {
    /**
     * JUnit runs the rule's before and after around each test, so every test gets a fresh server
     * on a free port and the system properties that point the app at it.
     */
    @get:Rule
    val stub = StubServerRule()

    /**
     * Runs the main looper's tasks that are due now.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /**
     * Throws AssertionError naming what if done is still false after 20 s of wall-clock time; each
     * round idles the looper so posted results land, then sleeps 20 ms so worker threads can move
     * on.
     */
    private fun await(what: String, done: () -> Boolean) {
        val deadline = System.currentTimeMillis() + 20_000
        while (!done()) {
            if (System.currentTimeMillis() > deadline) throw AssertionError("no $what in 20 s")
            idle(); Thread.sleep(20)
        }
    }

    /**
     * Depth-first list of the text of every TextView under view, in child order; views that are
     * neither TextView nor ViewGroup add nothing, so a lone ImageView gives an empty list.
     */
    private fun texts(view: View): List<String> = when (view) {
        is TextView -> listOf(view.text.toString())
        is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }

    /**
     * The row must be laid out: a position off screen has no holder and the !! throws.
     */
    private fun tapRow(list: RecyclerView, position: Int) {
        list.findViewHolderForAdapterPosition(position)!!.itemView.performClick()
    }

    /**
     * Samples every second pixel in each direction and reports whether any is not fully
     * transparent; on a 4×4 bitmap it checks (0,0), (0,2), (2,0) and (2,2), so a stroke only on
     * odd rows and columns is missed.
     */
    private fun inked(bitmap: Bitmap) =
        (0 until bitmap.width step 2).any { x -> (0 until bitmap.height step 2).any { y -> Color.alpha(bitmap.getPixel(x, y)) > 0 } }

    @Test
    fun gridTapOpensArtScreenAtThatStyle() {
        val activity = Robolectric.buildActivity(MoreActivity::class.java).setup().get()
        idle()
        val list = activity.findViewById<RecyclerView>(R.id.list)
        // The style grid shows two columns.
        assertEquals(2, (list.layoutManager as GridLayoutManager).spanCount)
        assertEquals(ArtSignModel.getData2().size, list.adapter!!.itemCount)
        // The grid lists getData2(), yet the opened screen must show getData()[3]'s title in
        // brackets, so the tapped position is what carries over.
        tapRow(list, 3)
        // nextStartedActivity takes the intent off the shadow's queue, so it can be read only
        // once.
        val next = shadowOf(activity).nextStartedActivity
        assertEquals(SignatureArtActivity::class.java.name, next.component!!.className)
        // Built from that very intent so its extras reach the art screen.
        val art = Robolectric.buildActivity(SignatureArtActivity::class.java, next).setup().get()
        assertEquals("【" + ArtSignModel.getData()[3].title + "】", art.findViewById<TextView>(R.id.qtv_art_sign).text.toString())
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun nameRequestStyleAndSave() {
        val app = RuntimeEnvironment.getApplication()
        // paramsPosition picks the starting style; the style dialog later changes it.
        val intent = Intent(app, SignatureArtActivity::class.java).putExtra("paramsPosition", 1)
        val activity = Robolectric.buildActivity(SignatureArtActivity::class.java, intent).setup().get()
        val name = activity.findViewById<EditText>(R.id.et_art_sign)
        val make = activity.findViewById<View>(R.id.qib_art_sign)
        val image = activity.findViewById<ImageView>(R.id.iv_art_sign)

        // With the name empty, the tip dialog shows the field's own hint text.
        make.performClick(); idle()
        assertTrue(texts((ShadowDialog.getLatestDialog() as Dialog).window!!.decorView).contains(name.hint.toString()))
        // One character is below the 2 to 20 range the tip names.
        name.setText("张")
        make.performClick(); idle()
        assertTrue(texts((ShadowDialog.getLatestDialog() as Dialog).window!!.decorView).contains("姓名需要输入2-20个字！"))

        // A valid name starts the request; the image appears only once the worker's result is
        // posted, hence the wait.
        name.setText("Anna")
        make.performClick()
        await("art image") { image.drawable is BitmapDrawable }
        // The placeholder text is hidden once an image is drawn.
        assertEquals(View.GONE, activity.findViewById<View>(R.id.tv_art_sign).visibility)
        val first = (image.drawable as BitmapDrawable).bitmap
        assertTrue(inked(first))

        // Another style from the dialog: its title shows and the name is drawn again in it.
        activity.findViewById<View>(R.id.qtv_art_sign).performClick(); idle()
        val dialog = ShadowDialog.getLatestDialog() as Dialog
        val styles = dialog.findViewById<RecyclerView>(R.id.recycler_art_sign)
        idle()
        tapRow(styles, 0)
        assertFalse(dialog.isShowing)
        assertEquals("【" + ArtSignModel.getData()[0].title + "】", activity.findViewById<TextView>(R.id.qtv_art_sign).text.toString())
        // Compares by identity: the wait ends when the ImageView holds a new bitmap object, and
        // sameAs then checks its pixels differ too.
        await("second art image") { (image.drawable as BitmapDrawable).bitmap !== first }
        val second = (image.drawable as BitmapDrawable).bitmap
        assertFalse(second.sameAs(first))

        // Saving needs this permission; granting it lets the save go ahead.
        shadowOf(app).grantPermissions("android.permission.MANAGE_EXTERNAL_STORAGE")
        activity.findViewById<View>(R.id.top_bar_right_text).performClick()
        await("finish") { activity.isFinishing }
        assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode)
        assertEquals("保存成功~", ShadowToast.getTextOfLatestToast())
        // single fails if the image folder holds no .png or more than one, so the folder must
        // start without png files.
        val saved = File(App.getContext().imgPath).listFiles()!!.single { it.name.endsWith(".png") }
        // Decoding the saved bytes proves a readable PNG as wide as the shown bitmap.
        assertEquals(second.width, saved.readBytes().let { BitmapFactory.decodeByteArray(it, 0, it.size) }.width)
    }

    @Test
    fun unloadableArtImageEndsTheLoadingTipWithAnError() {
        // the generator answers with an image address that is not there
        val generator = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
        // Port 0 lets the OS pick a free port; every path answers 200 with one img tag pointing at
        // an image address on the rule's server.
        generator.createContext("/") { exchange ->
            val page = "<img src=\"${stub.server.baseUrl()}/art/404.png\" />".toByteArray()
            exchange.sendResponseHeaders(200, page.size.toLong())
            exchange.responseBody.use { it.write(page) }
        }
        generator.start()
        try {
            // Only this test's requests go to the generator; the rule's after clears the property
            // again.
            System.setProperty("stubs.server", "http://127.0.0.1:${generator.address.port}")
            val activity = Robolectric.buildActivity(SignatureArtActivity::class.java).setup().get()
            activity.findViewById<EditText>(R.id.et_art_sign).setText("Anna")
            activity.findViewById<View>(R.id.qib_art_sign).performClick()
            // The failure shows in the latest tip dialog rather than as an exception.
            await("failure tip") { texts((ShadowDialog.getLatestDialog() as Dialog).window!!.decorView).contains("签名失败！") }
        } finally {
            // Stops with no delay so the port is freed even when the wait fails.
            generator.stop(0)
        }
    }
}
