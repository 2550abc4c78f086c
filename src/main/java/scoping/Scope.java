package scoping;

import org.json.JSONObject;

/**
 * The claims of a decoded token (see decoding.TokenDecoder), looked up by name.
 */
public final class Scope {

    private final JSONObject claims;

    public Scope(JSONObject claims) {
        this.claims = claims;
    }

    public Claim scopeFor(String name) {
        return new Claim(claims.has(name) && !claims.isNull(name) ? String.valueOf(claims.opt(name)) : null);
    }

    /**
     * One claim; its value is null when the token does not carry it.
     */
    public static final class Claim {
        private final String value;

        Claim(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }
    }
}
