/*
 * Lets the user record a training outcome for one or more employees on a course assignment:
 * progress status and valuation, score, notes, completion date, training effectiveness,
 * trained-certified type and certificate recipients. onCreateView builds a ControlAdapter2 from
 * the raw form definition and picks the working MyTrainingOutComesEntity. It loads the stored
 * outcome, starts a blank one, or restores the copy that onPause cached under "lms_update_outcome"
 * when coming back from a picker. onViewCreated wires the adapter and calls populateControls,
 * which fills the controls and ends with loadRecipients. onControlChanged copies each edit into
 * the entity or the recipient fields and sets modified, which reveals Save. saveOutcome validates
 * and hands everything to LmsSyncManager.
 */
package app.lms.outcome

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import android.util.Log
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.recyclerview.widget.RecyclerView
import app.controls.adapter.ControlAdapter2
import app.core.AppContextHolder
import app.core.LabelManager
import app.core.ModuleSyncManager
import app.core.ObjectCache
import app.lms.sync.LmsSyncManager
import app.res2.ColorIds
import app.res2.LayoutIds
import app.res2.RawIds
import app.res2.ResourceIds
import app.util.AppUtils
import androidx.core.content.ContextCompat
import app.util.ControlTranslator
import app.util.GsonHelper
import app.util.StyledTypefaceSpan
import com.quarivo.mobilepro.data.lms.CertificateRecipientsEntity
import com.quarivo.mobilepro.data.lms.CertificateSettingsEntity
import com.quarivo.mobilepro.data.lms.MyTrainingOutComesEntity
import com.quarivo.mobilepro.model.Control
import com.quarivo.mobilepro.model.Option
import com.quarivo.mobilepro.ui.components.MultiSelect
import com.quarivo.mobilepro.ui.main.JsonFilterFragment
import com.quarivo.mobilepro.ui.main.MainActivity
import com.quarivo.mobilepro.ui.main.MultiSelectFragment
import java.util.Date

/**
 * Registers itself with the adapter through setChangeListener3, so every control edit arrives in
 * onControlChanged.
 */
class MyTrainingUpdateOutcomeFragment : JsonFilterFragment(), ControlAdapter2.ControlChangeListener {
    /**
     * Comes from the "EmployeeId" argument. A size of exactly one selects the single-outcome paths
     * in populateControls and saveOutcome. Any other size uses the bulk path.
     */
    lateinit var employeeIds: ArrayList<String>
    private var courseId: Long? = null
    private var assignmentId: Long? = null
    /**
     * Free-text, comma-separated addresses. They are seeded from a saved certificate setting whose
     * recipient type id is 1004, checked by validateOtherEmails and passed to every save call.
     */
    private var othersEmail: String? = null
    private var emailChanged: Boolean = false
    /**
     * Captured in populateControls so that onControlChanged can flag the score control when the
     * score text changes.
     */
    private var scoreControl: Control? = null

    /**
     * Selected recipient option ids as strings, for example "1000". loadRecipients fills it on a
     * fresh open, and onControlChanged replaces it whenever SEND_CERTIFICATE_LIST changes.
     */
    private var sendCertificateList: ArrayList<String> = ArrayList()
    /**
     * Employee pks chosen as extra certificate recipients. When loaded from saved recipients, each
     * pk appears only once.
     */
    private var otherEmployeeIds: ArrayList<String> = ArrayList()
    /**
     * Maps an outcome status id to its valuation. It is the reverse of the local
     * valuationStatusMap in populateControls and turns the picked status option back into a
     * valuation in onControlChanged.
     */
    private val valuationIdMap: MutableMap<Long?, Long?> = LinkedHashMap()

    /**
     * The working copy that every edit is written into. onCreateView replaces this initial
     * instance before any control is populated.
     */
    private var outcomeEntity: MyTrainingOutComesEntity? = MyTrainingOutComesEntity()

    /**
     * Tag of the screen that opened this fragment. Save navigates back to it, except the session
     * employee-selection screen, which goes to the session detail screen instead.
     */
    private var fromScreen = ""


    /**
     * Registered in onResume and unregistered in onPause, alongside multiSelectReceiver.
     */
    private val wellnessCheckReceiver = WellnessCheckReceiver()

