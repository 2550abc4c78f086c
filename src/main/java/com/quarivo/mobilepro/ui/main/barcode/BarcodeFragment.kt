/*
 * Scans a barcode with the camera and turns it into navigation: it either hands the raw value back
 * to the screen that opened the scanner, or, for the app's own codes, opens a form, a record or
 * another screen. A loop started in onStart polls the graphic overlay once a second. On the first
 * barcode it stops the preview and branches on MainActivity.scannerActive, then on whether the
 * text parses as a JSON code with form, record and location ids or as a URI with a screenname
 * parameter. Form and record lookups go through checkFormExistsAndLaunch and
 * checkRecordPermission, which download missing data and pick up again from local broadcasts
 * registered in onResume and removed in onPause. Results reach the document list through companion
 * flags and ids, which outlive this fragment.
 */
package com.quarivo.mobilepro.ui.main.barcode

import android.Manifest
import android.app.AlertDialog
import android.app.Dialog
import android.content.BroadcastReceiver
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.hardware.Camera
import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.view.GestureDetector
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.MotionEvent
import android.view.ScaleGestureDetector
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.SearchView
import androidx.core.app.ActivityCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentTransaction
import app.audit.AuditManager
import com.google.android.material.snackbar.Snackbar
import com.quarivo.mobilepro.PmapApplication
import com.quarivo.mobilepro.R
import com.quarivo.mobilepro.dap.DapSummaryService
import com.quarivo.mobilepro.dap.DapTextResolver
import com.quarivo.mobilepro.dap.store.DapDatabase
import com.quarivo.mobilepro.dap.store.entities.metadata.DapFormContent
import com.quarivo.mobilepro.ui.components.BarcodeScanner
import com.quarivo.mobilepro.ui.main.BaseFragment
import com.quarivo.mobilepro.ui.main.MainActivity
import com.quarivo.mobilepro.ui.main.MainFragment
import app.form.FormContentDao
import app.form.FormDataDao
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.async
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import app.account.LoginFragment
import app.core.AppContextHolder
import app.core.SecureSettings
import app.core.LabelManager
import app.core.LocationManager
import app.core.ModuleSyncManager
import app.core.HttpClient as NetworkManager
import app.core.SecurityProvider
import app.core.HttpClient as SessionManager
import org.json.JSONException
import org.json.JSONObject
import org.koin.android.ext.android.inject
import scope.CoroutineScopeOwner as FragmentCoroutineScope
import java.io.IOException
import java.util.Locale
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.google.android.gms.common.GoogleApiAvailability
import com.google.android.gms.vision.MultiProcessor
import com.google.android.gms.vision.barcode.BarcodeDetector
import org.greenrobot.eventbus.EventBus
import timber.log.Timber

/**
 * The fragment is its own touch listener, passing every touch on the root view to the tap and
 * pinch detectors. It is also its own coroutine scope owner, which supplies the launch used by the
 * scan loop.
 */
class BarcodeFragment : BaseFragment(), View.OnTouchListener, FragmentCoroutineScope {

    // ------------------------------------------------------------------ Flags
    private var useFlash = false
    /**
     * Fixed at true, so startCamera always requests continuous-picture focus.
     */
    private val autoFocus = true
    /**
     * scanIndex and reopenForm are not interpreted here; they are copied unchanged into the sticky
     * ScanResult that is posted when MainActivity.scannerActive is false.
     */
    var scanIndex = 0
    var reopenForm = false
        private set
    /**
     * When true, onCreateView returns before any camera or gesture setup. onResume then goes
     * straight to launchScannedForm with the form, record and location ids already held in the
     * companion object.
     */
    var skipCamera = false
        private set

    /**
     * Exposed as a plain Java field and echoed unchanged as the first argument of the posted
     * ScanResult.
     */
    @JvmField
    var sourceTag: String? = null

    /**
     * Holds the polling loop from onStart, so onStart can cancel an earlier loop before starting
     * another and onStop can end it.
     */
    private var scanJob: Job? = null

    // ------------------------------------------------------------------ Camera
    private var cameraSource: CameraSource? = null
    /**
     * Both views come from the inflated layout. The overlay is where the tracker draws detected
     * barcodes, and it is also where the scan loop and handleTap read the first one back.
     */
    private var cameraPreview: CameraSourcePreview? = null
    private var graphicOverlay: GraphicOverlay? = null
    /**
     * Both detectors are created only when the camera path runs in onCreateView; with skipCamera
     * they stay null and onTouch reports every event as unhandled.
     */
    private var gestureDetector: GestureDetector? = null
    private var scaleDetector: ScaleGestureDetector? = null

    // ------------------------------------------------------------------ Dialogs
    private var progressDialog: Dialog? = null
    /**
     * The alert currently shown by alertMessage. It is kept so the next alert can dismiss it and
     * so checkRecordPermission can see that one is on screen.
     */
    private var alertDialog: AlertDialog? = null

