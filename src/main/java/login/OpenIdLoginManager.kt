package login

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.util.Log
import androidx.browser.customtabs.CustomTabsIntent
import androidx.core.net.toUri
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import app.core.AppConfig
import app.core.LabelManager
import app.core.SecureSettings
import app.login.LoginHelper
import com.quarivo.mobilepro.data.common.OAuthLoginEntity
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import net.openid.appauth.AuthState
import net.openid.appauth.AuthorizationException
import net.openid.appauth.AuthorizationRequest
import net.openid.appauth.AuthorizationResponse
import net.openid.appauth.AuthorizationService
import net.openid.appauth.AuthorizationServiceConfiguration
import net.openid.appauth.EndSessionRequest
import net.openid.appauth.ResponseTypeValues
import net.openid.appauth.TokenRequest
import net.openid.appauth.TokenResponse
import androidx.core.content.ContextCompat

/**
 * Instances come only from the companion holder. The activity given here, replaced by the one of each
 * later getInstance call, is used for the tabs, the auth service and the results of login and refresh.
 */
class OpenIdLoginManager private constructor(private var activity: Activity) {

    private val appContext: Context = activity.applicationContext
    private val loginEntity: OAuthLoginEntity? = AppConfig.getInstance().loginEntity
    private var authService: AuthorizationService
    private val tabIntent: CustomTabsIntent

    init {
        // Use the activity context rather than application context
        authService = AuthorizationService(activity)

        // Initialize the custom tabs intent
        tabIntent = CustomTabsIntent.Builder().setToolbarColor(ContextCompat.getColor(activity, android.R.color.white))
                .build()

    }

    /**
     * Resets the auth state and opens the Cognito logout page in a custom tab.
     */
    fun logoutCognito(oAuthLoginEntity: OAuthLoginEntity){
        try {
            val authStateManager = AuthStateManager.getInstance(activity)
            // The local auth state is reset before the logout page opens. Tokens are therefore
            // dropped even if launching the tab fails.
            authStateManager.replace(AuthState())
            val cognitoLogoutUrl = oAuthLoginEntity.baseUrl?.replace("/oauth2/authorize", "/logout", ignoreCase = true)

            // Configure the logout request with Cognito parameters
            val logoutRedirectUri: String? = oAuthLoginEntity.redirectLogoutUrl
            // The authorize path is rewritten to the logout path, so ".../oauth2/authorize"
            // becomes ".../logout". The client ID and logout redirect are then appended as query
            // parameters.
            val completeLogoutUrl = "$cognitoLogoutUrl?client_id=${oAuthLoginEntity.clientId}&logout_uri=$logoutRedirectUri"

            tabIntent.launchUrl(activity, completeLogoutUrl.toUri())
        } catch (ex: Exception) {
            // Failures are only logged. The auth state stays reset.
            Log.e("OpenIdLoginManager", "Cognito logout failed: ${ex.message}", ex)
        }
    }
    /**
     * Logs out the user by initiating the end session request.
     * This method launches an intent to end the user's session and redirects to a specified URL.
     */
    fun logout(activity: Activity) {
        if (loginEntity != null && "oktaEndSessionToken".isNotEmpty()) {
            // Initialize the logout URL with the redirect logout URL
            val logoutUrl = if (loginEntity.redirectLogoutUrl?.lowercase().equals("https://login.microsoftonline.com/logout.srf")) {
                // Logic for Microsoft logout URL
                loginEntity.baseUrl?.replace("/authorize", "/logout", true)
            } else {
                // Default logout URL assignment
                loginEntity.redirectLogoutUrl
            }

            // Log the logout URL for debugging purposes
            Log.d("OpenID logout URL", logoutUrl!!)

            // Now transform logoutUrl to a Uri
            val logoutUri = logoutUrl.toUri()

            // Determine the redirect URL based on login type

            var redirectUrl = loginEntity.redirectLogoutUrl

            // Type 21 sends the user back to the login redirect after logout. Every other type
            // keeps the logout redirect.
            when (loginEntity.authTypeId) {
                21L -> redirectUrl = loginEntity.redirectLoginUrl
                23L -> {
                    // For type 23 the event token refresh must finish before the Cognito logout
                    // page opens. The refresh runs in the background, then the page opens on the UI thread.
                    CoroutineScope(Dispatchers.IO).launch {
                        LoginHelper.getInstance(activity).refreshEventToken()
                        activity.runOnUiThread {
                            logoutCognito(loginEntity)
                        }
                    }
                }
            }

            // Type 23 has already opened the Cognito logout page above, so only the other types
            // send an AppAuth end-session request. Its result comes back with request code 100001.
            if (loginEntity.authTypeId != 23L) {
            // Create an EndSessionRequest for the authorization service to sign out
            val endSessionRequest: EndSessionRequest = EndSessionRequest.Builder(
                AuthorizationServiceConfiguration(
                    Uri.parse(loginEntity.baseUrl),
                    Uri.parse(loginEntity.domainNameUrl),
                    null,
                    logoutUri
                )
            )
                .setIdTokenHint(
                    // Retrieve the ID token hint from secure settings
                    SecureSettings.getInstance().getConfigValue("oktaEndSessionToken")
                )
                .setPostLogoutRedirectUri(Uri.parse(redirectUrl))
                .build()

            // Launch the end session request intent
            activity.startActivityForResult(
                authService
                    .getEndSessionRequestIntent(endSessionRequest, tabIntent), 100001
            )

            }
        } else {
            // With no login entity, logout only closes the activity.
            activity.finish()
        }
    }

