/*
 * Collects marker settings in a MarkerOptions. build then renders the title in an off-screen
 * TextView, draws that into a bitmap, and uses the bitmap as the marker icon. The title and icon
 * values are read only inside build, so they must be set before it is called; each build call
 * makes a fresh TextView and bitmap.
 */
package com.galnodor.utils

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View
import android.widget.TextView
import androidx.annotation.DrawableRes
import androidx.core.content.ContextCompat
import com.google.android.gms.maps.model.BitmapDescriptorFactory
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.MarkerOptions

/**
 * Builds a map marker that shows its title as a label drawn on the given background drawable.
 */
class InfoMarkerBuilder(private val context: Context) {
    private val options = MarkerOptions()
    /**
     * Kept apart from the options because build needs the text for the label.
     */
    private var title = ""
    /**
     * 0 means no background, so the TextView keeps its default look.
     */
    @DrawableRes
    private var background = 0

    fun position(position: LatLng) = apply { options.position(position) }

    fun title(title: String) = apply { this.title = title; options.title(title) }

    fun snippet(snippet: String) = apply { options.snippet(snippet) }

    fun visible(visible: Boolean) = apply { options.visible(visible) }

    fun flat(flat: Boolean) = apply { options.flat(flat) }

    fun icon(@DrawableRes background: Int) = apply { this.background = background }

    fun build(): MarkerOptions {
        val label = TextView(context)
        label.text = title
        label.setTextColor(ContextCompat.getColor(context, android.R.color.black))
        label.setPadding(16, 8, 16, 8)
        if (background != 0) label.background = ContextCompat.getDrawable(context, background)
        // An UNSPECIFIED spec lets the label take its natural size, text plus padding.
        val spec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
        label.measure(spec, spec)
        // Without layout the view has no bounds, and draw would paint nothing into the bitmap.
        label.layout(0, 0, label.measuredWidth, label.measuredHeight)
        // maxOf(…, 1) keeps each side at least 1 pixel, since createBitmap rejects a zero size.
        val bitmap = Bitmap.createBitmap(
            maxOf(label.measuredWidth, 1), maxOf(label.measuredHeight, 1), Bitmap.Config.ARGB_8888
        )
        label.draw(Canvas(bitmap))
        // Anchor (0.5, 1) puts the bottom centre of the label on the position, so the label sits
        // above the point.
        return options.icon(BitmapDescriptorFactory.fromBitmap(bitmap)).anchor(0.5f, 1f)
    }
}
