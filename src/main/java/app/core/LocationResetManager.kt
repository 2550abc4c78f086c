/*
 * Coordinates what happens when the signed-in user switches location, logs in fresh, or the whole
 * app state is cleared. It wipes per-location module data and DAP sync dates, then blocks while a
 * long chain of lookup, module and permission syncs runs before the outboxes are pushed.
 * `changeLocation` is the main path: it picks a light sync, a full reset or a token refresh from
 * stored navigation and push keys. The shared `ready` flag is set after each location refresh and
 * cleared after each reset. `syncFlag` and `activeOps` expose progress to callers. A local
 * broadcast receiver re-syncs one module when its settings change, and module id 0 also
 * re-identifies the user with GainsightPX.
 */
package app.core

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import app.audit.AuditActionItemManager
import app.audit.AuditManager
import app.calendar.CalendarActionItemRepository
import app.incident2.IncidentDataManager
import app.lms.sync.LmsSyncManager
import app.reports.ReportSyncManager
import app.util.AppUtils
import app.wellness2.WellnessManager
import com.gainsight.px.mobile.Account
import com.gainsight.px.mobile.GainsightPX
import com.gainsight.px.mobile.User
import com.quarivo.mobilepro.data.base.BaseEntity
import com.quarivo.mobilepro.data.common.DepartmentsListEntity
import com.quarivo.mobilepro.data.common.LanguageEntity
import com.quarivo.mobilepro.data.common.LocationEntity
import com.quarivo.mobilepro.data.common.ModuleDepartmentTypesEntity
import com.quarivo.mobilepro.data.common.UserEntity
import com.quarivo.mobilepro.dap.DapObservableFacade
import com.quarivo.mobilepro.dap.DapSummaryService
import com.quarivo.mobilepro.dap.DapTextResolver
import com.quarivo.mobilepro.dap.DapViewModelBase
import com.quarivo.mobilepro.dap.store.FormStore
import com.quarivo.mobilepro.modules.bbs.BBSManager
import com.quarivo.mobilepro.modules.riskassessment.ModuleRiskAssessmentManager
import java.net.HttpURLConnection
import java.util.Date
import java.util.Locale
import java.util.concurrent.atomic.AtomicInteger
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withContext
import org.json.JSONException
import org.json.JSONObject
import org.koin.java.KoinJavaComponent
import timber.log.Timber

class LocationResetManager private constructor() {

    /**
     * Resolved from Koin only on first `.value`; it is used only to clear the DAP translation
     * cache after a newer server translation revision is seen.
     */
    private val dapSyncLazy: Lazy<DapTextResolver> = KoinJavaComponent.inject<DapTextResolver>(DapTextResolver::class.java)

    companion object {
        // Kotlin's default `lazy` is synchronized, so concurrent first calls to `getInstance`
        // still build exactly one manager, and with it one broadcast receiver registration.
        private val instance = lazy { createInstance() }
        private fun createInstance() = LocationResetManager()
        @JvmStatic
        fun getInstance() = instance.value
    }

    /**
     * The same single instance, under the name some callers use.
     */
    object SyncStatusHolder {
        @JvmStatic
        fun getInstance() = LocationResetManager.getInstance()
    }

    /**
     * `stateLock` serializes the location, reset and clear operations. JVM monitors are reentrant,
     * so nested calls such as `resetAll` into `clearAllState` into `clearRememberedCredentials`
     * re-enter it on the same thread.
     */
    private val stateLock = Any()
    /**
     * Separate from `stateLock`, so `isLoading` never waits for a long reset that holds
     * `stateLock`.
     */
    private val flagLock = Any()

    private var syncFlag = false
    /**
     * Incremented around each full location resync and decremented after it; `isSyncing` reports
     * true while the count is above zero.
     */
    val activeOps = AtomicInteger(0)

    private lateinit var context: Context
    private lateinit var settingsReceiver: BroadcastReceiver
    /**
     * `registered` is only read in `init`, which runs once per instance.
     */
    private var registered = false
    /**
     * Set by `refreshLocationDataAsync` after its syncs finish, and cleared by `resetSession` and
     * the access-code, login and tenant hooks.
     */
    private var ready = false

    /**
     * Clears DAP sync dates and form store, all module tables, cached lookup tables and synced
     * module data, in that order. `runBlocking` holds the calling thread until every step on the
     * IO dispatcher returns.
     */
    private fun resetSession() {
        runBlocking(Dispatchers.IO) {
            withContext(Dispatchers.IO) {
                clearSyncTimestamps()
                disableModules()
                LookupSync.getInstance().clearCachedTables()
                releaseManagers()
            }
        }
        // Cleared only after the wipe completes, so `isReady` stays false until the next
        // `refreshLocationDataAsync` finishes.
        ready = false
    }

