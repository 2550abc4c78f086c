package decoding;

import android.util.Base64;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;

import scoping.Scope;

/**
 * Reads the claims of a JWT: the second dot-separated part, base64url-decoded, is a JSON object.
 * The signature is not checked; the token comes from the app's own sign-in.
 */
public final class TokenDecoder {

    private TokenDecoder() {
    }

    /**
     * A token that is null, has no payload part or no JSON payload gives a scope with no claims.
     */
    public static Scope decode(String token) {
        JSONObject claims = new JSONObject();
        if (token != null) {
            String[] parts = token.split("\\.");
            if (parts.length > 1) {
                try {
                    byte[] payload = Base64.decode(parts[1], Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING);
                    claims = new JSONObject(new String(payload, StandardCharsets.UTF_8));
                } catch (IllegalArgumentException | JSONException e) {
                    claims = new JSONObject();
                }
            }
        }
        return new Scope(claims);
    }
}
