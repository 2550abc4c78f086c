/*
 * Builds the Update Outcome form from a raw JSON form resource, fills its controls from an outcome
 * row, turns control edits into changes on that row and the recipient lists, and saves them
 * through LmsSyncManager. onCreateView picks the outcome (stored, new, or cached) and creates the
 * adapter. onViewCreated then calls populateForm, which fills statusIdToValuation before
 * onControlChanged can use it. The fields outcome, certificateRecipientTypes, otherEmployeeIds and
 * othersEmail are shared by loading, editing and saveOutcome. onPause caches the outcome under
 * "lms_update_outcome". When MainActivity reports a pending picker, onCreateView restores that
 * cached outcome and loadRecipients skips the persisted settings.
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
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.recyclerview.widget.RecyclerView
import app.controls.adapter.ControlAdapter2
import app.controls.adapter.ControlAdapter2.ControlChangeListener
import app.core.AppContextHolder
import app.core.LabelManager
import app.core.ModuleSyncManager
import app.core.ObjectCache
import app.lms.sync.LmsSyncManager
import app.res2.ColorIds
import app.res2.LayoutIds
import app.res2.MenuIds
import app.res2.RawIds
import app.res2.ResourceIds
import app.util.AppUtils
import androidx.core.content.ContextCompat
import app.util.ControlTranslator
import app.util.GsonHelper
import app.util.StyledTypefaceSpan
import com.quarivo.mobilepro.data.lms.CertificateRecipientsEntity
import com.quarivo.mobilepro.data.lms.OutComesEntity
import com.quarivo.mobilepro.model.Control
import com.quarivo.mobilepro.model.FormHolder
import com.quarivo.mobilepro.model.Option
import com.quarivo.mobilepro.ui.components.MultiSelect
import com.quarivo.mobilepro.ui.main.JsonFilterFragment
import com.quarivo.mobilepro.ui.main.MainActivity
import com.quarivo.mobilepro.ui.main.MultiSelectFragment
import java.util.Date

/**
 * Update Outcome form for the LMS outcome of one or several employees:
 * outcome progress, score, notes, completion date, training
 * effectiveness, trained / certified and certificate recipients.
 */
class UpdateOutcomeFragment : JsonFilterFragment(), ControlChangeListener {

    /**
     * Read from the "CourseId" argument. It is used to look up the stored outcome or to seed a new
     * one.
     */
    private var courseId: Long? = null

    /**
     * Read from the "AssignmentId" argument. It is used the same way as courseId.
     */
    private var assignmentId: Long? = null

    /**
     * Employees the outcome applies to. One id or several decides how the outcome is loaded, how
     * the progress dropdown is preselected and which save call runs.
     */
    lateinit var employeeIds: ArrayList<String>

    /**
     * Screen that opened this form. The employees-select sessions screen forces a new outcome,
     * today's date, a reload before saving, and a return to the sessions detail screen.
     */
    private var fromScreen: String = ""

    /**
     * Comma-separated free-text addresses. They come from a persisted setting whose type id is
     * 1004 or from the OTHER_EMP_ID control, and validateEmails checks them before saving.
     */
    private var othersEmail: String? = null

    /** True if the user typed in the free-text others email box. */
    private var emailChanged = false

    /** Score control; its payload5 is set once the score is edited. */
    private var scoreControl: Control? = null

    /** Selected certificate recipient type ids. */
    private var certificateRecipientTypes: ArrayList<String> = ArrayList()

    /** Selected extra-recipient employee pks (multi-entity picker). */
    private var otherEmployeeIds: ArrayList<String> = ArrayList()

    /** Outcome progress id -> valuation map used to translate the
     *  dropdown selection back into its valuation. */
    private val statusIdToValuation: MutableMap<Long, Long> = LinkedHashMap()

    /** Current outcome row being edited. */
    private var outcome: OutComesEntity? = OutComesEntity()

    /**
     * Reads the arguments, builds the adapter from the form JSON and chooses which outcome row the
     * form edits. It must run before onViewCreated, which assumes adapter and outcome are set.
     */
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        rootView = inflater.inflate(LayoutIds.updateOutcome, container, false)
        // The RecyclerView field is set here so that onViewCreated can attach the adapter and
        // layout manager.
        recyclerView = rootView.findViewById<View>(ResourceIds.resourceId2131362435) as RecyclerView

