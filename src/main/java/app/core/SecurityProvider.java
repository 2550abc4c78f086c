/*
 * Keeps the signed-in user's session: it holds the current user in memory and in the local
 * database, builds and posts login requests, and turns server replies into callbacks. The single
 * instance is built eagerly; its constructor creates the user and permission tables and listens
 * for a local unauthorized-access broadcast, which starts a silent re-login with the stored
 * credentials or token. A login body carries either an RSA-encrypted password, using a public key
 * saved to and read from app storage, or a SHA-256 hash; offline login matches that same hash
 * against the stored user row. The silent-login paths share the in-progress flag, guarded by a
 * lock object, and the failure counter kept in HttpClient, and they call back into each other on
 * 401 replies. The class also audits login attempts and handles password change and reset, icon
 * upload and download, a version check and permission lookups.
 */
package app.core;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.Build;
import android.os.Handler;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.firebase.messaging.FirebaseMessaging;
import com.quarivo.mobilepro.data.common.LanguageEntity;
import com.quarivo.mobilepro.data.common.LocationEntity;
import com.quarivo.mobilepro.data.common.OAuthLoginEntity;
import com.quarivo.mobilepro.data.common.PermissionEntity;
import com.quarivo.mobilepro.data.common.PermissionLockAudit;
import com.quarivo.mobilepro.data.common.TenantEntity;
import com.quarivo.mobilepro.data.common.UserEntity;
import com.quarivo.mobilepro.model.VersionUpdateModel;

import logging.Logger;
import app.util.AppUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.math.BigInteger;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.KeyFactory;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.spec.RSAPublicKeySpec;
import java.security.spec.X509EncodedKeySpec;
import java.util.Locale;
import java.util.function.Consumer;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

import org.json.JSONException;
import org.json.JSONObject;

public class SecurityProvider {
    /**
     * Created when the class loads, so the constructor runs at that point and needs
     * AppContextHolder to already hold a context.
     */
    private static SecurityProvider instance = new SecurityProvider();
    /**
     * Guards the constructor body; with one instance it is set once and never cleared.
     */
    private boolean initialized = false;
    private Context context = null;
    /**
     * Cached user, filled by setUser or lazily by getCurrentUser from the first row of the user
     * table; the permission checks read this field directly and do not load it.
     */
    private UserEntity currentUser = null;
    /**
     * Set from the default location on a successful online login, then sent with a successful
     * "Login" event in logLoginEvent.
     */
    private Long locationId;
    public static boolean sessionActive = false;
    /**
     * True while a silent login is outstanding; reLogonSilently and silentLogonOnConnectivity test
     * and set it under the lock so only one silent login starts at a time, and their callbacks set
     * it back to false.
     */
    public Boolean silentLoginInProgress = false;
    private final Object lock = new Object();
    /**
     * One shared model that fetchVersionUpdate fills in place; the same object is returned to
     * callers and handed to the consumer.
     */
    private VersionUpdateModel versionUpdate = new VersionUpdateModel();
    /**
     * Updated from the EmployeePK field of a successful login reply and mirrored into
     * SecureSettings.
     */
    public Long employeePk = 0L;

    private SecurityProvider() {
        if (!initialized) {
            context = AppContextHolder.getInstance().getContext();
            try {
                // Table creation errors are only logged, so the singleton is still built and the
                // receiver registered even if the schema step fails.
                DatabaseManager.getInstance().execSql(UserEntity.getCreateStatement());
                DatabaseManager.getInstance().execSql(PermissionEntity.getCreateStatement());
                DatabaseManager.getInstance().execSql(PermissionLockAudit.getCreateStatement());
            } catch (Exception ex) {
                Log.e("SecurityProvider", ex.toString());
            }

            // Any broadcast of the unauthorized-access action starts a silent re-login;
            // reLogonSilently itself drops the request when one is already running or the failure
            // limit is passed.
            unauthorizedReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    // The filter already limits the action; this repeats the check
                    // case-insensitively before acting.
                    if (intent.getAction().equalsIgnoreCase("com.quarivo.http.notification.unauthorized.access")) {
                        reLogonSilently();
                    }
                }
            };

            // Registered with the local broadcast manager on the holder's context; nothing in this
            // class unregisters it, so it lives as long as the instance.
            LocalBroadcastManager.getInstance(context).registerReceiver(unauthorizedReceiver, new IntentFilter("com.quarivo.http.notification.unauthorized.access"));

