package app.core;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.util.RequestParams;

import com.quarivo.mobilepro.data.common.LocationEntity;
import com.quarivo.mobilepro.data.common.TenantEntity;
import com.quarivo.mobilepro.data.common.UserEntity;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okio.BufferedSink;

/**
 * The HTTP client of the legacy modules (papi, lms, ra) and the app's connectivity provider.
 *
 * Every request carries the common headers (ApplicationType, Platform, time-zone, Build,
 * Accept-Language, ConsumerId, LocationId, UserId) and the session token, sent raw as
 * Authorization. Public endpoints (SecureSettings.isPublicEndpoint) go without the token.
 *
 * A response is delivered in two steps: onResponse runs on the network thread with the body (or
 * the body stream) so callers can parse and store it there, then onComplete runs on the main
 * thread. Both run for every request, whatever the status; a request that gets no response at
 * all reports status 0 and the exception message as error. A 401 on a non-public endpoint
 * broadcasts com.quarivo.http.notification.unauthorized.access, which makes SecurityProvider log
 * on again silently.
 */
public class HttpClient {

    private static final String TAG = "HttpClient";
    private static final MediaType JSON = MediaType.get("application/json; charset=utf-8");
    /**
     * How many 401 responses in a row announce the unauthorized broadcast before it is held back.
     */
    private static final int MAX_RETRIES = 3;

    public static final String CONNECTIVITY_CHANGED = "com.quarivo.connectivityprovider.notification.connectivity.changed";
    public static final String CONNECTIVITY_CHANGED_INDICATOR = "com.quarivo.connectivityprovider.notification.connectivity.changed.indicator";
    public static final String UNAUTHORIZED_ACCESS = "com.quarivo.http.notification.unauthorized.access";
    public static final String SPINNER = "com.quarivo.framework.spinner";

    public static final HttpClient instance = new HttpClient();

    /**
     * Runs on the network thread, then on the main thread, for every request.
     */
    public interface ResponseCallback {
        void onResponse(int statusCode, String body, String error);

        void onComplete(int statusCode, String body, String error);
    }

    /**
     * For bodies read as a stream: onResponse gets the open body stream on the network thread
     * (closed after it returns); onComplete then runs on the main thread.
     */
    public interface DownloadCallback {
        void onResponse(int statusCode, InputStream stream, String error);

        void onComplete(int statusCode, String body, String error);
    }

    /**
     * Upload and attachment delete: addParams fills the URL query, writeBody writes the request
     * body, onResponse runs on the network thread and onFinish on the main thread.
     */
    public interface ApiCallback {
        void addParams(RequestParams params);

        void writeBody(java.io.OutputStream outputStream);

        void onResponse(int statusCode, String body, String error);

        void onFinish(int statusCode, String body, String error);
    }

    /**
     * The session token, sent raw as the Authorization header.
     */
    public volatile String authToken;
    /**
     * Extra headers sent with every request while set.
     */
    public volatile Map<String, String> authHeaders;
    /**
     * 401 responses since the last success; reset by the login screen.
     */
    public final AtomicInteger retryCount = new AtomicInteger(0);
    /**
     * Failed silent logons; counted and capped by SecurityProvider.
     */
    public final AtomicInteger silentLoginFailureCount = new AtomicInteger(0);

    private final OkHttpClient client = new OkHttpClient.Builder()
            .connectTimeout(120, TimeUnit.SECONDS)
            .writeTimeout(120, TimeUnit.SECONDS)
            .readTimeout(120, TimeUnit.SECONDS)
            .build();

    private Handler mainHandler;
    private volatile boolean onlineMode = true;
    private volatile boolean lastOnline = true;
    private boolean monitoring = false;
    /**
     * While a stored outbox row logs on again, its location is sent instead of the current one.
     */
    private volatile String locationId;
    private volatile boolean refreshingToken = false;
    private volatile ResponseCallback callback;

    private HttpClient() {
    }

    public static HttpClient getInstance() {
        return instance;
    }

    // ---------------------------------------------------------------- connectivity

