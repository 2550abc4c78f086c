/*
 * Runs a three-step sign-in chain and then opens a browser page for the resulting session. login()
 * starts AuthTokenTask, which posts service credentials from module settings to the service's auth
 * endpoint and keeps the Authorization response header. On success, fetchUserDetails() loads the
 * current user's name and Base64 password from the app server and starts SessionTask, which posts
 * them to the session endpoint. A non-empty session reply supplies a LongLife value that
 * buildLogoffUrl() folds into a URL for openUrl() to hand to a browser. The steps share state
 * through the singleton's fields, and a failure at each step shows a toast and sends the dismiss
 * broadcast.
 */
package app.insight;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.Base64;
import android.widget.Toast;

import com.quarivo.mobilepro.data.common.TenantEntity;
import com.quarivo.mobilepro.data.common.UserEntity;
import com.quarivo.mobilepro.modules.bbs.BbsSyncHelper;

import app.core.AppConfig;
import app.core.AppContextHolder;
import app.core.HttpClient;
import app.core.LabelManager;
import app.core.ModuleSyncManager;
import app.core.SecurityProvider;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONObject;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

public class LoginManager extends BbsSyncHelper {
    /**
     * Token from the auth step; it is set only in handleAuthResult and is sent as the
     * Authorization header by SessionTask.
     */
    private String authToken;
    private Activity activity;
    private boolean initialized = false;

    /**
     * User name and decoded password from the user-details reply; they are filled in before
     * SessionTask starts, and SessionTask reads them.
     */
    private String password = null;
    private String userName = null;
    /**
     * Service settings loaded by AuthTokenTask; the later steps read them, so they hold values
     * only after an auth attempt has run.
     */
    private String servicePassword;
    private String serviceUserName;
    private String camNamespace;
    private String cognosBaseUrl;
    private String consumerId;
    private String serviceTypeId;
    private String versionId;
    private String longLife;
    private String insightServiceUrl;
    /**
     * True from login() until a session reply arrives with content, and it stays true after any
     * failure.
     */
    private boolean pending;
    private Context context = null;

    /**
     * Created eagerly when the class loads, so the constructor reads the application context from
     * AppContextHolder at that moment.
     */
    private static LoginManager INSTANCE = new LoginManager();

    public static LoginManager getInstance() {
        return INSTANCE;
    }

    private LoginManager() {
        this.authToken = null;
        this.context = AppContextHolder.getInstance().getContext();
        initialized = true;
    }

