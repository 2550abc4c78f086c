/*
 * Routes a redirect URI carried by the launching intent into one of two flows. onCreate
 * lower-cases the URI host; "logoutcallback" clears the stored token settings and the AuthState,
 * then restarts BootActivity in a fresh task. Any other host, or no URI at all, is treated as an
 * authorization response: it is parsed against the AuthorizationRequest held by AuthStateManager
 * and forwarded to BootActivity as JSON with the OAUTH_RESPONSE action. A failure at any step
 * falls back to returnToBootActivity. Every path ends in finish, so this activity does not stay on
 * the back stack.
 */
package com.quarivo.mobilepro.ui.okta;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;

import app.core.SecureSettings;
import app.login.LoginHelper;

import com.quarivo.mobilepro.BootActivity;

import java.util.Locale;

import login.AuthStateManager;

import net.openid.appauth.AuthState;
import net.openid.appauth.AuthorizationException;
import net.openid.appauth.AuthorizationRequest;
import net.openid.appauth.AuthorizationResponse;

/**
 * Handles Cognito redirects: the logout callback (host "logoutcallback")
 * or an OAuth login callback.
 */
public final class CognitoLogoutRedirectActivity extends AppCompatActivity {

    public static final Companion Companion = new Companion(null);

    /**
     * Blanks both token settings and swaps in an empty AuthState. Any exception is only logged, so
     * the logout flow still reaches launchBootActivity.
     */
    private final void clearLocalTokens() {
        try {
            SecureSettings.getInstance().setConfigValue("oktaToken", "");
            SecureSettings.getInstance().setConfigValue("oktaEndSessionToken", "");
            AuthStateManager.getInstance(this).replace(new AuthState());
            Log.d("CognitoRedirectActivity", "Local tokens and auth state cleared");
        } catch (Exception e) {
            Log.e("CognitoRedirectActivity", "Error clearing tokens", e);
        }
    }

    /**
     * Depends on an AuthorizationRequest already held by AuthStateManager. Without one the
     * redirect cannot be turned into a response, and the user is sent back through
     * returnToBootActivity.
     */
    private final void handleLoginCallback() {
        Uri uri;
        Log.d("CognitoRedirectActivity", "Handling login callback - parsing response and sending to BootActivity");
        Intent intent = getIntent();
        if (intent != null) {
            uri = intent.getData();
        } else {
            uri = null;
        }
        if (uri == null) {
            Log.e("CognitoRedirectActivity", "No redirect URI received");
            returnToBootActivity();
            return;
        }
        try {
            AuthStateManager authStateManager = AuthStateManager.getInstance(this);
            AuthorizationRequest request = authStateManager.getAuthorizationRequest();
            if (request == null) {
                Log.e("CognitoRedirectActivity", "No stored authorization request found - cannot parse response");
                returnToBootActivity();
                return;
            }
            // Reads the redirect's query parameters into a response bound to the stored request; a
            // malformed URI throws into the catch below.
            AuthorizationResponse response = new AuthorizationResponse.Builder(request).fromUri(uri).build();
            Intrinsics.checkNotNullExpressionValue(response, "build(...)");
            // The stored request is cleared only after the response is built, because building it
            // reads that request.
            authStateManager.clear();
            // The exception is computed only for the log line. The serialized response is
            // forwarded whether or not the redirect carried an error.
            AuthorizationException exception = AuthorizationException.fromOAuthRedirect(uri);
            Log.d("CognitoRedirectActivity", "Auth response parsed: code=" + (response.authorizationCode != null) + ", error=" + (exception != null ? Integer.valueOf(exception.code) : null));
            Intent intentToReturn = new Intent();
            // The response travels as its JSON string under the AppAuth extra key, so BootActivity
            // can rebuild it; putExtras copies this extra onto bootIntent.
            intentToReturn.putExtra("net.openid.appauth.AuthorizationResponse", response.jsonSerializeString());
            Intent bootIntent = new Intent(this, BootActivity.class);
            bootIntent.setAction("com.quarivo.mobilepro.OAUTH_RESPONSE");
            bootIntent.putExtras(intentToReturn);
            // FLAG_ACTIVITY_CLEAR_TOP | FLAG_ACTIVITY_SINGLE_TOP
            bootIntent.addFlags(603979776);
            startActivity(bootIntent);
            finish();
        } catch (Exception e) {
            Log.e("CognitoRedirectActivity", "Error parsing authorization response", e);
            returnToBootActivity();
        }
    }

    /**
     * Tokens are cleared before BootActivity is started, so the new task begins with local auth
     * state already empty.
     */
    private final void handleLogoutCallback() {
        Log.d("CognitoRedirectActivity", "Handling logout callback");
        clearLocalTokens();
        launchBootActivity();
    }

    private final void launchBootActivity() {
        Intent bootIntent = new Intent(this, BootActivity.class);
        // FLAG_ACTIVITY_NEW_TASK | FLAG_ACTIVITY_CLEAR_TASK
        bootIntent.setFlags(268468224);
        startActivity(bootIntent);
        finish();
    }

    /**
     * Used for failed login redirects. Unlike launchBootActivity, it also hides the login spinner
     * before restarting BootActivity.
     */
    private final void returnToBootActivity() {
        ((LoginHelper) LoginHelper.Companion.getInstance(this)).setSpinnerVisible(this, false);
        Intent bootIntent = new Intent(this, BootActivity.class);
        // FLAG_ACTIVITY_NEW_TASK | FLAG_ACTIVITY_CLEAR_TASK
        bootIntent.setFlags(268468224);
        startActivity(bootIntent);
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Uri uri;
        String host;
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        if (intent != null) {
            uri = intent.getData();
        } else {
            uri = null;
        }
        Log.d("CognitoRedirectActivity", "Cognito redirect received: " + uri);
        // Locale.ROOT makes "LogoutCallback" and "logoutcallback" match on any device locale. A
        // missing URI or host leaves host null, which falls to the login branch.
        if (uri == null || (host = uri.getHost()) == null) {
            host = null;
        } else {
            String lowerCase = host.toLowerCase(Locale.ROOT);
            Intrinsics.checkNotNullExpressionValue(lowerCase, "toLowerCase(...)");
            host = lowerCase;
        }
        if (Intrinsics.areEqual(host, "logoutcallback")) {
            handleLogoutCallback();
        } else {
            handleLoginCallback();
        }
    }

    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker defaultConstructorMarker) {
            this();
        }
    }
}
