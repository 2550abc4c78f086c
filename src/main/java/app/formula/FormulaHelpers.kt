package app.formula

import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone

/**
 * Helpers for formula results: a `@@Date..` formula yields its date as ISO-8601 text, which is
 * stored on the control as a [Date].
 */
object FormulaHelpers {

    private val patterns = listOf("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", "yyyy-MM-dd'T'HH:mm:ss'Z'", "yyyy-MM-dd'T'HH:mm:ss", "yyyy-MM-dd")

    @JvmStatic
    fun parseDateString(text: String): Date? {
        for (pattern in patterns) {
            val format = SimpleDateFormat(pattern, Locale.US)
            format.timeZone = TimeZone.getTimeZone("UTC")
            try {
                return format.parse(text.trim())
            } catch (e: ParseException) {
            }
        }
        return null
    }
}
