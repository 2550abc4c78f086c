/*
 * Runs the Android login screen. onCreateView builds the views, restores any remembered username
 * and password, and wires the listeners, but only when a tenant with an Id is configured. The
 * login button leads to attemptLogin, which checks the fields and passes to performLogin.
 * performLogin picks one of four paths: an online credential login through SecurityProvider, an
 * OpenID flow, an offline credential check, or an offline shortcut that relies on a stored token.
 * After an online credential login succeeds, completeLogin waits for a labels-updated broadcast
 * before launching the main screen through BootActivity. Receivers registered in onResume and
 * removed in onPause keep the labels, connectivity, tenant, spinner and password-reset state
 * current while the screen is visible.
 */
package app.account;

import app.res2.ColorIds;
import app.res2.DrawableRes;
import app.res2.LayoutIds;
import app.res2.ResourceIds;

import app.util.AppUtils;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.android.material.textfield.TextInputLayout;
import com.quarivo.mobilepro.BootActivity;
import com.quarivo.mobilepro.PmapApplication;
import com.quarivo.mobilepro.data.common.AttachmentEntity;
import com.quarivo.mobilepro.data.common.BinaryOutboxEntity;
import com.quarivo.mobilepro.data.common.LanguageEntity;
import com.quarivo.mobilepro.data.common.LocationEntity;
import com.quarivo.mobilepro.data.common.OAuthLoginEntity;
import com.quarivo.mobilepro.data.common.OutBoxBatch;
import com.quarivo.mobilepro.data.common.OutboxEntity;
import com.quarivo.mobilepro.data.common.TenantEntity;
import com.quarivo.mobilepro.data.common.UserEntity;
import com.quarivo.mobilepro.ui.main.MainFragment;

import de.hdodenhof.circleimageview.CircleImageView;

import app.core.AppConfig;
import app.core.AttachmentManager;
import app.core.DatabaseManager;
import app.core.HttpClient;
import app.core.LabelManager;
import app.core.LanguageManager;
import app.core.LocationResetManager;
import app.core.ObjectCache;
import app.core.SecureSettings;
import app.core.SecurityProvider;

import app.login.LoginHelper;
import login.OpenIdLoginManager;
import logging.Logger;
import androidx.core.content.ContextCompat;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

import javax.crypto.Cipher;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements the fingerprint callback so onAuthenticated and onCancelled receive biometric
 * results. The host must be a BootActivity, because many paths cast getActivity() to it without
 * checking the type.
 */
public class LoginFragment extends Fragment implements FingerprintHandler.FingerprintCallback {
    View rootView;
    EditText usernameInput;
    EditText passwordInput;
    TextView saveUsernameLabel;
    Spinner languageSpinner;
    Button loginButton;
    ImageButton clearUsernameButton;
    ImageButton clearPasswordButton;
    TextView headerText;
    TextView footerText;

    TextView usernameIcon;
    TextView passwordIcon;
    TextView visibilityIcon;
    ImageButton togglePasswordButton;
    TextInputLayout usernameLayout;
    /**
     * Progress dialog shared by the login flows, the OAuth token refresh and spinnerReceiver. It
     * is created in onCreateView, or lazily by showCenterProgressDialog, and dismissed by
     * whichever callback finishes the work.
     */
    Dialog progressDialog;
    ProgressBar progressBar;
    TextInputLayout passwordLayout;
    Switch rememberSwitch;
    /**
     * Read from the "RememberUsername" flag in onCreateView after any preset username has cleared
     * that flag. It is used only to set the switch's starting state.
     */
    public boolean rememberUsername;
    /**
     * Shown in the username field only when no remembered "LastUsername" applies, meaning the
     * setting is empty or RememberUsername is off.
     */
    public String fallbackUsername;
     TextView connectivityText;
     private LinearLayout footerLayout;
     ImageView logoImage;
     TextView loginTitle;
     TextView versionText;
    TextView welcomeText;
    TextView productNameText;
    /**
     * A non-empty value turns off the remember switch and overwrites the username field. It is
     * applied after saved state and labels are restored, so it takes priority over both.
     */
    public String presetUsername;
    Typeface iconTypeface;
    private TextView faqLink;


    private CircleImageView avatarImage;

    private TextView statusText;
    private TextView forgotUsernameLink;
    private TextView forgotPasswordLink;
    private TextView forgotPasswordButton;
    LabelManager labels;
    /**
     * Username of the last online credential attempt. It is compared case-insensitively on each
     * attempt, and a change resets the activity's login-attempt count.
     */
    public String lastLoginUsername = "";
    /**
     * Looked up from the "LastLanguage" setting in onCreateView. It is passed through performLogin
     * to completeLogin and then to LocationResetManager.changeLocation.
     */
    LanguageEntity selectedLanguage = null;

