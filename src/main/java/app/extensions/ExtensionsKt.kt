/*
 * Small helpers for colouring text, checking numeric strings, formatting and adjusting dates,
 * hiding the soft keyboard, inflating layouts and observing LiveData a single time. Each helper
 * stands alone and none of them keeps state. The wrappers at the end forward to the extension
 * functions so the same behaviour can be called from Java as static ExtensionsKt methods.
 */
@file:JvmName("ExtensionsKt")

package app.extensions

import android.content.Context
import android.text.Spanned
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import androidx.core.text.HtmlCompat
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LiveData
import androidx.lifecycle.Observer
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.TimeZone

fun String.colorText(hexColor: String): Spanned {
    // Wraps the receiver in a font tag and parses it with HtmlCompat flag 0, so any HTML markup
    // already in the text is parsed as well.
    return HtmlCompat.fromHtml(
        """
                    <font color='$hexColor'>$this</font>
                """.trimIndent(),0
    )
}

fun isNumeric(valueTobeChecked: String): Boolean {
    // Parses with Double parsing, so "12.5" and "1e5" return true and "abc" makes it throw and
    // return false.
    return try {
        valueTobeChecked.toDouble()
        true
    } catch (e: Exception) {
        false
    }

}

fun isDecimal(s: String): Boolean {
    // Allows an optional leading minus, digits, and an optional fraction: "-3.25" matches, while
    // "3.", "+3" and "1e5" do not.
    return "-?\\d+(\\.\\d+)?".toRegex().matches(s)
}

fun formatYear(date: Date): String {
    // date.time is a Long, which DateFormat.format accepts as epoch milliseconds; the year comes
    // from the default time zone and locale.
    return SimpleDateFormat("yyyy").format(date.time).toString()
}

fun Context.hideKeyboard(view: View) {
    val inputMethodManager = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
    // Uses the window token of the given view, so the view must be attached to a window for the
    // keyboard to close.
    inputMethodManager.hideSoftInputFromWindow(view.windowToken, 0)
}

fun Date.toUtc() : Date {

    return Calendar.getInstance().apply {
        time = this@toUtc
        timeZone = TimeZone.getTimeZone("UTC")
    }.time
}

/**
 * Passing this as the parent gives the inflated root its layout params; with attachRoot true,
 * LayoutInflater returns this ViewGroup rather than the new view.
 */
fun ViewGroup.inflateView(layout: Int, attachRoot: Boolean = false) : View {
    return LayoutInflater.from(context).inflate(layout, this, attachRoot)
}


inline fun <T> LiveData<T>.observeOnce(crossinline observer: (T) -> Unit) {
    observeForever(object : Observer<T> {
        override fun onChanged(value: T) {
            removeObserver(this)
            // The observer is removed before the callback runs, so a null first value is consumed
            // without calling observer.
            observer(value ?: return)
        }
    })
}

fun <T> LiveData<T>.observeOnce(owner: LifecycleOwner, observer: (T) -> Unit) {
    observe(owner, object : Observer<T> {
        override fun onChanged(value: T) {
            removeObserver(this)
            // Unlike the ownerless overload, null values are passed to observer.
            observer(value)
        }
    })
}

fun Date.formatDate(): String {
    return try {
        // Formats with the default locale and zone; any exception yields an empty string.
        SimpleDateFormat("dd, MMM yyyy").format(this)
    } catch (ex: Exception) {
        ""
    }
}

fun <T> List<T>.toArrayList(): java.util.ArrayList<T> = ArrayList(this)

fun Date.startOfDay() : Date {

    // Clears the time fields in the default time zone, giving local midnight of the same day.
    return Calendar.getInstance().apply {
        time = this@startOfDay
        set(Calendar.HOUR_OF_DAY, 0)
        set(Calendar.MINUTE, 0)
        set(Calendar.SECOND, 0)
        set(Calendar.MILLISECOND, 0)
    }.time
}

fun Date.formatIso8601(): String {
    return try {
        // Formats in UTC with milliseconds and a literal Z suffix.
        SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'").apply { timeZone = TimeZone.getTimeZone("UTC") }.format(this)
    } catch (ex: Exception) {
        ""
    }
}

// Java callers (ExtensionsKt.inflate / inflateLayout / withColor) and the call forms Kotlin callers use.

fun ViewGroup.inflate(layout: Int, attachRoot: Boolean = false): View = inflateView(layout, attachRoot)

fun ViewGroup.inflateLayout(layout: Int, attachRoot: Boolean = false): View = inflateView(layout, attachRoot)

fun withColor(text: String, hexColor: String): Spanned = text.colorText(hexColor)

/**
 * JvmName is needed because a top-level colorText(String, String) and the String.colorText
 * extension would otherwise compile to the same static signature; the other JvmName wrappers below
 * avoid the same clash.
 */
@JvmName("colorTextOf")
fun colorText(text: String, hexColor: String): Spanned = text.colorText(hexColor)

@JvmName("isNumericText")
fun String.isNumeric(): Boolean = isNumeric(this)

@JvmName("toUtcOf")
fun toUtc(date: Date): Date = date.toUtc()

@JvmName("startOfDayOf")
fun startOfDay(date: Date): Date = date.startOfDay()

@JvmName("hideKeyboardOf")
fun hideKeyboard(context: Context, view: View) = context.hideKeyboard(view)

@JvmName("inflateViewOf")
fun inflateView(parent: ViewGroup, layout: Int, attachRoot: Boolean): View = parent.inflateView(layout, attachRoot)

@JvmName("formatYearOf")
fun Date.formatYear(): String = formatYear(this)