    class WellnessCheckReceiver : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            // Registered only so it can be unregistered symmetrically; no action needed.
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {

        // "EmployeeId" and "fromScreen" must be present in the arguments, or the !! throws.
        // getLong gives 0 for a missing "AssignmentId" or "CourseId".
        rootView = inflater.inflate(LayoutIds.outcome_update, container, false)
        recyclerView = rootView.findViewById<View>(ResourceIds.recycler_view) as RecyclerView
        employeeIds = requireArguments().getStringArrayList("EmployeeId")!!
        assignmentId = requireArguments().getLong("AssignmentId")
        courseId = requireArguments().getLong("CourseId")
        fromScreen = requireArguments().getString("fromScreen")!!
        val activity = requireActivity()
        val resources = activity.resources
        // The form sections parsed from this raw resource define every control id used below.
        // form!! requires the parse to succeed.
        val form =
            GsonHelper.parseFormHolder(GsonHelper.readStream(resources.openRawResource(RawIds.form_definition)))
        adapter = ControlAdapter2(activity, inflater)
        adapter.suppressChanges = true
        adapter.setSections(form!!.form.sections)

        // With exactly one employee, and not coming from session employee selection, the stored
        // outcome for that assignment, course and employee is loaded. In every other case a blank
        // entity is used that carries only the assignment and course ids. saveOutcome later
        // applies it to every employee or merges it into the stored record.
        if (employeeIds.size == 1 && fromScreen != "lms.view.sessions.employees.select.fragment") {
            outcomeEntity =
                LmsSyncManager.instance.getMyTrainingOutcomeByAssignmentCourseEmployee(
                    "$assignmentId",
                    "$courseId",
                    employeeIds[0]
                )

        } else {
            outcomeEntity = MyTrainingOutComesEntity()
            outcomeEntity!!.assignmentId = assignmentId
            outcomeEntity!!.courseId = courseId
        }

        // A cached entity together with a current picker control id means the view is being
        // rebuilt after a picker returned. The entity that onPause cached then replaces the one
        // loaded above, so unsaved edits carry over. The host activity must be a MainActivity for
        // this cast.
        if (ObjectCache.getInstance().contains("lms_update_outcome") && (activity as MainActivity).currentPickerControlId() != null) {
            val tempEntity =
                ObjectCache.getInstance().get("lms_update_outcome") as MyTrainingOutComesEntity
            outcomeEntity = tempEntity

        }
        return rootView
    }


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Control labels are translated before the adapter is attached to the RecyclerView.
        ControlTranslator.translateControls(adapter.getControls(), 46)
        adapter.setChangeListener3(this)
        recyclerView.adapter = adapter
        initLayoutManager()
        recyclerView.layoutManager = layoutManager
        recyclerView.setOnTouchListener(this)
        // Keeps this fragment instance across configuration changes, so fields such as
        // sendCertificateList and otherEmployeeIds keep their contents while the view is
        // recreated.
        retainInstance = true
        // Needed for onPrepareOptionsMenu and onOptionsItemSelected to be called for this
        // fragment.
        setHasOptionsMenu(true)
        updateTitleBar()

        recyclerView.setBackgroundColor(
            ContextCompat.getColor(
                requireActivity(),
                ColorIds.ivory
            )
        )
        enableBackArrow = true


