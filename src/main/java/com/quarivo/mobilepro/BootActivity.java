/*
 * Runs the entry screen that takes a user from access code entry through sign-in and on to
 * MainActivity. onCreate sets up the shared services and clears the saved navigation keys in
 * SecureSettings. It then shows the access code screen when AppConfig has no tenant, or the login
 * screen when it does, and reads any deep link. Deep links and push intents store their targets in
 * SecureSettings, in static fields or in pending flags, and launchMain turns these into extras
 * when it starts MainActivity with request code 3. When MainActivity returns, onActivityResult
 * shows the login screen again. OAuth results arrive through onActivityResult with request code
 * 100, or through onNewIntent with the OAUTH_RESPONSE action.
 */
package com.quarivo.mobilepro;

import account.AccessCodeFragment;
import app.account.ChangePasswordFragment;
import app.account.FaqFragment;
import account.ForgotPasswordFragment;
import app.account.ForgotUsernameFragment;
import app.account.LoginFragment;

import app.core.AppConfig;
import app.core.AppContextHolder;
import app.core.DatabaseManager;
import app.core.HttpClient;
import app.core.LabelManager;
import app.core.ObjectCache;
import app.core.SecureSettings;
import app.core.LocationResetManager;

import app.login.LoginHelper;

import app.res2.LayoutIds;
import app.res2.ResourceBool;
import app.res2.ResourceIds;

import login.OpenIdLoginManager;

import setup.ActivitySetup;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import com.quarivo.mobilepro.data.common.TenantEntity;
import com.quarivo.mobilepro.ui.main.MainActivity;

import net.openid.appauth.AuthorizationException;
import net.openid.appauth.AuthorizationResponse;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The access code fragment calls back into submitAccessCode through the AccessCodeListener
 * interface, so this activity decides what happens after a code is entered.
 */
public class BootActivity extends AppCompatActivity implements AccessCodeFragment.AccessCodeListener {

    // Instance state
    private int loginAttempts = 0;
    /**
     * Holds the token query parameter from the last deep link. It is null when the link has no
     * token.
     */
    private String resetToken = "";
    /**
     * Upper-cased screenname parameter from the last deep link. verifyResetToken reads it twice:
     * once to pick the request URL, and again, after the reply arrives, to pick the screen to
     * show.
     */
    private String screenName = "";
    /**
     * Username from a verified login link. startLoginFragment hands it to the next LoginFragment
     * and then clears it, so it presets the field only once.
     */
    private String userName = "";
    /**
     * handleDeepLink sets these flags for links that cannot be handled yet. launchMain turns them
     * into extras and then clears them.
     */
    private boolean dapPending = false, createNearMissPending = false, reportIncidentPending = false, createAuditPending = false,calPending=false;
    private boolean lmsPending = false,auditQuestionnairePending=false;
    /**
     * initServices sets this field and the three below it, so they stay null until onCreate has
     * run.
     */
    private Context appContext = null;
    private DatabaseManager appSession = null;
    private HttpClient connectionManager = null;
    private AppContextHolder appConfig = null;

    // Static configuration variables
    public static String flowStatus = "Status";
    /**
     * Passed to ChangePasswordFragment as tempPassword. It also decides whether showChangePassword
     * attaches the USERID/USERNAME arguments.
     */
    public static String tempValue = "tempvalue";
    /**
     * Passed to ChangePasswordFragment as its username field, separately from the username
     * argument of showChangePassword.
     */
    public static String pendingValue = "";
    /**
     * Parsed with Integer.parseInt in the Expired flow, so it must then hold digits: "42" gives
     * 42, and "" throws NumberFormatException.
     */
    public static String userIdText = "";
    /**
     * Old password handed to ChangePasswordFragment in the Expired flow.
     */
    public static String expiredInfo = "";
    /**
     * Static, unlike the other pending flags. launchMain clears it in its own branch.
     */
    public static boolean incidentSummaryPending = false;
    /**
     * Overwritten from the LocationID query parameter by every deep link, so a link without that
     * parameter sets it to null. storePushLocation and launchMain read it.
     */
    public static String pushLocationId;
    /**
     * Uid query parameter from the last deep link. launchMain lower-cases it for the incident
     * summary extra.
     */
    public static String pushUid;

    // UI feedback elements
    protected Dialog progressDialog;
    /**
     * Push values saved by onNewIntent. launchMain uses each one only when the activity's own
     * intent lacks the same extra. Static, so that logging off in MainActivity clears them.
     */
    public static String pendingImsId, pendingLocationId, pendingUid;
    /**
     * Set to true by onNewIntent when a push intent with a "data" extra arrives.
     */
    public static boolean pendingNavigation = false;


