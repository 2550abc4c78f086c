/*
 * Runs an interactive logon through SecurityProvider and turns its callback into UI and stored
 * state. On failure it clears the stored identity token and account tokens, hides the spinner and
 * shows a non-cancelable alert whose text depends on the result code. On success it restores the
 * last language, applies the user's location and, only if that succeeds, logs the login and
 * launches the main screen. Spinner visibility is sent as a local broadcast rather than set on a
 * view. refreshEventToken is separate: on the IO dispatcher it fetches a client-credentials token
 * and then posts a logout event with it.
 */
package app.login

import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import app.account.AccountHolder
import app.core.HttpClient
import app.core.LabelManager
import app.core.LanguageManager
import app.core.LocationResetManager
import app.core.ModuleSyncManager
import app.core.SecureSettings
import app.core.SecurityProvider
import logging.Logger
import app.res2.EventBridgeClient
import app.util.AppUtils
import com.quarivo.mobilepro.BootActivity
import com.quarivo.mobilepro.data.common.LocationEntity
import com.quarivo.mobilepro.data.common.UserEntity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import login.SingletonHolder

class LoginHelper private constructor(activity: Activity) {
    private val appContext: Context = activity.applicationContext

    /**
     * Instances come from the companion, which receives the private constructor as its factory.
     */
    companion object : SingletonHolder<LoginHelper, Activity>(::LoginHelper)

    /**
     * The message is a label key plus a value. Each "#" in the label text is replaced by the value
     * after AppUtils.stripDecimalZeros. For ["lblX", "10"], the label for lblX gets the stripped
     * "10" at every "#". With fewer than two parts it returns "".
     */
    private fun buildErrorText(errorDetails: List<String>): String {
        // Both the label key and the substituted value are required
        if (errorDetails.size > 1) {
            val count = AppUtils.stripDecimalZeros(errorDetails[1])
            val message = LabelManager.getInstance().getLabel(errorDetails[0], 9)
            return message.replace("#", count, false)
        }
        return ""
    }

    fun login(isSamlLogin: Boolean, activity: Activity) {
        // Clears any auth headers left over from an earlier session before the new logon starts.
        HttpClient.getInstance().authHeaders = null

        // All flags are fixed except isSamlLogin. The outcome is handled only in the callback
        // object below.
        SecurityProvider.getInstance().login(
            false,
            null,
            null,
            true,
            isSamlLogin,
            false,
            false,
            object : SecurityProvider.LogonCallback {
                override fun onFailure(
                    resultCode: Int,
                    message: String
                ) {
                    // Resets the stored identity token and the account's login flag and tokens, so
                    // a failed attempt leaves no session behind.
                    val secureSettings = SecureSettings.getInstance()
                    secureSettings.setConfigValue("oktaToken", "")

                    val accountHolder = AccountHolder.getInstance(activity)
                    accountHolder.setLoggedIn(false)
                    accountHolder.setAccessToken("")
                    accountHolder.setSessionToken("")

                    setSpinnerVisible(activity, false)

                    val okLabel = LabelManager.getInstance().getLabel("lblOk", 9)
                    val labelManager = LabelManager.getInstance()

                    // Codes -1, 3, 398, 401 and 501 show the provider's message as given. 399
                    // shows the password-expired label, and 402 builds its text from the message.
                    // Any other code falls back to a generic communication error.
                    when (resultCode) {
                        -1, 3, 398, 401, 501 -> {
                            showErrorDialog(
                                labelManager.getLabel("btnLogin", 9),
                                message,
                                okLabel,
                                resultCode,
                                activity
                            )
                        }
                        399 -> {
                            showErrorDialog(
                                labelManager.getLabel("btnLogin", 9),
                                labelManager.getLabel("lblPasswordExpired", 9),
                                okLabel,
                                resultCode,
                                activity
                            )
                        }
                        402 -> {
                            // A message such as "lblKey:5" splits into two parts. A message with
                            // no colon gives one part, so buildErrorText returns "" and the dialog
                            // shows an empty message.
                            val errorDetails = message.split(":")
                            if (errorDetails.size > 0) {
                                val detailedMessage = buildErrorText(errorDetails)
                                showErrorDialog(
                                    labelManager.getLabel("btnLogin", 9),
                                    detailedMessage,
                                    okLabel,
                                    resultCode,
                                    activity
                                )
                            }
                        }
                        else -> {
                            showErrorDialog(
                                labelManager.getLabel("btnLogin", 9),
                                labelManager.getLabel("lblCommunicationError", 9),
                                okLabel,
                                resultCode,
                                activity
                            )
                        }
                    }
                }

                override fun onSuccess(
                    resultCode: Int,
                    userEntity: UserEntity,
                    locationEntity: LocationEntity
                ) {
                    val secureSettings = SecureSettings.getInstance()
                    val lastLanguage = secureSettings.getConfigValue("LastLanguage")
                    // Looks up the language record for the code saved under LastLanguage. It is
                    // passed on with the user and location to the location change.
                    val languageRecord = LanguageManager.getInstance().findByCode(lastLanguage)

                    setSpinnerVisible(activity, false)

                    val resetManager = LocationResetManager.getInstance()
                    if (resetManager.changeLocation(userEntity, locationEntity, languageRecord)) {
                        (activity as BootActivity?)?.apply {
                            SecurityProvider.getInstance().logLoginEvent(false, userEntity.Username, "Login", "1", null)
                            launchMain(false, false)
                        }
                    }
                }

                // Nothing happens on completion; all handling is in onSuccess and onFailure.
                override fun onComplete(
                    resultCode: Int,
                    success: Boolean
                ) {
                }
            }
        )
    }