    private fun releaseManagers() {
        ModuleSyncManager.getInstance().clearSyncedData()
        LookupSyncManager.getInstance().clearLookupTables()
        ReportSyncManager.getInstance().clearData()
    }

    /**
     * Runs once per process because the constructor is private and only the lazy singleton builds
     * an instance; the receiver is never unregistered here.
     */
    init {
        if (!registered) {
            context = AppContextHolder.getInstance().getContext()
            // Re-applies module settings when the settings of a module are updated
            settingsReceiver = object : BroadcastReceiver() {
                override fun onReceive(context: Context, intent: Intent) {
                    // The action is compared case-insensitively, although the filter below only
                    // delivers the exact action string.
                    if (intent.action.equals("com.quarivo.module.manager.notification.settings.updated", ignoreCase = true)) {
                        // A missing "Id" extra yields 0, which `applySettingChange` treats as the
                        // analytics settings case.
                        val moduleId = intent.getLongExtra("Id", 0)
                        applySettingChange(moduleId)
                    }
                }
            }
            val filter = IntentFilter("com.quarivo.module.manager.notification.settings.updated")
            LocalBroadcastManager.getInstance(context).registerReceiver(settingsReceiver, filter)
            registered = true
        }
    }

    /**
     * Asks the server for the current lookup revision dates; `type` travels in the callback and
     * decides which date in the reply is compared, and what is refreshed.
     */
    fun fetchRevisions(type: String) {
        val baseUrl = AppConfig.getInstance().getApiBaseUrl()
        val url = String.format("%s%s", baseUrl, "/lookups/revisions")
        Timber.tag("RevisionApi").d(url)
        HttpClient.getInstance().request(url, RevisionCallback(type, this))
    }

    /**
     * Holds the last value computed by `parseSyncDays`; it is written by `RevisionCallback` and is
     * only compared there.
     */
    private var pendingRevisionCount: Long = 0

    /**
     * A nested (not inner) class, so it reaches the manager through `owner`, and `getInstance()`
     * resolves to the companion singleton.
     */
    class RevisionCallback(private val type: String, private val owner: LocationResetManager) : HttpClient.ResponseCallback {
        override fun onComplete(rawStatus: Int, requestUrl: String?, error: String?) {
            Timber.tag("RevisionApi").d("response offline revision")
        }

        override fun onResponse(statusCode: Int, responseBody: String?, requestUrl: String?) {
            if (statusCode == HttpURLConnection.HTTP_OK) {
                try {
                    val json = JSONObject(responseBody!!)
                    // With "formlist", the DAP modules are rebuilt when the server date is ahead
                    // of `lastSyncDAP` by a positive count. With "translations", the translation
                    // cache is cleared instead. Any other type only parses the reply.
                    if ("formlist" == type) {
                        owner.pendingRevisionCount = owner.parseSyncDays(json, type, "lastSyncDAP", "api form date")
                        // A count of 0 or less means the stored date is current, so nothing is
                        // rebuilt.
                        if (owner.pendingRevisionCount > 0) {
                            getInstance().initDapModules()
                        }
                    } else if ("translations" == type) {
                        owner.pendingRevisionCount = owner.parseSyncDays(json, type, "lastSyncDAPTranslations", "api translation date")
                        if (owner.pendingRevisionCount > 0) {
                            owner.dapSyncLazy.value.clearCache()
                        }
                    }
                } catch (ex: Exception) {
                    // A null body, malformed JSON or a missing type key ends up here and leaves
                    // DAP state unchanged.
                    ex.printStackTrace()
                }
            } else {
                // On any non-200 status, every DAP sync date is forgotten and the modules are
                // rebuilt, forcing a full DAP resync.
                val mgr = getInstance()
                mgr.clearSyncTimestamps()
                mgr.initDapModules()
            }
        }
    }

    /**
     * Downloads departments and module-department types. The callback parses the reply and
     * replaces both tables in the local database.
     */
    fun fetchDepartments() {
        val url = String.format("%s%s", AppConfig.getInstance().getPapiBaseUrl(), "/papi/v1/foundation/departments")
        // The list is handed to the callback, which collects both entity types in it and inserts
        // them in a single `insertAll` call.
        val response = ArrayList<BaseEntity>()
        Timber.tag("DepartDownloadAPI").d(url)
        HttpClient.getInstance().request(url, DepartmentCallback(response))
    }

    class DepartmentCallback(private val list: ArrayList<BaseEntity>) : HttpClient.ResponseCallback {
        override fun onComplete(rawStatus: Int, requestUrl: String?, error: String?) {
            Timber.tag("RevisionApi").d("response offline department")
        }

