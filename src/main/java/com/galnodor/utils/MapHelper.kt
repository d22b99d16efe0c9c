/*
 * Stateless map helpers. They turn drawables into marker icons, draw a dashed half-disc between
 * two points, measure routes with SphericalUtil (nearest point, bearing, length), animate markers
 * and route drawing, and look up car icons by colour name. The ValueAnimators made here need a
 * Looper thread to run on.
 */
package com.galnodor.utils

import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.animation.DecelerateInterpolator
import android.view.animation.LinearInterpolator
import androidx.annotation.DrawableRes
import androidx.core.content.ContextCompat
import com.galnodor.R
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.model.BitmapDescriptor
import com.google.android.gms.maps.model.BitmapDescriptorFactory
import com.google.android.gms.maps.model.Dash
import com.google.android.gms.maps.model.Gap
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.Marker
import com.google.android.gms.maps.model.Polygon
import com.google.android.gms.maps.model.PolygonOptions
import com.google.maps.android.SphericalUtil

/** Map drawing and route geometry shared by the ride request and ride in progress screens. */
object MapHelper {
    /**
     * 50 steps give 51 points over 180°, 3.6° apart.
     */
    private const val ARC_STEPS = 50

    /** A marker image from a drawable (vector drawables included). */
    fun iconFor(context: Context, @DrawableRes resId: Int): BitmapDescriptor =
        bitmapDescriptorFromResource(context, resId) ?: BitmapDescriptorFactory.fromResource(resId)

    /** The drawable drawn into a bitmap at its own size; null when there is no such drawable. */
    fun bitmapDescriptorFromResource(context: Context, @DrawableRes resId: Int): BitmapDescriptor? {
        // A null here makes iconFor fall back to BitmapDescriptorFactory.fromResource.
        val drawable = ContextCompat.getDrawable(context, resId) ?: return null
        // Drawables with no intrinsic size report -1, so each side is coerced to 1 pixel to keep
        // createBitmap valid.
        val width = drawable.intrinsicWidth.coerceAtLeast(1)
        val height = drawable.intrinsicHeight.coerceAtLeast(1)
        drawable.setBounds(0, 0, width, height)
        val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
        drawable.draw(Canvas(bitmap))
        return BitmapDescriptorFactory.fromBitmap(bitmap)
    }

    /**
     * A half disc over the segment from [from] to [to], its arc dashed, standing for a route that
     * is not known yet.
     */
    fun semiCirclePolygon(context: Context, map: GoogleMap, from: LatLng, to: LatLng): Polygon {
        // The segment is the diameter, so two points 2 km apart give a 1 km radius.
        val radius = SphericalUtil.computeDistanceBetween(from, to) / 2
        val heading = SphericalUtil.computeHeading(from, to)
        // The centre is the midpoint, found by going one radius from [from] along the heading.
        val centre = SphericalUtil.computeOffset(from, radius, heading)
        // Angles run from heading+180 (pointing back at [from]) to heading+360 (at [to]). With
        // heading 0 they pass 180, 270 and 360, so the arc bulges west, to the left of the
        // direction from→to. The polygon then closes along the diameter.
        val points = (0..ARC_STEPS).map { step ->
            SphericalUtil.computeOffset(centre, radius, heading + 180.0 + 180.0 * step / ARC_STEPS)
        }
        return map.addPolygon(
            PolygonOptions()
                .addAll(points)
                .strokeColor(ContextCompat.getColor(context, R.color.secondary))
                .strokeWidth(5f)
                .strokePattern(listOf(Dash(30f), Gap(20f)))
        )
    }

    /** Index of the route point nearest [point]; -1 for a missing or empty route. */
    fun closestPointIndex(route: List<LatLng>?, point: LatLng): Int =
        route?.indices?.minByOrNull { SphericalUtil.computeDistanceBetween(route[it], point) } ?: -1

    /** Compass bearing in degrees from [from] to [to]. */
    fun bearingBetween(from: LatLng, to: LatLng): Float =
        SphericalUtil.computeHeading(from, to).toFloat()

    /** Slides the marker from where it is to [to] over one second. */
    fun animateMarker(marker: Marker, to: LatLng) {
        // The start is captured once, so every frame interpolates from the same point and not from
        // the marker's already moved position.
        val from = marker.position
        ValueAnimator.ofFloat(0f, 1f).apply {
            duration = 1000L
            interpolator = LinearInterpolator()
            addUpdateListener {
                // The animated fraction 0..1 maps along the great circle, so 0.5 puts the marker
                // halfway.
                marker.position = SphericalUtil.interpolate(from, to, (it.animatedValue as Float).toDouble())
            }
            start()
        }
    }

    /** Length of the route in kilometres; 0 for a missing route. */
    fun routeDistance(route: List<LatLng>?): Double =
        route?.let { SphericalUtil.computeLength(it) / 1000.0 } ?: 0.0

    /** Counts 0..100 (percent of the route drawn) over two seconds. */
    fun routeAnimator(): ValueAnimator = ValueAnimator.ofInt(0, 100).apply {
        // The animator is returned unstarted: the caller adds its listener and calls start.
        // DecelerateInterpolator makes the drawing slow down near the end.
        duration = 2000L
        interpolator = DecelerateInterpolator()
    }

    /**
     * The car drawable "ic_car_<colour>" (or "ic_car_<colour>_alt" for the alternate icon), or the
     * plain car marker when there is none for that colour.
     */
    @DrawableRes
    fun carIconResource(context: Context, colorName: String, alternate: Boolean?): Int {
        // "Red" with alternate true gives "ic_car_red_alt". A null alternate counts as false.
        val name = "ic_car_${colorName.lowercase()}" + if (alternate == true) "_alt" else ""
        // getIdentifier returns 0 when no drawable has that name.
        val id = context.resources.getIdentifier(name, "drawable", context.packageName)
        return if (id != 0) id else R.drawable.ic_car_marker
    }
}
