package com.quarivo.mobilepro.dap.store.entities.metadata

import org.koin.core.component.KoinComponent

import com.quarivo.mobilepro.dap.DapActionItems
import com.quarivo.mobilepro.dap.ui.formdata.holders.DapCell
import java.util.ArrayList
import java.util.UUID
import logging.Logger

/**
 * Pairs the optional form content with the current form data, the per-control changeable
 * properties and the extra actions granted through access keys. The action checks below compare
 * property snapshots to tell the caller whether the form must be redrawn.
 */
class FormDataWithContent(private val content: DapFormContent?) : KoinComponent {
    private var data: DapFormData? = null
    private var individualProperties: MutableMap<ControlIdentifier, ArrayList<ChangeableProperties>>? =
        null
    private var savedRecord = false
    private var actionsBasedOnAccessKeys: MutableList<DapAction>? = null
    private var actionslist: ArrayList<DapAction>? = null
    private var isConditionIsTrueForActionsCall: Boolean = false
    /**
     * Rewrites repeater records only when applyChange is set and data exists. Otherwise data is
     * returned untouched, and it may be null.
     */
    fun changeAddStatusForRepeaterRecords(applyChange: Boolean): DapFormData? {

        if (data != null && applyChange) {
            data!!.values = changeAddStatusforRepeaters(data!!.values)
        }
        return data
    }

    /**
     * Every repeater record is rebuilt with action "Add" and a fresh random uid. Its values list
     * is the same reference as the source record's list, so later edits to it show in both.
     * Non-repeater values are passed through as they are.
     */
    fun changeAddStatusforRepeaters(valuesArray: ArrayList<DapControlValue>): ArrayList<DapControlValue> {

        var changedArray = ArrayList<DapControlValue>()

        valuesArray.forEach {

            if (it.valueDataType == "Repeater") {
                if (it.value != null) {
                    // Assumes a non-null repeater value is an ArrayList of DapRepeaterValue. Any
                    // other type throws a ClassCastException here.
                    val repeaterValuesArray = (it.value as java.util.ArrayList<DapRepeaterValue>)
                    var changeRepeaterValue = (java.util.ArrayList<DapRepeaterValue>())

                    repeaterValuesArray.forEach {

                        var repeaterCopy: DapRepeaterValue = DapRepeaterValue()
                        repeaterCopy.action = "Add"
                        repeaterCopy.uid = UUID.randomUUID().toString()
                        repeaterCopy.values = it.values

                        changeRepeaterValue.add(repeaterCopy)
                    }

                    changedArray.add(
                        it.copy(value = changeRepeaterValue)
                    )
                }
            } else {
                changedArray.add(it)
            }
        }

        return changedArray
    }


    fun checkActions(recordId: Int?, isInitialLoad: Boolean): Boolean {

        // The snapshot must be taken before the map is refilled. The return value compares against
        // it when no action itself reports a change.
        val previousProperties = cloneChangeableProperties(this.individualProperties)
        this.individualProperties = fillChangeableProperties()
        var somethingChanged = false
        // Saved records being re-checked run each action with the flag set to true. New records
        // and initial loads run each action once with the flag set to false.
        if (savedRecord && !isInitialLoad) {
            this.content?.actions?.forEach {
                it.actions.forEach { action ->
                    somethingChanged = doAction(true, somethingChanged, it)
                }
            }
        } else {
            this.content?.actions?.forEach {
                somethingChanged = doAction(false, somethingChanged, it)
            }
        }
        (actionsBasedOnAccessKeys)?.forEach {
            somethingChanged = doAction(false, somethingChanged, it, recordId)
        }
        return if (somethingChanged) {
            true
        } else {
            !areChangeablePropertiesEqual(
                this.individualProperties,
                previousProperties
            )
        }
    }

