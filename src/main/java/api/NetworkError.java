/*
 * Immutable value describing a failed call, compared, hashed and printed by all four fields. The
 * short constructors and the mask constructor fill anything not given with 0 or an empty string,
 * so a no-arg instance holds no null text. Only the message is exposed through a getter.
 */
package api;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

/**
 * Details of a failed network call: status code, status text, error message and stack trace.
 */
public final class NetworkError {
    private final int httpStatusCode;
    private final String httpStatus;
    private final String errorMessage;
    private final String stackTrace;

    public NetworkError(int httpStatusCode, String httpStatus, String errorMessage, String stackTrace) {

        this.httpStatusCode = httpStatusCode;
        this.httpStatus = httpStatus;
        this.errorMessage = errorMessage;
        this.stackTrace = stackTrace;
    }

    public NetworkError() {
        this(0, "", "", "");
    }

    public NetworkError(int httpStatusCode) {
        this(httpStatusCode, "", "", "");
    }

    // Falls back to the default value for every argument whose bit is set in mask.
    public NetworkError(int httpStatusCode, String httpStatus, String errorMessage, String stackTrace, int mask, DefaultConstructorMarker marker) {
        // Bits map in argument order: 1 is the code, 2 the status text, 4 the message and 8 the
        // stack trace. For example, mask 6 keeps the given code and stack trace but blanks the
        // status text and message.
        this((mask & 1) != 0 ? 0 : httpStatusCode, (mask & 2) != 0 ? "" : httpStatus, (mask & 4) != 0 ? "" : errorMessage, (mask & 8) != 0 ? "" : stackTrace);
    }

    public final String getErrorMessage() {
        return this.errorMessage;
    }

    @Override
    public String toString() {
        return "NetworkError(httpStatusCode=" + this.httpStatusCode + ", httpStatus=" + this.httpStatus + ", errorMessage=" + this.errorMessage + ", stackTrace=" + this.stackTrace + ")";
    }

    @Override
    public int hashCode() {
        // Folds the fields with multiplier 31 in declaration order. The three strings are
        // dereferenced, so a null one makes this throw NullPointerException.
        int result = Integer.hashCode(this.httpStatusCode);
        result = result * 31 + this.httpStatus.hashCode();
        result = result * 31 + this.errorMessage.hashCode();
        result = result * 31 + this.stackTrace.hashCode();
        return result;
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        } else if (!(other instanceof NetworkError)) {
            return false;
        } else {
            NetworkError that = (NetworkError)other;
            // The cheap int comparison runs first. The strings go through Intrinsics.areEqual,
            // which treats two nulls as equal.
            if (this.httpStatusCode != that.httpStatusCode) {
                return false;
            } else if (!Intrinsics.areEqual(this.httpStatus, that.httpStatus)) {
                return false;
            } else if (!Intrinsics.areEqual(this.errorMessage, that.errorMessage)) {
                return false;
            } else {
                return Intrinsics.areEqual(this.stackTrace, that.stackTrace);
            }
        }
    }
}
