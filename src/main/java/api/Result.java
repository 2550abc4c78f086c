/*
 * Models the outcome of a network call as one of four immutable variants: an error with a code and
 * a NetworkError, a success carrying text, a success carrying a File, and a progress percentage.
 * Each variant passes a null marker to the public constructor, which chains to the private one.
 * Every variant builds equals, hashCode and toString from its own fields, and toString uses a
 * shortened label such as Progress(percents=40).
 */
package api;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import java.io.File;

public abstract class Result {
    private Result() {
    }

    /**
     * The marker argument is ignored; the nested variants pass null.
     */
    public Result(DefaultConstructorMarker marker) {
        this();
    }

    /**
     * errorCode is kept apart from the NetworkError's own status code, and both are stored exactly
     * as passed.
     */
    public static final class ErrorResult extends Result {
        private final int errorCode;
        private final NetworkError networkError;

        public ErrorResult(int errorCode, NetworkError networkError) {
            super((DefaultConstructorMarker)null);
            this.errorCode = errorCode;
            this.networkError = networkError;
        }

        public final int getErrorCode() {
            return this.errorCode;
        }

        public final NetworkError getNetworkError() {
            return this.networkError;
        }

        @Override
        public String toString() {
            // Embeds NetworkError's toString, giving for example Error(errorCode=404,
            // networkError=NetworkError(httpStatusCode=404, ...)).
            return "Error(errorCode=" + this.errorCode + ", networkError=" + this.networkError + ")";
        }

        @Override
        public int hashCode() {
            int result = Integer.hashCode(this.errorCode);
            // networkError is dereferenced here, so a null one throws NullPointerException, while
            // equals tolerates it through Intrinsics.areEqual.
            result = result * 31 + this.networkError.hashCode();
            return result;
        }

        @Override
        public boolean equals(Object other) {
            if (this == other) {
                return true;
            } else if (!(other instanceof ErrorResult)) {
                return false;
            } else {
                ErrorResult that = (ErrorResult)other;
                if (this.errorCode != that.errorCode) {
                    return false;
                } else {
                    return Intrinsics.areEqual(this.networkError, that.networkError);
                }
            }
        }
    }

    /**
     * Success whose payload is text; getString and getText return the same field.
     */
    public static final class SuccessResult extends Result {
        private final String string;

        public SuccessResult(String string) {
            super((DefaultConstructorMarker)null);
            this.string = string;
        }

        public final String getString() {
            return this.string;
        }

        /**
         * Alias of getString.
         */
        public final String getText() {
            return this.string;
        }

        @Override
        public String toString() {
            return "Success(string=" + this.string + ")";
        }

        @Override
        public int hashCode() {
            // Hashes the text directly, so a null string throws here.
            return this.string.hashCode();
        }

        @Override
        public boolean equals(Object other) {
            if (this == other) {
                return true;
            } else if (!(other instanceof SuccessResult)) {
                return false;
            } else {
                SuccessResult that = (SuccessResult)other;
                return Intrinsics.areEqual(this.string, that.string);
            }
        }
    }

    /**
     * Equality relies on File.equals, which compares abstract path names, not file contents.
     */
    public static final class SuccessWithFileResult extends Result {
        private final File file;

        public SuccessWithFileResult(File file) {
            super((DefaultConstructorMarker)null);
            this.file = file;
        }

        public final File getFile() {
            return this.file;
        }

        @Override
        public String toString() {
            return "SuccessWithFile(file=" + this.file + ")";
        }

        @Override
        public int hashCode() {
            // Hashes the path through File.hashCode, so a null file throws.
            return this.file.hashCode();
        }

        @Override
        public boolean equals(Object other) {
            if (this == other) {
                return true;
            } else if (!(other instanceof SuccessWithFileResult)) {
                return false;
            } else {
                SuccessWithFileResult that = (SuccessWithFileResult)other;
                return Intrinsics.areEqual(this.file, that.file);
            }
        }
    }

    /**
     * percents is stored without any range check, so a value such as 150 is kept as is.
     */
    public static final class ProgressResult extends Result {
        private final int percents;

        public ProgressResult(int percents) {
            super((DefaultConstructorMarker)null);
            this.percents = percents;
        }

        public final int getPercents() {
            return this.percents;
        }

        @Override
        public String toString() {
            return "Progress(percents=" + this.percents + ")";
        }

        @Override
        public int hashCode() {
            return Integer.hashCode(this.percents);
        }

        @Override
        public boolean equals(Object other) {
            if (this == other) {
                return true;
            } else if (!(other instanceof ProgressResult)) {
                return false;
            } else {
                ProgressResult that = (ProgressResult)other;
                // Plain int comparison, matching the Integer.hashCode used for hashing.
                return this.percents == that.percents;
            }
        }
    }


}
