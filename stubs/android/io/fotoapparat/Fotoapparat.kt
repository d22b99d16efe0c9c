// Stand-in for the Fotoapparat camera library (io.fotoapparat 2.x), which drives the camera device:
// only the members the app calls; a picture is a solid-colour frame.
package io.fotoapparat

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Color
import io.fotoapparat.result.PhotoResult
import io.fotoapparat.view.CameraRenderer

class Fotoapparat(private val context: Context, private val view: CameraRenderer) {

    private var started = false

    /**
     * Only sets a flag, unlike the library, which opens the camera and starts the preview here.
     */
    fun start() {
        started = true
    }

    fun stop() {
        started = false
    }

    /** A frame of the preview's size (or 480x640 before layout), filled with one colour. */
    fun takePicture(): PhotoResult {
        check(started) { "Camera is not started" }
        val bitmap = Bitmap.createBitmap(
            view.frameWidth().takeIf { it > 0 } ?: 480,
            view.frameHeight().takeIf { it > 0 } ?: 640,
            Bitmap.Config.ARGB_8888
        )
        bitmap.eraseColor(Color.GRAY)
        return PhotoResult(bitmap, context.mainLooper)
    }
}