    /**
     * Retrieves the login entity containing OAuth configuration details.
     */
    fun getLoginEntity(): OAuthLoginEntity? {
        return loginEntity
    }

    /**
     * Refreshes an OAuth token using the stored refresh token.
     *
     * @param context Context to use for authorization service
     * @return Status code (1 for success, -1 for failure)
     */
    fun refreshToken(context: Context?): Int {
        // Each missing prerequisite returns -1 before any token request is sent.
        if (context == null) {
            Log.e("OpenIdLoginManager", "Context is null, cannot refresh token")
            return -1
        }

        // Get the OAuth entity to know which type of auth we're using
        val oauthEntity = AppConfig.getInstance().loginEntity
        if (oauthEntity == null) {
            Log.e("OpenIdLoginManager", "OAuth entity is null, cannot refresh token")
            return -1
        }
        val authTypeId: Long?  = oauthEntity.authTypeId
        // Get the auth state manager and current state
        val authStateManager = AuthStateManager.getInstance(context)
        val authState = authStateManager.current
        // Check if we have a refresh token
        if (authState.refreshToken == null) {
            Log.e("OpenIdLoginManager", "No refresh token available")
            return -1
        }

        // Check if the authorization configuration is null
        if (authState.authorizationServiceConfiguration == null) {
            Log.e("OpenIdLoginManager", "No authorization configuration in auth state, recreating it")
            return -1
        }

        // Build the token refresh request
        val tokenRequest = authState.createTokenRefreshRequest()

        // Send the token request
        return if (refreshWithTokenRequest(context, authStateManager, authState, tokenRequest, authTypeId)) {
            // On success, login continues with the activity held by this manager, not the context
            // passed in.
            LoginHelper.getInstance(activity).login(false, activity)
            1
        } else
            -1
    }

    /**
     * Helper method to handle a token request with appropriate error handling.
     */
    private fun refreshWithTokenRequest(context: Context,
        authStateManager: AuthStateManager, authState: AuthState,
        request: TokenRequest,
        authTypeId: Long?): Boolean {

        var result = false

        // Create a new AuthorizationService for this request
        val tempService = AuthorizationService(context)

        // The result is set from the token response callback
        tempService.performTokenRequest(
            request
        ) { response1: TokenResponse?, ex: AuthorizationException? ->
            result = if (response1 != null) {
                // Update the auth state with the new tokens
                authStateManager.updateAfterTokenResponse(response1, ex)
                // A token missing from the response is stored as an empty string, not null.
                val accessToken = response1.accessToken ?: ""
                val idToken = response1.idToken ?: ""

                Log.d("OpenIdLoginManager",
                    "Token refresh successful for AuthType: " + authTypeId)

                // Update the token storage
                when (authTypeId) {
                    // Type 20 stores the access token as "oktaToken". Types 21 and 23 store the ID
                    // token under both keys. Any other or null type stores nothing but still
                    // counts as success.
                    20L -> {
                        SecureSettings.getInstance().setConfigValue("oktaToken", accessToken)
                        SecureSettings.getInstance().setConfigValue("oktaEndSessionToken", idToken)
                    }

                    21L -> {
                        SecureSettings.getInstance().setConfigValue("oktaToken", idToken)
                        SecureSettings.getInstance().setConfigValue("oktaEndSessionToken", idToken)
                    }
                    23L -> {
                        SecureSettings.getInstance().setConfigValue("oktaToken", idToken)
                        SecureSettings.getInstance().setConfigValue("oktaEndSessionToken", idToken)
                    }
                }
                true
            } else {
                // Log the error details
                val errorMsg = ex?.errorDescription ?: "Unknown error during token refresh"
                Log.e("OpenIdLoginManager", "Token refresh failed: $errorMsg", ex)

                // Clear any existing tokens if refresh failed
                SecureSettings.getInstance().setConfigValue("oktaToken", "")
                // Both stored tokens are cleared when the refresh fails, so nothing stale remains
                // for later calls.
                SecureSettings.getInstance().setConfigValue("oktaEndSessionToken", "")

                false
            }
            // The temporary service is disposed only after its callback has handled the response.
            tempService.dispose() // Clear the AuthorizationService
        }

        // Return the result
        return result
    }