    /**
     * Lets other parts of the app show or hide this activity's progress dialog by sending a local
     * broadcast with a boolean showSpinner extra. A missing extra counts as false, which dismisses
     * the dialog.
     */
    private final BroadcastReceiver spinnerReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null && intent.getAction().equalsIgnoreCase("com.quarivo.framework.spinner")) {
                boolean showSpinner = intent.getBooleanExtra("showSpinner", false);
                // progressDialog is created in onCreate, so broadcasts that arrive before then are
                // ignored.
                if(progressDialog != null) {
                    if (showSpinner) {
                        showSpinner();
                    } else {
                        progressDialog.dismiss();
                    }
                }
            }
        }
    };

    /**
     * Receives the "BootActivity" local broadcast. startLoginFragment sends that broadcast itself
     * when its fragment commit throws, so this receiver retries the commit on a later main-thread
     * pass.
     */
    private final BroadcastReceiver loginReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(final Context context, final Intent intent) {

            String action = intent.getAction();
            if (action.equalsIgnoreCase("BootActivity")) {
                startLoginFragment();
            }

        }
    };

    /**
     * Handles the OAuth authorization result delivered to onActivityResult
     */
    private void handleOAuthIntent(Intent intent) {
        // A null result means the authorization activity returned no data. That case counts as a
        // cancellation and only hides the spinner.
        if (intent != null) {
            // AppAuth's fromIntent helpers read the response and exception extras and return null
            // when they are absent.
            AuthorizationResponse authResponse = AuthorizationResponse.fromIntent(intent);
            AuthorizationException authException = AuthorizationException.fromIntent(intent);

            // The response is passed on together with any exception found in the same intent, and
            // OpenIdLoginManager decides the outcome.
            if (authResponse != null) {
                // Success case
                OpenIdLoginManager loginManager = OpenIdLoginManager.Companion.getInstance(this);
                loginManager.handleAuthorizationResponse(authException, authResponse);
            } else {
                // Failure case
                final String finalErrorMessage = LabelManager.getInstance().getLabel("msgSignInError", 9);
                LoginHelper helper = LoginHelper.Companion.getInstance(this);
                // The error dialog shows the localized sign-in error under the login button label
                // and includes the AppAuth error code.
                helper.showErrorDialog(LabelManager.getInstance().getLabel("btnLogin", 9), finalErrorMessage, "OK", authException.code, this);
            }
        } else {
            Log.d("BootActivity", "OAuth login cancelled by user");

            LoginHelper helper = LoginHelper.Companion.getInstance(this);
            helper.setSpinnerVisible(this, false);
        }
    }

    /**
     * Processes intent containing OAuth authorization response
     */
    private void handleAuthResponse(Intent intent) {
        // Everything below runs inside the try. A malformed serialized response makes
        // jsonDeserialize throw, and that lands in the catch, which hides the spinner and shows a
        // toast.
        try {
            // The OAuth redirect carries the response as a JSON string under AppAuth's extra key,
            // not as the parcel that fromIntent reads.
            String authState = intent.getStringExtra(
                    "net.openid.appauth.AuthorizationResponse");

            // No serialized response counts as a cancellation, the same way as a null result in
            // handleOAuthIntent.
            if (authState != null) {
                // Deserialize authorization response
                AuthorizationResponse response = AuthorizationResponse.jsonDeserialize(authState);
                AuthorizationException error = AuthorizationException.fromIntent(intent);

                // A response wins over an error. When both are null, no branch runs here.
                if (response != null) {
                    // Success case
                    OpenIdLoginManager loginManager = OpenIdLoginManager.Companion.getInstance(this);
                    loginManager.handleAuthorizationResponse(error, response);
                } else if (error != null) {
                    // Error case
                    final String finalErrorMessage = LabelManager.getInstance().getLabel("msgSignInError", 9);
                    LoginHelper helper = LoginHelper.Companion.getInstance(this);
                    helper.showErrorDialog(LabelManager.getInstance().getLabel("btnLogin", 9), finalErrorMessage, "OK", error.code, this);
                }
            } else {
                Log.d("BootActivity", "OAuth login cancelled by user (Cognito flow)");

                LoginHelper helper = LoginHelper.Companion.getInstance(this);
                helper.setSpinnerVisible(this, false);
            }
        } catch (Exception e) {
            Log.e("BootActivity", "Error handling OAuth response", e);

            LoginHelper helper = LoginHelper.Companion.getInstance(this);
            helper.setSpinnerVisible(this, false);
            showToast("Error processing login response");
        }
    }


    /**
     * Must run before any method that uses appContext, such as onLoginFailed, because the fields
     * it sets start out null.
     */
    private void initServices() {
        // Fetch the application context
        appContext = this.getApplicationContext();

        // Instantiate configuration settings utility class
        appConfig = AppContextHolder.getInstance();

        // The holder keeps the application context, which later code fetches through getContext
        // for broadcasts, toasts and font assets.
        appConfig.initialize(appContext);

        // Instantiate session information utility object
        appSession = DatabaseManager.getInstance();

        // Instantiate the HTTP connection utility class to handle REST calls to backend webservices
        connectionManager = HttpClient.getInstance();
    }

    /**
     * True once an access code has loaded a tenant into AppConfig. It does not show whether a user
     * has signed in.
     */
    private boolean isLoggedIn() {
        return (AppConfig.getInstance().getTenant() != null);
    }

    /**
     * After recreation, the fragment manager has already restored fragments by tag. This re-shows
     * the one with the given tag and returns false, doing nothing, when no fragment has that tag.
     */
    private boolean showExistingFragment(FragmentManager fm, String className) {
        Fragment frag = fm.findFragmentByTag(className);
        if (frag != null) {
            fm
                    .beginTransaction()
                    .replace(
                            ResourceIds.fragmentContainer,
                            frag,
                            className
                    )
                    .commit();
            return true;
        }

        return false;
    }

    /**
     * Sends "com.quarivo.keyevent" through LocalBroadcastManager with no extras. dispatchKeyEvent
     * calls it only for the delete key, so receivers learn only that a delete key went down.
     */
    private void broadcastKeyEvent(int keyDownEventCode) {
        Intent keyEvent = new Intent("com.quarivo.keyevent");
        androidx.localbroadcastmanager.content.LocalBroadcastManager
                .getInstance(AppContextHolder.getInstance().getContext())
                .sendBroadcast(keyEvent);
    }

    /**
     * Replaces whatever is in the container and adds nothing to the back stack, so Back does not
     * return to the previous screen. commit throws IllegalStateException once state has been
     * saved, and startLoginFragment catches that case.
     */
    private void showFragment(Fragment fragment, String tag) {
        FragmentTransaction transaction = getSupportFragmentManager()
                .beginTransaction()
                .replace(
                        ResourceIds.fragmentContainer,
                        fragment,
                        tag
                );


        transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        transaction.commit();
    }


    /**
     * Both branches build a new FaqFragment under the "Faq" tag. They differ only in the
     * isAccessCode flag, which is set to the argument.
     */
    public void showFaq(boolean isBeforeLogin) {
        if(isBeforeLogin ==true) {
            FaqFragment faqFragment = new FaqFragment();
            faqFragment.isAccessCode = true;
            showFragment(faqFragment, "Faq");

        }
        else {
            FaqFragment faqFragment = new FaqFragment();
            faqFragment.isAccessCode = false;
            showFragment(faqFragment, "Faq");

        }
    }

    /**
     * Most of the fragment's setup comes from the static fields rather than the arguments. The
     * arguments are used for the bundle, for userId and, in ChangePassword mode, for the token.
     */
    public void showChangePassword(final int userId, final String username, String token) {
        ChangePasswordFragment changePasswordFragment = new ChangePasswordFragment();
        changePasswordFragment.mode = flowStatus;
        changePasswordFragment.tempPassword = tempValue;
        changePasswordFragment.username = pendingValue;
        changePasswordFragment.userId = userId;
        Bundle bundle = new Bundle();
        if (tempValue != "Temp") {
            bundle.putInt("USERID", userId);
            bundle.putString("USERNAME", username);
            changePasswordFragment.setArguments(bundle);
        }
        // In the reset-link flow, the server token goes to the fragment and useUsername is turned
        // off.
        if (flowStatus.equalsIgnoreCase("ChangePassword")) {
            changePasswordFragment.token = token;
            changePasswordFragment.useUsername = false;
        }
        // In the Expired flow, the userId from the argument is replaced by the parsed userIdText,
        // and the old password comes from expiredInfo.
        if (flowStatus.equalsIgnoreCase("Expired")) {
            changePasswordFragment.oldPassword = expiredInfo;
            changePasswordFragment.userId = Integer.parseInt(userIdText);
            changePasswordFragment.useUsername = true;

        }
        showFragment(changePasswordFragment, "ChangePassword");
    }

    public void showForgotPassword() {
        ForgotPasswordFragment forgotPasswordFragment = new ForgotPasswordFragment();
        showFragment(forgotPasswordFragment, "ForgotPassword");

    }

    public void showForgotUserName() {
        ForgotUsernameFragment forgotUsernameFragment = new ForgotUsernameFragment();
        showFragment(forgotUsernameFragment, "ForgotUserName");
    }

    // Verifies a reset or login token from a deep link against the server
    public void verifyResetToken(final String token){
        // A null or empty token, or an offline device, sends no request at all. In the offline
        // case, handleDeepLink shows the offline toast.
        if(token != null && !token.equals("")) {
            HttpClient httpClient = HttpClient.getInstance();

            if (httpClient.isOnline()) {
                // "Changepass" links query ResetData/<token>. Every other screen, including login,
                // queries UserData/<token> under the same base URL.
                String url = screenName.equalsIgnoreCase("Changepass")?
                    AppConfig.getInstance().getBaseUrl() + "/papi/user/ResetData/" + token :
                    AppConfig.getInstance().getBaseUrl() + "/papi/user/UserData/" + token;

                httpClient.get(url, new HttpClient.ResponseCallback() {
                    @Override
                    public void onComplete(int statusCode, String responseBody, String message) {
                        Log.v("Token response", responseBody);
                        try {
                            JSONObject jsonObject = new JSONObject(responseBody);
                            // getString throws JSONException when Description is missing. The
                            // catch below only prints it, so no toast is shown.
                            String responseDescription = jsonObject.getString("Description");

                            // On Success, a Changepass link opens the change password screen with
                            // the user from the reply, and a login link presets the username
                            // before showing login. Any other screenName does nothing.
                            if (responseDescription.equalsIgnoreCase("Success")) {
                                int userId = jsonObject.getInt("UserId");
                                String username = jsonObject.getString("Username");
                                if (screenName.equalsIgnoreCase("Changepass")) {
                                    flowStatus = "ChangePassword";
                                    showChangePassword(userId, username, token);
                                } else if (screenName.equalsIgnoreCase("login")) {
                                    userName = username;
                                    startLoginFragment();
                                }
                            } else if (responseDescription.equalsIgnoreCase("msgResetPasswordInvalid")) {
                                showToast(LabelManager.getInstance().getLabel("msgResetPasswordInvalid", 9));
                            } else if (responseDescription.equalsIgnoreCase("msgResetPasswordExpired")) {
                                showToast(LabelManager.getInstance().getLabel("msgResetPasswordExpired", 9));
                            } else if (responseDescription.equalsIgnoreCase("msgForgotUserNameInvalid")) {
                                showToast(LabelManager.getInstance().getLabel("lblForgotUserNameInvalid", 9));
                            } else if (responseDescription.equalsIgnoreCase("msgForgotUserNameExpired")) {
                                showToast(LabelManager.getInstance().getLabel("lblForgotUserNameExpired", 9));
                            } else {
                                showToast(LabelManager.getInstance().getLabel("msgResetPasswordLink", 9));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onResponse(int statusCode, String responseBody, String message) {
                        // Successful plain responses are only parsed. All handling takes place in
                        // onComplete.
                        if (statusCode == 200) {
                            try {
                                new JSONObject(responseBody);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                });
            }
        }
    }

    /**
     * Counts failures in memory and mirrors the count into ObjectCache. onSaveInstanceState and
     * onCreate also carry it across recreation.
     */
    public void onLoginFailed() {
        // Increment the failed login attempt count, saving to memory in case of rotation
        try {
            // Any exception while caching is swallowed, but the increment above the put call has
            // already happened.
            loginAttempts++;
            ObjectCache.getInstance().put(
                    "foundation.failed.login.attempts",
                    loginAttempts
            );
        } catch (Exception e) {
            // Not sure yet what type of exceptions we'll see here
        }

        // Check if we've reached the maximum login attempt limit
        if (
                ((Integer) ObjectCache
                        .getInstance()
                        .get("foundation.max.login.attempts") != null) &&
                ((Integer) ObjectCache
                        .getInstance()
                        .get("foundation.max.login.attempts")).intValue() ==
                        loginAttempts
        ) {
            // Broadcast the event to let the rest of the framework know
            Intent event = new Intent("com.quarivo.max.password.attempts");
            // The comparison uses ==, so the broadcast fires only when the count equals the cached
            // limit. With a limit of 3, the third failure broadcasts and the fourth does not. No
            // broadcast is sent when no limit is cached.
            androidx.localbroadcastmanager.content.LocalBroadcastManager
                    .getInstance(appContext)
                    .sendBroadcast(event);
        }

    }

    // Stores the push notification location for use after login
    public void storePushLocation() {

        Intent startActivity = new Intent(this, MainActivity.class);
        if (getIntent() != null) {
            // Runs when the intent has a LocationId extra or either static location field is set.
            if (getIntent().getStringExtra("LocationId") != null || (pendingLocationId != null || pushLocationId != null)) {
                // The deep-link location in pushLocationId takes priority over the intent's
                // LocationId extra.
                if (pushLocationId != null)
                    SecureSettings.getInstance().setKeyValue("PushLocationId", pushLocationId);
                else
                    SecureSettings.getInstance().setKeyValue("PushLocationId", getIntent().getStringExtra("LocationId"));
                // launchMain sets the modified flag to true, so PushFromLogin is written only
                // while no launch of MainActivity has happened in this process.
                if(!PmapApplication.getSharedInstance().getModified())
                    SecureSettings.getInstance().setKeyValue("PushFromLogin","YES");
            }
        }
    }

    // Shows a toast with the custom layout and font
    public void showToast(String message ) {

        // Get the custom font
        Typeface customFont = Typeface.createFromAsset(
                AppContextHolder.getInstance().getContext().getAssets(), "fonts/gilroy-bold.otf");

        // Create a Toast object
        Toast toast = new Toast(this);

        // Inflate the custom layout for the Toast
        View layout = getLayoutInflater().inflate(LayoutIds.customToast, null);

        // Set the text and custom font for the TextView inside the layout
        TextView text = (TextView) layout.findViewById(ResourceIds.toastText);
        // Each call loads the font from assets again and inflates a new layout for the toast.
        text.setText(message);
        text.setTypeface(customFont);

        // Set the view for the Toast
        toast.setView(layout);

        // Position the Toast at the top
        toast.setGravity(Gravity.TOP, 0, 100); // Y=100 pixels below the top

        // Set the duration of the Toast
        toast.setDuration(Toast.LENGTH_LONG);

        // Display the Toast
        toast.show();
    }

    // Reads the deep link parameters and prepares the matching navigation
    public void handleDeepLink() {
        // The whole method sits inside one try. If the link has no screenname parameter,
        // toUpperCase throws, the exception is only logged, and no later step runs, not even the
        // offline toast.
        try {
            Intent intent = this.getIntent();
            if (intent != null) {
                Uri data = intent.getData();
                if (data != null) {
                    // Process URI parameters
                    String screenNameParam = data.getQueryParameter("screenname");
                    // The token is kept in a field so the Changepass and login branches can pass
                    // it to verifyResetToken.
                    resetToken =  data.getQueryParameter("token");
                    String formUid = data.getQueryParameter("formUid");
                    String recordUid = data.getQueryParameter("recordUid");
                    String LocationId= data.getQueryParameter("LocationID");
                    String Uid = data.getQueryParameter("Uid");
                    String ModuleId = data.getQueryParameter("ModuleID");
                    String OutComeId = data.getQueryParameter("OutComeID");
                    String faqLink = data.getQueryParameter("link");
                    // Upper-casing makes the equals checks against upper-case literals (DAP, LMS,
                    // CAL, CREATENEARMISS) accept any case. Mixed-case names use equalsIgnoreCase
                    // instead: for example, "changepass" becomes "CHANGEPASS", which matches
                    // "Changepass".
                    screenName = screenNameParam.toUpperCase();
                    pushLocationId= data.getQueryParameter("LocationID");
                    pushUid = data.getQueryParameter("Uid");


                     // Changepass and login links both verify the token. screenName later decides
                     // the URL and what happens on success.
                     if (resetToken != null && !resetToken.isEmpty() && screenName !=null && screenName.equalsIgnoreCase("Changepass")) {
                        verifyResetToken(resetToken);
                    }

                     else if (resetToken != null && !resetToken.isEmpty() && screenName !=null && screenName.equalsIgnoreCase("login")) {
                        verifyResetToken(resetToken);
                    }
                    else if(screenName!=null && screenName.equals("DAP")){

                         // String.valueOf turns a missing parameter into the text "null", so that
                         // text is stored rather than an absent value. The same holds in every
                         // branch below.
                         SecureSettings.getInstance().setKeyValue("formUid", String.valueOf(formUid));
                         SecureSettings.getInstance().setKeyValue("recordUid", String.valueOf(recordUid));
                         SecureSettings.getInstance().setKeyValue("LocationID", String.valueOf(LocationId));
                         SecureSettings.getInstance().setKeyValue("ISAvailableDAPNavigation", "YES");
                         SecureSettings.getInstance().setKeyValue("ScreenName", "DAP");
                        // A true modified flag means launchMain has already run in this process,
                        // so MainActivity opens at once. Otherwise the pending flag waits for the
                        // launchMain that follows login.
                        if(PmapApplication.getSharedInstance().getModified()) {
                            launchMain(true,false);
                        }
                        else {
                            // DAP sets its flag only when launching must wait. LMS, CAL and the
                            // others set theirs in both cases, and launchMain clears them either
                            // way.
                            dapPending = true;
                        }

                    }

                    else if(screenName!=null && screenName.equals("LMS")) {
                        SecureSettings.getInstance().setKeyValue("ISAvailableLMSNavigation", "YES");
                        SecureSettings.getInstance().setKeyValue("LocationID", String.valueOf(LocationId));
                        SecureSettings.getInstance().setKeyValue("ModuleID", String.valueOf(ModuleId));
                        SecureSettings.getInstance().setKeyValue("lmsOutComeID", String.valueOf(OutComeId));
                        SecureSettings.getInstance().setKeyValue("ScreenName", "LMS");
                        lmsPending = true;
                        if(PmapApplication.getSharedInstance().getModified()) {
                            launchMain(true, false);
                        }
                    }
                    // CAL QR code navigation
                    else if (screenName != null && screenName.equals("CAL")) {
                        // For CAL links, the Uid parameter is stored as the action item id.
                        SecureSettings.getInstance().setKeyValue("ActionItemID", String.valueOf(Uid));
                        SecureSettings.getInstance().setKeyValue("LocationID", String.valueOf(LocationId));
                        SecureSettings.getInstance().setKeyValue("ISAvailableCAPANavigation", "YES");
                        SecureSettings.getInstance().setKeyValue("link", String.valueOf(faqLink));
                        SecureSettings.getInstance().setKeyValue("ScreenName", "CAL");
                        SecureSettings.getInstance().setKeyValue("ModuleID", String.valueOf(ModuleId));
                        calPending = true;
                        if (PmapApplication.getSharedInstance().getModified()) {
                            launchMain(true, false);
                        }
                    }

                    else if (screenName != null && screenName.equals("CREATENEARMISS")) {
                        // This link carries no location or id. Only the navigation flag and screen
                        // name are stored.
                        SecureSettings.getInstance().setKeyValue("ISAvailableCreateNearMissNavigation", "YES");
                        SecureSettings.getInstance().setKeyValue("ScreenName", "CREATENEARMISS");
                        createNearMissPending = true;
                        if (PmapApplication.getSharedInstance().getModified()) {
                            launchMain(true, false);
                        }
                    }

                    else if(screenName!=null && screenName.equalsIgnoreCase("IncidentReport")) {
                        // getQueryParameter is case-sensitive, so this branch reads a locationID
                        // key and not the LocationID key used elsewhere.
                        String LocationIdQRCode = data.getQueryParameter("locationID");

                        SecureSettings.getInstance().setKeyValue("ISAvailableCreateNearMissNavigation", "YES");
                        SecureSettings.getInstance().setKeyValue("ScreenName", "REPORT_INCIDENT");
                        SecureSettings.getInstance().setKeyValue("LocationID", String.valueOf(LocationIdQRCode));
                        SecureSettings.getInstance().setKeyValue("NavigationFromQRCOde", "YES");
                        reportIncidentPending = true;
                        if(PmapApplication.getSharedInstance().getModified()) {
                            launchMain(true,false);
                        }
                        else{
                            // This marker records that the QR navigation must wait until after
                            // sign-in.
                            SecureSettings.getInstance().setKeyValue("NavigationFromQRCOdeLOGIN","YES");
                        }

                    }

                    else if(screenName!=null && screenName.equalsIgnoreCase("CreateAudit")) {
                        String AuditCreateLocationID = data.getQueryParameter("locationID");
                        SecureSettings.getInstance().setKeyValue("ISAvailableCreateAuditNavigation", "YES");
                        // This branch writes the lower-case "screenname" key, a separate entry
                        // from the "ScreenName" key that the other branches write.
                        SecureSettings.getInstance().setKeyValue("screenname", "CREATE_AUDIT");
                        SecureSettings.getInstance().setKeyValue("LocationID", String.valueOf(AuditCreateLocationID));
                        SecureSettings.getInstance().setKeyValue("recordUid", String.valueOf(recordUid));
                        SecureSettings.getInstance().setKeyValue("ModuleID",String.valueOf(ModuleId));
                        SecureSettings.getInstance().setKeyValue("NavigationFromAuditQRCOde", "YES");
                        createAuditPending=true;
                        if(PmapApplication.getSharedInstance().getModified()) {
                            launchMain(true,false);
                        }
                        else{
                            SecureSettings.getInstance().setKeyValue("NavigationFromCREATEAUDITLOGIN","YES");

                        }

                    }

                    else if(screenName!=null && screenName.equalsIgnoreCase("INCIDENTSUMMARY")) {
                        // The Uid is lower-cased before it is stored. A missing Uid becomes
                        // "null".
                        SecureSettings.getInstance().setKeyValue("Uid", String.valueOf(Uid).toLowerCase());
                        SecureSettings.getInstance().setKeyValue("LocationID", String.valueOf(LocationId));
                        SecureSettings.getInstance().setKeyValue("ISAvailableIMSSummeyNavigation", "YES");
                        SecureSettings.getInstance().setKeyValue("ScreenName", "INCIDENTSUMMARY");
                        SecureSettings.getInstance().setKeyValue("ModuleID", String.valueOf(ModuleId));
                        // Unlike the others, this flag is static, and launchMain clears it inside
                        // its own branch.
                        incidentSummaryPending = true;
                        if(PmapApplication.getSharedInstance().getModified()){
                            launchMain(true,false);
                        }
                        else{
                            SecureSettings.getInstance().setKeyValue("NavigationFromIMSLINK","YES");
                        }

                    }
                    // Audit QR code questionnaire navigation
                    else if (screenName != null && (screenName.equalsIgnoreCase("NavigatetoQuestionnaire") || screenName.equalsIgnoreCase("NavigatetoFindingList")
                    || screenName.equalsIgnoreCase("NavigatetoFindingDetails") || screenName.equalsIgnoreCase("NavigatetoActionItemDetails"))) {

                        timber.log.Timber.i("Audit Entity Boot : %s", screenName);

                        // By default, Uid identifies the audit. For finding and action item links,
                        // Uid is the child record and ParentUid is the audit, so AuditEntityID is
                        // reassigned in those branches.
                        String AuditEntityID= data.getQueryParameter("Uid");
                        String LocationIdAudit = data.getQueryParameter("LocationID");
                        String ModuleIdAudit = data.getQueryParameter("ModuleID");
                        if (screenName.equalsIgnoreCase("NavigatetoFindingDetails")){
                            String FindingEntityID= data.getQueryParameter("Uid");
                            AuditEntityID= data.getQueryParameter("ParentUid");
                            SecureSettings.getInstance().setKeyValue("FindingEntityID", String.valueOf(FindingEntityID));
                            SecureSettings.getInstance().setKeyValue("ISAvailableAuditFindingNavigation", "YES");
                        }

                        else if (screenName.equalsIgnoreCase("NavigatetoActionItemDetails")){
                            String ActionEntityID= data.getQueryParameter("Uid");
                            AuditEntityID= data.getQueryParameter("ParentUid");
                            SecureSettings.getInstance().setKeyValue("ActionEntityID", String.valueOf(ActionEntityID));
                            SecureSettings.getInstance().setKeyValue("ISAvailableAuditActionItemSummaryNavigation", "YES");
                            timber.log.Timber.i("Audit Entity Boot AI: %s", ActionEntityID);
                        }
                        SecureSettings.getInstance().setKeyValue("ISAvailableAuditQuestionnireNavigation", "YES");
                        // All four link kinds store the same screen name. The finding and action
                        // item flags set above tell them apart.
                        SecureSettings.getInstance().setKeyValue("ScreenName", "NavigatetoQuestionnaire");
                        SecureSettings.getInstance().setKeyValue("LocationID", String.valueOf(LocationIdAudit));
                        SecureSettings.getInstance().setKeyValue("AuditEntityID", String.valueOf(AuditEntityID));
                        SecureSettings.getInstance().setKeyValue("ModuleID", String.valueOf(ModuleIdAudit));
                        auditQuestionnairePending = true;
                        if(PmapApplication.getSharedInstance().getModified()) {
                            // Records whether the link arrived after sign-in or must wait for it,
                            // so MainActivity can tell the two paths apart.
                            SecureSettings.getInstance().setKeyValue("NavigationFromAuditDetailsAlreadyLogin", "YES");
                            launchMain(true,false);
                        }
                        else{
                            SecureSettings.getInstance().setKeyValue("NavigationFromAuditDetailsLogin", "YES");
                        }
                    }
                }
                // Any link opened while offline shows this toast after its branch has run,
                // whichever branch matched.
                if(data!= null && !HttpClient.getInstance().isOnline()) {
                    showToast(LabelManager.getInstance().getLabel("lblYouAreOffline", 9));
                }

            }
        }
        catch(Exception ex) {
            timber.log.Timber.tag("BootActivity").d("Exception %s", ex);
        }
    }

    /**
     * Clears only the in-memory count. The value cached in ObjectCache stays until the next
     * failure overwrites it.
     */
    public void resetLoginAttempts() {
        loginAttempts = 0;
    }

    // Reattaches the fragment that matches the current tenant state
    public void showInitialFragment() {
        // Check whether a tenant is configured
        if (isLoggedIn()) {
            // Used after recreation. If no fragment with the expected tag was restored, this call
            // shows nothing.
            showExistingFragment(
                    getSupportFragmentManager(),
                    "LoginFragment"
            );
        } else {
            // Reattach the access code fragment as we don't have a currently configured tenant
            showExistingFragment(
                    getSupportFragmentManager(),
                    "AccessCodeFragment"
            );
        }
    }

    protected void showSpinner() {
        // Showing a dialog on a finishing or destroyed activity throws, so the method returns
        // early in those states.
        if (isFinishing() || isDestroyed()) return; // Avoids the crash
        // The dialog is normally created in onCreate. The null check covers calls made before
        // that.
        if(progressDialog ==null)
            progressDialog = new Dialog(this);

        try {
            if (progressDialog.getWindow() != null) {
                progressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            }
            progressDialog.setContentView(LayoutIds.progressDialog);
            // Back can cancel the spinner, but a touch outside it cannot.
            progressDialog.setCancelable(true);
            progressDialog.setCanceledOnTouchOutside(false);
            // The content view is reset on every call, but the dialog is shown only when it is not
            // already visible.
            if(!progressDialog.isShowing())
            progressDialog.show();
        } catch (Exception e) {
            Log.e("BootActivity", "Error showing progress dialog", e);
        }
    }

    // Asks the user to configure an access code when opened from a link
    public void showConfigureMessage() {

        // The prompt appears only when the activity was opened from a link with a data URI while
        // no tenant is configured. Any exception is ignored.
        try {
            if (this.getIntent().getData() != null) {
                showToast("Please configure the Example app with your Access code and try again");
            }
        } catch (Exception ex) {
        }
    }


    /**
     * Notifies LocationResetManager before building the fragment. userName is handed over and then
     * cleared, so only one login screen gets the preset.
     */
    public void startLoginFragment() {
        Log.d("BootActivity", "startLoginActivity() called");

        try {
            LocationResetManager.Companion.getInstance().onLoginShown();
            LoginFragment loginFragment = new LoginFragment();
            loginFragment.presetUsername = userName;
            userName = "";
            showFragment(loginFragment, "LoginFragment");

        } catch (java.lang.IllegalStateException e) {
            Log.d("BootActivity", "startLoginActivity() throw");
            androidx.localbroadcastmanager.content.LocalBroadcastManager
                    .getInstance(AppContextHolder.getInstance().getContext())
                    .sendBroadcast(new Intent("BootActivity"));
        }
    }

    /**
     * Unlike startLoginFragment, this sets no preset username and does not notify
     * LocationResetManager.
     */
    public void showLoginFragment() {
        LoginFragment loginFragment = new LoginFragment();
        loginFragment.fallbackUsername = "";
        showFragment(loginFragment, "LoginFragment");
    }

    // Opens the main screen, passing any pending navigation
    public void launchMain(boolean loginFirsttime,boolean isDapPending) {
        // Marks the app as modified and logged in before starting MainActivity. Later deep links
        // read the modified flag to navigate at once instead of waiting for login.
        loginAttempts = 0;
        PmapApplication.getSharedInstance().setModified(true);
        // MainActivity sends anyone not logged in back here.
        PmapApplication.getSharedInstance().setLoggedIn(true);
        // When a last DAP translation sync date exists, a "translations" sync is started.
        // Otherwise the labels are refreshed directly.
        if(SecureSettings.getInstance().getConfigUtcDate("lastSyncDAPTranslations") !=null){
            timber.log.Timber.tag("DAP label lastSync date").d(SecureSettings.getInstance().getConfigUtcDate("lastSyncDAPTranslations").toString());
            LocationResetManager.Companion.getInstance().startSync("translations");
        }
        else
            LabelManager.getInstance().refresh(false);


        // After the extras below, a pending DAP link adds DAP=YES. If no DAP link is pending, a
        // true loginFirsttime adds DAPSummeryFromLogin=YES instead.
        Intent act = new Intent(BootActivity.this, MainActivity.class);
        // Pass notification data if present
        if (this.getIntent() != null) {
            // An extra on the activity's own intent wins over the value saved by onNewIntent. For
            // example, if the intent has no IMS_Id and pendingImsId is "A", the extra becomes "A".
            if (this.getIntent().getStringExtra("IMS_Id") != null || pendingImsId != null) {
                act.putExtra("IMS_Id", this.getIntent().getStringExtra("IMS_Id") != null ? this.getIntent().getStringExtra("IMS_Id") : pendingImsId);
                SecureSettings.getInstance().setKeyValue("NavigationIMSPushNotification","YES");
            }
            if (this.getIntent().getStringExtra("LocationId") != null || pendingLocationId != null) {
                act.putExtra("LocationId", this.getIntent().getStringExtra("LocationId") != null ? this.getIntent().getStringExtra("LocationId") : pendingLocationId);
            }
            if (this.getIntent().getStringExtra("Uid") != null || pendingUid != null) {
                act.putExtra("Uid", this.getIntent().getStringExtra("Uid") != null ? this.getIntent().getStringExtra("Uid") : pendingUid);
            }
        }

        //Add Pending flag
        if (dapPending)
            act.putExtra("DAP", "YES");
        else if (loginFirsttime)
            act.putExtra("DAPSummeryFromLogin", "YES");
        if (calPending)
            act.putExtra("CAL", "YES");
        if (createNearMissPending)
            act.putExtra("CREATENEARMISS", "YES");

        // A true isDapPending also adds REPORTINCIDENT_null and resets both QR navigation keys to
        // NO.
        if(reportIncidentPending){
            act.putExtra("REPORTINCIDENT","YES");
            if(isDapPending){
                act.putExtra("REPORTINCIDENT_null","YES");
                SecureSettings.getInstance().setKeyValue("NavigationFromQRCOde", "NO");
                SecureSettings.getInstance().setKeyValue("NavigationFromQRCOdeLOGIN","NO");
            }
        }
        if (lmsPending)
            act.putExtra("LMSFromLogin", "YES");
        // Audit links hand the deep-link location to MainActivity through SecureSettings, not
        // through an extra.
        if(auditQuestionnairePending){
            act.putExtra("NavigatetoQuestionnaire", "YES");
            SecureSettings.getInstance().setKeyValue("PushLocationId",pushLocationId);
            if(!PmapApplication.getSharedInstance().getModified())
            SecureSettings.getInstance().setKeyValue("PushFromLogin","YES");
        }
        // An incident summary link overwrites the push extras: IMS_Id becomes "NO", and LocationId
        // and the lower-cased Uid come from the deep link.
        if(incidentSummaryPending){
            act.putExtra("IMS_Id","NO");
            SecureSettings.getInstance().setKeyValue("NavigationIMSPushNotification","YES");
            act.putExtra("LocationId",pushLocationId);
            if (pushUid != null) act.putExtra("Uid",pushUid.toLowerCase());
            SecureSettings.getInstance().setKeyValue("PushLocationId",pushLocationId);
            if(!PmapApplication.getSharedInstance().getModified())
                SecureSettings.getInstance().setKeyValue("PushFromLogin","YES");
            // This static flag is cleared here because the combined reset below covers only the
            // instance flags.
            incidentSummaryPending = false;
        }
        // Clearing the flags keeps the next launchMain, which follows the next login, from
        // repeating this navigation.
        dapPending = calPending = createNearMissPending = reportIncidentPending = lmsPending = auditQuestionnairePending = false;
        // Request code 3 makes onActivityResult show the login screen again when MainActivity
        // finishes.
        startActivityForResult(act, 3);

    }

    /**
     * Resets the failure count, tells LocationResetManager, and then replaces the container with a
     * new access code screen.
     */
    public void showAccessCodeFragment() {
        loginAttempts = 0;

        LocationResetManager.Companion.getInstance().onAccessCodeShown();

        // Show the fragment screen
        showFragment(new AccessCodeFragment(), "AccessCodeFragment");
    }

    // Forwards delete key presses to the rest of the app
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {

        // Only a delete key press (ACTION_DOWN with KEYCODE_DEL) is broadcast. Every event still
        // goes on to super, so normal key handling is unchanged.
        switch (event.getAction()) {
            case KeyEvent.ACTION_DOWN:
                switch (event.getKeyCode()) {
                    case KeyEvent.KEYCODE_DEL: {
                        broadcastKeyEvent(event.getKeyCode());
                        break;
                    }
                }
            case KeyEvent.ACTION_UP:
                break;
        }

        return super.dispatchKeyEvent(event);
    }

    // Validates the entered access code and loads the tenant
    @Override
    public void submitAccessCode(AccessCodeFragment fragment, final String accessCode) {
        // Show a spinner to the user
        showSpinner();
        
        // The spinner stays up until the asynchronous tenant lookup calls back below.
        AppConfig config = AppConfig.getInstance();
        
        config.loadTenant(accessCode, new AppConfig.TenantCallback() {
            @Override
            public void onResult(int status, TenantEntity tenant) {
                // Status 0 means the tenant was loaded. The user then goes to the login screen
                // with a fresh failure count.
                if (status == 0) {
                    LocationResetManager.Companion.getInstance().onTenantLoaded();
                    loginAttempts = 0;
                    startLoginFragment();
                } else {
                    // For example, code "ABC" gives the message "Invalid Access Code\nABC is
                    // invalid". The field is then cleared and the buttons are enabled again for
                    // another try.
                    final String message = String.format("Invalid Access Code\n%s is invalid", accessCode);
                    
                    Toast.makeText(
                            AppContextHolder.getInstance().getContext(),
                            message,
                            Toast.LENGTH_LONG
                    ).show();

                    fragment.clearAccessCode();
                    fragment.setButtonsEnabled(true);
                }

                // The spinner is dismissed on both the success and failure paths.
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Removes the push extras from the activity's own intent, so a later launchMain does not
        // forward them again. The static pending values are not touched here.
        if (this.getIntent() != null) {
            if (this.getIntent().getStringExtra("IMS_Id") != null) {
                this.getIntent().removeExtra("IMS_Id");
            }
            if (this.getIntent().getStringExtra("LocationId") != null) {
                this.getIntent().removeExtra("LocationId");
            }
            if (this.getIntent().getStringExtra("Uid") != null) {
                this.getIntent().removeExtra("Uid");
            }

        }

        // Code 3 is MainActivity returning, which leads back to login. Code 100 is the OAuth
        // authorization activity.
        switch (requestCode) {
            case 3: {
                startLoginFragment();

                break;
            }
            case 100: {
                if (this.getIntent() != null) {
                    showSpinner();
                    handleOAuthIntent(data);
                }
                break;
            }

            default: {
                break;
            }

        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView, so this order must stay as it
        // is.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        FirebaseCrashlytics.getInstance();
        setContentView(LayoutIds.activityBoot);
        // Runs before any fragment is shown, because the later steps rely on the context holder
        // and the service fields.
        initServices();

        // Initialize progressDialog here (only once)
        progressDialog = new Dialog(this);

        // On recreation, the failure count is restored and the restored fragment is re-shown. A
        // fresh start picks access code entry or login from the tenant state.
        if (savedInstanceState != null) {
            loginAttempts = savedInstanceState.getInt("com.quarivo.mobilepro.FAILED_LOGIN_ATTEMPT_COUNT");
            showInitialFragment();
        } else {
            if (!isLoggedIn()) {
                showAccessCodeFragment();
            } else {
                startLoginFragment();
            }
        }

        // Portrait is forced unless the allowRotation boolean resource allows rotation.
        if (!getResources().getBoolean(ResourceBool.allowRotation)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        // Hook onto the full bootstrap and login broadcast channel
        androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(this).registerReceiver(loginReceiver, new IntentFilter("BootActivity"));

        // spinnerReceiver is registered only with LocalBroadcastManager, so it hears broadcasts
        // sent within this app's process.
        androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(this).registerReceiver(spinnerReceiver, new IntentFilter("com.quarivo.framework.spinner"));

        // After setup, the navigation keys are reset to "NO" (recordUid to empty). handleDeepLink
        // then sets only the keys for the link that launched this instance.
        ActivitySetup.apply(this);
        SecureSettings.getInstance().setKeyValue("NavigationFromQRCOdeLOGIN","NO");
        SecureSettings.getInstance().setKeyValue("NavigationFromQRCOde", "NO");
        SecureSettings.getInstance().setKeyValue("LocationID", "NO");
        SecureSettings.getInstance().setKeyValue("PushLocationId", "NO");
        SecureSettings.getInstance().setKeyValue("NavigationFromCREATEAUDITLOGIN","NO");
        SecureSettings.getInstance().setKeyValue("NavigationFromAuditQRCOde", "NO");
        SecureSettings.getInstance().setKeyValue("ISAvailableCreateAuditNavigation", "NO");
        SecureSettings.getInstance().setKeyValue("recordUid", "");
        SecureSettings.getInstance().setKeyValue("ISAvailableAuditQuestionnireNavigation", "NO");
        SecureSettings.getInstance().setKeyValue("NavigationFromAuditDetailsAlreadyLogin", "NO");
        SecureSettings.getInstance().setKeyValue("ISAvailableAuditFindingNavigation", "NO");
        SecureSettings.getInstance().setKeyValue("ISAvailableAuditActionItemSummaryNavigation", "NO");

        // Deep link and configuration handling
        if (isLoggedIn() == true) {
            // Links are processed only once a tenant exists. Without one, the user is asked to
            // configure an access code.
            handleDeepLink();
        } else {
            showConfigureMessage();
        }

    }

    @Override
    public void onDestroy() {
        // Dismiss spinner to prevent leak
        if (progressDialog != null && progressDialog.isShowing()) {
            // Dismissing a showing dialog before the activity is destroyed keeps its window from
            // leaking.
            progressDialog.dismiss();
        }

        super.onDestroy();

        // Unhook our listeners
        androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(this).unregisterReceiver(loginReceiver);
        // Both receivers registered in onCreate are removed here.
        androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(this).unregisterReceiver(spinnerReceiver);
    }

    @Override
    protected void onNewIntent(Intent data) {
        super.onNewIntent(data);

        if(data != null) {
            // OAuth redirect responses are handled first
            if ("com.quarivo.mobilepro.OAUTH_RESPONSE".equals(data.getAction())) {
                showSpinner();
                handleAuthResponse(data);
                return;
            }

            // A "data" extra marks a push notification. Its ids are saved in static fields for
            // launchMain instead of replacing the activity's intent.
            if(data.getStringExtra("data") != null) {
                pendingNavigation = true;
                if (data.getStringExtra("IMS_Id") != null) {
                    pendingImsId = data.getStringExtra("IMS_Id");
                }
                if (data.getStringExtra("LocationId") != null) {
                    pendingLocationId = data.getStringExtra("LocationId");
                    // The push location is also saved to SecureSettings right away.
                    SecureSettings.getInstance().setKeyValue("PushLocationId", pendingLocationId);
                }
                if (data.getStringExtra("Uid") != null) {
                    pendingUid = data.getStringExtra("Uid");
                }
            } else {
                // Any other intent replaces the current one, so handleDeepLink reads the new URI
                // through getIntent.
                setIntent(data);
                handleDeepLink();
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);

        // onCreate reads this value back from the same key when the activity is recreated.
        savedInstanceState.putInt("com.quarivo.mobilepro.FAILED_LOGIN_ATTEMPT_COUNT", loginAttempts);
    }

}
