/*
 * Pulls access_token and expires_in out of a JSON response string with regular expressions rather
 * than a JSON parser. It returns them as an OidcTokenResponse or throws AuthException naming the
 * first field that is missing.
 */
package app.res2;

import java.util.List;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.MatchResult;
import kotlin.text.Regex;
import kotlin.text.StringsKt;

public abstract class OidcTokenParser {
    public static final OidcTokenResponse parseTokenResponse(String json) throws AuthException {
        Intrinsics.checkNotNullParameter(json, "json");
        // Takes the first quoted, non-empty value after an access_token key anywhere in the text;
        // an empty string value does not match and so throws.
        MatchResult matchResult = new Regex("\"access_token\"\\s*:\\s*\"([^\"]+)\"").find(json, 0);
        List<String> groupValues = matchResult == null ? null : matchResult.getGroupValues();
        String accessToken = groupValues == null ? null : groupValues.get(1);
        if (accessToken == null) {
            // Mask 2 drops the cause, which is null here anyway.
            throw new AuthException("access_token not found in response", null, 2, null);
        }
        // Only an unquoted run of digits matches; a number too large for int makes toIntOrNull
        // return null and throws the same not-found error. Example:
        // {"access_token":"abc","expires_in":3600} yields OidcTokenResponse("abc", 3600).
        MatchResult matchResult2 = new Regex("\"expires_in\"\\s*:\\s*(\\d+)").find(json, 0);
        List<String> groupValues2 = matchResult2 == null ? null : matchResult2.getGroupValues();
        String expiresInText = groupValues2 == null ? null : groupValues2.get(1);
        Integer num = expiresInText != null ? StringsKt.toIntOrNull(expiresInText) : null;
        if (num != null) {
            return new OidcTokenResponse(accessToken, num);
        }
        throw new AuthException("expires_in not found in response", null, 2, null);
    }
}