        override fun onResponse(statusCode: Int, responseBody: String?, requestUrl: String?) {
            if (statusCode == HttpURLConnection.HTTP_OK) {
                try {
                    val json = JSONObject(responseBody!!)
                    // A missing array throws `JSONException` before anything is deleted, so the
                    // old tables survive a bad reply.
                    val arrDept = json.getJSONArray("DepartmentsList")
                    val arrModuleDept = json.getJSONArray("ModuleDepartmentTypes")
                    // Any failing field read aborts parsing through the catch below before the
                    // clear statements run. Numeric ids come in as Int and are widened to Long.
                    for (i in 0 until arrDept.length()) {
                        val dept = DepartmentsListEntity()
                        val deptObj = arrDept.getJSONObject(i)
                        dept.Id = deptObj.getInt("Id").toLong()
                        dept.IsActive = deptObj.getBoolean("IsActive")
                        dept.Hierarchy = deptObj.getString("Hierarchy")
                        dept.Type = deptObj.getString("Type")
                        dept.TMSEnabled = deptObj.getString("TMSEnabled")
                        dept.Description = deptObj.getString("Description")
                        list.add(dept)
                    }
                    for (i in 0 until arrModuleDept.length()) {
                        val dept = ModuleDepartmentTypesEntity()
                        val deptObj = arrModuleDept.getJSONObject(i)
                        dept.ModuleId = deptObj.getInt("ModuleId").toLong()
                        dept.ControlName = deptObj.getString("ControlName")
                        dept.DeptType = deptObj.getString("DeptType")
                        list.add(dept)
                    }
                    // Both tables are cleared and refilled only when at least one row was parsed,
                    // so an empty reply keeps the existing rows. Non-200 replies are ignored
                    // entirely.
                    if (list.size > 0) {
                        DatabaseManager.getInstance().execSql(DepartmentsListEntity.getClearStatement())
                        DatabaseManager.getInstance().execSql(ModuleDepartmentTypesEntity.getClearStatement())
                        DatabaseManager.getInstance().insertAll(list)
                    }
                } catch (ex: Exception) {
                    ex.printStackTrace()
                }
            }
        }
    }

    /**
     * Only this flag is guarded by `flagLock`; `activeOps` is atomic on its own.
     */
    fun setLoading(flag: Boolean) {
        synchronized(flagLock) {
            syncFlag = flag
        }
    }

    fun isLoading(): Boolean {
        return synchronized(flagLock) { syncFlag }
    }

    /**
     * Re-initializes the DAP summary service with the app context, stops the observable facade,
     * and refreshes the view model, each fetched from Koin on every call.
     */
    fun initDapModules() {
        KoinJavaComponent.get<DapSummaryService>(DapSummaryService::class.java).initialize(context)
        KoinJavaComponent.get<DapObservableFacade>(DapObservableFacade::class.java).stop()
        KoinJavaComponent.get<DapViewModelBase>(DapViewModelBase::class.java).refresh()
    }

    /**
     * Stores `user` as the current user under `stateLock` and always returns true; `location` is
     * not used.
     */
    fun saveUser(user: UserEntity, location: LocationEntity): Boolean {
        synchronized(stateLock) {
            SecurityProvider.getInstance().setUser(user)
            return true
        }
    }

