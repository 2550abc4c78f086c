/*
 * Shows a page of risk assessment search results in a RecyclerView and lets the user open, email
 * or download each assessment's PDF report, or view its attachments. The first results and the
 * request JSON arrive through the fragment arguments in onCreateView. onScrollUp sends that
 * request again, with the last result's date and id, and new pages are appended through
 * onSearchResults. ResultsAdapter binds each SearchResultEntity into a ResultViewHolder, counting
 * action items and hazard ratings. Its buttons set selectedAction and selectedSearchResultEntity,
 * ask for storage permission and then call downloadReport. downloadReport reuses a PDF already on
 * disk or fetches one through ModuleRiskAssessmentManager, sharing progressDialog and
 * downloadCancelled with the cancel button and the lifecycle callbacks.
 */
package app.riskassessment.attachment

import android.Manifest
import android.app.AlertDialog
import android.app.Dialog
import android.content.ActivityNotFoundException
import android.content.BroadcastReceiver
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast
import androidx.core.content.ContextCompat
import androidx.core.content.FileProvider
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.core.AppContextHolder
import app.core.DateRangeFilter
import app.core.HttpClient
import app.core.LabelManager
import app.core.ModuleSyncManager
import app.core.SecureSettings
import logging.Logger
import com.quarivo.mobilepro.ui.main.ToolbarController
import app.util.AppUtils
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.quarivo.mobilepro.R
import com.quarivo.mobilepro.data.base.BaseEntity
import com.quarivo.mobilepro.data.riskassessment.RiskAssessmentLookupEntity
import com.quarivo.mobilepro.data.riskassessment.SearchResultEntity
import com.quarivo.mobilepro.modules.riskassessment.ModuleRiskAssessmentManager
import com.quarivo.mobilepro.ui.components.riskassessment.ActionItemControl
import com.quarivo.mobilepro.ui.components.riskassessment.RatingControl
import app.graphics.RatingStyle
import com.quarivo.mobilepro.ui.main.BaseListFragment
import com.quarivo.mobilepro.ui.main.MainActivity
import com.quarivo.mobilepro.ui.main.MainFragment
import java.io.File
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

/**
 * Implements SearchListener so that ModuleRiskAssessmentManager.syncSearchResults can hand later
 * pages back to this fragment.
 */
class RiskAssessmentListFragment : BaseListFragment(), SearchListener {

    private var mainViewController: ToolbarController? = null

    /**
     * Inflated in onCreateView. onViewCreated finds the progress bars, the list and the empty text
     * through this field, not through its view parameter.
     */
    private var rootView: View? = null

    /**
     * Parsed search request. onScrollUp adds DateTo and Id to it and sends it again, and
     * onSearchResults replaces it with the request that produced the page it received.
     */
    private var searchRequest: JsonObject? = null

    /**
     * Every result shown so far: the list from the arguments plus each page appended by
     * onSearchResults. The adapter holds its own copy, which is refreshed only through
     * updateItems.
     */
    private var searchResults = ArrayList<SearchResultEntity>()

    /**
     * Row whose open, email or download button was pressed last. It must be set before
     * downloadReport or emailPdf run, because reading an unset lateinit property throws.
     */
    lateinit var selectedSearchResultEntity: SearchResultEntity

    /**
     * Action code for the pending report, as dispatched by handleReportAction: 101 opens, 102
     * emails, 103 only confirms a download. It stays set while the permission dialog is up, so the
     * same action is applied when downloadReport finally calls handleReportAction.
     */
    var selectedAction = 0

    /**
     * Runs on each list-updated broadcast. When ModuleSyncManager no longer knows module 23, the
     * default id, all fragments are popped and MainFragment replaces this screen. While the module
     * exists, nothing changes.
     */
    private fun onReceivedData(moduleId: Int = 23) {
        val moduleDatabaseEntity = ModuleSyncManager.getInstance().getModuleById(moduleId.toLong())
        if (moduleDatabaseEntity == null) {
            (getActivity() as MainActivity).popAllFragments()
            replaceFragment(MainFragment(), "Main", true)
        }
    }

