/*
 * Shows a search form for risk assessments, built from a JSON form definition read from a raw
 * resource, and sends the entered criteria as a JSON request. Settings decide which fields are
 * shown or hidden. The entered values live in a SearchFields object that is cached under
 * "ra_search" in ObjectCache when the fragment pauses and read back when its view is created
 * again. The search runs through ModuleRiskAssessmentManager.syncSearchResults with this fragment
 * as the listener, and results open RiskAssessmentListFragment. While the fragment is resumed, two
 * local broadcast receivers open the multi-select picker for dropdowns and refresh the form when
 * settings are updated.
 */
package app.riskassessment.attachment

import android.app.AlertDialog
import android.app.Dialog
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import android.util.Log
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.recyclerview.widget.RecyclerView
import app.controls.adapter.ControlAdapter2
import app.core.AppContextHolder
import app.core.HttpClient
import app.core.LabelManager
import app.core.ModuleSyncManager
import app.core.ObjectCache
import app.res2.ColorIds
import app.res2.LayoutIds
import app.res2.MenuIds
import app.res2.RawIds
import app.res2.ResourceIds
import app.util.AppUtils
import app.util.ControlTranslator
import app.util.GsonHelper
import app.util.StyledTypefaceSpan
import timber.log.Timber
import com.google.gson.GsonBuilder
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.quarivo.mobilepro.data.base.BaseEntity
import com.quarivo.mobilepro.data.riskassessment.SearchResultEntity
import com.quarivo.mobilepro.model.Control
import com.quarivo.mobilepro.model.Option
import com.quarivo.mobilepro.modules.riskassessment.ModuleRiskAssessmentManager
import com.quarivo.mobilepro.ui.components.MultiSelect
import com.quarivo.mobilepro.ui.main.JsonFilterFragment
import com.quarivo.mobilepro.ui.main.MainActivity
import com.quarivo.mobilepro.ui.main.MultiSelectFragment
import java.io.Serializable

class RiskAssessmentSearchFragment : JsonFilterFragment(), ControlAdapter2.ControlChangeListener, SearchListener {

