/*
 * Many public methods here are aliases that delegate to one implementation, such as parseLong to
 * toLongOrNull and truncateTime to truncateToDay, so a change in behavior belongs in the target
 * method. Day arithmetic goes through startOfDayCalendar in the device time zone. Date text is
 * read by parseAny, and server text is written by serverFormat in UTC. The methods share a weak
 * reference to the front activity and two static dialog fields, which the forced-update and logout
 * dialogs check so they do not stack a second copy. checkForUpdate decides only after
 * fetchVersionUpdate calls back.
 */
package app.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.provider.Settings;
import android.text.InputType;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Patterns;
import android.webkit.MimeTypeMap;
import android.widget.TextView;

import androidx.core.text.HtmlCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.quarivo.mobilepro.R;
import com.quarivo.mobilepro.data.common.LanguageEntity;
import com.quarivo.mobilepro.model.VersionUpdateModel;
import com.quarivo.mobilepro.ui.main.MainActivity;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.URLEncoder;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.LinkedHashSet;
import java.util.Locale;
import java.util.Objects;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import app.core.HttpClient;
import app.core.LanguageManager;
import app.core.ModuleSyncManager;
import app.core.SecurityProvider;

/**
 * Static helpers used across the app: null-safe comparisons and conversions of entity/control
 * values, date handling and formatting, files, and a few app-wide dialogs (forced update, session
 * end). Control values keep dates as epoch-millisecond strings; the server uses
 * "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'" (UTC).
 */
public final class AppUtils {

    /**
     * getScreenDensity returns one of these in ascending order of dpi.
     */
    public enum ScreenDensity {LOW, MEDIUM, HIGH, XHIGH, XXHIGH, XXXHIGH}

    private static final String SERVER_FORMAT = "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'";
    /**
     * 86,400,000 ms. It is used for rounding calendar-day differences and for truncating raw
     * millisecond differences.
     */
    private static final long DAY_MILLIS = TimeUnit.DAYS.toMillis(1);
    /** Days ahead/behind for which a due date is shown as a day count rather than a date. */
    private static final long RELATIVE_DAYS_LIMIT = 7L;

    /**
     * Weak so that a closed activity can still be garbage collected; it starts empty, so get()
     * returns null until setCurrentActivity is called.
     */
    private static WeakReference<Activity> currentActivity = new WeakReference<>(null);
    /**
     * Static, so a later update check, from any activity, sees the dialog that is already showing
     * and does not open another one.
     */
    private static AlertDialog updateDialog;
    private static AlertDialog logoutDialog;

    private AppUtils() {
    }

    // ---- comparisons ----

    public static boolean objectsEqual(Object a, Object b) {
        return Objects.equals(a, b);
    }

    public static boolean areEqual(Object a, Object b) {
        return Objects.equals(a, b);
    }

    public static boolean isEqual(Object a, Object b) {
        return Objects.equals(a, b);
    }

    public static boolean stringsEqual(String a, String b) {
        // TextUtils.equals treats two nulls as equal and compares CharSequence content, not
        // identity.
        return TextUtils.equals(a, b);
    }

    /** Equal, or both null/empty. */
    public static boolean equalsOrBothEmpty(Object a, Object b) {
        // Emptiness is judged by toString, so null and "" count as equal. "a" and null do not, and
        // fall through to Objects.equals, which returns false.
        boolean aEmpty = a == null || a.toString().isEmpty();
        boolean bEmpty = b == null || b.toString().isEmpty();
        if (aEmpty && bEmpty) {
            return true;
        }
        return Objects.equals(a, b);
    }

    public static boolean isSameText(Object value, String text) {
        // Compares the text form, so the Integer 5 matches "5"; a null value never matches, not
        // even a null text.
        return value != null && value.toString().equals(text);
    }

    public static boolean isTrue(Boolean value) {
        // A null Boolean counts as false.
        return Boolean.TRUE.equals(value);
    }

    // ---- conversions ----

    public static String longToString(Number value) {
        // The fraction is truncated: 3.9 gives "3".
        return value == null ? null : String.valueOf(value.longValue());
    }