    // ------------------------------------------------------------------ Static state
    companion object {
        /**
         * Companion state is shared by all instances and survives the fragment. isFormQr records
         * whether the last scan parsed as a JSON code. isCreateRecord and isOpenRecord are the
         * pending requests that checkRecordPermission sets and setNavigationHandled consumes.
         */
        var isFormQr = false
        var isCreateRecord = false
        /**
         * Set to true by checkFormExistsAndLaunch when the scanned form is not stored locally and
         * a download is needed.
         */
        var isFormDownloadRequested = false
        var isOpenRecord = false
        /**
         * These become true only through setNavigationHandled(true), which copies the request
         * being consumed, and are cleared together by setScanRequested(false).
         */
        var isFormLaunched = false
        var isRecordLaunched = false
        /**
         * Set by checkRecordPermission before it re-downloads a record that is already stored; it
         * is cleared only through setReloadPending.
         */
        var isRecordRefresh = false

        /**
         * Filled by parseDapQrCode from the FormUid key and read by every lookup and download
         * here; an empty value makes checkFormExistsAndLaunch reject the code.
         */
        var formUid: String = ""

        /**
         * Filled from the RecordUid key. Empty means the scan asks to create a record; non-empty
         * means it asks to open that record.
         */
        var recordUid: String = ""

        /**
         * Filled from the LocationId key and compared as a string with the current location's Id;
         * an empty value lets the code open from any location.
         */
        var locationId: String = ""

        /**
         * Set while the screen opened from the last scan is showing; a new record that already
         * has data is reloaded once, and going back returns home.
         */
        var isFromScanner = false

        /**
         * The document list reads these when it opens after a scan: the new-record or open-record
         * request with its form and record ids, and a refresh of the stored record.
         */
        @JvmStatic
        fun isNewFormPending(): Boolean = isCreateRecord

        @JvmStatic
        fun isRecordPending(): Boolean = isOpenRecord

        @JvmStatic
        fun getPendingFormUid(): String = formUid

        @JvmStatic
        fun getPendingRecordUid(): String = recordUid

        @JvmStatic
        fun isReloadPending(): Boolean = isRecordRefresh

        @JvmStatic
        fun setReloadPending(pending: Boolean) {
            isRecordRefresh = pending
        }

        /**
         * The document list has opened what the scan asked for: the request is consumed and the
         * opened form or record is told it came from a scan.
         */
        @JvmStatic
        fun setNavigationHandled(handled: Boolean) {
            // Only true has an effect: the pending create or open flag moves into the matching
            // launched flag and is cleared. Example: after a create request, isCreateRecord is
            // true, so a call with true leaves isFormLaunched true, isRecordLaunched false and
            // both pending flags false.
            if (handled) {
                isFormLaunched = isCreateRecord
                isRecordLaunched = isOpenRecord
                isCreateRecord = false
                isOpenRecord = false
            }
        }

        /**
         * True from the moment setNavigationHandled consumes a request until
         * setScanRequested(false) clears both launched flags.
         */
        @JvmStatic
        fun isScanRequested(): Boolean = isFormLaunched || isRecordLaunched

        @JvmStatic
        fun setScanRequested(requested: Boolean) {
            // Only false has an effect; passing true leaves both flags as they are.
            if (!requested) {
                isFormLaunched = false
                isRecordLaunched = false
            }
        }

        /**
         * setScanHandled and setScanInProgress both just write isFromScanner, so either one can
         * set or clear it.
         */
        @JvmStatic
        fun setScanHandled(handled: Boolean) {
            isFromScanner = handled
        }

        @JvmStatic
        fun setScanInProgress(inProgress: Boolean) {
            isFromScanner = inProgress
        }
    }

    // ------------------------------------------------------------------ DAP dependencies
    private val recordDao: FormDataDao by inject()
    /**
     * All four are injected lazily through Koin on first use. recordDao answers whether a record
     * is stored, syncManager runs form and record downloads, formContentDao supplies user
     * permissions and labels resolves the text shown to the user.
     */
    private val syncManager: DapSummaryService by inject()
    private val formContentDao: FormContentDao by inject()
    private val labels: DapTextResolver by inject()

    // ================================================================== Broadcast receivers

    private val connectionReceiver = object : BroadcastReceiver() {
        // Any connectivity change only invalidates the options menu, so it is rebuilt.
        override fun onReceive(context: Context, intent: Intent) {
            invalidateOptionsMenu()
        }
    }