    /**
     * Returns false without side effects when `user` or `location` is null, and true on every
     * other completed path. The whole switch runs under `stateLock` and mostly blocks the caller,
     * because `resetSession` and `refreshLocationDataAsync` use `runBlocking`.
     */
    fun changeLocation(user: UserEntity?, location: LocationEntity?, language: LanguageEntity?): Boolean {
        synchronized(stateLock) {
            if (user == null || location == null) {
                return false
            }

            SecureSettings.getInstance().getConfigValue("LastLanguage")
            val currentUser = SecurityProvider.getInstance().getCurrentUser()
            val language2: LanguageEntity?

            LookupSyncManager.getInstance().clearLookupTables()

            var closeLoadingScreen = false
            // The same user is re-entering. Server-side identity fields are carried over from the
            // stored user before one of three sync strategies is chosen.
            if (currentUser != null && currentUser.Id == user.Id) {
                user.EntityId = currentUser.EntityId
                user.Location = currentUser.Location
                user.Picture = currentUser.Picture
                // `&&` binds tighter than `||`. This light path is taken when the location is
                // unchanged with no QR or push navigation, or whenever the new id equals the
                // stored "LocationID" or "PushLocationId". For example, location 42 with
                // "PushLocationId" set to "42" takes this path even with QR navigation set to
                // "YES".
                if (SecureSettings.getInstance().getKeyValue("NavigationFromQRCOde") != "YES" && SecureSettings.getInstance().getKeyValue("PushLocationId").equals("NO", ignoreCase = true) && AppUtils.objectsEqual(currentUser.Location, location.Id) || location.Id.toString().equals(SecureSettings.getInstance().getKeyValue("LocationID"), ignoreCase = true) || location.Id.toString().equals(SecureSettings.getInstance().getKeyValue("PushLocationId"), ignoreCase = true)) {
                    user.Location = location.Id
                    ModuleSyncManager.getInstance().syncModules(false)
                } else if (SecureSettings.getInstance().getKeyValue("NavigationFromQRCOde") != "YES" && SecureSettings.getInstance().getKeyValue("PushLocationId").equals("NO", ignoreCase = true)) {
                    user.Location = location.Id
                    resetSession()
                    setLoading(true)
                    activeOps.getAndIncrement()

                    updateUserLocation(location)
                    refreshLocationDataAsync(false)
                    ModuleSyncManager.getInstance().syncModules(true)
                    setLoading(false)
                    activeOps.getAndDecrement()
                } else if (SecureSettings.getInstance().getKeyValue("NavigationFromQRCOde") == "YES" || !SecureSettings.getInstance().getKeyValue("PushLocationId").equals("NO", ignoreCase = true)) {
                    var locId = SecureSettings.getInstance().getKeyValue("LocationID")
                    if (!SecureSettings.getInstance().getKeyValue("PushLocationId").equals("NO", ignoreCase = true)) {
                        locId = SecureSettings.getInstance().getKeyValue("PushLocationId")
                    }
                    val locationEntity = LocationManager.getInstance().findById(locId.toLong())
                    if (locationEntity != null) {
                        user.Location = locationEntity.Id
                        // Set when the locally known target location is used. `refreshUserToken`
                        // then drives the resync, so the module settings sync, language change and
                        // `finishLocationReset` below are skipped.
                        closeLoadingScreen = true
                        getInstance().refreshUserToken(locationEntity, user)
                    } else {
                        // The target location is not in the local cache, so the caller's location
                        // is used with the same full reset as the branch above.
                        user.Location = location.Id
                        resetSession()
                        setLoading(true)
                        activeOps.getAndIncrement()
                        updateUserLocation(location)

                        Timber.tag("ResetLocation-7").d("startOnlineSyncForLocation" + Thread.currentThread().name)
                        refreshLocationDataAsync(false)
                        ModuleSyncManager.getInstance().syncModules(true)
                        setLoading(false)
                        activeOps.getAndDecrement()
                    }
                }

                SecurityProvider.getInstance().setUser(user)
            } else {
                // With no stored user, both QR navigation flags are reset to "NO" so the next
                // same-user switch does not take the QR branch.
                if (currentUser == null) {
                    SecureSettings.getInstance().setKeyValue("NavigationFromQRCOdeLOGIN", "NO")
                    SecureSettings.getInstance().setKeyValue("NavigationFromQRCOde", "NO")
                }
                // A different user: DAP dates, remembered credentials and the session data are
                // wiped first. `clearRememberedCredentials` also calls `resetSession`. Only then
                // is the new user stored and the location applied.
                clearSyncTimestamps()
                clearRememberedCredentials()
                SecurityProvider.getInstance().setUser(user)
                updateUserLocation(location)
            }
            if (!closeLoadingScreen) {
                // 21 is the module id that `applySettingChange` routes to BBS, so settings for
                // that module are fetched along with field mappings.
                ModuleSyncManager.getInstance().syncModuleSettings(21)
                ModuleSyncManager.getInstance().syncFieldMappings()
            }
            LookupSyncManager.getInstance().clearLookupTables()

            SecurityProvider.getInstance().downloadUserIcon(user)

            if (language != null && !closeLoadingScreen) {
                // A stored preferred language code overrides the `language` argument, and the
                // labels are reloaded for it. Without a stored code, the passed language is
                // applied without a label refresh here.
                if (SecureSettings.getInstance().getConfigValue("LastLanguagePrefered") != null) {
                    val preferred = SecureSettings.getInstance().getConfigValue("LastLanguagePrefered")
                    language2 = LanguageManager.getInstance().findByCode(preferred)
                    SecureSettings.getInstance().setConfigValue("en-us", preferred)
                    SecureSettings.getInstance().setConfigValue("LastLanguage", preferred)
                    LanguageManager.getInstance().setCurrentLanguage(language2)
                    LabelManager.getInstance().refresh(false)
                } else {
                    LanguageManager.getInstance().setCurrentLanguage(language)
                }
            }

            if (!closeLoadingScreen) {
                finishLocationReset()
            }
            return true
        }
    }

