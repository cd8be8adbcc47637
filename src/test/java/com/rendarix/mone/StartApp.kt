package com.rendarix.mone

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import com.rendarix.mone.activity.StartActivity
import java.io.File
import java.time.Duration
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog

/**
 * Starts the app: `mvn -B -ntp -q test -Dtest=StartApp` (the name keeps it out of `verify`).
 * Launches StartActivity as the launcher does, with the stand-in server running, and plays the
 * system's part only: it starts each activity the app asks for and runs the main thread. Then it
 * prints the activity in front (and its dialog, if one shows) and writes its screen to
 * target/start.png.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartApp {
    @get:Rule
    val server = StubServerRule()

    @Test
    fun start() {
        val app = RuntimeEnvironment.getApplication()
        var intent: Intent? = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
            .setClassName(app, StartActivity::class.java.name).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        val started = ArrayList<Activity>()
        while (intent != null) {
            val type = Class.forName(intent.component!!.className).asSubclass(Activity::class.java)
            started.add(Robolectric.buildActivity(type, intent).setup().get())
            repeat(20) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
                Thread.sleep(20)
            }
            intent = shadowOf(app).nextStartedActivity
        }
        val front = started.last { !it.isFinishing }
        val dialog = ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }
        println("In front: ${front.javaClass.name}" + (dialog?.let { " with ${it.javaClass.name}" } ?: ""))

        val screen = front.window.decorView
        val bitmap = Bitmap.createBitmap(screen.width, screen.height, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        screen.draw(canvas)
        dialog?.window?.decorView?.let {
            canvas.translate((screen.width - it.width) / 2f, (screen.height - it.height) / 2f)
            it.draw(canvas)
        }
        File("target/start.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("Screen: target/start.png")
    }
}