    public static String toStringValue(Object value) {
        return value == null ? null : value.toString();
    }

    public static String toText(Object value) {
        return value == null ? null : value.toString();
    }

    public static String nullSafeLong(Long value) {
        return value == null ? null : value.toString();
    }

    public static Long toLongOrNull(String value) {
        if (value == null) {
            return null;
        }
        try {
            // trim lets " 42 " parse as 42, while "4.2" and "" fail and give null.
            return Long.valueOf(value.trim());
        } catch (NumberFormatException e) {
            return null;
        }
    }

    public static Long parseLong(String value) {
        return toLongOrNull(value);
    }

    /** A Number's long value, or the text parsed as a long; null when there is none. */
    public static Long toLong(Object value) {
        if (value instanceof Number) {
            // Floating-point numbers are truncated: 2.7 gives 2.
            return ((Number) value).longValue();
        }
        return value == null ? null : toLongOrNull(value.toString());
    }

    /** The text as an int, or 0 when it is not a number. */
    public static int toInteger(String value) {
        try {
            // A null argument throws NullPointerException inside the try, so it also gives 0, as
            // does "abc".
            return Integer.parseInt(value.trim());
        } catch (RuntimeException e) {
            return 0;
        }
    }

    public static boolean isYes(String value) {
        if (value == null) {
            return false;
        }
        String v = value.trim();
        // Unlike parseBoolean, unmatched text, including null and "NO", gives false rather than
        // null.
        return v.equalsIgnoreCase("YES") || v.equalsIgnoreCase("true") || v.equals("1") || v.equals("1000");
    }