    /**
     * Returns without showing anything if the activity is finishing or destroyed, since a window
     * cannot be attached to it then. The dialog cannot be cancelled, so only its button closes it,
     * and that button hides the spinner again.
     */
    fun showErrorDialog(
        headerTitle: String?,
        message: String?,
        buttonLabel: String?,
        resultCode: Int,
        activity: Activity
    ) {
        if (activity.isFinishing || activity.isDestroyed) return

        val dialogBuilder = AlertDialog.Builder(activity)
        dialogBuilder.setMessage(message)
        dialogBuilder.setTitle(headerTitle)
        dialogBuilder.setPositiveButton(buttonLabel) { dialog, _ ->
            setSpinnerVisible(activity, false)
            dialog.dismiss()
        }
        dialogBuilder.setCancelable(false)
        dialogBuilder.create().show()
    }

    suspend fun refreshEventToken() {
        // Both network calls below block, so the whole body runs on the IO dispatcher. Each of the
        // three settings is read for module 0 with "" as the default.
        withContext(Dispatchers.IO) {
            val logger = Logger.instance
            val clientId = ModuleSyncManager.getInstance().getSettingByKeyAndModuleOrDefault("EventBridgeClientId", 0L, "")
            val clientSecret = ModuleSyncManager.getInstance().getSettingByKeyAndModuleOrDefault("EventBridgeClientSecret", 0L, "")
            val endpoint = ModuleSyncManager.getInstance().getSettingByKeyAndModuleOrDefault("EventBridgeTokenEndpoint", 0L, "")
            val eventBridgeClient = EventBridgeClient()

            val eventToken = eventBridgeClient.acquireToken(
                clientId = clientId,
                clientSecret = clientSecret,
                tokenEndpoint = endpoint,
            )
            logger.log("Android "+eventToken.isSuccess)
            // A failed token fetch is only logged, and no logout event is sent.
            if (eventToken.isSuccess) {
                // Cannot throw here, because isSuccess was checked just above.
                val token = eventToken.getOrThrow()
                val sendLogoutSuccess = eventBridgeClient.sendLogoutEvent(token.accessToken)
                logger.log("Android "+ sendLogoutSuccess.toString())

            }
        }
    }

    fun setSpinnerVisible(activity: Activity, visible: Boolean) {
        // Any receiver registered for this action gets the boolean "showSpinner" extra. The
        // application context is used, so the broadcast does not depend on this activity staying
        // alive.
        val intent = Intent("com.quarivo.framework.spinner").apply {
            putExtra("showSpinner", visible)
        }
        val applicationContext = activity.applicationContext
        LocalBroadcastManager.getInstance(applicationContext).sendBroadcast(intent)
    }
}
