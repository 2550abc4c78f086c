/*
 * Loads the AuthState lazily from one preferences file and caches it in memory. Every replacement
 * is written back, so getInstance gives all callers the same manager and the same cached state.
 * updateAfterTokenResponse updates that cached state in place and then persists it through
 * replace. The pending authorization request is stored under a second key and read back on demand.
 * clear wipes both keys and the cache.
 */
package login

import android.content.Context
import net.openid.appauth.AuthState
import net.openid.appauth.AuthorizationException
import net.openid.appauth.AuthorizationRequest
import net.openid.appauth.TokenResponse
import org.json.JSONException

/**
 * Keeps the AppAuth AuthState of the single sign-on login, and the authorization request in flight,
 * in the app's preferences so that they outlive the activity that started the login.
 */
class AuthStateManager private constructor(context: Context) {

    /**
     * Taking the application context keeps the process-wide instance from holding on to the
     * caller's activity.
     */
    private val prefs = context.applicationContext.getSharedPreferences(STORE_NAME, Context.MODE_PRIVATE)
    private var currentState: AuthState? = null

    val current: AuthState
        @Synchronized get() {
            currentState?.let { return it }
            val json = prefs.getString(KEY_STATE, null)
            // Missing or unreadable JSON yields a fresh AuthState, which is cached like a loaded
            // one; nothing is written until replace runs.
            val state = try {
                if (json != null) AuthState.jsonDeserialize(json) else AuthState()
            } catch (e: JSONException) {
                AuthState()
            }
            currentState = state
            return state
        }

    @Synchronized
    fun replace(state: AuthState): AuthState {
        // apply updates the preferences in memory and writes to disk later; currentState is set at
        // once, so current returns the new state right away.
        prefs.edit().putString(KEY_STATE, state.jsonSerializeString()).apply()
        currentState = state
        return state
    }

    fun updateAfterTokenResponse(response: TokenResponse?, ex: AuthorizationException?): AuthState {
        val state = current
        state.update(response, ex)
        return replace(state)
    }

    fun storeAuthorizationRequest(request: AuthorizationRequest) {
        prefs.edit().putString(KEY_REQUEST, request.jsonSerializeString()).apply()
    }

    val authorizationRequest: AuthorizationRequest?
        get() = try {
            prefs.getString(KEY_REQUEST, null)?.let { AuthorizationRequest.jsonDeserialize(it) }
        } catch (e: JSONException) {
            null
        }

    @Synchronized
    fun clear() {
        prefs.edit().clear().apply()
        currentState = null
    }

    companion object {
        private const val STORE_NAME = "AuthState"
        private const val KEY_STATE = "state"
        private const val KEY_REQUEST = "authorizationRequest"
        @Volatile
        private var instance: AuthStateManager? = null

        @JvmStatic
        fun getInstance(context: Context): AuthStateManager =
            instance ?: synchronized(this) { instance ?: AuthStateManager(context).also { instance = it } }
    }
}