    /**
     * Registered in onResume and unregistered in onPause, so it acts only while the fragment is
     * resumed. It reacts only when the "Dropdown" extra equals "Dropdown" and ignores every other
     * value.
     */
    private val dropdownReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            when (intent.getStringExtra("Dropdown")) {
                "Dropdown" -> {
                    val options = ArrayList<Option>()
                    val multiselect = MultiSelectFragment()

                    // The parcelable item list from the intent becomes the picker's filtered list,
                    // and the preselected ids come from "GET_SELECTED_ITEMS".
                    val itemns = intent.getParcelableArrayListExtra<MultiSelect.Item>("GetOptions") as ArrayList<MultiSelect.Item>

                    //let the MultiSelectFragment know which dropdown was selected
                    multiselect.enableBackArrow = true
                    multiselect.listType = intent.getStringExtra("CONTROL_ID")
                    multiselect.filteredItems = itemns
                    multiselect.selectedIds = intent.getStringArrayListExtra("GET_SELECTED_ITEMS")
                    multiselect.title = intent.getStringExtra("hint")
                    // The picker replaces this fragment under the given tag, so this form is
                    // paused (and its values saved) while the picker is on screen.
                    replaceFragment(multiselect, "com.quarivo.app.multiselectpicker", true)
                }
            }
        }
    }

    /**
     * Fires on the settings-updated broadcast. It saves the current control values before
     * repopulating, because populateSearchFields writes searchFields back into the controls and
     * would otherwise reset what the user entered.
     */
    private val syncReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            intent.getLongExtra("Id", 10L)
            saveSearchFields()
            populateSearchFields()
            Log.d("intialsync", "done")
        }
    }

    /**
     * Runs from the search menu item. It builds one JSON object from the form and sends it only
     * when online. For example, text "crane" with type ids ["3","7"] gives AssessmentText "crane",
     * AssessmentTypes [3,7], empty arrays for the other lists, AssessmentDate "" and Status 0
     * unless ShowStatus is "Yes".
     */
    private fun performSearch() {

        val findControl = adapter.findControlById("FIND_ASSESSMENT")
        val typeControl = adapter.findControlById("SEARCH_TYPE")
        val departmentControl = adapter.findControlById("SEARCH_DEPARTMENT")
        val areaControl = adapter.findControlById("SEARCH_WORK_AREA")
        val taskControl = adapter.findControlById("SEARCH_TASK")
        val jobControl = adapter.findControlById("SEARCH_JOB")
        val dateControl = adapter.findControlById("SEARCH_DATE")
        val statusControl = adapter.findControlById("SEARCH_STATUS")

        // A search needs at least one criterion. Text counts only when non-empty, a list counts
        // when it is non-null even if it holds no items, and status is not checked, so a status
        // value alone shows the "enter a search criteria" alert.
        if (
            ((findControl?.valueId != null) && (findControl.valueId != "")) ||
            (typeControl?.valuesList != null) ||
            (departmentControl?.valuesList != null) ||
            (areaControl?.valuesList != null) ||
            (taskControl?.valuesList != null) ||
            (jobControl?.valuesList != null) ||
            (dateControl?.valueId != null)
        ) {

            val gson = GsonBuilder().create()
            val searchParent = JsonObject()

            // The non-null assertions here and below require every one of the eight controls to
            // exist in the form definition, even those hidden by settings.
            searchParent.addProperty("AssessmentText", findControl!!.valueId ?: "")
            // Each list field follows the same rule: a non-null selection becomes a numeric JSON
            // array, and null becomes an empty array, so every key is always present in the
            // request.
            val jsonTypes = if ((typeControl!!.valuesList != null)) {
                    gson.toJsonTree(toIntList(typeControl.valuesList)).asJsonArray
            }
            else {
                JsonArray()
            }

            searchParent.add("AssessmentTypes", jsonTypes)

            val jsonDepartments = if ((departmentControl!!.valuesList != null)) {
                    gson.toJsonTree(toIntList(departmentControl.valuesList)).asJsonArray
            }
            else {
                JsonArray()
            }

            searchParent.add("Departments", jsonDepartments)

            val jsonWorkAreas = if ((areaControl!!.valuesList != null)) {
                    gson.toJsonTree(toIntList(areaControl.valuesList)).asJsonArray
            }
            else {
                JsonArray()
            }

            searchParent.add("WorkAreas", jsonWorkAreas)

            val jsonTasks = if ((taskControl!!.valuesList != null)) {
                    gson.toJsonTree(toIntList(taskControl.valuesList)).asJsonArray
            }
            else {
                JsonArray()
            }

            searchParent.add("Tasks", jsonTasks)

            val jsonJobClassification = if ((jobControl!!.valuesList != null)) {
                    gson.toJsonTree(toIntList(jobControl.valuesList)).asJsonArray
            }
            else {
                JsonArray()
            }

            searchParent.add("JobClassifications", jsonJobClassification)

            // The date control holds milliseconds as a string. It is parsed and formatted with
            // BaseEntity's date-time format, and stays "" when no date is chosen.
            var dateString = ""
            if (dateControl!!.valueId != null) {
                val date = AppUtils.parseDateFromMillis(dateControl.valueId)
                dateString = BaseEntity.getDateFormatWithTime().format(date)
            }

            searchParent.addProperty("AssessmentDate", dateString)

            // Status is sent only when the ShowStatus setting equals "Yes" (any case) and the
            // status control has a value. Otherwise it is 0.
            val statusValue = ModuleSyncManager.getInstance().getSettingValue("ShowStatus", 23)
            val value = if (statusValue != null && statusValue.equals("Yes", ignoreCase = true)) {
                if (statusControl!!.getValue() != null) statusControl.getValue()?.toInt() ?: 0 else 0
            } else {
                0
            }

            searchParent.addProperty("Status", value)
            // Gson's JsonObject stores a null value as JSON null, so these keys still appear in
            // the request as null. Limit caps the request at 100 results.
            searchParent.add("Datefrom", null)
            searchParent.add("DateTo", null)
            searchParent.addProperty("Limit", 100)
            searchParent.add("Id", null)

            // When offline, no request is made and only the offline alert is shown.
            if(HttpClient.getInstance().isOnline()) {
                // The progress dialog stays up until onSearchResults or onSearchFailed dismisses
                // it, unless syncSearchResults reports right away that no request was started.
                progressDialog?.show()

                //request json
                val retVal = ModuleRiskAssessmentManager.syncSearchResults(searchParent.toString(), this)
                // Logs the full request JSON under the "sync" tag at error level.
                Timber.tag("sync").e(searchParent.toString())

                if (!retVal) {
                    progressDialog?.dismiss()
                }
            } else {
                showAlert(LabelManager.getInstance().getLabel("lblOffline", 23),
                        LabelManager.getInstance().getLabel("lblOfflineErrorMessage", 23))
            }
        }
        else {
            // The alert has an empty title and only the localized prompt as its message.
            showAlert("", LabelManager.getInstance().getLabel("lblEnterASearchCriteria", 9))
        }
    }

    // Selected ids arrive as strings; the search request expects numbers
    private fun toIntList(list: ArrayList<String>): List<Int> = list.map { it.toInt() }

    /**
     * Created blank on the first populate, restored from ObjectCache in onCreateView and cached
     * again in onPause. saveSearchFields and onControlChanged dereference it with !!, so
     * populateSearchFields must run before either of them.
     */
    private var searchFields: SearchFields? = null

    /**
     * For each field it checks its visibility setting, loads options, sets the localized title and
     * copies the saved value into the control. It collects control ids into show and hide lists
     * that are applied together at the end.
     */
    private fun populateSearchFields() {
        if (searchFields == null) {
            // Starts with empty text and null selections, date and status, so a first visit shows
            // a blank form.
            searchFields = SearchFields("", null, null, null, null, null, null, "")
        }

        val displayItems = ArrayList<String>()
        val hideItems = ArrayList<String>()
        val labelManager = LabelManager.getInstance()

        val findControl = adapter.findControlById("FIND_ASSESSMENT")
        findControl!!.title = labelManager.getLabel("lblFindAssessment", 23)
        findControl.valueId = searchFields!!.assessmentText

        val rm = ModuleRiskAssessmentManager
        // Department, status and date visibility come from the risk assessment manager. Type, work
        // area, task and job visibility come from ModuleSyncManager settings compared with "Yes".
        val (showDepartment, showStatus, showDate) = rm.getDisplaySettings()

        val statusValue = ModuleSyncManager.getInstance().getSettingValue("ShowJSAType", 23)
        if (statusValue != null && statusValue.equals("Yes", ignoreCase = true)) {
            populateDropdown("SEARCH_TYPE", 0)

            val typeControl = adapter.findControlById("SEARCH_TYPE")

            typeControl!!.title = labelManager.getLabel("lblType", 23)
            typeControl.valuesList = searchFields!!.types
            displayItems.add("SEARCH_TYPE")
        } else {
            hideItems.add("SEARCH_TYPE")
        }

        if (showDepartment) {
            val b = adapter.findControlById("SEARCH_DEPARTMENT")

            if (b != null) {
                // The department type string is a comma list turned into an IN filter on the
                // control's source. For example, "A,B" becomes "Type in('A','B')", and the source
                // is set to return distinct rows.
                val typeStr = ModuleSyncManager.getInstance().getDepartmentType(b.id, 23)

                if (b.source != null) {
                    b.source.filter = "Type in('" + typeStr!!.replace(",", "','") + "')"
                }

                if (b.source != null) {
                    b.source.distinct = true
                }

                setListValue("SEARCH_DEPARTMENT", (activity as MainActivity).appTypeface)

                b.title = labelManager.getLabel("lblDepartment", 23)
                b.valuesList = searchFields!!.departments
            }
            // The department id is added to the show list even when the control is not found, and
            // showControls receives it either way.
            displayItems.add("SEARCH_DEPARTMENT")
        } else {
            hideItems.add("SEARCH_DEPARTMENT")
        }

        val areaValue = ModuleSyncManager.getInstance().getSettingValue("ShowJSAWorkArea", 23)
        if (areaValue != null && areaValue.equals("Yes", ignoreCase = true)) {
            populateDropdown("SEARCH_WORK_AREA", 0)

            val areaControl = adapter.findControlById("SEARCH_WORK_AREA")

            areaControl!!.title = labelManager.getLabel("lblWorkArea", 23)
            areaControl.valuesList = searchFields!!.workAreas
            displayItems.add("SEARCH_WORK_AREA")
        } else {
            hideItems.add("SEARCH_WORK_AREA")
        }

        val taskValue = ModuleSyncManager.getInstance().getSettingValue("ShowJSATask", 23)
        if (taskValue != null && taskValue.equals("Yes", ignoreCase = true)) {
            populateDropdown("SEARCH_TASK", 0)

            val taskControl = adapter.findControlById("SEARCH_TASK")

            taskControl!!.title = labelManager.getLabel("lblTask", 23)
            taskControl.valuesList = searchFields!!.tasks
            displayItems.add("SEARCH_TASK")
        } else {
            hideItems.add("SEARCH_TASK")
        }

        val jobValue = ModuleSyncManager.getInstance().getSettingValue("ShowJSAJobClassification", 23)
        if (jobValue != null && jobValue.equals("Yes", ignoreCase = true)) {
            populateDropdown("SEARCH_JOB", 0)

            val jobControl = adapter.findControlById("SEARCH_JOB")

            jobControl!!.title = labelManager.getLabel("lblJobClassification", 23)
            jobControl.valuesList = searchFields!!.jobClassifications
            displayItems.add("SEARCH_JOB")
        } else {
            hideItems.add("SEARCH_JOB")
        }

        if (showDate) {
            val date = adapter.findControlById("SEARCH_DATE")

            date!!.title = labelManager.getLabel("lblAssessmentDate", 23)
            // Restores the saved date, which onControlChanged stored when the user picked it.
            setDateValue("SEARCH_DATE", searchFields!!.date)
            displayItems.add("SEARCH_DATE")
        } else {
            hideItems.add("SEARCH_DATE")
        }

        if (showStatus) {
            // The first two options of the status dropdown get their titles from getStatusName of
            // their values, so the form definition must give this control at least two options
            // with non-null values.
            populateDropdown("SEARCH_STATUS", 1001)

            val statusControl = adapter.findControlById("SEARCH_STATUS")

            statusControl!!.title = labelManager.getLabel("lblStatus", 23)

            val dropControl = adapter.findControlById("SEARCH_STATUS")

            val statusOption = dropControl!!.options[0] as Option
            val pendingOption = dropControl.options[1] as Option

            statusOption.title = rm.getStatusName(statusOption.value!!)
            pendingOption.title = rm.getStatusName(pendingOption.value!!)

            statusControl.valueId = searchFields!!.status
            displayItems.add("SEARCH_STATUS")
        } else {
            hideItems.add("SEARCH_STATUS")
        }

        // A cached search exists only after an earlier pause, such as returning from the results
        // list. In that case the activity's emptyListener, if set, is passed to setListValue.
        if (ObjectCache.getInstance().contains("ra_search")) {
            if ((activity as MainActivity).emptyListener != null) {
                val listener = (activity as MainActivity).emptyListener
                setListValue(listener, (activity as MainActivity).appTypeface)
            }
        }

        // Visibility is applied once, after every control has its title and value.
        adapter.showControls(displayItems)
        adapter.hideControls(hideItems)
    }

    /**
     * A non-cancelable dialog with a transparent background that blocks the screen while a search
     * request is running.
     */
    private var progressDialog: Dialog? = null

    override fun onDestroy() {
        super.onDestroy()

        // Clears the cached values so a new instance of this fragment starts with a blank form.
        // onPause runs before onDestroy, so this removal overrides the value cached there.
        ObjectCache.getInstance().remove("ra_search")
    }

    companion object {
        private const val TAG = "RiskAssessmentSearchFragment"
    }

    /**
     * Mirrors onResume by unregistering both receivers. It then saves the control values and
     * caches them, so they survive the picker, the results list and recreation of the view.
     */
    override fun onPause() {
        super.onPause()

        if (activity != null) {
            LocalBroadcastManager.getInstance(activity!!).unregisterReceiver(dropdownReceiver)
        }

        if (activity != null) { LocalBroadcastManager.getInstance(activity!!).unregisterReceiver(syncReceiver) }

        saveSearchFields()

        ObjectCache.getInstance().put("ra_search", searchFields)
    }

    /**
     * Requires an AppCompatActivity with a support action bar. It clears the bar's background and
     * hides it.
     */
    private fun hideActionBar() {
        val mainAppBar = (activity as AppCompatActivity).supportActionBar
        mainAppBar!!.setBackgroundDrawable(null)
        mainAppBar.hide()
    }

    /**
     * Shows a non-cancelable dialog whose single OK button dismisses it, and does nothing when the
     * fragment has no activity.
     */
    private fun showAlert(title: String?, body: String?) {

        if (activity != null) {
            val builder = AlertDialog.Builder(activity!!)
            builder.setTitle(title)

            builder.setMessage(body)

            builder.setPositiveButton(LabelManager.getInstance().getLabel("lblOk", 9)) { dialogInterface, _ -> dialogInterface.dismiss() }

            builder.setCancelable(false)

            val dialog = builder.create()
            dialog.show()
        }
    }

    /**
     * Builds the progress dialog from the activity, so it is null and every later ?. call does
     * nothing when no activity is attached.
     */
    private fun setupProgressbar() {
        progressDialog = if (activity != null) Dialog(activity!!) else null

        if (progressDialog != null && progressDialog!!.window != null)
            progressDialog!!.window!!.setBackgroundDrawable(ColorDrawable(android.graphics.Color.TRANSPARENT))

        progressDialog?.setContentView(LayoutIds.progress_layout)
        progressDialog?.setCancelable(false)
    }

    /**
     * Asks the main activity by local broadcast to set the risk assessment title and hide the
     * bottom bar. It uses the context from AppContextHolder, which must be non-null.
     */
    private fun updateTitleBar() {
        val intent = Intent("com.quarivo.mainactivity.updatetoolbar")
        intent.putExtra("ra_title", LabelManager.getInstance().getLabel("lblRiskAssessment", 23))
        intent.putExtra("bottom_bar", false)
        LocalBroadcastManager.getInstance(AppContextHolder.getInstance().context!!).sendBroadcast(intent)
    }

    /**
     * Registers both receivers every time the fragment resumes, matching the unregister calls in
     * onPause.
     */
    override fun onResume() {
        super.onResume()

        if (activity != null) {
            LocalBroadcastManager.getInstance(activity!!).registerReceiver(dropdownReceiver, IntentFilter("com.quarivo.mobilepro.multiselectdropdown"))
        }

        if (activity != null) { LocalBroadcastManager.getInstance(activity!!).registerReceiver(syncReceiver, IntentFilter("com.quarivo.module.manager.notification.settings.updated")) }

        updateTitleBar()
    }

    /**
     * Copies the current control values into searchFields. The date is not read here because
     * onControlChanged stores it when it changes. Every control must exist, and searchFields must
     * already have been created.
     */
    fun saveSearchFields() {
        val findControl = adapter.findControlById("FIND_ASSESSMENT")
        val typeControl = adapter.findControlById("SEARCH_TYPE")
        val departmentControl = adapter.findControlById("SEARCH_DEPARTMENT")
        val areaControl = adapter.findControlById("SEARCH_WORK_AREA")
        val taskControl = adapter.findControlById("SEARCH_TASK")
        val jobControl = adapter.findControlById("SEARCH_JOB")
        adapter.findControlById("SEARCH_DATE")
        val statusControl = adapter.findControlById("SEARCH_STATUS")

        searchFields!!.assessmentText = findControl!!.valueId ?: ""

        searchFields!!.types = typeControl!!.valuesList

        searchFields!!.departments = departmentControl!!.valuesList

        searchFields!!.workAreas = areaControl!!.valuesList

        searchFields!!.tasks = taskControl!!.valuesList

        searchFields!!.jobClassifications = jobControl!!.valuesList

        searchFields!!.status = statusControl!!.valueId
    }

    /**
     * Dismisses the progress dialog and shows a long toast with the localized "try again" label.
     */
    override fun onSearchFailed() {
        progressDialog?.dismiss()

        Toast.makeText(activity, LabelManager.getInstance().getLabel("lblTryAgain", 9), Toast.LENGTH_LONG).show()
    }

    /**
     * Only a date change is stored right away, as a parsed date. The other known ids are read
     * later by saveSearchFields, and unknown ids are logged. Any change enables the back arrow and
     * refreshes the options menu.
     */
    override fun onControlChanged(control: Control) {

        when (control.id) {
            "FIND_ASSESSMENT", "SEARCH_TYPE", "SEARCH_DEPARTMENT", "SEARCH_WORK_AREA", "SEARCH_TASK", "SEARCH_JOB"
                , "SEARCH_STATUS" -> {
            }

            "SEARCH_DATE" -> {
                val date = AppUtils.parseDateFromMillis(control.valueId)
                searchFields!!.date = date
            }
            else -> Log.v(TAG, "OnControlFired doesn't handle event")
        }

        isEnableBackArrow = true
        invalidateOptionsMenu()
    }

    /**
     * Closes the progress dialog and opens the list fragment with the results and the request JSON
     * as arguments. The cast requires the list passed in to be Serializable.
     */
    override fun onSearchResults(searchResults: List<SearchResultEntity>, requestJson: String) {
        progressDialog?.dismiss()

        val results = Bundle()

        results.putSerializable("results", searchResults as Serializable)
        results.putString("requestJson", requestJson)

        val fragment = RiskAssessmentListFragment()

        fragment.setArguments(results)

        enableBackArrow = true
        val listFragment = fragment
        replaceFragment(listFragment, "risk.assessment.list.fragment", true)
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        inflater.inflate(MenuIds.search_menu, menu)
        super.onCreateOptionsMenu(menu, inflater)
    }

    /**
     * Reads and parses the form definition from the raw resource and hands its sections to a new
     * ControlAdapter2. If earlier values were cached, they are restored here, before onViewCreated
     * populates the form from them.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        rootView = inflater.inflate(LayoutIds.search_layout, container, false)


        recyclerView = rootView.findViewById<View>(ResourceIds.risk_assessment_search_recyclerview) as RecyclerView

        val searchForm = activity?.resources?.openRawResource(RawIds.search_form)
        val json = if (searchForm != null) GsonHelper.readStream(searchForm) else null
        val holder = GsonHelper.parseFormHolder(json)

        adapter = if (activity != null) ControlAdapter2(activity!!, inflater) else null

        val sections = holder!!.form.sections
        adapter.setSections(sections)

        if (ObjectCache.getInstance().contains("ra_search")) {
            searchFields = ObjectCache.getInstance().get("ra_search") as SearchFields
        }

        return rootView
    }

    /**
     * The search item runs performSearch. Home asks for confirmation through checkCancel when the
     * form is modified, and otherwise goes back. Both return true, and other items go to the
     * superclass.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        val id = item.itemId

        if (id == ResourceIds.menuSearch) {
            performSearch()
        } else if (id == android.R.id.home) {
            if (modified) {
                checkCancel()
            } else {
                goBackStack()
            }
        } else {
            return super.onOptionsItemSelected(item)
        }

        return true
    }

    /**
     * Keeps the search item visible and titles it with the localized label, colored and set in
     * regularType across the whole text.
     */
    override fun onPrepareOptionsMenu(menu: Menu) {
        menu.findItem(ResourceIds.menuSearch).isVisible = true

        val label = LabelManager.getInstance().getLabel("lblSearch", 9)
        val spannable = SpannableString(label)
        spannable.setSpan(ForegroundColorSpan((ContextCompat.getColor(activity as MainActivity, ColorIds.menuTextColor))), 0, spannable.length, 0)
        spannable.setSpan(StyledTypefaceSpan("", regularType), 0, spannable.length, 0)
        menu.findItem(ResourceIds.menuSearch).title = spannable

        super.onPrepareOptionsMenu(menu)
    }

    /**
     * Translates the controls before attaching the adapter. populateSearchFields runs last because
     * it needs the adapter's controls and searchFields to be in place.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {

        ControlTranslator.translateControls(adapter.controls, 23)

        adapter.setChangeListener3(this)
        recyclerView.adapter = adapter
        initLayoutManager()
        recyclerView.layoutManager = layoutManager
        recyclerView.setOnTouchListener(this)

        // Keeps the fragment instance across configuration changes, so fields such as searchFields
        // keep their values.
        retainInstance = true
        setHasOptionsMenu(true)
        updateTitleBar()
        hideActionBar()

        if (activity != null) recyclerView.setBackgroundColor(ContextCompat.getColor(activity!!, ColorIds.listBackground))

        enableBackArrow = true

        progressDialog = if (activity != null) Dialog(activity!!) else null

        setupProgressbar()
        populateSearchFields()
    }

}