        // Arguments are required. A missing bundle, employee list or fromScreen throws here.
        // Bundle.getLong returns 0 for a missing id.
        val arguments = getArguments()!!
        employeeIds = arguments.getStringArrayList("EmployeeId")!!
        assignmentId = arguments.getLong("AssignmentId")
        courseId = arguments.getLong("CourseId")
        fromScreen = arguments.getString("fromScreen")!!

        val activity = getActivity()!!
        val jsonBuffer = GsonHelper.readStream(activity.resources.openRawResource(RawIds.form))
        val formHolder: FormHolder? = GsonHelper.parseFormHolder(jsonBuffer)

        adapter = ControlAdapter2(activity, inflater)
        // Suppressing changes is set before the sections are loaded.
        adapter.suppressChanges = true
        adapter.setSections(formHolder!!.form.sections)

        // A stored row is loaded only for one employee opened from any screen other than the
        // employees-select sessions screen. In every other case a blank row carrying just the
        // assignment and course ids is used, and save applies it as a template.
        outcome = if (employeeIds.size == 1
            && fromScreen != "lms.view.sessions.employees.select.fragment"
        ) {
            LmsSyncManager.instance.getOutcomeByAssignmentCourseEmployee(
                assignmentId.toString(),
                courseId.toString(),
                employeeIds[0]
            )
        } else {
            OutComesEntity().apply {
                this.assignmentId = this@UpdateOutcomeFragment.assignmentId
                this.courseId = this@UpdateOutcomeFragment.courseId
            }
        }

        // After a picker round-trip, restore the outcome cached in onPause
        // under 'lms_update_outcome' so the user doesn't lose the score /
        // notes they typed before navigating into the picker.
        if (ObjectCache.getInstance().contains("lms_update_outcome")
            && (activity as MainActivity).getPendingPickerId() != null
        ) {
            // The cached copy replaces whatever was loaded above, so edits made before a picker
            // opened are kept.
            outcome = ObjectCache.getInstance().get("lms_update_outcome") as OutComesEntity
        }
        return rootView
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Labels are translated before the adapter is attached, so the first bind shows translated
        // text.
        ControlTranslator.translateControls(adapter.getControls(), 46)
        adapter.setChangeListener3(this)
        recyclerView.adapter = adapter
        initLayoutManager()
        recyclerView.layoutManager = layoutManager
        recyclerView.setOnTouchListener(this)
        // Retaining the instance keeps fields such as the recipient lists across configuration
        // changes.
        retainInstance = true
        setHasOptionsMenu(true)
        updateTitleBar()
        recyclerView.setBackgroundColor(ContextCompat.getColor(activity!!, ColorIds.background))
        enableBackArrow = true

