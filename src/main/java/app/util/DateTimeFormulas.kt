@file:JvmName("DateTimeFormulas")

package app.util

import app.core.LanguageManager
import java.math.BigDecimal
import java.text.DateFormat
import java.util.Calendar
import java.util.Date
import java.util.concurrent.TimeUnit

/*
 * The date and time functions of DAP formulas (@@DateDiff, @@TimeDiff, @@TimeAdd, @@DateAdd). Each
 * gets the arguments between the brackets as one comma-separated text, after the control
 * references were replaced by their values. Dates are any text AppUtils.parseAny reads; times are
 * seconds since midnight or "HH:mm" text (optionally with AM/PM).
 */

private const val SECONDS_PER_DAY = 24 * 60 * 60

/** A time argument as seconds since midnight, or null when it is neither a number nor a time. */
private fun secondsOf(text: String): Int? {
    val t = text.trim()
    t.toBigDecimalOrNull()?.let { return it.toInt() }
    return try {
        TimeValue(t).totalMinutes() * 60
    } catch (e: Exception) {
        null
    }
}

/** The days from the first date of "first,second" to the second, as text; "" when either is no date. */
fun getDaysBetweenStrings(dates: String): String {
    val parts = dates.split(",")
    if (parts.size < 2) return ""
    val first = AppUtils.parseAny(parts[0]) ?: return ""
    val second = AppUtils.parseAny(parts[1]) ?: return ""
    return Math.round((second.time - first.time).toDouble() / TimeUnit.DAYS.toMillis(1)).toString()
}

/** The minutes from the first time of "first,second" to the second, as text; "" when either is no time. */
fun getMinutesDifference(times: String): String {
    val parts = times.split(",")
    if (parts.size < 2) return ""
    val first = secondsOf(parts[0]) ?: return ""
    val second = secondsOf(parts[1]) ?: return ""
    return ((second - first) / 60).toString()
}

/** The sum of the comma-separated times and second counts, wrapped at midnight, as seconds text; "" when one is no time. */
fun timeToSeconds(times: String): String {
    var total = 0
    for (part in times.split(",")) {
        total += secondsOf(part) ?: return ""
    }
    return Math.floorMod(total, SECONDS_PER_DAY).toString()
}

/**
 * The date of "date,days" moved by the number of days: in the server's format when serverFormat
 * is set, else in the app language's medium date format. "" when the date or the count is missing.
 */
fun formatDateString(dateAndDays: String, serverFormat: Boolean): String {
    val parts = dateAndDays.split(",")
    val date: Date = AppUtils.parseAny(parts[0]) ?: return ""
    val days = parts.getOrNull(1)?.trim()?.toBigDecimalOrNull()?.toInt() ?: return ""
    val calendar = Calendar.getInstance()
    calendar.time = date
    calendar.add(Calendar.DAY_OF_YEAR, days)
    return if (serverFormat) {
        AppUtils.formatServerDate(calendar.time.time.toString())
    } else {
        DateFormat.getDateInstance(DateFormat.MEDIUM, LanguageManager.getInstance().locale).format(calendar.time)
    }
}

/** A number of seconds as the time of day it reaches from midnight (hours and minutes). */
fun secondsToHoursMinutes(seconds: BigDecimal): TimeValue = TimeValue(seconds.toInt() / 60)

/** The time in the device's short time format, e.g. "2:30 PM". */
fun formatTimeOfDay(time: TimeValue): String = time.format()
