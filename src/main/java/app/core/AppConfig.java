package app.core;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.quarivo.mobilepro.BuildConfig;
import com.quarivo.mobilepro.data.common.OAuthLoginEntity;
import com.quarivo.mobilepro.data.common.ServiceURLEntity;
import com.quarivo.mobilepro.data.common.TenantEntity;

import org.json.JSONObject;

/**
 * The tenant the app is configured for and the service roots that come with it.
 *
 * The tenant is looked up by access code (GET {root}/papi/tenant/code/{code}) and stored with its
 * service URLs (table endPoitns) and OAuth settings (table OktaDetails). Until a tenant is loaded,
 * the roots come from BuildConfig. The lookup root can be set without a code change: the system
 * property "mobilepro.tenant.root" or the string resource "tenant_lookup_root" (e.g.
 * "http://127.0.0.1:8080" for a stand-in server); a root without a scheme gets https://.
 * Callers append paths that already carry the service prefix (/papi, /lms, /ra).
 */
public class AppConfig {

    private static final String TAG = "AppConfig";
    public static final String TENANT_UPDATED = "com.quarivo.tenant.manager.notification.entity.updated";
    public static final String ROOT_PROPERTY = "mobilepro.tenant.root";
    public static final String ROOT_RESOURCE = "tenant_lookup_root";

    public static final AppConfig instance = new AppConfig();

    public interface TenantCallback {
        /**
         * Status 0 when the tenant was loaded, otherwise the HTTP status (0 without a response
         * becomes -1). Runs on the main thread.
         */
        void onResult(int status, TenantEntity tenant);
    }

    private TenantEntity tenant;
    private ServiceURLEntity endpoints;
    private OAuthLoginEntity oauthLogin;
    private boolean loaded = false;
    /** The tenant record as last stored, so that a refresh announces only a change. */
    private String storedBody;

    private AppConfig() {
    }

    public static AppConfig getInstance() {
        return instance;
    }

    public static AppConfig current() {
        return instance;
    }

    public static AppConfig getConfig() {
        return instance;
    }

    // ---------------------------------------------------------------- tenant

    public TenantEntity getTenant() {
        loadStored();
        return tenant;
    }

    public TenantEntity getCurrentTenant() {
        return getTenant();
    }

    public OAuthLoginEntity getOAuthLogin() {
        loadStored();
        return oauthLogin;
    }

    public OAuthLoginEntity getLoginEntity() {
        return getOAuthLogin();
    }

    public String getClientId() {
        OAuthLoginEntity login = getOAuthLogin();
        return login != null ? login.getClientId() : null;
    }

    /**
     * Looks the tenant up by access code, stores it and reports the result on the main thread.
     */
    public void loadTenant(final String accessCode, final TenantCallback callback) {
        String url = lookupRoot() + String.format("/papi/tenant/code/%s", accessCode);
        HttpClient.getInstance().get(url, new HttpClient.ResponseCallback() {
            private TenantEntity loadedTenant;

            @Override
            public void onResponse(int statusCode, String body, String error) {
                if (statusCode == 200) {
                    loadedTenant = store(body, accessCode);
                }
            }

            @Override
            public void onComplete(int statusCode, String body, String error) {
                if (callback == null) {
                    return;
                }
                if (loadedTenant != null) {
                    callback.onResult(0, loadedTenant);
                } else {
                    callback.onResult(statusCode == 200 || statusCode == 0 ? -1 : statusCode, null);
                }
            }
        });
    }