    /**
     * After a one-second delay it hides the progress dialog, marks a pending open and calls
     * checkRecordPermission(false), which checks again for the stored record and read permission
     * without asking for another refresh. The activity is checked after the delay because the
     * fragment may have been detached in the meantime.
     */
    private val recordAvailableReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            Log.v("TAGRecord", "Available")
            CoroutineScope(Dispatchers.Main).launch {
                delay(1000L)
                try {
                    if (activity != null) {
                        dismissProgressDialog()
                        isOpenRecord = true
                        checkRecordPermission(false)
                    }
                } catch (e: Exception) {
                    Log.v("TAGRESP", e.message.toString())
                }
            }
        }
    }

    /**
     * Shows the generic not-available alert at once, without the one-second delay the other
     * receivers use.
     */
    private val recordReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            CoroutineScope(Dispatchers.Main).launch {
                Log.v("TAGRecord", "NotAvailable")
                if (activity != null) {
                    dismissProgressDialog()
                    alertMessage(labels.resolveText("Not able to fetch the record!! Either you do not have the required privileges or the app/record you are looking for is deleted."))
                }
            }
        }
    }

    /**
     * After the delay it checks on the IO dispatcher that the form is now stored. If it is, the
     * record step runs through checkRecordPermission(false); otherwise the not-available alert is
     * shown.
     */
    private val formReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            if (activity != null) {
                Log.v("TAG", "FromAvailable")
                CoroutineScope(Dispatchers.Main).launch {
                    try {
                        if (activity != null) {
                            delay(1000L)
                            dismissProgressDialog()
                            CoroutineScope(Dispatchers.IO).launch {
                                if (checkFormExists().await()) {
                                    checkRecordPermission(false)
                                } else {
                                    alertMessage(labels.resolveText("Not able to fetch the record!! Either you do not have the required privileges or the app/record you are looking for is deleted."))
                                }
                            }
                        }
                    } catch (_: Exception) {
                    }
                }
            }
        }
    }

    /**
     * Like the record-available path, but it sets no pending open: once the form is in,
     * checkRecordPermission(false) chooses between create and open from recordUid.
     */
    private val formAvailableReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            Log.v("TAG", "FromAvailable")
            CoroutineScope(Dispatchers.Main).launch {
                try {
                    if (activity != null) {
                        delay(1000L)
                        dismissProgressDialog()
                        checkRecordPermission(false)
                    }
                } catch (e: Exception) {
                    Log.v("TAGRESP", e.message.toString())
                }
            }
        }
    }

    /**
     * Shows the not-available alert after the one-second delay.
     */
    private val recordUnavailableReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            CoroutineScope(Dispatchers.Main).launch {
                delay(1000L)
                try {
                    if (activity != null) {
                        dismissProgressDialog()
                        alertMessage(labels.resolveText("Not able to fetch the record!! Either you do not have the required privileges or the app/record you are looking for is deleted."))
                    }
                } catch (e: Exception) {
                    Log.v("TAGResp", e.message.toString())
                }
            }
        }
    }

    // ================================================================== Permission check

    fun checkFormExists(): Deferred<Boolean> = CoroutineScope(Dispatchers.IO).async {
        // Runs on a new IO scope and resolves to true when the local form store has an entry for
        // formUid; callers await the Deferred.
        val context = PmapApplication.getContext()
        val database = DapDatabase.getInstance()
        val forms = database.getFormDao()

        forms.getForm(formUid) != null
    }

    /**
     * Resolves on the IO dispatcher to whether recordDao holds data under recordUid.
     */
    private fun checkRecordExists(): Deferred<Boolean> = CoroutineScope(Dispatchers.IO).async {
        recordDao.getFormData(recordUid) != null
    }

    /**
     * Decides what a DAP scan opens. An empty recordUid means create. Otherwise a missing record
     * is downloaded when online, a stored record is re-downloaded when refresh is true and the
     * device is online, and in the remaining case it is opened if the user may read it. The
     * download branches end here; recordAvailableReceiver calls this method again with refresh set
     * to false.
     */
    fun checkRecordPermission(refresh: Boolean) {
        val cancelableDialog = BaseFragment.cancelableDialog
        // The dialog guard applies only when BaseFragment's cancelableDialog exists and is hidden.
        // In that case a progress or alert dialog on screen makes this call return without doing
        // anything. If cancelableDialog is null or showing, the call proceeds regardless.
        if (cancelableDialog != null && !cancelableDialog.isShowing) {
            if (progressDialog?.isShowing == true) return
            if (alertDialog?.isShowing == true) return
        }

        // Without a record the scan opens the form for creating a new record
        if (recordUid.isEmpty() || recordUid == null) {
            // Create path: only an explicit canCreateData of true in the stored form content sets
            // the pending create request and opens the form list. Missing content or missing
            // permissions fall through to the alert.
            CoroutineScope(Dispatchers.Main).launch {
                val content = formContentDao.getFormContentByUid(formUid)
                val canCreate = content?.userPermissions?.canCreateData
                if (canCreate == true) {
                    isCreateRecord = true
                    goFormList()
                    return@launch
                }
                alertMessage(labels.resolveText("Not able to fetch the record!! Either you do not have the required privileges or the app/record you are looking for is deleted."))
            }
            return
        }

        CoroutineScope(Dispatchers.Main).launch {
            // The stored-record check runs on IO and is awaited here on the main dispatcher before
            // any UI work.
            val exists = checkRecordExists().await()
            Log.v("TAGRecordcheck", exists.toString())
            if (!exists) {
                // With no local copy and a connection, the progress dialog stays up while
                // downloadRecord runs, and nothing else happens here. What follows depends on the
                // record broadcasts.
                if (NetworkManager.getInstance().isOnline()) {
                    showProgressDialog()
                    downloadRecord().await()
                    return@launch
                }
                alertMessage(labels.resolveText("Not able to fetch the record !! Go online and retry scanning."))
                return@launch
            }

            // A refresh re-downloads even a stored record and sets isRecordRefresh first. Offline,
            // the stored copy is opened as it is.
            if (refresh && NetworkManager.getInstance().isOnline()) {
                showProgressDialog()
                isRecordRefresh = true
                downloadRecord().await()
                return@launch
            }

            val content = formContentDao.getFormContentByUid(formUid)
            val canRead = content?.userPermissions?.canReadData
            // As with create, only an explicit canReadData of true opens the record.
            if (canRead == true) {
                isOpenRecord = true
                goFormList()
                return@launch
            }
            alertMessage(labels.resolveText("Not able to fetch the record!! Either you do not have the required privileges or the app/record you are looking for is deleted."))
        }
    }

    // ================================================================== UI helpers

    private fun alertMessage(message: String) {
        // Posted to the main dispatcher so callers on IO coroutines can use it. It returns
        // silently when the fragment is detached or its activity is finishing or destroyed, so a
        // failure that arrives late shows nothing.
        CoroutineScope(Dispatchers.Main).launch {
            if (!isAdded || activity == null) return@launch
            val host = activity ?: return@launch
            if (host.isFinishing || host.isDestroyed) return@launch

            try {
                val builder = AlertDialog.Builder(requireActivity())
                builder.setMessage(message)
                    .setCancelable(false)
                    .setPositiveButton(labels.resolveText("Ok")) { dialog, _ ->
                        dialog.dismiss()
                        // Acknowledging any alert also resets the audit navigation key to NO and
                        // closes a lingering progress dialog. It then replaces this screen with a
                        // MainFragment that has automatic module opening, refresh and sync all
                        // turned off.
                        SecureSettings.getInstance().setKeyValue("ISAvailableCreateAuditNavigation", "NO")
                        val mainFragment = MainFragment().also {
                            it.autoOpenModule = false
                            it.autoRefresh = false
                            it.autoSync = false
                        }
                        dismissProgressDialog()
                        replaceFragment(mainFragment, "Main", false)
                    }

                // Dismissing the previous alert keeps a single visible alert when several failures
                // arrive close together; each alert gets a new dialog with its own message.
                if (alertDialog?.isShowing == true) alertDialog?.dismiss()
                alertDialog = builder.create()
                alertDialog?.setTitle("")
                alertDialog?.show()
            } catch (e: Exception) {
                Timber.e(e, "Error showing alert dialog")
            }
        }
    }

    private fun showOfflineDialog() {
        // Like alertMessage, this returns quietly when no usable activity is attached. Unlike it,
        // the dialog is not kept in alertDialog, so checkRecordPermission's guard does not see it.
        if (!isAdded || activity == null) return
        val host = activity ?: return
        if (host.isFinishing || host.isDestroyed) return

        try {
            AlertDialog.Builder(activity)
                .setTitle(LabelManager.getInstance().getLabel("lblYouAreOffline", 9))
                .setMessage(LabelManager.getInstance().getLabel("lblLocationChangeNotSupported", 9))
                .setPositiveButton(LabelManager.getInstance().getLabel("lblOk", 9)) { _, which ->
                    if (which == DialogInterface.BUTTON_POSITIVE) {
                        replaceFragment(MainFragment().also {
                            it.autoOpenModule = false
                            it.autoRefresh = false
                            it.autoSync = false
                        }, "Main", false)
                    }
                }
                .show()
        } catch (e: Exception) {
            Timber.e(e, "Error showing offline dialog")
        }
    }

    /**
     * Only dismisses the dialog; the object is kept for reuse unless onPause or onDestroy drops
     * it.
     */
    private fun dismissProgressDialog() {
        try {
            if (progressDialog?.isShowing == true) progressDialog?.dismiss()
        } catch (e: Exception) {
            Timber.e(e, "Error dismissing progress dialog")
        }
    }

    private fun showProgressDialog() {
        if (!isAdded || activity == null) return
        val host = activity ?: return
        if (host.isFinishing || host.isDestroyed) return

        // progressDialog is null after onPause, onDestroy or a failed setup, so it is built again
        // on demand. If building fails again, the show is skipped.
        if (progressDialog == null) setupProgressbar()
        try {
            if (progressDialog?.isShowing != true) progressDialog?.show()
        } catch (e: Exception) {
            Timber.e(e, "Error showing progress dialog")
        }
    }

    private fun setupProgressbar() {
        if (!isAdded || activity == null) return
        val host = activity ?: return
        if (host.isFinishing || host.isDestroyed) return

        try {
            // A non-cancelable dialog with a transparent window background and the shared progress
            // layout. Its tvProgress view shows the lblPleaseWait label in regularType.
            progressDialog = Dialog(requireActivity()).also { dialog ->
                dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
                dialog.setContentView(R.layout.progress_dialog)
                dialog.setCancelable(false)

                val tv = dialog.findViewById<Button>(R.id.tvProgress)
                tv?.visibility = View.VISIBLE
                tv?.typeface = regularType
                tv?.text = LabelManager.getInstance().getLabel("lblPleaseWait", 9)
            }
        } catch (e: Exception) {
            Timber.e(e, "Error setting up progress bar dialog")
            // Clearing the field after a failure lets showProgressDialog try the setup again
            // later.
            progressDialog = null
        }
    }

    /**
     * Both entry points share checkFormExistsAndLaunch; the location check in the scan loop
     * decides which one is called.
     */
    private fun launchScannedForm() {
        checkFormExistsAndLaunch()
    }

    private fun launchScannedFormAnyLocation() {
        checkFormExistsAndLaunch()
    }

    /**
     * A stored form goes straight to checkRecordPermission(true), which may refresh the record. A
     * missing form is downloaded when online, and this method does not continue after that; only
     * the form receivers resume the flow, with checkRecordPermission(false). Offline, the
     * go-online alert is shown instead.
     */
    private fun checkFormExistsAndLaunch() {
        try {
            Log.v("TAGLocation", "valid")

            if (formUid.isEmpty()) {
                // This text is shown as it is, not passed through labels.resolveText like the
                // other alerts.
                alertMessage("Invalid QR code!!")
                return
            }

            CoroutineScope(Dispatchers.IO).launch {
                val exists = checkFormExists().await()

                if (exists) {
                    checkRecordPermission(true)
                    return@launch
                }

                isFormDownloadRequested = true
                if (!NetworkManager.getInstance().isOnline()) {
                    alertMessage(labels.resolveText("Not able to fetch the record !! Go online and retry scanning."))
                    return@launch
                }

                Log.v("TAGSequence", "1")

                // The progress dialog must be shown on the main dispatcher because this coroutine
                // runs on IO.
                withContext(Dispatchers.Main) {
                    if (activity != null) showProgressDialog()
                }
                downloadForms().await()
            }

        } catch (e: Exception) {
            Log.v("TAG", e.message.toString())
        }
    }

    // Reads the form, record and location ids from a DAP QR payload
    private fun parseDapQrCode(scanned: String): Boolean {
        // JSONObject throws on text that is not a JSON object, and getString throws when a key is
        // missing, so any missing key returns false. Keys read before the failure have already
        // overwritten the companion ids. Example: {"FormUid":"F1","RecordUid":"","LocationId":""}
        // returns true with an empty record id, which later means create from any location.
        try {
            val json = JSONObject(scanned)
            formUid = json.getString("FormUid")
            recordUid = json.getString("RecordUid")
            locationId = json.getString("LocationId")
        } catch (e: JSONException) {
            e.printStackTrace()
            return false
        }
        // When parsing succeeds, the result depends only on formUid, so a code with an empty
        // FormUid is not treated as a DAP code.
        return formUid.isNotEmpty()
    }

    // ================================================================== Downloads

    fun downloadForms(): Deferred<Unit> = CoroutineScope(Dispatchers.IO).async {
        // Nothing is downloaded when the fragment has no activity. Any failure is only logged, so
        // the Deferred always completes with Unit and callers cannot tell success from failure.
        try {
            activity?.let { syncManager.downloadFormContent(formUid, it) }
        } catch (e: Exception) {
            Log.v("TAG", e.message.toString())
            Timber.e("downloadAndParse throws $e")
        }
        Unit
    }

    fun downloadRecord(): Deferred<Unit> = CoroutineScope(Dispatchers.IO).async {
        // requireActivity throws when the fragment is detached, and that exception is caught and
        // logged like a download failure.
        try {
            syncManager.openDocument(formUid, recordUid, true, requireActivity(), true, false)
        } catch (e: Exception) {
            Log.v("TAG", e.message.toString())
            Timber.e("downloadAndParse throws $e")
        }
        Unit
    }

    // ================================================================== Receiver registration

    private fun unRegisterReceivers() {
        // Removes all six receivers in one pass. An exception ends the pass and is swallowed, so
        // callers never see it.
        try {
            activity?.let {
                LocalBroadcastManager.getInstance(it).apply {
                    unregisterReceiver(connectionReceiver)
                    unregisterReceiver(recordAvailableReceiver)
                    unregisterReceiver(recordUnavailableReceiver)
                    unregisterReceiver(recordReceiver)
                    unregisterReceiver(formAvailableReceiver)
                    unregisterReceiver(formReceiver)
                }
            }
        } catch (_: Exception) {
        }
    }

    /**
     * Clears every receiver first, including the five response receivers, and then registers only
     * the connectivity one; for that reason onResume calls it before registering the other five.
     */
    private fun registerConnectionUpdateReceiver() {
        try {
            activity?.let {
                LocalBroadcastManager.getInstance(it).apply {
                    unRegisterReceivers()
                    registerReceiver(
                        connectionReceiver,
                        IntentFilter("com.quarivo.connectivityprovider.notification.connectivity.changed")
                    )
                }
            }
        } catch (_: Exception) {
        }
    }

    // ================================================================== Title bar

    private fun updateTitleBar() {
        // Hides the search box in the action bar's custom view, if there is one, and shows the up
        // arrow that onOptionsItemSelected handles.
        val actionBar = (activity as AppCompatActivity?)?.supportActionBar
        val customView = actionBar
            ?.customView
            ?.findViewById<SearchView>(R.id.searchView)
        customView?.visibility = View.GONE

        actionBar?.setDisplayHomeAsUpEnabled(true)
    }

    // ================================================================== Permission helpers

    private fun hasFormPermission(formId: Int): Boolean {
        // Access to a module is taken to mean the module is present in ModuleSyncManager.
        return ModuleSyncManager.getInstance().getModuleById(formId.toLong()) != null
    }

    /**
     * Asks SecurityProvider for the permission, passing the stored settings code as both
     * identifier arguments.
     */
    private fun hasAuditPermission(): Boolean {
        val permitId = SecureSettings.formCode110399
        return SecurityProvider.getInstance().hasPermission(permitId, 11L, permitId)
    }

    // ================================================================== Camera setup

    private fun startCamera(autoFocus: Boolean, useFlash: Boolean) {
        // Builds the camera pipeline but does not start it. A barcode detector's MultiProcessor
        // gives each detected barcode a tracker from BarcodeTrackerFactory that draws on
        // graphicOverlay, and a camera source feeds that detector. startCameraSource starts it.
        val context = requireActivity().applicationContext
        val detector = BarcodeDetector.Builder(context).build()

        val tracker = BarcodeTrackerFactory(graphicOverlay)
        Toast.makeText(context, "Tap to capture. Pinch/Stretch to zoom", Toast.LENGTH_LONG).show()
        detector.setProcessor(MultiProcessor.Builder(tracker).build())

        // A detector that is not yet operational is only logged; the camera source is still built.
        if (!detector.isOperational) {
            Timber.w("Detector dependencies are not yet available.")
        }

        val builder = CameraSource.Builder(context, detector)
            .setFacing(0)
            .setRequestedPreviewSize(1600, 1024)
            .setRequestedFps(10.0f)
        cameraSource = builder
            .setFocusMode(if (autoFocus) Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE else null)
            .setFlashMode(if (useFlash) Camera.Parameters.FLASH_MODE_TORCH else null)
            .build()
    }

    private fun startCameraSource() {
        // Returns when detached. A nonzero Play services availability code shows the library's
        // error dialog, but the preview is still started afterwards.
        val activity = activity ?: return
        val code = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(activity.applicationContext)
        if (code != 0) {
            GoogleApiAvailability.getInstance().getErrorDialog(activity, code, 9001)?.show()
        }
        cameraSource?.let { source ->
            try {
                // Does nothing until startCamera has built cameraSource. If starting throws
                // IOException, the source is released and cleared, so later resumes skip the
                // preview until startCamera runs again.
                cameraPreview?.start(source, graphicOverlay)
            } catch (e: IOException) {
                Timber.e(e, "Unable to start camera source.")
                cameraSource?.release()
                cameraSource = null
            }
        }
    }

    private fun requestCameraPermission() {
        Timber.w("Camera permission is not granted. Requesting permission")
        val permissions = arrayOf(Manifest.permission.CAMERA)
        // Without an activity, neither the prompt nor the snackbar is shown.
        val activity = activity ?: return

        // Without a rationale the system prompt is shown at once. The snackbar is shown in both
        // cases, and its action asks again with the same request code 2 (through the activity once the
        // snackbar outlives the scan screen).
        if (!ActivityCompat.shouldShowRequestPermissionRationale(
                activity, Manifest.permission.CAMERA
            )
        ) {
            requestPermissions(permissions, 2)
        }

        Snackbar.make(
            requireActivity().findViewById<View>(android.R.id.content)!!,
            "Access to the camera is needed for detection",
            Snackbar.LENGTH_INDEFINITE
        ).setAction("Ok") { if (isAdded) requestPermissions(permissions, 2) else ActivityCompat.requestPermissions(activity, permissions, 2) }
            .also {
                it.view.setBackgroundColor(resources.getColor(R.color.appGreen))
            }
            .show()
    }

    // ================================================================== Navigation

    fun navigateToLogin() {
        // Clears the session, then swaps this screen for LoginFragment. If that throws
        // IllegalStateException, as requireActivity or a commit after state saving can, a local
        // broadcast with the action BarcodeFragment is sent through AppContextHolder's context
        // instead.
        Log.d("BarcodeFragment", "startLoginActivity() called")
        try {
            SessionManager.getInstance().clearSession()
            replaceWithFragment(LoginFragment(), "LoginFragment")
        } catch (ex: IllegalStateException) {
            Log.d("BarcodeFragment", "startLoginActivity() throw")
            val context = AppContextHolder.getInstance().getContext()!!
            LocalBroadcastManager.getInstance(context).sendBroadcast(Intent("BarcodeFragment"))
        }
    }

    private fun replaceWithFragment(fragment: Fragment, tag: String) {
        requireActivity().supportFragmentManager
            .beginTransaction()
            .replace(R.id.containerFrame, fragment, tag)
            .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
            .commit()
    }

    /**
     * Starts MainActivity with the given extra set to YES under request code 3. Whatever result
     * comes back, onActivityResult then sends the user to login.
     */
    private fun openMainActivity(extraKey: String) {
        val intent = Intent(requireActivity(), MainActivity::class.java)
        intent.putExtra(extraKey, "YES")
        startActivityForResult(intent, 3)
    }

    // ================================================================== Lifecycle

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only request code 3 is handled; the result code and data are ignored.
        if (requestCode == 3) navigateToLogin()
    }

    /**
     * The progress dialog and the connectivity receiver are set up before any camera work, so both
     * are ready even in skipCamera mode.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.fragment_barcode, container, false)
        view.setOnTouchListener(this)
        enableBackArrow = true
        setupProgressbar()
        registerConnectionUpdateReceiver()

        cameraPreview = view.findViewById(R.id.preview)
        graphicOverlay = view.findViewById(R.id.graphicOverlay)

        updateTitleBar()

        // skipCamera returns early: no camera, no permission request and no gesture detectors.
        if (skipCamera) return view

        context?.let { ctx ->
            val rc = ActivityCompat.checkSelfPermission(ctx, Manifest.permission.CAMERA)
            // With permission already granted, the camera is built at once. Otherwise
            // onRequestPermissionsResult builds it once the grant arrives.
            if (rc == PackageManager.PERMISSION_GRANTED) {
                startCamera(autoFocus, useFlash)
            } else {
                requestCameraPermission()
            }
            gestureDetector = GestureDetector(ctx, TapListener())
            scaleDetector = ScaleGestureDetector(ctx, ScaleListener())
        }

        return view
    }

    /**
     * Releases the preview and drops the progress dialog; the receivers are removed again here as
     * well as in onPause.
     */
    override fun onDestroy() {
        super.onDestroy()
        unRegisterReceivers()
        cameraPreview?.release()
        dismissProgressDialog()
        progressDialog = null
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // The up arrow enabled in updateTitleBar goes back through goBackStack.
        if (item.itemId == android.R.id.home) {
            goBackStack()
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * The six receivers registered in onResume are removed here, so broadcasts that arrive while
     * paused are not handled.
     */
    override fun onPause() {
        super.onPause()
        // Stopping the preview here pairs with startCameraSource in onResume. Dropping
        // progressDialog means the next show builds a new one.
        cameraPreview?.stop()
        unRegisterReceivers()
        dismissProgressDialog()
        progressDialog = null
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        // Only code 2, which requestCameraPermission uses, is handled here.
        if (requestCode != 2) {
            Timber.d("Got unexpected permission result: $requestCode")
            super.onRequestPermissionsResult(requestCode, permissions, grantResults)
            return
        }

        if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            Timber.d("Camera permission granted - initialize the camera source")
            // This only builds cameraSource; the preview itself is started by startCameraSource in
            // onResume.
            startCamera(autoFocus, useFlash)
            return
        }

        val resultMsg = if (grantResults.isNotEmpty()) grantResults[0].toString() else "(empty)"
        Timber.e("Permission not granted: results len =" + grantResults.size + " Result code =" + resultMsg)

        // On denial, a dialog is shown whose Ok pops this screen off the back stack.
        val activity = activity ?: return
        val listener =
            DialogInterface.OnClickListener { _, _ ->
                fragmentManager?.popBackStack()
            }

        AlertDialog.Builder(activity)
            .setTitle("DAP")
            .setMessage("This application cannot run because it does not have the camera permission.")
            .setPositiveButton("Ok", listener)
            .show()
    }

    override fun onResume() {
        super.onResume()
        try {
            // Order matters. The preview starts first, skipCamera mode launches the stored form
            // ids immediately, and registerConnectionUpdateReceiver runs before the five response
            // receivers because it unregisters every receiver first. Only SecurityException is
            // caught, so any other failure here propagates.
            startCameraSource()
            MainFragment.reloadOnResume = false
            if (skipCamera) launchScannedForm()

            // A new gesture handler is attached to the overlay on each resume.
            graphicOverlay?.let { it.gestureHandler = OverlayGestureHandler(it) }

            registerConnectionUpdateReceiver()
            val activity = requireActivity()
            LocalBroadcastManager.getInstance(activity).apply {
                registerReceiver(recordAvailableReceiver, IntentFilter("com.quarivo.dap.api.single.record.response.call"))
                registerReceiver(recordUnavailableReceiver, IntentFilter("com.quarivo.dap.single.form.api.response.call.not.available"))
                registerReceiver(recordReceiver, IntentFilter("com.quarivo.dap.api.single.record.call"))
                registerReceiver(formAvailableReceiver, IntentFilter("com.quarivo.dap.single.form.api.response.call"))
                registerReceiver(formReceiver, IntentFilter("com.quarivo.dap.fomr.api.response.call"))
            }
        } catch (e: SecurityException) {
            e.printStackTrace()
        }
    }

    override fun onStart() {
        super.onStart()
        // Cancelling first keeps a single polling loop when onStart runs again.
        scanJob?.cancel()
        // Polls the overlay once a second until a barcode has been detected
        scanJob = launch(Dispatchers.Main) {
            while (true) {
                // The overlay's first graphic, cast to BarcodeGraphic, is read on each pass; null
                // means nothing has been detected yet, and the loop sleeps one second.
                val firstGraphic = graphicOverlay?.firstGraphic as BarcodeGraphic?
                val data = firstGraphic?.currentBarcode()

                if (data != null) {
                    val scanned: String = data.rawValue
                    Log.v("TAGBARCODE", scanned.toString())

                    // The preview is stopped before any branch, and every branch ends the loop, so
                    // each onStart handles at most one barcode.
                    cameraPreview?.stop()

                    // In skipCamera mode with a DAP code already parsed, a scan only triggers a
                    // form download under the progress dialog.
                    if (skipCamera && isFormQr) {
                        withContext(Dispatchers.Main) {
                            if (activity != null) showProgressDialog()
                        }
                        downloadForms().await()
                        return@launch
                    }

                    // When MainActivity.scannerActive is false, the raw value goes back in a
                    // sticky EventBus event with sourceTag, reopenForm and scanIndex, and this
                    // screen pops itself off the back stack.
                    if (!MainActivity.scannerActive) {
                        EventBus.getDefault().postSticky(BarcodeScanner.ScanResult(sourceTag, data.rawValue, reopenForm, scanIndex))
                        fragmentManager?.popBackStack()
                        return@launch
                    }

                    // The current location's Id is turned into a string so it can be compared with
                    // the LocationId from the code.
                    val currentLocation = LocationManager.getInstance().getCurrentLocation()!!.Id.toString()
                    Log.v("TAGLOC", "$currentLocation::$locationId")
                    isFormQr = parseDapQrCode(scanned)

                    if (isFormQr) {
                        // An empty LocationId opens from any location and a matching one opens
                        // directly. A mismatch asks to change location when online, with the
                        // progress dialog shown, or shows the offline dialog. Example: with
                        // current Id 12, a code with LocationId "12" matches, while "15" leads to
                        // the change-location prompt.
                        if (locationId.isNotEmpty()) {
                            if (locationId == currentLocation) {
                                launchScannedForm()
                                return@launch
                            }
                            if (NetworkManager.getInstance().isOnline()) {
                                showProgressDialog()
                                showDialogLocationChange(
                                    "Not able to fetch the record !! Do you want Change Location and fetch the Record",
                                    false,
                                    locationId
                                )
                            } else {
                                showOfflineDialog()
                            }
                            return@launch
                        }
                        launchScannedFormAnyLocation()
                        return@launch
                    }

                    // Anything else is read as a URI. Only a hierarchical URI can carry the
                    // screenname query parameter, which is matched case-insensitively after
                    // upper-casing in the default locale.
                    val uri = Uri.parse(scanned)
                    val screenName = if (uri.isHierarchical) uri.getQueryParameter("screenname") else null

                    if (screenName != null) {
                        when (screenName.uppercase(Locale.getDefault())) {
                            "CREATENEARMISS" -> {
                                SecureSettings.getInstance().setKeyValue("ISAvailableCreateNearMissNavigation", "YES")
                                openMainActivity("CREATENEARMISS")
                            }

                            "INCIDENTREPORT" -> {
                                SecureSettings.getInstance().setKeyValue("ISAvailableCreateNearMissNavigation", "YES")
                                // INCIDENTREPORT also needs a locationID parameter; without it the
                                // alert is shown and the loop ends before anything opens, although
                                // the near-miss key has already been set.
                                val locationParam = uri.getQueryParameter("locationID") ?: run {
                                    alertMessage(labels.resolveText("Invalid QR code!!"))
                                    return@launch
                                }
                                SecureSettings.getInstance().setKeyValue("LocationID", locationParam.toString())
                                openMainActivity("REPORTINCIDENT")
                            }

                            "CREATEAUDIT" -> {
                                // CREATEAUDIT needs a connection, a non-blank recordUid parameter,
                                // module 11 in ModuleSyncManager and the audit permission. It then
                                // stores the id as both TemplateUID and recordUid, hands it to
                                // AuditManager and opens MainActivity. Being offline, a missing or
                                // blank id and missing permission each show their own label.
                                if (NetworkManager.getInstance().isOnline()) {
                                    if (uri.getQueryParameter("recordUid") == null) {
                                        LabelManager.getInstance().getLabel("msgInvalidQRCode", 11)?.let { alertMessage(it) }
                                    } else {
                                        val recordUidValue = uri.getQueryParameter("recordUid")!!
                                        if (!recordUidValue.isNullOrBlank()) {
                                            if (hasFormPermission(11) && hasAuditPermission()) {
                                                SecureSettings.getInstance().setKeyValue("ISAvailableCreateAuditNavigation", "SCAN")
                                                SecureSettings.getInstance().setKeyValue("TemplateUID", recordUidValue)
                                                SecureSettings.getInstance().setKeyValue("recordUid", recordUidValue.toString())
                                                AuditManager.getInstance().setTemplateUid(recordUidValue)
                                                openMainActivity("CREATEAUDIT")
                                            } else {
                                                LabelManager.getInstance().getLabel("lblNoPermission", 9)?.let { alertMessage(it) }
                                            }
                                        } else {
                                            LabelManager.getInstance().getLabel("msgInvalidQRCode", 11)?.let { alertMessage(it) }
                                        }
                                    }
                                } else {
                                    LabelManager.getInstance()
                                        .getLabel("msgNotAbleToFetchTheRecordGoOnlineAndRetryScanning", 11)
                                        ?.let { alertMessage(it) }
                                }
                            }

                            else -> {
                                // Any other screenname shows an invalid-code alert either way;
                                // module 75 only decides whether the text comes from LabelManager
                                // or from labels.resolveText.
                                if (!hasFormPermission(75)) {
                                    LabelManager.getInstance().getLabel("msgInvalidQRCode", 11)?.let { alertMessage(it) }
                                } else {
                                    alertMessage(labels.resolveText("Invalid QR code!!"))
                                }
                            }
                        }
                    } else {
                        alertMessage(labels.resolveText("Invalid QR code!!"))
                    }

                    return@launch
                }

                // Sleeps one second between polls; cancellation from onStop or a new onStart also
                // takes effect while the loop waits here.
                delay(1000L)
            }
        }
    }

    override fun onStop() {
        super.onStop()
        // Ends the polling loop when the screen stops.
        scanJob?.cancel()
    }

    override fun onTouch(v: View, event: MotionEvent): Boolean {
        return try {
            // Both detectors receive every event before the results are combined, so a pinch and a
            // tap in the same gesture are both tracked. Any exception marks the event as
            // unhandled.
            val scaleResult = scaleDetector?.onTouchEvent(event)
            val tapResult = gestureDetector?.onTouchEvent(event)
            (scaleResult == true) || (tapResult == true)
        } catch (ex: Exception) {
            false
        }
    }

    // ================================================================== Inner gesture classes

    private inner class TapListener : GestureDetector.SimpleOnGestureListener() {
        override fun onSingleTapConfirmed(e: MotionEvent): Boolean {
            // A confirmed single tap is consumed only when handleTap reports a barcode; otherwise
            // the default handling applies.
            return this@BarcodeFragment.handleTap(e.rawX, e.rawY) || super.onSingleTapConfirmed(e)
        }
    }

    private inner class ScaleListener : ScaleGestureDetector.OnScaleGestureListener {
        /**
         * Returning false from onScale makes the detector keep accumulating from the span at
         * onScaleBegin, so scaleFactor in onScaleEnd covers the whole pinch. Example: fingers
         * spreading from 200 to 300 pixels apart give 1.5, which is passed once to setZoom when
         * the pinch ends.
         */
        override fun onScale(detector: ScaleGestureDetector) = false
        override fun onScaleBegin(detector: ScaleGestureDetector) = true
        override fun onScaleEnd(detector: ScaleGestureDetector) {
            cameraSource?.setZoom(detector.scaleFactor)
        }
    }

    /**
     * The tap coordinates are only logged. The result is true whenever the overlay's first graphic
     * holds a barcode, wherever the tap lands.
     */
    private fun handleTap(rawX: Float, rawY: Float): Boolean {
        Timber.d("onTap() called with: rawX = [$rawX], rawY = [$rawY]")
        val firstGraphic = graphicOverlay?.firstGraphic as BarcodeGraphic?
        val query = firstGraphic?.currentBarcode()

        if (firstGraphic != null) {
            if (query == null) Timber.d("barcode data is null")
        } else {
            Timber.d("no barcode detected")
        }
        return query != null
    }
}