    /**
     * A null activity keeps the one stored earlier, and the toasts and the final startActivity use
     * that one. Each call starts a new chain on the shared thread pool, so it runs beside other
     * AsyncTasks instead of queueing behind them.
     */
    public void login(Activity activity) {
        this.pending = true;
        if (activity != null) {
            this.activity = activity;
        }
        new AuthTokenTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, (String[]) null);
    }

    private class AuthTokenTask extends AsyncTask<String, Void, String> {

        private ProgressDialog dialog = null;
        /**
         * Task-local result that stays null when the request throws, and handleAuthResult treats
         * null as failure.
         */
        private String authToken;

        protected String fetchAuthToken(String... urls) {

            // Settings are reread at the start of every attempt, each with an empty-string
            // default.
            insightServiceUrl = ModuleSyncManager.getInstance().getSettingOrDefault("InsightServiceURL", 0L, "");
            serviceUserName = ModuleSyncManager.getInstance().getSettingOrDefault("ServiceUserName", 0L, "");
            servicePassword = ModuleSyncManager.getInstance().getSettingOrDefault("ServicePassword", 0L, "");
            consumerId = ModuleSyncManager.getInstance().getSettingOrDefault("ServiceConsumerID", 0L, "");
            serviceTypeId = ModuleSyncManager.getInstance().getSettingOrDefault("ServiceTypeID", 0L, "");
            versionId = ModuleSyncManager.getInstance().getSettingOrDefault("VersionID", 0L, "");
            cognosBaseUrl = ModuleSyncManager.getInstance().getSettingOrDefault("CognosBaseURL", 0L, "");
            camNamespace = ModuleSyncManager.getInstance().getSettingOrDefault("CAMNamespace", 0L, "");

            try {
                HttpsURLConnection connection;
                URL url = new URL(insightServiceUrl + "auth");
                connection = (HttpsURLConnection) url.openConnection();
                // Both timeouts are 180000 ms, which is three minutes.
                connection.setConnectTimeout(180000);
                connection.setReadTimeout(180000);
                connection.setRequestMethod("POST");
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/json");
                JSONObject json = new JSONObject();
                json.put("Username", serviceUserName);
                json.put("Password", servicePassword);
                json.put("ServiceConsumerID", consumerId);
                json.put("ServiceTypeID", serviceTypeId);
                json.put("VersionID", versionId);
                OutputStreamWriter writer = new OutputStreamWriter(connection.getOutputStream());
                writer.write(json.toString());
                writer.close();
                // getResponseCode() sends the request and waits for the reply. The token comes
                // from the Authorization response header, not the body, and is null when the
                // header is absent.
                connection.getResponseCode();
                authToken = connection.getHeaderField("Authorization");
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            return authToken;
        }

        protected void handleAuthResult(String result) {
            try {
                // A null or empty token ends the chain here, with the dismiss broadcast and a
                // failure toast.
                if (result != null && !result.equalsIgnoreCase("")) {
                    // Copied to the outer field so that SessionTask can send it.
                    LoginManager.this.authToken = result;
                    fetchUserDetails();
                } else {
                    Intent intent = new Intent("com.quarivo.update.dismiss");
                    LocalBroadcastManager.getInstance(AppContextHolder.getInstance().getContext()).sendBroadcast(intent);
                    Toast.makeText(activity, LabelManager.getInstance().getLabel("lblAuthenticationFailed", 9),
                            Toast.LENGTH_SHORT).show();
                }

            } catch (Exception ex) {
                ex.printStackTrace();
            }
            super.onPostExecute(result);
        }

        @Override
        protected String doInBackground(String... urls) {
            return fetchAuthToken(urls);
        }

        @Override
        protected void onPostExecute(String result) {
            handleAuthResult(result);
        }
    }

    private void fetchUserDetails() {
        HttpClient.getInstance().get(AppConfig.getInstance().getServerUrl() + "//papi/user/getcurrentuserdetails", new HttpClient.ResponseCallback() {
            @Override
            public void onResponse(int i, String s, String s1) {

            }

            @Override
            public void onComplete(int responseCode, String data, String error) {
                // Only a 200 reply continues. Any other code, or a reply that lacks UserName or
                // Password or holds invalid Base64, ends with the same toast and dismiss
                // broadcast.
                if(responseCode == 200) {
                    try {
                        JSONObject json = new JSONObject((String) data);
                        userName = json.getString("UserName");
                        // The password arrives Base64-encoded and is decoded as UTF-8 bytes; for
                        // example, "YWJj" becomes "abc".
                        byte[] password_string = Base64.decode(json.getString("Password"), Base64.DEFAULT);
                        String decodedPassword = new String(password_string, "UTF-8");
                        password = decodedPassword;
                        // Passing userName and Password for API session call
                        new SessionTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, (String[]) null);

                    } catch (Exception ex) {
                        ex.printStackTrace();
                        Toast.makeText(activity, LabelManager.getInstance().getLabel("lblAuthenticationFailed", 4),
                                Toast.LENGTH_SHORT).show();
                        Intent intent = new Intent("com.quarivo.update.dismiss");
                        LocalBroadcastManager.getInstance(AppContextHolder.getInstance().getContext()).sendBroadcast(intent);
                    }

                } else {
                    Toast.makeText(activity, LabelManager.getInstance().getLabel("lblAuthenticationFailed", 4),
                            Toast.LENGTH_SHORT).show();
                    Intent intent = new Intent("com.quarivo.update.dismiss");
                    LocalBroadcastManager.getInstance(AppContextHolder.getInstance().getContext()).sendBroadcast(intent);
                }
            }
        });
    }

    private class SessionTask extends AsyncTask<String, Void, String> {
        private ProgressDialog dialog = null;
        /**
         * Stays null if the request throws and is set to an empty string on a non-200 reply;
         * handleSessionResult treats both as failure.
         */
        private String response;

        protected String fetchSession(String... urls) {
            try {
                HttpsURLConnection connection;
                URL url = new URL(insightServiceUrl + "session");
                connection = (HttpsURLConnection) url.openConnection();
                // addRequestProperty keeps both Cache-Control values, so the request carries both
                // no-cache and max-age=0.
                connection.addRequestProperty("Cache-Control", "no-cache");
                connection.addRequestProperty("Cache-Control", "max-age=0");
                connection.setConnectTimeout(180000);
                connection.setReadTimeout(180000);
                connection.setRequestMethod("POST");
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/json");
                // This reads the outer authToken, which handleAuthResult sets before this task
                // starts.
                connection.setRequestProperty("Authorization", authToken);
                JSONObject json = new JSONObject();

                UserEntity user = SecurityProvider.getInstance().getCurrentUser();
                TenantEntity tenant = AppConfig.getInstance().getTenant();
                // Without a current user, the body stays an empty JSON object "{}".
                if (user != null) {
                    json.put("UserName", userName);
                    json.put("Password", password);
                    json.put("ServiceConsumerID", consumerId);
                    json.put("ServiceTypeID", serviceTypeId);
                    json.put("VersionID", versionId);
                    json.put("TenantID", tenant.Id);
                }
                OutputStreamWriter writer = new OutputStreamWriter(connection.getOutputStream());
                writer.write(json.toString());
                writer.close();
                int responseCode = connection.getResponseCode();
                BufferedReader br;
                StringBuilder sb = new StringBuilder();
                String line;
                // Each line gets a trailing newline, so the body ends with "\n"; JSONObject
                // parsing ignores that whitespace.
                if (responseCode == 200) {
                    br = new BufferedReader(new InputStreamReader((connection.getInputStream())));
                    while ((line = br.readLine()) != null) {
                        sb.append(line + "\n");
                    }
                    response = sb.toString();
                    br.close();
                } else {
                    response = "";
                }
                connection.disconnect();

            } catch (Exception ex) {
                ex.printStackTrace();
            }

            return response;
        }

        protected void handleSessionResult(String result) {
            try {

                if (result != null && !result.equalsIgnoreCase("")) {
                    // pending clears here, before parsing. A reply that lacks LongLife then throws
                    // into the catch and still shows the failure toast.
                    pending = false;
                    JSONObject json = new JSONObject(result);
                    longLife = json.getString("LongLife");
                    String encodedUrl = buildLogoffUrl(longLife);
                    openUrl(encodedUrl);
                }

                else
                {
                    Toast.makeText(activity, LabelManager.getInstance().getLabel("lblAuthenticationFailed", 4),
                            Toast.LENGTH_SHORT).show();
                    Intent intent = new Intent("com.quarivo.update.dismiss");
                    LocalBroadcastManager.getInstance(AppContextHolder.getInstance().getContext()).sendBroadcast(intent);

                }

            } catch (Exception ex) {
                ex.printStackTrace();
                Toast.makeText(activity, LabelManager.getInstance().getLabel("lblAuthenticationFailed", 4),
                        Toast.LENGTH_SHORT).show();
                Intent intent = new Intent("com.quarivo.update.dismiss");
                LocalBroadcastManager.getInstance(AppContextHolder.getInstance().getContext()).sendBroadcast(intent);
            }
            super.onPostExecute(result);
        }

        @Override
        protected String doInBackground(String... urls) {
            return fetchSession(urls);
        }

        @Override
        protected void onPostExecute(String result) {
            handleSessionResult(result);
        }
    }

    private String buildLogoffUrl(String longLife2) {
        TenantEntity tenant = AppConfig.getInstance().getTenant();
        final String NS_PARAM = "CAMNamespace=";
        String ns = camNamespace + "&";
        String patId = longLife2;
        String param_patId = "patID=" + patId + "&";
        String tenantID = "";
        if (tenant != null) {
            tenantID = "CAMTenant=" + tenant.Id + "&";
        }
        String logoff_url = cognosBaseUrl + "pmap/codepages/GetLoginSessions.html";
        String logoff_call = logoff_url + "?BaseURL=" + cognosBaseUrl + "&&logoff=yes&ReUrl=" + NS_PARAM + ns + param_patId + tenantID;
        return logoff_call;
    }

    /**
     * Does nothing for a null or empty URL. Otherwise it first sends the dismiss broadcast and
     * then asks Chrome to open the page. If starting Chrome throws, the package is cleared so that
     * any app handling the link can open it. If that second start throws too, the exception
     * reaches handleSessionResult's catch.
     */
    private void openUrl(final String encodedUrl) {
        if (encodedUrl != null && !(encodedUrl.equalsIgnoreCase(""))) {
            Intent intent = new Intent("com.quarivo.update.dismiss");
            LocalBroadcastManager.getInstance(AppContextHolder.getInstance().getContext()).sendBroadcast(intent);
            Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(encodedUrl));
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            i.setPackage("com.android.chrome");
            try {
                activity.startActivity(i);
            } catch (Exception ex) {
                i.setPackage(null);
                activity.startActivity(i);
            }
        }
    }
}
