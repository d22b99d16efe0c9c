/*
 * Picks per-category texts out of shared string arrays by a fixed index, and carries the icon and
 * vehicle drawn for the category. Every text getter goes through getText; the subclasses only fix
 * the index, icon and vehicle.
 */
package com.galnodor.models.category

import android.content.Context
import androidx.annotation.ArrayRes
import androidx.annotation.DrawableRes
import com.galnodor.R

/**
 * A service category: car ride, motorcycle ride, delivery by motorcycle and delivery by car. Its
 * texts come from string-arrays holding one item per category, in that order ([index] 0..3); an
 * array with fewer items gives its last item to the remaining categories. The rating form tells
 * them by class: a car (CategoryWithoutMoto) has no helmet row, a delivery by motorcycle only the
 * driver's row, a motorcycle ride (this class) every row.
 */
open class Category(
    context: Context,
    private val index: Int = 0,
    @DrawableRes val iconResource: Int = R.drawable.ic_category_car,
    /** "car" or "moto": the vehicle drawn for this category. */
    val vehicle: String = "car"
) {
    /**
     * The application context is held so a category does not keep an activity alive; the given
     * context is used if it has none.
     */
    private val context: Context = context.applicationContext ?: context

    fun getText(@ArrayRes arrayRes: Int): String {
        val items = context.resources.getStringArray(arrayRes)
        // Clamps the index to the last item, so index 3 on a two-item array reads item 1. An empty
        // array throws.
        return items[minOf(index, items.size - 1)]
    }

    /**
     * These four methods return exactly what getText returns.
     */
    fun getLabel(@ArrayRes arrayRes: Int): String = getText(arrayRes)

    fun label(@ArrayRes arrayRes: Int): String = getText(arrayRes)

    fun valueFromArray(@ArrayRes arrayRes: Int): String = getText(arrayRes)

    fun getMessage(@ArrayRes arrayRes: Int): String = getText(arrayRes)

    /** Shown while the request waits for a driver. */
    fun getWaitingMessage(): String = getText(R.array.waiting_messages)

    fun getIcon(): Int = iconResource
}

class CategoryMotorcycle(context: Context) : Category(context, 1, R.drawable.ic_category_motorcycle, "moto")

class CategoryWithMoto(context: Context) : Category(context, 2, R.drawable.ic_category_delivery_moto, "moto")

/**
 * The index is 0 (car ride) by default; passing 3 selects the delivery-by-car texts.
 */
class CategoryWithoutMoto(context: Context, index: Int = 0, @DrawableRes icon: Int = R.drawable.ic_category_car) :
    Category(context, index, icon, "car")