            initialized = true;
        }
    }

    /**
     * Token logins post to the token-generation path, credential logins to the auth path; login
     * picks the path with the same flag it passes to buildLoginBody.
     */
    private String getLoginPath(boolean useGenerateToken) {
        if (useGenerateToken)
            return "/papi/v1/generatetoken";
        return "/papi/auth/";
    }

    // Upper-case hex, zero-padded to two digits per byte.
    private String toHex(byte[] bytes) {
        // Sign argument 1 keeps the value non-negative even when the first byte has its high bit
        // set, and the width of two digits per byte restores leading zero bytes that BigInteger
        // drops; for bytes {0x0A, 0xFF} the format is "%04X" and the result "0AFF".
        BigInteger bi = new BigInteger(1, bytes);
        return String.format("%0" + (bytes.length << 1) + "X", bi);
    }

    /**
     * Posts only when online; offline, nothing is sent and the callback is not invoked at all, so
     * callers get no answer in that case.
     */
    private void postLoginAttempt(String loginData, final LoginAttemptCallback callback) {
        String url = AppConfig.getInstance().getBaseUrl() + "/papi/user/loginattempt";
        HttpClient httpClient = HttpClient.getInstance();
        if (httpClient.isOnline()) {
            httpClient.post(url, loginData, new HttpClient.ResponseCallback() {
                @Override
                public void onComplete(int responseCode, String responseData, String errorMessage) {
                    // Only status 200 counts as success; the reply is routed from onComplete, and
                    // onResponse is left empty.
                    if (responseCode != 200) {
                        if (callback != null) {
                            callback.onFailure(responseCode, errorMessage);
                        }
                    } else if (callback != null) {
                        callback.onSuccess(responseCode, responseData);
                    }
                }

                @Override
                public void onResponse(int responseCode, String responseData, String errorMessage) {
                }
            });
        }
    }

    /**
     * Returns the digest as lowercase hex, 64 characters for SHA-256; any failure, such as an
     * unknown algorithm, yields an empty string instead of an exception.
     */
    private String hash(String algorithm, String message) {
        try {
            MessageDigest digest = MessageDigest.getInstance(algorithm);
            digest.update(message.getBytes("UTF-8"));
            return toHex(digest.digest()).toLowerCase();
        } catch (Exception e) {
            return "";
        }
    }

    // Fills the "#" placeholder of the lockout label with the time taken from the status.
    private String buildLockoutMessage(String[] parts) {
        // With a status of "key:time" split at most once, parts holds the key and the time;
        // without a colon there is one part and a null time is passed on.
        String dateTime = parts.length > 1 ? parts[1] : null;
        String lockout = AppUtils.formatMinutesFromNow(dateTime);
        // The status key in parts[0] is itself the label key whose text holds the placeholder.
        String label = LabelManager.getInstance().getLabel(parts[0], 9);
        return label.replace("#", lockout);
    }

    public static SecurityProvider getInstance() {
        return instance;
    }

    public void registerDevice(String token) {
        // A null token falls back to the Firebase messaging token; the method returns without
        // registering when that is null too.
        if (token == null) {
            if (FirebaseMessaging.getInstance().getToken() == null) {
                return;
            } else {
                token = String.valueOf(FirebaseMessaging.getInstance().getToken());
            }
        }

        // Body is assembled by string formatting; UserId is empty when no user is cached, and the
        // OS field is fixed.
        String json = String.format("{\"DeviceModel\": \"%s\"," +
                        "\"DeviceId\": \"%s\"," +
                        "\"Make\": \"%s\"," +
                        "\"Model\": \"%s\"," +
                        "\"Name\": \"%s\"," +
                        "\"OS\": \"Android\"," +
                        "\"Token\": \"%s\"," +
                        "\"UserId\": \"%s\"," +
                        "\"Version\": \"%s\"}",
                Build.BOARD,
                AppUtils.getAndroidId(context),
                Build.BRAND,
                Build.MODEL,
                Build.PRODUCT,
                token,
                currentUser != null ? currentUser.Id : "",
                Build.VERSION.RELEASE);

        String uri = String.format("%s%s", AppConfig.getInstance().getBaseUrl(), "/papi/device/register/");

        Logger.debug(json);
        // The reply is only logged from onResponse; onComplete does nothing, so callers get no
        // result.
        HttpClient.getInstance().post(uri, json, new HttpClient.ResponseCallback() {
            @Override
            public void onComplete(int responseCode, String responseData, String errorMessage) {
            }

            @Override
            public void onResponse(int responseCode, String responseData, String errorMessage) {
                if (responseCode == 200) {
                    Logger.info("sendDeviceRegisterRequest success");
                } else {
                    Logger.error("sendDeviceRegisterRequest called with: responseCode = [" + responseCode + "], responseData = [" + responseData + "], errorMessage = [" + errorMessage + "]");
                }
            }
        });
    }

    /**
     * Audits a login event to the server, skipped entirely when offline or when silent is true;
     * the reply's Status is what decides the callback, and only failures are reported back, never
     * success.
     */
    public void logLoginEvent(boolean silent, String userName, String message, String result, final LogonCallback callback) {
        if (HttpClient.getInstance().isOnline() && !silent) {
            try {
                JSONObject data = new JSONObject();
                data.put("DeviceID", Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID));
                data.put("EventName", message);
                String date = AppUtils.getCurrentUtcTimestamp();
                data.put("LoginLogoutDateTime", date);
                data.put("SourceID", "3");
                data.put("UserName", userName);
                data.put("IsLoginSuccess", result);
                // Prepared up front with code -1, and used when the audit reply cannot be parsed
                // or, for invalid-attempt events, when the post itself fails.
                String failureMessage = String.format(Locale.getDefault(), "%s: %d", LabelManager.getInstance().getLabel("lblCommunicationError", 9), -1);
                // Only a successful "Login" event carries the real location id; every other event
                // sends "0".
                if (message.equalsIgnoreCase("Login") && result.equalsIgnoreCase("1")) {
                    data.put("LocationId", locationId);
                } else {
                    data.put("LocationId", "0");
                }
                postLoginAttempt(data.toString(), new LoginAttemptCallback() {
                    @Override
                    public void onSuccess(int responseCode, String responseData) {
                        try {
                            JSONObject response = new JSONObject(responseData);
                            String status = response.getString("Status");
                            // For invalid-attempt events the server Status is either a lockout key
                            // followed by a time after a colon, or another label key whose text is
                            // shown as is.
                            if (message.equalsIgnoreCase("InvalidLoginAttempts")) {
                                // For example a Status of the lockout key, a colon and a time
                                // splits into key and time, and the key's label has its
                                // placeholder replaced by the formatted minutes from now.
                                if (status.contains("msgAccountCurrentlyLockedForWrongLoginAttempt") && status.contains(":")) {
                                    String[] parts = status.split(":", 2);
                                    if (parts.length > 0) {
                                        callback.onFailure(-1, buildLockoutMessage(parts));
                                    }
                                } else {
                                    callback.onFailure(-1, LabelManager.getInstance().getLabel(status, 9));
                                }
                            } else if (message.equalsIgnoreCase("msgAccountCurrentlyLockedForWrongLoginAttemptWithoutDateTime")) {
                                String[] parts = status.split(":", 2);
                                if (parts.length > 0) {
                                    callback.onFailure(-1, buildLockoutMessage(parts));
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            callback.onFailure(-1, failureMessage);
                        }
                    }

                    @Override
                    public void onFailure(int responseCode, String errorMessage) {
                        // A failed post is reported, with code 501, only for invalid-attempt
                        // events; other events fail without any callback.
                        if (message.equalsIgnoreCase("InvalidLoginAttempts")) {
                            callback.onFailure(501, failureMessage);
                        }
                    }
                });
            } catch (Exception e) {
                // Errors while building the JSON are only printed, and nothing is posted.
                e.printStackTrace();
            }
        }
    }

    /**
     * A null user is ignored; otherwise the user is cached, written through insertEntity and the
     * location-set action is broadcast locally so listeners can react to the new user.
     */
    public void setUser(UserEntity user) {
        if (user != null) {
            currentUser = user;
            DatabaseManager.getInstance().insertEntity(user);
            LocalBroadcastManager.getInstance(AppContextHolder.getInstance().getContext()).sendBroadcast(new Intent("com.quarivo.location.set"));
        }
    }

    /**
     * Builds one of two body shapes: a token login sends device id, auth type, the stored token, a
     * source id and the expiry flag; a credential login sends Username, the transformed Password,
     * the Algorithm naming the transform and IsSilentLogin. On any exception it returns the fields
     * added so far, possibly just "{}".
     */
    public String buildLoginBody(boolean loginFromOktaProvider, String username, String password, boolean verifyExpiryYN, boolean isSilentLogin) {
        JSONObject object = new JSONObject();
        try {
            String data;
            if (loginFromOktaProvider) {
                String deviceid = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
                // Token logins need an OAuth login config to be present, since its auth type id is
                // read here.
                int authTypeId = AppConfig.getInstance().getOAuthLogin().getAuthTypeId().intValue();
                object.put("deviceID", deviceid);
                object.put("authType", authTypeId);
                object.put("otoken", SecureSettings.getInstance().getConfigValue("oktaToken"));
                object.put("sourceID", 3);
                object.put("verifyExpiryYN", verifyExpiryYN);
            } else {
                String algorithm;
                // For tenants with SSO enabled the password bytes are RSA-encrypted with the key
                // from readPublicKey and Base64-encoded without line breaks; otherwise the
                // lowercase SHA-256 hex of the password is sent.
                if (AppConfig.getInstance().getTenant().SSOEnabled) {
                    data = Base64.encodeToString(rsaEncrypt(readPublicKey(), password.getBytes("UTF-8")), Base64.NO_WRAP);
                    algorithm = "RSA";
                } else {
                    data = sha256(password);
                    algorithm = "SHA256";
                }

                object.put("Username", username);
                object.put("Password", data);
                object.put("Algorithm", algorithm);
                object.put("IsSilentLogin", isSilentLogin);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return object.toString();
    }

    /**
     * Assigned and registered in the constructor for the unauthorized-access action.
     */
    private BroadcastReceiver unauthorizedReceiver;

    public void reLogonSilently() {
        UserEntity currentUserEntity = getCurrentUser();
        // Read from module settings before taking the lock, so the lookup does not hold it.
        long maxSilentLoginAttempts = ModuleSyncManager.getInstance().getLongSetting("MobileMaxSilentLoginInvalidAttempt", 0L, 5L);
        // Check and set happen under one lock so two broadcasts arriving together cannot both
        // start a login; it returns when there is no user, a login is running, or the failure
        // count is above the maximum.
        synchronized (lock) {
            if ((currentUserEntity == null) ||
                    silentLoginInProgress ||
                    HttpClient.getInstance().silentLoginFailureCount.get() > maxSilentLoginAttempts) {
                return;
            } else {
                silentLoginInProgress = true;
            }
        }

        OAuthLoginEntity oAuthLoginEntity = AppConfig.getInstance().getOAuthLogin();

        String username = null;
        String password = null;
        boolean loginFromOktaProvider = false;
        // SSO auth types log in with the stored token, so username and password stay null and
        // login skips its credential check.
        if (oAuthLoginEntity != null && isSsoAuthType(oAuthLoginEntity)) {
            loginFromOktaProvider = true;
        } else {
            username = currentUserEntity.Username;
            password = currentUserEntity.Password;
        }

        Log.v("SecurityProvider", "Start silent logon for " + currentUserEntity.Username);
        // Passes silent, relogin and silent-login flags as true, so login's reply goes through its
        // silent branch: onSuccess only for 200 with parsed user and location, onFailure only for
        // 401, and onComplete for every reply.
        login(true,
                username,
                password,
                loginFromOktaProvider,
                false,
                true,
                true,
                new LogonCallback() {
                    @Override
                    public void onSuccess(int responseCode, UserEntity user, LocationEntity location) {
                        Log.v("SecurityProvider", "Successful silent logon for " + currentUserEntity.Username);

                        // A Handler built with no looper argument binds to the calling thread's
                        // looper; the location reset is finished two seconds after a successful
                        // silent login.
                        new Handler().postDelayed(
                                () -> finishSilentReset(),
                                2000
                        );

                        // Each callback clears the flag so a later unauthorized broadcast can
                        // start another attempt.
                        synchronized (lock) {
                            silentLoginInProgress = false;
                        }
                    }

                    private static void finishSilentReset() {
                        LocationResetManager.SyncStatusHolder.getInstance().finishLocationReset();
                    }

                    @Override
                    public void onFailure(int statusCode, String message) {
                        Log.v("SecurityProvider", "Silent online login failed. Response code: " + statusCode + ", Message: " + message);
                        synchronized (lock) {
                            silentLoginInProgress = false;
                        }
                    }

                    // Also cleared here because login's silent branch calls onComplete for every
                    // reply, including codes other than 200 and 401 that reach neither onSuccess
                    // nor onFailure.
                    @Override
                    public void onComplete(int statusCode, boolean silent) {
                        synchronized (lock) {
                            silentLoginInProgress = false;
                        }
                    }
                }

        );
    }

    /**
     * Same guard, credential choice and login call as reLogonSilently, used when connectivity
     * returns; it differs only in its callbacks.
     */
    public void silentLogonOnConnectivity() {
        UserEntity currentUserEntity = getCurrentUser();
        long maxSilentLoginAttempts = ModuleSyncManager.getInstance().getLongSetting("MobileMaxSilentLoginInvalidAttempt", 0L, 5L);
        synchronized (lock) {
            if ((currentUserEntity == null) ||
                    silentLoginInProgress ||
                            HttpClient.getInstance().silentLoginFailureCount.get() > maxSilentLoginAttempts) {
                return;
            } else {
                silentLoginInProgress = true;
            }
        }

        OAuthLoginEntity oAuthLoginEntity = AppConfig.getInstance().getOAuthLogin();

        String username = null;
        String password = null;
        boolean loginFromOktaProvider = false;
        if (oAuthLoginEntity != null && isSsoAuthType(oAuthLoginEntity)) {
            loginFromOktaProvider = true;
        } else {
            username = currentUserEntity.Username;
            password = currentUserEntity.Password;
        }

        Log.v("SecurityProvider", "Start Connectivity silent logon for " + currentUserEntity.Username);
        login(true,
                username,
                password,
                loginFromOktaProvider,
                false,
                true,
                true,
                new LogonCallback() {
                    @Override
                    public void onSuccess(int responseCode, UserEntity user, LocationEntity location) {
                        Log.v("SecurityProvider", "Successful silent logon for " + currentUserEntity.Username);
                        silentLoginInProgress = false;
                    }

                    @Override
                    public void onFailure(int statusCode, String message) {
                        Log.v("SecurityProvider", "Silent online login failed. Response code: " + statusCode + ", Message: " + message);
                        if (statusCode == 401) {
                            reLogonSilently();
                        }
                        synchronized (lock) {
                            silentLoginInProgress = false;
                        }
                    }

                    @Override
                    public void onComplete(int statusCode, boolean silent) {
                        synchronized (lock) {
                            silentLoginInProgress = false;
                        }
                    }
                }

        );
    }

    /**
     * Skipped when offline; the image is sent Base64-encoded without line breaks inside a JSON
     * body, and every reply, successful or not, is logged at error level.
     */
    public void uploadIcon(byte[] content) {
        if (!HttpClient.getInstance().isOnline()) {
            return;
        }

        String uri = AppConfig.getInstance().getBaseUrl() + "/papi/user/icon";
        String data = String.format("{\"Content\":\"%s\"}", android.util.Base64.encodeToString(content, android.util.Base64.NO_WRAP));

        HttpClient.getInstance().post(uri, data, new HttpClient.ResponseCallback() {
            @Override
            public void onComplete(int responseCode, String responseData, String errorMessage) {
            }

            @Override
            public void onResponse(int responseCode, String responseData, String errorMessage) {
                Logger.error("SecurityProvider", "backgroundTask() called with: responseCode = [" + responseCode + "], responseData = [" + responseData + "], errorMessage = [" + errorMessage + "]");
            }
        });
    }

    /**
     * Checks credentials against the local user table only: the username and the SHA-256 hex of
     * the password must match a stored row. Code 1 reports null input or no match, and code 0
     * reports success.
     */
    public void loginOffline(String username, String password, LogonCallback callback) {
        if (username == null || password == null) {
            if (callback != null)
                callback.onFailure(1, "Username and/or password was null when trying to authenticate offline.");
            return;
        }

        UserEntity user = null;
        Cursor cursor = DatabaseManager.getInstance().rawQueryWithArgs(UserEntity.selectByNameAndPassword(), new String[]{username, sha256(password)});
        try {
            if (cursor.moveToFirst()) {
                user = new UserEntity(cursor);
                // The row is read back and the plain password put on the returned entity, so a
                // caller that keeps it can reuse it for an online login.
                user.Password = password;
            }
        } finally {
            cursor.close();
        }

        if (user != null) {
            LocationEntity location = LocationManager.getInstance().findById(user.Location);
            if (callback != null)
                callback.onSuccess(0, user, location);
        } else {
            if (callback != null)
                callback.onFailure(1, "User Entity was null when trying to authenticate offline.");
        }
    }

    /**
     * Online login. Code 1 means missing credentials for a credential login or an exception while
     * building the request, and code 2 means offline. onResponse parses a 200 reply into the
     * callback object's user and location, and onComplete chooses the callback from those and from
     * shouldRelogIn, which selects the interactive error mapping or the silent path.
     */
    public void login(final boolean silent, final String username, final String password, boolean loginFromOktaProvider, boolean verifyExpiryYN, final boolean shouldRelogIn, final boolean isSilentLogin, final LogonCallback callback) {
        if ((username == null || password == null) && !loginFromOktaProvider) {
            if (callback != null)
                callback.onFailure(1, "Username and/or password was null.");
            return;
        }

        final HttpClient httpClient = HttpClient.getInstance();
        if (!httpClient.isOnline()) {
            if (callback != null)
                callback.onFailure(2, "Client is offline and cannot perform request.");
            return;
        }

        try {
            String loginPath = getLoginPath(loginFromOktaProvider);
            String uri = AppConfig.getInstance().getBaseUrl() + loginPath;

            String json = buildLoginBody(loginFromOktaProvider, username, password, verifyExpiryYN, isSilentLogin);

            httpClient.postLogin(uri, json, !silent, new HttpClient.ResponseCallback() {
                // Kept as fields of the callback object so values parsed in onResponse are seen by
                // onComplete, which reports success only when both are set.
                UserEntity user = null;
                LocationEntity location = null;

                @Override
                public void onResponse(int responseCode, String responseData, String errorMessage) {
                    if (responseCode == 200) {
                        try {
                            JSONObject response = new JSONObject(responseData);
                            JSONObject userObject = response.getJSONObject("UserDetails");
                            // DefaultLocation is optional; when it is null, location stays null
                            // and onComplete does not report success.
                            if (!userObject.isNull("DefaultLocation")) {
                                JSONObject locationObject = userObject.getJSONObject("DefaultLocation");
                                location = new LocationEntity(locationObject);
                            }
                            user = new UserEntity(userObject);
                            try {
                                // Email and UserType are saved in their own try so a missing field
                                // there does not stop the rest of the reply from being parsed.
                                SecureSettings.getInstance().setConfigValue("Email", userObject.getString("Email"));
                                SecureSettings.getInstance().setConfigValue("UserType", userObject.getString("UserType"));
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            // Credential logins keep the typed username and plain password on the
                            // entity, with the SHA-256 hash computed the same way loginOffline
                            // hashes its input.
                            if (!loginFromOktaProvider) {
                                user.Username = username;
                                user.Password = password;
                                user.PasswordHash = sha256(user.Password);
                            }
                            locationId = location.Id;
                            user.Location = location.Id;
                            SecureSettings ss = SecureSettings.getInstance();
                            // Department id and type are stored only when the location carries
                            // them; earlier stored values are left as they were otherwise.
                            if (location != null &&
                                    location.DepartmentId != null) {

                                SecureSettings.getInstance().setConfigValue("departmentId", String.valueOf(location.DepartmentId));
                            }
                            if (location != null) {
                                if(location.DepartmentType != null)
                                    SecureSettings.getInstance().setConfigValue("departmenttype", location.DepartmentType);

                            }

                            if (!userObject.isNull("EmployeePK")) {
                                employeePk = userObject.getLong("EmployeePK");

                                ss.setConfigValue("EmployeePK", String.valueOf(employeePk));
                            }
                            // The language code is lowercased, saved under the last-language,
                            // preferred-language and "en-us" keys, and the matching LanguageEntity
                            // becomes both the selected and the current language.
                            if (!userObject.isNull("LanguageCode")) {
                                String langCode = userObject.getString("LanguageCode");
                               langCode = langCode.toLowerCase();
                               SecureSettings.getInstance().setConfigValue("LastLanguage", langCode);
                               SecureSettings.getInstance().setConfigValue("LastLanguagePrefered", langCode);
                                SecureSettings.getInstance().setConfigValue("en-us", langCode);
                                LanguageEntity language =  LanguageManager.getInstance().findByCode(langCode);
                                LanguageManager.getInstance().setSelectedLanguage(language);
                                LanguageManager.getInstance().setCurrentLanguage(language);
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }

                @Override
                public void onComplete(int responseCode, String responseData, String errorMessage) {
                    // Interactive path: success needs 200 plus a parsed user and location; 401
                    // maps the server's ErrorMessage to a label and code (399 expired password,
                    // 401 temporary password, 402 timed lockout with the raw message, 398 for most
                    // others); any other code becomes 501.
                    if (!shouldRelogIn) {
                        if (responseCode == 200 && user != null && location != null) {
                            if (callback != null)
                                callback.onSuccess(0, user, location);
                        } else if (responseCode == 401) {
                            if (callback != null) {
                                // Stays empty when the body is not JSON or lacks ErrorMessage,
                                // which matches no key below and falls through to the
                                // invalid-attempt handling at the end.
                                String message = "";
                                try {
                                    JSONObject object = new JSONObject(responseData);
                                    message = object.getString("ErrorMessage");
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                // Credential logins audit the event first; logLoginEvent reports
                                // back only for invalid-attempt and lockout-without-time events,
                                // so for this and similar keys the caller gets just the failure
                                // below.
                                if (message.equals("PasswordExpired")) {
                                    if (!loginFromOktaProvider)
                                        logLoginEvent(silent, username, message, "0", callback);
                                    callback.onFailure(399, LabelManager.getInstance().getLabel("lblPasswordExpired", 9));
                                } else if (message.equals("TempPassword")) {
                                    if (!loginFromOktaProvider)
                                        logLoginEvent(silent, username, message, "0", callback);
                                    callback.onFailure(401, LabelManager.getInstance().getLabel("msgTempPassword", 9));
                                } else if (message.equals("msgNoLongerActiveUserPleaseConsultAdmin")) {
                                    if (!loginFromOktaProvider)
                                        logLoginEvent(silent, username, message, "0", callback);
                                    callback.onFailure(398, LabelManager.getInstance().getLabel("msgNoLongerActiveUserPleaseConsultAdmin", 9));
                                } else if (message.equalsIgnoreCase("msgMultipleUsersWithSameUserName")) {
                                    if (!loginFromOktaProvider)
                                        logLoginEvent(silent, username, message, "0", callback);
                                    callback.onFailure(398, LabelManager.getInstance().getLabel("msgMultipleUsersWithSameUserName", 9));
                                } else if (message.equalsIgnoreCase("msgActivationDueUser")) {
                                    if (!loginFromOktaProvider)
                                        logLoginEvent(silent, username, message, "0", callback);
                                    callback.onFailure(398, LabelManager.getInstance().getLabel("msgActivationDueUser", 9));
                                } else if (message.equalsIgnoreCase("msgEnterValidCredential")) {
                                    callback.onFailure(398, LabelManager.getInstance().getLabel("msgEnterValidCredential", 9));
                                } else if (message.equalsIgnoreCase("msgNoLocationScope")) {
                                    if (!loginFromOktaProvider)
                                        logLoginEvent(silent, username, message, "0", callback);
                                    callback.onFailure(398, LabelManager.getInstance().getLabel("msgNoLocationScope", 9));
                                } else if (message.equalsIgnoreCase("msgNoPermission")) {
                                    if (!loginFromOktaProvider)
                                        logLoginEvent(silent, username, message, "0", callback);
                                    callback.onFailure(398, LabelManager.getInstance().getLabel("msgNoPermission", 9));
                                } else if (message.equalsIgnoreCase("msgAccountCurrentlyLockedForWrongLoginAttemptWithoutDateTime")) {
                                    if (!loginFromOktaProvider)
                                        logLoginEvent(silent, username, message, "0", callback);
                                } else if (message.equalsIgnoreCase("msgUnauthorizedMobileSSOUser")) {
                                    callback.onFailure(398, LabelManager.getInstance().getLabel("msgUnauthorizedMobileSSOUser", 9));
                                } else if (message.equalsIgnoreCase("msgMaxInvalidLoginAttempt")) {
                                    callback.onFailure(398, LabelManager.getInstance().getLabel("msgMaxInvalidLoginAttempt", 9));
                                } else if (message.contains("msgAccountCurrentlyLockedForWrongLoginAttempt")) {
                                    callback.onFailure(402, message);
                                } else if (null != AppConfig.getInstance().getTenant()) {
                                    TenantEntity tenant = AppConfig.getInstance().getTenant();
                                    String getSSOConfig  = (String) ObjectCache.getInstance().get("foundation.is..pure.sso");
                                    if(tenant.SSOEnabled && getSSOConfig != null && getSSOConfig.equalsIgnoreCase("Yes")){
                                        logLoginEvent(silent, username, "msgEnterValidCredential", "0", callback);
                                        callback.onFailure(398, LabelManager.getInstance().getLabel("msgEnterValidCredential", 9));
                                    }else
                                        logLoginEvent(silent, username, "InvalidLoginAttempts", "0", callback);
                                } else {
                                    logLoginEvent(silent, username, "InvalidLoginAttempts", "0", callback);
                                }
                            }
                        } else if (callback != null) {
                            // An empty error message becomes the communication-error label
                            // followed by the code, for example "<label>: 500" for a 500 reply.
                            if (errorMessage.length() == 0)
                                errorMessage = String.format(Locale.getDefault(), "%s: %d", LabelManager.getInstance().getLabel("lblCommunicationError", 9), responseCode);
                            callback.onFailure(501, errorMessage);
                        }
                    } else {
                        // Silent path: only silent calls reach onSuccess or onFailure here; 200
                        // with parsed data gives onSuccess, 401 counts a failure and retries, and
                        // other codes give no result callback.
                        if (silent) {
                            if (responseCode == 200 && user != null && location != null) {
                                if (callback != null)
                                    callback.onSuccess(0, user, location);
                            } else if (responseCode == 401) {

                                // Count failed silent logins and notify once the configured maximum is reached.
                                httpClient.silentLoginFailureCount.getAndIncrement();

                                // Starting from 0 with a maximum of 5, the fifth counted failure
                                // reaches the maximum and broadcasts; reLogonSilently stops only
                                // once the count exceeds the maximum, so one more try runs and its
                                // failure broadcasts again at 6.
                                long maxSilentLoginAttempts= ModuleSyncManager.getInstance().getLongSetting("MobileMaxSilentLoginInvalidAttempt", 0L, 5L);
                                if(httpClient.silentLoginFailureCount.get() >= maxSilentLoginAttempts){

                                    LocalBroadcastManager.getInstance(AppContextHolder.getInstance().getContext()).sendBroadcast(new Intent("com.quarivo.mobilepro.counter"));
                                }

                                // Cleared before the retry, otherwise reLogonSilently would see a
                                // login in progress and return at once.
                                silentLoginInProgress = false;

                                reLogonSilently();

                                callback.onFailure(0, "");
                            }
                        }

                        // Reached for every reply on this path, whatever the code, which lets
                        // callers clear their own state.
                        callback.onComplete(responseCode, isSilentLogin);
                    }
                }
            });
        } catch (Exception ex) {
            if (callback != null)
                callback.onFailure(1, ex.getMessage());
        }
    }

    /**
     * Returns the shared model at once, before the request finishes, so the returned values may be
     * those from an earlier fetch; the consumer gets the same object when the request completes,
     * and when offline the consumer is never called.
     */
    public VersionUpdateModel fetchVersionUpdate(final Consumer<VersionUpdateModel> onAnswer) {
        final HttpClient httpClient = HttpClient.getInstance();

        if (httpClient.isOnline()) {
            String uri = AppConfig.getInstance().getBaseUrl() + "/papi/v1/version/forceupdate/3";

            httpClient.get(uri, new HttpClient.ResponseCallback() {
                boolean updated = false;

                @Override
                public void onComplete(int responseCode, String responseData, String errorMessage) {
                    onAnswer.accept(versionUpdate);
                }

                @Override
                public void onResponse(int responseCode, String responseData, String errorMessage) {
                    if (responseCode == 200) {
                        try {
                            JSONObject response = new JSONObject(responseData);
                            // A missing field makes getString throw, leaving any fields set before
                            // it with their new values and the rest unchanged.
                            versionUpdate.setReleaseVersion(response.getString("VersionNo"));
                            versionUpdate.setSupportVersion(response.getString("MinSupportedVersion"));
                            versionUpdate.setStoreUrl(response.getString("StoreUrl"));
                            updated = true;
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else {
                        Logger.info("SecurityProvider", "Fetch update data:" + responseData + " " + errorMessage);
                    }
                }
            });
        }
        return versionUpdate;
    }

    /**
     * userId and password are only validated; the request body is the caller's jsonObject. Code 1
     * means invalid input or an exception, 2 offline, -1 a non-401 error, and a 401 reports the
     * label of the server's Status.
     */
    public void changePassword(final JSONObject jsonObject, final int userId, final String password, final PasswordChangeCallback callback) {
        if (userId <= 0 || password == null) {
            if (callback != null)
                callback.onFailure(1, "Username and/or password,confirm password was null.");
            return;
        }
        final HttpClient httpClient = HttpClient.getInstance();
        if (!httpClient.isOnline()) {
            if (callback != null)
                callback.onFailure(2, "Client is offline and cannot perform request.");
            return;
        }

        JSONObject json = new JSONObject();

        try {
            String uri = AppConfig.getInstance().getBaseUrl() + "/papi/user/ChangePassword";
            httpClient.post(uri, jsonObject.toString(), new HttpClient.ResponseCallback() {
                String status = "";

                @Override
                public void onResponse(int responseCode, String responseData, String errorMessage) {
                    if (responseCode == 200) {
                        try {
                            JSONObject response = new JSONObject(responseData);
                            // Status is kept only when non-empty, so success may pass an empty
                            // string.
                            if (!response.getString("Status").equals("")) {
                                status = response.getString("Status");
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }

                @Override
                public void onComplete(int responseCode, String responseData, String errorMessage) {
                    if (responseCode == 200) {
                        if (callback != null)
                            callback.onSuccess(0, status);
                    } else if (responseCode != 401) {
                        if (callback != null) {
                            if (errorMessage.length() == 0)
                                errorMessage = String.format(Locale.getDefault(), "%s: %d", LabelManager.getInstance().getLabel("lblCommunicationError", 9), responseCode);
                            callback.onFailure(-1, errorMessage);
                        }
                    } else if (callback != null) {
                        // Falls back to the transport's error message when the body is not JSON or
                        // has no Status.
                        String message = errorMessage;
                        try {
                            JSONObject errorResponse = new JSONObject(responseData);
                            message = LabelManager.getInstance().getLabel(errorResponse.getString("Status"), 9);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        callback.onFailure(responseCode, message);
                    }
                }
            });
        } catch (Exception ex) {
            if (callback != null)
                callback.onFailure(1, ex.getMessage());
        }
    }

    public void clearUserData() {
        // Only the table is emptied; the in-memory currentUser is left as it is, so getCurrentUser
        // keeps returning it until another user is set.
        DatabaseManager.getInstance().execSql(UserEntity.getClearStatement());
    }

    public void deleteKeyFile() {
        // Removes the file that savePublicKey writes; readPublicKey then returns null until a key
        // is saved again.
        File keyFile = new File(context.getFilesDir(), "data.1");
        if (keyFile.exists()) {
            keyFile.delete();
        }
    }

    /**
     * Skipped when offline; stores the icon only if the reply content is non-empty and the given
     * user is still the current one by id, so a picture fetched for a previous user is not written
     * over a new one.
     */
    public void downloadUserIcon(UserEntity user) {
        if (!HttpClient.getInstance().isOnline()) {
            return;
        }

        final UserEntity userEntity = user;
        final String uri = AppConfig.getInstance().getBaseUrl() + "/papi/user/icon";

        HttpClient.getInstance().get(uri, new HttpClient.ResponseCallback() {
            boolean downloaded = false;

            @Override
            public void onComplete(int responseCode, String responseData, String errorMessage) {
                // The picture-downloaded action is broadcast only when onResponse actually stored
                // a picture.
                if (downloaded) {
                    LocalBroadcastManager.getInstance(AppContextHolder.getInstance().getContext()).sendBroadcast(new Intent("com.quarivo.securityprovider.notification.user.picture.downloaded"));

                }
            }

            @Override
            public void onResponse(int responseCode, String responseData, String errorMessage) {
                if (responseCode == 200) {
                    try {
                        JSONObject response = new JSONObject(responseData);
                        String content = response.getString("Content");
                        if (!TextUtils.isEmpty(content) && AppUtils.objectsEqual(getCurrentUser().Id, userEntity.Id)) {
                            userEntity.Picture = content;

                            // setUser caches and persists the updated entity and broadcasts the
                            // location-set action as well.
                            setUser(userEntity);

                            downloaded = true;
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    Logger.error("SecurityProvider", "Fetch user icon failed:" + responseData + " " + errorMessage);
                }
            }
        });
    }

    /**
     * An empty name returns without any callback; offline reports code 2 with a null message. A
     * 200 reply hands the raw body to onSuccess with both entities null.
     */
    public void lookupUserByName(String username, final UserLookupCallback callback) {
        if (TextUtils.isEmpty(username)) {
            return;
        }

        if (!HttpClient.getInstance().isOnline()) {
            if (callback != null)
                callback.onFailure(2, null);
        }

        String uri = String.format("%s%s%s", AppConfig.getInstance().getBaseUrl(), "/papi/user/name/", username);

        HttpClient.getInstance().fetch(uri, new HttpClient.ResponseCallback() {
            @Override
            public void onComplete(int responseCode, String responseData, String errorMessage) {
                if (responseCode != 200) {
                    if (callback != null)
                        callback.onFailure(responseCode, errorMessage);
                } else {
                    if (callback != null)
                        callback.onSuccess(responseCode, responseData, null, null);
                }
            }

            @Override
            public void onResponse(int responseCode, String responseData, String errorMessage) {
            }
        });
    }

    /**
     * Asks the server to e-mail the user a password reset link; the reply's "Status" says how it
     * went ("EmailSentSuccessfully" when sent).
     */
    public void requestPasswordReset(String username, final UserLookupCallback callback) {
        if (TextUtils.isEmpty(username)) {
            return;
        }

        // Offline reports code 2 with a null message and sends no request.
        if (!HttpClient.getInstance().isOnline()) {
            if (callback != null)
                callback.onFailure(2, null);
            return;
        }

        String uri = String.format("%s%s%s", AppConfig.getInstance().getBaseUrl(), "/papi/user/forgotpassword/", username);

        HttpClient.getInstance().fetch(uri, new HttpClient.ResponseCallback() {
            @Override
            public void onComplete(int responseCode, String responseData, String errorMessage) {
                if (responseCode != 200) {
                    if (callback != null)
                        callback.onFailure(responseCode, errorMessage);
                } else {
                    if (callback != null)
                        callback.onSuccess(responseCode, responseData, null, null);
                }
            }

            @Override
            public void onResponse(int responseCode, String responseData, String errorMessage) {
            }
        });
    }

    /**
     * Same shape as lookupUserByName: an empty name gives no callback, and a 200 reply passes the
     * raw body with null entities.
     */
    public void getWrongLoginAttempts(String username, final UserLookupCallback callback) {
        if (TextUtils.isEmpty(username)) {
            return;
        }

        if (!HttpClient.getInstance().isOnline()) {
            if (callback != null)
                callback.onFailure(2, null);
        }

        String uri = String.format("%s%s%s", AppConfig.getInstance().getBaseUrl(), "/papi/v1/user/wrongloginattempt/", username);

        HttpClient.getInstance().fetch(uri, new HttpClient.ResponseCallback() {
            @Override
            public void onComplete(int responseCode, String responseData, String errorMessage) {
                if (responseCode != 200) {
                    if (callback != null)
                        callback.onFailure(responseCode, errorMessage);
                } else {
                    if (callback != null)
                        callback.onSuccess(responseCode, responseData, null, null);
                }
            }

            @Override
            public void onResponse(int responseCode, String responseData, String errorMessage) {
            }
        });
    }

    /**
     * Used by postLoginAttempt; success carries the raw reply body.
     */
    public interface LoginAttemptCallback {
        void onSuccess(int responseCode, String message);

        void onFailure(int statusCode, String errorMessage);
    }

    /**
     * The shown callers always pass null for both entities and put the raw reply in message.
     */
    public interface UserLookupCallback {
        void onSuccess(int responseCode, String message, UserEntity userEntity, LocationEntity locationEntity);

        void onFailure(int statusCode, String errorMessage);
    }

    public interface PasswordChangeCallback {
        void onSuccess(int responseCode, String message);

        void onFailure(int statusCode, String errorMessage);
    }

    /**
     * onComplete is called only by login's silent-relogin path, once per reply.
     */
    public interface LogonCallback {
        void onSuccess(int responseCode, UserEntity user, LocationEntity location);

        void onFailure(int statusCode, String errorMessage);

        void onComplete(int statusCode, boolean silent);
    }

    /**
     * Token login is chosen for SSO auth types, in which case the credentials are ignored; both
     * calls use the silent and relogin flags, so results follow login's silent path.
     */
    public void loginWithCredentials(LogonCallback callback, String userName, String password) {
        OAuthLoginEntity oAuthLoginEntity = AppConfig.getInstance().getOAuthLogin();
        if (oAuthLoginEntity != null && isSsoAuthType(oAuthLoginEntity)) {
            login(true, userName, password, true, false, true, true, callback);
        } else {
            login(true, userName, password, false, false, true, true, callback);
        }
    }

    /**
     * Both parts are Base64 and read as unsigned big-endian magnitudes; any failure, including bad
     * Base64, returns null.
     */
    public PublicKey createPublicKey(String pubModulus, String pubExpo) {
        try {
            byte[] decodedMod = Base64.decode(pubModulus, Base64.DEFAULT);
            byte[] decodedExp = Base64.decode(pubExpo, Base64.DEFAULT);
            BigInteger modulus = new BigInteger(1, decodedMod);
            BigInteger exponent = new BigInteger(1, decodedExp);
            return buildRsaPublicKey(modulus, exponent);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Returns null instead of throwing when the key spec is rejected or RSA is unavailable.
     */
    public PublicKey buildRsaPublicKey(BigInteger modulus, BigInteger exponent) {
        try {
            RSAPublicKeySpec keySpec = new java.security.spec.RSAPublicKeySpec(modulus, exponent);
            KeyFactory factory = java.security.KeyFactory.getInstance("RSA");
            return factory.generatePublic(keySpec);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Lazily loads the first user row; when the table is empty the field stays null and the query
     * runs again on the next call.
     */
    public UserEntity getCurrentUser() {
        if (currentUser == null) {
            Cursor cursor = DatabaseManager.getInstance().rawQuery(UserEntity.getListStatement());
            try {
                if (cursor.moveToFirst()) {
                    currentUser = new UserEntity(cursor);
                }
            } finally {
                cursor.close();
            }
        }

        return currentUser;
    }

    /**
     * PKCS#1 v1.5 padding limits the message to the key size in bytes minus 11, for example 245
     * bytes with a 2048-bit key; a null or unusable key makes init throw, and all exceptions reach
     * the caller.
     */
    public byte[] rsaEncrypt(Key key, byte[] message) throws InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        javax.crypto.Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        cipher.init(Cipher.ENCRYPT_MODE, key);
        return cipher.doFinal(message);
    }

    // Auth types 20 to 23 log in with an OAuth token instead of user credentials.
    public boolean isSsoAuthType(OAuthLoginEntity oAuthLoginEntity) {
        return oAuthLoginEntity.getAuthTypeId() == 20L || oAuthLoginEntity.getAuthTypeId() == 22L || oAuthLoginEntity.getAuthTypeId() == 21L || oAuthLoginEntity.getAuthTypeId() == 23L;
    }

    /**
     * Needs a cached user and all three ids, otherwise false; only the first matching row is read,
     * and no row also means false.
     */
    public Boolean hasPermission(Long userId, Long globalId, Long sectionId) {
        if (currentUser != null && userId != null && globalId != null && sectionId != null) {
            PermissionEntity permissionEntity = null;
            String query = PermissionEntity.getSelectStatementByIdAndModuleAndSection(userId, globalId, sectionId);
            Cursor cursor = DatabaseManager.getInstance().rawQuery(query);
            try {
                if (cursor.moveToNext()) {
                    permissionEntity = new PermissionEntity(cursor);
                }
            } finally {
                cursor.close();
            }
            return permissionEntity != null ? permissionEntity.Permit : false;
        }
        return false;
    }

    /**
     * True when any audit row exists for the permission, section and privilege; the row's contents
     * are not examined.
     */
    public Boolean hasPermissionLock(Long PermissionId, String privilegeName, Long sectionId) {
        if (currentUser != null && PermissionId != null && privilegeName != null && sectionId != null) {
            PermissionLockAudit permissionLockAudit = null;
            String query = PermissionLockAudit.getSelectStatementByPermissionAndSectionAndPrivilege(PermissionId, sectionId, privilegeName);
            Cursor cursor = DatabaseManager.getInstance().rawQuery(query);
            try {
                if (cursor.moveToNext()) {
                    permissionLockAudit = new PermissionLockAudit(cursor);
                }
            } finally {
                cursor.close();
            }
            return permissionLockAudit != null;
        }
        return false;
    }

    /**
     * Reads the whole file as an X.509-encoded RSA public key; a missing or invalid file returns
     * null.
     */
    public PublicKey readPublicKey() {
        try {
            File keyFile = new File(context.getFilesDir(), "data.1");

            FileInputStream fis = new FileInputStream(keyFile);
            // Buffer is sized from the file length so the whole key is read in one call.
            byte[] encodedKey = new byte[(int) keyFile.length()];
            fis.read(encodedKey);
            fis.close();

            KeyFactory keyFactory = java.security.KeyFactory.getInstance("RSA");
            X509EncodedKeySpec publicKeySpec = new java.security.spec.X509EncodedKeySpec(encodedKey);
            return keyFactory.generatePublic(publicKeySpec);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Lowercase hex of the SHA-256 digest, or an empty string if hashing fails.
     */
    public String sha256(String message) {

        return hash("SHA-256", message);
    }

    /**
     * Copies the supplied user's password onto the cached user before logging in, so the new
     * password is used and kept; with no current user it returns without any callback.
     */
    public void reauthenticate(UserEntity user, LogonCallback callback) {
        UserEntity currentUser = getCurrentUser();

        if (user != null && currentUser != null) {
            currentUser.Password = user.Password;
        }

        OAuthLoginEntity oAuthLoginEntity = AppConfig.getInstance().getOAuthLogin();
        if (currentUser == null) {
            return;
        }
        // SSO auth types log in with the stored token and null credentials; others use the cached
        // username and password.
        if (oAuthLoginEntity != null && isSsoAuthType(oAuthLoginEntity)) {
            login(true, null, null, true, false, true, true, callback);
        } else {
            login(true, currentUser.Username, currentUser.Password, false, false, true, true, callback);
        }
    }

    /**
     * Writes the key's X.509 encoding to the same file readPublicKey reads, replacing any earlier
     * key; returns false on any failure.
     */
    public boolean savePublicKey(PublicKey publicKey) {
        try {
            File keyFile = new File(context.getFilesDir(), "data.1");
            X509EncodedKeySpec keySpec = new java.security.spec.X509EncodedKeySpec(publicKey.getEncoded());

            FileOutputStream fos = new FileOutputStream(keyFile);
            fos.write(keySpec.getEncoded());
            fos.close();
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }

        return true;
    }
}