    /**
     * Only actions with a condition on uid are evaluated, together with the actions they trigger
     * transitively. An empty uid skips them, but access-key actions still run.
     */
    fun checkActionsValueUpdate(uid: String, recordId: Int?): Boolean {
        this.individualProperties = cloneChangeableProperties(this.individualProperties)
        var somethingChanged = false

        if (uid != "") {
            val actions = this.content?.actions
            actions?.forEach { action ->
                var isThiscontrolAffected = false
                action.conditions.forEach { condition ->
                    if (condition.control == uid) {
                        isThiscontrolAffected = true
                    }
                }

                if (isThiscontrolAffected) {
                    somethingChanged =
                        doAction(false, somethingChanged, action, recordId)

                    // The flag is cleared before the chain is followed, so it is not carried over
                    // to the next action in the outer loop.
                    if (isConditionIsTrueForActionsCall) {
                        isConditionIsTrueForActionsCall = false
                        action.actions.forEach { actionTarget ->
                            actionTarget.elements.forEach { element ->
                                actionslist = ArrayList<DapAction>()
                                val transitiveActions = checkDependentActions(
                                    this.content?.actions,
                                    element
                                ) //when some action trigger action has any value again then we will filter that chain and will call
                                if (transitiveActions != null) {
                                    if (transitiveActions.size > 0) {
                                        for (ac in transitiveActions) {

                                            somethingChanged =
                                                doAction(
                                                    false,
                                                    somethingChanged,
                                                    ac,
                                                    recordId
                                                )
                                            isConditionIsTrueForActionsCall = false
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }

        (actionsBasedOnAccessKeys)?.forEach {
            somethingChanged = doAction(false, somethingChanged, it, recordId)
        }

        val clonedProperties = cloneChangeableProperties(this.individualProperties)
        val filledProperties = this.fillChangeableProperties()
        // The cast throws if uid does not resolve to a DapControl.
        val control = getControl(uid) as DapControl
        if ((clonedProperties == filledProperties && control.controlType != "TreeView") || somethingChanged ||
            !areChangeablePropertiesEqual(clonedProperties, filledProperties)
        ) {
            return true
        } else {
            return false
        }


    }

    /**
     * Behaves like checkActions on a saved record, whatever savedRecord and the load state are.
     */
    fun checkActionsWithoutSet(recordId: Int?): Boolean {

        val previousProperties = cloneChangeableProperties(this.individualProperties)
        this.individualProperties = fillChangeableProperties()
        var somethingChanged = false

        this.content?.actions?.forEach {
            it.actions.forEach { action ->
                somethingChanged = doAction(true, somethingChanged, it)
            }
        }
        (actionsBasedOnAccessKeys)?.forEach {
            somethingChanged = doAction(false, somethingChanged, it, recordId)
        }
        return if (somethingChanged) {
            true
        } else {
            !areChangeablePropertiesEqual(
                this.individualProperties,
                previousProperties
            )
        }
    }

    // Be attention the method changes values
    fun checkAndChangeValueWithResult(cell: DapCell.Control, somethingChanged: Boolean): Boolean {

        // A null position means the control is top-level. Otherwise the value belongs to record
        // number position of the repeater repeaterUid.
        if (cell.position == null) {

            val savedValue = getDapControlValue(cell.control.uid).value
            if (savedValue == cell.value.value) {
                if (cell.control.controlType == "MultipleChoice" || cell.control.controlType == "MultiAutoComplete") {
                    return true
                } else {
                    return false
                }
            }
            setDapControlValue(cell.control.uid, cell.value)
            return true
        } else {
            val repeaterUid = cell.repeaterUid
            if (repeaterUid != null) {
                val repeaterControlValue = getDapControlValue(repeaterUid)
                if (repeaterControlValue.valueDataType == "Repeater") {
                    val control = anyAsRepeaterValue(repeaterControlValue.value)
                    // An empty repeater reports no change.
                    if (control.size > 0) {
                        // An out-of-range position throws here, outside the try.
                        val recordItem = if (control != null) control[cell.position!!] else null
                        val recordValue =
                            recordItem?.values?.firstOrNull { it.controlUid == cell.control.uid }
                        if (cell.value != recordValue) {
                            try {
                                // A record that has no entry for this control first gets one
                                // holding the control's default value, so that
                                // setDapControlValueInRepeater has an entry to replace.
                                if (recordValue == null) {
                                    control[cell.position!!].values?.add(
                                        DapControlValue(
                                            cell.control.uid,
                                            cell.control?.defaultValue,
                                            cell.control.dataType
                                        )
                                    )
                                }
                                setDapControlValueInRepeater(
                                    cell.control.uid,
                                    cell.value,
                                    control,
                                    cell.position!!,
                                    repeaterUid
                                )
                                return true
                            } catch (ex: Exception) {
                                return true
                            }
                        } else if (cell.control.controlType == "MultipleChoice" || cell.control.controlType == "MultiAutoComplete") {
                            return true
                        } else {
                            return false
                        }
                    }
                    return false
                }
                return false
            }
            return false
        }
    }

    /**
     * Clears the values of non-deprecated controls whose hasDependency is true and whose
     * parentControl is this cell's control. Returns true if at least one value was cleared.
     */
    fun checkAndResetDependentFields(cellInfo: DapCell.Control): Boolean {
        var res = false

        val rawSection = getParentSection(cellInfo.control.uid) ?: return false
        val isRepeaterRec = rawSection.dataType == "Repeater"


        content?.let { it ->
            it.sections.forEach { sect ->
                sect.controls.forEach { control ->
                    if (!control.isDeprecated) {
                        if (control.properties.hasDependency.value == true && control.properties.parentControl.value == cellInfo.control.uid) {
                            when {
                                (sect.dataType == "Section" && !isRepeaterRec) -> {
                                    val value = getDapControlValue(control.uid).copy(value = null)
                                    setDapControlValue(control.uid, value)
                                    res = true
                                }
                                (sect.dataType == "Repeater" && (isRepeaterRec && sect.uid == rawSection.uid)) -> {
                                    val records =
                                        anyAsRepeaterValue(getDapControlValue(sect.uid).value)
                                    records
                                        .forEachIndexed { idx, element ->
                                            if (cellInfo.position != null && idx == cellInfo.position) {
                                                val repValue =
                                                    getDapControlValueFromRepeaterRecord(
                                                        control.uid,
                                                        element.values
                                                    )?.copy(value = null)
                                                repValue?.let { value ->
                                                    setDapControlValueInRepeater(
                                                        control.uid,
                                                        value,
                                                        records,
                                                        idx,
                                                        sect.uid
                                                    )
                                                    res = true
                                                }
                                            }
                                        }
                                }

                                (sect.dataType == "Repeater" && !isRepeaterRec) -> {
                                    val records =
                                        anyAsRepeaterValue(getDapControlValue(sect.uid).value)
                                    records.forEachIndexed { idx, element ->
                                        val repValue =
                                            getDapControlValueFromRepeaterRecord(
                                                control.uid,
                                                element.values
                                            )?.copy(value = null)
                                        repValue?.let { value ->
                                            setDapControlValueInRepeater(
                                                control.uid,
                                                value,
                                                records,
                                                idx,
                                                sect.uid
                                            )
                                            res = true
                                        }
                                    }
                                }
                            }
                        }

                    }
                }
            }
        }
        return res
    }

    /**
     * Collects into the shared actionslist field, so the caller must reset it first. If the field
     * is null, nothing is collected and null is returned. The search covers three levels: actions
     * conditioned on uid, actions conditioned on their target elements, and one level further. An
     * action is added once for each matching condition, so duplicates are possible.
     */
    fun checkDependentActions(
        actions: ArrayList<DapAction>?,
        uid: String
    ): ArrayList<DapAction>? {
        try {
            actions?.forEach {
                it.conditions.forEach { condition ->
                    if (condition.control == uid) {
                        actionslist?.add(it)

                        it.actions.forEach { actionItem ->
                            actionItem.elements.forEach { elementItem ->
                                val actionsList =
                                    this.checkDependentActionsForChilds(this.content?.actions, uid = elementItem)
                                if (actionsList!!.size > 0) {
                                    for (ac in actionsList) {
                                        actionslist?.add(ac)
                                    }
                                }
                            }
                        }

                    }
                }
            }
            return actionslist
        } catch (ex: Exception) {
            return actionslist
        }
    }

    fun checkDependentActionsForChilds(
        actions: ArrayList<DapAction>?,
        uid: String
    ): ArrayList<DapAction>? {
        try {
            val actionslist = ArrayList<DapAction>()
            actions?.forEach {
                it.conditions.forEach { condition ->
                    if (condition.control == uid) {
                        actionslist.add(it)

                        it.actions.forEach { actionItem ->
                            actionItem.elements.forEach { elementItem ->
                                val actionsList =
                                    this.checkDependentActionsLevlWise(this.content?.actions, uid = elementItem)

                                if (actionsList!!.size > 0) {
                                    for (ac in actionsList) {
                                        actionslist.add(ac)
                                    }
                                }
                            }
                        }

                    }
                }
            }
            return actionslist
        } catch (ex: Exception) {
            return actionslist
        }
    }

    /**
     * Deepest level: only direct matches, with no further recursion.
     */
    fun checkDependentActionsLevlWise(
        actions: ArrayList<DapAction>?,
        uid: String
    ): ArrayList<DapAction>? {
        try {
            val actionslevelList = ArrayList<DapAction>()
            actions?.forEach {
                it.conditions.forEach { condition ->
                    if (condition.control == uid) {
                        actionslevelList.add(it)
                    }
                }
            }
            return actionslevelList
        } catch (ex: Exception) {
            return actionslist
        }
    }

    /**
     * A true result means the control is written. Unsaved records always include every control,
     * and so do action-item control types. Other controls in saved records are included only when
     * their value changed within fvcollection.
     */
    fun checkIfControlCannotbeAddedToJSON(
        control: DapControl,
        fvcollection: ArrayList<DapControlValue>?
    ): Boolean {
        var toAdd = true

        if (savedRecord) {
            val value = getDapControlValue(control.uid)
            if (!DapActionItems.actionItems.contains(control.controlType)) {
                toAdd = FormDataManager.checkIfValueForthisControlIsChangedInSection(value, fvcollection)
            }
        }
        return toAdd
    }

    /**
     * Adds a condition action for each access key that lists Uid among its custom users and whose
     * control value holds the current user's id. The value may be a single number, or a list of
     * numbers or numeric strings. A missing user counts as id 0.
     */
    fun checkIfUserhasAccessKeys(Uid: String, reordId: Int?) {
        //Get users id
        val user = getCurrentUser()
        val userId = user?.Id?.toInt() ?: 0

        // Starts from the existing entries, so matches add up across calls. The same access key
        // can be added more than once.
        var actionsTempSTorage = mutableListOf<DapAction>()

        actionsBasedOnAccessKeys?.forEach {
            actionsTempSTorage.add(it)
        }

        content?.accessKeys?.forEach { accessKey ->

            accessKey.customUsers?.forEach { customUser ->
                if (customUser == Uid) {
                    val parentSection = getParentSection(customUser)
                    var userValue: DapControlValue? = null
                    var value: Any? = null
                    //Read the recordUid for access key item if it belongs to Repeator
                    if (parentSection?.dataType != "Repeater") {
                        userValue = getDapControlValue(customUser)
                    } else {
                        val sectionUid = parentSection?.uid
                        var recordUserValue: DapControlValue? = null
                        if (sectionUid != null) {
                            recordUserValue = getDapControlValue(sectionUid)
                        }

                        Logger.log("Repeater Record : ${recordUserValue!!.value}}")
                        val usersRecord = anyAsRepeaterValue(recordUserValue.value)

                        userValue = getDapControlValueFromRepeaterRecord(
                            customUser,
                            if (reordId != null) usersRecord[reordId].values else ArrayList()
                        )
                    }

                    //checking is this user with id is authorised for this control so that i will make a action valid that u will see
                    if (userValue != null) {
                        value = userValue!!.value
                    }
                    if (value != null) {
                        //Check if value== userid than Add the action which is below
                        if (value is com.google.gson.internal.LazilyParsedNumber || value is Int) {
                            val userNumber = (value as Number).toString()
                            if (userId == userNumber.toInt()) {
                                actionsTempSTorage.add(
                                    setupDapCondition(
                                        customUser,
                                        accessKey
                                    )
                                )
                            }
                        } else if (value is java.util.ArrayList<*>) {
                            (value as java.util.ArrayList<Any>)?.forEach {
                                if (it is com.google.gson.internal.LazilyParsedNumber || it is Int) {
                                    val userNumber = (it as Number).toString()
                                    if (userId == userNumber.toInt()) {
                                        actionsTempSTorage.add(
                                            setupDapCondition(
                                                customUser,
                                                accessKey
                                            )
                                        )
                                    }
                                } else if (it is String) {
                                    val userNumber = it.toString()
                                    if (userId == userNumber.toInt()) {
                                        actionsTempSTorage.add(
                                            setupDapCondition(
                                                customUser,
                                                accessKey
                                            )
                                        )
                                    }
                                }
                            }
                        }
                    }

                }
            }
        }

        // The list is replaced only at the end, so the loop above never changes the list it copied
        // from.
        actionsBasedOnAccessKeys = actionsTempSTorage
    }
    /**
     * Reformats every numeric value in place. keepInvalid = false and forceFormat = true are
     * passed on. Returns data, which is null when no data is set.
     */
    fun checkNumericControlsFormat(): DapFormData? {
        if (data != null) {
            data!!.values = checkNumericControlsFormatInAllControlValues(
                data!!.values,
                keepInvalid = false,
                forceFormat = true
            )
        }
        return data
    }
}
