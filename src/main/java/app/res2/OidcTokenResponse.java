/*
 * Immutable pair of an access token and its expires-in count, as built by OidcTokenParser;
 * equality and hashing use both fields.
 */
package app.res2;

import kotlin.jvm.internal.Intrinsics;

public final class OidcTokenResponse {
    private final String accessToken;
    private final int expiresIn;
    /**
     * A null accessToken throws; expiresIn is stored unchecked, so zero or negative values pass
     * through.
     */
    public OidcTokenResponse(String accessToken, int expiresIn) {
        Intrinsics.checkNotNullParameter(accessToken, "accessToken");
        this.accessToken = accessToken;
        this.expiresIn = expiresIn;
    }

    public final String getAccessToken() { return this.accessToken; }
    public final int getExpiresIn() { return this.expiresIn; }
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof OidcTokenResponse)) {
            return false;
        }
        OidcTokenResponse oidcTokenResponse = (OidcTokenResponse) obj;
        if (!Intrinsics.areEqual(this.accessToken, oidcTokenResponse.accessToken)) {
            return false;
        }
        return this.expiresIn == oidcTokenResponse.expiresIn;
    }

    /**
     * Example: token "a" (hash 97) with expiresIn 3600 gives 97 * 31 + 3600 = 6607.
     */
    public int hashCode() { return (this.accessToken.hashCode() * 31) + Integer.hashCode(this.expiresIn); }
    public String toString() { return "OidcTokenResponse(accessToken=" + this.accessToken + ", expiresIn=" + this.expiresIn + ")"; }
}
