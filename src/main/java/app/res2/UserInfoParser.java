/*
 * Decodes a token with TokenDecoder, reads its tenant-id, email and user-id claims, logs each one,
 * and returns them as a Triple.
 */
package app.res2;

import decoding.TokenDecoder;
import kotlin.Triple;
import logging.Logger;
import scoping.Scope;

public abstract class UserInfoParser {
    public static final Triple<String, String, String> parseUserInfo(String token) {
        Scope scope = TokenDecoder.decode(token);
        String tenantId = scope.scopeFor("ideagen/hub_tenant_id").getValue();
        String email = scope.scopeFor("email").getValue();
        String userId = scope.scopeFor("ideagen/hub_user_id").getValue();
        Logger.Companion logger = Logger.instance;
        logger.log("Android Organisation ID:" + tenantId);
        logger.log("Android userName:" + email);
        logger.log("Android userID: " + userId);
        // The Triple order is tenant ID, user ID, email, which differs from the order the claims
        // are read.
        return new Triple<>(tenantId, userId, email);
    }
}