    /** "1" (or 1.0) is true, anything else false. */
    public static Boolean isOne(String value) {
        if (value == null) {
            return false;
        }
        try {
            // " 1 " and "1.00" both parse to 1.0 and give true; "2" and "yes" give false. The
            // boxed result is never null.
            return Double.parseDouble(value.trim()) == 1d;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    /** YES/true/1 and NO/false/0 (any case); null for anything else. */
    public static Boolean parseBoolean(String value) {
        if (value == null) {
            return null;
        }
        String v = value.trim();
        // Trimmed before matching, so "yes " and "TRUE" both give TRUE; "2" matches neither list
        // and gives null.
        if (v.equalsIgnoreCase("YES") || v.equalsIgnoreCase("true") || v.equals("1")) {
            return Boolean.TRUE;
        }
        if (v.equalsIgnoreCase("NO") || v.equalsIgnoreCase("false") || v.equals("0")) {
            return Boolean.FALSE;
        }
        return null;
    }

    public static String booleanToYesNo(Boolean value) {
        // The reverse of parseBoolean's YES/NO forms; null stays null.
        return value == null ? null : (value ? "YES" : "NO");
    }

    public static String toYesNo(Boolean value) {
        return booleanToYesNo(value);
    }

    public static String booleanToString(Boolean value) {
        return value == null ? null : value.toString();
    }

    public static <T> ArrayList<T> removeDuplicates(Collection<T> items) {
        // LinkedHashSet keeps the first occurrence of each equal item in its original order, so
        // [b, a, b] gives [b, a]. A null collection yields a new empty list.
        return items == null ? new ArrayList<T>() : new ArrayList<>(new LinkedHashSet<>(items));
    }

    public static boolean isDigitsOnly(String value) {
        // TextUtils.isDigitsOnly returns true for "", so the explicit empty check is what makes ""
        // false here.
        return value != null && !value.isEmpty() && TextUtils.isDigitsOnly(value);
    }

    public static boolean isValidEmail(String email) {
        return email != null && Patterns.EMAIL_ADDRESS.matcher(email.trim()).matches();
    }

    public static String stripHtml(String html) {
        // HtmlCompat drops the tags and decodes entities; the trim removes the line breaks that
        // block tags leave at either end.
        return html == null ? null : HtmlCompat.fromHtml(html, HtmlCompat.FROM_HTML_MODE_LEGACY).toString().trim();
    }

    /** Removes one pair of enclosing parentheses: "(a + b)" gives "a + b". */
    public static String stripParentheses(String text) {
        if (text == null) {
            return "";
        }
        String t = text.trim();
        // Only the first and last characters are checked, after trimming. Null input gives "".
        if (t.startsWith("(") && t.endsWith(")")) {
            return t.substring(1, t.length() - 1).trim();
        }
        return t;
    }

    /** "12.500" gives "12.5", "3.0" gives "3"; text that is not a number is returned as is. */
    public static String stripDecimalZeros(String number) {
        if (number == null) {
            return "";
        }
        try {
            // stripTrailingZeros can leave a negative scale: "100" becomes 1E+2 with scale -2, and
            // setScale(0) brings it back to "100" rather than "1E+2".
            BigDecimal value = new BigDecimal(number.trim()).stripTrailingZeros();
            return value.scale() < 0 ? value.setScale(0).toPlainString() : value.toPlainString();
        } catch (NumberFormatException e) {
            // Returns the original text untrimmed.
            return number;
        }
    }

    /** The value rounded half-up to the given number of decimals, as plain text. */
    public static String roundToDecimals(double value, int decimals) {
        // BigDecimal.valueOf works from the double's shortest text, so 2.675 with 2 decimals gives
        // "2.68" rather than the binary value's "2.67". A negative decimal count is treated as 0.
        return BigDecimal.valueOf(value).setScale(Math.max(0, decimals), RoundingMode.HALF_UP).toPlainString();
    }

    public static String urlEncode(String value) {
        if (value == null) {
            return "";
        }
        try {
            // Form encoding: a space becomes "+". UTF-8 is a charset every Java platform must
            // support.
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return value;
        }
    }

    public static Parcelable copyParcelable(Parcelable source) {
        if (source == null) {
            return null;
        }
        Parcel parcel = Parcel.obtain();
        try {
            // Writes the object, then rewinds to position 0, so reading starts at the data just
            // written and not at its end.
            parcel.writeParcelable(source, 0);
            parcel.setDataPosition(0);
            // Uses the source class's loader so its Parcelable creator can be found while reading.
            return parcel.readParcelable(source.getClass().getClassLoader());
        } finally {
            // The parcel is returned to the pool even when reading throws.
            parcel.recycle();
        }
    }

    public static Object deepCopy(Parcelable source) {
        return copyParcelable(source);
    }

    // ---- dates ----

    private static Calendar startOfDayCalendar(Date date) {
        // Uses the device's default time zone and locale; every day comparison below inherits
        // them.
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar;
    }

    /** Midnight of the date's day in the device time zone; null stays null. */
    public static Date truncateToDay(Date date) {
        return date == null ? null : startOfDayCalendar(date).getTime();
    }

    public static Date truncateTime(Date date) {
        return truncateToDay(date);
    }

    public static Date toLocalDate(Date date) {
        return truncateToDay(date);
    }

    public static Long getStartOfDayMillis(Date date) {
        return date == null ? null : startOfDayCalendar(date).getTimeInMillis();
    }

    public static Date getStartOfToday() {
        return truncateToDay(new Date());
    }

    public static Date getCurrentDate() {
        return new Date();
    }

    /** Start of the current week (the locale's first day), as epoch milliseconds. */
    public static long getStartOfWeek() {
        Calendar calendar = startOfDayCalendar(new Date());
        // Moves within the current week to its first day: on a Wednesday, with Sunday as the first
        // day, this gives the Sunday before. The time fields are already zeroed.
        calendar.set(Calendar.DAY_OF_WEEK, calendar.getFirstDayOfWeek());
        return calendar.getTimeInMillis();
    }

    /** Now, to the minute. */
    public static Date currentTime() {
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTime();
    }

    /** Now, rounded to the nearest minute. */
    public static Date getCurrentTimeRounded() {
        Calendar calendar = Calendar.getInstance();
        // 10:15:30 becomes 10:16:00, and 10:15:29 becomes 10:15:00.
        if (calendar.get(Calendar.SECOND) >= 30) {
            calendar.add(Calendar.MINUTE, 1);
        }
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTime();
    }

    /** The same wall-clock time read as UTC (shifted by the device offset), for the *UTCDate fields. */
    public static Date toUtcDate(Date date) {
        if (date == null) {
            return null;
        }
        // getOffset includes daylight saving at that instant. In a zone at UTC+2, a Date at 12:00
        // UTC becomes one at 10:00 UTC; zones west of UTC move it forward.
        return new Date(date.getTime() - TimeZone.getDefault().getOffset(date.getTime()));
    }

    public static Date normalizeDate(Date date) {
        return toUtcDate(date);
    }

    /** A control value (epoch milliseconds as text) as a Date; null when empty or not a number. */
    public static Date parseDateFromMillis(String millis) {
        Long value = toLongOrNull(millis);
        // Empty or non-numeric text fails parsing and gives null.
        return value == null ? null : new Date(value);
    }

    public static Date parseDate(String millis) {
        return parseDateFromMillis(millis);
    }

    public static boolean isSameDay(Date a, Date b) {
        if (a == null || b == null) {
            // Both null counts as the same day; exactly one null does not.
            return a == b;
        }
        // Comparing local midnights makes any two times on the same device-zone day equal.
        return startOfDayCalendar(a).getTimeInMillis() == startOfDayCalendar(b).getTimeInMillis();
    }

    public static boolean sameDate(Date a, Date b) {
        return isSameDay(a, b);
    }

    public static boolean isToday(Date date) {
        return date != null && isSameDay(date, new Date());
    }

    /** Whole days from b to a (a - b), by calendar day. */
    public static Long getDaysBetweenDates(Date a, Date b) {
        if (a == null || b == null) {
            // A null argument gives 0, the same result as two dates on the same day.
            return 0L;
        }
        long diff = startOfDayCalendar(a).getTimeInMillis() - startOfDayCalendar(b).getTimeInMillis();
        // Rounding rather than truncating absorbs daylight-saving days: a 23-hour gap divides to
        // about 0.958 and still counts as 1 day.
        return Math.round(diff / (double) DAY_MILLIS);
    }

    public static Long daysBetween(Date a, Date b) {
        return getDaysBetweenDates(a, b);
    }

    /**
     * Whole days from the stored date to the newer one; 1 when nothing is stored yet (so it counts
     * as newer), 0 when there is no newer date.
     */
    public static int differenceBetweenTwoDatesWithDate(Date newer, Date stored) {
        if (newer == null) {
            return 0;
        }
        if (stored == null) {
            return 1;
        }
        // Raw milliseconds, truncated toward zero and not by calendar day: 30 hours gives 1 and 23
        // hours gives 0. A stored date later than the newer one gives 0 or a negative count.
        return (int) ((newer.getTime() - stored.getTime()) / DAY_MILLIS);
    }

    public static Long getRelativeDaysLimit() {
        return RELATIVE_DAYS_LIMIT;
    }

    /** Parses server (ISO 8601, UTC 'Z'), local ISO, date-only, Date.toString() or epoch-millisecond text. */
    public static Date parseAny(String text) {
        if (text == null) {
            return null;
        }
        String t = text.trim();
        if (t.isEmpty()) {
            return null;
        }
        // Nine or more digits, optionally negative, are read as epoch milliseconds. Shorter digit
        // runs such as "2023" go on to the patterns and match none of them.
        if (t.matches("-?\\d{9,}")) {
            return new Date(Long.parseLong(t));
        }
        // The first pattern that parses wins. The two patterns that end in a literal Z are read in
        // UTC and the others in the device zone. parse may ignore trailing text, so the longer
        // patterns must come before the shorter ones.
        String[][] formats = {
                {SERVER_FORMAT, "UTC"}, {"yyyy-MM-dd'T'HH:mm:ss'Z'", "UTC"},
                {"yyyy-MM-dd'T'HH:mm:ss.SSS", null}, {"yyyy-MM-dd'T'HH:mm:ss", null},
                {"EEE MMM dd HH:mm:ss zzz yyyy", null}, {"yyyy-MM-dd", null}};
        for (String[] f : formats) {
            // A new formatter is made for each attempt because SimpleDateFormat keeps mutable
            // state. Locale.US keeps the EEE and MMM names in English, as in Date.toString.
            SimpleDateFormat format = new SimpleDateFormat(f[0], Locale.US);
            // Non-lenient parsing rejects out-of-range fields such as month 13 instead of rolling
            // them over.
            format.setLenient(false);
            if (f[1] != null) {
                format.setTimeZone(TimeZone.getTimeZone(f[1]));
            }
            try {
                return format.parse(t);
            } catch (ParseException ignored) {
                // try the next form
            }
        }
        return null;
    }

    private static String serverFormat(Date date) {
        SimpleDateFormat format = new SimpleDateFormat(SERVER_FORMAT, Locale.US);
        // The output is always in UTC, to match the literal Z in the pattern.
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(date);
    }

    public static String getCurrentUtcTimestamp() {
        return serverFormat(new Date());
    }

    /** Any date text as the server's date-time text; text that is no date is returned as is. */
    public static String formatServerDate(String text) {
        Date date = parseAny(text);
        // Local ISO text without Z is read in the device zone and written back as UTC, so its
        // clock reading shifts by the device offset.
        return date == null ? text : serverFormat(date);
    }

    /** A server timestamp as a short local date; text that is no date is returned as is. */
    public static String formatIsoTimestamp(String text) {
        Date date = parseAny(text);
        // Uses the device locale, while convertGMTDatetoDefaultDate uses the app language's
        // locale.
        return date == null ? text : DateFormat.getDateInstance(DateFormat.SHORT, Locale.getDefault()).format(date);
    }

    public static String convertUTCDateToDisplayDate(String text) {
        return formatIsoTimestamp(text);
    }

    /** A date's text (e.g. Date.toString()) in the app language's medium date format. */
    public static String convertGMTDatetoDefaultDate(String text) {
        Date date = parseAny(text);
        if (date == null) {
            return text;
        }
        return DateFormat.getDateInstance(DateFormat.MEDIUM, LanguageManager.getInstance().getLocale()).format(date);
    }

    /** The year of the date found in an @@Year expression, or the current year when it names none. */
    public static String resolveDateTag(String expression) {
        if (expression == null) {
            return null;
        }
        // Removes every "@@Year", then one pair of outer parentheses. An empty remainder means the
        // current date. Text that cannot be parsed falls back to its first standalone four-digit
        // number, or null when there is none.
        String text = expression.replace("@@Year", "").trim();
        text = stripParentheses(text);
        Date date = text.isEmpty() ? new Date() : parseAny(text);
        if (date == null) {
            Matcher m = Pattern.compile("\\b(\\d{4})\\b").matcher(text);
            return m.find() ? m.group(1) : null;
        }
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        return String.valueOf(calendar.get(Calendar.YEAR));
    }

    /** Minutes from now until the given date-time text (at least 0), as text. */
    public static String formatMinutesFromNow(String dateTime) {
        Date date = parseAny(dateTime);
        if (date == null) {
            // A null input gives "", and any other text that is not a date is echoed back.
            return dateTime == null ? "" : dateTime;
        }
        // Rounds up: 90 seconds ahead is 1.5 and gives "2". Past times give a negative value,
        // which max turns into "0".
        long minutes = (long) Math.ceil((date.getTime() - System.currentTimeMillis()) / 60000d);
        return String.valueOf(Math.max(0, minutes));
    }

    public static String formatDate(Date date) {
        return date == null ? "" : DateFormat.getDateInstance(DateFormat.SHORT, Locale.getDefault()).format(date);
    }

    public static String formatDateMedium(Date date) {
        return date == null ? "" : DateFormat.getDateInstance(DateFormat.MEDIUM, Locale.getDefault()).format(date);
    }

    public static String formatWeekdayDate(Date date) {
        return date == null ? "" : DateFormat.getDateInstance(DateFormat.FULL, Locale.getDefault()).format(date);
    }

    private static Locale localeOf(LanguageEntity language) {
        if (language != null) {
            // CultureName is preferred over Code, and underscores become hyphens because
            // forLanguageTag expects BCP 47 tags: "en_US" is read as "en-US". With neither set,
            // the device locale is used.
            String tag = !TextUtils.isEmpty(language.CultureName) ? language.CultureName : language.Code;
            if (!TextUtils.isEmpty(tag)) {
                return Locale.forLanguageTag(tag.replace('_', '-'));
            }
        }
        return Locale.getDefault();
    }

    private static String relativeDay(Date date, String todayLabel, String yesterdayLabel) {
        if (isToday(date)) {
            return todayLabel;
        }
        // A difference of 1 from the date to now means the previous calendar day. Future dates
        // give negative counts and fall through to null.
        if (getDaysBetweenDates(new Date(), date) == 1L) {
            return yesterdayLabel;
        }
        return null;
    }

    /** "Today"/"Yesterday" (the given labels) or the medium date in the language's locale. */
    public static String formatDateLabel(Date date, LanguageEntity language, String todayLabel, String yesterdayLabel) {
        if (date == null) {
            return "";
        }
        String relative = relativeDay(date, todayLabel, yesterdayLabel);
        return relative != null ? relative : DateFormat.getDateInstance(DateFormat.MEDIUM, localeOf(language)).format(date);
    }

    public static String formatRelativeDate(Date date, LanguageEntity language, String todayLabel, String yesterdayLabel) {
        return formatDateLabel(date, language, todayLabel, yesterdayLabel);
    }

    /** As formatDateLabel, followed by the short time. */
    public static String formatDateTimeShort(Date date, LanguageEntity language, String todayLabel, String yesterdayLabel) {
        if (date == null) {
            return "";
        }
        Locale locale = localeOf(language);
        String relative = relativeDay(date, todayLabel, yesterdayLabel);
        // Uses the short date here, where formatDateLabel uses the medium one.
        String day = relative != null ? relative : DateFormat.getDateInstance(DateFormat.SHORT, locale).format(date);
        // The label or date is followed by a space and the locale's short time, such as "Today
        // 9:05 AM" when "Today" is the label passed in.
        return day + " " + DateFormat.getTimeInstance(DateFormat.SHORT, locale).format(date);
    }

    public static String formatRelativeDateTime(Date date, LanguageEntity language, String todayLabel, String yesterdayLabel) {
        return formatDateTimeShort(date, language, todayLabel, yesterdayLabel);
    }

    // ---- files ----

    /** The extension of a file name, lower case, without the dot ("" when none). */
    public static String getFileExtension(String fileName) {
        if (fileName == null) {
            return "";
        }
        int dot = fileName.lastIndexOf('.');
        // "archive.tar.gz" gives "gz", "file." gives "", and ".hidden" gives "hidden" because a
        // dot at index 0 still counts.
        return dot < 0 || dot == fileName.length() - 1 ? "" : fileName.substring(dot + 1).toLowerCase(Locale.US);
    }

    public static String getMimeTypeFromExtension(String extension) {
        if (extension == null) {
            return null;
        }
        // Accepts ".PDF" as well as "pdf". MimeTypeMap returns null for an unknown extension.
        String ext = extension.startsWith(".") ? extension.substring(1) : extension;
        return MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext.toLowerCase(Locale.US));
    }

    public static void copyFile(File source, File target) throws IOException {
        File parent = target.getParentFile();
        if (parent != null && !parent.exists()) {
            // If the folders cannot be created, opening the output stream below fails with an
            // IOException.
            parent.mkdirs();
        }
        // try-with-resources closes both streams even when copying fails, and FileOutputStream
        // truncates an existing target.
        try (InputStream in = new FileInputStream(source); OutputStream out = new FileOutputStream(target)) {
            byte[] buffer = new byte[8192];
            int read;
            // Only the bytes actually read in each pass are written, so the last, partial buffer
            // is not padded.
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
        }
    }

    /** The file system path behind a file: or media content: uri, or null when it has none. */
    public static String getFilePath(Context context, Uri uri) {
        if (uri == null) {
            return null;
        }
        if ("file".equalsIgnoreCase(uri.getScheme())) {
            // For file: URIs the path is taken straight from the URI.
            return uri.getPath();
        }
        String[] projection = {MediaStore.MediaColumns.DATA};
        // For other schemes the DATA column is queried. A null cursor, an empty result or a
        // missing column all give null.
        try (Cursor cursor = context.getContentResolver().query(uri, projection, null, null, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                int index = cursor.getColumnIndex(MediaStore.MediaColumns.DATA);
                return index >= 0 ? cursor.getString(index) : null;
            }
        } catch (RuntimeException e) {
            // The provider may reject the query, for example with a SecurityException; that also
            // gives null.
            return null;
        }
        return null;
    }

    // ---- device and views ----

    public static String getAndroidId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public static String getDeviceId(Context context) {
        return getAndroidId(context);
    }

    public static ScreenDensity getScreenDensity(Context context) {
        int dpi = context.getResources().getDisplayMetrics().densityDpi;
        // Each threshold is the upper bound of its bucket, using the platform values 120, 160,
        // 240, 320 and 480: 420 dpi gives XXHIGH, and 560 dpi gives XXXHIGH.
        if (dpi <= DisplayMetrics.DENSITY_LOW) return ScreenDensity.LOW;
        if (dpi <= DisplayMetrics.DENSITY_MEDIUM) return ScreenDensity.MEDIUM;
        if (dpi <= DisplayMetrics.DENSITY_HIGH) return ScreenDensity.HIGH;
        if (dpi <= DisplayMetrics.DENSITY_XHIGH) return ScreenDensity.XHIGH;
        if (dpi <= DisplayMetrics.DENSITY_XXHIGH) return ScreenDensity.XXHIGH;
        return ScreenDensity.XXXHIGH;
    }

    public static int getScreenWidth(Context context) {
        // Pixels in the current orientation, so width and height swap when the device rotates.
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    /** Turns the keyboard's word suggestions off for the field. */
    public static void disableSuggestions(TextView view) {
        // The OR keeps the field's existing input class and flags.
        view.setInputType(view.getInputType() | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
    }

    /** Sends an in-app broadcast with just this action. */
    public static void broadcastAction(Context context, String action) {
        if (context != null) {
            // LocalBroadcastManager delivers only to receivers registered in this process; a null
            // context sends nothing.
            LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent(action));
        }
    }

    // ---- app-wide dialogs ----

    /** The activity in front, for the dialogs below when the caller has none at hand. */
    public static void setCurrentActivity(Activity activity) {
        // Replaces any earlier reference; passing null clears it.
        currentActivity = new WeakReference<>(activity);
    }

    private static Activity usable(Activity activity) {
        Activity a = activity != null ? activity : currentActivity.get();
        // A finishing activity is treated as absent, so no dialog is attached to a window that is
        // being torn down.
        return a == null || a.isFinishing() ? null : a;
    }

    /** Compares dotted version texts numerically: "1.10" is newer than "1.9". */
    static int compareVersions(String a, String b) {
        // Splits on literal dots, and missing parts count as 0, so "1.2" equals "1.2.0".
        String[] pa = a.split("\\."), pb = b.split("\\.");
        for (int i = 0; i < Math.max(pa.length, pb.length); i++) {
            // For "1.10" against "1.9", the second parts compare 10 with 9, so the result is 1.
            long va = i < pa.length ? leadingNumber(pa[i]) : 0;
            long vb = i < pb.length ? leadingNumber(pb[i]) : 0;
            if (va != vb) {
                return va < vb ? -1 : 1;
            }
        }
        return 0;
    }

    private static long leadingNumber(String part) {
        Matcher m = Pattern.compile("^\\s*(\\d+)").matcher(part);
        // Takes the leading digits of a part: "3-beta" gives 3, and "beta" gives 0.
        return m.find() ? Long.parseLong(m.group(1)) : 0;
    }

    /**
     * Forced update: refreshes the server's version data and, when this app's version is below the
     * minimum supported version, shows a dialog that cannot be dismissed; its button opens the
     * store page, once the fetch's answer has arrived.
     */
    public static void checkForUpdate(Activity activity) {
        // The activity is captured for the callback; the decision and any dialog happen only once
        // fetchVersionUpdate delivers its result.
        SecurityProvider.getInstance().fetchVersionUpdate(update -> promptIfOutdated(activity, update));
    }

    private static void promptIfOutdated(Activity activity, VersionUpdateModel update) {
        Activity a = usable(activity);
        // Returns without a dialog when there is no usable activity, no update data or no minimum
        // version.
        if (a == null || update == null || TextUtils.isEmpty(update.getSupportVersion())) {
            return;
        }
        String installed;
        try {
            PackageInfo info = a.getPackageManager().getPackageInfo(a.getPackageName(), 0);
            installed = info.versionName;
        } catch (Exception e) {
            return;
        }
        // Installed "2.3" against minimum "2.10" compares as -1 and shows the dialog; an equal or
        // higher version, or a missing versionName, returns.
        if (installed == null || compareVersions(installed, update.getSupportVersion()) >= 0) {
            return;
        }
        if (updateDialog != null && updateDialog.isShowing()) {
            return;
        }
        final String storeUrl = update.getStoreUrl();
        // Not cancelable, so neither Back nor an outside tap dismisses it.
        updateDialog = new AlertDialog.Builder(a)
                .setTitle(R.string.core_util_update_required_title)
                .setMessage(R.string.core_util_update_required_message)
                .setCancelable(false)
                .setPositiveButton(R.string.core_util_update_now, null)
                .create();
        // getButton returns the button only after the dialog has been shown, so its listener is
        // set in onShow. Because this listener replaces the builder's null one, a click does not
        // dismiss the dialog and the prompt stays on screen.
        updateDialog.setOnShowListener(d -> updateDialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(v -> {
            if (!TextUtils.isEmpty(storeUrl)) {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(storeUrl));
                // Needed in case the dialog's context cannot start activities in the current task.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                try {
                    // Catches errors such as ActivityNotFoundException when no installed app can
                    // open the link.
                    a.startActivity(intent);
                } catch (RuntimeException ignored) {
                    // no app can open the store link
                }
            }
        }));
        updateDialog.show();
    }

