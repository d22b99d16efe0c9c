// Stand-in for Fotoapparat's photo results (io.fotoapparat.result): a taken
// picture is handed over as a bitmap on the main thread, as the library does.
package io.fotoapparat.result

import android.graphics.Bitmap
import android.os.Handler
import android.os.Looper

/** A picture and how far it is turned from upright, in degrees. */
data class BitmapPhoto(val bitmap: Bitmap, val rotationDegrees: Int)

class PhotoResult(private val bitmap: Bitmap, private val looper: Looper) {

    /**
     * The rotation is always 0 here, unlike the library, which reports how the taken picture is
     * turned.
     */
    fun toBitmap(): PendingResult<BitmapPhoto> = PendingResult(BitmapPhoto(bitmap, 0), looper)
}

class PendingResult<T>(private val result: T?, private val looper: Looper) {

    fun whenAvailable(callback: (T?) -> Unit) {
        Handler(looper).post { callback(result) }
    }
}