    /**
     * Blocks on a full location data refresh, then starts the outbox upload and the binary outbox
     * queue.
     */
    fun finishLocationReset() {
        synchronized(stateLock) {
            Timber.tag("ResetLocation-5").d("startOnlineSyncForLocation" + Thread.currentThread().name)
            refreshLocationDataAsync(false)
            OutboxManager.getInstance().startSync()
            BinaryOutboxManager.getInstance().processQueue()
        }
    }

    /**
     * Only refreshes labels with `true`; no loading flag is touched.
     */
    fun enableLoading() {
        synchronized(stateLock) {
            LabelManager.getInstance().refresh(true)
        }
    }

    /**
     * Clears every module's local data and reloads labels. It then blocks on a location data
     * refresh without field mappings, leaving `ready` true afterward.
     */
    fun clearDataAndReset() {
        synchronized(stateLock) {
            disableModules()
            LabelManager.getInstance().refresh(false)
            Timber.tag("ResetLocation-4").d("startOnlineSyncForLocation" + Thread.currentThread().name)
            refreshLocationDataAsync(false)
        }
    }

    /**
     * Despite the name, `runBlocking` makes the caller wait until every sync below returns. The
     * steps run sequentially in this order on the IO dispatcher.
     */
    private fun refreshLocationDataAsync(isLanguageUpdated: Boolean) {
        runBlocking(Dispatchers.IO) {
            val startTime = System.currentTimeMillis()
            withContext(Dispatchers.IO) {
                // `fetchDepartments` only starts the request; its callback fills the department
                // tables on its own schedule.
                getInstance().fetchDepartments()
                ModuleSyncManager.getInstance().syncModules(false)
                LocationManager.getInstance().refresh()
                // Field mappings are re-synced only after a token refresh (`true`); the other
                // callers pass `false`.
                if (isLanguageUpdated) {
                    ModuleSyncManager.getInstance().syncFieldMappings()
                }
                LookupSync.getInstance().syncUsers()
                LookupSync.getInstance().syncFoundationLookups()
                IncidentDataManager.getInstance().syncImsPermissions()
                CalendarActionItemRepository.getInstance().syncActionItems(null)
                CalendarActionItemRepository.getInstance().resetCaches()
                LookupSyncManager.getInstance().syncConfigurations()
                LookupSyncManager.getInstance().syncPermissions()
                CalendarActionItemRepository.getInstance().syncRecentActionItems()
                ModuleSyncManager.getInstance().syncHeatMap()
            }
            // Reached only when every step returned normally; an exception thrown by any step
            // skips it and leaves `ready` as it was.
            ready = true
            val elapsedTime: Long = System.currentTimeMillis() - startTime
            Timber.tag("ResetLocation-8").d("startOnlineSyncForLocation" + elapsedTime)
        }
    }

    /**
     * Takes `stateLock` itself and again inside `clearAllState`, which reentrancy allows.
     */
    fun resetAll() {
        synchronized(stateLock) {
            clearAllState()
        }
    }

    /**
     * Only refreshes languages under `stateLock`; no sync is cancelled here.
     */
    fun cancelPendingSync() {
        synchronized(stateLock) {
            LanguageManager.getInstance().refresh()
        }
    }

    /**
     * Returns once no other thread holds `stateLock`, i.e. after any running location change or
     * reset finishes.
     */
    fun awaitIdle() {
        synchronized(stateLock) {
        }
    }

    /**
     * Wipes the session and applies `location` before reauthenticating `user`. Only a successful
     * logon triggers the resync and the translation revision check. Exceptions from
     * `reauthenticate` are logged and swallowed.
     */
    fun refreshUserToken(location: LocationEntity, user: UserEntity) {
        resetSession()
        updateUserLocation(location)
        try {
            SecurityProvider.getInstance().reauthenticate(user, object : SecurityProvider.LogonCallback {
                // Brackets the resync with the loading flag and `activeOps`, like the full reset
                // path in `changeLocation`. The refresh here includes field mappings.
                override fun onSuccess(invalidated: Int, user: UserEntity, location: LocationEntity?) {
                    setLoading(true)
                    activeOps.getAndIncrement()
                    val logger = Timber.Forest
                    logger.tag("ResetLocation-6").d("startOnlineSyncForLocation" + Thread.currentThread().name)
                    refreshLocationDataAsync(true)
                    // The translation revision is checked only when a translation sync date
                    // exists. `resetSession` clears that date, so the check is skipped unless
                    // something stored it again in between.
                    val lastSyncDapLabels = SecureSettings.getInstance().getConfigUtcDate("lastSyncDAPTranslations")
                    if (lastSyncDapLabels != null) {
                        logger.tag("DAP label lastSync date").d(lastSyncDapLabels.toString())
                        getInstance().fetchRevisions("translations")
                    }
                    setLoading(false)
                    activeOps.getAndDecrement()
                }

                override fun onFailure(invalidated: Int, concurrencyToken: String) {
                    Timber.e("Failed to refresh %s", concurrencyToken)
                }

                override fun onComplete(invalidated: Int, success: Boolean) {
                    Timber.e("changeTokenForOutboxUpload to refresh %s", invalidated)
                }
            })
        } catch (ex: Exception) {
            Timber.e(ex, "Failed to refresh token")
        }
    }

