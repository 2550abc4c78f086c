/*
 * Reads group and role ids from the login token by decoding its second dot-separated segment as
 * base64url JSON into TokenPermissionsHolder. getGroups and getRoles take the token from
 * HttpClient when logged in and from SecureSettings otherwise, then repeat the same split, padding
 * and decode steps. printToken logs the decoded segment of the HttpClient token only. A token with
 * fewer than two segments yields an empty list. The singleton's Gson comes lazily from the Koin
 * root scope.
 */
package com.quarivo.mobilepro.dap.store.entities.metadata;

import org.koin.core.Koin;

import org.koin.core.component.KoinComponent;

import com.google.gson.Gson;

import kotlin.text.Charsets;
import kotlin.text.StringsKt;

import org.koin.mp.KoinPlatformTools;

import android.util.Base64;

import app.core.HttpClient;
import app.core.SecureSettings;

import java.util.ArrayList;
import java.util.List;

import kotlin.Lazy;
import kotlin.LazyKt;

public final class NetworkUtils implements KoinComponent {
    public static final NetworkUtils INSTANCE = new NetworkUtils();
    /**
     * Declared after INSTANCE so the provider receives the already built singleton. Static fields
     * initialise in order, and swapping the two would pass null.
     */
    private static final Lazy gsonDelegate = LazyKt.lazy(KoinPlatformTools.INSTANCE.defaultLazyMode(), new NetworkUtilsGsonProvider(INSTANCE, null, null));

    private NetworkUtils() {
    }

    private final Gson getGson() {
        Object value = gsonDelegate.getValue();
        return (Gson) value;
    }

    public final List<Integer> getGroups() {
        String token;
        ArrayList<Integer> arrayList = new ArrayList<>();
        if (HttpClient.getInstance().isLoggedIn()) {
            token = HttpClient.getInstance().authToken;
            if (token == null) {
                token = "";
            }
        } else {
            // String.valueOf turns a missing setting into the text "null", which has no dot and so
            // gives an empty result.
            token = String.valueOf(SecureSettings.getInstance().getConfigValue("auth_token"));
        }
        // Limit 0 means no limit, so a three-part token a.b.c splits into [a, b, c] and index 1 is
        // b.
        List parts = StringsKt.split(token, new String[]{"."}, false, 0);
        if (parts.size() > 1) {
            // The token payload is base64url without padding
            String payload = (String) parts.get(1);
            // Rounds the length up to a multiple of four: a 10-character segment gets 2 '=' signs
            // and a 12-character one gets none.
            int padding = (((int) Math.ceil(payload.length() / 4.0d)) * 4) - payload.length();
            if (padding > 0) {
                payload = payload + StringsKt.repeat("=", padding);
            }
            // Mapping '-' to '+' and '_' to '/' turns base64url into the standard alphabet that
            // flag 0 (Base64.DEFAULT) decodes.
            byte[] bytes = Base64.decode(StringsKt.replace(StringsKt.replace(payload, "-", "+", false), "_", "/", false), 0);
            String json = new String(bytes, Charsets.UTF_8);
            NetworkUtils networkUtils = INSTANCE;
            // Malformed JSON makes fromJson throw. A missing authz object or groups list just
            // leaves the result empty.
            TokenPermissionsHolder tokenPermissionsHolder = (TokenPermissionsHolder) networkUtils.getGson().fromJson(json, TokenPermissionsHolder.class);
            TokenPermissions authz = tokenPermissionsHolder != null ? tokenPermissionsHolder.getAuthz() : null;
            if (authz != null) {
                List<Integer> groups = authz.getGroups();
                if (groups != null) {
                    for (Number number : groups) {
                        // Each id is converted with intValue, so the result holds plain Integers
                        // in token order.
                        arrayList.add(Integer.valueOf(number.intValue()));
                    }
                }
            }
        }
        return arrayList;
    }

    @Override
    public Koin getKoin() {
        return KoinComponent.DefaultImpls.getKoin(this);
    }

    public final List<Integer> getRoles() {
        String token;
        List<Integer> arrayList = new ArrayList<>();
        if (HttpClient.getInstance().isLoggedIn()) {
            token = HttpClient.getInstance().authToken;
            if (token == null) {
                token = "";
            }
        } else {
            token = String.valueOf(SecureSettings.getInstance().getConfigValue("auth_token"));
        }
        List parts = StringsKt.split(token, new String[]{"."}, false, 0);
        if (parts.size() > 1) {
            // The token payload is base64url without padding
            String payload = (String) parts.get(1);
            int padding = (((int) Math.ceil(payload.length() / 4.0d)) * 4) - payload.length();
            if (padding > 0) {
                payload = payload + StringsKt.repeat("=", padding);
            }
            byte[] bytes = Base64.decode(StringsKt.replace(StringsKt.replace(payload, "-", "+", false), "_", "/", false), 0);
            String json = new String(bytes, Charsets.UTF_8);
            NetworkUtils networkUtils = INSTANCE;
            TokenPermissionsHolder tokenPermissionsHolder = (TokenPermissionsHolder) networkUtils.getGson().fromJson(json, TokenPermissionsHolder.class);
            TokenPermissions authz = tokenPermissionsHolder != null ? tokenPermissionsHolder.getAuthz() : null;
            if (authz != null) {
                List<ModulePermission> modulePermissions = authz.getModulePermissions();
                if (modulePermissions != null) {
                    // Roles from every module permission are appended in order with duplicates
                    // kept; for example, modules with roles [1,2] and [2] give [1,2,2].
                    for (ModulePermission modulePermission : modulePermissions) {
                        List<Integer> roles = modulePermission.getRoles();
                        if (roles != null) {
                            for (Number number : roles) {
                                arrayList.add(Integer.valueOf(number.intValue()));
                            }
                        }
                    }
                }
            }
        }
        return arrayList;
    }

    public final void printToken() {
        String token = HttpClient.getInstance().authToken;
        if (token == null) {
            token = "";
        }
        // Unlike the getters, this ignores login state and SecureSettings and reads only the
        // HttpClient token.
        List parts = StringsKt.split(token, new String[]{"."}, false, 0);
        if (parts.size() > 1) {
            String payload = (String) parts.get(1);
            int padding = (((int) Math.ceil(payload.length() / 4.0d)) * 4) - payload.length();
            if (padding > 0) {
                payload = payload + StringsKt.repeat("=", padding);
            }
            byte[] bytes = Base64.decode(StringsKt.replace(StringsKt.replace(payload, "-", "+", false), "_", "/", false), 0);
            String json = new String(bytes, Charsets.UTF_8);
            timber.log.Timber.i("   ---   decoded token " + json);
        }
    }
}
