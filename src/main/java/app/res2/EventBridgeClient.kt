/*
 * Obtains an access token with the client-credentials grant through TokenFetcher, then posts a
 * JSON logout event to a configured gateway endpoint with that token. acquireToken turns the token
 * response into an OidcToken with an absolute expiry. It reports any exception as a Result failure
 * wrapping AuthException. sendLogoutEvent blocks and reads the user identity from the stored
 * identity token and its endpoint from module settings. It returns true only for a 2xx reply.
 * Token fetches use a client with 120-second timeouts, and event posts use a default OkHttp
 * client.
 */
package app.res2

import app.core.ModuleSyncManager
import app.core.SecureSettings
import logging.Logger
import java.time.Instant
import java.util.concurrent.TimeUnit
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONObject

/**
 * Client for acquiring tokens and sending events to EventBridge.
 */
class EventBridgeClient {

    // Client with timeout for token fetches
    private val httpClient: OkHttpClient = OkHttpClient.Builder()
        .connectTimeout(120, TimeUnit.SECONDS)
        .readTimeout(120, TimeUnit.SECONDS)
        .writeTimeout(120, TimeUnit.SECONDS)
        .build()

    // Client with default settings for sendLogoutEvent
    private val plainClient = OkHttpClient()

    /**
     * Acquires a new OIDC token from the provider.
     *
     * @return A Result<OidcToken> containing the new token or an error.
     */
    suspend fun acquireToken(clientId: String, clientSecret:String, tokenEndpoint: String): Result<OidcToken> {
        Logger.instance.log ("Android " + "tokenEndpoint " + tokenEndpoint+clientId)
        return try {
            val tokenResponse = TokenFetcher(httpClient, tokenEndpoint = tokenEndpoint).fetchToken(clientId,clientSecret )
            // Expiry is counted from when the response arrives. For expiresIn 3600 it is the
            // current instant plus 3600 seconds.
            val expiresAt = Instant.now().plusSeconds(tokenResponse.expiresIn.toLong())
            val token = OidcToken(
                tokenResponse.accessToken,
                tokenResponse.expiresIn,
                expiresAt
            )
            Result.success(token)
        } catch (e: Exception) {
            Logger.instance.error(e, "Failed to acquire new token.")
            // The original exception is kept as the cause of the AuthException.
            Result.failure(AuthException("Failed to acquire token.", e))
        }
    }

    /**
     * Sends a logout event to the configured API gateway endpoint.
     *
     * @param eventToken The valid access token for authorization.
     * @return True if the event was sent successfully (2xx response), false otherwise.
     */
    fun sendLogoutEvent(eventToken: String): Boolean {
        // Any exception becomes false: token parsing, a missing setting or the network call.
        return try {
            val oktaToken = SecureSettings.getInstance().getConfigValue("oktaToken")
            // Each identity field is a component of the parsed triple, turned into a string. A
            // null component becomes the text "null".
            val organisationId: String = UserInfoParser.parseUserInfo(oktaToken).first.toString()
            val userId: String = UserInfoParser.parseUserInfo(oktaToken).second.toString()
            val userName: String = UserInfoParser.parseUserInfo(oktaToken).third.toString()
            val schemaId = ModuleSyncManager.getInstance()
                .getSettingByKeyAndModuleOrDefault("EventBridgeLogoutSchemaId",0,"")
            val source = ModuleSyncManager.getInstance()
                .getSettingByKeyAndModuleOrDefault("EventBridgeSource",0,"")
            Logger.instance.log ("Android " + "schemaId&Source "+ schemaId + " "+ source)
            // If this setting is missing, the default "" is not a valid URL, so building the
            // request throws and the method returns false.
            val apigatewayEndpoint = ModuleSyncManager.getInstance()
                .getSettingByKeyAndModuleOrDefault("EventBridgeAPIGatewayEndpoint",0,"")


            Logger.instance.log ("Android " + "schemaId&Source "+ schemaId + " "+ source)
            // Create the JSON payload with properly escaped values
            val jsonPayload = JSONObject()
                .put("schemaId", schemaId)
                .put("source", source)
                .put(
                    "detail", JSONObject()
                        .put("organisationId", organisationId)
                        .put("userId", userId)
                        .put("username", userName)
                )
                .toString()

            val jsonType = "application/json; charset=utf-8".toMediaTypeOrNull()
            val body = jsonPayload.toRequestBody(jsonType)

            val request = Request.Builder()
                .url(apigatewayEndpoint)
                .header("Authorization", eventToken)
                .post(body)
                .build()

            // The call blocks until the reply arrives. use closes the response on both branches.
            plainClient.newCall(request).execute().use { response ->
                if (response.isSuccessful) {
                    Logger.instance.log ("Android " + "Body "+ response.body.toString())
                    Logger.instance.log ("Android " + "Headers "+ response.headers.toString())
                    true
                } else {
                    false
                }
            }
        } catch (e: Exception) {
            false
        }
    }
}