    /**
     * Once silent re-login has failed the configured number of times (setting
     * MobileMaxSilentLoginInvalidAttempt, default 5), tells the user and logs out.
     */
    public static void showLogoutDialog(MainActivity activity) {
        // Falls back to the stored front activity when the argument is null.
        Activity a = usable(activity);
        // instanceof is also false for null, so a missing or finishing activity returns here.
        if (!(a instanceof MainActivity)) {
            return;
        }
        long max = ModuleSyncManager.getInstance().getLongSetting("MobileMaxSilentLoginInvalidAttempt", 0L, 5L);
        // With a limit of 5, a count of 4 returns without a dialog, and a count of 5 goes on to
        // show it.
        if (HttpClient.getInstance().silentLoginFailureCount.get() < max) {
            return;
        }
        // Prevents a second dialog while one is already on screen.
        if (logoutDialog != null && logoutDialog.isShowing()) {
            return;
        }
        final MainActivity main = (MainActivity) a;
        logoutDialog = new AlertDialog.Builder(main)
                .setTitle(R.string.core_util_session_ended_title)
                .setMessage(R.string.core_util_session_ended_message)
                .setCancelable(false)
                .setPositiveButton(R.string.core_util_ok, (dialog, which) -> {
                    // Resets the failure count before logging out, so the next session starts from
                    // zero and does not show the dialog again because of the old failures.
                    HttpClient.getInstance().silentLoginFailureCount.set(0);
                    main.logout();
                })
                .create();
        logoutDialog.show();
    }
}