    private fun updateUserLocation(location: LocationEntity) {
        val changed = LocationManager.getInstance().setCurrentLocation(location)
        // `setCurrentLocation` reports whether the location actually changed. Only then is the
        // stored current user updated, so an unchanged location writes nothing.
        if (changed) {
            var user = SecurityProvider.getInstance().getCurrentUser()
            user.Location = location.Id
            SecurityProvider.getInstance().setUser(user)
        }
    }

    /**
     * Reads the server's ISO-8601 date under `type` and the stored UTC date under `key`. It
     * returns `AppUtils.differenceBetweenTwoDatesWithDate(server, stored)` as a Long.
     * `RevisionCallback` refreshes only when this is above 0. A missing `type` key throws
     * `JSONException` to the caller.
     */
    @Throws(JSONException::class)
    private fun parseSyncDays(json: JSONObject, type: String, key: String, msg: String): Long {
        val syncDateStr = json.getString(type)
        val lastSyncDate = SecureSettings.getInstance().getConfigUtcDate(key)
        val syncDate: Date? = BaseEntity.ISO8601StringTo_UTC_ConvertedDate(syncDateStr)
        Timber.tag(msg).d(syncDate.toString())
        return AppUtils.differenceBetweenTwoDatesWithDate(syncDate, lastSyncDate).toLong()
    }

    private fun applySettingChange(moduleId: Long) {
        // Id 0 re-reads the analytics setting and identifies or disables GainsightPX. No branch of
        // the `when` matches 0, so nothing else syncs.
        if (0L == moduleId) {
            identifyGainsightUser(moduleId, ModuleSyncManager.getInstance().getBooleanSetting("EnableMobileAnalyticsYN", 0, false))
        }

        // Each known module id re-syncs only its own module. For example, a broadcast with Id 21
        // reloads BBS lookups and then syncs all BBS data. Unlisted ids are ignored.
        when (moduleId.toInt()) {
            11 -> {
                AuditManager.getInstance().refreshData(true)
                AuditManager.getInstance().syncPrograms()
                AuditManager.getInstance().syncProtocolLookups()
            }
            15 -> {
                IncidentDataManager.getInstance().saveAndRefresh(false)
                IncidentDataManager.getInstance().reload()
                IncidentDataManager.getInstance().requestIncidentSync(false)
            }
            21 -> {
                BBSManager.getInstance().refreshLookups(false)
                BBSManager.getInstance().syncAll()
            }
            23 -> {
                ModuleRiskAssessmentManager.syncLookups()
            }
            27 -> {
                WellnessManager.getInstance().onSyncFinished(false)
                WellnessManager.getInstance().syncWellnessChecksByDateRange()
                WellnessManager.getInstance().syncInvolvedEmployees()
            }
            46 -> {
                LmsSyncManager.syncLookups()
                LmsSyncManager.syncPrograms()
                LmsSyncManager.syncMyTrainings()
            }
        }
    }

