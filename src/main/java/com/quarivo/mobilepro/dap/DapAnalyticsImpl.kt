/*
 * Records analytics events locally and uploads them to the server in batches. logEvent runs on an
 * IO coroutine and gathers GPS coordinates, location, tenant, user and device identity. It builds
 * a JSON object string from them and inserts it as a DapLoggerEvent. flush reads the recent
 * events, sends them as one JSON array in a POST to the /stats endpoint, and deletes those records
 * only if the upload succeeds.
 */
package com.quarivo.mobilepro.dap

import android.content.Context
import android.os.Build
import androidx.room.withTransaction
import api.ApiService
import api.Result
import com.quarivo.mobilepro.dap.store.DapDatabase
import com.quarivo.mobilepro.dap.store.entities.DapLoggerEvent
import com.quarivo.mobilepro.data.common.LocationEntity
import app.form.EventLogDao
import java.text.SimpleDateFormat
import java.util.Date
import java.util.UUID
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import logging.Logger
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject
import scope.CoroutineScopeOwner
import app.core.AppConfig
import app.core.LocationManager
import app.core.SecurityProvider
import app.util.AppUtils

class DapAnalyticsImpl : DapAnalytics, CoroutineScopeOwner, KoinComponent {

    private val eventStore: EventLogDao by inject()
    private val locationService: DapSessionApi by inject()
    private val context: Context by inject()
    private val formatter: SimpleDateFormat by inject()
    private val apiClient: ApiService by inject()
    private val database: DapDatabase by inject()

    /**
     * Only flush uses this lock, and only through tryLock, so a flush that starts while another is
     * running is skipped rather than queued.
     */
    private val mutex = Mutex()

    // Flushes the queued DAP events to the remote stats endpoint and clears successfully sent records.
    override fun flush() {
        launch(Dispatchers.IO) {
            if (mutex.tryLock()) {
                try {
                    val groupedItems = eventStore.getRecentEvents()
                    if (groupedItems.isNotEmpty()) {
                        // Each stored event is already a JSON object string, so two events join
                        // into "[{...},{...}]", a valid JSON array.
                        val body = groupedItems.joinToString(",", "[", "]") {
                            it.event

                        }
                        Logger.debug("StatsRqBody: $body")
                        val response = apiClient.requestWithResult(
                            "${AppConfig.getInstance().getBaseUrl()}/stats",
                            "POST",
                            body,
                            null
                        )
                        // On any other result the records stay stored and are picked up by a later
                        // flush.
                        if (response is Result.SuccessResult) {
                            Logger.info("Upload log records success: %s", response.text)
                            // Only the items that were sent are deleted, so events inserted after
                            // getRecentEvents survive. The transaction applies all the deletes
                            // together.
                            database.withTransaction {
                                groupedItems.forEach { item ->
                                    eventStore.delete(item)
                                }
                            }
                        }
                    }
                } finally {
                    // Releasing the lock in finally keeps a failed read, upload or delete from
                    // blocking every later flush.
                    mutex.unlock()
                }
            }
        }
    }

    // Builds the DAP payload for the supplied event and stores it for later upload.
    override fun logEvent(eventType: DapAction, formUid: String, recordUid: String) {
        launch(Dispatchers.IO) {
            val gpsLoc = locationService.refreshSession()
            // Both coordinates stay 0.0 when the session refresh doesn't return
            // LocationResult.Success.
            var latitude = 0.0
            var longitude = 0.0

            if (gpsLoc is LocationResult.Success) {
                // y maps to latitude and x to longitude, and CreatedPoint lists longitude first.
                latitude = gpsLoc.y
                longitude = gpsLoc.x
            }

            val lastLocation: LocationEntity? = LocationManager.getInstance().getCurrentLocation()

            // Missing location, tenant or user each fall back to an ID of 0.
            val locationId = lastLocation?.Id ?: 0

            val tenantId = AppConfig.getInstance().getCurrentTenant()?.Id ?: 0
            val site = SecurityProvider.getInstance().getCurrentUser()?.Id ?: 0
            val uid = UUID.randomUUID()
            val createDate = Date()

            val androidId = AppUtils.getDeviceId(context)!!
            // A name-based UUID of the device ID, so every event from the same device carries the
            // same DeviceId.
            val deviceUid = UUID.nameUUIDFromBytes(androidId.toByteArray())

            val value = """
                { "Uid": "$uid",
                  "CreatedDate": "${synchronized(formatter) { formatter.format(createDate) }}",
                  "EventId": ${eventType.code},
                  "FormUid": "$formUid",
                  "DocumentUid": "$recordUid",
                  "Platform": "Android",
                  "PlatformVersion": "${Build.VERSION.RELEASE}",
                  "DeviceType": "${Build.MODEL}",
                  "DeviceId": "$deviceUid",
                  "TenantId": $tenantId,
                  "UserId": $site,
                  "LocationId": $locationId,
                  "CreatedPoint": [$longitude,$latitude]
                }
            """.trimIndent()

            // The record reuses the payload's Uid and creation time alongside the JSON text.
            val record = DapLoggerEvent(uid.toString(), createDate, value)
            eventStore.insert(record)

            Logger.debug("DocumentUid: $value")
        }


    }
}