        // Must run after the adapter is attached, because it looks up controls and notifies
        // changes through the adapter.
        populateForm()
    }

    /**
     * Pushes the outcome's values into the controls. It builds both status maps, sets visibility
     * for the dependent controls, and finishes with loadRecipients.
     */
    private fun populateForm() {
        // Clear other-emp picker
        setControlValue("OTHER_EMP_PICKER_ID", null, null, null)

        val storedDate = outcome!!.actualDate
        // Date choice: the sessions screen always gets today. A row that has a valuation keeps its
        // stored date, or today if none is stored. Any other row gets today.
        val completionDate: Date = when {
            fromScreen == "lms.view.sessions.employees.select.fragment" -> Date()
            outcome?.valuation != null && outcome?.valuation.toString() != "" -> storedDate ?: Date()
            else -> Date()
        }
        setStringValue(
            "TRAINING_COMPLETION_DATE",
            AppUtils.longToString(completionDate.time)
        )
        // Writes the chosen date back so that the same-day comparison in onControlChanged and the
        // saved row both start from what the control shows.
        outcome!!.actualDate = completionDate

        if (outcome != null) {
            // Score: force decimal payload + restore value
            scoreControl = adapter.findControlById("SCORE_ID")
            // The payload is set before the value is restored, so the control holds its decimal
            // payload when the score is shown.
            scoreControl!!.payload = "number_decimal"
            setStringValue("SCORE_ID", outcome!!.score)
            setStringValue("NOTES_ID", outcome!!.notes)

            // Outcome Progress dropdown
            val outcomeStatuses = LmsSyncManager.instance.listOutcomeStatuses()
            val progressControl = adapter.findControlById("OUTCOME_PROGRESS_NAME")!!
            val dropdownOptions: ArrayList<Option> = ArrayList(outcomeStatuses.size)
            // Valuation -> outcome progress id, used to preselect the dropdown.
            val valuationToStatusId: MutableMap<Long, Long> = LinkedHashMap()
            // For each status, a null valuation is coerced to 0 in place. Example: a status with
            // id 7 and valuation 100 gives an option with id "7", value "100", and the map entries
            // 100→7 and 7→100. If two statuses share a valuation, the later id wins in
            // valuationToStatusId.
            outcomeStatuses.forEach { status ->
                val opt = Option()
                if (status.valuation == null) status.valuation = 0L
                valuationToStatusId[status.valuation!!] = status.id!!
                statusIdToValuation[status.id!!] = status.valuation!!
                opt.id = status.id.toString()
                opt.value = status.valuation.toString()
                opt.title = status.description
                dropdownOptions.add(opt)
            }
            progressControl.options = dropdownOptions

            // A single employee restores the stored valuation; several
            // employees start with status type 1.
            if (employeeIds.size == 1) {
                // Defaults for a single employee: a missing valuation becomes 0 and a missing
                // status type becomes 1. The dropdown then preselects the status id mapped from
                // the valuation.
                if (outcome!!.valuation == null) outcome!!.valuation = 0L
                if (outcome?.statusTypeId == null) outcome?.statusTypeId = 1L
                setControlValue(
                    "OUTCOME_PROGRESS_NAME",
                    valuationToStatusId[outcome!!.valuation].toString(),
                    progressControl.valuesList,
                    null
                )
            } else {
                // With several employees the status type is always reset to 1. The dropdown shows
                // the valuation-100 status only when a cached outcome with valuation 100 returns
                // from the OTHER_EMP_PICKER_ID picker. Every other case shows the valuation-0
                // status.
                outcome!!.statusTypeId = 1L
                try {
                    if (outcome!!.valuation == 100L
                        && ObjectCache.getInstance().contains("lms_update_outcome")
                    ) {
                        val pickerId = (activity as MainActivity).getPendingPickerId()
                        if (pickerId != null) {
                            if (pickerId == "OTHER_EMP_PICKER_ID") {
                                setControlValue(
                                    "OUTCOME_PROGRESS_NAME",
                                    valuationToStatusId[outcome!!.valuation].toString(),
                                    progressControl.valuesList,
                                    null
                                )
                            } else {
                                setControlValue(
                                    "OUTCOME_PROGRESS_NAME",
                                    valuationToStatusId[0L].toString(),
                                    progressControl.valuesList,
                                    null
                                )
                            }
                        } else {
                            setControlValue(
                                "OUTCOME_PROGRESS_NAME",
                                valuationToStatusId[0L].toString(),
                                progressControl.valuesList,
                                null
                            )
                        }
                    } else {
                        setControlValue(
                            "OUTCOME_PROGRESS_NAME",
                            valuationToStatusId[0L].toString(),
                            progressControl.valuesList,
                            null
                        )
                    }
                } catch (e: Exception) {
                    // ignored
                }
            }
            // The status progress control always mirrors statusTypeId, which the two branches
            // above have just made non-null.
            setLongValue("STATUS_PROGRESS_NAME", outcome!!.statusTypeId)

            // Training Effectiveness visibility + value
            val enableTrainingEffectiveness = ModuleSyncManager.getInstance().getBooleanSetting(
                "EnableTrainingEffectiveness",
                46L,
                false
            )
            val trainingEffectivenessControl = adapter.findControlById("TRAINING_EFFECTIVENESS")!!
            // The effectiveness control is shown or hidden by the module setting. A stored
            // effectiveness id is restored only while the control is enabled.
            trainingEffectivenessControl.setVisibility(
                "TRAINING_EFFECTIVENESS",
                enableTrainingEffectiveness
            )
            if (outcome!!.trainingEffectivenessId != null && enableTrainingEffectiveness) {
                setLongValue("TRAINING_EFFECTIVENESS", outcome!!.trainingEffectivenessId)
            }

            // Trained / Certified picker
            updateTrainedCertifiedControl(outcome?.valuation, outcome!!)

            // Cert-completion section starts hidden; loadRecipients() toggles it.
            adapter.findSectionById("SEND_CERTIFICATION_COMPLETION_DETAILS").hidden = "YES"
            // Rebuilding after the section is hidden keeps the visible list in step before
            // loadRecipients may show the section again.
            adapter.rebuildVisibleControls()

            // Runs last because it ends by calling updateCertificateControls with the outcome's
            // valuation.
            loadRecipients()
        }
    }

    /**
     * Toggles certificate-recipient visibility based on valuation. Used
     * from {@code loadRecipients} + {@code onControlChanged} on the
     * Outcome Progress dropdown.
     */
    private fun updateCertificateControls(valuation: Long?) {
        // All four controls share one threshold. Example: valuation 100 or 120 shows them.
        // Valuation 50 or null hides them.
        val certificateControls = ArrayList<String>()
        certificateControls.add("SEND_CERTIFICATE_LIST")
        certificateControls.add("OTHER_EMP_PICKER_ID")
        certificateControls.add("OTHER_EMP_ID")
        certificateControls.add("SEND_CERTIFICATION_COMPLETION_DETAILS")
        // The helper text is set each time, whether the controls end up visible or hidden.
        adapter.findControlById("OTHER_EMP_ID")?.helperText =
            LabelManager.getInstance().getLabel("lblEnterEmailSeparatedByComma", 46)
        if (valuation != null && valuation >= 100L) {
            adapter.showControls(certificateControls)
        } else {
            adapter.hideControls(certificateControls)
        }
        adapter.refreshDynamicOptions()
    }

    /**
     * Visibility + value restore for the Trained/Certified picker.
     * Only visible when Outcome Progress = 100 AND the
     * {@code EnableTrainedCertified} setting is on.
     */
    private fun updateTrainedCertifiedControl(valuation: Long?, entity: OutComesEntity?) {
        // The test here is exactly 100, not at least 100 as for certificates. So valuation 120
        // shows the certificate controls but hides this picker. A stored type id is restored only
        // when the picker is shown.
        val trainedCertifiedControl = adapter.findControlById("Trained_Certified")
        val controlsToHide = ArrayList<String>()
        controlsToHide.add("Trained_Certified")
        val enableTrainedCertified = ModuleSyncManager.getInstance().getBooleanSetting(
            "EnableTrainedCertified",
            46L,
            false
        )
        if (trainedCertifiedControl != null) {
            if (valuation != null && valuation == 100L && enableTrainedCertified) {
                adapter.showControls(controlsToHide)
                if (entity?.trainedCertifiedTypeId != null) {
                    setLongValue("Trained_Certified", entity.trainedCertifiedTypeId)
                }
            } else {
                adapter.hideControls(controlsToHide)
            }
        }
        // Options are refreshed and the control is re-bound even when its visibility did not
        // change.
        adapter.refreshDynamicOptions()
        adapter.notifyControlChangedById(trainedCertifiedControl?.id)
    }

    /**
     * Fills the recipient-type checkboxes and the extra-recipient pickers, using either persisted
     * settings or the values a picker round-trip brought back. It then sets certificate visibility
     * from the valuation.
     */
    private fun loadRecipients() {
        // Build the static recipient-type dropdown
        val recipientTypes =
            arrayOf<String?>("lblTrainees", "lblInstructors", "lblSupervisors")
        val recGroupOptions: ArrayList<Option> = ArrayList(recipientTypes.size)
        // Ids are assigned in order: lblTrainees gets 1000, lblInstructors 1001 and lblSupervisors
        // 1002. Both the option id and the value use the same string.
        var typeId = 1000
        for (type in recipientTypes) {
            val label = LabelManager.getInstance().getLabel(type, 46)
            val option = Option()
            option.id = typeId.toString()
            option.value = typeId.toString()
            option.title = label
            recGroupOptions.add(option)
            typeId++
        }
        val certRecControl = adapter.findControlById("SEND_CERTIFICATE_LIST")!!
        certRecControl.options = recGroupOptions

        // Apply the persisted certificate settings for this outcome unless
        // an outcome is cached or a picker round-trip is in flight.
        val settings =
            LmsSyncManager.instance.listCertificateSettingsByOutcomeId(outcome!!.id.toString())

        // Persisted settings are read only on a fresh open with no cached outcome and no pending
        // picker. Otherwise the lists already held by this fragment are kept. A setting of type
        // 1004 supplies othersEmail instead of a checkbox. If there are no settings, only "1000"
        // is checked.
        if (!ObjectCache.getInstance().contains("lms_update_outcome")
            && (activity as MainActivity).getPendingPickerId() == null
        ) {
            if (settings.size > 0) {
                for (s in settings) {
                    if (s.certificateRecipientTypeId!! == 1004L) {
                        othersEmail = s.othersEmailId
                    } else {
                        certificateRecipientTypes.add(s.certificateRecipientTypeId.toString())
                    }
                }
            } else {
                // Seed with the trainee checkbox on first open.
                certificateRecipientTypes.add("1000")
            }
        }

        // The control and certificateRecipientTypes now refer to the same list. onControlChanged
        // later replaces the field with the control's list.
        certRecControl.valuesList = certificateRecipientTypes
        setListValue("SEND_CERTIFICATE_LIST", certRecControl.valuesList)

        // Returning from the OTHER_EMP_PICKER_ID picker applies the picker's selected values and
        // marks the form modified, so Save appears. Any other case loads the recipients stored
        // under the setting for type "1003".
        if (ObjectCache.getInstance().contains("lms_update_outcome")
            && (activity as MainActivity).getPendingPickerId() != null
            && (activity as MainActivity).getPendingPickerId() == "OTHER_EMP_PICKER_ID"
        ) {
            setControlValue(
                "OTHER_EMP_PICKER_ID",
                null,
                (activity as MainActivity).getPendingPickerValues(),
                null
            )
            modified = true
        } else {
            // Recipients are gathered both by the setting's id and by its EntityId. Either source
            // is skipped when its key is null.
            val recipientsSetting =
                LmsSyncManager.instance.getCertificateSettingByOutcomeAndType(
                    outcome!!.id.toString(),
                    "1003"
                )
            val certificateRecipients = ArrayList<CertificateRecipientsEntity>()
            if (recipientsSetting.id != null) {
                certificateRecipients.addAll(
                    LmsSyncManager.instance
                        .listCertificateRecipientsByRecipientSettingId(recipientsSetting.id.toString())
                )
            }
            if (recipientsSetting.EntityId != null) {
                certificateRecipients.addAll(
                    LmsSyncManager.instance
                        .listCertificateRecipientsBySettingEntityId(recipientsSetting.EntityId.toString())
                )
            }
            // Employee pks are added without duplicates. Example: pks 5 and 7 from the first
            // source and 7 and 9 from the second give [5, 7, 9].
            for (r in certificateRecipients) {
                val pk = r.employeePk.toString()
                if (!otherEmployeeIds.contains(pk)) otherEmployeeIds.add(pk)
            }
            val otherEmpControl = adapter.findControlById("OTHER_EMP_PICKER_ID")!!
            otherEmpControl.valuesList = otherEmployeeIds
            setControlValue("OTHER_EMP_PICKER_ID", null, otherEmpControl.valuesList, null)
        }

        // Sets the text box even when othersEmail is null. The helper text is repeated only when
        // an address exists.
        setStringValue("OTHER_EMP_ID", othersEmail)
        val otherEmpIdControl = adapter.findControlById("OTHER_EMP_ID")
        if (othersEmail != null) {
            otherEmpIdControl!!.helperText =
                LabelManager.getInstance().getLabel("lblEnterEmailSeparatedByComma", 46)
        }
        updateCertificateControls(outcome!!.valuation)
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        inflater.inflate(MenuIds.menu_form_pinned, menu)
    }

    /**
     * The save item runs validation and save. Home asks for confirmation only when modified is
     * set, and otherwise pops straight back.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean =
        when (item.itemId) {
            ResourceIds.resourceId2131362790 -> {
                saveOutcome()
                true
            }
            android.R.id.home -> {
                if (modified) checkCancel() else goBackStack()
                true
            }
            else -> super.onOptionsItemSelected(item)
        }

    /**
     * The receivers are unregistered here to pair with their registration in onResume.
     */
    override fun onPause() {
        super.onPause()
        val manager = LocalBroadcastManager.getInstance(activity!!)
        manager.unregisterReceiver(multiSelectReceiver)
        manager.unregisterReceiver(wellnessCheckReceiver)
        // Copy the score typed so far into the outcome before it is cached.
        syncScoreFromControl()
        (activity as MainActivity).setCurrentTitle(null)
        ObjectCache.getInstance().put("lms_update_outcome", outcome)
    }

    /**
     * Reads the control directly, so the outcome holds the current score even if no change event
     * has updated it.
     */
    private fun syncScoreFromControl() {
        val scoreControl = adapter.findControlById("SCORE_ID")!!
        outcome?.score = scoreControl.valueId
    }

    /**
     * Only when modified is set does the save item become visible, titled with the lblSave label
     * in the accent colour and the regular typeface. Otherwise the item keeps its state from the
     * menu resource.
     */
    override fun onPrepareOptionsMenu(menu: Menu) {
        if (modified) {
            menu.findItem(ResourceIds.resourceId2131362790).isVisible = true
            val save = LabelManager.getInstance().getLabel("lblSave", 9)
            val newTitle = SpannableString(save)
            newTitle.setSpan(
                ForegroundColorSpan(ContextCompat.getColor(activity!!, ColorIds.accent)),
                0,
                newTitle.length,
                0
            )
            newTitle.setSpan(StyledTypefaceSpan("", regularType), 0, newTitle.length, 0)
            menu.findItem(ResourceIds.resourceId2131362790).title = newTitle
        }
    }

    /**
     * The title is refreshed and both receivers are registered each time the fragment resumes.
     * This mirrors the unregistering in onPause.
     */
    override fun onResume() {
        super.onResume()
        updateTitleBar()
        val manager = LocalBroadcastManager.getInstance(activity!!)
        manager.registerReceiver(
            multiSelectReceiver,
            IntentFilter("com.quarivo.mobilepro.multiselectdropdown")
        )
        manager.registerReceiver(
            wellnessCheckReceiver,
            IntentFilter("com.quarivo.wellnesscheck.notification.previouslyreportedwellnesschecksupdated")
        )
    }

    /**
     * Asks MainActivity's toolbar, via a local broadcast, to show the Update Outcome label and
     * hide the bottom bar.
     */
    private fun updateTitleBar() {
        val i = Intent("com.quarivo.mainactivity.updatetoolbar")
        i.putExtra("key_title", LabelManager.getInstance().getLabel("lblUpdateOutcome", 46))
        i.putExtra("bottom_bar", false)
        LocalBroadcastManager.getInstance(AppContextHolder.getInstance().context!!).sendBroadcast(i)
    }

    /**
     * Validates the form, then saves the outcome and its certificate
     * recipients for one or several employees.
     */
    private fun saveOutcome() {
        // Because of short-circuit evaluation, a required-field failure skips the score and email
        // checks. The user then sees only that group's errors until it passes.
        val ok = validateRequiredControls() && validateScore() && validateEmails()
        if (!ok) return
        // Three save paths. A single employee from the sessions screen reloads that employee's
        // stored row and copies the edited fields onto it. Any other single employee saves this
        // outcome directly. Several employees share this outcome as a template.
        if (employeeIds.size == 1) {
            if (fromScreen == "lms.view.sessions.employees.select.fragment") {
                val existing = employeeIds[0]?.let {
                    LmsSyncManager.instance.getOutcomeByAssignmentCourseEmployee(
                        outcome?.assignmentId.toString(),
                        outcome?.courseId.toString(),
                        it
                    )
                }!!
                // The stored date is kept only when the edited one is null. The other copied
                // fields overwrite the stored values, nulls included.
                existing.actualDate = outcome?.actualDate ?: existing.actualDate
                existing.valuation = outcome?.valuation
                existing.score = outcome?.score
                existing.notes = outcome?.notes
                existing.statusTypeId = outcome?.statusTypeId
                existing.trainingEffectivenessId = outcome?.trainingEffectivenessId
                existing.trainedCertifiedTypeId = outcome?.trainedCertifiedTypeId
                LmsSyncManager.instance.saveOutcome(
                    existing,
                    certificateRecipientTypes,
                    otherEmployeeIds,
                    othersEmail
                )
            } else {
                LmsSyncManager.instance.saveOutcome(
                    outcome!!,
                    certificateRecipientTypes,
                    otherEmployeeIds,
                    othersEmail
                )
            }
        } else {
            LmsSyncManager.instance.saveOutcomesForEmployees(
                employeeIds,
                outcome!!,
                certificateRecipientTypes,
                otherEmployeeIds,
                othersEmail
            )
        }
        Toast.makeText(activity, LabelManager.getInstance().getLabel("lblSaved", 9), Toast.LENGTH_SHORT).show()
        // The sessions employees-select screen returns to the sessions detail screen. Any other
        // caller is returned to by name.
        navigateBack(
            if (fromScreen == "lms.view.sessions.employees.select.fragment") {
                "lms.view.sessions.detail.fragment"
            } else {
                fromScreen
            }
        )
        // After navigating, the left pane is told an outcome was saved, and MainActivity records
        // "UpdateOutcome" as its LMS navigation target.
        val intent = Intent("com.quarivo.tab.leftpane.update.count")
        intent.putExtra("LMS_OUTCOME_SAVED", "true")
        (activity as MainActivity).setLmsNavigationTarget("UpdateOutcome")
        LocalBroadcastManager.getInstance(AppContextHolder.getInstance().context!!).sendBroadcast(intent)
    }

    /**
     * Marks every failing control rather than stopping at the first. Each failure scrolls to that
     * control, so the last failing control decides where the list stops.
     */
    private fun validateRequiredControls(): Boolean {
        var allValid = true
        for (control in adapter.getControls()) {
            if (control.required && !control.hidden) {
                val id = control.id
                val value = control.valueId
                // A required, visible control fails only when both its single value and its value
                // list are empty. A multi-select with chosen items passes even with a blank
                // valueId.
                if (value == null || value.length == 0) {
                    if (control.valuesList == null || control.valuesList.size == 0) {
                        Log.v(TAG, "Required$id")
                        adapter.errors.put(id, requiredMessage)
                        val position = adapter.notifyControlChangedById(id)
                        layoutManager.scrollToPosition(position)
                        allValid = false
                    }
                }
            }
        }
        return allValid
    }

    private fun validateEmails(): Boolean {
        return try {
            val email = othersEmail
            if (email != null && email.length > 0) {
                if (email.contains(",")) {
                    for (singleEmail in email.split(",")) {
                        if (!AppUtils.isValidEmail(singleEmail.trim())) {
                            adapter.errors.put("OTHER_EMP_ID", "Enter valid email")
                            adapter.notifyControlChangedById("OTHER_EMP_ID")
                            return false
                        }
                    }
                    true
                } else if (AppUtils.isValidEmail(email.trim())) {
                    true
                } else {
                    adapter.errors.put("OTHER_EMP_ID", "Enter valid email")
                    adapter.notifyControlChangedById("OTHER_EMP_ID")
                    false
                }
            } else {
                true
            }
        } catch (e: Exception) {
            true
        }
    }

    private fun validateScore(): Boolean {
        val scoreControl = adapter.findControlById("SCORE_ID")!!
        val value = scoreControl.valueId
        // Allow blank; only reject out-of-range values.
        if (value != null && value.length > 0) {
            val d = value.toDoubleOrNull()
            if (d == null || d < 0 || d > 100) {
                adapter.errors.put("SCORE_ID", "Enter valid Score(0-100)")
                adapter.notifyControlChangedById("SCORE_ID")
                return false
            }
        }
        return true
    }

    /**
     * Copies each edited control into the outcome or the recipient lists. Most branches compare
     * first, so an unchanged value leaves modified alone.
     */
    override fun onControlChanged(control: Control) {
        when (control.id) {
            "OUTCOME_PROGRESS_NAME" -> {
                // The dropdown's value is the status id, which is mapped back to a valuation.
                // Example: choosing option "7" yields valuation 100, shows the certificate
                // controls and then rechecks the Trained/Certified picker.
                val newValuation = statusIdToValuation[AppUtils.toLongOrNull(control.valueId)]
                if (!AppUtils.objectsEqual(newValuation, outcome!!.valuation)) {
                    outcome!!.valuation = newValuation
                    modified = true
                    updateCertificateControls(newValuation)
                    // Any change of valuation discards the earlier Trained/Certified choice by
                    // setting it to 0 before the picker is shown or hidden again.
                    outcome!!.trainedCertifiedTypeId = 0L
                    updateTrainedCertifiedControl(outcome!!.valuation, outcome!!)
                }
            }
            "NOTES_ID" -> {
                if (!AppUtils.objectsEqual(control.valueId, outcome!!.notes)) {
                    outcome!!.notes = control.valueId
                    modified = true
                }
            }
            "STATUS_PROGRESS_NAME" -> {
                val s = AppUtils.toLongOrNull(control.valueId)
                if (!AppUtils.objectsEqual(s, outcome!!.statusTypeId)) {
                    outcome!!.statusTypeId = s
                    modified = true
                }
            }
            "TRAINING_EFFECTIVENESS" -> {
                val t = AppUtils.toLongOrNull(control.valueId)
                if (!AppUtils.objectsEqual(t, outcome!!.trainingEffectivenessId)) {
                    outcome!!.trainingEffectivenessId = t
                    modified = true
                }
            }
            "Trained_Certified" -> {
                val tc = AppUtils.toLongOrNull(control.valueId)
                if (!AppUtils.objectsEqual(tc, outcome!!.trainedCertifiedTypeId)) {
                    outcome!!.trainedCertifiedTypeId = tc
                    modified = true
                }
            }
            "SCORE_ID" -> try {
                if (!AppUtils.objectsEqual(control.valueId, outcome!!.score)) {
                    scoreControl!!.payload5 = "true"
                    outcome!!.score = control.valueId
                    modified = true
                }
            } catch (ignore: NumberFormatException) {
                // invalid score is allowed; saveOutcome's validateScore
                // catches out-of-range before persist
            }
            "TRAINING_COMPLETION_DATE" -> {
                val completionDate = AppUtils.parseDateFromMillis(control.valueId)
                // Only a change of calendar day counts. When actualDate is null, the new date is
                // compared with today.
                if (!AppUtils.isSameDay(completionDate, outcome!!.actualDate ?: Date())) {
                    outcome!!.actualDate = completionDate
                    modified = true
                }
            }
            "SEND_CERTIFICATE_LIST" -> {
                // The list branches replace the whole list and always mark modified, without
                // comparing. A null list becomes an empty list.
                certificateRecipientTypes = control.valuesList ?: ArrayList()
                modified = true
            }
            "OTHER_EMP_PICKER_ID" -> {
                otherEmployeeIds = control.valuesList ?: ArrayList()
                modified = true
            }
            "OTHER_EMP_ID" -> {
                val newEmail = control.valueId
                if (!AppUtils.objectsEqual(newEmail, othersEmail)) {
                    othersEmail = newEmail
                    // Besides updating othersEmail, this records that the address box was typed
                    // in.
                    emailChanged = true
                    modified = true
                }
            }
            else -> Log.v(TAG, "OnControlFired doesn't handle event")
        }
        // Runs for every event, handled or not, so the save item's visibility follows modified
        // through onPrepareOptionsMenu.
        this.isEnableBackArrow = true
        invalidateOptionsMenu()
    }

    /**
     * Opens the multi-select picker fragment when a dropdown control asks
     * for it; the {@code CONTROL_ID} intent extra tells the picker which
     * control the selected ids belong to.
     */
    private val multiSelectReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            // Acts only when the "Dropdown" extra equals "Dropdown". Other broadcasts on this
            // action are ignored.
            when (intent.getStringExtra("Dropdown")) {
                "Dropdown" -> {
                    val picker = MultiSelectFragment()
                    var options = ArrayList<MultiSelect.Item>()
                    options =
                        intent.getParcelableArrayListExtra<MultiSelect.Item>("GetOptions") as ArrayList<MultiSelect.Item>
                    picker.enableBackArrow = true
                    // On return, onCreateView and loadRecipients read MainActivity's pending
                    // picker id and values to restore the form.
                    picker.listType = intent.getStringExtra("CONTROL_ID")
                    picker.filteredItems = options
                    picker.selectedIds = intent.getStringArrayListExtra("GET_SELECTED_ITEMS")
                    picker.title = intent.getStringExtra("hint")
                    // Tablets open the picker with a toolbar. Other devices use a plain replace.
                    // Both paths add the transaction to the back stack.
                    if (checkifDeviceIsTablet()) {
                        replaceFragmentWithToolbar(picker, "com.quarivo.app.multiselectpicker", true)
                    } else {
                        replaceFragment(picker, "com.quarivo.app.multiselectpicker", true)
                    }
                }
            }
        }
    }

    /** Registered for wellness-check updates; takes no action on them. */
    private val wellnessCheckReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
        }
    }

    companion object {
        private const val TAG = "UpdateOutcomeFragment"
    }
}