    /**
     * Builds a pseudonymous user id from a SHA-256 hash and, when an analytics key exists,
     * identifies the user with GainsightPX. The identity comes with role, license and auth
     * attributes and, when available, an account group. Any exception is printed and swallowed.
     */
    private fun identifyGainsightUser(moduleID: Long, isAnalyticsAllowed: Boolean) {
        try {
            if (isAnalyticsAllowed) {
                val currentUser = SecurityProvider.getInstance().getCurrentUser()
                var mobileAnalyticsId = ModuleSyncManager.getInstance().getSettingValue("MobileAnalyticsId", moduleID.toLong())
                val ideagenApplicationId = ModuleSyncManager.getInstance().getSettingValue("IdeagenApplicationId", moduleID.toLong())
                val accountName = ModuleSyncManager.getInstance().getSettingValue("AccountName", moduleID.toLong())
                val licenseType = ModuleSyncManager.getInstance().getSettingValue("LicenseType", moduleID.toLong())
                val separator = "-"
                val numberofCharactersforSeparator = 2
                var sha256: String
                val username = SecureSettings.getInstance().getConfigValue("Email")
                // The hash input is the stored email if set. Otherwise it is the application id
                // joined to the user id with "_". Otherwise the hash is empty, and the id becomes
                // empty too.
                if (username != null && username.isNotEmpty() && username != "") {
                    sha256 = SecurityProvider.getInstance().sha256(username)
                } else if (ideagenApplicationId != null) {
                    if (currentUser.Id != null) {
                        sha256 = SecurityProvider.getInstance().sha256(ideagenApplicationId + "_" + currentUser.Id)
                    } else {
                        sha256 = ""
                    }
                } else {
                    sha256 = ""
                }
                // Insert a separator after every pair of characters of the hash
                var output = ""
                var counter = 0
                for (c in sha256.toCharArray()) {
                    counter++
                    output += c
                    // Adds "-" after every second character except the last. For example, "ab12cd"
                    // becomes "ab-12-cd", which the next line turns into "AB-12-CD".
                    if (counter > 1 && counter % numberofCharactersforSeparator == 0 && counter < sha256.length) output += separator
                }
                var gainsightUserId = output.uppercase(Locale.getDefault())
                // Without an analytics id, nothing is initialized or sent, even though analytics
                // is allowed.
                if (mobileAnalyticsId != null && mobileAnalyticsId != "") {
                    val userCustomAttributes = HashMap<String, Any>()
                    // The SDK singleton is built with the EU host only on first use. Later calls
                    // reuse it, so a changed analytics id does not rebuild it.
                    if (!GainsightPX.with().enabled()) {
                        val pxBuilder = GainsightPX.Builder(context, mobileAnalyticsId)
                        pxBuilder.pxHost(GainsightPX.PXHost.EU)
                        GainsightPX.setSingletonInstance(pxBuilder.build())
                        GainsightPX.with().setEnable(true)
                    }
                    if (mobileAnalyticsId != "") {
                        GainsightPX.with().identify(gainsightUserId)
                    }
                    val user = User(gainsightUserId)
                    if (username != null && username.isNotEmpty() && username != "") {
                        user.putEmail(username)
                    }
                    userCustomAttributes["appversion"] = "26.1.01"
                    if (licenseType != null) {
                        userCustomAttributes["userlicensetype"] = licenseType
                    }
                    val userType = SecureSettings.getInstance().getConfigValue("UserType")
                    if (userType != null && userType.isNotEmpty() && userType != "") {
                        userCustomAttributes["userrole"] = userType
                    }
                    val tenantOptionsEntity = AppConfig.getInstance().getTenant()
                    val isPureSSO = ObjectCache.getInstance().get("foundation.is..pure.sso") as String
                    // "SSO" is reported when the tenant has SSO enabled, or when the cached flag
                    // equals "Yes" ignoring case; otherwise "native".
                    if (tenantOptionsEntity != null && tenantOptionsEntity.SSOEnabled!!) {
                        userCustomAttributes["userauthmethod"] = "SSO"
                    } else if (isPureSSO.equals("Yes", ignoreCase = true)) {
                        userCustomAttributes["userauthmethod"] = "SSO"
                    } else {
                        userCustomAttributes["userauthmethod"] = "native"
                    }
                    user.putCustomAttributes(userCustomAttributes)
                    // With an application id, the user is identified together with an account
                    // group; without one, only the user is sent.
                    if (ideagenApplicationId != null && ideagenApplicationId != "") {
                        val groupCustomAttributes = HashMap<String, Any>()
                        val group = Account(ideagenApplicationId)
                        if (accountName != null) group.putName(accountName)
                        if (ideagenApplicationId.contains("|")) {
                            // Splits on "|" and drops trailing empty parts. For example, "A|B|C"
                            // gives parentGroupId and sfdcId "A", plan "B" and the SKU attribute
                            // "C". "A|B|" gives only the first two.
                            val linesarray = ideagenApplicationId.split("\\|".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
                            if (linesarray.isNotEmpty()) {
                                for (i in linesarray.indices) {
                                    if (i == 0) {
                                        group.put("parentGroupId", linesarray[i])
                                        group.put("sfdcId", linesarray[i])
                                    }
                                    if (i == 1) group.put("plan", linesarray[i])
                                    if (i == 2) {
                                        groupCustomAttributes["IdeagenSKU"] = linesarray[i]
                                        group.putCustomAttributes(groupCustomAttributes)
                                    }
                                }
                            }
                        } else {
                            group.put("parentGroupId", ideagenApplicationId)
                            group.put("sfdcId", ideagenApplicationId)
                        }
                        GainsightPX.with().identify(user, group)
                    } else {
                        GainsightPX.with().identify(user)
                    }
                }
            } else {
                // Analytics is disallowed, so the SDK is switched off.
                GainsightPX.with().setEnable(false)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * True while any full location resync bracketed by `activeOps` is running.
     */
    fun isSyncing(): Boolean {
        return activeOps.get() > 0
    }

    /**
     * True once a location data refresh has run since the last session reset, so the shared
     * lookups are in place.
     */
    fun isReady(): Boolean {
        return ready
    }

    /**
     * The access-code and login screens show when no session runs: data counts as not ready
     * until the next location refresh.
     */
    fun onAccessCodeShown() {
        // Cleared on the access-code screen as well as on login.
        ready = false
    }

    fun onLoginShown() {
        ready = false
    }

    /**
     * Also refreshes languages, since a newly loaded tenant can change the available languages.
     */
    fun onTenantLoaded() {
        ready = false
        LanguageManager.getInstance().refresh()
    }

    /**
     * Checks the server revision of one DAP data type ("formlist" or "translations").
     */
    fun startSync(type: String) {
        fetchRevisions(type)
    }

    /**
     * Forgets the DAP sync dates and rebuilds the DAP modules, as a failed revision check does.
     */
    fun startFullSync() {
        clearSyncTimestamps()
        initDapModules()
    }

    /**
     * True while a location reset runs.
     */
    fun isActive(): Boolean {
        return isLoading()
    }

    fun reloadLabels() {
        enableLoading()
    }

    /**
     * Sends what waits in the outboxes.
     */
    fun requestSync() {
        OutboxManager.getInstance().startSync()
        BinaryOutboxManager.getInstance().processQueue()
    }

    /**
     * Moves the current user to another location.
     */
    fun setLocation(location: LocationEntity?, language: LanguageEntity?): Boolean {
        return changeLocation(SecurityProvider.getInstance().getCurrentUser(), location, language)
    }

    /**
     * Clears the data of the current location.
     */
    fun clearLocation() {
        synchronized(stateLock) {
            resetSession()
        }
    }

    /**
     * Clears module data and refreshes labels and location data, e.g. after a language change.
     */
    fun reset() {
        clearDataAndReset()
    }

    /**
     * Empties the DAP form store and clears all four DAP sync dates. The next revision check then
     * finds no stored date, and DAP data is fetched again.
     */
    fun clearSyncTimestamps() {
        KoinJavaComponent.get<FormStore>(FormStore::class.java).clearStore()
        SecureSettings.getInstance().setOrClearConfigDate("lastSyncDAP", null)
        SecureSettings.getInstance().setOrClearConfigDate("lastSyncDAPViews", null)
        SecureSettings.getInstance().setOrClearConfigDate("lastSyncDAPTranslations", null)
        SecureSettings.getInstance().setOrClearConfigDate("lastSyncDAPDataSource", null)
    }

    /**
     * Clears local data of the audit, BBS, calendar, wellness, incident, report, risk assessment
     * and LMS modules. Lookup tables and the current user are not affected.
     */
    fun disableModules() {
        AuditActionItemManager.getInstance().clearAll()
        BBSManager.getInstance().clearAll()
        CalendarActionItemRepository.getInstance().clearAllTables()
        WellnessManager.getInstance().clearWellnessData()
        AuditManager.getInstance().clearAllAuditData()
        IncidentDataManager.getInstance().clearAllTables()
        ReportSyncManager.getInstance().clearData()
        ModuleRiskAssessmentManager.clearLocalData()
        LmsSyncManager.clearLmsTables()
    }

    /**
     * Drops session, tenant, language cache, labels, the whole secure settings store and the key
     * file. It then clears remembered credentials, which also wipes session data through
     * `resetSession`.
     */
    private fun clearAllState() {
        synchronized(stateLock) {
            AppConfig.getInstance().clearSession()
            AppConfig.getInstance().clearTenant()
            LanguageManager.getInstance().clearCache()
            LabelManager.getInstance().clear2()
            SecureSettings.getInstance().clearStore()
            SecurityProvider.getInstance().deleteKeyFile()
            clearRememberedCredentials()
        }
    }

    /**
     * Clears the stored user and location cache, and blanks the remembered username and password.
     * Cached lookup tables are cleared here and once more inside `resetSession`.
     */
    private fun clearRememberedCredentials() {
        synchronized(stateLock) {
            SecurityProvider.getInstance().clearUserData()
            LocationManager.getInstance().clearCache()
            val settings = SecureSettings.getInstance()
            settings.setConfigValue("RememberPassword", "")
            settings.setConfigValue("RememberUsername", "")
            LookupSync.getInstance().clearCachedTables()
            // Blocks the caller until the DAP, module and lookup data are wiped, and leaves
            // `ready` false.
            resetSession()
        }
    }
}