    /**
     * This receiver, connectivityReceiver and tenantReceiver are created only in onCreateView's
     * tenant branch. onResume registers them and onPause unregisters them.
     */
    BroadcastReceiver languageReceiver;
    BroadcastReceiver connectivityReceiver;
    /**
     * Re-applies every localized text when the label list changes. This is separate from
     * completeLogin's one-shot receiver, which listens for the same action.
     */
    private BroadcastReceiver labelsReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equalsIgnoreCase("com.quarivo.labelprovider.notification.list.updated")) {
                refreshLabels();
            }
        }
    };
    /**
     * Starts the password-reset request in onMaxPasswordAttempts when another component broadcasts
     * that the maximum number of password attempts was reached.
     */
    private BroadcastReceiver maxAttemptsReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            if (action.equalsIgnoreCase("com.quarivo.max.password.attempts")) {
                onMaxPasswordAttempts();
            }
        }
    };

    BroadcastReceiver tenantReceiver;
    private TenantEntity tenant;
    private LinearLayout oauthLayout;
    private LinearLayout credentialsLayout;
    private OAuthLoginEntity oauthLogin;
    /**
     * Cached result of HttpClient.isConnected, refreshed each time updateOnConnectivity runs.
     */
    private boolean isOnline = false;
    private FingerprintHandler biometricHelper;
    private boolean passwordVisible = false;
    /**
     * Keeps updateOAuthState from starting a second token refresh while one is pending. onPause
     * resets it so the next visit can try again.
     */
    private boolean loginInProgress = false;
    private LinearLayout optionsLayout;
    private Cursor cursor;

    /**
     * Accepts any token when the configured OAuth login has auth type 21. Otherwise it splits the
     * token on dots, decodes the first two segments as UTF-8 JSON, and compares the payload's
     * "cid" claim case-insensitively with the configured client id. For example, with a token
     * "h.p.s", segment "p" is parsed and its cid is compared.
     */
    public static boolean isValidJwt(String accessToken) {
        OAuthLoginEntity theLogin = AppConfig.getInstance().getOAuthLogin();
        if (theLogin != null && theLogin.getAuthTypeId() != null && theLogin.getAuthTypeId().longValue() == 21L) {
            return true;
        }

        // The dot is escaped because String.split takes a regular expression, in which a bare "."
        // matches any character.
        String[] chunks = accessToken.split("\\.");
        // JWT segments use the URL-safe Base64 alphabet without padding, which the java.util URL
        // decoder accepts.
        Base64.Decoder decoder = Base64.getUrlDecoder();

        String header = chunks[0];
        String payload = chunks[1];

        String headerJson = new String(decoder.decode(header), StandardCharsets.UTF_8);
        System.out.println("JWT Header : " + headerJson);

        String payloadJson = new String(decoder.decode(payload), StandardCharsets.UTF_8);

        try {
            JSONObject payloadObj = new JSONObject(payloadJson);
            // getString throws JSONException when "cid" is missing, so a payload without that
            // claim falls into the catch and returns false.
            String clientId = payloadObj.getString("cid");
            return clientId.equalsIgnoreCase(theLogin.getClientId());
        } catch (JSONException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Shows or hides the progress dialog according to the "showSpinner" extra. A missing extra
     * defaults to false, which dismisses the dialog. Nothing happens while the dialog has not been
     * created.
     */
    private final BroadcastReceiver spinnerReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null && intent.getAction().equalsIgnoreCase("com.quarivo.framework.spinner")) {
                boolean showRefreshingSpinner = intent.getBooleanExtra("showSpinner", false);
                if (progressDialog != null) {
                    if (showRefreshingSpinner) {
                        showCenterProgressDialog();
                    } else {
                        progressDialog.dismiss();
                    }
                }
            }
        }
    };


    /**
     * Warns about a password that is about to expire, based on AccessLevel values such as
     * "Expiring_N". "Expiring_0" picks the expires-today text. Any other value is split on "_" and
     * its second part replaces "##": "Expiring_5" gives temp {"Expiring","5"} and inserts 5. OK
     * starts a password change, and Cancel continues the login.
     */
    private void showPasswordExpiryDialog(final UserEntity user, final LocationEntity location, final LanguageEntity language) {
        final Activity activity = getActivity();

        String ok = LabelManager.getInstance().getLabel("lblOk", 9);
        String cancel = LabelManager.getInstance().getLabel("lblCancel", 9);


        // The spinner is dismissed before the dialog appears so it does not cover the choice.
        progressDialog.dismiss();
        if (activity != null) {
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            if (user != null && user.AccessLevel != null && user.AccessLevel.equalsIgnoreCase("Expiring_0")) {
                builder.setMessage(labels.getLabel("msgPasswordExpiresToday", 9));
            } else if (user != null && user.AccessLevel != null) {
                String[] temp = user.AccessLevel.split("_");
                if (temp.length > 0) {
                    String message = labels.getLabel("msgPasswordExpiresInDays", 9);
                    if (message.contains("##")) {
                        message = message.replace("##", temp[1]);
                    }
                    builder.setMessage(message);
                }
            }
            builder.setTitle(labels.getLabel("btnLogin", 9));


            builder.setPositiveButton(ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // The username, id text, password and an "Expired" flow flag are stored in
                    // BootActivity's static fields before showChangePassword is called.
                    BootActivity baseActivity = (BootActivity) activity;
                    BootActivity.pendingValue = user.Username;
                    BootActivity.userIdText = AppUtils.longToString(user.Id);
                    BootActivity.expiredInfo = user.Password;
                    BootActivity.flowStatus = "Expired";
                    baseActivity.showChangePassword(user.Id.intValue(), user.Username, "");
                }
            });
            builder.setNegativeButton(cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Cancel continues the normal completion path with the same user, location and
                    // language, so the expiry is only a warning.
                    completeLogin(user, location, language);
                    dialog.dismiss();
                }
            });
            builder.setCancelable(true);

            AlertDialog alert = builder.create();
            alert.show();
        }
    }

    private void setForgotLinksVisibility(int userLinkVisibility, int passLinkVisibility) {
        forgotUsernameLink.setVisibility(userLinkVisibility);
        forgotPasswordLink.setVisibility(passLinkVisibility);
    }


    private void onLoginClicked(View view) {
        attemptLogin();
    }

    /**
     * Shows a login error. OK always clears the password field. Status 401 then opens the
     * change-password screen with id 0 and empty names. Status 399 does nothing more. Any other
     * status consults SecureSettings.isSpecialStatus when an OAuth login is configured.
     */
    private void showErrorDialog(String title, String message, String buttonText, int statusCode) {
        FragmentActivity activity = getActivity();
        if (activity != null) {
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            builder.setMessage(message);
            builder.setTitle(title);
            builder.setPositiveButton(buttonText, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    clearPassword();
                    dialog.dismiss();

                    OAuthLoginEntity loginEntity = AppConfig.getInstance().getOAuthLogin();

                    if (statusCode == 401) {
                        BootActivity baseActivity = (BootActivity) getActivity();
                        baseActivity.showChangePassword(0, "", "");
                    } else if(statusCode != 399){
                        if (loginEntity != null) {
                            SecureSettings.getInstance().isSpecialStatus(oauthLogin
                                    .getAuthTypeId());
                        }
                    }
                }
            });

            builder.setCancelable(true);
            AlertDialog alert = builder.create();
            alert.show();
        }
    }

    /**
     * Gives each empty field the editTextEmpty background. performLogin runs when both fields are
     * filled, or when the configured OAuth type is special, in which case the fields may be empty.
     * isOnprem is false for the special type, so performLogin takes the OpenID path.
     */
    private void attemptLogin() {
        String username = usernameInput.getText().toString();
        String password = passwordInput.getText().toString();


        if (username.length() == 0) {
            usernameInput.setBackgroundResource(DrawableRes.editTextEmpty);
        }

        if (password.length() == 0) {
            passwordInput.setBackgroundResource(DrawableRes.editTextEmpty);
        }

        if ((username.length() > 0 && password.length() > 0) ||
                (oauthLogin != null && SecureSettings.getInstance().isSpecialStatus(oauthLogin.getAuthTypeId()))) {
        if (oauthLogin != null && SecureSettings.getInstance().isSpecialStatus(oauthLogin.getAuthTypeId())) {
            performLogin(username, password, selectedLanguage, false);
        } else {
            performLogin(username, password, selectedLanguage, true);
        }
        }
        // Runs whether or not a login was started. An empty username compared with a signed-in
        // user's name also resets "viewtype" to "icon".
        UserEntity currentUser = SecurityProvider.getInstance().getCurrentUser();
        if (currentUser == null || !username.equalsIgnoreCase(currentUser.Username)) {
            SecureSettings.getInstance().setConfigValue("viewtype", "icon");
        }
    }

    /**
     * For a special OAuth type, hides the credential and option layouts and centres the OAuth
     * layout. With a stored token, a client id and a connection, auth type 20 validates the token
     * and calls LoginHelper.login, while other types refresh the token. Without a token, it shows
     * the online-login message and disables the button when offline. Any other configuration shows
     * the credential layouts again.
     */
    private void updateOAuthState() {
        oauthLogin = AppConfig.getInstance().getOAuthLogin();
        if (oauthLogin != null && SecureSettings.getInstance().isSpecialStatus(oauthLogin.getAuthTypeId())) {
            credentialsLayout.setVisibility(View.GONE);
            optionsLayout.setVisibility(View.GONE);

            FrameLayout.LayoutParams fparams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                    FrameLayout.LayoutParams.WRAP_CONTENT);
            fparams.gravity = Gravity.CENTER;
            oauthLayout.setLayoutParams(fparams);

            if (SecureSettings.getInstance().getConfigValue("oktaToken") != null &&
                    SecureSettings.getInstance().getConfigValue("oktaToken").length() > 0) {
                String clientId = AppConfig.getInstance().getClientId();
                // An empty client id ends the method here, with the credential layouts already
                // hidden and no login attempted.
                if (clientId == null || clientId.isEmpty()) return;
                    if ((clientId != null && !clientId.isEmpty()) && HttpClient.getInstance().isConnected()) {
                        if (oauthLogin.getAuthTypeId().longValue() == 20L) {
                            // A token that fails isValidJwt is cleared, so the next call goes down
                            // the no-token branch and shows the online-login message.
                            if (isValidJwt(SecureSettings.getInstance().getConfigValue("oktaToken")) && !clientId.isEmpty()) {
                                LoginHelper loginHelper = LoginHelper.Companion.getInstance(getActivity());
                                loginHelper.login(false, getActivity());
                            } else {
                                progressDialog.dismiss();
                                SecureSettings.getInstance().setConfigValue("oktaToken", "");
                            }
                        } else {
                            avatarImage.setVisibility(View.VISIBLE);
                            // onCreateView and loadTenantData can both reach this point. The flag
                            // lets only the first call start a refresh, and a refreshToken result
                            // of -1 clears the stored token.
                            if (!loginInProgress) {
                                loginInProgress = true;
                                showCenterProgressDialog();
                                if (OpenIdLoginManager.Companion.getInstance(getActivity()).refreshToken(getActivity()) == -1) {
                                    progressDialog.dismiss();
                                    SecureSettings.getInstance().setConfigValue("oktaToken", "");
                                }
                            }
                        }
                    }
            } else {
                    statusText.setText(labels.getLabel("msgLoginOnline", 9));

                if (!HttpClient.getInstance().isConnected()) {
                    loginButton.setEnabled(false);
                    loginButton.setBackgroundColor(ContextCompat.getColor(getActivity(), ColorIds.disabledButton));
                    statusText.setVisibility(View.VISIBLE);
                    avatarImage.setVisibility(View.VISIBLE);
                }
            }
        } else {
            credentialsLayout.setVisibility(View.VISIBLE);
            optionsLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Deletes attachment rows matched by the SQL that AttachmentEntity builds for "406", but only
     * if that table exists. It then registers a one-shot labels-updated receiver and calls
     * enableLoading. The receiver dismisses the spinner, records the push location, and asks
     * LocationResetManager whether the location change is allowed before launching the main
     * screen.
     */
    private void completeLogin(final UserEntity user, final LocationEntity location, final LanguageEntity language) {

        if (DatabaseManager.getInstance().tableExists("attachments")) {
            String deleteSql = AttachmentEntity.deleteInfectedFilesAfterLogin("406");
            DatabaseManager.getInstance().execSql(deleteSql);
        }

        LocalBroadcastManager broadcastManager = LocalBroadcastManager.getInstance(getActivity());
        BroadcastReceiver labelsUpdatedReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();

                if (action.equalsIgnoreCase("com.quarivo.labelprovider.notification.list.updated")) {
                    // Unregistering inside onReceive makes the receiver one-shot, so a later label
                    // refresh cannot launch the main screen a second time.
                    broadcastManager.unregisterReceiver(this);
                }
                progressDialog.dismiss();

                // The current user is read when the broadcast arrives, not when the login started.
                // It decides both the QR navigation flag and launchMain's second argument.
                UserEntity currentUser = SecurityProvider.getInstance().getCurrentUser();
                if (currentUser == null) {
                    SecureSettings.getInstance().setKeyValue("NavigationFromQRCOde", "NO");
                }

                SecureSettings.getInstance().setKeyValue("PushFromLogin", "NO");

                BootActivity baseActivity = (BootActivity) getActivity();
                if (baseActivity != null) {
                    baseActivity.storePushLocation();
                }

                LocationResetManager locationResetManager = LocationResetManager.SyncStatusHolder.getInstance();
                boolean allowLocationChange = locationResetManager.changeLocation(user, location, language);
                if (allowLocationChange) {
                    clearPassword();
                    BootActivity baseActivity1 = (BootActivity) getActivity();
                    if (baseActivity1 != null) {
                        // A successful login event is logged with "1". The expiry path in
                        // performLogin logs the AccessLevel with "0" instead.
                        SecurityProvider.getInstance().logLoginEvent(false, user.Username, "Login", "1", null);
                        if (currentUser != null) {
                            // launchMain receives true as its second argument only when
                            // SecurityProvider had no current user at broadcast time.
                            baseActivity1.launchMain(false, false);
                        } else {
                            baseActivity1.launchMain(false, true);
                        }

                    }
                }
            }
        };
        // The receiver is registered before enableLoading runs, so a labels-updated broadcast that
        // follows cannot be missed.
        broadcastManager.registerReceiver(labelsUpdatedReceiver, new IntentFilter("com.quarivo.labelprovider.notification.list.updated"));
        LocationResetManager.SyncStatusHolder.getInstance().enableLoading();
    }

    /**
     * Does nothing when no tenant is loaded. The forgot links show only when online and SSO is
     * off, or when SSO is on and the cached pure-SSO value equals "No" ignoring case. For example:
     * online, SSO on and no cached value leaves pureSso as "", which hides the links. INVISIBLE
     * keeps their space in the layout.
     */
    private void updateSsoVisibility() {
        boolean showForgotPasswordLinks = true;
        String pureSso = "";

        if (tenant != null) {
            if (ObjectCache.getInstance().contains("foundation.is..pure.sso"
            )) {
                pureSso = (String) ObjectCache.getInstance().get("foundation.is..pure.sso");
            }

            if (HttpClient.getInstance().isConnected() && (tenant.SSOEnabled.equals(Boolean.FALSE) ||
                    (tenant.SSOEnabled.equals(Boolean.TRUE) && pureSso != null && pureSso.equalsIgnoreCase("No")))) {
                showForgotPasswordLinks = true;

            } else {
                showForgotPasswordLinks = false;
            }

            int visibility = showForgotPasswordLinks ? View.VISIBLE : View.INVISIBLE;
            setForgotLinksVisibility(visibility, visibility);
        }
    }

    /**
     * Re-applies every localized text from LabelManager. It ends with updateOnConnectivity so the
     * online or offline text also uses the current language. It is called from onCreateView,
     * onResume and the language and labels receivers.
     */
    private void refreshLabels() {
        LabelManager instance = LabelManager.getInstance();
        loginTitle.setText(instance.getLabel("btnLogin", 9));
        forgotUsernameLink.setText(instance.getLabel("lblForgotUserName", 9));
        forgotPasswordLink.setText(instance.getLabel("lblForgotPassword", 9));
        usernameInput.setHint(instance.getLabel("lblUserHint", 9));
        passwordInput.setHint(instance.getLabel("lblUserPass", 9));
        languageSpinner.setPrompt(instance.getLabel("lblLanguage", 9));
        saveUsernameLabel.setText(instance.getLabel("lblSaveUsername", 9));
        loginButton.setText(instance.getLabel("lblLogin", 9));
        faqLink.setText(LabelManager.getInstance().getLabel("lblFaq", 9));
        forgotPasswordButton.setText(instance.getLabel("lblForgotPass", 9));
        welcomeText.setText(instance.getLabel("lblLoginText", 9));
        updateOnConnectivity();
    }

    /**
     * The tenant is re-read before the isAdded check, so the field stays current even when the
     * views cannot be updated. A tenant without an Id leaves the screen untouched.
     */
    private void loadTenantData() {
        tenant = AppConfig.getInstance().getTenant();

        if (!isAdded()) {
            return;
        }
        if ((tenant == null || tenant.Id == null)) {
            return;
        }
        welcomeText.setText(labels.getLabel("lblLoginText", 9));
        productNameText.setText(tenant.ProductName);

        // Refreshing the login labels comes before the SSO and OAuth updates, which read labels
        // and connectivity to set visibility.
        LabelManager.getInstance().refreshLogin();
        updateSsoVisibility();

        updateOAuthState();
    }

    /**
     * Returns early while the fragment is detached, because getResources() on a detached fragment
     * throws. For special OAuth types it sets the status text, the avatar background and whether
     * the login button is enabled. The connectivity label and colour are updated for every auth
     * type.
     */
    private void updateOnConnectivity() {
        if (!isAdded()) {
            return;
        }
        isOnline = HttpClient.getInstance().isConnected();
        TableRow headerRow = (TableRow) rootView.findViewById(ResourceIds.header);
        updateSsoVisibility();

        OAuthLoginEntity loginEntity = AppConfig.getInstance().getOAuthLogin();
        if (loginEntity != null) {
            if (loginEntity.getAuthTypeId() != null) {
                if (SecureSettings.getInstance().isSpecialStatus(loginEntity.getAuthTypeId
                        ())) {
                    statusText.setVisibility(isOnline ? View.GONE : View.VISIBLE);
                    avatarImage.setBackgroundResource(isOnline ? DrawableRes.avatarOnline : DrawableRes.avatarOffline);
                    avatarImage.setVisibility(View.VISIBLE);

                    // When offline, only auth type 23 with a stored token keeps the button
                    // enabled. This matches performLogin's last branch, which launches the main
                    // screen offline from that token.
                    if (isOnline) {
                        loginButton.setBackgroundResource(DrawableRes.loginButtonBackground);
                        loginButton.setEnabled(true);
                    } else if (loginEntity.getAuthTypeId().longValue() == 23L && SecureSettings.getInstance().getConfigValue("oktaToken") != null && !SecureSettings.getInstance().getConfigValue("oktaToken").isEmpty()) {
                        loginButton.setBackgroundResource(DrawableRes.loginButtonBackground);
                        loginButton.setEnabled(true);
                        String msgOffline = labels.getLabel("youareoffline", 9);
                        // A lookup that returns the key followed by 9 is treated as missing, and
                        // the fixed English text is used instead.
                        if (msgOffline.equalsIgnoreCase("youareoffline9")) {
                            msgOffline = "You are offline";
                        }
                        statusText.setText(msgOffline);
                        statusText.setVisibility(View.VISIBLE);
                    } else {
                        loginButton.setBackgroundColor(ContextCompat.getColor(getActivity(), ColorIds.disabledButton));
                        loginButton.setEnabled(false);
                    }
                }
            }
        }

        connectivityText.setText(isOnline ? labels.getLabel("lblOnline", 9) : labels.getLabel("lblOffline", 9));
        connectivityText.setTextColor(getResources().getColor(isOnline ? ColorIds.onlineText : ColorIds.offlineText));
    }

    /**
     * Needs a connection and a non-empty username. Otherwise it shows a toast or a required-field
     * error and returns. The forgot-password button stays disabled until showMessageDialog
     * re-enables it when a response arrives.
     */
    private void onForgotPassword() {
        Log.v("LoginFragment", "onForgotPassword");

        if (!HttpClient.getInstance().isConnected()) {
            Toast.makeText(getActivity(), "Can't request password while offline", Toast.LENGTH_SHORT).show();
            return;
        }

        final String username = usernameInput.getText().toString();

        if (username.isEmpty()) {
            usernameLayout.setError(LabelManager.getInstance().getLabel("lblThisFieldIsRequired", 9));
            return;
        } else {
            usernameLayout.setError(null);
        }

        forgotPasswordButton.setEnabled(false);

        SecurityProvider.UserLookupCallback callback = new SecurityProvider.UserLookupCallback() {
            private String parseStatus(String json) {
                if (json != null) {
                    try {
                        JSONObject reader = new JSONObject(json);
                        String status = reader.getString("Status");

                        return status;
                    } catch (JSONException e) {
                        Log.e("LoginFragment", "JsonException :" + e);
                    }
                }
                return null;
            }

            private void showMessageDialog(String message) {
                forgotPasswordButton.setEnabled(true);
                FragmentActivity activity = getActivity();
                if (activity != null) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                    builder.setTitle(LabelManager.getInstance().getLabel("btnLogin", 9));
                    builder.setMessage(message);
                    builder.setPositiveButton(LabelManager.getInstance().getLabel("lblOk", 9), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    builder.setCancelable(false);
                    AlertDialog alert = builder.create();
                    alert.show();
                }
            }

            @Override
            public void onSuccess(int statusCode, String rawResponse, UserEntity user, LocationEntity location) {
                String status = parseStatus(rawResponse);
                if (status != null) {
                    // The parsed status becomes a label key by adding the prefix "lbl". For
                    // example, a response {"Status":"X"} shows the label "lblX".
                    showMessageDialog(LabelManager.getInstance().getLabel(String.format("lbl%s", status), 9));
                } else {
                    Log.e("LoginFragment", "Error while parsing forgot password status");
                }
            }

            @Override
            public void onFailure(int statusCode, String statusMessage) {
                showMessageDialog(LabelManager.getInstance().getLabel("lblValidationError", 9));

            }
        };
        SecurityProvider.getInstance().lookupUserByName(username, callback);
    }

    /**
     * Runs the same connectivity and username checks as onForgotPassword, but sends
     * requestPasswordReset. A parsed status always clears the password field. Failures show the
     * generic validation-error label.
     */
    public void onMaxPasswordAttempts() {
        Log.v("LoginFragment", "onForgotPassword");

        if (!HttpClient.getInstance().isConnected()) {
            Toast.makeText(getActivity(), "Can't request password while offline", Toast.LENGTH_SHORT).show();
            return;
        }

        final String username = usernameInput.getText().toString();

        if (username.isEmpty()) {
            usernameLayout.setError(LabelManager.getInstance().getLabel("lblThisFieldIsRequired", 9));
            return;
        } else {
            usernameLayout.setError(null);
        }

        forgotPasswordButton.setEnabled(false);

        SecurityProvider.UserLookupCallback callback = new SecurityProvider.UserLookupCallback() {
            private String parseStatus(String json) {
                if (json != null) {
                    try {
                        JSONObject reader = new JSONObject(json);
                        String status = reader.getString("Status");

                        return status;
                    } catch (JSONException e) {
                        Log.e("LoginFragment", "JsonException :" + e);
                    }
                }
                return null;
            }

            private void showMessageDialog(String message) {
                forgotPasswordButton.setEnabled(true);
                FragmentActivity activity = getActivity();
                if (activity != null) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                    builder.setTitle(LabelManager.getInstance().getLabel("btnLogin", 9));
                    builder.setMessage(message);
                    builder.setPositiveButton(LabelManager.getInstance().getLabel("lblOk", 9), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    builder.setCancelable(false);
                    AlertDialog alert = builder.create();
                    alert.show();
                }
            }

            @Override
            public void onSuccess(int statusCode, String rawResponse, UserEntity user, LocationEntity location) {
                String status = parseStatus(rawResponse);
                if (status != null) {
                    clearPassword();
                    // A successfully sent e-mail needs no message
                    if (!status.equalsIgnoreCase("EmailSentSuccessfully")) {
                        showMessageDialog(LabelManager.getInstance().getLabel(String.format("lbl%s", status), 9));
                    }
                } else {
                    Log.e("LoginFragment", "Error while parsing forgot password status");
                }
            }

            @Override
            public void onFailure(int statusCode, String statusMessage) {
                showMessageDialog(LabelManager.getInstance().getLabel("lblValidationError", 9));

            }
        };
        SecurityProvider.getInstance().requestPasswordReset(username, callback);
    }


    public void clearPassword() {
        passwordInput.setText("");
    }


    /**
     * The failure callbacks in performLogin call this with true so the user can edit and retry.
     */
    public void setFieldsEnabled(Boolean enabled) {
        usernameLayout.setEnabled(enabled);
        usernameInput.setEnabled(enabled);
        passwordLayout.setEnabled(enabled);
        passwordInput.setEnabled(enabled);
        languageSpinner.setEnabled(enabled);
        loginButton.setEnabled(enabled);
    }

    /**
     * Online with isOnprem true, it runs the credential login through SecurityProvider. Online
     * otherwise, it starts the OpenID flow. Offline without a special OAuth type, it checks the
     * credentials locally. Offline with a special type, it launches directly only for auth type 23
     * with a stored token, and otherwise does nothing.
     */
    public void performLogin(final String username, String password,
                             LanguageEntity language, boolean isOnprem) {
        final BootActivity activity = (BootActivity) getActivity();
        if (HttpClient.getInstance().isConnected()) {

            if (isOnprem) {
                // The comparison ignores case, so switching from "user1" to "USER1" keeps the
                // attempt count. Any other change resets it.
                if (!lastLoginUsername.equalsIgnoreCase(username)) {
                    lastLoginUsername = username;
                    activity.resetLoginAttempts();
                }

                showCenterProgressDialog();

                // Both the in-memory and the stored auth token are cleared before the request, so
                // nothing from an earlier session remains while the new login runs.
                HttpClient.getInstance().authToken = null;

                final LoginFragment loginFragment = this;
                SecureSettings.getInstance().setConfigValue("auth_token", "");
                SecurityProvider.LogonCallback callback = new SecurityProvider.LogonCallback() {
                    @Override
                    public void onSuccess(final int statusCode, final UserEntity user, final LocationEntity defaultLocation) {
                        // The username and the encrypted password are saved here. onCreateView
                        // reads them back when the remember flags are on, and onAuthenticated
                        // reads the password after a biometric match.
                        SecureSettings.getInstance().setConfigValue("LastUsername", user.Username);
                        SecureSettings.getInstance().setEncryptedValue("LastPassword", passwordInput.getText().toString(), "LastPassword");


                        // Load the outbox batches of this user and location
                        OutboxEntity.getBatchesBasedOnUserIdandLocationId(user.Location.toString(), user.Id.toString(), username, password, false, null);

                        OutBoxBatch.getBatchesBasedOnUserIdandLocationId(user.Location.toString(), user.Id.toString(), username, password, false, null);

                        OutboxEntity.getEntitiesBasedOnUserId(user.Id.toString(), username, password);


                        OutBoxBatch.getEntitiesBasedOnUserId(user.Id.toString(),username,password);

                        // updating the binaryOutbox Batches at Login.
                        if (DatabaseManager.getInstance().tableExists("binaryoutbox")) {
                            BinaryOutboxEntity.getBatchesBasedOnUserIdandLocationId(user.Location.toString(), user.Id.toString(), username, password, false, null);
                        }

                        // EmployeePK is saved only when SecurityProvider holds a non-zero value,
                        // so a zero never overwrites an earlier setting.
                        if (SecurityProvider.getInstance().employeePk != 0L) {
                            SecureSettings.getInstance().setConfigValue("EmployeePK", String.valueOf(SecurityProvider.getInstance().employeePk));
                        }

                        // An AccessLevel starting with "expiring", ignoring case, logs the event
                        // with "0" and shows the expiry dialog instead of completing. The dialog's
                        // Cancel button later calls completeLogin.
                        if (user.AccessLevel != null && user.AccessLevel.toLowerCase().startsWith("expiring")) {
                            SecurityProvider.getInstance().logLoginEvent(false, user.Username, user.AccessLevel, "0", null);
                            loginFragment.showPasswordExpiryDialog(user, defaultLocation, language);
                            progressDialog.dismiss();
                        } else {
                            loginFragment.completeLogin(user, defaultLocation, language);
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, String statusMessage) {
                        // Re-enables the fields and dismisses the spinner, then picks the dialog
                        // text by status. Status 399 shows the localized expired label. -1, 3,
                        // 398, 401 and 501 show the server's message. Any other status shows the
                        // communication-error label and logs the message.
                        loginFragment.setFieldsEnabled(true);

                        String ok = LabelManager.getInstance().getLabel("lblOk", 9);
                        progressDialog.dismiss();


                        if (statusCode == -1) {
                            showErrorDialog(labels.getLabel("btnLogin", 9), statusMessage, ok, statusCode);
                        } else if (statusCode == 3) {
                            showErrorDialog(labels.getLabel("btnLogin", 9), statusMessage, ok, statusCode);
                        } else if (statusCode == 401) {
                            // For 401, the typed password and username are stored in
                            // BootActivity's statics with flow "Temp" before the dialog appears.
                            // The dialog's OK button then opens the change-password screen.
                            BootActivity baseActivity = (BootActivity) getActivity();
                            BootActivity.flowStatus = "Temp";
                            BootActivity.tempValue = password;
                            BootActivity.pendingValue = username;
                            showErrorDialog(labels.getLabel("btnLogin", 9), statusMessage, ok, statusCode);
                        } else if (statusCode == 399) {
                            String textMessage = labels.getLabel("lblPasswordExpired", 9);
                            showErrorDialog(labels.getLabel("btnLogin", 9), textMessage, ok, statusCode);
                        } else if (statusCode == 398) {
                            showErrorDialog(labels.getLabel("btnLogin", 9), statusMessage, ok, statusCode);
                        } else if (statusCode == 501) {
                            showErrorDialog(labels.getLabel("btnLogin", 9), statusMessage, ok, statusCode);
                        } else {
                            showErrorDialog(labels.getLabel("btnLogin", 9), labels.getLabel("lblCommunicationError", 9), ok, statusCode);
                            Log.w("LoginFragment", statusMessage);
                        }

                    }

                    @Override
                    public void onComplete(int statusCode, boolean success) {
                    }
                };
                // All the boolean options passed to SecurityProvider.login are false on this path.
                SecurityProvider.getInstance().login(false, username, password, false, false, false, false, callback);
            } else {
                showCenterProgressDialog();
                OpenIdLoginManager.Companion.getInstance(getActivity()).startLogin();
            }
        } else if (oauthLogin == null || !SecureSettings.getInstance().isSpecialStatus(oauthLogin
                .getAuthTypeId())) {
            // Offline credential check. On success, LocationResetManager.saveUser must return true
            // before the password is cleared and the main screen launches. On failure, it shows
            // the offline error and tells the activity through onLoginFailed.
            final LoginFragment loginFragment = this;
            SecurityProvider.getInstance().loginOffline(username, password, new SecurityProvider.LogonCallback() {
                @Override
                public void onSuccess(final int statusCode, final UserEntity user, final LocationEntity defaultLocation) {
                    LocationResetManager locationResetManager = LocationResetManager.SyncStatusHolder.getInstance();
                    if (locationResetManager.saveUser(user, defaultLocation)) {
                        loginFragment.clearPassword();
                        BootActivity baseActivity1 = (BootActivity) getActivity();
                        if (baseActivity1 != null) {
                            baseActivity1.launchMain(false, false);
                        }
                    }
                }

                @Override
                public void onFailure(int statusCode, String statusMessage) {
                    loginFragment.setFieldsEnabled(true);

                    String ok = LabelManager.getInstance().getLabel("lblOk", 9);
                    showErrorDialog(labels.getLabel("lblOfflineCredentialError", 9), labels.getLabel("lblValidationError", 9), ok, statusCode);
                    Log.w("LoginFragment", statusMessage);
                    BootActivity activity = (BootActivity) getActivity();
                    if (activity != null) {
                        activity.onLoginFailed();
                    }
                }

                @Override
                public void onComplete(int statusCode, boolean success) {
                }
            });
        } else {
            // Only auth type 23 with a non-empty stored token can proceed offline. Every other
            // special type leaves the screen as it is.
            OAuthLoginEntity besonLogin = oauthLogin;
            if (besonLogin != null && besonLogin.getAuthTypeId().longValue() == 23L) {
                String token = SecureSettings.getInstance().getConfigValue("oktaToken");
                if (token != null && !token.isEmpty()) {
                    BootActivity activity1 = (BootActivity) getActivity();
                    if (activity1 != null) {
                        activity1.launchMain(false, false);
                    }
                }
            }
        }
    }

    /**
     * Also called from onResume when biometric authentication cannot start, so the field never
     * keeps a partly filled password.
     */
    @Override
    public void onCancelled() {
        passwordInput.setText("");
    }

    @Override
    public void onAuthenticated(Cipher cipher) {
        // Decrypt the stored password and log in with it
        final String token = SecureSettings.getInstance().getConfigValue("LastPassword");
        // The password goes through attemptLogin rather than performLogin, so it gets the same
        // empty-field checks and routing as a button press.
        String decrypt = biometricHelper.decrypt(token);
        passwordInput.setText(decrypt);
        attemptLogin();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // labels must be set before updateOAuthState runs below, because that method reads labels
        // for the status text.
        labels = LabelManager.getInstance();

        // A link opened while signed in builds this screen under its own BootActivity; the session stays
        if (!PmapApplication.getSharedInstance().isLoggedIn()) {
            PmapApplication.getSharedInstance().setModified(false);
        }

        // The shared progress dialog is created up front. Any exception leaves it null, and
        // showCenterProgressDialog recreates it when needed.
        try {
            if (getActivity() != null) {
                progressDialog = new Dialog
                        (getActivity());
            }
        } catch (Exception e) {
            progressDialog = null;
        }

        // The HTTP retry counter restarts at zero each time the login view is built.
        HttpClient.getInstance().retryCount.set(0);

        // Inflate the layout for this fragment
        rootView = inflater.inflate(LayoutIds.loginFragment, container, false);
        AppCompatActivity activity = (AppCompatActivity) getActivity();
        activity.getSupportActionBar().hide();

        optionsLayout = rootView.findViewById(ResourceIds.optionsLayout);
        credentialsLayout = rootView.findViewById(ResourceIds.credentialsLayout);
        oauthLayout = rootView.findViewById(ResourceIds.oauthLayout);
        progressBar = rootView.findViewById(ResourceIds.pbprogress);

        // This text font is applied to the labels and inputs. The three icon views get the icon
        // typeface further down, which replaces it.
        Typeface typeface = Typeface.createFromAsset(getActivity().getAssets(), "fonts/gilroy-regular" +
                ".otf");

        statusText = rootView.findViewById(ResourceIds.textStatus);
        statusText.setTypeface(typeface);
        loginButton = rootView.findViewById(ResourceIds.loginButton);
        loginButton.setTypeface(typeface);
        avatarImage = rootView.findViewById(ResourceIds.imgAvatar);
        // Called only after the layouts, status text, login button and avatar have been looked up.
        // Calling it earlier would reach null view fields.
        updateOAuthState();

        connectivityText = (TextView) rootView.findViewById(ResourceIds.connectivity);
        connectivityText.setTypeface(typeface);

        loginTitle = (TextView) rootView.findViewById(ResourceIds.loginTitle);
        loginTitle.setTypeface(typeface);

        logoImage = rootView.findViewById(ResourceIds.logo);
        logoImage.setImageResource(DrawableRes.logo);

        welcomeText = (TextView) rootView.findViewById(ResourceIds.loginText);
        welcomeText.setTypeface(typeface);
        productNameText = (TextView) rootView.findViewById(ResourceIds.
                productName);
        productNameText.setTypeface(typeface);

        usernameIcon = (TextView) rootView.findViewById(ResourceIds.
                usernameIcon);
        usernameIcon.setTypeface(typeface);

        passwordIcon = (TextView) rootView.findViewById(ResourceIds.
                passwordIcon);
        passwordIcon.setTypeface(typeface);
        visibilityIcon = (TextView) rootView.findViewById(ResourceIds.
                visibilityIcon);
        visibilityIcon.setTypeface(typeface);


        saveUsernameLabel = (TextView) rootView.findViewById(ResourceIds.saveUsernameLabel);
        saveUsernameLabel.setTypeface(typeface);

        headerText = rootView.findViewById(ResourceIds.headerText);
        headerText.setTypeface(typeface);


        footerText = rootView.findViewById(ResourceIds.footerText);
        footerText.setTypeface(typeface);

        // A preset username turns off the remembered username and password
        if (presetUsername != null && !presetUsername.equals("")) {
            SecureSettings settings = SecureSettings.getInstance();
            settings.setConfigFlag("RememberUsername", false);
            settings.setConfigFlag("RememberPassword", false);
        }

        // Read after any preset username has cleared the flag, so a preset always gives false
        // here.
        rememberUsername = SecureSettings.getInstance().isConfigEnabled("RememberUsername");


        ScrollView scrollView = rootView.findViewById(ResourceIds.
                scrollView);
        // Touching outside the fields hides the keyboard, both clear buttons and both cursors.
        // Returning true marks the touch as handled.
        scrollView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(v.getWindowToken(), 0);

                clearUsernameButton.setVisibility(View.GONE);
                clearPasswordButton.setVisibility(View.GONE);

                passwordInput.setCursorVisible(false);
                usernameInput.setCursorVisible(false);

                return true;
            }
        });

        rememberSwitch = (Switch) rootView.findViewById(ResourceIds.
                rememberSwitch);
        // Each toggle writes the "RememberUsername" flag at once. onSuccess reads that flag on the
        // next start to decide whether to restore "LastUsername".
        rememberSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    SecureSettings.getInstance().setConfigFlag("RememberUsername", true);
                } else {
                    SecureSettings.getInstance().setConfigFlag("RememberUsername", false);
                }
            }
        });

        if (rememberUsername) {
            rememberSwitch.setChecked(true);
        } else {
            rememberSwitch.setChecked(false);
        }

        if (presetUsername != null && !presetUsername.equals("")) {
            rememberSwitch.setChecked(false);
        }

        usernameInput = (EditText) rootView.findViewById(ResourceIds.username);
        usernameInput.setTypeface(typeface);

        // Returning false lets the EditText handle the touch itself, so it still takes focus. Only
        // this field's clear button is shown.
        usernameInput.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                usernameInput.setBackgroundResource(DrawableRes.editTextFocused);
                clearUsernameButton.setVisibility(View.VISIBLE);
                clearPasswordButton.setVisibility(View.GONE);
                usernameInput.setCursorVisible(true);
                return false;
            }
        });

        passwordInput = (EditText) rootView.findViewById(ResourceIds.password);
        passwordInput.setTypeface(typeface);

        passwordInput.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                passwordInput.setBackgroundResource(DrawableRes.editTextFocused);
                clearPasswordButton.setVisibility(View.VISIBLE);
                clearUsernameButton.setVisibility(View.GONE);
                passwordInput.setCursorVisible(true);
                return false;
            }
        });

        togglePasswordButton = (ImageButton) rootView.findViewById(ResourceIds.togglePassword);
        togglePasswordButton.setImageResource(DrawableRes.passwordHidden);
        // Toggling switches the field between the hidden and visible password input types. The
        // cursor moves back to the end and the typeface is re-applied, so the field looks the same
        // in both states.
        togglePasswordButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (passwordVisible) {
                    // Hide password
                    passwordVisible = false;
                    passwordInput.setInputType(InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS |
                            InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                    togglePasswordButton.setImageResource(DrawableRes.passwordHidden);
                    passwordInput.setSelection(passwordInput.getText().length());
                    passwordInput.setTypeface(typeface);


                } else {
                    // Show password
                    passwordVisible = true;
                    passwordInput.setInputType(InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS |
                            InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                    togglePasswordButton.setImageResource(DrawableRes.passwordShown);
                    passwordInput.setSelection(passwordInput.getText().length());
                    passwordInput.setTypeface(typeface);


                }
            }
        });


        // The clear buttons start hidden. Touching a field or typing into it shows that field's
        // button.
        clearUsernameButton = (ImageButton) rootView.findViewById(ResourceIds.clearUsername);
        clearUsernameButton.setVisibility(View.GONE);
        clearUsernameButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                usernameInput.getText().clear();
                clearUsernameButton.setVisibility(View.GONE);
            }
        });

        clearPasswordButton = (ImageButton) rootView.findViewById(ResourceIds.clearPassword);
        clearPasswordButton.setVisibility(View.GONE);
        clearPasswordButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                passwordInput.getText().clear();
                clearPasswordButton.setVisibility(View.GONE);
            }
        });


        faqLink = (TextView) rootView.findViewById(ResourceIds.faqLink);
        faqLink.setTypeface(typeface);
        faqLink.setPaintFlags(faqLink.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);

        footerLayout = (LinearLayout) rootView.findViewById(ResourceIds.footerLayout);
        faqLink.setText(LabelManager.getInstance().getLabel("lblFaq", 9));
        faqLink.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BootActivity activity = (BootActivity) getActivity();
                if (activity != null)
                    activity.showFaq(true);
            }
        });

        passwordInput.setTag("Password");
        languageSpinner = (Spinner) rootView.findViewById(ResourceIds.language);
        usernameLayout = (TextInputLayout) rootView.findViewById(ResourceIds.usernameLayout);
        passwordLayout = (TextInputLayout) rootView.findViewById(ResourceIds.passwordLayout);

        forgotPasswordButton = (TextView) rootView.findViewById(ResourceIds.
                forgotPassword);
        forgotPasswordButton.setTypeface(typeface);
        forgotUsernameLink = (TextView) rootView.findViewById(ResourceIds.
                forgotUserName);
        forgotUsernameLink.setTypeface(typeface);
        forgotUsernameLink.setPaintFlags(forgotPasswordButton.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        forgotUsernameLink.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BootActivity activity = (BootActivity) getActivity();
                if (activity != null)
                    activity.showForgotUserName();
            }
        });

        forgotPasswordLink = (TextView) rootView.findViewById(ResourceIds.
                forgottenPassword);
        forgotPasswordLink.setTypeface(typeface);
        forgotPasswordLink.setPaintFlags(forgotPasswordButton.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        forgotPasswordLink.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BootActivity activity = (BootActivity) getActivity();
                if (activity != null)
                    activity.showForgotPassword();
            }
        });

        forgotPasswordButton.setPaintFlags(forgotPasswordButton.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        forgotPasswordButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onForgotPassword();
            }
        });


        versionText = (TextView) rootView.findViewById(ResourceIds.
                version);
        versionText.setTypeface(typeface);
        versionText.setText(SecureSettings.getAppVersion());

        // Applied last to the three icon views, so their glyphs come from this icon font and not
        // from the text font.
        iconTypeface = Typeface.createFromAsset(getActivity().getAssets(), "fonts/MaterialIcons-Regular" +
                ".ttf");
        usernameIcon.setTypeface(iconTypeface);
        passwordIcon.setTypeface(iconTypeface);
        visibilityIcon.setTypeface(iconTypeface);


        usernameInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s,
                                          int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s.length() > 0) {
                    usernameInput.setBackgroundResource(DrawableRes.editTextFilled);
                    clearUsernameButton.setVisibility(View.VISIBLE);
                } else {
                    usernameInput.setBackgroundResource(DrawableRes.editTextEmpty);
                }

                usernameLayout.setErrorEnabled(false);
                usernameLayout.setError(null);
            }
        });

        passwordInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s,
                                          int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s.length() > 0) {
                    passwordInput.setBackgroundResource(DrawableRes.editTextFilled);
                    clearPasswordButton.setVisibility(View.VISIBLE);
                } else {
                    passwordInput.setBackgroundResource(DrawableRes.editTextEmpty);
                }
                passwordLayout.setErrorEnabled(false);
                passwordLayout.setError(null);
            }
        });

        tenant = AppConfig.getInstance().getTenant();


        // Everything below, including the login button's click listener and the receivers, is set
        // up only when a tenant with an Id exists. Otherwise the activity switches to its initial
        // fragment.
        if (tenant != null && tenant.Id != null) {
            AppConfig.getInstance().refresh();
            // These escapes are code points in the icon font used by the icon views.
            usernameIcon.setText("\ue7fd");
            passwordIcon.setText("\ue897");
            visibilityIcon.setText("\ue8e2");

            loadTenantData();
            SecureSettings settings = SecureSettings.getInstance();
            String lastUsername = settings.getConfigValue("LastUsername");

            // A remembered username takes priority over fallbackUsername. Either way the clear
            // button stays hidden and the cursor goes to the end.
            if (lastUsername != null && lastUsername.length() > 0 && settings
                    .isConfigEnabled("RememberUsername")) {
                usernameInput.setText(lastUsername);
                clearUsernameButton.setVisibility(View.GONE);
                usernameInput.setSelection(usernameInput.getText().length());
            } else if (fallbackUsername != null && fallbackUsername.length() > 0) {
                usernameInput.setText(fallbackUsername);
                clearUsernameButton.setVisibility(View.GONE);
                usernameInput.setSelection(fallbackUsername.length());
            }

            // The password is restored only when RememberPassword is on. A preset username turned
            // that flag off above.
            String lastPassword = settings.getDecryptedConfigValue("LastPassword", "LastPassword");

            if (lastPassword != null && !lastPassword.isEmpty() && settings
                    .isConfigEnabled("RememberPassword")) {
                passwordInput.setText(lastPassword);
                clearPasswordButton.setVisibility(View.GONE);
                passwordInput.setSelection(passwordInput.getText().length());
            }

            String defaultLangCode = settings.getConfigValue
                    ("LastLanguage");
            selectedLanguage = LanguageManager.getInstance().findByCode(defaultLangCode);

            // The only place the login button gets its click handler. It leads through
            // onLoginClicked to attemptLogin.
            loginButton.setOnClickListener(v -> onLoginClicked(v));

            languageReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    String action = intent.getAction();

                    if (action.equalsIgnoreCase("com.quarivo.languageprovider.notification.listupdated")) {
                        refreshLabels();
                    }
                }
            };

            connectivityReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    String action = intent.getAction();
                    if (action.equalsIgnoreCase("com.quarivo.connectivityprovider.notification.connectivity.changed")) {
                        updateOnConnectivity();
                    }
                }
            };

            tenantReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    String action = intent.getAction();

                    if (action.equalsIgnoreCase("com.quarivo.tenant.manager.notification.entity.updated")) {
                        loadTenantData();
                    }
                }
            };

            // Saved field text from onSaveInstanceState overrides the remembered values set above,
            // because it is applied after them.
            if (savedInstanceState != null) {
                usernameInput.setText(savedInstanceState.getString("username"));
                passwordInput.setText(savedInstanceState.getString("password"));
            }
            // The fragment instance is kept across configuration changes, so fields such as
            // lastLoginUsername and loginInProgress keep their values.
            setRetainInstance(true);

            refreshLabels();
            // Applied last, so a preset username wins over remembered, fallback and saved-state
            // values.
            if (presetUsername != null && !presetUsername.equals("")) {
                usernameInput.setText(presetUsername);
            }

            Handler handler = new Handler(Looper.getMainLooper());
            // The update check runs 1500 ms later on the main thread. onResume also runs it
            // straight away.
            handler.postDelayed(new Runnable() {
                public void run() {
                    AppUtils.checkForUpdate(getActivity());
                }
            }, 1500);

        } else {
            // Without a tenant, BootActivity is asked to show its initial fragment, and the view
            // returns without listeners or receivers.
            FragmentActivity activity1 = getActivity();
            if (activity1 != null) {
                ((BootActivity) activity1).showInitialFragment();
                return rootView;
            }
        }

        return rootView;
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }


    /**
     * Unregisters the same six receivers that onResume registers. The two lists must stay in step.
     * It also cancels any pending biometric prompt and clears loginInProgress so the next resume
     * can refresh the token again.
     */
    @Override
    public void onPause() {
        super.onPause();
        LocalBroadcastManager broadcastManager = LocalBroadcastManager.getInstance(getActivity());

        broadcastManager.unregisterReceiver(languageReceiver);
        broadcastManager.unregisterReceiver(connectivityReceiver);
        broadcastManager.unregisterReceiver(labelsReceiver);
        broadcastManager.unregisterReceiver(maxAttemptsReceiver);
        broadcastManager.unregisterReceiver(tenantReceiver);
        broadcastManager.unregisterReceiver(spinnerReceiver);
        if (cursor != null) {
            cursor.close();
        }
        if (biometricHelper != null) {
            biometricHelper.cancel();
        }
        loginInProgress = false;
    }

    /**
     * Registers the six receivers for the whole time the screen is visible, then refreshes
     * connectivity, configuration and labels. When "USE_BIOMETRIC" is on, a new FingerprintHandler
     * is created on every resume. If authenticate returns false, onCancelled runs.
     */
    @Override
    public void onResume() {
        super.onResume();
        MainFragment.resumed = true;
        LocalBroadcastManager
                broadcastManager = LocalBroadcastManager.getInstance(getActivity());
        IntentFilter languageFilter = new IntentFilter("com.quarivo.languageprovider.notification.listupdated");
        broadcastManager.registerReceiver(languageReceiver, languageFilter);
        IntentFilter connectivityFilter = new IntentFilter("com.quarivo.connectivityprovider.notification.connectivity.changed");
        broadcastManager.registerReceiver(connectivityReceiver, connectivityFilter);
        IntentFilter labelFilter = new IntentFilter("com.quarivo.labelprovider.notification.list.updated");
        broadcastManager.registerReceiver(labelsReceiver, labelFilter);
        IntentFilter tenantFilter = new IntentFilter("com.quarivo.tenant.manager.notification.entity.updated");
        broadcastManager.registerReceiver(tenantReceiver, tenantFilter);
        IntentFilter maxAttemptFilter = new IntentFilter("com.quarivo.max.password.attempts");
        broadcastManager.registerReceiver(maxAttemptsReceiver, maxAttemptFilter);
        IntentFilter spinnerFilter = new IntentFilter("com.quarivo.framework.spinner");
        broadcastManager.registerReceiver(spinnerReceiver, spinnerFilter);

        updateOnConnectivity();

        AppConfig.getInstance().refresh();
        LabelManager.getInstance().refreshLogin();
        AppUtils.checkForUpdate(getActivity());
        if (SecureSettings.getInstance().isConfigEnabled(
                "USE_BIOMETRIC")) {

            biometricHelper =
                    new FingerprintHandler(getActivity());

            biometricHelper.setCallback(this);
            biometricHelper.setEncryptionMode(false);

            if (!biometricHelper.authenticate()) {
                onCancelled();
            }
        }

        // Labels are applied again after the configuration and login-label refreshes above, so the
        // texts use their latest values.
        refreshLabels();

        // Check if the SDK version is 33 (Android 13) or higher
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            AttachmentManager.requestNotificationPermission(getActivity(), 4);
        }

    }

    /**
     * Saves the typed username and password, or empty strings before the views exist. onCreateView
     * restores them on recreation.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("username", usernameInput != null ? usernameInput.getText().toString() : "");
        outState.putString("password", passwordInput != null ? passwordInput.getText().toString() : "");
    }

    /**
     * Returns silently while the fragment is detached or the activity is finishing or destroyed,
     * because showing a dialog on a dead window throws. The dialog is built lazily, transparent
     * and not cancelable, so it can only be closed in code. Any exception is logged, not thrown.
     */
    protected void showCenterProgressDialog() {
        if (!isAdded() || getActivity() == null || getActivity().isFinishing() || getActivity().isDestroyed()) {
            return;
        }
        try {
            if (progressDialog == null) {
                progressDialog = new Dialog(getActivity());
            }
            if (progressDialog.getWindow() != null) {
                progressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            }
            progressDialog.setContentView(LayoutIds.dialogProgress);
            progressDialog.setCancelable(false);
            // The state is checked again just before showing, and isShowing prevents a second show
            // when several flows ask for the spinner at once.
            if (progressDialog != null && !progressDialog.isShowing() && isAdded() && getActivity() != null && !getActivity().isFinishing() && !getActivity().isDestroyed()) {
                progressDialog.show();
            }
        } catch (Exception e) {
            Logger.e(e, "Error showing progress dialog in LoginFragment");
        }
    }
}
