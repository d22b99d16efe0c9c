package com.galnodor.utils

import android.content.Context
import com.galnodor.data.SessionManager
import java.text.DecimalFormat
import java.util.Locale

/**
 * Input is in meters. With a US default locale the result is in miles, otherwise kilometers. For
 * example, 1609.34 becomes 1.0 mi.
 */
fun Double.toKilometersOrMiles(): Double {
    return (this / 1000).let {
        if (Locale.getDefault().country == "US") {
            it * 0.621371
        } else {
            it
        }
    }
}


fun Double.formatDistance(): String {

    val km = this.toKilometersOrMiles()

    // Shows at most two decimals and drops trailing zeros. For example, 1500.0 becomes "1.5"
    // outside the US.
    val df = DecimalFormat("#.##")
    return df.format(km)

}


fun Double.formatPriceWithCurrency(context: Context): String {

    val sessionManager = SessionManager(context)

    val currency = sessionManager.currency.symbol

    return if (sessionManager.settings.useIntegerPrices) {
        currency + String.format("%.0f", this)
    } else {
        currency + String.format("%.2f", this)
    }
}


fun Double.formatPrice(context: Context): String {

    val sessionManager = SessionManager(context)

    // Integer mode rounds to whole units, so 12.49 becomes "12".
    return if (sessionManager.settings.useIntegerPrices) {
        String.format("%.0f", this)
    } else {
        String.format("%.2f", this)
    }

}

/**
 * Formata a duração em tempo no formato MM:SS.
 *
 * @param this Tempo em segundos.
 * @return Tempo formatado em MM:SS.
 */
fun Double.formatDuration(): String {
    // Minutes are not capped, so 3700 seconds becomes "61:40".
    val minutes = (this / 60).toInt()
    val seconds = (this % 60).toInt()

    // Formata o tempo no formato desejado (MM:SS).
    return String.format(Locale.getDefault(), "%d:%02d", minutes, seconds)
}

/**
 * The formatters above for Java callers and for callers that pass the value as an argument.
 */
object TripFormatter {

    @JvmStatic
    fun formatPrice(value: Double, context: Context): String = value.formatPrice(context)

    @JvmStatic
    fun formatPriceWithCurrency(value: Double, context: Context): String =
        value.formatPriceWithCurrency(context)

    @JvmStatic
    fun formatDuration(seconds: Double): String = seconds.formatDuration()

    @JvmStatic
    fun formatDistance(meters: Double): String = meters.formatDistance()

    /**
     * A bare amount for input fields and steps, without currency and trailing zeros: 2.0 becomes
     * "2" and 12.5 becomes "12.5" (12 in integer-price mode).
     */
    @JvmStatic
    fun formatAmount(value: Double, context: Context): String =
        if (SessionManager(context).settings.useIntegerPrices) String.format(Locale.US, "%.0f", value)
        else DecimalFormat("#.##", java.text.DecimalFormatSymbols(Locale.US)).format(value)
}
