/*
 * Runs the camera while the screen is visible. On the capture button it turns the picture into
 * rotated, scaled-down JPEG bytes and returns them to the caller.
 */
package com.galnodor.ui.account.photo

import android.content.Intent
import android.graphics.Bitmap
import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import com.galnodor.R
import com.galnodor.utils.ImageUtils
import io.fotoapparat.Fotoapparat
import io.fotoapparat.view.CameraView

/**
 * Takes the profile photo and returns it, upright and as JPEG bytes, in extra "result".
 */
class PhotoActivity : AppCompatActivity() {

    private lateinit var fotoapparat: Fotoapparat

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_photo)
        fotoapparat = Fotoapparat(this, findViewById<CameraView>(R.id.photoCamera))
        findViewById<View>(R.id.photoCapture).setOnClickListener { takePhoto() }
    }

    override fun onStart() {
        super.onStart()
        // The camera runs only between onStart and onStop, which frees it while the screen is
        // hidden.
        fotoapparat.start()
    }

    override fun onStop() {
        fotoapparat.stop()
        super.onStop()
    }

    private fun takePhoto() {
        fotoapparat.takePicture().toBitmap().whenAvailable { photo ->
            val bytes = photo?.let { ImageUtils.rotatePhoto(it) }?.let { ImageUtils.compressToJpeg(scaleDown(it.bitmap), JPEG_QUALITY) }
            // A null photo from the camera gives RESULT_CANCELED; the activity closes in either
            // case.
            if (bytes != null) setResult(RESULT_OK, Intent().putExtra(RESULT, bytes)) else setResult(RESULT_CANCELED)
            finish()
        }
    }

    /** Keeps the longer side within MAX_SIDE pixels, so the bytes fit in the result. */
    private fun scaleDown(bitmap: Bitmap): Bitmap {
        // Example: 1600x1200 gives scale 0.5 and an 800x600 result, while 640x480 gives a scale
        // above 1 and is returned unchanged. Sizes are truncated to whole pixels.
        val scale = MAX_SIDE.toFloat() / maxOf(bitmap.width, bitmap.height)
        if (scale >= 1f) return bitmap
        return Bitmap.createScaledBitmap(bitmap, (bitmap.width * scale).toInt(), (bitmap.height * scale).toInt(), true)
    }

    companion object {
        const val RESULT = "result"
        private const val MAX_SIDE = 800
        private const val JPEG_QUALITY = 80
    }
}
