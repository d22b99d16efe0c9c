/*
 * Formats times as text. formatMillis uses a caller-given pattern in the default locale, while
 * formatDate and formatCalendar fill the date_format string resource.
 */
package com.galnodor.utils

import android.content.Context

import com.galnodor.R

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

object DateFormatUtil {
    fun formatMillis(millis: Long, pattern: String): String {
        return SimpleDateFormat(pattern, Locale.getDefault()).run {
            Calendar.getInstance().apply { timeInMillis = millis }.time.run {
                format(this)
            }
        }
    }
    fun formatCalendar(context: Context, calendar: Calendar): String {
        var mo = calendar.getDisplayName(Calendar.MONTH, Calendar.LONG, Locale.getDefault())
        if (mo != null) {
            // Only the first letter of the month name is title-cased, so a lowercase name such as
            // janvier becomes Janvier.
            if (mo.isNotEmpty()) mo = when(mo[0].isLowerCase()) {
                true -> mo[0].titlecase()
                false -> mo[0].toString()
            } + mo.substring(1)
        }
        // Day, hour and minute are zero-padded to two digits, so 5 becomes 05, while the year is
        // passed unpadded.
        return context.resources.getString(
            R.string.date_format,
            calendar.get(Calendar.DAY_OF_MONTH).toString().padStart(2, '0'),
            mo, calendar.get(Calendar.YEAR).toString(),
            calendar.get(Calendar.HOUR_OF_DAY).toString().padStart(2, '0'),
            calendar.get(Calendar.MINUTE).toString().padStart(2, '0')
        )
    }
    fun formatDate(context: Context, date: Date): String {
        return Calendar.getInstance().apply { time = date }.run {
            formatCalendar(context, this)
        }
    }
}
