/*
 * Walks the app from SplashActivity under Robolectric. Each loop idles the main looper, follows
 * the next started activity by building it with its intent, and captures any new dialog. The loop
 * ends after start.seconds, or once 8 s pass with no new screen or dialog. Each capture draws a
 * view into a bitmap and saves it as a numbered PNG.
 */
package com.galnodor

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.View
import com.galnodor.ui.splash.SplashActivity
import com.parse.ParseUser
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import java.io.File

/**
 * The start command (see README): launches the manifest's launcher activity under Robolectric against
 * the local backend, follows each screen it starts until nothing changes for a while, and writes a PNG
 * of each screen (and of each dialog shown) to target/screens. Optional system properties:
 * start.user / start.password sign a client in first; start.seconds bounds the run (default 40).
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartApp {

    /**
     * The screens.dir property overrides the default folder.
     */
    private val dir = File(System.getProperty("screens.dir") ?: "target/screens").apply { mkdirs() }
    /**
     * The counter prefixes file names so they sort in capture order, e.g. "03-MainActivity.png".
     */
    private var shots = 0

    @Test
    fun start() {
        // Signing in before the splash is built means the splash starts with a logged-in user.
        System.getProperty("start.user")?.let { ParseUser.logIn(it, System.getProperty("start.password")) }
        var activity: Activity = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        var lastChange = System.currentTimeMillis()
        var lastDialog: Any? = null
        // The default 40 gives an end 40,000 ms after the start.
        val end = lastChange + 1000L * (System.getProperty("start.seconds") ?: "40").toLong()
        shoot(activity.window.decorView, activity.javaClass.simpleName)
        // Two bounds: the total run time, and 8 s without any change.
        while (System.currentTimeMillis() < end && System.currentTimeMillis() - lastChange < 8000) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(100)
            val next: Intent? = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
            if (next?.component != null) {
                // The current screen is shot before it is replaced, capturing its last state.
                shoot(activity.window.decorView, activity.javaClass.simpleName)
                @Suppress("UNCHECKED_CAST")
                val type = Class.forName(next.component!!.className) as Class<Activity>
                // The previous activity is left as it is; only the new one is followed from here
                // on.
                activity = Robolectric.buildActivity(type, next).setup().get()
                println("screen: ${type.simpleName}")
                lastChange = System.currentTimeMillis()
            }
            val dialog = ShadowDialog.getLatestDialog()
            // Comparing by identity shoots each dialog only once.
            if (dialog != null && dialog !== lastDialog && dialog.isShowing) {
                // Idling first lets the dialog finish layout before it is drawn.
                shadowOf(Looper.getMainLooper()).idle()
                shoot(dialog.window!!.decorView, activity.javaClass.simpleName + "-dialog")
                println("dialog on ${activity.javaClass.simpleName}")
                lastDialog = dialog
                lastChange = System.currentTimeMillis()
            }
        }
        shoot(activity.window.decorView, activity.javaClass.simpleName)
        println("settled on ${activity.javaClass.simpleName}; screens in $dir")
    }

    private fun shoot(view: View, name: String) {
        shadowOf(Looper.getMainLooper()).idle()
        // Views with no size yet are skipped, as createBitmap rejects a zero size.
        if (view.width == 0 || view.height == 0) return
        val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
        view.draw(Canvas(bitmap))
        // PNG is lossless, so the quality value of 100 has no effect.
        File(dir, "%02d-%s.png".format(++shots, name)).outputStream().use {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, it)
        }
    }
}
