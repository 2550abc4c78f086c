/*
 * Every public logging call, whatever its name, ends in write(). That method builds the text with
 * format(), appends the throwable's stack trace when one is given, and hands the result to
 * Log.println at the chosen priority. The static methods log under the tag "Logger", Tagged
 * instances keep their own tag, and Companion methods only forward to the statics. Many names are
 * aliases: log, debug, d and logd all write at DEBUG, and info, i, logInfo and logMessage at INFO.
 */
package logging;

import android.util.Log;

import java.util.Arrays;
import java.util.IllegalFormatException;
import java.util.Locale;

/**
 * The app's logging facade, written to logcat (android.util.Log).
 * Messages may be printf-style formats with arguments. Called statically from Java, and from Kotlin
 * also through {@link #instance} / {@link #logger} ({@link Companion}); {@link #tag} gives a logger
 * with its own tag.
 */
public final class Logger {
    private static final String DEFAULT_TAG = "Logger";

    public static final Logger INSTANCE = new Logger();
    public static final Companion instance = new Companion();
    /**
     * logger and instance refer to one and the same Companion object.
     */
    public static final Companion logger = instance;

    private Logger() {
    }

    /** Formats msg with args; when msg has no format specifiers, the args are appended instead. */
    static String format(String msg, Object... args) {
        if (msg == null) {
            msg = "null";
        }
        // With no args the message is returned untouched, so a literal % in it never reaches
        // String.format.
        if (args == null || args.length == 0) {
            return msg;
        }
        // ("id %d", 5) is formatted to "id 5"; ("count", 3) has no %, so it skips formatting and
        // becomes "count 3".
        if (msg.contains("%")) {
            try {
                // Locale.US keeps number formatting the same whatever the device locale.
                return String.format(Locale.US, msg, args);
            } catch (IllegalFormatException ignored) {
                // fall through: show the text and the arguments as they are
            }
        }
        // Fallback: ("x %d", "a") throws IllegalFormatConversionException, a kind of
        // IllegalFormatException, so the result is "x %d a".
        StringBuilder sb = new StringBuilder(msg);
        for (Object arg : args) {
            // An array argument prints its elements via Arrays.toString instead of its identity
            // string.
            sb.append(' ').append(arg instanceof Object[] ? Arrays.toString((Object[]) arg) : String.valueOf(arg));
        }
        return sb.toString();
    }

    static void write(int priority, String tag, Throwable t, String msg, Object... args) {
        String text = format(msg, args);
        if (t != null) {
            // The stack trace goes on new lines after the formatted text.
            text = text + '\n' + Log.getStackTraceString(t);
        }
        Log.println(priority, tag, text);
    }

    // ---- static Java API ----

    public static Tagged tag(String tag) {
        return new Tagged(tag);
    }

    public static Tagged forTag(String tag) {
        return tag(tag);
    }

    public static Tagged event(String tag) {
        return tag(tag);
    }

    public static void log(String msg, Object... args) {
        write(Log.DEBUG, DEFAULT_TAG, null, msg, args);
    }

    public static void verbose(String msg, Object... args) {
        write(Log.VERBOSE, DEFAULT_TAG, null, msg, args);
    }

    public static void debug(String msg, Object... args) {
        write(Log.DEBUG, DEFAULT_TAG, null, msg, args);
    }

    public static void d(String msg, Object... args) {
        write(Log.DEBUG, DEFAULT_TAG, null, msg, args);
    }

    public static void d(Throwable t, String msg, Object... args) {
        write(Log.DEBUG, DEFAULT_TAG, t, msg, args);
    }

    public static void logd(String msg, Object... args) {
        write(Log.DEBUG, DEFAULT_TAG, null, msg, args);
    }

    public static void info(String msg, Object... args) {
        write(Log.INFO, DEFAULT_TAG, null, msg, args);
    }

    public static void i(String msg, Object... args) {
        write(Log.INFO, DEFAULT_TAG, null, msg, args);
    }

    public static void logInfo(String msg, Object... args) {
        write(Log.INFO, DEFAULT_TAG, null, msg, args);
    }

    public static void logMessage(String msg, Object... args) {
        write(Log.INFO, DEFAULT_TAG, null, msg, args);
    }

    public static void warn(String msg, Object... args) {
        write(Log.WARN, DEFAULT_TAG, null, msg, args);
    }

    public static void error(String msg, Object... args) {
        write(Log.ERROR, DEFAULT_TAG, null, msg, args);
    }

    public static void error(Throwable t) {
        // The throwable's toString is the message, with no args, so any % inside it is printed as
        // is.
        write(Log.ERROR, DEFAULT_TAG, t, String.valueOf(t));
    }

    public static void error(Throwable t, String msg, Object... args) {
        write(Log.ERROR, DEFAULT_TAG, t, msg, args);
    }

    public static void e(Throwable t, String msg, Object... args) {
        write(Log.ERROR, DEFAULT_TAG, t, msg, args);
    }

    public static void logException(Throwable t) {
        write(Log.ERROR, DEFAULT_TAG, t, String.valueOf(t));
    }

    public static void logError(Throwable t, String msg, Object... args) {
        write(Log.ERROR, DEFAULT_TAG, t, msg, args);
    }

    public static void logFailure(Throwable t, String msg, Object... args) {
        write(Log.ERROR, DEFAULT_TAG, t, msg, args);
    }

    /** The same logger as an object, for Kotlin callers (Logger.instance.log(...)). */
    public static final class Companion {
        private Companion() {
        }

        public Tagged tag(String tag) {
            return Logger.tag(tag);
        }

        public void log(String msg, Object... args) {
            Logger.log(msg, args);
        }

        public void debug(String msg, Object... args) {
            Logger.debug(msg, args);
        }

        public void info(String msg, Object... args) {
            Logger.info(msg, args);
        }

        public void warn(String msg, Object... args) {
            Logger.warn(msg, args);
        }

        public void error(String msg, Object... args) {
            Logger.error(msg, args);
        }

        public void error(Throwable t, String msg, Object... args) {
            Logger.error(t, msg, args);
        }

        public void logError(Throwable t) {
            // Forwards to logException rather than to any error overload.
            Logger.logException(t);
        }
    }

    /** A logger writing under its own tag. */
    public static final class Tagged {
        private final String tag;

        Tagged(String tag) {
            // A null or blank tag falls back to "Logger"; any other tag is trimmed, so " Scan "
            // logs as "Scan".
            this.tag = tag == null || tag.trim().isEmpty() ? DEFAULT_TAG : tag.trim();
        }

        public void log(String msg, Object... args) {
            write(Log.DEBUG, tag, null, msg, args);
        }

        public void debug(String msg, Object... args) {
            write(Log.DEBUG, tag, null, msg, args);
        }

        public void info(String msg, Object... args) {
            write(Log.INFO, tag, null, msg, args);
        }

        public void warn(String msg, Object... args) {
            write(Log.WARN, tag, null, msg, args);
        }

        public void error(String msg, Object... args) {
            write(Log.ERROR, tag, null, msg, args);
        }

        public void exception(Throwable t) {
            write(Log.ERROR, tag, t, String.valueOf(t));
        }
    }
}
