/*
 * Supplies session coordinates through a suspending call, using a GPS preference read once when
 * the provider is built. refreshSession bridges a coroutine launched on the main dispatcher to the
 * caller through a continuation. Both branches resume with (0.0, 0.0).
 */
package com.quarivo.mobilepro.dap

import android.content.Context
import android.content.SharedPreferences
import com.quarivo.mobilepro.dap.LocationResult.Coordinates
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject
import scope.CoroutineScopeOwner

class LocationProvider : DapSessionApi, KoinComponent, CoroutineScopeOwner {

    private val context: Context by inject()
    private val prefName = "locPref"
    private val gpsKey = "useGPS"
    private var prefs: SharedPreferences
    private var useGps: Boolean = true

    /**
     * Preferences are read only here, so later changes to the stored flag are not seen by this
     * instance.
     */
    init {
        prefs = context.getSharedPreferences(prefName, Context.MODE_PRIVATE)
        // A missing key defaults to true, so GPS stays on unless false was stored.
        useGps = prefs.getBoolean(gpsKey, true)
    }

    override suspend fun refreshSession(): Coordinates {
        return suspendCoroutine { cont ->
            launch(Dispatchers.Main) {
                // Returning from the launch right after resuming keeps the continuation from being
                // resumed a second time below.
                if (!useGps) run { cont.resume(Coordinates(0.0, 0.0)); return@launch }

                cont.resume(Coordinates(0.0, 0.0))
            }
        }
    }
}