    /**
     * Starts the OpenID Connect login process.
     * This method initiates the login flow by creating and launching an authorization request intent.
     */
    fun startLogin() {
        // Get the authState and pass to the AuthStateManager singleton
        val authStateManager = AuthStateManager.getInstance(activity)
        // A fresh state is stored before each login, so tokens from an earlier session are not
        // carried into the new one.
        authStateManager.replace(AuthState())
        LabelManager.getInstance()
        val oauthEntity = loginEntity
        if (oauthEntity != null) {
            val authServiceConfig = getServiceConfiguration(oauthEntity)
            // Both clientId and redirectLoginUrl must be set. A null in either throws
            // NullPointerException before any request is built.
            val clientId = oauthEntity.clientId!!
            val redirectUri = oauthEntity.redirectLoginUrl!!.toUri()
            // Build the authorization request using AppAuth library
            val authRequest = AuthorizationRequest.Builder(
                    authServiceConfig, clientId, ResponseTypeValues.CODE, redirectUri)
                    .setScopes("openid", "profile")
                    .build()
            authStateManager.storeAuthorizationRequest(authRequest)

            // Create and launch the authorization request intent
            val intent: CustomTabsIntent = tabIntent.apply {
                // The shared tab intent already carries a URL if logoutCognito ran earlier,
                // because launchUrl sets its data. Clearing it keeps that URL from being reused
                // for the authorization request.
                intent.setData(null)
            }
            val authIntent = authService.getAuthorizationRequestIntent(authRequest, intent)

            // Check if an activity that can handle the intent is available
            if (authIntent.resolveActivity(activity.packageManager) != null) {
                // Hide the spinner before launching the intent
                val hideSpinnerIntent = Intent("com.quarivo.framework.spinner")
                // The spinner is hidden before the browser tab opens. The authorization result
                // returns with request code 100.
                hideSpinnerIntent.putExtra("showSpinner", false)
                LocalBroadcastManager.getInstance(activity.applicationContext).sendBroadcast(hideSpinnerIntent)

                // Launch the authorization request intent
                activity.startActivityForResult(authIntent, 100)
            } else {
                // Log a message if no activity can handle the intent
                Log.d("OpenIDLogin Manager", "No Intent available to handle action")
            }
        }
    }


    /**
     * The identity provider's endpoints as the tenant's OAuth record gives them: baseUrl is the
     * authorization endpoint and domainNameUrl the token endpoint, as logout uses them too.
     */
    private fun getServiceConfiguration(oauthEntity: OAuthLoginEntity): AuthorizationServiceConfiguration {
        return AuthorizationServiceConfiguration(Uri.parse(oauthEntity.baseUrl), Uri.parse(oauthEntity.domainNameUrl))
    }

    fun handleAuthorizationResponse(
        ex: AuthorizationException?, resp: AuthorizationResponse) {

        val oauthEntity = AppConfig.getInstance().loginEntity
        val authStateManager = AuthStateManager.getInstance(activity)
        val authState = authStateManager.current
        val authStateManager1 = AuthStateManager.getInstance(activity)
        // The authorization response is written to the stored state before the code exchange
        // starts. The exchange then runs asynchronously and finishes in handleAuthResponse.
        authState.update(resp, ex)
        authStateManager1.replace(authState)
        authService.performTokenRequest(
            resp.createTokenExchangeRequest()
        ) { tokenResponse, ex ->
            handleAuthResponse(authStateManager1, authState, oauthEntity, activity, tokenResponse, ex)
        }
    }

    /**
     * Companion object holding the singleton instance of the OpenIdLoginManager.
     */
    companion object : SingletonHolder<OpenIdLoginManager, Activity>(::OpenIdLoginManager) {
        override fun getInstance(arg: Activity): OpenIdLoginManager = super.getInstance(arg).also {
            if (it.activity !== arg) {
                it.authService.dispose()
                it.activity = arg
                it.authService = AuthorizationService(arg)
            }
        }

        private fun handleAuthResponse(authStateManager1: AuthStateManager, authState: AuthState,
                                       oauthEntity: OAuthLoginEntity?, activity: Activity,
                                       tokenResponse: TokenResponse?, ex: AuthorizationException?) {

            // When there is no token response, nothing is stored and login does not continue.
            if (tokenResponse != null) {
                authStateManager1.updateAfterTokenResponse(tokenResponse, ex)
                // A null token becomes the text "null" here, unlike the refresh path, which stores
                // "".
                val access_token = tokenResponse.accessToken.toString()
                val id_token = tokenResponse.idToken.toString()
                authState.update(tokenResponse, ex)
                authStateManager1.replace(authState)
                if (oauthEntity != null) {
                    when (oauthEntity.authTypeId) {
                        20L -> {
                            SecureSettings.getInstance().setConfigValue("oktaToken", access_token)
                            SecureSettings.getInstance().setConfigValue("oktaEndSessionToken", id_token)
                        }
                        21L -> {
                            SecureSettings.getInstance().setConfigValue("oktaToken", id_token)
                            SecureSettings.getInstance().setConfigValue("oktaEndSessionToken", id_token)
                        }
                        23L -> {
                            SecureSettings.getInstance().setConfigValue("oktaToken", id_token)
                            SecureSettings.getInstance().setConfigValue("oktaEndSessionToken", id_token)
                        }
                    }
                }
                // Login continues after every successful exchange, whatever the auth type.
                LoginHelper.getInstance(activity).login(false, activity)
            }
        }
    }
}