    /**
     * True when the device has a connected network, whatever the offline setting.
     */
    public boolean isNetworkAvailable() {
        Context context = AppContextHolder.getInstance().getContext();
        if (context == null) {
            return false;
        }
        startMonitoring(context);
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (manager == null) {
            return false;
        }
        NetworkInfo info = manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /**
     * True when a network is available and the user has not switched the app to offline.
     */
    public boolean isOnline() {
        return onlineMode && isNetworkAvailable();
    }

    public boolean isConnected() {
        return isOnline();
    }

    public boolean isHttpManagerConnected() {
        return isOnline();
    }

    /**
     * The settings screen's "work offline" switch: false makes isOnline report offline.
     */
    public void setOnlineMode(boolean online) {
        onlineMode = online;
        notifyConnectivity();
    }

    /**
     * Announces a change of isOnline once, to the connectivity listeners and the indicators.
     */
    private void notifyConnectivity() {
        boolean online = isOnline();
        if (online == lastOnline) {
            return;
        }
        lastOnline = online;
        Context context = AppContextHolder.getInstance().getContext();
        if (context == null) {
            return;
        }
        LocalBroadcastManager broadcaster = LocalBroadcastManager.getInstance(context);
        broadcaster.sendBroadcast(new Intent(CONNECTIVITY_CHANGED));
        broadcaster.sendBroadcast(new Intent(CONNECTIVITY_CHANGED_INDICATOR));
    }

    private synchronized void startMonitoring(Context context) {
        if (monitoring) {
            return;
        }
        monitoring = true;
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (manager == null) {
            return;
        }
        try {
            manager.registerDefaultNetworkCallback(new ConnectivityManager.NetworkCallback() {
                @Override
                public void onAvailable(Network network) {
                    notifyConnectivity();
                }

                @Override
                public void onLost(Network network) {
                    notifyConnectivity();
                }
            });
        } catch (RuntimeException e) {
            Log.w(TAG, "Connectivity changes are not monitored", e);
        }
    }

    // ---------------------------------------------------------------- session

    public String getAuthToken() {
        return authToken;
    }

    public boolean isLoggedIn() {
        String token = authToken;
        return token != null && !token.isEmpty();
    }

    public boolean isAuthenticated() {
        return isLoggedIn();
    }

    /**
     * Forgets the session token and the extra headers.
     */
    public void clearSession() {
        authToken = null;
        authHeaders = null;
        retryCount.set(0);
    }

    public void setLocationId(String locationId) {
        this.locationId = locationId;
    }

    public void setAuthLocation(String locationId) {
        setLocationId(locationId);
    }

    public void setRefreshingToken(boolean refreshing) {
        refreshingToken = refreshing;
    }

    public void setAuthenticating(boolean authenticating) {
        setRefreshingToken(authenticating);
    }

    public void setTokenGenerating(boolean generating) {
        setRefreshingToken(generating);
    }

    public boolean isRefreshingToken() {
        return refreshingToken;
    }

    /**
     * Also told of every logon response (postLogin), after the logon's own callback.
     */
    public void setCallback(ResponseCallback callback) {
        this.callback = callback;
    }

    // ---------------------------------------------------------------- GET

    public void get(String url, ResponseCallback callback) {
        execute(newRequest(url, null, null, null).get().build(), false, callback);
    }

    public void get(String url, DownloadCallback callback) {
        executeStream(newRequest(url, null, null, null).get().build(), callback);
    }

    public void getJson(String url, ResponseCallback callback) {
        get(url, callback);
    }

    public void request(String url, ResponseCallback callback) {
        get(url, callback);
    }

    public void sendRequest(String url, ResponseCallback callback) {
        get(url, callback);
    }

    public void fetch(String url, ResponseCallback callback) {
        get(url, callback);
    }

    public void download(String url, DownloadCallback callback) {
        get(url, callback);
    }

    public void downloadStream(String url, DownloadCallback callback) {
        get(url, callback);
    }

    public void requestStream(String url, DownloadCallback callback) {
        get(url, callback);
    }

    public void getStream(String url, DownloadCallback callback) {
        get(url, callback);
    }

    // ---------------------------------------------------------------- POST

    public void post(String url, String json, ResponseCallback callback) {
        execute(newRequest(url, null, null, null).post(jsonBody(json)).build(), false, callback);
    }

    public void postJson(String url, String json, ResponseCallback callback) {
        post(url, json, callback);
    }

    /**
     * Posts a logon. On 200 the token from the Authorization response header (or the body's
     * "Token") becomes the session token and is stored as configuration "auth_token".
     * With showSpinner the login screens' spinner is shown until the response is handled.
     */
    public void postLogin(String url, String json, boolean showSpinner, final ResponseCallback callback) {
        if (showSpinner) {
            sendSpinner(true);
        }
        Request request = newRequest(url, null, null, null).post(jsonBody(json)).build();
        execute(request, true, new ResponseCallback() {
            @Override
            public void onResponse(int statusCode, String body, String error) {
                if (callback != null) {
                    callback.onResponse(statusCode, body, error);
                }
                ResponseCallback listener = HttpClient.this.callback;
                if (listener != null) {
                    listener.onResponse(statusCode, body, error);
                }
            }

            @Override
            public void onComplete(int statusCode, String body, String error) {
                if (showSpinner) {
                    sendSpinner(false);
                }
                if (callback != null) {
                    callback.onComplete(statusCode, body, error);
                }
                ResponseCallback listener = HttpClient.this.callback;
                if (listener != null) {
                    listener.onComplete(statusCode, body, error);
                }
            }
        });
    }

    /**
     * Posts with the token, user and location stored on an outbox batch instead of the session's.
     */
    public void postWithAuth(String url, String json, String authToken, String userId, String locationId, ResponseCallback callback) {
        execute(newRequest(url, authToken, userId, locationId).post(jsonBody(json)).build(), false, callback);
    }

    // ---------------------------------------------------------------- DELETE

    public void delete(String url, ResponseCallback callback) {
        execute(newRequest(url, null, null, null).delete().build(), false, callback);
    }

    public void delete(String url, ApiCallback callback) {
        executeApi(url, "DELETE", null, null, null, callback);
    }

    public void deleteWithAuthToken(String url, String userId, String authToken, String locationId, ApiCallback callback) {
        executeApi(url, "DELETE", authToken, userId, locationId, callback);
    }

    // ---------------------------------------------------------------- upload

    public void upload(String url, ApiCallback callback) {
        executeApi(url, "POST", null, null, null, callback);
    }

    public void uploadWithAuthToken(String url, String authToken, String userId, String locationId, ApiCallback callback) {
        executeApi(url, "POST", authToken, userId, locationId, callback);
    }

    // ---------------------------------------------------------------- internals

    private static RequestBody jsonBody(String json) {
        return RequestBody.create(json == null ? "" : json, JSON);
    }

    /**
     * A request with the common headers. Non-null token, user or location replace the session's.
     */
    private Request.Builder newRequest(String url, String token, String userId, String location) {
        Request.Builder builder = new Request.Builder()
                .url(url)
                .header("Content-Type", "application/json; charset=utf-8")
                .header("ApplicationType", "6")
                .header("Platform", "Android")
                .header("time-zone", TimeZone.getDefault().getID())
                .header("Build", String.format(Locale.US, "%d", 2012403029));
        try {
            String language = LanguageManager.getInstance().getCultureName();
            if (language != null) {
                builder.header("Accept-Language", language);
            }
        } catch (RuntimeException e) {
            Log.w(TAG, "No language for Accept-Language", e);
        }
        TenantEntity tenant = AppConfig.getInstance().getTenant();
        if (tenant != null && tenant.Id != null) {
            builder.header("ConsumerId", tenant.Id.toString());
        }
        if (location == null) {
            location = this.locationId;
        }
        if (location == null) {
            LocationEntity current = LocationManager.getInstance().getCurrentLocation();
            if (current != null && current.Id != null) {
                location = current.Id.toString();
            }
        }
        if (location != null) {
            builder.header("LocationId", location);
        }
        if (userId == null) {
            UserEntity user = SecurityProvider.getInstance().getCurrentUser();
            if (user != null && user.Id != null) {
                userId = user.Id.toString();
            }
        }
        if (userId != null) {
            builder.header("UserId", userId);
        }
        Map<String, String> extra = authHeaders;
        if (extra != null) {
            for (Map.Entry<String, String> header : extra.entrySet()) {
                if (header.getKey() != null && header.getValue() != null) {
                    builder.header(header.getKey(), header.getValue());
                }
            }
        }
        if (token == null && !SecureSettings.getInstance().isPublicEndpoint(url)) {
            token = authToken;
        }
        if (token != null && !token.isEmpty()) {
            builder.header("Authorization", token);
        }
        return builder;
    }

    private void execute(final Request request, final boolean login, final ResponseCallback callback) {
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                deliver(callback, 0, "", message(e));
            }

            @Override
            public void onResponse(Call call, Response response) {
                int code = response.code();
                String body = "";
                String error = "";
                try {
                    ResponseBody responseBody = response.body();
                    body = responseBody != null ? responseBody.string() : "";
                } catch (IOException e) {
                    error = message(e);
                } finally {
                    response.close();
                }
                if (code != 200 && error.isEmpty()) {
                    error = errorMessage(response, body);
                }
                checkStatus(request, code);
                if (login && code == 200) {
                    keepToken(response, body);
                }
                deliver(callback, code, body, error);
            }
        });
    }

    private void executeStream(final Request request, final DownloadCallback callback) {
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                String error = message(e);
                if (callback != null) {
                    try {
                        callback.onResponse(0, new ByteArrayInputStream(new byte[0]), error);
                    } catch (RuntimeException ex) {
                        Log.e(TAG, "Stream callback failed", ex);
                    }
                }
                post(() -> {
                    if (callback != null) {
                        callback.onComplete(0, "", error);
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) {
                int code = response.code();
                String error = code == 200 ? "" : errorMessage(response, "");
                checkStatus(request, code);
                try {
                    ResponseBody responseBody = response.body();
                    InputStream stream = responseBody != null ? responseBody.byteStream() : new ByteArrayInputStream(new byte[0]);
                    if (callback != null) {
                        callback.onResponse(code, stream, error);
                    }
                } catch (RuntimeException e) {
                    Log.e(TAG, "Stream callback failed for " + request.url(), e);
                } finally {
                    response.close();
                }
                final String finalError = error;
                post(() -> {
                    if (callback != null) {
                        callback.onComplete(code, "", finalError);
                    }
                });
            }
        });
    }

    private void executeApi(String url, String method, String token, String userId, String location, final ApiCallback callback) {
        RequestParams params = new RequestParams();
        callback.addParams(params);
        if (!params.isEmpty()) {
            url = url + (url.contains("?") ? "&" : "?") + params;
        }
        RequestBody body = null;
        if ("POST".equals(method)) {
            body = new RequestBody() {
                @Override
                public MediaType contentType() {
                    return MediaType.get("application/octet-stream");
                }

                @Override
                public void writeTo(BufferedSink sink) {
                    callback.writeBody(sink.outputStream());
                }
            };
        }
        Request.Builder builder = newRequest(url, token, userId, location);
        builder.removeHeader("Content-Type");
        final Request request = builder.method(method, body).build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                String error = message(e);
                callback.onResponse(0, "", error);
                post(() -> callback.onFinish(0, "", error));
            }

            @Override
            public void onResponse(Call call, Response response) {
                int code = response.code();
                String body = "";
                String error = "";
                try {
                    ResponseBody responseBody = response.body();
                    body = responseBody != null ? responseBody.string() : "";
                } catch (IOException e) {
                    error = message(e);
                } finally {
                    response.close();
                }
                if (code != 200 && error.isEmpty()) {
                    error = errorMessage(response, body);
                }
                checkStatus(request, code);
                final String finalBody = body;
                final String finalError = error;
                try {
                    callback.onResponse(code, finalBody, finalError);
                } catch (RuntimeException e) {
                    Log.e(TAG, "Upload callback failed for " + request.url(), e);
                }
                post(() -> callback.onFinish(code, finalBody, finalError));
            }
        });
    }

    private void deliver(final ResponseCallback callback, final int code, final String body, final String error) {
        if (callback == null) {
            return;
        }
        try {
            callback.onResponse(code, body, error);
        } catch (RuntimeException e) {
            Log.e(TAG, "Response callback failed", e);
        }
        post(() -> callback.onComplete(code, body, error));
    }

    private void post(Runnable runnable) {
        synchronized (this) {
            if (mainHandler == null) {
                mainHandler = new Handler(Looper.getMainLooper());
            }
        }
        mainHandler.post(runnable);
    }

    /**
     * 401 on a non-public endpoint: the session token is no longer accepted, so the silent
     * logon is asked for, at most MAX_RETRIES times in a row. Any 200 ends the row.
     */
    private void checkStatus(Request request, int code) {
        if (code == 200) {
            retryCount.set(0);
        } else if (code == 401 && !SecureSettings.getInstance().isPublicEndpoint(request.url().toString())) {
            if (retryCount.incrementAndGet() <= MAX_RETRIES) {
                Context context = AppContextHolder.getInstance().getContext();
                if (context != null) {
                    LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent(UNAUTHORIZED_ACCESS));
                }
            }
        }
    }

    private void keepToken(Response response, String body) {
        String token = response.header("Authorization");
        if (token == null || token.isEmpty()) {
            try {
                org.json.JSONObject json = new org.json.JSONObject(body);
                token = json.optString("Token", null);
            } catch (org.json.JSONException e) {
                token = null;
            }
        }
        if (token != null && !token.isEmpty()) {
            authToken = token;
            SecureSettings.getInstance().setConfigValue("auth_token", token);
        }
    }

    private void sendSpinner(boolean show) {
        Context context = AppContextHolder.getInstance().getContext();
        if (context != null) {
            Intent intent = new Intent(SPINNER);
            intent.putExtra("showSpinner", show);
            LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
        }
    }

    /**
     * The server's ErrorMessage when the body carries one, otherwise the HTTP reason phrase.
     */
    private static String errorMessage(Response response, String body) {
        if (body != null && body.startsWith("{")) {
            try {
                String message = new org.json.JSONObject(body).optString("ErrorMessage", "");
                if (!message.isEmpty()) {
                    return message;
                }
            } catch (org.json.JSONException e) {
                // not a JSON error body
            }
        }
        String reason = response.message();
        return reason != null && !reason.isEmpty() ? reason : "HTTP " + response.code();
    }

    private static String message(Exception e) {
        return e.getMessage() != null ? e.getMessage() : e.getClass().getSimpleName();
    }
}
