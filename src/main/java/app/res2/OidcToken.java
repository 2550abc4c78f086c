/*
 * Immutable value holding an access token with its expires-in count and expiration Instant.
 * Equality, hashing and the string form cover all three fields, while only the token string has a
 * getter.
 */
package app.res2;

import java.time.Instant;
import kotlin.jvm.internal.Intrinsics;

public final class OidcToken {
    private final String accessToken;
    private final int expiresIn;
    private final Instant expiration;
    /**
     * A null accessToken or expiration throws from checkNotNullParameter; expiresIn is stored as
     * given, with no check against the Instant.
     */
    public OidcToken(String accessToken, int expiresIn, Instant instant) {
        Intrinsics.checkNotNullParameter(accessToken, "accessToken");
        Intrinsics.checkNotNullParameter(instant, "expiration");
        this.accessToken = accessToken;
        this.expiresIn = expiresIn;
        this.expiration = instant;
    }

    public final String getAccessToken() { return accessToken; }
    public boolean equals(Object obj) {
        if (this == obj) { return true; }
        if (!(obj instanceof OidcToken)) { return false; }
        OidcToken oidcToken = (OidcToken) obj;
        if (!Intrinsics.areEqual(accessToken, oidcToken.accessToken)) { return false; }
        if (expiresIn != oidcToken.expiresIn) { return false; }
        return Intrinsics.areEqual(expiration, oidcToken.expiration);
    }

    /**
     * Combines the fields as (token hash * 31 + expiresIn) * 31 + expiration hash, with int
     * overflow wrapping; Integer.hashCode returns expiresIn itself.
     */
    public int hashCode() { return (((accessToken.hashCode() * 31) + Integer.hashCode(expiresIn)) * 31) + expiration.hashCode(); }
    public String toString() { return "OidcToken(accessToken=" + accessToken + ", expiresIn=" + expiresIn + ", expiration=" + expiration + ")"; }
}