    /**
     * Registered in onResume and unregistered in onPause, so it only receives list-updated
     * broadcasts while this screen is resumed.
     */
    private val refreshReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            onReceivedData()
        }
    }

    /**
     * Has the same onResume to onPause lifetime as refreshReceiver. Each counter broadcast calls
     * showDialogForLogOut.
     */
    private val counterReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            showDialogForLogOut()
        }
    }

    /**
     * Returns to the search screen first, then deletes raDirectory and everything in it. This
     * clears the copies made for opening and emailing. Failures are only logged, so navigation is
     * never blocked.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.getItemId() == android.R.id.home) {
            var applicationDirectory: String? = ""
            navigateBack("risk.assessment.search.fragment")
            try {
                // A null raDirectory makes the File constructor throw a NullPointerException,
                // which the catch below only logs.
                applicationDirectory = SecureSettings.raDirectory
                val applicationDirectory1 = File(applicationDirectory);
                deleteRecursively(applicationDirectory1)
            } catch (exp: Exception) {
                Logger.logException(exp)
            }

            return true
        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * Depth first: children are removed before their directory, because File.delete only removes
     * an empty directory. Each call has its own try, so an exception inside one subtree, for
     * example listFiles returning null, is logged and stops only that call. The parent loop goes
     * on with the next sibling. The boolean from delete is ignored.
     */
    private fun deleteRecursively(fileOrDirectory: File) {
        try {
            if (fileOrDirectory.isDirectory()) for (child in fileOrDirectory.listFiles()) deleteRecursively(
                child
            )

            fileOrDirectory.delete()
        } catch (exp: Exception) {
            Logger.logException(exp)
        }
    }

    /**
     * Uses the activity's LocalBroadcastManager, so only broadcasts sent inside this app process
     * reach the receivers. Without an activity, nothing is registered.
     */
    override fun onResume() {
        super.onResume()
        val activity = activity
        val broadcastManager = if (activity != null) LocalBroadcastManager.getInstance(activity) else null
        broadcastManager?.registerReceiver(refreshReceiver, IntentFilter("com.quarivo.moduleprovider.notification.list.updated"))
        broadcastManager?.registerReceiver(counterReceiver, IntentFilter("com.quarivo.mobilepro.counter"))
    }

    /**
     * Unregisters both receivers from the same local manager they were registered with in
     * onResume.
     */
    override fun onPause() {
        super.onPause()
        val activity = activity
        val broadcastManager = if (activity != null) LocalBroadcastManager.getInstance(activity) else null
        if (broadcastManager != null) {
            broadcastManager.unregisterReceiver(refreshReceiver)
            broadcastManager.unregisterReceiver(counterReceiver)
        }

        // The dialog if it exists, else both bars.
        if (progressDialog != null) {
            progressDialog!!.dismiss()
        } else {
            topProgressBar?.visibility = View.GONE
            bottomProgressBar?.visibility = View.GONE
        }
    }

    /**
     * Does the same progress cleanup as onPause, before super.onStop().
     */
    override fun onStop() {
        if (progressDialog != null) {
            progressDialog!!.dismiss()
        } else {
            topProgressBar?.visibility = View.GONE
            bottomProgressBar?.visibility = View.GONE
        }
        super.onStop()
    }

    /**
     * Wires the list to the views found in rootView and builds the adapter over searchResults. The
     * empty text is shown only when the arguments held no results. recyclerView must be assigned
     * before ResultsAdapter is constructed, because the adapter's init makes it visible through
     * recyclerView!!. setupProgressbar runs last and replaces the plain Dialog created here with
     * the cancelable-progress layout.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val activity = getActivity() as MainActivity
        mainViewController = activity.getViewModel()
        topProgressBar = rootView?.findViewById<ProgressBar>(R.id.topProgressBar)
        bottomProgressBar = rootView?.findViewById<ProgressBar>(R.id.bottomProgressBar)
        recyclerView = rootView?.findViewById<RecyclerView>(R.id.recyclerView)
        emptyText = rootView?.findViewById<TextView>(R.id.emptyText)
        // emptyText and recyclerView are asserted non-null, so risk_assessment_list must contain
        // both ids.
        emptyText!!.typeface = regularType
        recyclerView!!.layoutManager = LinearLayoutManager(getActivity())

        if (searchResults.isEmpty()) {
            emptyText!!.setVisibility(View.VISIBLE)
        }

        adapter = ResultsAdapter(searchResults)
        val mainActivity: MainActivity = getActivity() as MainActivity;
        progressDialog = Dialog(mainActivity)
        recyclerView!!.adapter = adapter
        (getActivity() as MainActivity).setBackStackPending(true)

        setupLayoutManager()
        setupSwipeAndTouch(recyclerView)
        // Keeps this instance, with searchResults and searchRequest, across configuration changes
        // instead of recreating it.
        retainInstance = true
        updateTitleBar()
        showDialogForLogOut()

        setupProgressbar()
    }

    /**
     * Only grantResults[0] is checked. On API 33 and up that entry is READ_MEDIA_VIDEO; below that
     * it is READ_EXTERNAL_STORAGE. After a grant for REQUEST_STORAGE_PERMISSION the report is
     * fetched with isOpen false, so the file is written to riskAssessmentDirectory, and
     * handleReportAction then still applies selectedAction.
     */
    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>, grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (grantResults.size > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            if (requestCode == REQUEST_STORAGE_PERMISSION) {
                downloadReport(false)
            }
        }
    }

    /**
     * Needs both arguments. The cast throws if "results" is missing, and arguments!! throws if no
     * arguments were set at all.
     */
    override fun onCreateView(inflater: LayoutInflater, parent: ViewGroup?, savedInstanceState: Bundle?): View? {
        rootView = inflater.inflate(R.layout.risk_assessment_list, parent, false)

        val searchResults = arguments?.getSerializable("results")
        this.searchResults = searchResults as ArrayList<SearchResultEntity>

        val requestJson = arguments!!.getString("requestJson")
        val requestParser = JsonParser()
        this.searchRequest = requestParser.parse(requestJson) as JsonObject?

        return rootView
    }

    /**
     * Sends a local toolbar-update broadcast with the title and bottom_bar false, through the
     * context from AppContextHolder rather than the activity. With no results the bare
     * lblRiskAssessment label is sent. With 12 results the format "%s (%s) " gives the label, then
     * " (12) ", trailing space included.
     */
    private fun updateTitleBar() {

        val broadcastIntent = Intent("com.quarivo.mainactivity.updatetoolbar")
        broadcastIntent.putExtra("ra_title", LabelManager.getInstance().getLabel("lblRiskAssessment", 23))
        if (!this.searchResults.isEmpty()) {
            val formatString = "%s (%s) "
            val title = String
                .format(
                    formatString,
                    LabelManager.getInstance()
                        .getLabel("lblRiskAssessment", 23),
                    this.searchResults.size
                )
            broadcastIntent.putExtra("ra_title", title)
        }
        broadcastIntent.putExtra("bottom_bar", false)
        LocalBroadcastManager.getInstance(AppContextHolder.getInstance().getContext()!!)
            .sendBroadcast(broadcastIntent)
    }

    /**
     * A failed page request leaves the list, the title and searchRequest as they were.
     */
    override fun onSearchFailed() {

    }

    /**
     * Empty pages are ignored entirely, so searchRequest keeps the previous request. Otherwise the
     * request that produced this page replaces searchRequest, the page is appended to
     * searchResults, the adapter receives a fresh copy of the whole list and the title count is
     * updated.
     */
    override fun onSearchResults(results: List<SearchResultEntity>, requestJson: String) {
        if (!results.isEmpty()) {
            val requestParser = JsonParser()
            this.searchRequest = requestParser.parse(requestJson) as JsonObject?
            this.searchResults.addAll(results)
            (this.adapter as ResultsAdapter).updateItems(this.searchResults)
            this.adapter!!.notifyDataSetChanged()
            updateTitleBar()
        }
    }

    /**
     * Builds the next-page cursor from the last shown result. DateTo is its assessment date
     * without time, or today if it has none, and Id is its id; a last result with id 57 sends Id
     * 57. addProperty replaces any earlier DateTo and Id, so each call carries only the latest
     * cursor. With no results, the request goes out unchanged.
     */
    override fun onScrollUp() {
        if (searchResults.size > 0) {
            val next = searchResults[searchResults.size - 1]
            val time = Calendar.getInstance().time
            val nextDate = next.assessmentDate ?:time
            this.searchRequest!!.addProperty("DateTo", BaseEntity.getDateFormatWithoutTimeWithoutGMT().format(nextDate))
            this.searchRequest!!.addProperty("Id", next.id)
        }
        // Passes this fragment as the SearchListener for the answer.
        ModuleRiskAssessmentManager.syncSearchResults(this.searchRequest.toString(), this)
    }

    override fun onScrollDown() {
    }

    override fun onListItemClick(position: Int) {
    }

    /**
     * Request code shared by all three row buttons. onRequestPermissionsResult acts only on this
     * code.
     */
    private val REQUEST_STORAGE_PERMISSION = 1001

    /**
     * Set in onProgressCancel and cleared when a new download starts. While true, a finished
     * download is neither acted on nor dismissed.
     */
    var downloadCancelled = false
        private set

    /**
     * Path of the last report, built in downloadReport from the cleaned title and id.
     */
    private var pdfFile: File? = null

    /**
     * Returns true only when WRITE_EXTERNAL_STORAGE is already granted. Otherwise it starts the
     * system request and returns false, and the work continues in onRequestPermissionsResult.
     * Without an activity the status is null, and a request is still made. On API 33 and up the
     * two media permissions are asked for along with the write permission. Below that, the read
     * and write pair in STORAGE_PERMISSIONS is asked for.
     */
    fun requestStoragePermission(requestCode: Int): Boolean {
        val activity = getActivity()
        val status = if (activity != null) {
            ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        } else {
            null
        }
        if (status == null || status != PackageManager.PERMISSION_GRANTED) {
            if (Build.VERSION.SDK_INT >= 33) {
                requestPermissions(
                    arrayOf(
                        Manifest.permission.READ_MEDIA_VIDEO, Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.WRITE_EXTERNAL_STORAGE
                    ), requestCode
                )
            } else {
                requestPermissions(STORAGE_PERMISSIONS, requestCode)
            }
            return false
        } else {
            return true
        }
    }

    /**
     * 101 opens the PDF in a viewer, 102 passes it to an email app, and 103 only shows the
     * downloaded message. Any other code does nothing.
     */
    private fun handleReportAction(action: Int, file: File) {
        when (action) {
            101 -> {
                openPdf(file)
            }

            102 -> {
                emailPdf(file)
            }

            103 -> {
                Toast.makeText(getActivity(), LabelManager.getInstance().getLabel("lblRADownloadMsg", 23), Toast.LENGTH_LONG).show()
            }
        }
    }

    /**
     * The permission pair requested below API 33.
     */
    private val STORAGE_PERMISSIONS = arrayOf(
        Manifest.permission.READ_EXTERNAL_STORAGE,
        Manifest.permission.WRITE_EXTERNAL_STORAGE
    )

    /**
     * Checks connectivity first, even when the PDF is already on disk, so an offline user only
     * sees the offline alert. The file name is title, underscore and id, with everything except
     * ASCII letters, digits and spaces removed, which drops the underscore too. Title "Site A/B"
     * with id 42 gives "Site A/B_42", then "Site AB42.pdf".
     */
    private fun downloadReport(isOpen: Boolean) {
        if (!HttpClient.getInstance().isOnline()) {
            showAlertDialog(
                LabelManager.getInstance().getLabel("lblOffline", 23),
                LabelManager.getInstance().getLabel("lblOfflineErrorMessage", 23)
            )
            return
        }

        val riskAssessmentID = selectedSearchResultEntity.id
        val nonAlphanumeric = "[^A-Za-z0-9 ]".toRegex()

        var nonAlphanumericString: String = ""
        if (selectedSearchResultEntity != null && selectedSearchResultEntity!!.title != null) {
            selectedSearchResultEntity!!.id
            nonAlphanumericString = nonAlphanumeric.replace(selectedSearchResultEntity!!.title + "_" + selectedSearchResultEntity!!.id, "")
        }
        // Open and email (isOpen true) write into raDirectory, which the home button wipes.
        // Download (isOpen false) writes into riskAssessmentDirectory, which this screen never
        // deletes.
        val baseDir: String?
        if (isOpen) {
            baseDir = SecureSettings.raDirectory
            pdfFile = File("$baseDir/$nonAlphanumericString.pdf")
        } else {
            baseDir = SecureSettings.riskAssessmentDirectory
            pdfFile =File("$baseDir/$nonAlphanumericString.pdf")
        }

        // An existing file with that name is used at once, without contacting the server and
        // without the progress dialog.
        if (pdfFile!!.exists()) {
            handleReportAction(selectedAction, pdfFile!!)
            return
        }

        // Without a JSAReportPath setting for module 23, nothing happens: no dialog, no request
        // and no message.
        val templatePath = ModuleSyncManager.getInstance().getSettingValue("JSAReportPath", 23L)
        if (templatePath != null) {
            downloadCancelled = false
            progressDialog?.show()
            // The name passed here is the raw title and id joined by an underscore, not the
            // cleaned name used for pdfFile.
            ModuleRiskAssessmentManager.downloadReport(
                isOpen, riskAssessmentID, selectedSearchResultEntity!!.title + "_" + selectedSearchResultEntity!!.id, templatePath,
                object : DownloadListener {
                    // Unlike onDownloaded, this does not check downloadCancelled before dismissing
                    // the dialog.
                    override fun onFailure() {
                        progressDialog?.dismiss()
                        // No message once the user has left the screen.
                        getActivity()?.let { Toast.makeText(it, LabelManager.getInstance().getLabel("lblTryAgain", 9), Toast.LENGTH_LONG).show() }
                    }

                    // Acts on the file handed back by the manager, not on pdfFile.
                    override fun onDownloaded(file: File) {
                        if (!downloadCancelled) {
                            handleReportAction(selectedAction, file)
                            progressDialog?.dismiss()
                        }
                    }
                })
        }
    }

    /**
     * Callback passed to ModuleRiskAssessmentManager.downloadReport. onDownloaded receives the
     * saved file, and onFailure carries no detail.
     */
    interface DownloadListener {
        fun onFailure()
        fun onDownloaded(file: File)
    }

    /**
     * Only hides the dialog and sets the flag. Nothing here stops the request itself; the flag
     * makes onDownloaded ignore its result.
     */
    private fun onProgressCancel(view: View) {
        downloadCancelled = true
        progressDialog!!.dismiss()
    }

    /**
     * The subject joins the module 0 TITLE setting with the assessment title. The body lists
     * title, JSAID, date and type. The type is the lookup found for assessmentStatus in the
     * assessment-types table. When no lookup matches, string concatenation writes "null" into the
     * body; a null appTitle does the same in the subject.
     */
    private fun emailPdf(pdf: File) {
        val moduleSettings: ModuleSyncManager = ModuleSyncManager.getInstance()
        val appTitle = moduleSettings.getSettingValue("TITLE", 0L)

        val jsaID = selectedSearchResultEntity.JSAID
        val title = selectedSearchResultEntity.title
        // Locale.ENGLISH keeps month names in English whatever the device language is.
        val dateFormatter = SimpleDateFormat("MMM dd, yyyy", Locale.ENGLISH)
        // An assessment without a date (the server may leave it out) gives an empty date.
        val assessmentDate = selectedSearchResultEntity.assessmentDate?.let { dateFormatter.format(it) } ?: ""
        val assessmentTypesEntity = ModuleRiskAssessmentManager.getLookupByIdAndType(
            selectedSearchResultEntity.assessmentStatus, RiskAssessmentLookupEntity.Companion.getRA_LOOKUP_ASSESSMENT_TYPES_TYPES())
        val assessmentType = assessmentTypesEntity?.Description

        val emailBody = "As requested, please find attached the EHS Risk Assessment report for Assessment " + title +
                ", Assessment ID: " + jsaID + "\n Assessment Date: " + assessmentDate +
                "\n Assessment Type: " + assessmentType + "\n"

        val emailIntent = Intent(Intent.ACTION_SEND, Uri.parse("mailto:"))
        var uri: Uri? = null

        // The PDF must lie in a path that the provider authority is configured for, or
        // getUriForFile throws IllegalArgumentException. Without an activity, uri stays null.
        if (getActivity() != null) {
            uri = FileProvider.getUriForFile(getActivity()!!
                .baseContext, "com.quarivo.mobilepro.provider", pdf)
        }

        emailIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        emailIntent.putExtra(Intent.EXTRA_SUBJECT, appTitle + " Risk Assessment Report for " + title)
        emailIntent.putExtra(Intent.EXTRA_TEXT, emailBody)
        // setDataAndType replaces the mailto: data given to the constructor. The same content URI
        // goes into EXTRA_STREAM as the attachment.
        emailIntent.setDataAndType(uri, "application/pdf")
        emailIntent.putExtra(Intent.EXTRA_STREAM, uri)
        try {
            startActivity(emailIntent)
        } catch (ex: ActivityNotFoundException) {
            Toast.makeText(getActivity(), LabelManager.getInstance().getLabel("lblConfigureEmailClient", 9), Toast.LENGTH_LONG).show()
            ex.getStackTrace()
            Logger.logException(ex)
        }
    }

    private fun openPdf(pdf: File) {
        val openIntent = Intent(Intent.ACTION_VIEW)
        val pdfData = Uri.fromFile(pdf)

        // PDF type
        openIntent.setDataAndType(pdfData, "application/pdf")
        openIntent.setFlags(Intent.FLAG_ACTIVITY_TASK_ON_HOME)

        // Chooser to open PDF
        val chooser = Intent.createChooser(openIntent, "Open File")
        try {
            startActivityForResult(chooser, 1001)
        } catch (ex: ActivityNotFoundException) {
            ex.getStackTrace()
            Logger.logException(ex)
        }
    }

    /**
     * Replaces progressDialog with a dialog using the progress layout on a transparent window.
     * Because it is not cancelable, back presses and outside taps leave it open, and the visible
     * cancel button, which calls onProgressCancel, is the only control that closes it.
     */
    private fun setupProgressbar() {
        val activity = getActivity()
        progressDialog = if (activity != null) Dialog(activity) else null

        val dialogWindow: Window? = progressDialog!!.getWindow()
        if (dialogWindow != null) {
            dialogWindow.setBackgroundDrawable(
                ColorDrawable(Color.TRANSPARENT)
            )
        }
        progressDialog!!.setContentView(R.layout.progress_dialog_layout)
        progressDialog!!.setCancelable(false)

        val cancelButton: Button = progressDialog!!.findViewById(R.id.cancelButton)
        cancelButton.typeface = regularType

        cancelButton.visibility = View.VISIBLE
        cancelButton.setOnClickListener(View.OnClickListener { v: View? ->
            onProgressCancel(
                v!!
            )
        })
    }

    /**
     * A non-cancelable alert whose only button, labelled lblOk, dismisses it. Without an activity,
     * nothing is shown.
     */
    private fun showAlertDialog(title: String?, message: String?) {
        val context = getActivity()
        if (context != null) {
            val builder = AlertDialog.Builder(context)
            builder.setTitle(title)
            builder.setMessage(message)
            builder.setPositiveButton(
                LabelManager.getInstance().getLabel("lblOk", 9)
            ) { dialog: DialogInterface?, which: Int ->
                dialog!!.dismiss()
            }
            builder.setCancelable(false)
            builder.create().show()
        }
    }

    /**
     * An inner class, so it can use the fragment's recyclerView, typefaces, selection fields,
     * replaceFragment and downloadReport. It keeps its own copy of the list it is given, so later
     * changes to searchResults appear only after updateItems. Rows are never selectable: select is
     * empty and canSelect returns false.
     */
    inner class ResultsAdapter(entities: ArrayList<SearchResultEntity>) : BaseListFragment.SelectableAdapter() {

        private val resources: LabelManager

        private var items: ArrayList<SearchResultEntity> = ArrayList<SearchResultEntity>(entities)

        init {
            resources = LabelManager.getInstance()
            recyclerView!!.visibility = View.VISIBLE
        }

        /**
         * Each position is its own view type, so a holder is never reused for another row, and
         * onCreateViewHolder with all its lookups runs once for every position.
         */
        override fun getItemViewType(position: Int): Int {
            return position
        }

        override fun getItemId(position: Int): Long {
            return position.toLong()
        }

        override fun getItemCount(): Int {
            return items.size
        }

        override fun select(position: Int) {
        }

        override fun canSelect(position: Int): Boolean {
            return false
        }

        /**
         * Set in onCreateViewHolder from the open, closed and overdue style colors, and used by
         * bindItemView as the counter backgrounds. Every new holder assigns them again.
         */
        lateinit var openDrawable: Drawable
        lateinit var closedDrawable: Drawable
        lateinit var overdueDrawable: Drawable

        /**
         * Sets everything that does not depend on the row: captions, typefaces, the neutral IR and
         * RR placeholders and the five hazard-level controls. bindItemView then only fills in
         * values. Each hazard control shows the part of its lookup description before the first
         * dash, in a style built from the lookup color. When the lookup is missing, the control
         * gets an empty count instead.
         */
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ResultViewHolder {
            val itemView =
                LayoutInflater.from(parent.context).inflate(R.layout.risk_assessment_item, parent, false)
            val holder = ResultViewHolder(itemView)
            holder.assessmentDateLabel.text = String.format("%s: ", resources.getLabel("lblAssessmentDate", 23))
            holder.assessmentDateLabel.typeface = regularType
            holder.approvalStatusLabel.text = String.format("%s: ", resources.getLabel("lblApprovalStatus", 23))
            holder.approvalStatusLabel.typeface = regularType
            holder.departmentLabel.text = String.format("%s: ", resources.getLabel("lblDepartment", 23))
            holder.departmentLabel.typeface = regularType
            holder.descriptionLabel.text = String.format("%s: ", resources.getLabel("lblDescription", 23))
            holder.descriptionLabel.typeface = regularType
            holder.assessmentStatusLabel.text = String.format("%s: ", resources.getLabel("lblAssessmentStatus", 23))
            holder.assessmentStatusLabel.typeface = regularType
            holder.assessmentRatingLabel.text = resources.getLabel("lblAssessmentRating", 23)
            holder.assessmentRatingLabel.typeface = regularType
            holder.residualHazardLabel.text = resources.getLabel("lblResidualHazardRating", 23)
            holder.residualHazardLabel.typeface = regularType
            holder.actionItemsLabel.text = resources.getLabel("lblActionItems", 6)
            holder.actionItemsLabel.typeface = regularType

            val openColor = if (getActivity() != null) ContextCompat.getColor(getActivity()!!, R.color.openStyleColor) else null
            val closedColor = if (getActivity() != null) ContextCompat.getColor(getActivity()!!, R.color.closedStyleColor) else null
            val overdueColor = if (getActivity() != null) ContextCompat.getColor(getActivity()!!, R.color.overdueStyleColor) else null
            openDrawable = if (openColor != null) RatingStyle(openColor, openColor, openColor, openColor, openColor, 20f, 0) else null!!
            closedDrawable = if (closedColor != null) RatingStyle(closedColor, closedColor, closedColor, closedColor, closedColor, 20f, 0) else null!!
            overdueDrawable = if (overdueColor != null) RatingStyle(overdueColor, overdueColor, overdueColor, overdueColor, overdueColor, 20f, 0) else null!!

            // IR and RR start with the neutral rating color and no value. bindItemView overwrites
            // them for rows that have matching ratings.
            val color = if (getActivity() != null) ContextCompat.getColor(getActivity()!!, R.color.ratingStyleColor) else null
            val drawable = if (color != null) RatingStyle(color, color, color, color, color, 20f, 1) else null
            if (drawable != null) {
                holder.initialRatingControl.bindRatingText(holder.initialRatingControl, "IR", drawable, "")
            }
            if (drawable != null) {
                holder.residualRatingControl.bindRatingText(holder.residualRatingControl, "RR", drawable, "")
            }

            // Level ids 1000 to 1004 must match the riskLevelId values that bindItemView counts. A
            // level that is found must have a color, because color!! throws otherwise.
            val riskMatrixEntity1000 = ModuleRiskAssessmentManager.getLookupByIdAndType(
                1000L, RiskAssessmentLookupEntity.Companion.getRA_LOOKUP_HAZARD_RISK_LEVELS_TYPES())
            if (riskMatrixEntity1000 != null) {
                holder.hazardRatingControl1000.bindRatingText(holder.hazardRatingControl1000, firstSegment(riskMatrixEntity1000.Description), createRatingStyle(riskMatrixEntity1000.color!!), riskMatrixEntity1000.color!!)
            } else {
                holder.hazardRatingControl1000.updateCount(holder.hazardRatingControl1000, "")
            }

            val riskMatrixEntity1001 = ModuleRiskAssessmentManager.getLookupByIdAndType(
                1001L, RiskAssessmentLookupEntity.Companion.getRA_LOOKUP_HAZARD_RISK_LEVELS_TYPES())
            if (riskMatrixEntity1001 != null) {
                holder.hazardRatingControl1001.bindRatingText(holder.hazardRatingControl1001, firstSegment(riskMatrixEntity1001.Description), createRatingStyle(riskMatrixEntity1001.color!!), riskMatrixEntity1001.color!!)
            } else {
                holder.hazardRatingControl1001.updateCount(holder.hazardRatingControl1001, "")
            }

            val riskMatrixEntity1002 = ModuleRiskAssessmentManager.getLookupByIdAndType(
                1002L, RiskAssessmentLookupEntity.Companion.getRA_LOOKUP_HAZARD_RISK_LEVELS_TYPES())
            if (riskMatrixEntity1002 != null) {
                holder.hazardRatingControl1002.bindRatingText(holder.hazardRatingControl1002, firstSegment(riskMatrixEntity1002.Description), createRatingStyle(riskMatrixEntity1002.color!!), riskMatrixEntity1002.color!!)
            } else {
                holder.hazardRatingControl1002.updateCount(holder.hazardRatingControl1002, "")
            }

            val riskMatrixEntity1003 = ModuleRiskAssessmentManager.getLookupByIdAndType(
                1003L, RiskAssessmentLookupEntity.Companion.getRA_LOOKUP_HAZARD_RISK_LEVELS_TYPES())
            if (riskMatrixEntity1003 != null) {
                holder.hazardRatingControl1003.bindRatingText(holder.hazardRatingControl1003, firstSegment(riskMatrixEntity1003.Description), createRatingStyle(riskMatrixEntity1003.color!!), riskMatrixEntity1003.color!!)
            } else {
                holder.hazardRatingControl1003.updateCount(holder.hazardRatingControl1003, "")
            }

            val riskMatrixEntity1004 = ModuleRiskAssessmentManager.getLookupByIdAndType(
                1004L, RiskAssessmentLookupEntity.Companion.getRA_LOOKUP_HAZARD_RISK_LEVELS_TYPES())
            if (riskMatrixEntity1004 != null) {
                holder.hazardRatingControl1004.bindRatingText(holder.hazardRatingControl1004, firstSegment(riskMatrixEntity1004.Description), createRatingStyle(riskMatrixEntity1004.color!!), riskMatrixEntity1004.color!!)
            } else {
                holder.hazardRatingControl1004.updateCount(holder.hazardRatingControl1004, "")
            }

            // Hide the residual hazard label when no hazard risk level is defined
            if (riskMatrixEntity1000 == null && riskMatrixEntity1001 == null && riskMatrixEntity1002 == null && riskMatrixEntity1003 == null
                && riskMatrixEntity1004 == null) {
                holder.residualHazardLabel.visibility = View.GONE
            } else {
                holder.residualHazardLabel.visibility = View.VISIBLE
            }


            return holder
        }

        /**
         * Copies the given list, so the adapter never holds searchResults itself, then redraws
         * every row.
         */
        fun updateItems(items1: ArrayList<SearchResultEntity>) {
            items = ArrayList(items1)
            notifyDataSetChanged()
        }

        /**
         * "High - Immediate" gives "High ", keeping the trailing space. A description without a
         * dash comes back whole.
         */
        private fun firstSegment(input: String?): String {
            // Check for null or empty input, and return an empty string
            if (input == null || input.isEmpty()) {
                return ""
            }

            // Use the split method to divide the string into segments
            val segments = input.split("-")

            // Check if there are segments and return the first one
            return if (segments.isNotEmpty()) segments[0] else ""
        }

        /**
         * Color.parseColor accepts forms such as "#RRGGBB", "#AARRGGBB" or a known color name, and
         * throws IllegalArgumentException for anything else. Lookup colors must therefore use one
         * of these forms.
         */
        private fun createRatingStyle(
            color: String) : RatingStyle {
            val backgroundColor = Color.parseColor(color)
            return RatingStyle(backgroundColor, backgroundColor, backgroundColor, backgroundColor, backgroundColor, 15f, 1)
        }

        /**
         * Every holder comes from onCreateViewHolder, so the cast to ResultViewHolder holds.
         */
        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            bindItemView(holder as ResultViewHolder, position)
        }

        /**
         * Only rows with at least one attachment react. When online, AttachmentViewFragment
         * replaces this screen, with the row's entity as the "selectedEntity" parcelable and its
         * back arrow enabled. When offline, the offline alert is shown instead.
         */
        private fun onAttachmentsClick(position: Int, view: View) {
            if (!items[position].attachments.isEmpty()) {
                if (HttpClient.getInstance().isOnline()) {
                    val args = Bundle()
                    args.putParcelable("selectedEntity", items[position])

                    val fragment = AttachmentViewFragment()
                    fragment.enableBackArrow = true
                    fragment.setArguments(args)
                    replaceFragment(fragment, "risk.assessment.attachment.fragment", true)
                } else {
                    showAlertDialog(
                        LabelManager.getInstance().getLabel("lblOffline", 23),
                        LabelManager.getInstance().getLabel("lblOfflineErrorMessage", 23)
                    )
                }
            }
        }

        /**
         * Each button handler stores its action code and row before asking for permission, because
         * the grant arrives later and downloadReport reads both fields. Open uses isOpen true, so
         * its copy goes to raDirectory.
         */
        private fun onOpenClick(position: Int, view: View) {
            selectedAction = 101
            selectedSearchResultEntity = items[position]
            if (requestStoragePermission(REQUEST_STORAGE_PERMISSION)) {
                downloadReport(true)
            }
        }

        /**
         * Code 103 with isOpen false: the file is saved to riskAssessmentDirectory, and only a
         * toast confirms it.
         */
        private fun onDownloadClick(position: Int, view: View) {
            selectedAction = 103
            selectedSearchResultEntity = items[position]

            if (requestStoragePermission(REQUEST_STORAGE_PERMISSION)) {
                downloadReport(false)
            }
        }

        /**
         * Code 102 uses the same raDirectory copy as open, then emailPdf shares it.
         */
        private fun onEmailClick(position: Int, view: View) {
            selectedAction = 102
            selectedSearchResultEntity = items[position]

            if (requestStoragePermission(REQUEST_STORAGE_PERMISSION)) {
                downloadReport(true)
            }
        }

        /**
         * Fills one row and wires its buttons. getDisplaySettings returns a triple, read in order
         * as department, status and date visibility. Title and description show only when their
         * module 23 setting equals "Yes", ignoring case, with "No" as the default.
         */
        private fun bindItemView(holder: ResultViewHolder, position: Int) {

            val moduleManager = ModuleRiskAssessmentManager
            val settings = moduleManager.getDisplaySettings()
            val showDepartment = settings.first
            val showStatus = settings.second
            val showDate = settings.third
            val showTitle: Boolean = ModuleSyncManager.getInstance().getSettingOrDefault(
                "ShowJSATitle", 23L, "No"
            ).equals("Yes", ignoreCase = true)

            val showDescription: Boolean = ModuleSyncManager.getInstance().getSettingOrDefault(
                "ShowJSADescription", 23L, "No"
            ).equals("Yes", ignoreCase = true)

            holder.departmentValue.visibility = if (showDepartment) View.VISIBLE else View.GONE
            holder.departmentLabel.visibility = if (showDepartment) View.VISIBLE else View.GONE
            holder.departmentValue.text = moduleManager.getDepartmentNames(items[position].departments)
            holder.departmentValue.typeface = boldType

            holder.titleView.visibility = if (showTitle) View.VISIBLE else View.GONE
            holder.titleView.text = items[position].title
            holder.titleView.typeface = boldType

            holder.assessmentStatusLabel.visibility = if (showStatus) View.VISIBLE else View.GONE
            holder.assessmentStatusValue.visibility = if (showStatus) View.VISIBLE else View.GONE
            holder.assessmentStatusValue.text =  moduleManager.getStatusName(items[position].assessmentStatus.toString())
            holder.assessmentStatusValue.typeface = boldType

            holder.descriptionLabel.visibility = if (showDescription) View.VISIBLE else View.GONE
            holder.descriptionValue.visibility = if (showDescription) View.VISIBLE else View.GONE
            holder.descriptionValue.text = items[position].description
            holder.descriptionValue.typeface = boldType

            holder.assessmentDateValue.visibility = if (showDate) View.VISIBLE else View.GONE
            holder.assessmentDateLabel.visibility = if (showDate) View.VISIBLE else View.GONE
            holder.assessmentDateValue.text = String.format("%s", AppUtils.formatDateMedium(items[position].assessmentDate))
            holder.assessmentDateValue.typeface = boldType

            holder.workFlowStatusView.text = items[position].workFlowStatus
            holder.workFlowStatusView.typeface = boldType

            // Three attachments give " (3)".
            holder.attachmentsCountValue.text = String.format(" (%s)", items[position].attachments.size)
            holder.attachmentsCountValue.typeface = boldType

            // Each residual hazard rating with a level from 1000 to 1004 sets that control's
            // count. Other levels are ignored, and a level the row lacks is not touched here.
            items[position].residualHazardsRatings.forEach {
                when (it.riskLevelId.toInt()) {
                    1000 -> {
                        holder.hazardRatingControl1000.updateCount(holder.hazardRatingControl1000, it.count.toString())
                    }
                    1001 -> {
                        holder.hazardRatingControl1001.updateCount(holder.hazardRatingControl1001, it.count.toString())
                    }
                    1002 -> {
                        holder.hazardRatingControl1002.updateCount(holder.hazardRatingControl1002, it.count.toString())
                    }
                    1003 -> {
                        holder.hazardRatingControl1003.updateCount(holder.hazardRatingControl1003, it.count.toString())
                    }
                    1004 -> {
                        holder.hazardRatingControl1004.updateCount(holder.hazardRatingControl1004, it.count.toString())
                    }
                }
            }

            // now is the start of today, so an item due at any time today is not before it and
            // counts as open, not overdue.
            val now = DateRangeFilter.DateRanges.startOfDay(Date())
            var openCount = 0
            var closedCount = 0
            var overdueCount = 0

            items[position].actionItems.forEach {
                // Status 1003 counts as overdue or open depending on the due date. A due date that
                // converts to null drops the item from both counts. Status 1004 counts as closed.
                // Any other status is not counted.
                when (it.statusId.toInt()) {
                    1003 -> {
                        val dueDate = BaseEntity.ISO8601StringToDate(it.dueDate)
                        if (dueDate != null) {
                            if (dueDate.before(now)) {
                                overdueCount++
                            } else {
                                openCount++
                            }
                        }
                    }
                    1004 -> {
                        closedCount++
                    }
                    else -> {
                        //No-op.
                    }
                }
            }

            // The open and closed counters are bound only when there is an activity, because their
            // colors come from it. The overdue counter is always bound, in plain red.
            val openActivity = getActivity()
            if (openActivity != null) {
                val openStyleColor = ContextCompat.getColor(openActivity, R.color.openColor)
                holder.openActionItemControl.bindCounter(
                    holder.openActionItemControl,
                    "Open",
                    openCount.toString(),
                    openDrawable,
                    if (getActivity() != null) ContextCompat.getDrawable(getActivity()!!, R.drawable.open_item_icon) else null,
                    openStyleColor)
            }

            val closedActivity = getActivity()
            if (closedActivity != null) {
                val closedStyleColor = ContextCompat.getColor(closedActivity, R.color.closedColor)
                holder.closedActionItemControl.bindCounter(
                    holder.closedActionItemControl,
                    "Closed",
                    closedCount.toString(),
                    closedDrawable,
                    if (getActivity() != null) ContextCompat.getDrawable(getActivity()!!, R.drawable.closed_item_icon) else null,
                    closedStyleColor)
            }

            holder.overdueActionItemControl.bindCounter(
                holder.overdueActionItemControl,
                "Overdue",
                overdueCount.toString(),
                overdueDrawable,
                if (getActivity() != null) ContextCompat.getDrawable(getActivity()!!, R.drawable.over_due_icon) else null,
                Color.RED)

            // rating calculation
            var ratingIndex = 0
            // Binds the first rating that has a positive level and a colored lookup to IR, and the
            // second to RR, then stops. Skipped ratings do not use up a slot. With levels 0, 7 and
            // 9, and colored lookups for 7 and 9, level 7 goes to IR and level 9 to RR.
            for (rating in items[position].assessmentRatings) {
                if (rating.riskLevelId > 0) {
                    // A null score is replaced in the entity itself, so the empty string stays in
                    // items.
                    if (rating.score == null) {
                        rating.score = ""
                    }
                    val riskRating = ModuleRiskAssessmentManager.getLookupByIdAndType(
                        rating.riskLevelId, RiskAssessmentLookupEntity.Companion.getRA_LOOKUP_ASSESSMENT_RISK_LEVELS_TYPES())
                    if (riskRating != null && riskRating.color != null) {
                        val backgroundColor = Color.parseColor(riskRating.color)
                        val ratingStyle = RatingStyle(backgroundColor, backgroundColor, backgroundColor, backgroundColor, backgroundColor, 60f, 0)
                        when (ratingIndex) {
                            0 ->
                                holder.initialRatingControl.bindCountText(holder.initialRatingControl, "IR", rating.score, ratingStyle, riskRating.color!!)
                            1 -> {
                                holder.residualRatingControl.bindCountText(holder.residualRatingControl, "RR", rating.score, ratingStyle, riskRating.color!!)
                                // Only the initial and the residual rating are shown
                                break
                            }
                        }
                        ratingIndex++
                    }
                }
            }

            // Only the exact value "No" hides the rating section; this match is case-sensitive,
            // unlike the title check. A missing setting or any other value leaves the section as
            // bound.
            val assessmentRating: String? = ModuleSyncManager.getInstance().getSettingValue("EnableAssessmentRiskRating", 23L)
            if (assessmentRating == "No") {
                holder.assessmentRatingLabel.visibility = View.GONE
                holder.initialRatingControl.visibility = View.GONE
                holder.residualRatingControl.visibility = View.GONE
                holder.ratingsContainer.visibility = View.GONE
            }

            // The listeners capture the position from this bind. Items are only replaced all at
            // once through updateItems, which rebinds every row.
            holder.attachmentsCountValue.setOnClickListener { onAttachmentsClick(position, it) }
            holder.openImageButton.setOnClickListener { onOpenClick(position, it) }
            holder.downloadImageButton.setOnClickListener { onDownloadClick(position, it) }
            holder.emailImageButton.setOnClickListener { onEmailClick(position, it) }
        }
    }

    /**
     * Looks up each view once per holder. risk_assessment_item must contain every one of these
     * ids, because assigning a missing view to a non-null property throws.
     */
    class ResultViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        val titleView: TextView = itemView.findViewById(R.id.title)
        val assessmentDateLabel: TextView = itemView.findViewById(R.id.assessmentDateLabel)

        val approvalStatusLabel: TextView = itemView.findViewById(R.id.approvalStatusLabel)
        val departmentLabel: TextView = itemView.findViewById(R.id.departmentLabel)
        val descriptionLabel: TextView = itemView.findViewById(R.id.descriptionLabel)
        val assessmentStatusLabel: TextView = itemView.findViewById(R.id.assessmentStatusLabel)
        val assessmentRatingLabel: TextView = itemView.findViewById(R.id.assessmentRatingLabel)
        val residualHazardLabel: TextView = itemView.findViewById(R.id.residualHazardLabel)
        val ratingsContainer: LinearLayout = itemView.findViewById(R.id.ratingsContainer)
        val actionItemsLabel: TextView = itemView.findViewById(R.id.actionItemsLabel)

        val assessmentDateValue: TextView = itemView.findViewById(R.id.assessmentDateValue)
        /**
         * Shows the row's workFlowStatus in the layout's approval status value view.
         */
        val workFlowStatusView: TextView = itemView.findViewById(R.id.approvalStatusValue)
        val departmentValue: TextView = itemView.findViewById(R.id.departmentValue)
        val descriptionValue: TextView = itemView.findViewById(R.id.descriptionValue)
        val assessmentStatusValue: TextView = itemView.findViewById(R.id.assessmentStatusValue)
        val attachmentsCountValue: TextView = itemView.findViewById(R.id.attachmentsCountValue)

        val openActionItemControl: ActionItemControl = itemView.findViewById(R.id.actionItemOpenControl)
        val closedActionItemControl: ActionItemControl = itemView.findViewById(R.id.actionItemClosedControl)
        val overdueActionItemControl: ActionItemControl = itemView.findViewById(R.id.actionItemOverdueControl)

        val initialRatingControl: RatingControl = itemView.findViewById(R.id.intialRatingControl)
        val residualRatingControl: RatingControl = itemView.findViewById(R.id.residualRatingControl)

        val hazardRatingControl1000: RatingControl = itemView.findViewById(R.id.hazardAssessmentRating1000)
        val hazardRatingControl1001: RatingControl = itemView.findViewById(R.id.hazardAssessmentRating1001)
        val hazardRatingControl1002: RatingControl = itemView.findViewById(R.id.hazardAssessmentRating1002)
        val hazardRatingControl1003: RatingControl = itemView.findViewById(R.id.hazardAssessmentRating1003)
        val hazardRatingControl1004: RatingControl = itemView.findViewById(R.id.hazardAssessmentRating1004)

        val openImageButton: ImageView = itemView.findViewById(R.id.openImageButton)
        val downloadImageButton: ImageView = itemView.findViewById(R.id.downloadImageButton)
        val emailImageButton: ImageView = itemView.findViewById(R.id.emailImageButton)
    }
}