    /**
     * Fetches the stored tenant again (GET {base}/papi/tenant/{Id}) and announces it when it changed: the login screen
     * takes the announcement for a new tenant and signs a stored provider token in again, which would clear the token
     * of a sign-in that is still completing when the screen resumes.
     */
    public void refresh() {
        final TenantEntity current = getTenant();
        if (current == null || current.Id == null || !HttpClient.getInstance().isOnline()) {
            return;
        }
        String url = getBaseUrl() + "/papi/tenant/" + current.Id;
        HttpClient.getInstance().get(url, new HttpClient.ResponseCallback() {
            private TenantEntity updated;

            @Override
            public void onResponse(int statusCode, String body, String error) {
                if (statusCode == 200 && !body.equals(storedBody)) {
                    // After an app start nothing is kept to compare with, so the first reply is
                    // stored as the baseline and not announced.
                    boolean known = storedBody != null;
                    TenantEntity stored = store(body, current.Code);
                    updated = known ? stored : null;
                }
            }

            @Override
            public void onComplete(int statusCode, String body, String error) {
                Context context = AppContextHolder.getInstance().getContext();
                if (updated != null && context != null) {
                    LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent(TENANT_UPDATED));
                }
            }
        });
    }

    /**
     * Forgets the tenant, its service URLs and its OAuth settings, here and in the database.
     */
    public synchronized void clearTenant() {
        tenant = null;
        endpoints = null;
        oauthLogin = null;
        loaded = true;
        try {
            DatabaseManager db = DatabaseManager.getInstance();
            createTables(db);
            db.execSql(TenantEntity.getClearStatement());
            db.execSql(ServiceURLEntity.getClearStatement());
            db.execSql(OAuthLoginEntity.Companion.getClearStatement());
        } catch (RuntimeException e) {
            Log.e(TAG, "Could not clear the stored tenant", e);
        }
    }

    public void clearSession() {
        HttpClient.getInstance().clearSession();
    }

    // ---------------------------------------------------------------- service roots

    /**
     * The product API root; callers append /papi/..., /lms/..., /ra/... and the DAP file paths.
     */
    public String getBaseUrl() {
        loadStored();
        ServiceURLEntity urls = endpoints;
        if (urls != null && notEmpty(urls.productServiceURL)) {
            return trim(urls.productServiceURL);
        }
        return defaultRoot();
    }

    public String getPapiBaseUrl() {
        return getBaseUrl();
    }

    public String getSqlProviderUrl() {
        return getBaseUrl();
    }

    /**
     * The mobile API root (outbox sync, DAP record lists); the product root when the tenant
     * names none.
     */
    public String getServerUrl() {
        loadStored();
        ServiceURLEntity urls = endpoints;
        if (urls != null && notEmpty(urls.mapiServiceURL)) {
            return trim(urls.mapiServiceURL);
        }
        return getBaseUrl();
    }

    /**
     * The DAP API root, including its /dapi prefix; callers append /forms, /translations, ...
     */
    public String getDapApiUrl() {
        loadStored();
        ServiceURLEntity urls = endpoints;
        if (urls != null && notEmpty(urls.dapServiceURL)) {
            return trim(urls.dapServiceURL);
        }
        String configured = configuredRoot();
        if (configured != null) {
            return configured + "/dapi";
        }
        return withScheme(BuildConfig.DAP_BASE_URL) + "/dapi";
    }

    public String getApiUrl() {
        return getDapApiUrl();
    }

    public String getApiBaseUrl() {
        return getDapApiUrl();
    }

    /**
     * Where the tenant is looked up: the configured root, else BuildConfig's API root.
     */
    public String lookupRoot() {
        return defaultRoot();
    }

    // ---------------------------------------------------------------- internals

    private String defaultRoot() {
        String configured = configuredRoot();
        return configured != null ? configured : withScheme(BuildConfig.API_BASE_URL);
    }

    /**
     * The root set by system property or string resource, or null when neither is set.
     */
    private static String configuredRoot() {
        String root = System.getProperty(ROOT_PROPERTY);
        if (!notEmpty(root)) {
            Context context = AppContextHolder.getInstance().getContext();
            if (context != null) {
                int id = context.getResources().getIdentifier(ROOT_RESOURCE, "string", context.getPackageName());
                if (id != 0) {
                    root = context.getString(id);
                }
            }
        }
        return notEmpty(root) ? withScheme(root.trim()) : null;
    }

    private static String withScheme(String url) {
        url = trim(url);
        if (url.startsWith("http://") || url.startsWith("https://")) {
            return url;
        }
        return "https://" + url;
    }

    private static String trim(String url) {
        url = url.trim();
        while (url.endsWith("/")) {
            url = url.substring(0, url.length() - 1);
        }
        return url;
    }

    private static boolean notEmpty(String value) {
        return value != null && !value.trim().isEmpty();
    }

    private static void createTables(DatabaseManager db) {
        db.execSql(TenantEntity.getCreateStatement());
        db.execSql(ServiceURLEntity.getCreateStatement());
        db.execSql(OAuthLoginEntity.Companion.getCreateStatement());
    }

    /**
     * Reads the stored tenant once the database is there; until then the getters use the
     * defaults and the next call tries again.
     */
    private synchronized void loadStored() {
        if (loaded) {
            return;
        }
        DatabaseManager db;
        try {
            db = DatabaseManager.getInstance();
            if (db == null) {
                return;
            }
            createTables(db);
        } catch (RuntimeException e) {
            return;
        }
        loaded = true;
        tenant = readFirst(db, TenantEntity.getListStatement(), TenantEntity.class);
        endpoints = readFirst(db, ServiceURLEntity.getListStatement(), ServiceURLEntity.class);
        oauthLogin = readFirst(db, OAuthLoginEntity.Companion.getSelectStatement(), OAuthLoginEntity.class);
    }

    private static <T> T readFirst(DatabaseManager db, String sql, Class<T> type) {
        Cursor cursor = null;
        try {
            cursor = db.rawQuery(sql);
            if (cursor != null && cursor.moveToFirst()) {
                return type.getConstructor(Cursor.class).newInstance(cursor);
            }
        } catch (Exception e) {
            Log.e(TAG, "Could not read " + type.getSimpleName(), e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }

    /**
     * Parses a tenant record, keeps it and its service URLs and OAuth settings, and stores them.
     * Returns null when the body is not a tenant.
     */
    private synchronized TenantEntity store(String body, String accessCode) {
        try {
            JSONObject json = new JSONObject(body);
            TenantEntity parsed = new TenantEntity(json);
            if (parsed.Id == null) {
                return null;
            }
            parsed.Code = accessCode;

            ServiceURLEntity urls = new ServiceURLEntity();
            urls.Id = parsed.Id;
            urls.productServiceURL = json.isNull(ServiceURLEntity.COLUMN_PRODUCT_SERVICE_URL) ? null : json.optString(ServiceURLEntity.COLUMN_PRODUCT_SERVICE_URL);
            urls.dapServiceURL = json.isNull(ServiceURLEntity.COLUMN_DAP_SERVICE_URL) ? null : json.optString(ServiceURLEntity.COLUMN_DAP_SERVICE_URL);
            urls.mapiServiceURL = json.isNull(ServiceURLEntity.COLUMN_MAPI_SERVICE_URL) ? null : json.optString(ServiceURLEntity.COLUMN_MAPI_SERVICE_URL);

            OAuthLoginEntity login = null;
            JSONObject oauth = json.optJSONObject("OAuthLogin");
            if (oauth != null) {
                login = new OAuthLoginEntity();
                login.setClientId(oauth.optString(OAuthLoginEntity.Companion.getCOLUMN_CLIENT_ID(), null));
                login.setRedirectLoginUrl(oauth.optString(OAuthLoginEntity.Companion.getCOLUMN_REDIRECT_LOGIN_URL(), null));
                login.setRedirectLogoutUrl(oauth.optString(OAuthLoginEntity.Companion.getCOLUMN_REDIRECT_LOGOUT_URL(), null));
                login.setDiscoveryUrl(oauth.optString(OAuthLoginEntity.Companion.getCOLUMN_DISCOVERY_URL(), null));
                login.setBaseUrl(oauth.optString(OAuthLoginEntity.Companion.getCOLUMN_BASE_URL(), null));
                login.setDomainNameUrl(oauth.optString(OAuthLoginEntity.Companion.getCOLUMN_DOMAIN_NAME_URL(), null));
                if (oauth.has(OAuthLoginEntity.Companion.getCOLUMN_AUTH_TYPE_ID()) && !oauth.isNull(OAuthLoginEntity.Companion.getCOLUMN_AUTH_TYPE_ID())) {
                    login.setAuthTypeId(oauth.getLong(OAuthLoginEntity.Companion.getCOLUMN_AUTH_TYPE_ID()));
                }
            }

            tenant = parsed;
            storedBody = body;
            endpoints = urls;
            oauthLogin = login;
            loaded = true;

            try {
                DatabaseManager db = DatabaseManager.getInstance();
                createTables(db);
                db.execSql(TenantEntity.getClearStatement());
                db.execSql(ServiceURLEntity.getClearStatement());
                db.execSql(OAuthLoginEntity.Companion.getClearStatement());
                db.insertEntity(parsed);
                db.insertEntity(urls);
                if (login != null) {
                    db.insertEntity(login);
                }
            } catch (RuntimeException e) {
                Log.e(TAG, "Could not store the tenant", e);
            }
            return parsed;
        } catch (Exception e) {
            Log.e(TAG, "Not a tenant record", e);
            return null;
        }
    }
}
