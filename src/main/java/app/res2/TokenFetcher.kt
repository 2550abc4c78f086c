package app.res2

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.Credentials
import okhttp3.FormBody
import okhttp3.OkHttpClient
import okhttp3.Request

/**
 * Fetches a new OAuth 2.0 token from the configured identity provider.
 *
 * This class uses the Client Credentials grant flow to obtain an access token
 * from a specified token endpoint, authenticating with Client Basic Authentication.
 */
class TokenFetcher(
    private val httpClient: OkHttpClient,
    private val tokenEndpoint: String
) {
    /**
     * Fetches a new OAuth 2.0 access token from the token endpoint.
     *
     * The blocking network request is executed on the IO dispatcher.
     *
     * @return A data class containing the access token and expiry information.
     * @throws AuthException if the response is unsuccessful or has no body.
     */
    suspend fun fetchToken(clientId: String, clientSecret:String): OidcTokenResponse {

        // Builds a Basic header from the id and secret joined as "id:secret" and base64-encoded.
        val credentials = Credentials.basic(clientId, clientSecret)

        // Create a FormBody for the request, as required by the OAuth 2.0 Client Credentials grant
        val requestBody = FormBody.Builder()
            .add("grant_type", "client_credentials")
            .build()

        // Build the HTTP POST request with the correct headers and body
        val request = Request.Builder()
            .url(tokenEndpoint)
            .header("Authorization", credentials)
            .header("Content-Type", "application/x-www-form-urlencoded")
            .post(requestBody)
            .build()

        // Execute the network request on a background IO thread
        return withContext(Dispatchers.IO) {
            // Synchronously execute the request
            httpClient.newCall(request).execute().use { response ->
                if (!response.isSuccessful) {
                    // Any non-2xx status becomes an AuthException that carries the code; use still
                    // closes the response.
                    throw AuthException("Failed to fetch token. Status: ${response.code}")
                }

                // The body can be read only once, and a missing body is treated as an error.
                val jsonResponse = response.body?.string()
                    ?: throw AuthException("Empty response from token endpoint")

                // Parse errors are not caught here and reach the caller.
                OidcTokenParser.parseTokenResponse(jsonResponse)
            }
        }
    }
}
