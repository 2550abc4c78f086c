/*
 * Static logging helpers under the tag "Vision". Each checks Log.isLoggable at its level first: 2
 * for verbose, 3 for debug, 4 for info and 6 for error. Only then is the message formatted with
 * String.format. Each returns Log's result, or 0 when the level is off.
 */
package vision.detector;

import android.util.Log;

public abstract class VisionLogger {
    private static final String tag = "Vision";

    public static int logDebug(String str, Object... objArr) {
        if (Log.isLoggable(tag, 3)) {
            return Log.d(tag, String.format(str, objArr));
        }
        return 0;
    }

    public static int logError(String str, Object... objArr) {
        if (Log.isLoggable(tag, 6)) {
            return Log.e(tag, String.format(str, objArr));
        }
        return 0;
    }

    /**
     * With debug also enabled, the throwable goes to Log.e so its stack trace is printed.
     * Otherwise only its string form is appended after ": ", in a builder sized to the message,
     * the two separator characters and that string.
     */
    public static int logErrorWithThrowable(Throwable th, String str, Object... objArr) {
        if (Log.isLoggable(tag, 6)) {
            if (Log.isLoggable(tag, 3)) {
                return Log.e(tag, String.format(str, objArr), th);
            }
            String format = String.format(str, objArr);
            String valueOf = String.valueOf(th);
            return Log.e(tag, new StringBuilder(format.length() + 2 + valueOf.length()).append(format).append(": ").append(valueOf).toString());
        }
        return 0;
    }

    public static int logInfo(String str, Object... objArr) {
        if (Log.isLoggable(tag, 4)) {
            return Log.i(tag, String.format(str, objArr));
        }
        return 0;
    }

    public static int logVerbose(String str, Object... objArr) {
        if (Log.isLoggable(tag, 2)) {
            return Log.v(tag, String.format(str, objArr));
        }
        return 0;
    }
}