        // Runs last, once the adapter, listener and layout manager are in place, because it writes
        // values into the adapter's controls.
        populateControls()
    }

    /**
     * Registered in onResume for the multi-select dropdown action. When the "Dropdown" extra
     * equals "Dropdown", it opens a MultiSelectFragment built from the intent. The options come
     * from "GetOptions", the preselected ids from "GET_SELECTED_ITEMS", the list type from
     * "CONTROL_ID" and the title from "hint".
     */
    private val multiSelectReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            when(intent.getStringExtra("Dropdown")) {
                "Dropdown" -> {
                    val nextFrag = MultiSelectFragment()
                    val items = ArrayList<MultiSelect.Item>()
                    val getOptions =
                        intent.getParcelableArrayListExtra<MultiSelect.Item>("GetOptions") as ArrayList<MultiSelect.Item>

                    nextFrag.enableBackArrow = true
                    nextFrag.listType = intent.getStringExtra("CONTROL_ID")

                    nextFrag.filteredItems = getOptions
                    nextFrag.selectedIds = intent.getStringArrayListExtra("GET_SELECTED_ITEMS")
                    nextFrag.title = intent.getStringExtra("hint")
                    // Tablets use the toolbar variant of the replace call and phones the plain
                    // one. Both use the same tag.
                    if (checkifDeviceIsTablet()) replaceFragmentWithToolbar(
                        nextFrag,
                        "com.quarivo.app.multiselectpicker",
                        true
                    ) else replaceFragment(
                        nextFrag,
                        "com.quarivo.app.multiselectpicker",
                        true
                    )

                }
            }
        }
    }


    /**
     * Shows the four certificate-related controls only when the valuation is at least 100, and
     * hides them otherwise. For example, 100 shows them, while 50 or null hides them. The helper
     * text for the other-emails control is reapplied on every call, and refreshDynamicOptions runs
     * after each change.
     */
    private fun updateCertificateVisibility(l: Long?) {
        val controlIds = ArrayList<String>()
        controlIds.add("SEND_CERTIFICATE_LIST")
        controlIds.add("OTHER_EMP_PICKER_ID")
        controlIds.add("OTHER_EMP_ID")
        controlIds.add("SEND_CERTIFICATION_COMPLETION_DETAILS")


        val mb =
            adapter.findControlById("OTHER_EMP_ID")
        mb?.helperText = LabelManager.getInstance().getLabel("lblEnterEmailSeparatedByComma", 46)
        if (l != null && l >= 100) {
            adapter.showControls(controlIds)
        } else {
            adapter.hideControls(controlIds)

        }
        adapter.refreshDynamicOptions()
    }

    private fun populateControls() {
        // The other-employee picker starts empty here. loadRecipients sets its real values later
        // in this method.
        setControlValue(
            "OTHER_EMP_PICKER_ID", null, null, null
        )
        // Completion date rule: the session employee-selection path always uses today. Otherwise
        // today is used when the valuation is null or prints as an empty string. If neither
        // applies, the stored actualDate is kept, with today as the fallback when it is null. For
        // example, valuation 100 with a stored date keeps that date.
        var dt = outcomeEntity!!.actualDate
        if (fromScreen == "lms.view.sessions.employees.select.fragment") {
            dt = Date()

        } else {
            if (outcomeEntity?.valuation == null || outcomeEntity?.valuation.toString() == "") {
                dt = Date()
            } else {
                if (dt == null) dt = Date()
            }
        }

        setStringValue(
            "TRAINING_COMPLETION_DATE",
            AppUtils.longToString(dt!!.time)
        )


        // The entity is written back so it matches the control even if the user never touches the
        // date. onControlChanged only replaces the date when the day differs.
        outcomeEntity!!.actualDate = dt
        if (outcomeEntity != null) {
            val c = adapter.findControlById("SCORE_ID")
            scoreControl = c
            c!!.payload = "number_decimal"
            setStringValue("SCORE_ID", outcomeEntity!!.score)
            setStringValue("NOTES_ID", outcomeEntity!!.notes)
            // Each status becomes an option whose id is the status id, whose value is the
            // valuation text and whose title is the description. A null valuation is set to 0 on
            // the status object itself. For example, status id 7 with valuation 100 gives
            // valuationStatusMap[100] = 7 and valuationIdMap[7] = 100. If two statuses share a
            // valuation, the later id wins in valuationStatusMap.
            val outcomeStatuses =
                LmsSyncManager.instance.listOutcomeStatuses()
            val items = ArrayList<Option>(outcomeStatuses.size)
            val valuationStatusMap: MutableMap<Long?, Long?> = LinkedHashMap()
            for (outcomeStatus in outcomeStatuses) {
                val i = Option()
                if (outcomeStatus.valuation == null) {
                    outcomeStatus.valuation = 0L
                }
                valuationStatusMap[outcomeStatus.valuation!!] = outcomeStatus.id!!
                valuationIdMap[outcomeStatus.id!!] = outcomeStatus.valuation!!
                i.id = outcomeStatus.id.toString()
                i.value = outcomeStatus.valuation.toString()
                i.title = outcomeStatus.description
                items.add(i)
            }

            val outcomeProgress = adapter.findControlById("OUTCOME_PROGRESS_NAME")!!
            outcomeProgress.options = items
            // For a single employee, the valuation defaults to 0 and statusTypeId to 1. The status
            // whose valuation matches is then preselected. If no status has that valuation, the
            // map lookup prints as "null".
            if (employeeIds.size == 1) {
                if (outcomeEntity!!.valuation == null) {
                    outcomeEntity!!.valuation = 0L
                }
                if (outcomeEntity?.statusTypeId == null) {
                    outcomeEntity?.statusTypeId = 1L
                }
                setControlValue(
                    "OUTCOME_PROGRESS_NAME", "${valuationStatusMap[outcomeEntity!!.valuation]}",
                    outcomeProgress.valuesList, null
                )
            } else {
                // For several employees, statusTypeId is forced to 1. Progress normally defaults
                // to the valuation-0 status. The valuation-100 status is kept only when rebuilding
                // after the OTHER_EMP_PICKER_ID picker with a cached valuation of 100. Any
                // exception while selecting is caught, and the control is left unset.
                outcomeEntity!!.statusTypeId = 1
                try {
                    if (outcomeEntity!!.valuation != null && outcomeEntity!!.valuation == 100L && ObjectCache.getInstance()
                            .contains("lms_update_outcome")
                        && (requireActivity() as MainActivity).currentPickerControlId() != null
                    ) {
                        if ((requireActivity() as MainActivity).currentPickerControlId() == "OTHER_EMP_PICKER_ID") {
                            setControlValue(
                                "OUTCOME_PROGRESS_NAME",
                                "${valuationStatusMap[outcomeEntity!!.valuation]}",
                                outcomeProgress.valuesList, null
                            )
                        } else {
                            setControlValue(
                                "OUTCOME_PROGRESS_NAME",
                                "${valuationStatusMap[0L]}",
                                outcomeProgress.valuesList, null
                            )
                        }
                    } else {
                        setControlValue(
                            "OUTCOME_PROGRESS_NAME",
                            "${valuationStatusMap[0L]}",
                            outcomeProgress.valuesList, null
                        )
                    }
                } catch (e: Exception) {

                }
            }
            // STATUS_PROGRESS_NAME reflects statusTypeId, which by this point was defaulted or
            // forced to 1 if it had no value.
            setLongValue("STATUS_PROGRESS_NAME", outcomeEntity!!.statusTypeId)
            //show/hide Training effectiveness
            val enableEffectiveness = ModuleSyncManager.getInstance().getBooleanSetting(
                "EnableTrainingEffectiveness", 46, false
            )
            // EnableTrainingEffectiveness defaults to false. The stored effectiveness id is only
            // written into the control when the setting is on.
            val trainingEffectivenessControl =
                adapter.findControlById("TRAINING_EFFECTIVENESS")!!
            trainingEffectivenessControl.setVisibility(
                "TRAINING_EFFECTIVENESS",
                enableEffectiveness
            )
            if (outcomeEntity!!.trainingEffectivenessId != null && enableEffectiveness) {
                setLongValue("TRAINING_EFFECTIVENESS", outcomeEntity!!.trainingEffectivenessId)
            }

            // Trained-certified visibility depends on the valuation settled above. The section
            // flag is set before rebuildVisibleControls recomputes the visible list.
            // loadRecipients runs last and ends with updateCertificateVisibility.
            updateTrainedCertified(outcomeEntity?.valuation, outcomeEntity!!)
            adapter.findSectionById("SEND_CERTIFICATION_COMPLETION_DETAILS").hidden = "YES"
            adapter.rebuildVisibleControls()
            loadRecipients()
        }
    }

    /**
     * Shows Trained_Certified only when the valuation is exactly 100 and EnableTrainedCertified is
     * true (default false). For example, valuation 100 with the setting off hides it. When shown,
     * a stored trainedCertifiedTypeId is restored. If the form has no such control, nothing is
     * shown or hidden, but options are still refreshed and a null id is passed to
     * notifyControlChangedById.
     */
    private fun updateTrainedCertified(l: Long?, entity: MyTrainingOutComesEntity?) {

        //display certified options
        val trainedCertified = adapter.findControlById("Trained_Certified")
        val controlIds = ArrayList<String>()
        controlIds.add("Trained_Certified")

        val enableCertificateOfCompletion =
            ModuleSyncManager.getInstance().getBooleanSetting("EnableTrainedCertified", 46, false)
        if (trainedCertified != null) {
            if (l != null && l == 100L && enableCertificateOfCompletion) {
                adapter.showControls(controlIds)
                if (entity != null && entity.trainedCertifiedTypeId != null) {
                    setLongValue("Trained_Certified", entity.trainedCertifiedTypeId)
                }

            } else {
                adapter.hideControls(controlIds)
            }

        }
        adapter.refreshDynamicOptions()
        adapter.notifyControlChangedById(trainedCertified?.id)
    }



    private fun loadRecipients() {

        val recipientOptions = arrayOf(
            LabelManager.getInstance().getLabel("lblTrainees", 46),
            LabelManager.getInstance().getLabel("lblInstructors", 46),
            LabelManager.getInstance().getLabel("lblSupervisors", 46)
        )

        // The three labels get ids and values "1000", "1001" and "1002" in order. Each id and
        // value share the same string.
        var idOption = 1000
        val items = ArrayList<Option>(recipientOptions.size)
        for (s in recipientOptions) {
            val i = Option()
            i.id = idOption.toString()
            i.value = idOption.toString()
            i.title = s
            items.add(i)
            idOption += 1
        }
        val sendCertificate = adapter.findControlById("SEND_CERTIFICATE_LIST")!!
        sendCertificate.options = items
        val list =
            LmsSyncManager.instance.listCertificateSettingsByOutcomeId("${outcomeEntity!!.id}")
        // Selections are seeded only on a fresh open, when there is no cached entity and no picker
        // id. Saved settings with recipient type 1004 supply othersEmail. Every other type id is
        // added to sendCertificateList. With no saved settings, "1000", the first option, is
        // selected. After a picker return, the retained list keeps its current contents.
        if (!ObjectCache.getInstance()
                .contains("lms_update_outcome") && (requireActivity() as MainActivity).currentPickerControlId() == null
        ) {
            if (list.isNotEmpty()) {

                for (csettings in list) {
                    if (csettings.certificateRecipientTypeId!! == 1004L) {
                        othersEmail = csettings.othersEmailId
                    } else {
                        sendCertificateList.add("${csettings.certificateRecipientTypeId}")
                    }

                }
            } else {
                sendCertificateList.add("1000")
            }
        }
        sendCertificate.valuesList = sendCertificateList
        setListValue("SEND_CERTIFICATE_LIST", sendCertificate.valuesList)

        if (ObjectCache.getInstance()
                .contains("lms_update_outcome") && (requireActivity() as MainActivity).currentPickerControlId() != null
        ) {
            // Returning from the other-employee picker takes the activity's selected values and
            // sets modified so Save appears. Returning from any other picker reloads the saved
            // other-employee recipients instead.
            if ((requireActivity() as MainActivity).currentPickerControlId() == "OTHER_EMP_PICKER_ID") {
                setControlValue(
                    "OTHER_EMP_PICKER_ID",
                    null,
                    (requireActivity() as MainActivity).selectedPickerValues(),
                    null
                )
                modified = true
            } else {
                val entity: CertificateSettingsEntity =
                    LmsSyncManager.instance.getCertificateSettingByOutcomeAndType(
                        "${outcomeEntity!!.id}", "1003"
                    )
                // Recipients are gathered from both the setting id and its EntityId. When either
                // is null, that lookup is skipped. A pk found by both lookups, for example 5, is
                // added once.
                val otherRecipients = ArrayList<CertificateRecipientsEntity>()
                if (entity.id != null) {
                    otherRecipients.addAll(
                        LmsSyncManager.instance
                            .listCertificateRecipientsByRecipientSettingId("${entity.id}")
                    )
                }
                if (entity.EntityId != null) {
                    otherRecipients.addAll(
                        LmsSyncManager.instance
                            .listCertificateRecipientsBySettingEntityId("${entity.EntityId}")
                    )
                }
                for (recipients in otherRecipients) {
                    if (!otherEmployeeIds.contains("${recipients.employeePk}")) otherEmployeeIds.add("${recipients.employeePk}")

                }
                val otherEmployees = adapter.findControlById("OTHER_EMP_PICKER_ID")!!
                otherEmployees.valuesList = otherEmployeeIds
                setControlValue("OTHER_EMP_PICKER_ID", null, otherEmployees.valuesList, null)
            }
        } else {
            // Same recipient loading as the picker branch above, used on a fresh open and whenever
            // the cache or the picker id is missing.
            val entity: CertificateSettingsEntity =
                LmsSyncManager.instance.getCertificateSettingByOutcomeAndType(
                    "${outcomeEntity!!.id}", "1003"
                )
            val otherRecipients = ArrayList<CertificateRecipientsEntity>()
            if (entity.id != null) {
                otherRecipients.addAll(
                    LmsSyncManager.instance.listCertificateRecipientsByRecipientSettingId(
                        "${entity.id}"
                    )
                )
            }
            if (entity.EntityId != null) {
                otherRecipients.addAll(
                    LmsSyncManager.instance
                        .listCertificateRecipientsBySettingEntityId("${entity.EntityId}")
                )
            }
            for (recipients in otherRecipients) {
                if (!otherEmployeeIds.contains("${recipients.employeePk}")) otherEmployeeIds.add("${recipients.employeePk}")

            }
            val otherEmployees = adapter.findControlById("OTHER_EMP_PICKER_ID")!!
                otherEmployees.valuesList = otherEmployeeIds
                setControlValue("OTHER_EMP_PICKER_ID", null, otherEmployees.valuesList, null)
        }

        // Helper text is set only when other emails are present. updateCertificateVisibility below
        // sets it again regardless.
        setStringValue("OTHER_EMP_ID", othersEmail)
        val mb = adapter.findControlById("OTHER_EMP_ID")
        if (othersEmail != null) {
            mb!!.helperText =
                LabelManager.getInstance().getLabel("lblEnterEmailSeparatedByComma", 46)
        }


        // show or hide the certificate controls for the current valuation
        updateCertificateVisibility(outcomeEntity!!.valuation)

    }

    /**
     * Each known control id copies its new value into outcomeEntity or into the recipient fields.
     * Most cases set modified only when the value actually differs. The two list controls set it
     * on every change. Every event, handled or not, then re-enables the back arrow and invalidates
     * the menu, so onPrepareOptionsMenu can reveal Save.
     */
    override fun onControlChanged(control: Control) {
        when (control.id) {
            "OUTCOME_PROGRESS_NAME" -> {
                // control.valueId, the picked status id, is parsed and looked up in valuationIdMap. A
                // value that doesn't parse or isn't in the map gives a null valuation.
                val newValue = valuationIdMap[AppUtils.toLongOrNull(control.valueId)]
                if (!AppUtils.objectsEqual(newValue, outcomeEntity!!.valuation)) {
                    // A new valuation refreshes certificate visibility. It also resets
                    // trainedCertifiedTypeId to 0, so updateTrainedCertified puts 0 into the
                    // control rather than an earlier choice.
                    outcomeEntity!!.valuation = newValue
                    modified = true
                    updateCertificateVisibility(newValue)
                    outcomeEntity!!.trainedCertifiedTypeId = 0L
                    updateTrainedCertified(outcomeEntity!!.valuation, outcomeEntity!!)
                }
            }

            "SCORE_ID" -> {
                try {
                    // The score is kept as raw text. Its 0–100 range is checked only when saving,
                    // in validateScore.
                    val no =
                        control.valueId
                    if (!AppUtils.objectsEqual(no, outcomeEntity!!.score)) {
                        scoreControl!!.payload5 = "true"
                        outcomeEntity!!.score = control.valueId
                        modified = true
                    }
                } catch (_: NumberFormatException) {
                }
            }

            "NOTES_ID" -> {
                val newNotes = control.valueId
                if (!AppUtils.objectsEqual(newNotes, outcomeEntity!!.notes)) {
                    outcomeEntity!!.notes = newNotes
                    modified = true
                }
            }

            "TRAINING_COMPLETION_DATE" -> {
                // Dates are compared by day only, so picking another time on the same day is
                // ignored. A missing actualDate is compared against today.
                val dt = AppUtils.parseDateFromMillis(control.valueId)
                if (!AppUtils.isSameDay(
                        dt, outcomeEntity!!.actualDate ?: Date()
                    )
                ) {
                    outcomeEntity!!.actualDate = dt
                    modified = true
                }
            }

            "SEND_CERTIFICATE_LIST" -> {
                // A null selection is stored as an empty list. Save then passes it as having no
                // recipient options.
                sendCertificateList =
                    if (control.valuesList == null) ArrayList() else control.valuesList
                modified = true
            }

            "TRAINING_EFFECTIVENESS" -> {
                val effectiveness_id = AppUtils.toLongOrNull(control.valueId)
                if (!AppUtils.objectsEqual(effectiveness_id, outcomeEntity!!.trainingEffectivenessId)) {
                    outcomeEntity!!.trainingEffectivenessId = effectiveness_id
                    modified = true
                }
            }

            "OTHER_EMP_PICKER_ID" -> {
                otherEmployeeIds =
                    if (control.valuesList == null) ArrayList() else control.valuesList
                modified = true
            }

            "OTHER_EMP_ID" -> {
                // Stored without checking here. validateOtherEmails checks each address when
                // saving.
                val otherEmail = control.valueId
                if (!AppUtils.objectsEqual(otherEmail, othersEmail)) {
                    othersEmail = otherEmail
                    emailChanged = true
                    modified = true
                }
            }

            "STATUS_PROGRESS_NAME" -> {
                val statistics_id = AppUtils.toLongOrNull(control.valueId)
                if (!AppUtils.objectsEqual(statistics_id, outcomeEntity!!.statusTypeId)) {
                    outcomeEntity!!.statusTypeId = statistics_id
                    modified = true
                }
            }

            "Trained_Certified" -> {
                val trained_certified_id = AppUtils.toLongOrNull(control.valueId)
                if (!AppUtils.objectsEqual(trained_certified_id, outcomeEntity!!.trainedCertifiedTypeId)) {
                    outcomeEntity!!.trainedCertifiedTypeId = trained_certified_id
                    modified = true
                }
            }

            else -> Log.v(TAG, "OnControlFired doesn't handle event")
        }
        isEnableBackArrow = true

        invalidateOptionsMenu()
    }

    /**
     * Once modified is true, the Save item is made visible. Its label is colored and set in the
     * regular typeface across its whole length. While modified is false, the item is left as the
     * menu defines it.
     */
    override fun onPrepareOptionsMenu(mo: Menu) {
        if (modified) {
            val mi = mo.findItem(ResourceIds.actionSave)
            mi.isVisible = true
            val s = LabelManager.getInstance().getLabel("lblSave", 9)
            val ss = SpannableString(s)
            val fgc =
                ContextCompat.getColor(requireActivity(), ColorIds.tawny)

            ss.setSpan(ForegroundColorSpan(fgc), 0, ss.length, 0)
            ss.setSpan(StyledTypefaceSpan("", regularType), 0, ss.length, 0)
            mi.title = ss
        }
    }

    override fun onOptionsItemSelected(mi: MenuItem): Boolean {
        when (mi.itemId) {
            ResourceIds.actionSave -> saveOutcome()
            // With unsaved edits, back goes through checkCancel. Without them, it pops the back
            // stack directly.
            android.R.id.home -> if (modified) {
                checkCancel()
            } else {
                goBackStack()
            }

            else -> return super.onOptionsItemSelected(mi)
        }
        return true
    }

    // ------------------------------------------------------------------------
    // Internal Methods

    private fun saveOutcome() {
        // The checks short-circuit, so the first failure stops the rest. For example, a missing
        // required field means no score or email error is shown until the next attempt.
        if (validateRequiredControls() && validateScore() && validateOtherEmails()) {

            if (employeeIds != null && employeeIds.size == 1) {
                // On the session path, the stored record is reloaded and the edited fields are
                // copied onto it. Its own actualDate is kept only when the working entity has
                // none. The stored record must exist, or the !! throws.
                if (fromScreen == "lms.view.sessions.employees.select.fragment") {
                    val existingEntity =
                        LmsSyncManager.instance.getMyTrainingOutcomeByAssignmentCourseEmployee(
                            "${outcomeEntity?.assignmentId}",
                            "${outcomeEntity?.courseId}",
                            employeeIds[0]
                        )
                    existingEntity!!.actualDate =
                        outcomeEntity?.actualDate ?: existingEntity!!.actualDate
                    existingEntity!!.valuation = outcomeEntity?.valuation
                    existingEntity!!.score = outcomeEntity?.score
                    existingEntity!!.notes = outcomeEntity?.notes
                    existingEntity!!.statusTypeId = outcomeEntity?.statusTypeId
                    existingEntity!!.trainingEffectivenessId =
                        outcomeEntity?.trainingEffectivenessId
                    existingEntity!!.trainedCertifiedTypeId = outcomeEntity?.trainedCertifiedTypeId
                    LmsSyncManager.instance.saveMyTrainingOutcome(
                        existingEntity,
                        sendCertificateList,
                        otherEmployeeIds,
                        othersEmail
                    )
                } else {
                    LmsSyncManager.instance.saveMyTrainingOutcome(
                        outcomeEntity!!,
                        sendCertificateList,
                        otherEmployeeIds,
                        othersEmail
                    )
                }
            } else {
                // One shared entity is applied to every id in employeeIds, along with the same
                // recipient choices.
                LmsSyncManager.instance.saveMyTrainingOutcomesForEmployees(
                    employeeIds,
                    outcomeEntity!!,
                    sendCertificateList,
                    otherEmployeeIds,
                    othersEmail
                )
            }
            // After a save: toast, navigate back (session selection returns to session detail),
            // then broadcast LMS_OUTCOME_SAVED so listeners can update counts.
            Toast.makeText(
                activity, LabelManager.getInstance().getLabel("lblSaved", 9), Toast.LENGTH_SHORT
            ).show()
            navigateBack(if (fromScreen == "lms.view.sessions.employees.select.fragment") "lms.view.sessions.detail.fragment" else fromScreen)
            val intentUpdateOutcome = Intent("com.quarivo.tab.leftpane.update.count")
            intentUpdateOutcome.putExtra("LMS_OUTCOME_SAVED", "true")
            (activity as MainActivity).setLmsNavigationTarget("UpdateOutcome")
            LocalBroadcastManager.getInstance(AppContextHolder.getInstance().getContext()!!)
                .sendBroadcast(intentUpdateOutcome)
        }
    }

    /**
     * Checks every required, non-hidden control and does not stop at the first failure. A control
     * has a value if its valueId or its valuesList is non-empty. Each empty control gets
     * requiredMessage and a scroll, so the view ends on the last empty one.
     */
    private fun validateRequiredControls(): Boolean {
        var valid = true
        for (c in adapter.getControls()) {
            if (c.required && !c.hidden) {
                val key = c.id
                val hasValue = c.valueId != null && c.valueId.isNotEmpty() ||
                        c.valuesList != null && c.valuesList.isNotEmpty()
                if (!hasValue) {
                    // field is empty → mark error and scroll to it
                    Log.v(TAG, "Required$key")
                    adapter.errors.put(key, requiredMessage)
                    val position = adapter.notifyControlChangedById(key)
                    layoutManager.scrollToPosition(position)
                    valid = false
                }
            }
        }
        return valid
    }

    /**
     * Copies the score control's current text into the entity so that the copy cached in onPause
     * carries it.
     */
    private fun syncScoreFromControl() {
        val c = adapter.findControlById("SCORE_ID")

        val score = c!!.valueId
        outcomeEntity?.score = score

    }


    private fun validateScore(): Boolean {
        val c = adapter.findControlById("SCORE_ID")
        val score = c!!.valueId

        // An empty or null score passes. Anything else must parse as a double from 0 to 100
        // inclusive. For example, "99.5" passes, while "101" and "abc" fail (a failed parse gives
        // null, which counts as invalid).
        if (score != null && score.isNotEmpty() && (score.toDoubleOrNull()?.let { it < 0 || it > 100 } ?: true)) {
            adapter.errors.put("SCORE_ID", "Enter valid Score(0-100)")
            adapter.notifyControlChangedById("SCORE_ID")
            return false
        }
        return true
    }


    private fun validateOtherEmails(): Boolean {

        try {
            val emails = othersEmail
            if (emails != null && emails.isNotEmpty()) {
                // Split by comma, handle single or multiple emails
                val emailList = if (emails.contains(",")) {
                    emails.split(",")
                } else {
                    listOf(emails)
                }
                // Validate each address
                for (email in emailList) {
                    val trimmedEmail = email.trim() // remove spaces
                    if (!AppUtils.isValidEmail(trimmedEmail)) {
                        adapter.errors.put("OTHER_EMP_ID", "Enter valid email")
                        adapter.notifyControlChangedById("OTHER_EMP_ID")

                        return false // stop on first invalid
                    }
                }
            }
        } catch (e: Exception) {
        }
        return true
    }

    /**
     * Broadcasts the toolbar title and hides the bottom bar. Called from both onViewCreated and
     * onResume.
     */
    private fun updateTitleBar() {
        val intent = Intent("com.quarivo.mainactivity.updatetoolbar")
        intent.putExtra(
            "key_title", LabelManager.getInstance().getLabel("lblUpdateOutcome", 46)
        )
        intent.putExtra("bottom_bar", false)
        val context: Context = AppContextHolder.getInstance().getContext()!!
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent)

    }

    /**
     * Unregisters the receivers that onResume registered. It also syncs the score and caches the
     * entity under "lms_update_outcome". That cache is what onCreateView, populateControls and
     * loadRecipients check to restore edits after a picker returns.
     */
    override fun onPause() {
        super.onPause()
        val activity = requireActivity()
        val bcm = LocalBroadcastManager.getInstance(activity)
        bcm.unregisterReceiver(multiSelectReceiver)
        bcm.unregisterReceiver(wellnessCheckReceiver)
        syncScoreFromControl()
        (activity as MainActivity).setCurrentTitle(null)
        ObjectCache.getInstance().put("lms_update_outcome", outcomeEntity)

    }

    /**
     * Registers both receivers each time the fragment resumes. This keeps them paired with the
     * unregister calls in onPause.
     */
    override fun onResume() {
        super.onResume()
        updateTitleBar()
        val activity = requireActivity()
        val bcm = LocalBroadcastManager.getInstance(activity)
        bcm.registerReceiver(multiSelectReceiver, IntentFilter("com.quarivo.mobilepro.multiselectdropdown"))
        bcm.registerReceiver(
            wellnessCheckReceiver, IntentFilter(
                "com.quarivo.wellnesscheck.notification.previouslyreportedwellnesschecksupdated"
            )
        )
    }

    companion object {
        private const val TAG = "MyTrainingUpdateOutComeFragment"
    }
}
