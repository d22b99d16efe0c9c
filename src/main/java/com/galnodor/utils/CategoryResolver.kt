/*
 * Picks a vehicle marker drawable by name at run time, so a resource that follows the name pattern
 * is enough to support a colour.
 */
package com.galnodor.utils

import android.content.Context
import androidx.annotation.DrawableRes
import com.galnodor.models.category.Category

object CategoryResolver {
    /**
     * The drawable "ic_<vehicle>_<color>" (e.g. ic_moto_preto) for the category's vehicle in the
     * driver's vehicle colour, or the category icon when there is none for that colour.
     */
    @JvmStatic
    @DrawableRes
    fun drawableFor(context: Context, category: Category, color: String): Int {
        val id = context.resources.getIdentifier("ic_${category.vehicle}_$color", "drawable", context.packageName)
        // getIdentifier gives 0 for an unknown name.
        return if (id != 0) id else category.iconResource
    }
}
