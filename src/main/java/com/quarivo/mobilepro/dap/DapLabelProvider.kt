/*
 * Keeps a map from label keys to display text and answers lookups from it, returning the key
 * itself when no text is known. Construction starts a background load of the stored labels.
 * clearCache downloads a new set, hands it to the form store, records the sync time, then replaces
 * the map and sends a list-updated broadcast. Both paths build a complete map first and assign it
 * on the main dispatcher, so the map is replaced whole and never edited in place.
 */
package com.quarivo.mobilepro.dap

import scope.CoroutineScopeOwner as CoroutineOwner
import api.ApiService
import app.core.AppConfig
import app.core.AppContextHolder
import app.core.SecureSettings
import app.form.LabelDao
import android.content.Intent
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import logging.Logger
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.quarivo.mobilepro.dap.store.FormStore
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import java.util.Calendar

class DapLabelProvider() : DapTextResolver, CoroutineOwner, KoinComponent {
    private val apiService: Lazy<ApiService> = inject()
    private val gson: Lazy<Gson> = inject()
    private val labelStore: Lazy<FormStore> = inject()
    private val translationRepository: Lazy<LabelDao> = inject()
    private val translationType = object : TypeToken<Map<String, Map<String, String>>>() {}.type
    private var translations: Map<String, String> = HashMap()
    private val mutex = Mutex()

    init {
        // Fill the in-memory labels from the locally stored ones
        this.launch(Dispatchers.Default) {
            val labels = HashMap<String, String>()
            val dapLabels = translationRepository.value.loadAll()
            dapLabels.forEach { dapLabel ->
                if (dapLabel.key.isNullOrEmpty() || dapLabel.label.isNullOrEmpty()) {
                    return@forEach
                }
                labels[dapLabel.key!!] = dapLabel.label!!
            }
            withContext(Dispatchers.Main) {
                translations = labels
            }
        }
    }

    /**
     * Until the startup load assigns the map, every key comes back unchanged, e.g. "menu.home"
     * resolves to "menu.home".
     */
    override fun resolveText(key: String) = translations.getOrElse(key) { key }


    // Downloads the translations, stores them and notifies the module list
    override fun clearCache() {
        launch(Dispatchers.IO) {
            // The lock makes overlapping clearCache calls run their downloads one after another.
            mutex.withLock {
                try {
                    val labels = apiService.value.request(AppConfig.getInstance().apiUrl + "/translations", "GET", null)
                    // A null or empty body leaves the current labels and sync date untouched.
                    if (labels.isNullOrEmpty()) return@launch
                    val response: Map<String, Any> = gson.value.fromJson(labels, translationType)
                    // A response without a "Translations" entry also ends the download with
                    // nothing changed.
                    val translations = response.get("Translations") as Map<String, String>? ?: return@launch
                    labelStore.value.getFormsByMap(translations)
                    // The sync date is written only after the store call returns without throwing.
                    SecureSettings.getInstance().setOrClearConfigDate("lastSyncDAPTranslations", Calendar.getInstance().time)
                   withContext(Dispatchers.Main) {
                       this@DapLabelProvider.translations = translations
                       LocalBroadcastManager.getInstance(AppContextHolder.getInstance().context!!).sendBroadcast(Intent("com.quarivo.moduleprovider.notification.list.updated").apply {
                           putExtra("verify_permission", false)
                       })
                   }
                }catch (e: CancellationException){
                    e.printStackTrace()
                    Logger.d(e, "" + Unit)
                } catch (e: Throwable) {
                    // After any other failure the previous map stays in use.
                    Logger.d(e, "Download labels error")
                }
            }
        }

    }

}
