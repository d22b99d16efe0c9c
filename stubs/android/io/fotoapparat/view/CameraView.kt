// Stand-in for Fotoapparat's camera preview view (io.fotoapparat.view): the
// preview is an empty dark frame.
package io.fotoapparat.view

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.widget.FrameLayout

/** Where the camera draws its preview. */
interface CameraRenderer {
    fun frameWidth(): Int
    fun frameHeight(): Int
}

class CameraView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : FrameLayout(context, attrs), CameraRenderer {

    init {
        setBackgroundColor(Color.DKGRAY)
    }

    override fun frameWidth(): Int = width

    override fun frameHeight(): Int = height
}
