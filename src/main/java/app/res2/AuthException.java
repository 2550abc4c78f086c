/*
 * Checked exception with a message and an optional cause; OidcTokenParser throws it when a
 * required field is missing from a response.
 */
package app.res2;

import kotlin.jvm.internal.DefaultConstructorMarker;

public final class AuthException extends Exception {
    public AuthException(String message) { this(message, null); }
    public AuthException(String message, Throwable cause) { super(message, cause); }
    // Bit 2 of mask leaves the cause out.
    public AuthException(String message, Throwable cause, int mask, DefaultConstructorMarker marker) { this(message, (mask & 2) != 0 ? null : cause); }
}
